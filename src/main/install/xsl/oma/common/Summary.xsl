<?xml version="1.0" encoding="UTF-8"?>
<!-- The summary page (SummaryWebPlugin). Input: <OMA><OMAUserRights/><IsTrueAdmin/><Summary>
     <Section name><Property name>value</Property>...</Section>...</Summary></OMA>: the sections of
     the applications' summary plugins and of syssum.xsl, merged by name. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>
<xsl:template match="/OMA">
<DataArea title="Summary">
<xsl:for-each select="Summary/Section">
  <h3><xsl:value-of select="@name"/></h3>
  <table>
  <xsl:for-each select="Property">
    <tr><th><xsl:value-of select="@name"/></th><td><xsl:value-of select="."/></td></tr>
  </xsl:for-each>
  </table>
</xsl:for-each>
</DataArea>
</xsl:template>
</xsl:stylesheet>
