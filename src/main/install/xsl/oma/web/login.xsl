<?xml version="1.0" encoding="UTF-8"?>
<!-- Login page shown by OMAHttpServlet.redirectToLoginPage (e.g. for "/" without a session).
     Input: <OMA ...><Brand/><MANAGEDWS/><OEM/><VID/></OMA>. Same form as omalogin.html. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<html>
<head><title>Server Administrator - Log in</title></head>
<body>
<h1>Server Administrator</h1>
<form method="post" action="/LoginServlet" target="_top">
  <p>User name: <input type="text" name="user"/></p>
  <p>Password: <input type="password" name="password"/></p>
  <input type="hidden" name="managedws" value="true"/>
  <input type="hidden" name="manuallogin" value="true"/>
  <p><input type="submit" value="Log in"/></p>
</form>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
