<?xml version="1.0" encoding="UTF-8"?>
<!-- Import a certificate chain, the certificate authority's reply to a request (CertimportWebPlugin).
     Input: <OMA><OMAUserRights/><IsTrueAdmin/><Import><Alias index="i">alias</Alias>...</Import></OMA>.
     The file and the certificate it answers (alias) go to UploadCertServlet. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Import a Certificate Chain">
<p>The file holds the certificate your certificate authority signed for the request, alone or with its chain
(PEM or DER). If it holds the certificate alone, <a href="DataArea?plugin=security.X509.webplugins.CertimprootWebPlugin">import the authority's root certificate</a> first.</p>
<form method="post" enctype="multipart/form-data" action="UploadCertServlet">
<p>For the certificate: <select name="alias">
<xsl:for-each select="Import/Alias"><option value="{.}"><xsl:value-of select="."/></option></xsl:for-each>
</select></p>
<p>File: <input type="file" name="certfile" required="required"/></p>
<p><input type="submit" value="Import"/></p>
</form>
</DataArea>
</xsl:template>
</xsl:stylesheet>
