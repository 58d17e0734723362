<?xml version="1.0" encoding="UTF-8"?>
<!-- The messages of the applications' message plugins (MessageWebPlugin; OverallHealthWebPlugin
     shows them to an administrator instead of the health). Input: <OMA><OMAUserRights/>
     <IsTrueAdmin/><Messages><Message name>text</Message>...</Messages></OMA>. With no message the
     output is <Messages/>, which OverallHealthWebPlugin takes for none. A message stays shown
     while its flag in the program's OEM ini is true (SetMsgWebPlugin sets it). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>
<xsl:template match="/OMA">
<xsl:choose>
<xsl:when test="not(Messages/Message)"><Messages/></xsl:when>
<xsl:otherwise>
<DataArea title="Messages">
<form method="post" action="SubmitForm?plugin=com.selnenia.oma.webplugins.SetMsgWebPlugin">
<table>
<xsl:for-each select="Messages/Message">
  <tr><td><xsl:value-of select="."/></td>
  <td><input type="radio" name="{@name}" value="true" checked="checked"/>Show again
  <input type="radio" name="{@name}" value="false"/>Hide</td></tr>
</xsl:for-each>
</table>
<input type="submit" value="Apply"/>
</form>
</DataArea>
</xsl:otherwise>
</xsl:choose>
</xsl:template>
</xsl:stylesheet>
