<?xml version="1.0" encoding="UTF-8"?>
<!-- The about page of AboutServlet: AboutWebPlugin (brief) and DetailAboutWebPlugin (page=detail,
     with the components). Input: <OMA skin scheme language country><OMAUserRights/><IsTrueAdmin/>
     <About><AboutInfo><ProductName/><ProductVersion/><Copyright/>[<ModuleList><Module><Name/>
     <Version/></Module>...</ModuleList>]</AboutInfo></About></OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<html lang="{@language}">
<head>
<title>About <xsl:value-of select="About/AboutInfo/ProductName"/></title>
<link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/>
</head>
<body>
<h2><xsl:value-of select="About/AboutInfo/ProductName"/></h2>
<p>Version <xsl:value-of select="About/AboutInfo/ProductVersion"/></p>
<p><xsl:value-of select="About/AboutInfo/Copyright"/></p>
<xsl:if test="About/AboutInfo/ModuleList">
<table>
<tr><th>Component</th><th>Version</th></tr>
<xsl:for-each select="About/AboutInfo/ModuleList/Module">
  <tr><td><xsl:value-of select="Name"/></td><td><xsl:value-of select="Version"/></td></tr>
</xsl:for-each>
</table>
</xsl:if>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
