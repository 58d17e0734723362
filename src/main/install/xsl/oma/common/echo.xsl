<?xml version="1.0" encoding="UTF-8"?>
<!-- The echo page (EchoWebPlugin): what a discovery tool asks of the console. Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><AboutInfo><ProductName/><ProductVersion/>...</AboutInfo>
     <EchoString/><AppDiscovery><ProductLaunchPointList><ProductLaunchPoint/>...</ProductLaunchPointList>
     </AppDiscovery><ProductGlobalHealth/>(the health page's XML)</OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>
<xsl:template match="/OMA">
<DataArea title="Discovery">
<table>
<tr><th>Product</th><td><xsl:value-of select="AboutInfo/ProductName"/></td></tr>
<tr><th>Version</th><td><xsl:value-of select="AboutInfo/ProductVersion"/></td></tr>
<tr><th>Echo</th><td><xsl:value-of select="EchoString"/></td></tr>
<tr><th>Global health</th><td><xsl:value-of select="ProductGlobalHealth"/></td></tr>
<xsl:for-each select="AppDiscovery/ProductLaunchPointList/ProductLaunchPoint">
  <tr><th>Launch point</th><td><a href="{.}" target="_blank"><xsl:value-of select="."/></a></td></tr>
</xsl:for-each>
</table>
</DataArea>
</xsl:template>
</xsl:stylesheet>
