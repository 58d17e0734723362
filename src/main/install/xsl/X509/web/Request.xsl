<?xml version="1.0" encoding="UTF-8"?>
<!-- The certificate signing request of a certificate (RequestWebPlugin). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><CertReq><Request>PEM text</Request><Filepath/>
     <SMStatus>0 (made) or 1</SMStatus></CertReq></OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Certificate Signing Request (CSR)">
<xsl:choose>
<xsl:when test="CertReq/SMStatus = '0'">
<p>Send this request to your certificate authority. It is also saved on the server as <xsl:value-of select="CertReq/Filepath"/>.</p>
<pre class="csr"><xsl:value-of select="CertReq/Request"/></pre>
<p>Then <a href="DataArea?plugin=security.X509.webplugins.CertimportWebPlugin">import the certificate authority's reply</a>.</p>
</xsl:when>
<xsl:otherwise><p class="error">The certificate signing request could not be made.</p></xsl:otherwise>
</xsl:choose>
</DataArea>
</xsl:template>
</xsl:stylesheet>
