<?xml version="1.0" encoding="UTF-8"?>
<!-- An empty data-area page (EmptyDataWebPlugin). Input: <OMA><OMAUserRights/><IsTrueAdmin/>
     <EmptyString/></OMA>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>
<xsl:template match="/OMA"><DataArea/></xsl:template>
</xsl:stylesheet>
