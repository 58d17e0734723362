/*
 * Empty base type for server events, holding no fields or state of its own.
 */
package com.selnenia.oma.registration;

public class OMAServerEvent
{
  public OMAServerEvent()
  {
    super();
  }
}
