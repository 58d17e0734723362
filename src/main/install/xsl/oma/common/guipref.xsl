<?xml version="1.0" encoding="UTF-8"?>
<!-- User preferences (GUIPreferencesWebPlugin, a data-area plugin). Input:
     <OMA><OMAUserRights/><IsTrueAdmin/><Preferences><Skins><Skin name><Scheme name/></Skin></Skins>
     <User skin scheme toaddress/><System skin scheme/></Preferences></OMA>.
     The form posts scheme ("default": the system's choice) and mailto to SetUserPrefWebPlugin
     through SubmitFormServletUser. For power users and administrators (SubmitForm) a second form posts
     selectedlanguage to SetLanguageWebPlugin, which reloads the console (OMSAStart) in that language.
     URLs are relative to /<vid>/DataArea. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:variable name="user" select="Preferences/User"/>
<DataArea title="User Preferences">
<form method="post" action="SubmitFormServletUser?plugin=com.selnenia.oma.webplugins.SetUserPrefWebPlugin">
<table>
<tr><th>Color scheme</th><td><select name="scheme">
  <option value="default">System default<xsl:if test="Preferences/System/@scheme != ''"> (<xsl:value-of select="Preferences/System/@scheme"/>)</xsl:if></option>
  <xsl:for-each select="Preferences/Skins/Skin/Scheme">
    <option value="{@name}"><xsl:if test="@name = $user/@scheme"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="../@name"/> - <xsl:value-of select="@name"/></option>
  </xsl:for-each>
</select></td></tr>
<tr><th>E-mail address (To)</th><td><input type="text" name="mailto" value="{$user/@toaddress}"/></td></tr>
</table>
<p><input type="submit" value="Apply"/></p>
</form>
<xsl:if test="OMAUserRights >= 3">
<form method="post" action="SubmitForm?plugin=com.selnenia.oma.webplugins.SetLanguageWebPlugin" target="_top">
<input type="hidden" name="redirectpage" value="./OMSAStart?mode=pref"/>
<p>Language: <select name="selectedlanguage">
  <option value="en-US">English</option><option value="de">Deutsch</option><option value="es">Espa&#241;ol</option>
  <option value="fr">Fran&#231;ais</option><option value="ja">&#26085;&#26412;&#35486;</option><option value="zh">&#20013;&#25991;</option>
</select> <input type="submit" value="Apply"/></p>
</form>
</xsl:if>
</DataArea>
</xsl:template>
</xsl:stylesheet>
