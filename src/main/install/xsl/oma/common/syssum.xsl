<?xml version="1.0" encoding="UTF-8"?>
<!-- The console's own section of the summary (SummaryWebPlugin). Input: <OMA><AboutInfo>
     <ProductName/><ProductVersion/><Copyright/><ModuleList><Module><Name/><Version/></Module>...
     </ModuleList></AboutInfo></OMA> (csda getaboutinfo with includeComponents). Output: the
     <Section name><Property name>value</Property></Section> elements Summary.xsl shows. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>
<xsl:template match="/OMA">
<Section name="{AboutInfo/ProductName}"><Property name="Version"><xsl:value-of select="AboutInfo/ProductVersion"/></Property><Property name="Copyright"><xsl:value-of select="AboutInfo/Copyright"/></Property></Section>
<Section name="Components"><xsl:for-each select="AboutInfo/ModuleList/Module"><Property name="{Name}"><xsl:value-of select="Version"/></Property></xsl:for-each></Section>
</xsl:template>
</xsl:stylesheet>
