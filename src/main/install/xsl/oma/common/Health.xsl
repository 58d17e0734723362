<?xml version="1.0" encoding="UTF-8"?>
<!-- The health page (OverallHealthWebPlugin). Input: <OMA><OMAUserRights/><IsTrueAdmin/>
     <ProductGlobalHealth/><SortHealthComp/><Health><Component status name display
     [cl snb lsnb | href]/></Health>...</OMA>: the health of the component's children and virtual
     components (status 2 ok, 3 non-critical, 4 critical, 5 non-recoverable). A child opens in the
     tree through SelectServlet; a virtual component names its place in the tree (cl, snb, lsnb). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>
<xsl:template match="/OMA">
<DataArea title="Health">
<p>Overall health: <b><xsl:call-template name="status"><xsl:with-param name="s" select="ProductGlobalHealth"/></xsl:call-template></b></p>
<table>
<tr><th>Status</th><th>Component</th></tr>
<xsl:for-each select="Health/Component">
  <xsl:sort select="@display[current()/../../SortHealthComp = 'true']"/>
  <tr>
    <td><xsl:call-template name="status"><xsl:with-param name="s" select="@status"/></xsl:call-template></td>
    <td><a>
      <xsl:attribute name="href">
        <xsl:choose>
          <xsl:when test="@href"><xsl:value-of select="@href"/></xsl:when>
          <xsl:when test="@cl">SelectServlet?id=<xsl:value-of select="@cl"/>&amp;snb=<xsl:value-of select="@snb"/>&amp;lsnb=<xsl:value-of select="@lsnb"/></xsl:when>
          <xsl:otherwise>SelectServlet?component=<xsl:value-of select="@name"/></xsl:otherwise>
        </xsl:choose>
      </xsl:attribute>
      <xsl:value-of select="@display"/>
    </a></td>
  </tr>
</xsl:for-each>
</table>
</DataArea>
</xsl:template>
<xsl:template name="status">
<xsl:param name="s"/>
<xsl:choose>
  <xsl:when test="$s = 2">Ok</xsl:when>
  <xsl:when test="$s = 3">Non-critical</xsl:when>
  <xsl:when test="$s = 4">Critical</xsl:when>
  <xsl:when test="$s = 5">Non-recoverable</xsl:when>
  <xsl:otherwise>Unknown</xsl:otherwise>
</xsl:choose>
</xsl:template>
</xsl:stylesheet>
