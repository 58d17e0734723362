<?xml version="1.0" encoding="UTF-8"?>
<!-- Shown by OMASecureServlet when the user's rights do not allow the request. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<html>
<head><title>Server Administrator - No access</title></head>
<body><p>You do not have the rights to view this page.</p></body>
</html>
</xsl:template>
</xsl:stylesheet>
