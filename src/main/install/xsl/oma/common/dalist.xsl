<?xml version="1.0" encoding="UTF-8"?>
<!-- A data-area page as a list (OMAWPUtil, fmt=lst; the servlet puts it in <pre>). Input:
     <OMA ...><DataArea title>HTML</DataArea></OMA>. Output: the title, then each table row as
     "name : value" lines, a value named by the header cell of its row or else of its column, and
     a blank line after each row. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:value-of select="DataArea/@title"/><xsl:text>&#10;&#10;</xsl:text>
<xsl:for-each select="DataArea//tr[td]">
  <xsl:for-each select="td">
    <xsl:variable name="p" select="count(preceding-sibling::td) + 1"/>
    <xsl:choose>
      <xsl:when test="../th"><xsl:value-of select="normalize-space(../th[1])"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="normalize-space(ancestor::table[1]//tr[th][1]/th[$p])"/></xsl:otherwise>
    </xsl:choose>
    <xsl:text> : </xsl:text>
    <xsl:value-of select="normalize-space(.)"/>
    <xsl:text>&#10;</xsl:text>
  </xsl:for-each>
  <xsl:text>&#10;</xsl:text>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
