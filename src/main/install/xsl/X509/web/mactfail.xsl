<?xml version="1.0" encoding="UTF-8"?>
<!-- A certificate could not be made active (MakActFailedWebPlugin). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><MakeActiveFailed/></OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Make the Certificate Active">
<p class="error">The certificate could not be made active.</p>
<p><a href="DataArea?plugin=security.X509.webplugins.CertoptionWebPlugin">Web server certificate</a></p>
</DataArea>
</xsl:template>
</xsl:stylesheet>
