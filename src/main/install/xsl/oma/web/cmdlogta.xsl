<?xml version="1.0" encoding="UTF-8"?>
<!-- Command log sorted by date, ascending: CmdLogWebPlugin's last pass over the output of the
     stylesheet that oma/web/cmdlog.xsl builds; puts the Entry rows, sorted, in place of <Rows/>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8"/>
<xsl:template match="/CmdLog"><xsl:apply-templates select="DataArea"/></xsl:template>
<xsl:template match="Rows">
<xsl:for-each select="/CmdLog/Entry"><xsl:sort select="@time" data-type="number" order="ascending"/><xsl:copy-of select="tr"/></xsl:for-each>
</xsl:template>
<xsl:template match="@*|node()"><xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy></xsl:template>
</xsl:stylesheet>
