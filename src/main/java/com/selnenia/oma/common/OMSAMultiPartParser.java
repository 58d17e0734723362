package com.selnenia.oma.common;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * OMSAMultiPartParser
 * 
 * Parses multipart/form-data requests into form fields and uploaded files.
 */
public final class OMSAMultiPartParser
{
    /**
     * Creates a hashtable which contains all the form fields received in the
     * stream. Only the body bytes of the part is trimmed of the end of line.
     * 
     * @param request -
     *            HttpServletRequest object
     * @param sWorkDir -
     *            Directory to store files, or null to keep them in memory
     * @param iMaxSizeBytes -
     *            Maximum content length of the request, -1 for no limit
     * @param sCharEncoding -
     *            Character encoding scheme for uniCode charsets
     * @return hashTable object of Data, mapping each field name to a Vector of
     *         String values or OMSAFileUpload objects
     * @throws Exception
     */
    public static final Hashtable parseMultipartFormdata(HttpServletRequest request, String sWorkDir, int iMaxSizeBytes,
            String sCharEncoding) throws Exception
    {
        // check that we have a file upload request
        String contentType = null;
        String boundary = null;
        String contentString = null;
        String fieldName = null, fileName = null;
        String remoteFilePath = null;
        int contentLength = -1;
        String partContentType = null;
        String contBoundaryCntlLen = "OMSAMultiPartForm.parse_multipartform_data: content boundary was not found:";
        String contHeaderInvContHeader = "OMSAMultiPartForm.parse_multipartform_data:Invalid content header";
        String contHeaderUnexEndStream = "OMSAMultiPartForm.parse_multipartform_data:"
                + "Unexpected end of inputstream while searching for content";
        OMSAFileUpload retFileUpload = null;
        int lineLength = 0;

        /**
         * only the multipart/form-data content type is supported
         */
        if (!request.getMethod().equalsIgnoreCase("POST")) 
        {
        	// Only POST bodies are parsed. Other methods fail before the body is read.
        	throw new Exception("OMSAMultiPartForm.parse_multipartform_data: Unsupported Method-Type");
        }

        contentType = request.getContentType();

        if (contentType == null)
        {
            throw new Exception("OMSAMultiPartForm.parse_multipartform_data: Content-Type was not found");
        }
        else if (!contentType.toLowerCase().startsWith("multipart/form-data;"))
        {
            // The prefix includes the ';', so a content type without parameters is rejected here.
            throw new Exception("OMSAMultiPartForm.parse_multipartform_data: Unsupported Content-Type:"
                    + contentType);
        }
        // check content length
        if (iMaxSizeBytes != -1)
        {
            contentLength = request.getContentLength();

            // -1: the length is not declared (a chunked body), so the limit cannot hold
            if (contentLength > iMaxSizeBytes || contentLength == -1)
            {
                throw new Exception("OMSAMultiPartForm.parse_multipartform_data: contentlength exceeds maximum content length:"
                        + String.valueOf(contentLength) + String.valueOf(iMaxSizeBytes));
            }
        }

        // obtain the boundary
        int iBoundaryIndex = contentType.indexOf("boundary=");
        // This runs before the -1 check. Index 8 is always in range because the prefix check
        // guarantees at least 20 characters. Everything after "boundary=" is taken, so
        // "multipart/form-data; boundary=abc" gives "abc", while quotes or later parameters would
        // stay in it.
        boundary = contentType.substring(iBoundaryIndex + "boundary=".length());
        

        if (iBoundaryIndex == -1 || boundary == null
                || boundary.length() == 0)
        {
            throw new Exception(contBoundaryCntlLen + "boundary=");
        }

        // set the boundary lines
        String bndryLine = "--" + boundary;
        // For boundary "abc" the part delimiter is "--abc" and the closing one is "--abc--". The
        // closing line also starts with the part delimiter, so the end test at the bottom of the
        // loop checks for it separately.
        String bndryEndLine = "--" + boundary + "--";

        ServletInputStream inStream = request.getInputStream();
        Hashtable htFields = new Hashtable();

        // NOT NULL checks for the variables
        String contdataLine = null;

        // readLine stops after 8192 bytes, so a longer line arrives in several pieces. Body data
        // is copied through piece by piece unchanged.
        byte[] bBuffer = new byte[8192];
        byte[] bPreviousLineBuffer = new byte[8192];

        // collects the value of plain form fields
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();

        // look for file content
        int iMaxBufLength = bBuffer.length;
        int iPreviousMaxBufLength = bPreviousLineBuffer.length;

        // The body must open with the boundary line. Any preamble before it is rejected.
        lineLength = inStream.readLine(bBuffer, 0, iMaxBufLength);
        if (lineLength == -1)
        {
            throw new Exception("OMSAMultiPartForm.parse_multipartform_data: "
                    + "Unexpected end of inputstream while searching for content");
        }
        lineLength = OMSAMultiPartParser.trimLineEnd(bBuffer, lineLength);

        contdataLine = new String(bBuffer, 0, lineLength);

        if (!contdataLine.startsWith(bndryLine))
        {
            throw new Exception("OMSAMultiPartForm.parse_multipartform_data:" + "content boundary was not found"
                    + bndryLine);
        }
        
        // Each iteration handles one part, starting just after a boundary line. The loop ends at
        // the closing boundary, or at end of stream when no further line follows.
        while(true) {
	    	// read content headers
	        int contLen = inStream.readLine(bBuffer, 0, iMaxBufLength);
	
	        if (contLen == -1)
	        {
	            break;
	        }
	        else
	        {
	            lineLength = contLen;
	        }
	
	        // this is for header line
	        String headerLine = null;
	        boolean bflag = false;
	
	        // Header lines before Content-Disposition are read past and lost. The first
	        // Content-Disposition line ends the scan.
	        do
	        {
	            lineLength = OMSAMultiPartParser.trimLineEnd(bBuffer, lineLength);
	            headerLine = new String(bBuffer, 0, lineLength);
	
	            String header = headerLine.toLowerCase();
	
	            if (header.startsWith("content-disposition"))
	            {
	                bflag = true;
	
	                break;
	            }
	        }
	        while ((lineLength = inStream.readLine(bBuffer, 0, iMaxBufLength)) != -1);
	
	        if (bflag == false)
	        {
	            throw new Exception("OMSAMultiPartForm.parse_multipartform_data: "
	                    + "Unexpected end of inputstream while searching for content");
	        }
	
	        contentString = headerLine;
	
	        // first part of line should be content-disposition.
	        contentString = contentString.toLowerCase();
	
	        if (!contentString.startsWith("content-disposition"))
	        {
	            throw new Exception(contHeaderInvContHeader + headerLine);
	        }
	
	        // the parameters follow the first ';'
	        int iParamStart = contentString.indexOf(';');
	
	        if (iParamStart == -1)
	        {
	            throw new Exception(contHeaderInvContHeader + headerLine);
	        }
	
	        int ipos = -1;
	        int epos = -1, bpos = -1;
	        // Positions come from the lower-cased copy and are applied to the original line, so
	        // the name keeps its case. 6 is the length of name=".
	        bpos = contentString.indexOf("name=\"", iParamStart);
	        epos = contentString.indexOf("\"", bpos + 6);
	
	        if (bpos == -1 || epos == -1)
	        {
	            throw new Exception(contHeaderInvContHeader + headerLine);
	        }
	
	        fieldName = headerLine.substring(bpos + 6, epos);
	
	        if (sCharEncoding != null)
	        {
	            // The line was built with the platform default charset. Its bytes are re-encoded
	            // the same way and then decoded with sCharEncoding.
	            byte[] bTemp = fieldName.getBytes();
	            fieldName = new String(bTemp, 0, bTemp.length, sCharEncoding);
	        }
	
	        // filename is looked for only after the closing quote of name. 10 is the length of
	        // filename=". The ipos check below decides whether a file part was found.
	        ipos = contentString.indexOf("filename=\"", epos);
	        epos = contentString.indexOf("\"", ipos + 10);
	        fileName = null;
	
	        if (ipos != -1 && epos != -1)
	        {
	            fileName = headerLine.substring(ipos + 10, epos);
	
	            if (sCharEncoding != null)
	            {
	                byte[] bTemp = fileName.getBytes();
	                fileName = new String(bTemp, 0, bTemp.length, sCharEncoding);
	            }
	
	            remoteFilePath = fileName;
	            // Only the last path component is kept, e.g. "C:\docs\a.txt" gives "a.txt".
	            // Validation runs on this stripped name.
	            remoteFilePath = OMSAMultiPartParser.getFileName(remoteFilePath);
	            OMALogging.getInstance().write(1, "OMSAMultiPartParser:parseMultipartFormdata - "
	                    + "RemoteFilePath:" + remoteFilePath);
	
	            if (!OMSAMultiPartParser.isValidFileName(remoteFilePath))
	            {
	                OMALogging.getInstance().write(1, "OMSAMultiPartParser:parseMultipartFormdata "
	                        + "- Security Voilation: RemoteFilePath suspected path manipulation attack found. ");
	                OMALogging.getInstance().write(1, "OMSAMultiPartParser:parseMultipartFormdata:"
	                        + " Invalidating the session due to Security Violation ");
	
	                // getSession(false) never creates a session. Logging and invalidation happen
	                // only when one exists, but the exception is always thrown.
	                HttpSession session = request.getSession(false);
	
	                if (session != null)
	                {
	                    OMACSUtil oUtil = new OMACSUtil();
	                    oUtil.logSecurityViolation(request);
	                    session.invalidate();
	                }
	
	                throw new Exception("OMSAMultiPartForm.parse_multipartform_data: Security Voilation: "
	                        + "RemoteFilePath suspected path manipulation attack found.");
	            }
	        }
	        else
	        {
	            remoteFilePath = null;
	        }
	
	        // skip content-type
	        contLen = inStream.readLine(bBuffer, 0, iMaxBufLength);
	
	        if (contLen == -1)
	        {
	            throw new Exception(contHeaderUnexEndStream);
	        }
	        else
	        {
	            lineLength = contLen;
	        }
	
	        lineLength = OMSAMultiPartParser.trimLineEnd(bBuffer, lineLength);
	        contdataLine = new String(bBuffer, 0, lineLength);
	
	        if (contdataLine.toLowerCase().startsWith("content-type"))
	        {
	            // Drops the 13 characters of "content-type:" and trims, so "Content-Type:
	            // text/plain" gives "text/plain".
	            partContentType = contdataLine.substring("content-type:".length());
	            partContentType = partContentType.trim();
	            // read the line following the content type
	            contLen = inStream.readLine(bBuffer, 0, iMaxBufLength);
	
	            if (contLen == -1)
	            {
	                throw new Exception(contHeaderUnexEndStream);
	            }
	            else
	            {
	                lineLength = contLen;
	            }
	
	            lineLength = OMSAMultiPartParser.trimLineEnd(bBuffer, lineLength);
	            contdataLine = new String(bBuffer, 0, lineLength);
	        }
	        else
	        {
	            partContentType = "application/octet-stream";
	        }
	
	        if (contdataLine.length() != 0)
	        {
	            throw new Exception(contHeaderInvContHeader + contdataLine);
	        }
	
	        Object value = null;
	
	        if (remoteFilePath == null)
	        {
	            bufferStream.reset(); // clean the buffer before use
	
	            // field data.
	            if ((lineLength = inStream.readLine(bPreviousLineBuffer, 0, iPreviousMaxBufLength)) != -1)
	            {
	                while ((contLen = inStream.readLine(bBuffer, 0, iMaxBufLength)) != -1)
	                {
	
	                    contdataLine = new String(bBuffer, 0, contLen);
	
	                    if (contdataLine.startsWith(bndryLine))
	                    {
	                        break;
	                    }
	
	                    bufferStream.write(bPreviousLineBuffer, 0, lineLength);
	
	                    // store them in the previousLine buffer.
	                    System.arraycopy(bBuffer, 0, bPreviousLineBuffer, 0, contLen);
	
	                    lineLength = contLen;
	                }
	                bufferStream.write(bPreviousLineBuffer, 0, OMSAMultiPartParser.trimLineEnd(bPreviousLineBuffer, lineLength));
	            }
	
	            // obtain the value as string.
	            if (sCharEncoding == null)
	            {
	            	// Without sCharEncoding the platform default charset decodes the value.
	            	value = bufferStream.toString();
	            }
	            else
	            {
	                byte bData[] = bufferStream.toByteArray();
	                value = new String(bData, 0, bData.length, sCharEncoding);
	            }

	        }
	        else
	        {
	            OutputStream outStream = null;
	            FileOutputStream fileStream = null;
	            try
	            {
	                // An empty filename comes from a file input left empty. Its content is read
	                // past and value stays null, so the field is not stored.
	                if (remoteFilePath.length() == 0)
	                {
	                    // no file was chosen, skip the part's content
	                    while ((contLen = inStream.readLine(bBuffer, 0, iMaxBufLength)) != -1)
	                    {
	                        contdataLine = new String(bBuffer, 0, contLen);
	
	                        if (contdataLine.startsWith(bndryLine))
	                        {
	                            break;
	                        }
	                    }
	                }
	                else
	                {
	                    String fileLocalPath = null;
	                    retFileUpload = new OMSAFileUpload();
	                    retFileUpload.scontentType = partContentType;
	                    retFileUpload.sremoteFilePath = remoteFilePath;
	
	                    if (sWorkDir == null)
	                    {
	                        // Without a work directory the whole upload is held in memory.
	                        outStream = new ByteArrayOutputStream();
	                    }
	                    else
	                    {
	                        // Only the last path component is used. A second upload with the same
	                        // name in one request writes to the same local path.
	                        fileLocalPath = OMSAMultiPartParser.resolveUploadPath(sWorkDir, remoteFilePath);
	                        fileStream = new FileOutputStream(fileLocalPath);
	                        outStream = new BufferedOutputStream(fileStream);
	                    }
	
	                    if ((lineLength = inStream.readLine(bPreviousLineBuffer, 0, iPreviousMaxBufLength)) != -1)
	                        {
	                            while ((contLen = inStream.readLine(bBuffer, 0, iMaxBufLength)) != -1)
	                            {
	                                contdataLine = new String(bBuffer, 0, contLen);
	
	                                if (contdataLine.startsWith(bndryLine))
	                                {
	                                    break;
	                                }
	
	                                outStream.write(bPreviousLineBuffer, 0, lineLength);
	
	                                // store them in the previousLine buffer.
	                                System.arraycopy(bBuffer, 0, bPreviousLineBuffer, 0, contLen);
	
	                                lineLength = contLen;
	                            }
	                            outStream.write(bPreviousLineBuffer, 0, OMSAMultiPartParser.trimLineEnd(bPreviousLineBuffer,
	                                    lineLength));
	                            outStream.flush();
	
	                        }
	
	                        if (sWorkDir == null)
	                        {
	                            byte bData[] = ((ByteArrayOutputStream) outStream).toByteArray();
	                            retFileUpload.buffer = bData;
	                        }
	                        else
	                        {
	                            retFileUpload.slocalFilePath = fileLocalPath;
	                        }
	
	                        value = retFileUpload;
	                }
	            }
	            finally
	            {
	                try
	                {
	                    if ( outStream != null )
	                    {
	                        // Closing the buffered stream flushes it and also closes fileStream.
	                        // The close below then acts on a closed stream.
	                        outStream.close();
	                    }
	                }
	                catch (Exception aException)
	                {
	                    OMALogging.getInstance().write(1, "Exception :"+aException.getMessage());
	                }

	                try
	                {
	                    if ( fileStream != null )
	                    {
	                        fileStream.close();
	                    }
	                }
	                catch (Exception aException)
	                {
	                    OMALogging.getInstance().write(1, "Exception :"+aException.getMessage());
	                }
	            }
	        }
	        if (value != null)
	        {
	            // store them into temp table.
	            Vector v = null;
	
	            // Values of a repeated field name collect in one Vector, in the order they arrive.
	            if ((htFields.containsKey(fieldName)))
	            {
	                v = (Vector) htFields.get(fieldName);
	                // add to vector.
	                v.addElement(value);
	            }
	            else
	            {
	                v = new Vector();
	                v.addElement(value);
	            }
	
	            htFields.put(fieldName, v);
	        }
	
	        // contLen holds the last line read, normally the boundary that ended the part. -1
	        // means the body ended without one, which is an error.
	        if (contLen == -1)
	        {
	            throw new Exception(contHeaderUnexEndStream);
	        }
	        String sData = new String(bBuffer, 0, contLen);
	        // "--abc--" ends parsing, while "--abc" leads into the next part.
	        if (sData.startsWith(bndryEndLine))
	        {
	            break;
	        }
        }

        return htFields;
    } // parse_multipartform_data

    /**
     * Joins two path pieces with exactly one separator, e.g. ("/up", "a.txt") and ("/up/",
     * "/a.txt") both give "/up/a.txt". An empty piece returns the other unchanged.
     */
    private static final String joinPath(String front, String last, char separator)
    {
        // join the front-path and last-path pieces together, using the
        // 'separator'
        // char to join them if necessary.
        if (front.length() == 0)
        {
            return last;
        }
        else if (last.length() == 0)
        {
            return front;
        }

        StringBuffer sbBuf = new StringBuffer(front);
        char lc = last.charAt(0);

        if ((front.endsWith("/") == true) || (front.endsWith("\\") == true))
        {
            if (lc == '/' || lc == '\\')
            {
                sbBuf.append(last.substring(1));
            }
            else
            {
                sbBuf.append(last);
            }
        }
        else if (lc == '/' || lc == '\\')
        {
            sbBuf.append(last);
        }
        else
        {
            // need at-least one separator.
            sbBuf.append(separator);
            sbBuf.append(last);
        }

        return (sbBuf.toString());
    } // joinPath()

    /**
     * Builds the local path for an uploaded file: the last component of the
     * given file name is joined to the upload directory, and all slashes and
     * backslashes are replaced by the local file separator character.
     */
    private static final String resolveUploadPath(String sUploadDir, String sFileName) throws IOException
    {

        // We need to handle the initial file directory separately
        // from the path specified in the file name.
        String sOutDir = null;
        // Both slash kinds count as separators, so "dir\sub/a.txt" keeps "a.txt".
        int curSepIndex = sFileName.replace('\\', '/').lastIndexOf('/');

        // look for last slash in windows or unix.
        if (curSepIndex == -1)
        {
            // no slash found, file specified at top level on remote host.
            sOutDir = OMSAMultiPartParser.joinPath(sUploadDir, sFileName, File.separatorChar);
        }
        else
        {
            // A normal path, using some semblance of the UNIX separator.
            // Grab just the filename part.
            String sTmpOutFile = sFileName.substring(curSepIndex + 1);
            sOutDir = OMSAMultiPartParser.joinPath(sUploadDir, sTmpOutFile, File.separatorChar);
        }

        // switch the directory separator characters (slashes and backslashes) to
        // the local file system default separator character regardless of what we
        // found in the file name.
        sOutDir = sOutDir.replace('/', File.separatorChar);
        // The whole joined path, including sUploadDir, gets local separators. With '\' as the
        // separator, "/work" and "a.txt" become "\work\a.txt".
        sOutDir = sOutDir.replace('\\', File.separatorChar);

        return (sOutDir);
    } // resolveUploadPath();

    /**
     * trims line ending.
     * 
     * @param bData
     * @param iSize
     * @return the length of the line without its trailing line break
     */
    private static final int trimLineEnd(byte[] bData, int iSize)
    {
        // Removes one trailing LF and a CR just before it. "ab\r\n" (4) gives 2 and "ab\n" (3)
        // gives 2. A lone trailing CR, as in "ab\r" (3), is kept.
        int r = iSize;

        if (r > 0 && bData[r - 1] == 0x0a)
        {
            r--;

            if (r > 0 && bData[r - 1] == 0x0d)
            {
                r--;
            }
        }

        return r;

    } // trimLineEnd()

    /**
     * This function determines if the file name specified is a reasonably valid name. A file name
     * containing any of the characters / : " * ? < > | % & is invalid.
     * 
     * @param fName -
     *            The file name to evaluate.
     * @return TRUE if the file name appears to be a valid normal file name. FALSE otherwise.
     */
    private static boolean isValidFileName(String fName)
    {
        boolean bAns = true;

        try
        {
            OMALogging.getInstance().write(9, "OMSAMultiPartParser:isValidSingleFilePattern - " + "File: "
            		+ fName);
            
            // Pattern to check for invalid characters
            String sInvalidPattern = "[\\/:\"*?<>|%&]+";
            // One of / : " * ? < > | % & anywhere rejects the name. Backslash is not in the set,
            // and getFileName has already cut the name at the last one.
            Pattern pInvalidPattern = Pattern.compile(sInvalidPattern);
            Matcher mFindFile = pInvalidPattern.matcher(fName);
            
            // If file matches any of the invalid patterns above, return false.
            if (mFindFile.find())
            {
                OMALogging.getInstance().write(9,
                        "OMSAMultiPartParser:isValidSingleFilePattern - Invalid File: " + fName);
                bAns = false;
            }
        }
        catch (Exception e)
        {
            OMALogging.getInstance().write(9,
                    "OMSAMultiPartParser:isValidSingleFilePattern - failed to validate the file:" + fName + "Error: "
                            + e);

        }

        return bAns;

    } // isValidFileName

	/**
	 *Returns the filename from a full path
	 *@param fileName:name of the file along with full path
	 *@return name of the file without the path
	 */
	private static String getFileName(String fileName) 
	{
		int indexSlash; 
		// The regex "\\\\" matches a single backslash, so Windows paths are cut the same way as
		// Unix ones.
		fileName = fileName.replaceAll("\\\\", "/");
		indexSlash = fileName.lastIndexOf("/");
		if (indexSlash >= 0) 
		{
			fileName = fileName.substring(indexSlash+1);
		}
		return fileName;
	}


}
