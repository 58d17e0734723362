<?xml version="1.0" encoding="UTF-8"?>
<!-- The OEM's logo (LogoServlet, UnsecureLogoServlet), shown in the navigation bar: its name.
     Input: <OMA skin scheme language country><OEM name/></OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<html>
<head><title>Logo</title><link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/></head>
<body><b><xsl:value-of select="translate(OEM/@name, 'abcdefghijklmnopqrstuvwxyz', 'ABCDEFGHIJKLMNOPQRSTUVWXYZ')"/></b></body>
</html>
</xsl:template>
</xsl:stylesheet>
