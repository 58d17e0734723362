<?xml version="1.0" encoding="UTF-8"?>
<!-- Page of LogoutServlet when there was no session to log out of (LogoutFailedWebPlugin). Input:
     <OMA skin scheme language country><OMAUserRights/><IsTrueAdmin/><LogoutFailed/></OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<html lang="{@language}">
<head><title>Server Administrator - Log out failed</title>
<link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/></head>
<body>
<p>The log-out failed: there is no session to log out of. <a href="/" target="_top">Log in</a></p>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
