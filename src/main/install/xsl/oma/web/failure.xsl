<?xml version="1.0" encoding="UTF-8"?>
<!-- General failure page (GeneralFailureWebPlugin), shown when an upload fails. Input:
     <OMA ...><Failure reason="UploadFileSizeExceedsLimit|NotEnoughSpaceForUpload|SecurityViolation|..."/>
     <Caller/></OMA>; a Caller leads back to the e-mail page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<html>
<head><title>Failure</title><link rel="stylesheet" type="text/css" href="/oma/css/oma.css"/></head>
<body>
<h2>The operation failed</h2>
<p><xsl:choose>
<xsl:when test="Failure/@reason = 'UploadFileSizeExceedsLimit'">The file is larger than an upload may be.</xsl:when>
<xsl:when test="Failure/@reason = 'NotEnoughSpaceForUpload'">There is not enough disk space for the file.</xsl:when>
<xsl:when test="Failure/@reason = 'SecurityViolation'">The file name or folder is not allowed; the session has been ended.</xsl:when>
<xsl:otherwise>The file could not be uploaded.</xsl:otherwise>
</xsl:choose></p>
<xsl:if test="Caller != '' and Failure/@reason != 'SecurityViolation'">
<p><a href="DataArea?plugin=com.selnenia.oma.webplugins.ShowSendEmailWebPlugin&amp;attachment=none">Back to the e-mail</a></p>
</xsl:if>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
