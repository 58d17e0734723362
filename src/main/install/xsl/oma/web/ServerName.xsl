<?xml version="1.0" encoding="UTF-8"?>
<!-- The managed server's name (ServerNameServlet), shown in the navigation bar.
     Input: <Server skin scheme language country name/>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/Server">
<html>
<head><title>Server</title><link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/></head>
<body><xsl:value-of select="@name"/></body>
</html>
</xsl:template>
</xsl:stylesheet>
