<?xml version="1.0" encoding="UTF-8"?>
<!-- The preferences program's component tree (GlobalPrefRegistration.getComponentList). Input:
     <OMA><OS type/><Java version/><SHOWWEBSERVER/>?<SHOWINSTRUMENTATION/>?</OMA>. Output as
     OMSAComponentTree.xsl. ComponentTreeServlet keeps only the top components named after the
     current program ("pref") or the previous one, so the root is "pref". -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>
<xsl:template match="/OMA">
<OMA>
<Component Name="pref" display="Preferences" Help="preferences">
  <SNBMenuItem Name="Preferences" display="Preferences" default="true" Help="preferences">
    <LSNBMenuItem Name="UserPreferences" display="User Preferences" default="true" Help="userprefs" href="DataArea?plugin=com.selnenia.oma.webplugins.GUIPreferencesWebPlugin&amp;ct=pref&amp;snb=Preferences&amp;lsnb=UserPreferences"/>
  </SNBMenuItem>
  <xsl:if test="SHOWWEBSERVER">
    <Component Name="WebServer" display="Web Server" Help="svrprefs">
      <SNBMenuItem Name="Preferences" display="Preferences" default="true" Help="svrprefs">
        <LSNBMenuItem Name="GeneralSettings" display="General Settings" default="true" Help="svrprefs" href="DataArea?plugin=com.selnenia.oma.webplugins.SvrPrefWebPlugin&amp;ct=WebServer&amp;snb=Preferences&amp;lsnb=GeneralSettings"/>
        <LSNBMenuItem Name="Certificate" display="X.509 Certificate" Help="Certificate" href="DataArea?plugin=security.X509.webplugins.CertoptionWebPlugin&amp;ct=WebServer&amp;snb=Preferences&amp;lsnb=Certificate"/>
      </SNBMenuItem>
    </Component>
  </xsl:if>
  <Component Name="ServerAdministrator" display="Server Administrator" Help="access">
    <SNBMenuItem Name="Preferences" display="Preferences" default="true" Help="access">
      <LSNBMenuItem Name="AccessConfiguration" display="Access Configuration" default="true" Help="access" href="DataArea?plugin=com.selnenia.oma.webplugins.AccessconfgWebPlugin&amp;ct=ServerAdministrator&amp;snb=Preferences&amp;lsnb=AccessConfiguration"/>
    </SNBMenuItem>
  </Component>
</Component>
</OMA>
</xsl:template>
</xsl:stylesheet>
