<?xml version="1.0" encoding="UTF-8"?>
<!-- Login page shown by OMAHttpServlet.redirectToLoginPage (e.g. for "/" without a session).
     Input: <OMA ...><Brand/><MANAGEDWS/><OEM/><VID/></OMA>. Same form as omalogin.html:
     managedws=true logs in to this server, managedws=false to the remote node targetmachine.
     Above it, the log-in page's navigation bar (About, Help). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<html>
<head><title>Server Administrator - Log in</title></head>
<body>
<iframe src="/UnsecureGlobalNavBarServlet?login=true" width="100%" height="30" frameborder="0" scrolling="no"></iframe>
<h1>Server Administrator</h1>
<form method="post" action="/LoginServlet" target="_top">
  <p>User name: <input type="text" name="user"/></p>
  <p>Password: <input type="password" name="password"/></p>
  <p><label><input type="radio" name="managedws" value="true" checked="checked"/> This server</label>
     <label><input type="radio" name="managedws" value="false"/> Remote node (host[:port]):</label>
     <input type="text" name="targetmachine"/></p>
  <input type="hidden" name="manuallogin" value="true"/>
  <p><input type="submit" value="Log in"/></p>
</form>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
