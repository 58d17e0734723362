<?xml version="1.0" encoding="UTF-8"?>
<!-- Restart reminder (RemRstWebPlugin, administrators); LogoutServlet shows it with mode=svc when
     a change needs the web server restarted, mode=svr when it needs the system restarted.
     Input: <OMA><OMAUserRights/><IsTrueAdmin/><Brand/><Reminder mode="" logoutBtn="" currentprog=""/>
     <ShutDownDA/></OMA>. "Restart web server" posts to RstServiceWebPlugin; "Log out" goes on
     to LogoutServlet, which clears the reminder of that mode (rstmode). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Restart">
<xsl:choose>
<xsl:when test="Reminder/@mode = 'svr'">
<p>The system must be restarted for the changes to take effect.</p>
<xsl:if test="Reminder/@logoutBtn = 'true'">
<form method="get" action="LogoutServlet" target="_top">
<input type="hidden" name="rstmode" value="server"/>
<p><input type="submit" value="Log out"/></p>
</form>
</xsl:if>
</xsl:when>
<xsl:otherwise>
<xsl:if test="Reminder/@mode = 'svc'">
<p>The web server must be restarted for the changes to take effect.</p>
</xsl:if>
<form method="post" action="SubmitForm?plugin=com.selnenia.oma.webplugins.RstServiceWebPlugin" target="_top">
<p><input type="submit" value="Restart web server"/></p>
</form>
<xsl:if test="Reminder/@mode = 'svc' and Reminder/@logoutBtn = 'true'">
<form method="get" action="LogoutServlet" target="_top">
<input type="hidden" name="rstmode" value="service"/>
<p><input type="submit" value="Log out without restarting"/></p>
</form>
</xsl:if>
</xsl:otherwise>
</xsl:choose>
</DataArea>
</xsl:template>
</xsl:stylesheet>
