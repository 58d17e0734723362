<?xml version="1.0" encoding="UTF-8"?>
<!-- The OMSAStart page (OMSAIndexer). Input: <OMA ...><VID/>[<Preference/>]<Brand/><OEM/><VID/></OMA>.
     Frames, all children of the top window: gnb (global navigation), ct (component tree;
     SelectServlet calls parent.ct.select), snb and lsnb (menu tabs, loaded by the tree),
     da (data area; LSNBServlet sets parent.da). URLs are relative to /<vid>/OMSAStart. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/OMA">
<xsl:variable name="vid" select="VID[1]"/>
<html>
<head><title>Server Administrator</title></head>
<frameset rows="60,*">
  <frame name="gnb">
    <xsl:attribute name="src">GlobalNavBarServlet?vid=<xsl:value-of select="$vid"/><xsl:if test="Preference">&amp;preference=true</xsl:if></xsl:attribute>
  </frame>
  <frameset cols="250,*">
    <frame name="ct" src="ComponentTreeServlet?vid={$vid}"/>
    <frameset rows="40,30,*">
      <frame name="snb" src="about:blank"/>
      <frame name="lsnb" src="about:blank"/>
      <frame name="da" src="/oma/loading.html"/>
    </frameset>
  </frameset>
</frameset>
</html>
</xsl:template>
</xsl:stylesheet>
