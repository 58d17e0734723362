package com.selnenia.oma.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/* 
 * This will contain the various NTLM specific methods used by the 
 * client side SSO implementation
 */

public class OMANtlmAuthenticate
{
  private static OMANtlmAuthenticate instance = null;
  private static boolean initialized = false;

  public static String AUTH_METHOD = "NTLM";
  public static String SSO_FLAG = "ntlm";
  public static final String SSO_TEMP_SESSION = "dellSSOTempSession";

  public static OMANtlmAuthenticate getInstance()
  {
    if (instance == null)
      instance = new OMANtlmAuthenticate();
    return instance;
  }
  
  private OMANtlmAuthenticate()
  {
  }

  /**
   * Return number of characters of the auth method and space
   * 
   * @return length of the auth method plus one
   */
  public static int getAuthMethodLength()
  {
    // For "NTLM" this is 5, the offset just past "NTLM " in a header value.
    return (AUTH_METHOD.length() + 1);
  }

  /**
   * Return true if request parameter 'authType' is 'ntlm'
   * 
   * @param req the request
   * @return true for an NTLM authentication request
   */
  public static boolean isAuthenticationNtlm(HttpServletRequest req)
  {
    if ((req.getParameter("authType") != null) && req.getParameter("authType").equalsIgnoreCase(SSO_FLAG))
      return true;
    return false;
  }

  /**
   * return true if AUTH_METHOD is in the authorization header
   * 
   * @param req the request
   * @return true if the Authorization header starts with AUTH_METHOD
   */
  public static boolean isAuthorizationHeaderSSO(HttpServletRequest req)
  {
    // startsWith is case-sensitive, unlike the authType parameter check.
    if (req.getHeader("Authorization") != null && req.getHeader("Authorization").startsWith(AUTH_METHOD))
      return true;
    return false;
  }

  /**
   * return true if it's a POST request with AUTH_METHOD in the Authorization Header
   * 
   * @param req the request
   * @return true if the SSO handshake should be performed
   */
  public static boolean performSSOHandshake(HttpServletRequest req)
  {
    // The header alone is not enough; the request must also be a POST.
    if (isAuthorizationHeaderSSO(req) && req.getMethod().equalsIgnoreCase("POST"))
      return true;
    return false;
  }

  /**
   * return true when SSO_TEMP_SESSION attribute is set and value is true
   * 
   * @param req the request
   * @return true if SSO is in progress
   */
  public static boolean isSSOInProgress(HttpServletRequest req)
  {
    // getSession(false) never creates a session just to check state.
    HttpSession s = req.getSession(false);
    
    // The comparison is case-sensitive and only matches a String "true". getSSOInProgessState
    // ignores case.
    if (s != null && s.getAttribute(SSO_TEMP_SESSION) != null && s.getAttribute("dellSSOTempSession").equals("true"))
      return true;
    
    return false;
  }

  /**
   * return true if sso progress indicator has been set; false means an existing session has not yet
   * been characterized as being in progress or completed
   * 
   * @param req the request
   * @return false only if a session exists without the indicator
   */
  public static boolean isSSOProgressIndicatorDefined(HttpServletRequest req)
  {
    // With no session at all this returns true. Only a session lacking the attribute gives false.
    if (req.getSession(false) != null && req.getSession(false).getAttribute(SSO_TEMP_SESSION) == null)
      return false;
    return true;
  }

public static boolean loggedOnUsingSSO(HttpServletRequest req)
  {
    HttpSession s = req.getSession(false);
    
    // A stored "false" means SSO was used and has finished.
    if (s != null && s.getAttribute(SSO_TEMP_SESSION) != null && s.getAttribute(SSO_TEMP_SESSION).equals("false"))
      return true;
    
    return false;
  }

  public static void setSSOInProgressState(HttpSession s, boolean state)
  {
    String sState = "false";
    if (state)
      sState = "true";
    
    // The state is stored as a String so the string comparisons above match. s must be non-null.
    s.setAttribute(SSO_TEMP_SESSION, sState);
  }

  /**
   * Retrieves the SSO In Progress state from the session attribute SSO_TEMP_SESSION.
   * 
   * @param s the session
   * @return true if the attribute is set to "true"
   */
  public static boolean getSSOInProgessState(HttpSession s)
  {
    if (s != null)
    {
      String state = (String)s.getAttribute(SSO_TEMP_SESSION);
      if (null == state || !state.equalsIgnoreCase("true"))
        return false;
      
      return true;
    }
    
    return false;
  }
  /**
   * Utility functions and converts the HEXstring into a char[]
   */
  
  public static char[] convertHexString(String hexString)
  {
    // Two hex digits make one char, and a trailing odd digit is ignored; "0aff" gives chars 10 and
    // 255. A null argument throws here, outside the try.
    byte[] buf = new byte[hexString.length() / 2];

    // Lowercasing accepts either case, including the uppercase output of toHexString.
    hexString = hexString.toLowerCase();
    char[] chars = new char[buf.length];
    try
    {
      for (int i = 0; i < buf.length; i++)
      {
       
        int index = i * 2;
        int value = Integer.parseInt(hexString.substring(index,index+2),16);

        chars[i] = (char)value;
        buf[i] = (byte)Character.digit(chars[i], 16);

      }

      return chars;

    }
    catch (Exception dc_e)
    {
      // Non-hex digits make parseInt throw, and the method then returns null.
      OMALogging.getInstance().write(OMALogging.cError, "OMANtlmAuthenticate.convertHexString error - " + dc_e.getMessage());
    }
    return null;

  }
  private static void appendHexByte(byte value, StringBuffer hexBuf) 
  {
        
      // HEX digits
      char digits[] = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D',
         'E','F'};
        
      // The mask keeps the index in 0..15 even though byte is signed; -1 gives "FF".
      int digitVal1 = (value & 0xF0) >> 4;  // high-order nibble
      int digitVal2 = (value & 0x0F);       // low-order nibble 
        
      hexBuf.append(digits[digitVal1]);
      hexBuf.append(digits[digitVal2]);
    
  }
      
  public static String toHexString(byte[] data) 
  {
        
      // Output is uppercase with no separators, two digits per byte; {10, -1} gives "0AFF".
      StringBuffer hexBuf = new StringBuffer();
        
      for(int i = 0; i < data.length; i++)
              appendHexByte(data[i], hexBuf);
        
      return hexBuf.toString();
        
  }


}
