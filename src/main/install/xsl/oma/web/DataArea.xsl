<?xml version="1.0" encoding="UTF-8"?>
<!-- The data-area page (OMAWPUtil, fmt daw) of every data-area plugin. Input:
     <OMA skin scheme language country userrights component snb lsnb fmt type update-available vid>
     <DataArea title="...">HTML</DataArea></OMA>. A data-area plugin's own stylesheet turns its XML
     into that DataArea element; this copies its HTML into the page and puts the CSRF salt
     (<CsrfSalt>, added for CSRFSaltInsert's pages) into each form as csrfPreventionSalt, and the
     vid (which OMASecureServlet checks) into each form and each relative link that lacks it.
     The user's colour scheme (skin, scheme) styles it; an empty skin is the system's, classic. URLs are relative to /<vid>/DataArea.
     Above the page: e-mail it (ShowSendEmailWebPlugin), and for a power user or administrator
     save it as a zip (SaveLogWebPlugin) and export its tables (fmt=cdsv of this page calls
     saveExportData, which posts to ExportDataWebPlugin). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<html lang="{@language}">
<head>
<title><xsl:value-of select="DataArea/@title"/></title>
<link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/>
<xsl:if test="string(@scheme)"><xsl:variable name="skin"><xsl:value-of select="@skin"/><xsl:if test="not(string(@skin))">classic</xsl:if></xsl:variable>
<link rel="stylesheet" type="text/css" href="/oma/skins/{$skin}/schemes/{@scheme}/scheme.css"/></xsl:if>
<script type="text/javascript">
function saveExportData(text) { document.exportForm.exportdatacontent.value = text; document.exportForm.submit(); }
</script>
</head>
<body>
<xsl:if test="DataArea">
<form style="display:inline" method="post" action="DataArea?plugin=com.selnenia.oma.webplugins.ShowSendEmailWebPlugin" onsubmit="this.pageCode.value = document.documentElement.outerHTML; this.caller.value = location.href">
<input type="hidden" name="pageCode"/><input type="hidden" name="pageName" value="{DataArea/@title}"/><input type="hidden" name="caller"/>
<input type="hidden" name="vid" value="{@vid}"/><input type="submit" value="E-mail"/>
</form>
<xsl:if test="@userrights >= 3">
<form style="display:inline" method="post" action="SubmitForm?plugin=com.selnenia.oma.webplugins.SaveLogWebPlugin" onsubmit="this.pageCode.value = document.documentElement.outerHTML">
<input type="hidden" name="pageCode"/><input type="hidden" name="vid" value="{@vid}"/><input type="submit" value="Save"/>
</form>
<form style="display:inline" name="exportForm" method="post" action="SubmitForm?plugin=com.selnenia.oma.webplugins.ExportDataWebPlugin" onsubmit="exportFrame.location.replace(location.href + '&amp;fmt=cdsv'); return false">
<input type="hidden" name="exportdatacontent"/><input type="hidden" name="vid" value="{@vid}"/><input type="submit" value="Export"/>
</form>
<iframe name="exportFrame" width="0" height="0" frameborder="0"></iframe>
</xsl:if>
</xsl:if>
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
<xsl:if test="not(.//input[@name = 'vid'])"><input type="hidden" name="vid" value="{/OMA/@vid}"/></xsl:if>
</xsl:copy>
</xsl:template>
<!-- a multipart form (UploadServlet) carries its parameters in the action's query only -->
<xsl:template match="form/@action[not(contains(., 'vid='))]">
<xsl:attribute name="action"><xsl:value-of select="concat(., substring('&amp;?', 1 + not(contains(., '?')), 1), 'vid=', /OMA/@vid)"/></xsl:attribute>
</xsl:template>
<xsl:template match="a/@href[not(starts-with(., '/') or starts-with(., '#') or contains(., ':') or contains(., 'vid='))]">
<xsl:attribute name="href">
<xsl:value-of select="."/>
<xsl:choose><xsl:when test="contains(., '?')">&amp;</xsl:when><xsl:otherwise>?</xsl:otherwise></xsl:choose>vid=<xsl:value-of select="/OMA/@vid"/>
</xsl:attribute>
</xsl:template>
<xsl:template match="@*|node()">
<xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
</xsl:template>
</xsl:stylesheet>
