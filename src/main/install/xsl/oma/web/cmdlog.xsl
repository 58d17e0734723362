<?xml version="1.0" encoding="UTF-8"?>
<!-- Command log, first pass (CmdLogWebPlugin.getXSLPath). Input: <OMA><OMAUserRights/><IsTrueAdmin/>
     <IncludePath>oma/common/cmdlgmsg.xsl's path</IncludePath></OMA>. Output: the stylesheet that turns
     <OMA><EventLog><LogEntry>(TimeStamp Date ID Type Source User Description)</LogEntry>...</EventLog></OMA>
     into <CmdLog><DataArea title="Command Log">the page, its table rows left as <Rows/></DataArea>
     <Entry time severity user message><tr>the entry's row</tr></Entry>...</CmdLog>; one of
     oma/web/cmdlog{t,s,u,d}{a,d}.xsl then puts the rows into the page, sorted. URLs are relative to
     /<vid>/DataArea; clearing needs power-user rights (DataArea.xsl carries e-mail, save and export). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:out="urn:oma:out">
<xsl:namespace-alias stylesheet-prefix="out" result-prefix="xsl"/>
<xsl:output method="xml" encoding="UTF-8"/>
<xsl:template match="/OMA">
<out:stylesheet version="1.0">
<out:include href="file://{IncludePath}"/>
<out:output method="xml" encoding="UTF-8"/>
<out:template match="/OMA">
<CmdLog>
<DataArea title="Command Log">
<xsl:if test="OMAUserRights &gt;= 3">
<form method="post" action="SubmitForm?plugin=com.selnenia.oma.webplugins.ClearCmdLogWebPlugin"><input type="submit" value="Clear Log"/></form>
</xsl:if>
<table class="list">
<tr><th>Severity <a href="DataArea?plugin=com.selnenia.oma.webplugins.CmdLogWebPlugin&amp;sortkey=severity&amp;order=ascending">&#9650;</a><a href="DataArea?plugin=com.selnenia.oma.webplugins.CmdLogWebPlugin&amp;sortkey=severity&amp;order=descending">&#9660;</a></th>
<th>Date <a href="DataArea?plugin=com.selnenia.oma.webplugins.CmdLogWebPlugin&amp;sortkey=date&amp;order=ascending">&#9650;</a><a href="DataArea?plugin=com.selnenia.oma.webplugins.CmdLogWebPlugin&amp;sortkey=date&amp;order=descending">&#9660;</a></th>
<th>User <a href="DataArea?plugin=com.selnenia.oma.webplugins.CmdLogWebPlugin&amp;sortkey=user&amp;order=ascending">&#9650;</a><a href="DataArea?plugin=com.selnenia.oma.webplugins.CmdLogWebPlugin&amp;sortkey=user&amp;order=descending">&#9660;</a></th>
<th>Source</th>
<th>Description <a href="DataArea?plugin=com.selnenia.oma.webplugins.CmdLogWebPlugin&amp;sortkey=description&amp;order=ascending">&#9650;</a><a href="DataArea?plugin=com.selnenia.oma.webplugins.CmdLogWebPlugin&amp;sortkey=description&amp;order=descending">&#9660;</a></th></tr>
<Rows/>
</table>
<out:if test="not(EventLog/LogEntry)"><p>The command log is empty.</p></out:if>
</DataArea>
<out:for-each select="EventLog/LogEntry">
<out:variable name="message"><out:call-template name="CmdLogMessage"/></out:variable>
<Entry time="{{TimeStamp}}" severity="{{Type}}" user="{{User}}" message="{{$message}}">
<tr><td><out:value-of select="Type"/></td><td><out:value-of select="Date"/></td><td><out:value-of select="User"/></td><td><out:value-of select="Source"/></td><td><out:value-of select="$message"/></td></tr>
</Entry>
</out:for-each>
</CmdLog>
</out:template>
</out:stylesheet>
</xsl:template>
</xsl:stylesheet>
