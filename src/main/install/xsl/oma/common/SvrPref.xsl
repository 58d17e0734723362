<?xml version="1.0" encoding="UTF-8"?>
<!-- Server preferences (SvrPrefWebPlugin, a data-area plugin, administrators only). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><Browser/><ServiceFlag/><Server><SesTimeout default/><HTTPSPort/>
     <Emailto/><IPAddrBound default selectedvalue defaultvalue>IPAddrList</IPAddrBound><SMTP/><DNSSuffix/>
     <setciphers value/><SupportedSSLProtocols/><setsslprotocol value/><showSignAlgo/><setSignAlgo/>
     <supportSignAlgo/></Server><OEM/><CmdLogSize/><JREList/>...<CDelimiter/><Brand/></OMA>.
     The form posts the parameters SetSvrPrefWebPlugin reads to SubmitForm, where CSRFSaltValidation
     wants the salt that DataArea.xsl puts into the form. A change of the port, the address or the
     session timeout asks for a web server restart (restart=true). URLs are relative to /<vid>/DataArea. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:variable name="srv" select="Server"/>
<xsl:variable name="restart">this.form.restart.value='true'</xsl:variable>
<DataArea title="Server Preferences">
<xsl:if test="ServiceFlag = 'true'"><p>The web server must be restarted for earlier changes to take effect.</p></xsl:if>
<form method="post" action="SubmitForm?plugin=com.selnenia.oma.webplugins.SetSvrPrefWebPlugin">
<input type="hidden" name="restart" value="false"/>
<input type="hidden" name="clbrowser" value="false"/>
<input type="hidden" name="supportLink" value="{OEM/WWWSupport}"/>
<input type="hidden" name="isCiphersChanged" value="false"/>
<input type="hidden" name="ciphers" value="{$srv/setciphers/@value}"/>
<input type="hidden" name="isProtocolChanged" value="false"/>
<input type="hidden" name="sslEnabledProtocols" value="{$srv/setsslprotocol/@value}"/>
<input type="hidden" name="isJREChanged" value="false"/>
<input type="hidden" name="oldcustomdelimiter" value="{CDelimiter//CustomDelimiter}"/>
<table>
<tr><th>Session timeout</th><td>
  <input type="radio" name="sessionvalue" value="enable" onchange="{$restart}"><xsl:if test="$srv/SesTimeout != -1"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input>
  after <input type="text" name="timer" size="3" onchange="{$restart}" value="{$srv/SesTimeout[. != -1]}{$srv/SesTimeout[. = -1]/@default}"/> minutes (1 to 30)
  <input type="radio" name="sessionvalue" value="disable" onchange="{$restart}"><xsl:if test="$srv/SesTimeout = -1"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input> never
</td></tr>
<tr><th>HTTPS port</th><td><input type="text" name="httpsport" size="6" value="{$srv/HTTPSPort}" onchange="{$restart}"/></td></tr>
<tr><th>IP address to bind to</th><td>
  <input type="radio" name="ipaddr" value="all" onchange="{$restart}"><xsl:if test="$srv/IPAddrBound/@default = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input> all
  <input type="radio" name="ipaddr" value="specific" onchange="{$restart}"><xsl:if test="$srv/IPAddrBound/@default != 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input>
  <select name="IPAddress" onchange="{$restart}">
    <option value="All">All</option>
    <xsl:for-each select="$srv/IPAddrBound//IPAddr">
      <option value="{.}"><xsl:if test=". = $srv/IPAddrBound/@selectedvalue"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="."/></option>
    </xsl:for-each>
  </select>
</td></tr>
<tr><th>SMTP server name</th><td><input type="text" name="smtp" value="{$srv/SMTP}"/></td></tr>
<tr><th>DNS suffix for the SMTP server</th><td><input type="text" name="dns" value="{$srv/DNSSuffix}"/></td></tr>
<tr><th>E-mail address (To)</th><td><input type="text" name="mailto" value="{$srv/Emailto}"/></td></tr>
<tr><th>Custom delimiter</th><td><input type="text" name="newcustomdelimiter" size="3" value="{CDelimiter//CustomDelimiter}"/></td></tr>
<tr><th>Command log size (MB)</th><td><input type="text" name="cmdlog" size="4" value="{CmdLogSize/CurMaxLogSizeMB}"/></td></tr>
<tr><th>Java runtime</th><td>
  <input type="radio" name="jre" value="bundled" onchange="this.form.isJREChanged.value='true'"><xsl:if test="JREList/CurrentJRE = 'bundled'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input> bundled
  <input type="radio" name="jre" value="specific" onchange="this.form.isJREChanged.value='true'"><xsl:if test="JREList/CurrentJRE != 'bundled'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input>
  <select name="JREList" onchange="this.form.isJREChanged.value='true'">
    <xsl:for-each select="JREList/JRE">
      <option value="{Path}"><xsl:if test="Path = ../CurrentJRE"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="Path"/> (<xsl:value-of select="Version"/>)</option>
    </xsl:for-each>
  </select>
</td></tr>
<xsl:if test="$srv/showSignAlgo = 'true'">
<tr><th>Key signing algorithm</th><td><select name="setSignAlgo">
  <xsl:for-each select="$srv/supportSignAlgo//algorithm">
    <option value="{.}"><xsl:if test=". = $srv/setSignAlgo//keysignalgorithm"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="."/></option>
  </xsl:for-each>
</select></td></tr>
</xsl:if>
<tr><th>SSL protocols</th><td><xsl:value-of select="$srv/setsslprotocol/@value"/></td></tr>
<tr><th>Ciphers</th><td><xsl:value-of select="$srv/setciphers/@value"/></td></tr>
</table>
<p><input type="submit" value="Apply"/></p>
</form>
</DataArea>
</xsl:template>
</xsl:stylesheet>
