<?xml version="1.0" encoding="UTF-8"?>
<!-- Failure page (WSManFailureWebPlugin) where OMAWPUtil sends a request of a remote-node session
     whose WS-Management connection to the node failed (errID its error), and a submitted form whose
     plugin failed (errID 999). Input: <OMA><OMAUserRights/><IsTrueAdmin/>
     <WSManFailure errID="n"/></OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>
<xsl:template match="/OMA">
<DataArea title="Failure">
<p>The request to the managed system failed (error <xsl:value-of select="WSManFailure/@errID"/>).</p>
</DataArea>
</xsl:template>
</xsl:stylesheet>
