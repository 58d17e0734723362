<?xml version="1.0" encoding="UTF-8"?>
<!-- The result of an import through UploadCertServlet (CertimpmessageWebPlugin). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><Message mode="chain|root" status="1 (imported)|0" statpresent="0|1">file</Message>
     or, for a PKCS#12 file, <Message mode="pkcs" errorid="0 (imported)|1 (wrong password)|2 (version)|3 (key usage)|-1">file</Message></OMA>.
     An imported certificate is served once the web server restarts (RstServiceWebPlugin). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:variable name="m" select="Message"/>
<xsl:variable name="file" select="normalize-space($m)"/>
<DataArea title="Certificate Import">
<xsl:choose>
<xsl:when test="$m/@status = '1' or ($m/@mode = 'pkcs' and $m/@errorid = '0')">
<p><xsl:value-of select="$file"/> was imported. The web server serves the certificate once it has restarted.</p>
<form method="post" action="SubmitForm?plugin=com.selnenia.oma.webplugins.RstServiceWebPlugin">
<p><input type="submit" value="Restart the web server now"/></p>
</form>
</xsl:when>
<xsl:when test="$m/@mode = 'pkcs' and $m/@errorid = '1'"><p class="error"><xsl:value-of select="$file"/> was not imported: the password is incorrect.</p></xsl:when>
<xsl:when test="$m/@mode = 'pkcs' and $m/@errorid = '2'"><p class="error"><xsl:value-of select="$file"/> was not imported: an X.509 version 1 certificate is not accepted.</p></xsl:when>
<xsl:when test="$m/@mode = 'pkcs' and $m/@errorid = '3'"><p class="error"><xsl:value-of select="$file"/> was not imported: its certificate is not for TLS server authentication (extended key usage).</p></xsl:when>
<xsl:when test="$m/@mode = 'pkcs'"><p class="error"><xsl:value-of select="$file"/> was not imported: it holds no key with its certificate that could be read.</p></xsl:when>
<xsl:when test="$m/@mode = 'root'"><p class="error"><xsl:value-of select="$file"/> was not imported: it is not a certificate the trust store takes.</p></xsl:when>
<xsl:when test="$m/@statpresent = '1'"><p class="error"><xsl:value-of select="$file"/> was not imported: it is not a certificate for the key of the chosen certificate, or its chain could not be built (import the root certificate first).</p></xsl:when>
</xsl:choose>
<p><a href="DataArea?plugin=security.X509.webplugins.CertoptionWebPlugin">Web server certificate</a></p>
</DataArea>
</xsl:template>
</xsl:stylesheet>
