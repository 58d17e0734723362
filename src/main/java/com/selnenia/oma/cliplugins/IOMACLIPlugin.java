package com.selnenia.oma.cliplugins;

import com.selnenia.oma.common.InvalidRequestException;

/**
 *
 * <p>Description: Interface for CLI plugins.
 *    All command line utility plugins
 *    must implement sendRequest and getRequiredUserRights
 *    and destroyCLIP.</p>
 *
 */
public interface IOMACLIPlugin
{
   /**
    * send a request, return response
    *
    * @param clpParas the command and parameters
    * @throws com.selnenia.oma.common.InvalidRequestException
    * @return CLIPCmdResponse
    */
  public CLIPCmdResponse sendRequest(String[] clpParas) throws InvalidRequestException;

   /**
    * get its required user privilege rights
    *
    * @param clpParas the command and parameters
    * @return int
    */
  public int getRequiredUserRights( String[] clpParas );

   /**
	 * destroy all resources
    *
    */
  public void destroyCLIP();
}
