<?xml version="1.0" encoding="UTF-8"?>
<!-- Page after a log-out for a reboot or shutdown of the system (LogoutServlet?closebrowser,
     ClBrowserWebPlugin). Input: <OMA skin scheme language country><OMAUserRights/><IsTrueAdmin/><Brand/>
     <ProdName/><SvrAction>reboot|shtdwn</SvrAction>[<Remote/>][<ClBrowser login reboot clbrowser port
     ipaddress appcontext>true</ClBrowser>][<Scheme/>]<LogoutInfo/></OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:variable name="c" select="ClBrowser"/>
<html lang="{@language}">
<head><title><xsl:value-of select="ProdName"/> - Logged out</title>
<link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/></head>
<body>
<h2>You have logged out of <xsl:value-of select="ProdName"/>.</h2>
<xsl:choose>
<xsl:when test="SvrAction = 'reboot'">
<p>The system is rebooting. Close the browser<xsl:if test="$c = 'true'">, or when the system is up again,
<a href="{concat(Scheme, '://', $c/@ipaddress, ':', $c/@port, $c/@appcontext, '/')}" target="_top">log in</a></xsl:if>.</p>
</xsl:when>
<xsl:otherwise><p>The system is shutting down. Close the browser.</p></xsl:otherwise>
</xsl:choose>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
