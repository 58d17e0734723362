<?xml version="1.0" encoding="UTF-8"?>
<!-- Session management (SessionMgmtWebPlugin, administrators): the console's sessions, from
     OMASessionListener. Input: <OMA><OMAUserRights/><IsTrueAdmin/><sessionList count="n"><user>
     <userName/><counter/><time/><sessionKey/></user>...</sessionList></OMA>. "End session" asks
     RemoveSessionWebPlugin to end the session of index oid=sessionKey. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Session Management">
<xsl:choose>
<xsl:when test="sessionList/user">
<table>
<tr><th>#</th><th>User</th><th>Logged in at</th><th></th></tr>
<xsl:for-each select="sessionList/user">
<tr>
<td><xsl:value-of select="counter"/></td>
<td><xsl:value-of select="userName"/></td>
<td><xsl:value-of select="time"/></td>
<td><a href="DataArea?plugin=com.selnenia.oma.webplugins.RemoveSessionWebPlugin&amp;oid={sessionKey}">End session</a></td>
</tr>
</xsl:for-each>
</table>
</xsl:when>
<xsl:otherwise><p>There are no sessions.</p></xsl:otherwise>
</xsl:choose>
</DataArea>
</xsl:template>
</xsl:stylesheet>
