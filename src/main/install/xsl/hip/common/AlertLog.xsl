<?xml version="1.0" encoding="UTF-8"?>
<!-- Alert log, shown by com.selnenia.oma.webplugins.AlertLogWebPlugin. Input: <EventLog><OMAUserRights/>
     <SortKey/><Order/><DataType/><Alert>(ID Type Category TimeStamp Description)</Alert>...</EventLog>,
     the events of each application's AlertLogWebPlugin. Output: <DataArea title="Alert Log"> with the
     events sorted by SortKey in Order; a column's link sorts by it (the sorted column's: the other way).
     Type: 2 ok, 3 non-critical, 4 critical; TimeStamp in seconds since 1970. URLs are relative to
     /<vid>/DataArea (DataArea.xsl carries e-mail, save and export). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8"/>
<xsl:variable name="sort" select="concat('DataArea?plugin=com.selnenia.oma.webplugins.AlertLogWebPlugin&amp;oldsortkey=', /EventLog/SortKey, '&amp;order=', /EventLog/Order, '&amp;newsortkey=')"/>
<xsl:template match="/EventLog">
<DataArea title="Alert Log">
<table class="list">
<tr><th><a href="{$sort}Type">Severity</a></th><th><a href="{$sort}ID">ID</a></th><th><a href="{$sort}TimeStamp">Time</a></th>
<th><a href="{$sort}Category">Category</a></th><th><a href="{$sort}Description">Description</a></th></tr>
<xsl:for-each select="Alert">
<xsl:sort select="*[name() = /EventLog/SortKey]" data-type="{/EventLog/DataType}" order="{/EventLog/Order}"/>
<tr><td><xsl:choose><xsl:when test="Type = 2">Ok</xsl:when><xsl:when test="Type = 3">Non-critical</xsl:when><xsl:when test="Type = 4">Critical</xsl:when><xsl:otherwise><xsl:value-of select="Type"/></xsl:otherwise></xsl:choose></td>
<td><xsl:value-of select="ID"/></td><td><xsl:value-of select="TimeStamp"/></td><td><xsl:value-of select="Category"/></td><td><xsl:value-of select="Description"/></td></tr>
</xsl:for-each>
</table>
<xsl:if test="not(Alert)"><p>The alert log is empty.</p></xsl:if>
</DataArea>
</xsl:template>
</xsl:stylesheet>
