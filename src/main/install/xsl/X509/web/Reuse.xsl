<?xml version="1.0" encoding="UTF-8"?>
<!-- Reuse a certificate of the keystore (ReuseWebPlugin). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><OptionList><Option name="csr|contents|delete|export|active">label</Option>...</OptionList>
     <CertentryList><Certentry>alias</Certentry>...</CertentryList></OMA>.
     The certificate (option) and what to do with it (subreq) go to ReqoptionWebPlugin. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Reuse the Current Certificate">
<form method="post" action="SubmitForm?plugin=security.X509.webplugins.ReqoptionWebPlugin">
<p>Certificate: <select name="option">
<xsl:for-each select="CertentryList/Certentry"><option value="{.}"><xsl:value-of select="."/></option></xsl:for-each>
</select></p>
<xsl:for-each select="OptionList/Option">
<p><label><input type="radio" name="subreq" value="{@name}"><xsl:if test="position() = 1"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input><xsl:text> </xsl:text><xsl:value-of select="."/></label></p>
</xsl:for-each>
<p><input type="submit" value="Next"/></p>
</form>
</DataArea>
</xsl:template>
</xsl:stylesheet>
