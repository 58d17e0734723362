<?xml version="1.0" encoding="UTF-8"?>
<!-- The choice of application. OMSATaskServlet (no mode) gives <OMA skin scheme language country>
     <OEM>...</OEM><VID/></OMA>: a frameset of the navigation bar (task=true) and TaskServlet.
     TaskServlet (TaskWebPlugin) gives <OMA ...><OMAUserRights/><IsTrueAdmin/><VID/><ProductList>
     <Product><ID/><Name/><Version/></Product>...</ProductList></OMA>: the installed applications,
     each opened through SelectTaskServlet. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<html>
<head><title>Applications</title></head>
<frameset rows="60,*">
  <frame name="gnb" src="GlobalNavBarServlet?task=true&amp;vid={VID[1]}"/>
  <frame name="tasks" src="TaskServlet?vid={VID[1]}"/>
</frameset>
</html>
</xsl:template>
<xsl:template match="/OMA[ProductList]" priority="1">
<html>
<head><title>Applications</title><link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/></head>
<body>
<h2>Applications</h2>
<table>
<tr><th>Application</th><th>Version</th></tr>
<xsl:for-each select="ProductList/Product">
  <tr><td><a href="SelectTaskServlet?application={ID}&amp;vid={../../VID}" target="_top"><xsl:value-of select="Name"/></a></td>
  <td><xsl:value-of select="Version"/></td></tr>
</xsl:for-each>
</table>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
