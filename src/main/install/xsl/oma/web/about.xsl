<?xml version="1.0" encoding="UTF-8"?>
<!-- The about window (OMSAAboutServlet, and UnsecureOMSAAboutServlet with <Login> from the log-in
     page). Input: <OMA skin scheme language country><Brand/>[<Login/>]<OEM><Name display/>
     <ProdName/><WWWSupport/>...</OEM><VID/></OMA>. Shows the about page of AboutServlet: brief
     (AboutWebPlugin) or detailed (page=detail, DetailAboutWebPlugin). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:variable name="about">
  <xsl:choose>
    <xsl:when test="Login">UnsecureAboutServlet?</xsl:when>
    <xsl:otherwise>AboutServlet?vid=<xsl:value-of select="VID[1]"/>&amp;</xsl:otherwise>
  </xsl:choose>
</xsl:variable>
<html lang="{@language}">
<head><title>About <xsl:value-of select="OEM/ProdName"/></title><link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/></head>
<body>
<h2><xsl:value-of select="OEM/Name/@display"/><xsl:text> </xsl:text><xsl:value-of select="OEM/ProdName"/></h2>
<p><a href="{$about}page=brief" target="about">Version</a> | <a href="{$about}page=detail" target="about">Details</a></p>
<iframe name="about" src="{$about}page=brief" width="100%" height="300"></iframe>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
