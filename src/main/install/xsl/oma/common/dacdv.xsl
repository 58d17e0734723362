<?xml version="1.0" encoding="UTF-8"?>
<!-- A data-area page as delimited values (OMAWPUtil, fmt=ssv and fmt=cdsv, the export of
     ExportDataWebPlugin). Input: <OMA fmt ...><DataArea title>HTML</DataArea></OMA>; fmt names the
     custom delimiter for cdsv (OMAWPUtil's default: semicolon); ";" where it names none. Output:
     each table row, one line. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:variable name="names" select="'|exclamation=!|semicolon=;|at=@|comma=,|asterisk=*|tilde=~|questionmark=?|colon=:|pipe=||'"/>
<xsl:variable name="c" select="substring(substring-after($names, concat('|', @fmt, '=')), 1, 1)"/>
<xsl:variable name="d"><xsl:value-of select="$c"/><xsl:if test="not($c)">;</xsl:if></xsl:variable>
<xsl:for-each select="DataArea//tr">
  <xsl:for-each select="th|td">
    <xsl:if test="position() > 1"><xsl:value-of select="$d"/></xsl:if>
    <xsl:value-of select="normalize-space(.)"/>
  </xsl:for-each>
  <xsl:text>&#10;</xsl:text>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
