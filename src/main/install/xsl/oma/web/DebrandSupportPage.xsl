<?xml version="1.0" encoding="UTF-8"?>
<!-- The support page (SupportPageServlet, SupportPageWebPlugin) for a system whose OEM names no
     support site. Input: <OMA skin scheme language country><OMAUserRights/><IsTrueAdmin/>
     <DebrandSupportText/></OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<html lang="{@language}">
<head><title>Support</title><link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/></head>
<body>
<h2>Support</h2>
<p>For support of this system, contact the vendor who supplied it.</p>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
