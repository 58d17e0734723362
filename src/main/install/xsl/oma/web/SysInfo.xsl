<?xml version="1.0" encoding="UTF-8"?>
<!-- The system and the signed-in user (SystemInfoServlet with session=true or login=true), shown
     in the navigation bar. Input: <SystemInfo skin scheme language country>[<System name>
     <ChassisInfo><MainSystemChassis><ChassModel/><ServiceTag/>...</MainSystemChassis></ChassisInfo>
     </System><Server name/><User name rights/>]</SystemInfo>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/SystemInfo">
<html>
<head><title>System</title><link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/></head>
<body>
<xsl:if test="System">
  <xsl:value-of select="System/@name"/>
  | Model: <xsl:value-of select="System//MainSystemChassis/ChassModel"/>
  | Service Tag: <xsl:value-of select="System//MainSystemChassis/ServiceTag"/>
</xsl:if>
<xsl:if test="User">
  | User: <xsl:value-of select="User/@name"/> (<xsl:value-of select="User/@rights"/>)
</xsl:if>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
