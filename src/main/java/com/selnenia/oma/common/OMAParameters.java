package com.selnenia.oma.common;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Request parameters, each parameter name mapped to an array of its values.
 */
public class OMAParameters extends Hashtable {

  /**
   * Return the first value associated with the parameter name.
   * <p>
   * Usage:<code><pre>
   *
   * OMAParameters oParams = new OMAParameters();
   * oParams.put("param1", new String[] {"val1", "val2"});
   * oParams.put("param3", new String[] {"val4", "val5"});
   * oParams.getParameter("param1");  // returns "val1"
   * oParams.getParameter("param3");  // returns "val4"
   * oParams.getParameter("val1");    // returns null
   * ...
   * </pre></code>
   * @param a_sKey = parameter name
   * @return First value associated with parameter name or null if none.
   */
  public String getParameter(String a_sKey) {
    String[] sValue = (String[])get(a_sKey);
    if (sValue == null) {
      return (null);
    }
    return (sValue[0]);
  }
  
  /**
   * Return the values associated with a parameter.
   * <p>
   * Usage:<code><pre>
   *
   * OMAParameters oParams = new OMAParameters();
   * oParams.put("param1", new String[] {"val1", "val2"});
   * oParams.put("param3", new String[] {"val4", "val5"});
   * oParams.getParameters("param1");  // returns {"val1", "val2"}
   * oParams.getParameters("param3");  // returns {"val4", "val5"}
   * oParams.getParameters("val1");    // returns null
   * ...
   * </pre></code>
   * @param a_sKey = parameter name
   * @return Array of associated values or null if none.
   */
  public String[] getParameters(String a_sKey) {
    return ((String[])get(a_sKey));
  }
  
  /**
   * Returns an Enumeration of String objects containing the names of the 
   * parameters contained in this request. 
   * If the request has no parameters, the method returns an Enumeration of
   * size 0.
   * @return An Enumeration of String objects containing the 
   * names of the parameters contained in this request.
   */
  public Enumeration getParameterNames() {
    return(keys());
  }
}
