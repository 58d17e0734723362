<?xml version="1.0" encoding="UTF-8"?>
<!-- The component tree frame "ct" (ComponentTreeServlet). Input: <ComponentTree archtype
     chassistype skin scheme language country [ct snb lsnb] curr-program [prev-program]>
     <Sp_Application><Name display help app>child components</Name></Sp_Application></ComponentTree>.
     A component opens its tabs (SNBServlet) in the frame "snb"; select(component, snb, lsnb) does
     the same for SelectServlet and for the page load, which opens the last page of the session
     history (ct, snb, lsnb) or the first component. Links get the vid of this page's URL. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/ComponentTree">
<xsl:variable name="ct">
  <xsl:choose>
    <xsl:when test="@ct != '' and Sp_Application//*[name() = current()/@ct]"><xsl:value-of select="@ct"/></xsl:when>
    <xsl:otherwise><xsl:value-of select="name(Sp_Application/*[1])"/></xsl:otherwise>
  </xsl:choose>
</xsl:variable>
<html>
<head>
<title>Components</title>
<link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/>
<script type="text/javascript">
var vid = location.search.replace(/^.*[?&amp;]vid=([^&amp;]*).*$/, '$1');
function select(c, s, l) {
  parent.snb.location.replace('SNBServlet?component=' + c + '&amp;snb=' + s + '&amp;lsnb=' + l + '&amp;vid=' + vid);
}
function start() {
  for (var i = 0; i &lt; document.links.length; i++) document.links[i].href += '&amp;vid=' + vid;
  select('<xsl:value-of select="$ct"/>', '<xsl:if test="$ct = @ct"><xsl:value-of select="@snb"/></xsl:if>', '<xsl:if test="$ct = @ct"><xsl:value-of select="@lsnb"/></xsl:if>');
}
</script>
</head>
<body onload="start()">
<ul><xsl:apply-templates select="Sp_Application/*"/></ul>
</body>
</html>
</xsl:template>
<xsl:template match="*">
<li>
<a href="SNBServlet?component={name()}&amp;help={@help}&amp;app={@app}" target="snb"><xsl:value-of select="@display"/></a>
<xsl:if test="*"><ul><xsl:apply-templates select="*"/></ul></xsl:if>
</li>
</xsl:template>
</xsl:stylesheet>
