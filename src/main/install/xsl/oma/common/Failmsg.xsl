<?xml version="1.0" encoding="UTF-8"?>
<!-- Failure page (FailureWebPlugin), where OMAWPUtil sends a request that failed: mode=xmlerror
     when a page could not be made, SMStatus when a submitted change was refused. Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><Failure mode="">message</Failure>[<Caller/>][<log/>]
     [<SMStatus/>]</OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Failure">
<xsl:choose>
<xsl:when test="Failure != '' and Failure != 'null'"><p><xsl:value-of select="Failure"/></p></xsl:when>
<xsl:otherwise><p>The request failed.</p></xsl:otherwise>
</xsl:choose>
<xsl:if test="SMStatus"><p>Status: <xsl:value-of select="SMStatus"/></p></xsl:if>
</DataArea>
</xsl:template>
</xsl:stylesheet>
