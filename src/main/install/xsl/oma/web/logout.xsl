<?xml version="1.0" encoding="UTF-8"?>
<!-- Log-out page of OMSALogoutServlet (OMSALogout without action, autorestart or command). Input:
     <OMA skin scheme language country><CurrentProgram/>[<RestartReminder>true</RestartReminder>]<VID/>
     <REMOTE/><OEM>...</OEM><VID/></OMA>. Its link logs out through LogoutServlet (which first asks for a
     pending restart). URLs are relative to /<vid>/OMSALogout. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<html lang="{@language}">
<head><title><xsl:value-of select="OEM/ProdName"/> - Log out</title>
<link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/></head>
<body>
<h2>Log out of <xsl:value-of select="OEM/ProdName"/></h2>
<xsl:if test="RestartReminder = 'true'"><p>Changes you made need a restart to take effect; you will be asked about it.</p></xsl:if>
<p><a href="LogoutServlet?vid={VID[1]}" target="_top">Log out</a>
 | <a href="javascript:history.back()">Cancel</a></p>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
