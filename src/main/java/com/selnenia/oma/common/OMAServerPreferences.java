/*
 * Holds a fixed set of server settings (session timeout, HTTPS port, bind address, SMTP server,
 * DNS suffix, delimiter, command log size, support link) for callers to read. All values are set
 * once by the constructor, and there are no setters, so an instance does not change after it is
 * built. Every getter writes its value to the OMALogging singleton at the cTraceCoreHigh level
 * before returning it. The class is Serializable, so an instance can be written out and read back
 * whole.
 */
package com.selnenia.oma.common;

import java.io.Serializable;

public class OMAServerPreferences implements Serializable {
  /**
   * A fixed UID lets serialized copies be read back after compatible edits; change it only when
   * the stored field layout stops matching.
   */
  private static final long serialVersionUID = 1L;
  private int sessionTimeOut;
  private int httpsPort;
  private int cmdLogSize;
  /**
   * These empty-string defaults are always overwritten by the constructor, so a null argument
   * leaves the field null.
   */
  private String ipAddressToBindTo = "";
  private String smtpServerName = "";
  private String dnsSuffix = "";
  private String supportLink = "";
  private String delimiter = "";
  
  /**
   * The delimiter argument comes before cmdLogSize here, unlike the field order, so positional
   * callers must keep to this order.
   */
  public OMAServerPreferences(int _sessionTimeOut, int _httpsPort, String _ipAddressToBindTo, String _smtpServerName, 
                                String _dnsSuffix, String _delimiter, int _cmdLogSize, String _supportLink) {
     
    OMALogging.getInstance().write(OMALogging.cTraceCoreHigh, "OMAServerPreferences.OMAServerPreferences: loading preferences for");
    sessionTimeOut   = _sessionTimeOut;
    httpsPort   = _httpsPort;
    ipAddressToBindTo = _ipAddressToBindTo;
    smtpServerName = _smtpServerName;
    dnsSuffix = _dnsSuffix;
    cmdLogSize = _cmdLogSize;
    supportLink = _supportLink;
    delimiter = _delimiter;
    
  }
 /**
  * Like each getter below, this logs on every call, so frequent reads add trace lines.
  */
 public int getSessionTimeOut() { 
    OMALogging.getInstance().write(OMALogging.cTraceCoreHigh, "OMAServerPreferences.getSessionTimeOut: Session Timeout = " + sessionTimeOut);
    return sessionTimeOut; 
  }

  public int getHttpsPort() { 
    OMALogging.getInstance().write(OMALogging.cTraceCoreHigh, "OMAServerPreferences.getHttpsPort: Https Port = " + httpsPort);
    return httpsPort; 
  }
  
  public String getIpAddressToBindTo() { 
    OMALogging.getInstance().write(OMALogging.cTraceCoreHigh, "OMAServerPreferences.getIpAddressToBindTo: Ipaddress to bind to = " + ipAddressToBindTo);
   return ipAddressToBindTo;
  }
  
  public String getSmtpServerName() { 
    OMALogging.getInstance().write(OMALogging.cTraceCoreHigh, "OMAServerPreferences.getSmtpServerName: SMTP Server Name = " + smtpServerName);
    return smtpServerName;
  }
  
  public String getDelimiter() { 
    OMALogging.getInstance().write(OMALogging.cTraceCoreHigh, "OMAServerPreferences.getDelimiter: Sdelimiter\t= " + delimiter);
    return delimiter;
  }
  
  public String getDnsSuffix() { 
    OMALogging.getInstance().write(OMALogging.cTraceCoreHigh, "OMAServerPreferences.getDnsSuffix: DNS Suffix = " + dnsSuffix);
    return dnsSuffix; 
  }
  
  public int getCmdLogSize() { 
    OMALogging.getInstance().write(OMALogging.cTraceCoreHigh, "OMAServerPreferences.getCmdLogSize: Command Log Size = " + cmdLogSize);
    return cmdLogSize; 
  }
  
  public String getSupportLink() { 
    OMALogging.getInstance().write(OMALogging.cTraceCoreHigh, "OMAServerPreferences.getSupportLink: Support Link = " + supportLink);
    return supportLink; 
  }

  
}
