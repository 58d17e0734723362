<?xml version="1.0" encoding="UTF-8"?>
<!-- The pages frame "lsnb" (LSNBServlet). Input: <MenuList lsnb skin scheme language country>
     <Page display href default help app/>...</MenuList>, one element per page of the selected tab,
     named after the page; href is the page's URL relative to /<vid>/ (DataArea?plugin=...).
     A page opens in the frame "da"; the page load opens the requested page, else the default,
     else the first. Links get the vid of this page's URL. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/MenuList">
<xsl:variable name="sel">
  <xsl:choose>
    <xsl:when test="*[name() = current()/@lsnb]"><xsl:value-of select="@lsnb"/></xsl:when>
    <xsl:when test="*[@default = 'true']"><xsl:value-of select="name(*[@default = 'true'][1])"/></xsl:when>
    <xsl:otherwise><xsl:value-of select="name(*[1])"/></xsl:otherwise>
  </xsl:choose>
</xsl:variable>
<html>
<head>
<title>Pages</title>
<link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/>
<script type="text/javascript">
function start() {
  var vid = location.search.replace(/^.*[?&amp;]vid=([^&amp;]*).*$/, '$1');
  for (var i = 0; i &lt; document.links.length; i++) document.links[i].href += '&amp;vid=' + vid;
  if (document.getElementById('sel')) parent.da.location.replace(document.getElementById('sel').href);
}
</script>
</head>
<body onload="start()">
<xsl:for-each select="*">
  <xsl:if test="position() > 1"> | </xsl:if>
  <a href="{@href}&amp;help={@help}&amp;app={@app}" target="da">
    <xsl:if test="name() = $sel"><xsl:attribute name="id">sel</xsl:attribute></xsl:if>
    <xsl:value-of select="@display"/>
  </a>
</xsl:for-each>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
