<?xml version="1.0" encoding="UTF-8"?>
<!-- The tabs frame "snb" (SNBServlet). Input: <MenuList skin scheme language country snb lsnb>
     <Server name/><Selection name display/><Tab display href default help app/>...</MenuList>,
     one element per tab of the selected component, named after the tab. A tab opens its pages
     (LSNBServlet) in the frame "lsnb"; the page load opens the requested tab, else the default,
     else the first. Links get the vid of this page's URL. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/MenuList">
<xsl:variable name="tabs" select="*[not(self::Server or self::Selection)]"/>
<xsl:variable name="sel">
  <xsl:choose>
    <xsl:when test="$tabs[name() = current()/@snb]"><xsl:value-of select="@snb"/></xsl:when>
    <xsl:when test="$tabs[@default = 'true']"><xsl:value-of select="name($tabs[@default = 'true'][1])"/></xsl:when>
    <xsl:otherwise><xsl:value-of select="name($tabs[1])"/></xsl:otherwise>
  </xsl:choose>
</xsl:variable>
<html>
<head>
<title>Tabs</title>
<link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/>
<script type="text/javascript">
function start() {
  var vid = location.search.replace(/^.*[?&amp;]vid=([^&amp;]*).*$/, '$1');
  for (var i = 0; i &lt; document.links.length; i++) document.links[i].href += '&amp;vid=' + vid;
  if (document.getElementById('sel')) parent.lsnb.location.replace(document.getElementById('sel').href);
}
</script>
</head>
<body onload="start()">
<b><xsl:value-of select="Selection/@display"/></b>:
<xsl:for-each select="$tabs">
  <xsl:if test="position() > 1"> | </xsl:if>
  <a href="LSNBServlet?component={../Selection/@name}&amp;snb={name()}&amp;help={@help}&amp;app={@app}" target="lsnb">
    <xsl:if test="name() = $sel">
      <xsl:attribute name="id">sel</xsl:attribute>
      <xsl:attribute name="href">LSNBServlet?component=<xsl:value-of select="../Selection/@name"/>&amp;snb=<xsl:value-of select="name()"/>&amp;lsnb=<xsl:value-of select="../@lsnb"/>&amp;help=<xsl:value-of select="@help"/>&amp;app=<xsl:value-of select="@app"/></xsl:attribute>
    </xsl:if>
    <xsl:value-of select="@display"/>
  </a>
</xsl:for-each>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
