<?xml version="1.0" encoding="UTF-8"?>
<!-- The preferences tree of OMSAPRegistration (program "Preferences"). Input: <OMA>login XML</OMA>.
     The same entries as GlobalRegistrationTree.xsl, which it includes (the stylesheet is loaded
     without a base URI, so the include names the installed file). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:include href="file://@ROOT@/xsl/oma/web/GlobalRegistrationTree.xsl"/>
</xsl:stylesheet>
