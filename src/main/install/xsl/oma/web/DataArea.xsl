<?xml version="1.0" encoding="UTF-8"?>
<!-- The data-area page (OMAWPUtil, fmt daw) of every data-area plugin. Input:
     <OMA skin scheme language country userrights component snb lsnb fmt type update-available vid>
     <DataArea title="...">HTML</DataArea></OMA>. A data-area plugin's own stylesheet turns its XML
     into that DataArea element; this copies its HTML into the page and puts the CSRF salt
     (<CsrfSalt>, added for CSRFSaltInsert's pages) into each form as csrfPreventionSalt, and the
     vid, which OMASecureServlet (SubmitForm and the other secure servlets) wants as a parameter.
     URLs are relative to /<vid>/DataArea. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<html lang="{@language}">
<head>
<title><xsl:value-of select="DataArea/@title"/></title>
<link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/>
</head>
<body>
<xsl:if test="DataArea/@title"><h2><xsl:value-of select="DataArea/@title"/></h2></xsl:if>
<xsl:apply-templates select="DataArea/node()"/>
</body>
</html>
</xsl:template>
<xsl:template match="CsrfSalt"/>
<xsl:template match="form">
<xsl:copy>
<xsl:apply-templates select="@*|node()"/>
<xsl:if test="//CsrfSalt"><input type="hidden" name="csrfPreventionSalt" value="{//CsrfSalt}"/></xsl:if>
<input type="hidden" name="vid" value="{/OMA/@vid}"/>
</xsl:copy>
</xsl:template>
<xsl:template match="@*|node()">
<xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
</xsl:template>
</xsl:stylesheet>
