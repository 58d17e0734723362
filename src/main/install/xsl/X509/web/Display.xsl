<?xml version="1.0" encoding="UTF-8"?>
<!-- The contents of a certificate and its chain (DisplayWebPlugin). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><CertEntry count="n"><Alias/><CreationDate/><Provider/>
     <CertChainElement index="i">Type Version Valid Subject Issuer ValidFrom ValidTo SerialNumber PublicKey
     PublicKeyAlg KeyUsage Signature SigAlgName SigAlgOID SigAlgPara TBSCert BasicConstraints SubUNID
     IssuerUNID MD5FingerPrints SHA1FingerPrints EncodedCert</CertChainElement>...</CertEntry></OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Certificate Contents">
<table>
<tr><td>Alias</td><td><xsl:value-of select="CertEntry/Alias"/></td></tr>
<tr><td>Created</td><td><xsl:value-of select="CertEntry/CreationDate"/></td></tr>
<tr><td>Keystore provider</td><td><xsl:value-of select="CertEntry/Provider"/></td></tr>
<tr><td>Certificates in the chain</td><td><xsl:value-of select="CertEntry/@count"/></td></tr>
</table>
<xsl:for-each select="CertEntry/CertChainElement">
<h3>Certificate <xsl:value-of select="@index + 1"/></h3>
<table>
<xsl:for-each select="*">
<tr><td><xsl:apply-templates select="." mode="label"/></td><td><pre><xsl:value-of select="."/></pre></td></tr>
</xsl:for-each>
</table>
</xsl:for-each>
</DataArea>
</xsl:template>
<xsl:template match="Type" mode="label">Type</xsl:template>
<xsl:template match="Version" mode="label">Version</xsl:template>
<xsl:template match="Valid" mode="label">Valid now</xsl:template>
<xsl:template match="Subject" mode="label">Subject</xsl:template>
<xsl:template match="Issuer" mode="label">Issuer</xsl:template>
<xsl:template match="ValidFrom" mode="label">Valid from</xsl:template>
<xsl:template match="ValidTo" mode="label">Valid to</xsl:template>
<xsl:template match="SerialNumber" mode="label">Serial number</xsl:template>
<xsl:template match="PublicKey" mode="label">Public key format</xsl:template>
<xsl:template match="PublicKeyAlg" mode="label">Public key algorithm</xsl:template>
<xsl:template match="KeyUsage" mode="label">Key usage</xsl:template>
<xsl:template match="Signature" mode="label">Signature</xsl:template>
<xsl:template match="SigAlgName" mode="label">Signature algorithm</xsl:template>
<xsl:template match="SigAlgOID" mode="label">Signature algorithm OID</xsl:template>
<xsl:template match="SigAlgPara" mode="label">Signature algorithm parameters</xsl:template>
<xsl:template match="TBSCert" mode="label">To-be-signed certificate</xsl:template>
<xsl:template match="BasicConstraints" mode="label">Basic constraints</xsl:template>
<xsl:template match="SubUNID" mode="label">Subject unique ID</xsl:template>
<xsl:template match="IssuerUNID" mode="label">Issuer unique ID</xsl:template>
<xsl:template match="MD5FingerPrints" mode="label">MD5 fingerprint</xsl:template>
<xsl:template match="SHA1FingerPrints" mode="label">SHA-1 fingerprint</xsl:template>
<xsl:template match="EncodedCert" mode="label">Encoded certificate</xsl:template>
</xsl:stylesheet>
