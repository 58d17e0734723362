<?xml version="1.0" encoding="UTF-8"?>
<!-- The help window (OMSAHelpServlet; UnsecureOMSAHelpServlet with <Login> from the log-in page).
     Input: <OMA skin scheme language country>[<noscript/>][<Login/>]<OEM>...</OEM><VID/></OMA>.
     Opens the help page of the session's help context (HelpServlet), or the log-in help
     (HelpViewer). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:variable name="help">
  <xsl:choose>
    <xsl:when test="Login">HelpViewer?file=login&amp;app=oma</xsl:when>
    <xsl:otherwise>HelpServlet?vid=<xsl:value-of select="VID[1]"/></xsl:otherwise>
  </xsl:choose>
</xsl:variable>
<html lang="{@language}">
<head>
<title><xsl:value-of select="OEM/ProdName"/> Help</title>
<meta http-equiv="refresh" content="0; url={$help}"/>
</head>
<body><a href="{$help}">Help</a></body>
</html>
</xsl:template>
</xsl:stylesheet>
