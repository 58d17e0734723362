<?xml version="1.0" encoding="UTF-8"?>
<!-- Generate a new self-signed certificate (GencertWebPlugin). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><Generator currentalias="..."> or, after a refused try,
     <Generator status="duplicate|failed" aliasused keyalg keysize validity comname org orgunit
     locality state country>, holding <KeyAlg><Keypair/></KeyAlg>,
     <setSignAlgo><SignAlgorithm><keysignalgorithm/></SignAlgorithm></setSignAlgo>,
     <supportSignAlgo><SupportedSignAlgorithms><algorithm/>...</SupportedSignAlgorithms></supportSignAlgo>,
     <CountryGroup><Country value="code">name</Country>...</CountryGroup></Generator></OMA>.
     The form goes to GenerateWebPlugin. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:variable name="g" select="Generator"/>
<DataArea title="Generate a New Certificate">
<xsl:choose>
<xsl:when test="$g/@status = 'duplicate'"><p class="error">The keystore already holds a certificate named <xsl:value-of select="$g/@aliasused"/>: choose another name.</p></xsl:when>
<xsl:when test="$g/@status = 'failed'"><p class="error">The certificate could not be generated.</p></xsl:when>
<xsl:otherwise><p>The web server's certificate now: <xsl:value-of select="$g/@currentalias"/></p></xsl:otherwise>
</xsl:choose>
<form method="post" action="SubmitForm?plugin=security.X509.webplugins.GenerateWebPlugin">
<input type="hidden" name="generated" value="true"/>
<table>
<tr><td>Certificate name (alias)</td><td><input type="text" name="alias" value="{$g/@aliasused}" required="required"/></td></tr>
<tr><td>Key algorithm</td><td><xsl:value-of select="$g/KeyAlg/Keypair"/></td></tr>
<tr><td>Key size (bits)</td><td><select name="keysize">
<xsl:call-template name="option"><xsl:with-param name="value" select="'2048'"/><xsl:with-param name="selected" select="$g/@keysize"/></xsl:call-template>
<xsl:call-template name="option"><xsl:with-param name="value" select="'3072'"/><xsl:with-param name="selected" select="$g/@keysize"/></xsl:call-template>
<xsl:call-template name="option"><xsl:with-param name="value" select="'4096'"/><xsl:with-param name="selected" select="$g/@keysize"/></xsl:call-template>
</select></td></tr>
<tr><td>Signing algorithm</td><td><select name="setSignAlgo">
<xsl:for-each select="$g/supportSignAlgo//algorithm">
<xsl:call-template name="option"><xsl:with-param name="value" select="."/><xsl:with-param name="selected" select="$g/setSignAlgo//keysignalgorithm"/></xsl:call-template>
</xsl:for-each>
</select></td></tr>
<tr><td>Valid for (days)</td><td><input type="number" name="validity" min="1" value="{$g/@validity}" required="required"/></td></tr>
<tr><td>Common name (the server's host name)</td><td><input type="text" name="comname" value="{$g/@comname}" required="required"/></td></tr>
<tr><td>Organization</td><td><input type="text" name="org" value="{$g/@org}" required="required"/></td></tr>
<tr><td>Organizational unit</td><td><input type="text" name="orgunit" value="{$g/@orgunit}" required="required"/></td></tr>
<tr><td>Locality</td><td><input type="text" name="locality" value="{$g/@locality}" required="required"/></td></tr>
<tr><td>State</td><td><input type="text" name="state" value="{$g/@state}" required="required"/></td></tr>
<tr><td>Country</td><td><select name="country">
<xsl:for-each select="$g/CountryGroup/Country">
<xsl:sort select="."/>
<option value="{@value}"><xsl:if test="@value = $g/@country"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="."/></option>
</xsl:for-each>
</select></td></tr>
</table>
<p><input type="submit" value="Generate"/></p>
</form>
</DataArea>
</xsl:template>
<xsl:template name="option">
<xsl:param name="value"/>
<xsl:param name="selected"/>
<option value="{$value}"><xsl:if test="$value = $selected"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="$value"/></option>
</xsl:template>
</xsl:stylesheet>
