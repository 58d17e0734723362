<?xml version="1.0" encoding="UTF-8"?>
<!-- Command-log messages (English), included by the stylesheet that oma/web/cmdlog.xsl builds for
     CmdLogWebPlugin. Template CmdLogMessage, called on a LogEntry (ID, Description with the
     command's <Parameter name value/> elements or a text): the entry's message. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:template name="CmdLogMessage">
<xsl:choose>
<xsl:when test="ID=5901">Web server started</xsl:when>
<xsl:when test="ID=5902">Web server stopped</xsl:when>
<xsl:when test="ID=5302">User logged out</xsl:when>
<xsl:when test="ID=5903">User preferences changed</xsl:when>
<xsl:when test="ID=5910">Server preferences changed</xsl:when>
<xsl:when test="ID=6051 and Description/securityViolation">Security violation: session ended</xsl:when>
<xsl:when test="ID=6051 and Description/Parameter">Session ended</xsl:when>
<xsl:when test="ID=6007">Certificate imported</xsl:when>
<xsl:when test="ID=6008">Certificate not imported</xsl:when>
<xsl:otherwise><xsl:value-of select="Description/text()"/></xsl:otherwise>
</xsl:choose>
<xsl:for-each select="Description/Parameter">; <xsl:value-of select="@name"/>: <xsl:value-of select="@value"/></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
