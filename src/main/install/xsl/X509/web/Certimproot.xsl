<?xml version="1.0" encoding="UTF-8"?>
<!-- Import the root certificate of a certificate authority (CertimprootWebPlugin). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><ImportRoot/></OMA>. The file goes to UploadCertServlet
     (root=true), which adds it to the trust store of the web server's Java runtime. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Import a Root Certificate">
<p>The root certificate of the certificate authority that signs the web server's certificate (PEM or DER).</p>
<form method="post" enctype="multipart/form-data" action="UploadCertServlet">
<input type="hidden" name="root" value="true"/>
<p>File: <input type="file" name="certfile" required="required"/></p>
<p><input type="submit" value="Import"/></p>
</form>
</DataArea>
</xsl:template>
</xsl:stylesheet>
