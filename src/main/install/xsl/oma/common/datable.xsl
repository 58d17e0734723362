<?xml version="1.0" encoding="UTF-8"?>
<!-- A data-area page as a text table (OMAWPUtil, fmt=tbl; the servlet puts it in <pre>). Input:
     <OMA ...><DataArea title>HTML</DataArea></OMA>. Output: the title, then each table row with
     its cells between " | ". -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:value-of select="DataArea/@title"/><xsl:text>&#10;</xsl:text>
<xsl:for-each select="DataArea//tr">
  <xsl:for-each select="th|td">
    <xsl:if test="position() > 1"> | </xsl:if>
    <xsl:value-of select="normalize-space(.)"/>
  </xsl:for-each>
  <xsl:text>&#10;</xsl:text>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
