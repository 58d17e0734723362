<?xml version="1.0" encoding="UTF-8"?>
<!-- Making a certificate the web server's own (MakeActiveWebPlugin). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><MakeActive mode="generate" path="web server folder" prodname os/></OMA>
     after GenerateWebPlugin made one, or <MakeActive/>. The web server takes up its keystore anew
     when it restarts (RstServiceWebPlugin). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Make the Certificate Active">
<xsl:if test="MakeActive/@mode = 'generate'">
<p>The new certificate is in the keystore of <xsl:value-of select="MakeActive/@prodname"/>'s web server (<xsl:value-of select="MakeActive/@path"/>).</p>
</xsl:if>
<p>The web server serves the certificate of its keystore once it has restarted.</p>
<form method="post" action="SubmitForm?plugin=com.selnenia.oma.webplugins.RstServiceWebPlugin">
<p><input type="submit" value="Restart the web server now"/></p>
</form>
</DataArea>
</xsl:template>
</xsl:stylesheet>
