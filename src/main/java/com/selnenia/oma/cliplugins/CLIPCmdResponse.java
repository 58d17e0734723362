package com.selnenia.oma.cliplugins;

/**
 * <p>Description: Utility class for the standard command response structure and constants</p>
 *
 */
public class CLIPCmdResponse
{
   /**
    * Command response return code;
    *   0 = success;  otherwise, failure
    */
   public int       retCode = -1;

   /**
    * data buffer type; NOTE: values defined as constants below
    */
   public int       dataBufType = OCR_INVALID;

   /**
    * data buffer holds either response XML in memory or the data file name
    */
   public String pDataBuf = null;

   /**
    * Style sheet type; NOTE: values defined as constants below
    */
   public int       styleBufType = OCR_INVALID;

   /**
    * style sheet buffer holds either XSL in memory or the style sheet file name
    */
   public String pStyleBuf = null;

   /**
    * Response buffer data type; NOTE: values defined as constants below
    */
   public int    dataType = OCR_INVALID;

   /**
    * constants for CLIPCmdResponse
    */
   public static final int OCR_INVALID = 0;

   public static final int OCR_DATABUF_TYPE_XML_MEM = 21;
   public static final int OCR_DATABUF_TYPE_XML_PATH_FILE = 22;
   public static final int OCR_STYLEBUF_TYPE_XSL_MEM = 31;
   public static final int OCR_STYLEBUF_TYPE_XSL_PATH_FILE = 32;

   public static final int OCR_RESP_DATA_TYPE_STANDARD = 41;
   public static final int OCR_RESP_DATA_TYPE_CUSTOM = 42;

}
