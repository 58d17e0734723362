<?xml version="1.0" encoding="UTF-8"?>
<!-- Page after a log-out (LogoutServlet, LogoutWebPlugin). Input: <OMA skin scheme language country>
     <OMAUserRights/><IsTrueAdmin/><Brand/>(<RestartWebServer login clbrowser port ipaddress appcontext>true|false</RestartWebServer>
     | <StopWebServer login clbrowser>true</StopWebServer>)<Scheme/><ProdName/><LogoutInfo><ProdName/><HostName/></LogoutInfo>
     [<MANAGEDWS/>]</OMA>. The log-in link names the web server's configured port and address. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:variable name="r" select="RestartWebServer"/>
<xsl:variable name="url" select="concat(Scheme, '://', $r/@ipaddress, ':', $r/@port, $r/@appcontext, '/')"/>
<html lang="{@language}">
<head><title><xsl:value-of select="ProdName"/> - Logged out</title>
<link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/></head>
<body>
<h2>You have logged out of <xsl:value-of select="ProdName"/> on <xsl:value-of select="LogoutInfo/HostName"/>.</h2>
<xsl:choose>
<xsl:when test="StopWebServer = 'true'"><p>The web server is stopped. Close the browser.</p></xsl:when>
<xsl:when test="$r = 'true' and $r/@login = 'false'"><p>The web server is restarting. Close the browser.</p></xsl:when>
<xsl:when test="$r = 'true'"><p>The web server is restarting. When it is up again, <a href="{$url}" target="_top">log in</a>.</p></xsl:when>
<xsl:otherwise><p><a href="{$url}" target="_top">Log in</a></p></xsl:otherwise>
</xsl:choose>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
