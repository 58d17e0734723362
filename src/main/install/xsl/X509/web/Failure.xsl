<?xml version="1.0" encoding="UTF-8"?>
<!-- A certificate of the keystore could not be used or removed (CertremfailureWebPlugin). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><Failure cause="lastentry|noalias|message">alias</Failure></OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:variable name="alias" select="normalize-space(Failure)"/>
<DataArea title="Web Server Certificate">
<p class="error">
<xsl:choose>
<xsl:when test="Failure/@cause = 'lastentry'">The certificate <xsl:value-of select="$alias"/> is the only one of the keystore: it cannot be deleted.</xsl:when>
<xsl:when test="Failure/@cause = 'noalias'">The keystore holds no certificate <xsl:value-of select="$alias"/>.</xsl:when>
<xsl:otherwise><xsl:value-of select="Failure/@cause"/></xsl:otherwise>
</xsl:choose>
</p>
<p><a href="DataArea?plugin=security.X509.webplugins.CertoptionWebPlugin">Web server certificate</a></p>
</DataArea>
</xsl:template>
</xsl:stylesheet>
