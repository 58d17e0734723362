<?xml version="1.0" encoding="UTF-8"?>
<!-- Access configuration (AccessconfgWebPlugin, a data-area plugin, administrators only). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><AccessConfig><UserAccess>..AccessRights (3 all users,
     2 power users and administrators, 0 administrators only)..</UserAccess><CmdLog>..CurMaxLogSizeMB..</CmdLog>
     <MsgFormat>..msgPref..</MsgFormat><AutoArchiveSELLogFilter>..autoArchiveSELLogFilter..</AutoArchiveSELLogFilter>
     <OSLogFilter>..logcritical logwarning loginformational..</OSLogFilter>
     <LogAllSensorEvents>..logallsensorevents..</LogAllSensorEvents></AccessConfig></OMA>.
     The form posts the parameters SetAccessconfgWebPlugin reads to SubmitForm, every *_modified flag
     true. URLs are relative to /<vid>/DataArea. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8"/>
<xsl:template name="checkbox">
<xsl:param name="name"/><xsl:param name="value"/><xsl:param name="on"/>
<input type="checkbox" name="{$name}" value="{$value}"><xsl:if test="$on"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input>
</xsl:template>
<xsl:template match="/OMA">
<xsl:variable name="c" select="AccessConfig"/>
<xsl:variable name="access" select="$c/UserAccess//AccessRights"/>
<DataArea title="Access Configuration">
<form method="post" action="SubmitForm?plugin=com.selnenia.oma.webplugins.SetAccessconfgWebPlugin">
<input type="hidden" name="usermsk_modified" value="true"/>
<input type="hidden" name="cmdlog_modified" value="true"/>
<input type="hidden" name="msgformat_modified" value="true"/>
<input type="hidden" name="autoarchivesellogfilter_modified" value="true"/>
<input type="hidden" name="OSlogfilter_modified" value="true"/>
<input type="hidden" name="LogAllSensorEvents_modified" value="true"/>
<table>
<tr><th>Who may log in besides administrators</th><td>
  <xsl:call-template name="checkbox"><xsl:with-param name="name">accesspwrusrmask</xsl:with-param><xsl:with-param name="value">on</xsl:with-param><xsl:with-param name="on" select="$access = 2 or $access = 3"/></xsl:call-template> power users
  <xsl:call-template name="checkbox"><xsl:with-param name="name">accessusrmask</xsl:with-param><xsl:with-param name="value">on</xsl:with-param><xsl:with-param name="on" select="$access = 3"/></xsl:call-template> users
</td></tr>
<tr><th>Command log size (MB)</th><td><input type="text" name="cmdlog" size="4" value="{$c/CmdLog//CurMaxLogSizeMB}"/></td></tr>
<tr><th>Alert message format</th><td>
  <input type="radio" name="Enhanced" value="1" onclick="this.form.Legacy.checked=false"><xsl:if test="$c/MsgFormat//msgPref = 1"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input> enhanced
  <input type="radio" name="Legacy" value="0" onclick="this.form.Enhanced.checked=false"><xsl:if test="$c/MsgFormat//msgPref != 1"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input> legacy
</td></tr>
<tr><th>Operating system log filter</th><td>
  <xsl:call-template name="checkbox"><xsl:with-param name="name">logcritical</xsl:with-param><xsl:with-param name="value">critical</xsl:with-param><xsl:with-param name="on" select="$c/OSLogFilter//logcritical = 1"/></xsl:call-template> critical
  <xsl:call-template name="checkbox"><xsl:with-param name="name">logwarning</xsl:with-param><xsl:with-param name="value">warning</xsl:with-param><xsl:with-param name="on" select="$c/OSLogFilter//logwarning = 1"/></xsl:call-template> warning
  <xsl:call-template name="checkbox"><xsl:with-param name="name">loginformational</xsl:with-param><xsl:with-param name="value">informational</xsl:with-param><xsl:with-param name="on" select="$c/OSLogFilter//loginformational = 1"/></xsl:call-template> informational
</td></tr>
<tr><th>Archive the SEL log when full</th><td>
  <xsl:call-template name="checkbox"><xsl:with-param name="name">AutoArchiveSELLogFilter</xsl:with-param><xsl:with-param name="value">Enable</xsl:with-param><xsl:with-param name="on" select="$c/AutoArchiveSELLogFilter//autoArchiveSELLogFilter = 1"/></xsl:call-template> enabled
</td></tr>
<tr><th>Log all sensor events</th><td>
  <xsl:call-template name="checkbox"><xsl:with-param name="name">LogAllSensorEvents</xsl:with-param><xsl:with-param name="value">Enable</xsl:with-param><xsl:with-param name="on" select="$c/LogAllSensorEvents//logallsensorevents = 1"/></xsl:call-template> enabled
</td></tr>
</table>
<p><input type="submit" value="Apply"/></p>
</form>
</DataArea>
</xsl:template>
</xsl:stylesheet>
