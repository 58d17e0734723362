<?xml version="1.0" encoding="UTF-8"?>
<!-- The web server's certificate: what to do (CertoptionWebPlugin). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><Selection reuse="true|false"/>
     [<WriteAccess mode="generate|import">denied</WriteAccess>]</OMA>.
     The choice (option) goes to GetoptionWebPlugin, which leads to the page of that choice. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Web Server Certificate">
<xsl:if test="WriteAccess">
<p class="error">The web server's keystore (keystore.db) cannot be written: nothing was <xsl:value-of select="concat(WriteAccess/@mode, 'd')"/>.</p>
</xsl:if>
<form method="post" action="SubmitForm?plugin=security.X509.webplugins.GetoptionWebPlugin">
<p><label><input type="radio" name="option" value="gen" checked="checked"/> Generate a new self-signed certificate</label></p>
<xsl:if test="Selection/@reuse = 'true'">
<p><label><input type="radio" name="option" value="reuse"/> Reuse the current certificate: request a CA-signed certificate for it, display or export it</label></p>
</xsl:if>
<p><label><input type="radio" name="option" value="importroot"/> Import the root certificate of a certificate authority</label></p>
<p><label><input type="radio" name="option" value="importchain"/> Import a certificate chain (the certificate authority's reply to a request)</label></p>
<p><label><input type="radio" name="option" value="pkcs12"/> Import a PKCS#12 file (a key with its certificate)</label></p>
<p><input type="submit" value="Next"/></p>
</form>
</DataArea>
</xsl:template>
</xsl:stylesheet>
