package com.selnenia.oma.common;

/**
 * OMSAFileUpload
 * 
 * Holds a file received in a multipart form upload.
 */
public class OMSAFileUpload
{
    
    //OMA Remote File Path
    public String sremoteFilePath;
    
    //OMA Local File Path
    public String slocalFilePath;
    
    //OMA Content Type
    public String scontentType;
    
    //OMA Buffer
    public byte[] buffer;
        
    /**
     * Gets OMA Remote File Path
     * @return OMA Remote File Path
     */
     public final String getOMARemoteFilePath(){
         return sremoteFilePath;
     }
   
    /**
     * Gets OMA Local File Path
     * @return OMA Local File Path
     */
    public final String getOMALocalFilePath(){
        return slocalFilePath;
    }
    
    /**
     * Gets OMA Content Type
     * @return OMA Content Type
     */
    public final String getOMAContentType(){
        return scontentType;
    }

    /**
     * Gets the content of the uploaded file when it was kept in memory.
     * 
     * @return OMA Read Buffer
     */
    public final byte[] getBuffer()
    {
    	return buffer;
        
    } // getBuffer

}
