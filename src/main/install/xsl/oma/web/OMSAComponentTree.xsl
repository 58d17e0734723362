<?xml version="1.0" encoding="UTF-8"?>
<!-- The OMSA program's component tree (OMSARegistration.getComponentList). Input:
     <OMA><Chassisinfo><chassistype/></Chassisinfo><SHOWWEBSERVER/>?<SHOWINSTRUMENTATION/>?</OMA>.
     Output: the Component / *MenuItem / HealthCommand / VirtualComponent XML that
     unnamed.ComponentXmlHandler parses. A component's SNBMenuItems are its tabs, their
     LSNBMenuItems its pages. hrefs are relative to /<vid>/ and carry ct, snb and lsnb (the session
     history of OMAWPUtil.processWebPlugin). OMARegistrationEngine.pruneByUserRights drops a page whose plugin needs
     more rights than the user has, a tab left without pages and a component left without tabs
     or children. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>
<xsl:template match="/OMA">
<OMA>
<Component Name="System" display="System" Help="system">
  <SNBMenuItem Name="Properties" display="Properties" default="true" Help="system">
    <LSNBMenuItem Name="Health" display="Health" default="true" Help="health" href="DataArea?plugin=com.selnenia.oma.webplugins.OverallHealthWebPlugin&amp;component=System&amp;ct=System&amp;snb=Properties&amp;lsnb=Health"/>
    <LSNBMenuItem Name="Summary" display="Summary" Help="summary" href="DataArea?plugin=com.selnenia.oma.webplugins.SummaryWebPlugin&amp;ct=System&amp;snb=Properties&amp;lsnb=Summary"/>
    <LSNBMenuItem Name="Echo" display="Discovery" Help="echo" href="DataArea?plugin=com.selnenia.oma.webplugins.EchoWebPlugin&amp;ct=System&amp;snb=Properties&amp;lsnb=Echo"/>
  </SNBMenuItem>
  <SNBMenuItem Name="Logs" display="Logs" Help="logs">
    <xsl:if test="SHOWINSTRUMENTATION">
      <LSNBMenuItem Name="Alert" display="Alert" default="true" Help="alertlog" href="DataArea?plugin=com.selnenia.oma.webplugins.AlertLogWebPlugin&amp;ct=System&amp;snb=Logs&amp;lsnb=Alert"/>
    </xsl:if>
    <LSNBMenuItem Name="Command" display="Command" Help="cmdlog" href="DataArea?plugin=com.selnenia.oma.webplugins.CmdLogWebPlugin&amp;ct=System&amp;snb=Logs&amp;lsnb=Command"/>
  </SNBMenuItem>
  <xsl:if test="SHOWWEBSERVER">
    <SNBMenuItem Name="SessionManagement" display="Session Management" Help="sessions">
      <LSNBMenuItem Name="Sessions" display="Sessions" default="true" Help="sessions" href="DataArea?plugin=com.selnenia.oma.webplugins.SessionMgmtWebPlugin&amp;ct=System&amp;snb=SessionManagement&amp;lsnb=Sessions"/>
    </SNBMenuItem>
    <SNBMenuItem Name="Shutdown" display="Shutdown" Help="Restartwarnings">
      <LSNBMenuItem Name="WebServer" display="Web Server" default="true" Help="Restartwarnings" href="DataArea?plugin=com.selnenia.oma.webplugins.RemRstWebPlugin&amp;mode=svc&amp;ct=System&amp;snb=Shutdown&amp;lsnb=WebServer"/>
    </SNBMenuItem>
  </xsl:if>
  <xsl:if test="SHOWINSTRUMENTATION">
    <!-- the hardware of the data manager (hipda gethealth: the worst objstatus of the objects of a type) -->
    <Component Name="MainChassis" display="Main System Chassis" Help="chassis">
      <HealthCommand databridge="hipda" omacmd="gethealth"/>
      <SNBMenuItem Name="Properties" display="Properties" default="true" Help="chassis">
        <LSNBMenuItem Name="Health" display="Health" default="true" Help="health" href="DataArea?plugin=com.selnenia.oma.webplugins.OverallHealthWebPlugin&amp;component=MainChassis&amp;ct=MainChassis&amp;snb=Properties&amp;lsnb=Health"/>
      </SNBMenuItem>
      <xsl:call-template name="part"><xsl:with-param name="name" select="'Processors'"/><xsl:with-param name="type" select="'Processor'"/></xsl:call-template>
      <xsl:call-template name="part"><xsl:with-param name="name" select="'Memory'"/><xsl:with-param name="type" select="'Memory'"/></xsl:call-template>
      <xsl:call-template name="part"><xsl:with-param name="name" select="'Fans'"/><xsl:with-param name="type" select="'Fan'"/></xsl:call-template>
      <xsl:call-template name="part"><xsl:with-param name="name" select="'Temperatures'"/><xsl:with-param name="type" select="'TemperatureProbe'"/></xsl:call-template>
      <xsl:call-template name="part"><xsl:with-param name="name" select="'Power Supplies'"/><xsl:with-param name="type" select="'PowerSupply'"/></xsl:call-template>
      <xsl:call-template name="part"><xsl:with-param name="name" select="'Storage'"/><xsl:with-param name="type" select="'StorageController'"/></xsl:call-template>
    </Component>
  </xsl:if>
</Component>
</OMA>
</xsl:template>
<!-- a part of the chassis: its health on the chassis's health page, which it links back to -->
<xsl:template name="part">
  <xsl:param name="name"/>
  <xsl:param name="type"/>
  <VirtualComponent Name="{translate($name, ' ', '')}" display="{$name}" cl="MainChassis" snb="Properties" lsnb="Health">
    <HealthCommand databridge="hipda" omacmd="gethealth"><param name="byobjtype" value="{$type}"/></HealthCommand>
  </VirtualComponent>
</xsl:template>
</xsl:stylesheet>
