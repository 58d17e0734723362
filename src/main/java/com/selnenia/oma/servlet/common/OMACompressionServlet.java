/*
 * Echoes the request body back as the response body, compressing it with gzip or deflate when the
 * Accept-Encoding header allows and the URI does not end in one of the listed image, archive or
 * executable extensions. Requests with no body or a Content-Length of "0" are first checked for a
 * shortcut: an If-Modified-Since header yields an empty 304, and a Location request header yields
 * an empty 302 to that location. Exactly one of the three output streams is set before copying,
 * and the copy loop and the closing step pick the same one.
 */
package com.selnenia.oma.servlet.common;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OMACompressionServlet extends HttpServlet{
	
	
    @Override
    public void service( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {

    	
    	// The flags mirror which stream was created, so the copy loop tests them while the closing
    	// step tests the streams for null.
    	boolean ifModifiedSince = false;
        OutputStream out = null;
        GZIPOutputStream gzipOut = null;
        DeflaterOutputStream deflateOut = null;
        boolean gzipEnabled = false;
        boolean deflateEnabled = false;
        
        
        String ifModifiedSinceVal = req.getHeader("If-Modified-Since");
        

	    
	    
	    // An empty header value counts as absent.
	    if((ifModifiedSinceVal != null ) && !(ifModifiedSinceVal.isEmpty()))
	    {
	    		ifModifiedSince = true;
	    }
	    
	    
	    
        
	    String contentLength = req.getHeader("Content-Length");
	    // Only the literal "0" counts as zero, so a value such as "00" skips these shortcuts and
	    // the body is copied.
	    if(contentLength == null || (contentLength != null && contentLength.equals("0")))
	    {
	    	if(ifModifiedSince == true)
	    	{
	    		res.setContentLength(0);
	    		res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
	    		return;
	    	}
	    	
	    	// The redirect target comes from a request header, not from any setting, and is copied
	    	// unchanged into the response.
	    	String redirectURI = req.getHeader("Location");
	    	
	             
		    if(redirectURI != null && !(redirectURI.isEmpty()))
		    {
		            res.setContentLength(0);
		            res.setHeader("Location" , redirectURI);
		            String contentType = req.getHeader("Content-Type");
		            if(null != contentType )
		            {
		            		res.setContentType(contentType);
		            }
		            res.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
		            return;
		    }
		
	    	
	    }
	    
	    
	    String requestURI = req.getRequestURI();
	    
	    // The extension test is case-sensitive, so "/a.PNG" falls through to the encoding branch.
	    if(requestURI.endsWith(".png") || requestURI.endsWith(".jpg") 
	    	|| requestURI.endsWith(".gif") || requestURI.endsWith(".tar") 
	    	|| requestURI.endsWith(".zip") || requestURI.endsWith(".exe"))
	    {
	    	out = res.getOutputStream();
	    }
	    else
        {
        String acceptEncoding = req.getHeader("Accept-Encoding");

        if (acceptEncoding != null) {
                // Substring matching gives gzip priority, so "deflate, gzip" selects gzip because
                // this test runs first.
                if ((acceptEncoding.indexOf("gzip") != -1)) {                	
                    res.setHeader("Content-Encoding", "gzip");
                    
                    // Content-Encoding must be set before body bytes reach the client, which is
                    // why the header precedes wrapping the stream.
                    gzipOut = new GZIPOutputStream(res.getOutputStream());
                    gzipEnabled = true;
                }
                else if ((acceptEncoding.indexOf("*") != -1)) {
                    // A wildcard accepts any encoding, so gzip is used
                    System.out.println("accept encoding is * so proceeding with gzip...");
                    res.setHeader("Content-Encoding", "gzip");
                    gzipOut = new GZIPOutputStream(res.getOutputStream());
                    gzipEnabled = true;

                }
                 else if ((acceptEncoding.indexOf("deflate") != -1)) {
                     System.out.println("accept encoding is deflate...");
                     res.setHeader("Content-Encoding", "deflate");
                     deflateOut = new DeflaterOutputStream(res.getOutputStream());
                     deflateEnabled = true;

                 }

                else if ((acceptEncoding.indexOf("compress") != -1)) {
                    // no compress (LZW) encoder here: a zip body would not decode, so it goes unencoded
                    System.out.println("accept encoding is compress...");
                    out = res.getOutputStream();
                }
                else {
                    out = res.getOutputStream();
                }
           
        }else{
               out = res.getOutputStream();
        }
        
        }
	    
        
	    ServletInputStream in = req.getInputStream();
	    
	    byte[] buf = new byte[8*1024];
	    // Each pass copies up to 8 KiB, writing only the nRead bytes actually filled.
	    for ( int nRead = -1; (nRead = in.read( buf )) != -1; )
	    {	    
	    	if(gzipEnabled == true)
	    	{
	    		gzipOut.write( buf, 0, nRead ); 
	    		gzipOut.flush();
	    	}
	    	else if(deflateEnabled == true)
	    	{
	    		deflateOut.write( buf, 0, nRead ); 
	    		deflateOut.flush();
	    	}
	    	else
	    	{
	    		out.write( buf, 0, nRead ); 
	    		out.flush();
	    	}	
	    		
	    }
	    
	    // Closing the gzip or deflate stream writes its trailer, so skipping close would leave the
	    // client a truncated compressed body.
	    if(gzipOut != null)
	    {
	    	gzipOut.flush();
	    	if(gzipOut != null)
	    		gzipOut.close();
	    }
	    else if(deflateOut != null)
	    {
	    	deflateOut.flush();
	    	if(deflateOut != null)
	    		deflateOut.close();
	    }
	    else
	    {
	    	out.flush();
	    	if(out != null)
	    		out.close();
	    }
    }
	
	
	
}
