package com.selnenia.oma.cliplugins;

import com.selnenia.oma.common.InitializationException;
import com.selnenia.oma.common.InvalidRequestException;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.db.DataBridgeBroker;
import com.selnenia.oma.db.IOMADataBridge;

import java.io.File;

/**
 *
 * <p>Description: Extensible base class for CLI plugins. Provides helpers for
 *    name=value command parameters, data bridge calls and XML responses.</p>
 *
 */
public abstract class AOMACLIPlugin implements IOMACLIPlugin
{
   /** CLI. command parameter names and config values */
   public static final int MAX_CMD_LENGTH = 15;
   public static final String OCR_REQ_CMD_NAME       = "clpcmd";
   public static final String OCR_REQ_SUBCMD_NAME    = "clpsubc";
   public static final String OCR_REQ_OUTPUTFMT_NAME = "clpoutfmt";
   public static final String OCR_REQ_USAGE_NAME     = "clpusage";
   public static final String CLDB_REQ_SHOWNVPAIR_NAME = "clpshownvps";

   public static final String OCR_REQ_USERRIGHTS_NAME = "clpusrmask";
   public static final String OCR_REQ_USERINFO_NAME = "clpusrinfo";
   public static final String OCR_REQ_USERINFO_VALUE = "cliuser";

   /** output format values */
   public static final int OCR_OUTPUT_FORMAT_UNKNOWN = -1;
   public static final int OCR_OUTPUT_FORMAT_LIST    =  0;
   public static final int OCR_OUTPUT_FORMAT_TABLE   =  1;
   public static final int OCR_OUTPUT_FORMAT_SSV     =  2;
   public static final int OCR_OUTPUT_FORMAT_XML     =  3;
   /** XML/XSL file names*/
   public static final String CLI_LUCLP_XSL_FNAME = "luclp.xsl";

   private final static OMALogging logger = OMALogging.getInstance();

   /**
    * send a request, return response
    *
    * @param clpParas the command and parameters
    * @throws com.selnenia.oma.common.InvalidRequestException
    * @return CLIPCmdResponse
    */
  public abstract CLIPCmdResponse sendRequest(String[] clpParas) throws InvalidRequestException;

   /**
    * get its required user privilege rights
    *
    * @param clpParas the command and parameters
    * @return int
    */
  public abstract int getRequiredUserRights( String[] clpParas );


   /**
    * release CLIP resources
    *
    */
   public abstract void destroyCLIP();


/**
 * get data from name=value parameter.
 * Return everything after =.
 *
 * @param cmdParam a parameter of the form name=value
 * @return the value part
 */
public String getParamValue( String cmdParam)
{
   // With no '=', indexOf gives -1 and the whole string is returned, so "abc" yields "abc". Only
   // the first '=' splits, so "a=b=c" yields "b=c".
   int j = cmdParam.indexOf( "=");
   return cmdParam.substring(j+1) ;

}

/**
 * get key from name=value parameter
 * Return everything from start to =, or "" if there is no =
 *
 * @param cmdParam a parameter of the form name=value
 * @return the name part
 */
public String getParamName( String cmdParam)
{
   int j = cmdParam.indexOf( "=");
   return (j == -1) ? "" : cmdParam.substring(0,j);

}

/**
 * get the index of the parameter whose name matches, ignoring case.
 *
 * @param cmdParams parameters of the form name=value
 * @param findStr the parameter name to look for
 * @return the index or -1
 */
public int getParamIndexByName(String[] cmdParams, String findStr)
{
   int ret = -1;
   for (int i = 0; i<cmdParams.length; i++)
   {
      // The first case-insensitive match wins. A parameter without '=' has the name "", so it
      // matches only an empty findStr.
      if ( getParamName( cmdParams[i]).equalsIgnoreCase( findStr ) )
      {
         ret = i;
         break;
      }
   }
   return ret;
}

public String getParamValueByName(String[] cmdParams, String findStr)
{
   // Stays null when no parameter has that name.
   String ret = null;
   for ( int i = 0; i<cmdParams.length; i++ )
   {
      if ( getParamName( cmdParams[i]).equalsIgnoreCase( findStr ) )
      {
         ret =  getParamValue( cmdParams[i] );
         break;
      }
   }
   return ret;
}

public String getCmd(String [] cmdParams)
{
   return getParamValueByName(cmdParams, OCR_REQ_CMD_NAME);
}

public String getSubCmd(String [] cmdParams)
{
	return getParamValueByName(cmdParams, OCR_REQ_SUBCMD_NAME);
}

public String getUserInfo(String [] cmdParams)
{
	return getParamValueByName(cmdParams, OCR_REQ_USERINFO_NAME);
}

public int getUserRightsMask(String [] cmdParams)
{
	// Integer.parseInt throws NumberFormatException when the parameter is absent (null) or not
	// numeric.
	return Integer.parseInt(getParamValueByName(cmdParams, OCR_REQ_USERRIGHTS_NAME));
}

public int getOutputFormat(String[]cmdParams)
{
	return Integer.parseInt(getParamValueByName( cmdParams, AOMACLIPlugin.OCR_REQ_OUTPUTFMT_NAME));
}

public boolean isUsageHelp(String [] cmdParams)
{
	// Boolean.valueOf gives false for an absent parameter; only "true" in any case gives true.
	return Boolean.valueOf(getParamValueByName(cmdParams, OCR_REQ_USAGE_NAME)).booleanValue();
}

public boolean showNVPairs(String [] cmdParams)
{
	return Boolean.valueOf(getParamValueByName(cmdParams, CLDB_REQ_SHOWNVPAIR_NAME)).booleanValue();

}
public String sendCmdToDA(String dataBridgeName, String []cmdParams)
{
	// If the bridge cannot be created or rejects the request, the error is only logged and "" is
	// returned.
	String results = "";
	try
	{
		IOMADataBridge dataBridge = DataBridgeBroker.getInstance().getDataBridge(dataBridgeName);

		try
		{
			results	+= dataBridge.sendCmd(cmdParams);
		}
		catch (InvalidRequestException ire)
		{
			logger.write(1, "AOMACLIPlugin.sendCmdToDA: InvalidRequestException: " + ire.toString());
		}
	}
	catch (InitializationException ie)
	{
		logger.write(1, "AOMACLIPlugin.sendCmdToDA: Initialization Exception" + ie.toString() );
	}

	return results;
}
/**
 * set XSL doc path according to product name and env.
 *
 * @param product String
 * @param node String
 * @param docName String
 * @return String
 */
public String getXSLDocPath(String product, String node, String docName){
   // Set XSL doc path based on language
   OMACSUtil csUtil = new OMACSUtil();
   // Tries language plus country first, then language only. The last fallback is returned without
   // an existence check. With language en and country US this is root/oma/en/US/cli/luclp.xsl.
   String xslPath = csUtil.getOMAXSLRootPath() +
       "/" +
       product + "/" +
       csUtil.getOSLanguage() +
       "/" +
       csUtil.getOSCountry() +
       "/" +
       node +
       "/" +
       docName;
   File fXSL = new File(xslPath);
   if (fXSL.exists())
   {
       // we found a complete match
       return xslPath;
   }
   // try with language only
   xslPath  = csUtil.getOMAXSLRootPath() +
       "/" +
       product + "/" +
       csUtil.getOSLanguage() +
       "/" +
       node +
       "/" +
       docName;
   fXSL = new File(xslPath);
   if (fXSL.exists())
   {
       // we found a match
       return xslPath;
   }
   // no language - country match found return default program name
   return (csUtil.getOMAXSLRootPath() +
       "/" +
       product + "/" +
       node + "/" +
       docName);
}



public CLIPCmdResponse setRespObjUsageXML( String[] cmdParams ,int msgID, String subCmd, String xslFileName)
{
   CLIPCmdResponse localResp = new CLIPCmdResponse();
   localResp.dataBufType = CLIPCmdResponse.OCR_DATABUF_TYPE_XML_MEM;
   // cmdParams must contain clpsubc; otherwise getSubCmd returns null and length() throws
   // NullPointerException.
   int iSubcmdLen = getSubCmd(cmdParams).length();
   // Caps the echoed sub command at 15 characters, so a 20-character value is cut to its first 15.
   if (iSubcmdLen > MAX_CMD_LENGTH) iSubcmdLen = MAX_CMD_LENGTH;

   localResp.pDataBuf = "<OMA>";
   localResp.pDataBuf += "<CLIMsgID>" + msgID + "</CLIMsgID>";
   localResp.pDataBuf += "<CLIShowNVPairs>" + showNVPairs(cmdParams) + "</CLIShowNVPairs>";
   localResp.pDataBuf += "<CLISubCommand>" + getSubCmd(cmdParams).substring(0, iSubcmdLen) + "</CLISubCommand>";
   if (subCmd != null)
   {
      // subCmd is appended unescaped, so it is placed in the document as XML markup.
      localResp.pDataBuf += "<CLIMsgXMLBuf>" + subCmd + "</CLIMsgXMLBuf>";

   }
   else
   {
      localResp.pDataBuf += "<CLIMsgXMLBuf/>";
   }

   localResp.pDataBuf += "</OMA>";

   localResp.styleBufType = CLIPCmdResponse.OCR_STYLEBUF_TYPE_XSL_PATH_FILE;
   localResp.pStyleBuf = getXSLDocPath("oma", "cli", xslFileName);
   localResp.dataType = CLIPCmdResponse.OCR_RESP_DATA_TYPE_CUSTOM;
   localResp.retCode = 0;

   return localResp;
}

/**
 * check that every table entry is present in the parameters and that
 * must-find entries have a value.
 *
 * @return an error response, or null if all checks pass
 */
public CLIPCmdResponse doCmdCheck(NVListTable[] NVList, String [] cmdParams, String xslFileName)
{
   String _MsgParam = null;
   String _MsgParamVal = null;
   int _MsgParamType = -1;
   int i = 0, msgID;
   boolean _matchFound = false;
   int eqPos = -1;

   msgID = 0;
   CLIPCmdResponse localResp= new CLIPCmdResponse();

   for ( int k = 0; k < NVList.length; k++ )
   {
      _matchFound = false;

      for (i = 0; i < cmdParams.length; i++)
      {
         eqPos = cmdParams[i].indexOf("=");

         if ( eqPos != -1 )
         {
            // Matching here is exact and case-sensitive, unlike getParamValueByName, which ignores
            // case. A parameter without '=' never matches.
            if (NVList[k].getUserStr().equals(cmdParams[i].substring(0, eqPos)))
            {
               _matchFound = true;
               break;
            }
            else
            {
               _matchFound = false;
            }
         }
      }

      if ( !_matchFound )
      {
         // parameter missing
         msgID = 2;
         _MsgParam = NVList[k].getUserStr();
         _MsgParamType = NVList[k].getType();
         // A missing parameter ends the scan with msgID 2, so only the first missing entry is
         // reported.
         break;
      }

      if ( NVList[k].getProps() == NVListTable.NV_MUST_FIND )
      {
         String paramVal = getParamValueByName( cmdParams, NVList[k].getUserStr() );

         // This check does not stop the loop, so a later empty must-find entry replaces the
         // earlier report with msgID 1.
         if ( paramVal == null || paramVal.equals(""))
         {
            // parameter present without a value
            msgID = 1;
            _MsgParam = NVList[k].getUserStr();
            _MsgParamVal = paramVal;
            _MsgParamType = NVList[k].getType();
         }
      }

   }

   //-- Output the xml result buffer
   if (msgID != 0)
   {
      StringBuffer strBuf = new StringBuffer();
      strBuf.append("<OMA>");
      strBuf.append("<MsgID>" + msgID + "</MsgID>");

      if (_MsgParam != null) strBuf.append("<Parameter>" + _MsgParam + "</Parameter>");
      if (_MsgParamVal != null) strBuf.append("<Reading>" + _MsgParamVal + "</Reading>");
      if (_MsgParamType != -1) strBuf.append("<Type>" + _MsgParamType + "</Type>");

      strBuf.append("</OMA>");

      localResp.dataBufType = CLIPCmdResponse.OCR_DATABUF_TYPE_XML_MEM;
      localResp.pDataBuf =  strBuf.toString();
      localResp.styleBufType = CLIPCmdResponse.OCR_STYLEBUF_TYPE_XSL_PATH_FILE;
      // xslFileName is used as given and is not resolved through getXSLDocPath.
      localResp.pStyleBuf = xslFileName;
      localResp.dataType = CLIPCmdResponse.OCR_RESP_DATA_TYPE_CUSTOM;
      localResp.retCode =0 ;
   } // END -- if ( (msgID != 0)

   // Returns null when every entry passes, including for an empty table. Callers treat null as
   // success.
   if (msgID != 0)
      return localResp;
   else
      return null;
}

public boolean doNVTypeCheck( String strAttr, int typeCheck, String strAttrVal )
{
   return true;
}

public void finalize() throws Throwable
{
   // destroyCLIP runs here and also from CLIPBroker.destroyPlugins, so implementations must
   // tolerate being called twice.
   destroyCLIP();
   super.finalize();
}

}
