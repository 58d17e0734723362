/*
 * Subclass adding no fields, so instances differ from OMAServerEvent only by runtime type.
 */
package com.selnenia.oma.registration;

public class OMAServerShutdownEvent extends OMAServerEvent
{
  public OMAServerShutdownEvent()
  {
    super();
  }
}
