package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.common.CharConverter;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewFile extends OMASecureServlet {

	public void doGet( HttpServletRequest req, HttpServletResponse res )
		throws ServletException, IOException {
		String file = req.getParameter( "file" );
		// getParameter has already decoded the value once, so this is a second decode: a parameter
		// of "%25" becomes "%".
		file = CharConverter.fixISO8859ToUtf8(URLDecoder.decode( file, "UTF-8") );

		// Here and below, a null from clearCRLF counts as rejected input and is answered with 403.
		if( null != file )
            file = OMACSUtil.clearCRLF(file);
		else{
			OMAWPUtil.sendError(res, res.SC_NOT_FOUND);
			return;
		}

		if( null == file ){
			OMAWPUtil.sendError(res, res.SC_FORBIDDEN);
			return;
		}
	
		String sLUPathName = null;
		String path = req.getParameter( "path" );
		if (path == null)
			path = "";
		else{
			path =OMACSUtil.clearCRLF(path);
			if( null == path){
				OMAWPUtil.sendError(res, res.SC_FORBIDDEN);
				return;
			}
		}


        String app = req.getParameter( "app" );
        if (app == null)
            app = "";
        else{
		    app = OMACSUtil.clearCRLF(app);
		    if( null == app){
				OMAWPUtil.sendError(res, res.SC_FORBIDDEN);
				return;
		    }
        }

		// get document base along with path
		path = OMACSUtil.clearCRLF(getViewFilePath( path, this.getLocale(req,res), app, file ));
		if( null == path){
			OMAWPUtil.sendError(res, res.SC_FORBIDDEN);
			return;
		}

		res.setContentType( getServletContext().getMimeType( path ) );
		ServletOutputStream fos = res.getOutputStream();

        res.setHeader("Content-Disposition", "filename=" + file );

		// send the file to user
		FileInputStream fis = null;
		// The path differs from file only when a matching file exists under the var web root. It
		// is then streamed in 8 KB blocks.
		if( null != path && !path.equals( file ) ) {
			try{
				fis = new FileInputStream(path);
				byte[] buf = new byte[8*1024]; 
				int readbytes = 0;	
				while( (readbytes = fis.read(buf) ) != -1){
					fos.write(buf, 0, readbytes);
					fos.flush();
				}
			}catch(Exception e){
				OMALogging.getInstance().write(9, "View File Servlet: Unable to open the attachment:" + e.getMessage());
			}finally{
				if(fis != null)
					fis.close();
				fos.close();	
			}
		}else if( path.replace( '\\', '/' ).trim().matches( "(?s)([^/]*:|//).*" ) ){	// a name is no address of another site
			OMAWPUtil.sendError(res, res.SC_NOT_FOUND);
		}else {                                      // send a 302 redirection to move on
			// Otherwise the client is redirected to the bare name, resolved against the current
			// URL.
			res.setStatus( res.SC_MOVED_TEMPORARILY );
			res.setHeader( "Location", path );
		}
    }

    

	
	 /**
     * returns the path of the requested document under the OMA var web root
     *
     * @param	rootPath    the root path of the document.
     * @param	l           the locale (only logged).
     * @param	app         the application sub directory, may be empty.
     * @param	name        the document name.
     *
     * @return	the var root path if the file exists, null if it lies outside the var web root, otherwise the document name
     */
public String getViewFilePath( String rootPath, Locale l, String app, String name ) {
	        // make sure root is OK
		if( rootPath.length() <= 0 || (rootPath.charAt( rootPath.length() - 1 ) !='/' && rootPath.charAt( rootPath.length() - 1) !='\\')  )
			rootPath += '/';

        // setup path
        OMALogging.getInstance().write(9, "OMACSUtil.getDocPath: " +
                                "rootPath=" + rootPath +
                                "locale=" + l +
                                "application=" + app +
                                "document=" + name
                                );
        // check first if the document requested was under SvT or not.
        String svtpath = rootPath;
        // An empty root becomes "/", so svtpath always starts with a slash. Root "", app "help"
        // and name "a.html" give "/help/a.html".
        if( app != null && app.length() > 0 )
			svtpath += app + "/";
		
		svtpath += name; 
       
		OMACSUtil cs = new OMACSUtil();
		//check in Var Path
        String varPath = cs.getOMAVARRootPath() + "/wwwroot" + svtpath;
        // doGet answers a null here with 403.
        if( !OMACSUtil.isBelow( cs.getOMAVARRootPath() + "/wwwroot", varPath ) )
            return null;	// outside the var web root
        if( new File( varPath ).exists()){
            OMALogging.getInstance().write( 9, "OMACSUtil.getDocPath - Returning Var root path:" + varPath );
            return varPath;
        }else{
        	// Returning the unchanged name tells doGet that nothing matched on disk.
        	return name;
        }
    }

}
