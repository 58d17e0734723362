<?xml version="1.0" encoding="UTF-8"?>
<!-- Redirect page (RedirectWebPlugin): sends the console's top window to the start, which leads to
     the log-in page. Input: <OMA ... vid><Brand/><Redirect/></OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<html lang="{@language}">
<head><title>Server Administrator</title>
<link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/></head>
<body onload="top.location.href='/';">
<p><a href="/" target="_top">Continue</a></p>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
