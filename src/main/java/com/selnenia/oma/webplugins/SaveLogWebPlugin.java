/*
 * Packs a client-submitted HTML page into a downloadable zip. setDataFromForm first collects the
 * resources the page refers to, then disables scripts, links and iframes and makes /oma paths
 * relative. It writes the page to a temp file and has zipFiles store the page, images and
 * stylesheets under paths that match those relative links. The zip's temp file is left in the
 * session under "temp", and its URL-encoded name is handed to DownloadServlet.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMATempFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SaveLogWebPlugin extends OMASubmitWebPlugin
{

  public int getRequiredUserRights()
  {
    return OMACSDef.OMA_USER_RIGHTS_POWERUSER;
  }

  /* Save the submitted page with its images and stylesheets into a zip file for download.
  */
  public String setDataFromForm(HttpServletRequest request)
  {

    // The HTML of the page to save.
    String pageContent = request.getParameter("pageCode");

    //Get the stylesheet and the images list in the page
    Vector imgList = getImgFiles(pageContent);
    // Turn off the script.
    while (true)
    {
      // Each pass removes one script block, and the loop stops when a pass changes nothing. The
      // resource list was built before this editing because the =\"/ rewrite below removes the
      // "/oma" that getImgFiles searches for.
      String testStr = removeStr(pageContent,"<SCRIPT","</SCRIPT>");
      if(testStr.equals(pageContent))
        break;
      else
      {
        pageContent = testStr;
      }
    }
    // Renamed a and iframe tags become unknown elements, so saved links and frames load nothing;
    // =\"/ becomes =\", turning src=\"/oma/x.gif\" into src=\"oma/x.gif\", which is relative to
    // the saved page inside the zip.
    pageContent = replaceStr(pageContent,"<A","<C");
    pageContent = replaceStr(pageContent,"</A","</C");
    pageContent = replaceStr(pageContent,"<a","<c");
    pageContent = replaceStr(pageContent,"</a","</c");
    pageContent = replaceStr(pageContent,"=\"/","=\"");
    pageContent = replaceStr(pageContent,"iframe","zframe");
    pageContent = replaceStr(pageContent,"IFRAME","ZFRAME");

    // Add a script that stubs out noWrite and init.
    String scriptStr = "<SCRIPT language=\"javascript\">function noWrite(){}function init(){}</SCRIPT>";
    // The stubs make noWrite and init empty functions, so any remaining calls to them do nothing;
    // a page with no closing head tag gets no stub.
    pageContent = addScript(pageContent,scriptStr);

    String downloadFileName = "";
    String encodedDownloadFileName = "";
    HttpSession session = request.getSession(false);
    OutputStreamWriter osw = null;
    FileOutputStream aFos = null;
    try
    {
      // first write the page into a tmp file
      OMATempFile htmlTemp = new OMATempFile("html");
      String htmlFileName = htmlTemp.getTempName();
      aFos = new FileOutputStream(htmlFileName);
      osw = new OutputStreamWriter(aFos,"iso-8859-1");
      osw.write(pageContent);
      osw.flush();
      osw.close();
      aFos.close();
      // The html temp file stays in the session only until the zip temp replaces it under the same
      // key; its full path goes into the list so zipFiles reads it directly.
      session.setAttribute("temp",htmlTemp);
      imgList.addElement(htmlFileName);
    }
    catch (Exception e) {}
    finally
    {
      try
      {
        if(aFos != null)
          aFos.close();
      }
      catch(Exception e)
      {
        OMALogging.getInstance().write(1, "Exception :"+e.getMessage());
      }
      try
      {
        if(osw != null)
          osw.close();
      }
      catch(Exception e)
      {
        OMALogging.getInstance().write(1, "Exception :"+e.getMessage());
      }
    }

    // then zip all the images and scripts in the zip file. 
    OMATempFile zipTemp;
    try
    {
      // The list always holds at least the three stylesheets, so zipFiles never returns null from
      // here; if it throws, the returned URL ends in file= with no value.
      zipTemp = zipFiles(imgList); // Zip the file
      downloadFileName = zipTemp.getTempName(); // Set for downloading
      // URLEncoder turns separators and spaces into %2F and +, so a/b c.zip becomes a%2Fb+c.zip.
      encodedDownloadFileName = URLEncoder.encode(downloadFileName,"UTF-8");
      session.setAttribute("temp",zipTemp);

    } catch (IOException e) {}
    OMALogging.getInstance().write(9,"SaveLogWebPlugin.setDataFromForm:m_sDownloadFile and m_sEnocdeDownloadFile " + downloadFileName + " " + encodedDownloadFileName);
    return("./DownloadServlet?file=" + encodedDownloadFileName);
  }

  /* Get the images in the file and format the list.
  */
  public Vector getImgFiles(String pageCode)
  {
    Vector ret = new Vector();
    OMACSUtil util = new OMACSUtil();
    // Each image path is cut at its first "oma" after backslashes become slashes:
    // C:\www\oma\images\table1.gif becomes oma/images/table1.gif, the same relative form the zip
    // entries use.
    String imgDirName = util.getOMAWWWRootPath() + "/oma/images";
    File imgDir = new File(imgDirName);
    int i;
  // Get all the table images from oma/images folder.
    File fileList[] = imgDir.listFiles();
    for (i=0; i < fileList.length; i++)
    {
      String name = fileList[i].toString().replace('\\','/');
      name = name.substring(name.indexOf("oma"));
      if((name.contains("table")||(name.contains("container_top_gradient_sorted")) || (name.contains("tcontainer"))))
      {
        if(!ret.contains(name))
        {
          ret.addElement(name);
        }
      }
    }
    // Add the stylesheets
    ret.addElement("oma/css/common.css");
    ret.addElement("oma/css/da.css");
    ret.addElement("oma/css/icons.css");

    // Replace the ' into "
    String replacedPage = pageCode.replace('\'','"');
    int currposition = 0;  // Start from the top.
    while(currposition != -1)
    {
      // Each match is cut from after its slash up to the next quote, so src='/oma/css/x.css'
      // yields oma/css/x.css. The scan then resumes at that quote, and iehacks.css paths are never
      // added.
      currposition = replacedPage.indexOf("/oma");
      if(currposition != -1)
      {
        // Find the closing quote after this position
        int closeQuotePos = replacedPage.indexOf("\"",currposition);
        String posStr = replacedPage.substring(currposition+1,closeQuotePos);
        if(!ret.contains(posStr) && (!posStr.contains("iehacks.css")))
          ret.addElement(posStr);

        replacedPage = replacedPage.substring(closeQuotePos);
      }
    }
    return ret;
  }


  /**
   * The search is case-sensitive and resumes one character after each hit's start, so "<a" becomes
   * "<c" but "<A" is left for its own call.
   */
  public String replaceStr (String param, String orig, String replace)
  {
    int pos = 0;

    while (true)
    {
      pos = param.indexOf(orig,pos);
      if (pos > -1)
      {
        param = param.substring(0,pos)+replace+param.substring(pos+orig.length(),param.length());
      }
      else
      {
        break;
      }
      pos++;
    }
    return param;
  }
  /*  Remove the string from start to end in the param.
  */

  public String removeStr(String param, String start, String end)
  {
    int startPos = 0;
    int endPos = 0;
    // Only the all-lower and all-upper forms are tried, for start and end separately: in
    // "<head><SCRIPT>x</SCRIPT></head>" start is 6 and end is 15, so characters 6 to 23 go,
    // leaving "<head></head>".
    startPos = param.indexOf(start.toLowerCase());
    if(startPos == -1)
      startPos = param.indexOf(start.toUpperCase());

    endPos = param.indexOf(end.toLowerCase());
    if(endPos == -1)
      endPos = param.indexOf(end.toUpperCase());

    if ((startPos != -1) && (endPos != -1))
    {
      int afterEndPos = endPos + end.length();
      return param.substring(0,startPos)+param.substring(afterEndPos);
    }
    else
    {
        return param;
    }

  }
  public String addScript(String param,String script)
  {

    int pos = 0;
    pos=param.indexOf("</HEAD");
    if(pos == -1)
      pos = param.indexOf("</head");

    if(pos != -1)
    {
      param = param.substring(0,pos)+script+param.substring(pos);
    }
    return param;

  }

  /**
   * A segment starting with oma, other than oma.css, is joined to the previous one with no slash:
   * a/omab/c gives aomab/c. An empty or all-slash string makes nextToken throw
   * NoSuchElementException.
   */
  public String formatCode(String param)
  {
    StringTokenizer st = new StringTokenizer(param,"/");
    StringBuffer ss = new StringBuffer(st.nextToken());
    while(st.hasMoreTokens())
    {
      String name = st.nextToken();
      if(name.startsWith("oma") && !name.startsWith("oma.css"))
      {
        ss.append(name);
      }
      else
      {
        ss.append("/");
        ss.append(name);
      }
    }
    return ss.toString();
  }
  // Zips the listed files into a temp file.
  private OMATempFile zipFiles(Vector fileList) throws IOException
  {
    OMATempFile tmpFile = new OMATempFile("zip");
    if(fileList.size() == 0)
      return null;
    // With a one-byte buffer each read returns one byte or -1, so write(buffer) always writes
    // exactly what was read.
    byte[] buffer = new byte[1];
    FileOutputStream fos = null;
    ZipOutputStream zos = null;
    try
    {

      fos = new FileOutputStream(tmpFile.getTempName());
      zos = new ZipOutputStream(fos);
      int len = 0;
      zos.setMethod(ZipOutputStream.DEFLATED);
      zos.setLevel(Deflater.BEST_COMPRESSION);
      Enumeration listEnum = fileList.elements();
      FileInputStream fis = null;
      OMACSUtil util = new OMACSUtil();

      while(listEnum.hasMoreElements())
      {
        // A missing file, or a path that fits neither rule, skips only that entry.
        try {
          String fileName = (String) listEnum.nextElement();
          // the page's own temp file comes by its full path; a path from the page must stay below the web root
          if (fileName.startsWith(util.getWebServerTempDirPath()) || fileName.startsWith(util.getOMAUploadPath()))
            fis=new FileInputStream(fileName);
          else if (OMACSUtil.isBelow(util.getOMAWWWRootPath(), new File(util.getOMAWWWRootPath(), fileName).getPath()))
            fis = new FileInputStream(util.getOMAWWWRootPath()+File.separatorChar+fileName);
          else
            continue;

          // Temp and upload files are stored under their base name after the last slash, and
          // web-root files under their relative path with '/' separators, so the zipped resources
          // sit where the page's relative links point.
          ZipEntry ze;
          if (fileName.startsWith(util.getWebServerTempDirPath()) || fileName.startsWith(util.getOMAUploadPath()))
            ze=new ZipEntry(fileName.substring(fileName.lastIndexOf("/")+1));
          else
            ze=new ZipEntry((fileName.replace(File.separatorChar,'/')));
          zos.putNextEntry(ze);
          while((len=fis.read(buffer)) != -1)
          {
          zos.write(buffer);
          }// End inner Loop
          zos.closeEntry();
        } catch (FileNotFoundException fnf) {
        } finally {
          try
          {
            if(fis != null)
              fis.close();
          }
          catch(Exception e)
          {
            OMALogging.getInstance().write(1, "Exception :"+e.getMessage());
          }
        }
      }// End list element loop

      zos.close();
      fos.close();
      return tmpFile;
    }// end try
    finally
    {
      try
      {
        if(fos != null)
          fos.close();
      }
      catch(Exception e)
      {
        OMALogging.getInstance().write(1, "Exception :"+e.getMessage());
      }
      try
      {
        if(zos != null)
          zos.close();
      }
      catch(Exception e)
      {
        OMALogging.getInstance().write(1, "Exception :"+e.getMessage());
      }
    }
  }

  public String getXMLStringFromWebPlugin(HttpServletRequest request)
  {
    return null;
  }
}
