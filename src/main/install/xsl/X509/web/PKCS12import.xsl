<?xml version="1.0" encoding="UTF-8"?>
<!-- Import a PKCS#12 file, a key with its certificate chain (PKCS12ImportWebPlugin). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/></OMA>. The file and its password go to UploadCertServlet
     (pkcs12=true); its key and chain replace the web server's certificate. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Import a PKCS#12 File">
<form method="post" enctype="multipart/form-data" action="UploadCertServlet">
<input type="hidden" name="pkcs12" value="true"/>
<p>File: <input type="file" name="certfile" required="required"/></p>
<p>Password: <input type="password" name="password"/></p>
<p><input type="submit" value="Import"/></p>
</form>
</DataArea>
</xsl:template>
</xsl:stylesheet>
