<?xml version="1.0" encoding="UTF-8"?>
<!-- The global navigation bar, frame "gnb" of the start page (GlobalNavBarServlet) and the bar of
     the log-in page (UnsecureGlobalNavBarServlet, with <Login>). Input: <OMA skin scheme language
     country>[<WindowReference/><ApplicationList/><ProductNum/><UserRights/>][<About/>]
     [<Preference/><PrevProgram displayname/>][<Task/><Application/>][<RestartReminder/>][<Help/>]
     [<Login/>]<VID/><OEM><Name display/><ProdName/><WWWSupport/>...</OEM><VID/></OMA>.
     Links are relative to /<vid>/. Support is the OEM's support site, or the support page where
     the OEM names none. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:variable name="vid" select="VID[1]"/>
<html>
<head>
<title>Navigation</title>
<link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/>
</head>
<body>
<xsl:choose>
<xsl:when test="Login">
  <iframe src="/UnsecureLogoServlet" height="20" width="120" frameborder="0" scrolling="no"></iframe>
  <b><xsl:value-of select="OEM/ProdName"/></b>
  | <a href="/UnsecureOMSAAboutServlet" target="_blank">About</a>
  | <a href="/UnsecureOMSAHelpServlet" target="_blank">Help</a>
</xsl:when>
<xsl:otherwise>
  <iframe src="LogoServlet?vid={$vid}" height="20" width="120" frameborder="0" scrolling="no"></iframe>
  <b><xsl:value-of select="OEM/ProdName"/></b>
  <iframe src="ServerNameServlet?vid={$vid}" height="20" width="200" frameborder="0" scrolling="no"></iframe>
  <xsl:choose>
    <xsl:when test="Preference">
      | <a href="OMSATaskServlet?mode={PrevProgram}&amp;vid={$vid}" target="_top"><xsl:value-of select="PrevProgram/@displayname"/></a>
    </xsl:when>
    <xsl:when test="not(Task)">
      | <a href="OMSATaskServlet?mode=pref&amp;vid={$vid}" target="_top">Preferences</a>
    </xsl:when>
  </xsl:choose>
  <xsl:if test="ProductNum > 1">
    | <a href="OMSATaskServlet?vid={$vid}" target="_top">Applications</a>
  </xsl:if>
  <xsl:if test="RestartReminder = 'true'">
    | <a href="DataArea?plugin=com.selnenia.oma.webplugins.RemRstWebPlugin&amp;help=Restartwarnings&amp;vid={$vid}" target="da">Restart Reminder</a>
  </xsl:if>
  | <a target="_blank">
      <xsl:attribute name="href">
        <xsl:choose>
          <xsl:when test="string(OEM/WWWSupport)"><xsl:value-of select="OEM/WWWSupport"/></xsl:when>
          <xsl:otherwise>SupportPageServlet?vid=<xsl:value-of select="$vid"/></xsl:otherwise>
        </xsl:choose>
      </xsl:attribute>Support</a>
  | <a href="OMSAHelpServlet?vid={$vid}" target="_blank">Help</a>
  | <a href="OMSAAboutServlet?vid={$vid}" target="_blank">About</a>
  | <a href="LogoutServlet?vid={$vid}" target="_top">Log Out</a>
  <br/>
  <iframe src="SystemInfoServlet?session=true&amp;vid={$vid}" height="20" width="100%" frameborder="0" scrolling="no"></iframe>
</xsl:otherwise>
</xsl:choose>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
