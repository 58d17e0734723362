<?xml version="1.0" encoding="UTF-8"?>
<!-- Result of RemoveSessionWebPlugin, which ends the session chosen on the session management
     page (SessionMgmt.xsl) and logs it in the command log. Input: <OMA><OMAUserRights/><IsTrueAdmin/></OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Session Management">
<p>The session has been ended.</p>
<p><a href="DataArea?plugin=com.selnenia.oma.webplugins.SessionMgmtWebPlugin">Back to the sessions</a></p>
</DataArea>
</xsl:template>
</xsl:stylesheet>
