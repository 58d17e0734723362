<?xml version="1.0" encoding="UTF-8"?>
<!-- Log-out condition page of OMSALogoutServlet: the server reboots (action=Reboot) or shuts down
     (action=Shutdown), the services restart (autorestart, with closeBrowserOnly <Login>false</Login>) or
     the web server stops (command=stop). Input: <OMA skin scheme language country>[<Reboot>true</Reboot>]
     [<Shutdown>true</Shutdown>][<CurrentProgram/>][<Login>false</Login>][<WebServerStop>true</WebServerStop>]
     <VID/><REMOTE/><OEM>...</OEM><VID/></OMA>. Its link logs out through LogoutServlet in the matching
     mode. URLs are relative to /<vid>/OMSALogout. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:variable name="vid" select="VID[1]"/>
<html lang="{@language}">
<head><title><xsl:value-of select="OEM/ProdName"/> - Log out</title>
<link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/></head>
<body>
<h2><xsl:value-of select="OEM/ProdName"/></h2>
<xsl:choose>
<xsl:when test="Reboot = 'true'">
<p>The system is rebooting.</p>
<p><a href="LogoutServlet?closebrowser=true&amp;reboot=true&amp;vid={$vid}" target="_top">Log out</a></p>
</xsl:when>
<xsl:when test="Shutdown = 'true'">
<p>The system is shutting down.</p>
<p><a href="LogoutServlet?closebrowser=true&amp;vid={$vid}" target="_top">Log out</a></p>
</xsl:when>
<xsl:when test="WebServerStop = 'true'">
<p>The web server is stopping. Close the browser.</p>
</xsl:when>
<xsl:when test="Login = 'false'">
<p>The services are restarting.</p>
<p><a href="LogoutServlet?autorestartmode=true&amp;closeBrowserOnly=true&amp;vid={$vid}" target="_top">Log out</a></p>
</xsl:when>
<xsl:otherwise>
<p>The services are restarting.</p>
<p><a href="LogoutServlet?autorestartmode=true&amp;vid={$vid}" target="_top">Log out</a></p>
</xsl:otherwise>
</xsl:choose>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
