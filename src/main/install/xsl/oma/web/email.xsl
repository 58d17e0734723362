<?xml version="1.0" encoding="UTF-8"?>
<!-- E-mail a page (ShowSendEmailWebPlugin). Input: <OMA><OMAUserRights/><IsTrueAdmin/><Caller/><UserRights/>
     <PageName/><FromAddress/><ToAddress/><SMTPHost/>(login XML)<Subject/><Message/>
     <Attachment><File href count>name</File>...<Count/></Attachment><Success/><Exception/></OMA>.
     Output: <DataArea title="E-mail">: the mail form for SendEmailWebPlugin (to, subject, desc, smtp,
     attachment, prevPage), a file to attach through UploadServlet (back here with ufile) and
     CancelEmailWebPlugin (cancelPage = Caller, ';' for '&amp;'). URLs are relative to /<vid>/DataArea. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="E-mail">
<xsl:choose>
<xsl:when test="Success = 'true'"><p>The e-mail was sent to <xsl:value-of select="ToAddress"/>.</p></xsl:when>
<xsl:when test="SMTPHost = ''"><p>No SMTP server is set: set one in the server preferences.</p></xsl:when>
<xsl:otherwise>
<xsl:if test="Exception != ''"><p>The e-mail could not be sent (error <xsl:value-of select="Exception"/>): check the addresses and the SMTP server.</p></xsl:if>
<form method="post" action="SubmitForm?plugin=com.selnenia.oma.webplugins.SendEmailWebPlugin">
<table>
<tr><th>To</th><td><input type="text" name="to" size="60" value="{ToAddress}"/></td></tr>
<tr><th>Subject</th><td><input type="text" name="subject" size="60" value="{Subject}"/></td></tr>
<tr><th>Message</th><td><textarea name="desc" rows="6" cols="60"><xsl:value-of select="Message"/></textarea></td></tr>
<tr><th>Attachments</th><td><xsl:for-each select="Attachment/File"><input type="checkbox" name="attachment" value="{@count}" checked="checked"/><a href="{@href}"><xsl:value-of select="."/></a><br/></xsl:for-each></td></tr>
</table>
<input type="hidden" name="smtp" value="{SMTPHost}"/>
<input type="hidden" name="prevPage" value="{Caller}"/>
<input type="submit" value="Send"/>
</form>
<xsl:if test="OMAUserRights &gt;= 3">
<form method="post" action="UploadServlet" enctype="multipart/form-data">
<input type="hidden" name="redirectURL"><xsl:attribute name="value">./DataArea?plugin=com.selnenia.oma.webplugins.ShowSendEmailWebPlugin<xsl:for-each select="Attachment/File">&amp;attachment=<xsl:value-of select="@count"/></xsl:for-each><xsl:if test="not(Attachment/File)">&amp;attachment=none</xsl:if></xsl:attribute></input>
<input type="hidden" name="subject" value="{Subject}"/>
<input type="hidden" name="desc" value="{Message}"/>
<p>Attach a file: <input type="file" name="file"/> <input type="submit" value="Attach"/></p>
</form>
</xsl:if>
</xsl:otherwise>
</xsl:choose>
<form method="post" action="SubmitForm?plugin=com.selnenia.oma.webplugins.CancelEmailWebPlugin"><input type="hidden" name="cancelPage" value="{Caller}"/><input type="submit" value="Back"/></form>
</DataArea>
</xsl:template>
</xsl:stylesheet>
