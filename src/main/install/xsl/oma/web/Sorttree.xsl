<?xml version="1.0" encoding="UTF-8"?>
<!-- ComponentTreeServlet sorts the tree with this before drawing it (unless the program's OEM ini
     says component_sort=false). Input and output: <ComponentTree ...><Sp_Application><Name display
     help app>...</Name></Sp_Application></ComponentTree>, each component's children sorted by
     display name. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>
<xsl:template match="*">
<xsl:copy>
<xsl:copy-of select="@*"/>
<xsl:apply-templates select="*"><xsl:sort select="@display"/></xsl:apply-templates>
</xsl:copy>
</xsl:template>
</xsl:stylesheet>
