package com.selnenia.oma.common;

import com.selnenia.oma.db.DataBridgeBroker;
import com.selnenia.oma.db.IOMADataBridge;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class OMACSUtil {

    private static OMACSUtil instance = null;

    public Class servletContextclass = null;
    public Class servletContextManagerclass = null;
    public String servletContextManagerclassname = null;
    public String servletContextclassname = null;
    public String servletContextfunctionname = null;
    public String servletContextiterator = null;
    public String sessionfunction = null;
    public String sessioniterator = null;
    
    public static String omprv = null;
    
    public String helpContextName = null;

    private OMALogging logger = OMALogging.getInstance();

    private static String omaInstallPath = null;
    private static String omaWebDocsPath = null;
    private static String omaCliDocsPath = null;
    private static String omaUploadPath = null;
    private static String omaDownloadPath = null;
    private static String omaXslRootPath = null;
    private static String omaIniRootPath = null;
    private static String omaVarRootPath = null;
    private static String omaJarPath = null;
    private static String omaWwwRootPath = null;
    private static String webServerDirPath = null;
    private static String omaPrivateIniPath = null;
    private static String hostName = null;
    private static String oemInfo = null;
    private static String productName = null;
    private static String oemTitleCompanyName = null;
    private static String oemTitleCoreProductName = null;
    private static String osLanguage = null;
    private static String osLocale = null;
    private static String osCountry = null;
    private static String oemDisplayName = null;
    private static String productVersion = null;
    private static String oemInfoXml = null;

    static private HashMap<String, String> brandMap = null;

    static private String[] helpApps = {"omahip", "sm"};
    static private String[] helpLanguages = { "en", "de", "es", "fr", "ja", "zh" };

    public synchronized static OMACSUtil getInstance() {
        int i, j;
        if (instance == null) {
            instance = new OMACSUtil();
            brandMap = new HashMap<String, String>();

            String brand = instance.getBrandStatus(null);
            instance.setBrand("127.0.0.1", brand);

            /* Do OEM stuff for online help */
            String strInsightPath = instance.getWebServerWebAppsPath();
            instance.logger.write(9, "OMACSUtil:getInstance: OMSA webapp path" + strInsightPath);
                     
            String brandPath = instance.getBrandNameFor ("127.0.0.1");
            for (i=0; i < helpApps.length; i++) {
                for (j=0; j < helpLanguages.length; j++) {
                    //Target file: OMSA WEBDOCS FOLDER/help/COMPONENT/LANGUAGE/static/logo.png
                    instance.copyBrandImageForOnlineHelp(
                        strInsightPath + "/oma/images/" + brandPath + "/help_logo.png",
                        strInsightPath + "/help/" + helpApps[i] + "/" + helpLanguages[j]+ "/static/logo.png");
                    //Target file: OMSA WEBDOCS FOLDER/help/COMPONENT/LANGUAGE/static/favicon.ico
                    instance.copyBrandImageForOnlineHelp(
                        strInsightPath + "/oma/images/" + brandPath + "/help_favicon.ico",
                        strInsightPath + "/help/" + helpApps[i] + "/" + helpLanguages[j]+ "/static/favicon.ico");
                    //Target file: OMSA WEBDOCS FOLDER/help/COMPONENT/LANGUAGE/static/logoEmc.png
                    instance.copyBrandImageForOnlineHelp(
                        strInsightPath + "/oma/images/" + brandPath + "/help_logoEmc.png",
                        strInsightPath + "/help/" + helpApps[i] + "/" + helpLanguages[j]+ "/static/logoEmc.png");

                }
            }
            //Target file: OMSA WEBDOCS FOLDER/help/hip/en/msgguide/wwhelp/wwhimpl/common/html/eclarity/logo.png
            instance.copyBrandImageForOnlineHelp(
                strInsightPath + "/oma/images/" + brandPath + "/logo.png",
            strInsightPath + "/help/hip/en/msgguide/wwhelp/wwhimpl/common/html/eclarity/logo.png");
            //Target file: OMSA WEBDOCS FOLDER/help/hip/en/msgguide/wwhelp/wwhimpl/common/html/eclarity/omsa_title.png
            instance.copyBrandImageForOnlineHelp(
                strInsightPath + "/oma/images/" + brandPath + "/omsa_title.png",
            strInsightPath + "/help/hip/en/msgguide/wwhelp/wwhimpl/common/html/eclarity/omsa_title.png");
            //Target file: OMSA WEBDOCS FOLDER/help/hip/en/messageguide/static/logoEmc.png
            instance.copyBrandImageForOnlineHelp(
                strInsightPath + "/oma/images/" + brandPath + "/help_logoEmc.png",
            strInsightPath + "/help/hip/en/messageguide/static/logoEmc.png");
            //Target file: OMSA WEBDOCS FOLDER/oma/images/omsa_logo/logo.png
            instance.copyBrandImageForOnlineHelp(
                strInsightPath + "/oma/images/" + brandPath + "/logo.png",
                strInsightPath + "/oma/images/omsa_logo/logo.png");
            //Target file: OMSA WEBDOCS FOLDER/oma/images/omsa_logo/omsa_title.png
            instance.copyBrandImageForOnlineHelp(
                strInsightPath + "/oma/images/" + brandPath + "/omsa_title.png",
                strInsightPath + "/oma/images/omsa_logo/omsa_title.png");
        }
        return instance;
    }

    public String getBrandFor (String host) {
        return brandMap.get(host);
    }

    public synchronized void setBrand (String host, String brand) {
        // Default to brand "Dell"
        if (brand == null) brand = "0";
        brandMap.put (host, brand);
    }

    public String getBrandStatus(HttpServletRequest request) {
        String brand = "";

        try {
            final String[] cmds =
            {
                "omacmd=getchassisprops",
                "oid=2",
                "omausrmask=OMA",
                "omausrinfo=OMA"
            };

            String xml = "<OMA>" + OMAWPUtil.sendCmdtoDA(request, "hipda", cmds) + "</OMA>";
            GenericXMLParser xmlParser = new GenericXMLParser("astring", xml, "OEMBrandStatus");

            brand = xmlParser.get_astring();

            if (null != brand && brand.equals("") || null == brand) {
                logger.write (9, "OMACSUtil:getBrandStatus: Taking Default(Dell) brand");
                brand = "0";
            }

        } catch (Exception e) {
            logger.write (9, "OMACSUtil:getBrandStatus: error" + e.toString());
            brand = "0";
        }

        return brand;
    }

    // Copies OEM Images for Online Help From Source to Destination
    public void copyBrandImageForOnlineHelp(String source, String destination) {
        File f1 = null;
        File f2 = null;
        FileChannel in = null, out = null;
        try {
            f1 = new File(source);
            f2 = new File(destination);
            if (!f1.exists()) {
                return;
            }
            if (!f2.exists()) {
                return;
            }
            in = new FileInputStream(f1).getChannel();
            out = new FileOutputStream(f2).getChannel();
            if ((out != null) && (in != null)) {
                out.transferFrom(in, 0, in.size());
            }

        } catch (Exception e) {
            logger.write(9, "OMACSUtil:copyBrandImageForOnlineHelp: error" + e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                OMALogging.getInstance().write(1, "Exception :" + e.getMessage());
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                OMALogging.getInstance().write(1, "Exception :" + e.getMessage());
            }
            f1 = null;
            f2 = null;
        }
    }

    public String getBrandNameFor (String host) {
        String brand = instance.getBrandFor(host);
        String brandPath = "";

        if (brand.equals("0")) brandPath = "dell";
        else brandPath = "debrand";

        return brandPath;
    }

    public synchronized String getOMAInstallPath() {

        if (omaInstallPath == null) {
            omaInstallPath = getCSDAData("getomainstallpath", "", "OMAInstallPath");
        }
        return omaInstallPath;
    }

    public synchronized String getOMAWEBDocsPath() {

        if (omaWebDocsPath == null) {
            omaWebDocsPath = getCSDAData("getomawebdocspath", "", "OMAWEBDocsPath");
        }
        return omaWebDocsPath;
    }

    public synchronized String getOMACLIDocsPath() {

        if (omaCliDocsPath== null) {
            omaCliDocsPath = getCSDAData("getomaclidocspath", "", "OMACLIDocsPath");
        }
        return omaCliDocsPath;
    }

    public synchronized String getOMAUploadPath() {

        if (omaUploadPath== null) {
            omaUploadPath = getCSDAData("getomauploadpath", "", "OMAUploadPath");
        }
        return omaUploadPath;
    }

     public synchronized String getOMAUploadPath(String username) {

        OMACSUtil omacsUtil = new OMACSUtil();
        String uploadDir = omacsUtil.getOMAUploadPath() + "/" + omacsUtil.md5(username);
        File upload = new File (uploadDir);
        if (!upload.exists()) upload.mkdirs();
        return uploadDir;
    }

    public void killUploadDirectory (String username) {
        File upload = new File (getOMAUploadPath(username));
        killDirectory (upload);
    }

    public synchronized String getOMADownloadPath() {

        if (omaDownloadPath== null) {
            omaDownloadPath = getCSDAData("getomadownloadpath", "", "OMADownloadPath");
        }
        return omaDownloadPath;
    }


    public synchronized String getOMAXSLRootPath() {

        if (omaXslRootPath == null) {
            omaXslRootPath = getCSDAData("getomaxslrootpath", "", "OMAXSLRootPath");
        }
        return omaXslRootPath;
    }


    public synchronized String getOMAWWWRootPath() {

        if (omaWwwRootPath == null) {

            omaWwwRootPath = getWebServerWebAppsPath();
        }
        logger.write(9, "OMACSUtil.getOMAWWWRootPath():" + omaWwwRootPath);
        return omaWwwRootPath;
    }

    public synchronized String getOMAINIRootPath() {

        if (omaIniRootPath == null) {
            omaIniRootPath = getCSDAData("getinirootpath", "", "OMAINIRootPath");
        }
        return omaIniRootPath;
    }

    public synchronized String getOMAVARRootPath() {

        if (omaVarRootPath == null) {
            omaVarRootPath = getCSDAData("getvarrootpath", "", "OMAVARRootPath");
        }
        return omaVarRootPath;
    }

    public synchronized String getOMAJARPath() {

        if (omaJarPath == null) {
            omaJarPath = getWebServerWebAppsPath() + "/WEB-INF/lib";
        }
        return omaJarPath;
    }

    public synchronized String getWebServerTempDirPath() {
      return ( getWebServerDirPath() + "/temp");
    }

    public synchronized String getWebServerDirPath() {
        if (webServerDirPath == null) {
            if (omprv == null) setOMPRVPath();
            Inimodifier iniMod = new Inimodifier(omprv);

            webServerDirPath = iniMod.getContent("webserverrootpath") + "apache-tomcat";
            logger.write(9, "OMACSUtil.getWebServerDirPath ():" + webServerDirPath );
        }
        return webServerDirPath;

    }

    public synchronized String getWebServerConfigPath() {
        return (getWebServerDirPath() + "/conf/");
    }

    public synchronized String getWebServerWebAppsPath() {
        return (getWebServerDirPath() + "/webapps/omsa");
    }
    
    public synchronized String getHostName() {

        if (hostName == null) {
            hostName = getCSDAData("gethostname", "", "Name");
        }
        return hostName;
    }
    
    
    public synchronized String getHostName(HttpServletRequest request) {
        GenericXMLParser xmlParser = null;

        String xml = null;
        xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OMA>";
        final String[] cmds = { "omacmd=gethostname" };

        try {
            request.setAttribute("wsmanretry", "true");
            xml = xml + OMAWPUtil.sendCmdtoDA(request, "csda", cmds);
        } catch (InvalidRequestException ire) {
            OMALogging.getInstance().write(9, "OMACSUtil.getHostName_remote - Exception occured:" + ire);
        } catch (InvalidResponseException ire) {
            OMALogging.getInstance().write(9, "OMACSUtil.getHostName_remote - Exception occured:" + ire);
        }

        xml = xml + "</OMA>";

        String name = getAstrFromXML(xml, "Name");
        logger.write(9, "OMACSUtil.getCSDADataXML: getHostName:" + name);
        return name;
    }

    public String getHelpDocPath(Locale locale, String sApp, String sProduct) {

        String sHelpName = sProduct + ".html";
        String sParentPath = "/help/";
        String contextXMLFileName = null;
        String sHelpPath = null;
        logger.write(9, " Inside OMACSUtil.getHelpDocPath()");
        if ((sApp != null) && (sApp.length() > 0)) {
            if ("oma".equalsIgnoreCase(sApp) || "hip".equalsIgnoreCase(sApp)) {
                sApp = "omahip";
            }
            // Get GUID name

            if ("hip/en/messageguide".equals(sApp)) {
                contextXMLFileName = "msgcontext.xml";
            } else {
                contextXMLFileName = sApp + "context.xml";
            }
            String contextXMLFilePath = getOMAWWWRootPath() + sParentPath + sApp + "/" + contextXMLFileName;

            logger.write(9, " Inside OMACSUtil.getHelpDocPath()- contextXMLFilePath:" + contextXMLFilePath);

            String sGUIDName = isUnder(getOMAWWWRootPath(), contextXMLFilePath)
                    ? contextMapping(contextXMLFilePath, sHelpName) : null;
            logger.write(9, " Inside OMACSUtil.getHelpDocPath()- GUIDName:" + sGUIDName);
            if (sGUIDName != null) {
                sHelpName = sGUIDName;
            }
        }

        logger.write(9, " Inside OMACSUtil.getHelpDocPath()- sHelpName:" + sHelpName);
        sHelpPath = getDocPath(sParentPath, locale, sApp, sHelpName);
        logger.write(9, " Inside OMACSUtil.getHelpDocPath()- sHelpPath:" + sHelpPath);

        if (sHelpPath.equalsIgnoreCase(sHelpName)) {
            return sHelpName;
        } else {
            return sHelpPath;
        }
    }

    public String getDocPath(Locale locale, String sApp, String sDocName) {
        return getDocPath("/", locale, sApp, sDocName);
    }

    public String getDocPath(String sParentPath, Locale locale, String sApp, String sDocName) {
        System.out.println("Inside getdocpath");
        System.out.println("sParentPath = " + sParentPath);
        System.out.println("sApp = " + sApp);
        System.out.println("sDocName = " + sDocName);
        String sRetPath;
        String sTempDoc;
        String sLanguage;
        String sCountry;

        if (sParentPath.length() == 0 || sParentPath.charAt(sParentPath.length() - 1) != '/' && sParentPath.charAt(sParentPath.length() - 1) != '\\') {
            sParentPath += '/';
        }

        logger.write (9, "OMACSUtil.getDocPath: rootPath=" +
               sParentPath + "locale=" + locale + "application=" + sApp +
               "document=" + sDocName);

        // Try specific locale path.
        sTempDoc = sParentPath;
        if ((sApp != null) && (sApp.length() > 0)) {
            sTempDoc += sApp + "/";
        }
        if (((sLanguage = locale.getLanguage()) != null) && (sLanguage.length() > 0)) {
            sTempDoc += sLanguage + "/";
        }
        if (((sCountry = locale.getCountry()) != null) && (sCountry.length() > 0)) {
            sTempDoc += sCountry + "/";
        }
        sTempDoc = sRetPath = sTempDoc + sDocName;

        // If locale did not exist, just look for locale's language.
        if (!fileExistsUnder(getOMAWWWRootPath(), getOMAWWWRootPath() + sTempDoc)) {
            sTempDoc = sParentPath;
            if ((sApp != null) && (sApp.length() > 0)) {
                sTempDoc += sApp + "/";
            }
            if (((sLanguage = locale.getLanguage()) != null) && (sLanguage.length() > 0)) {
                sTempDoc += sLanguage + "/";
            }
            sTempDoc = sRetPath = sTempDoc + sDocName;

            // Default to "en" if language did not exist.
            if (!fileExistsUnder(getOMAWWWRootPath(), getOMAWWWRootPath() + sTempDoc)) {
                sTempDoc = sParentPath;
                if ((sApp != null) && (sApp.length() > 0)) {
                    sTempDoc += sApp + "/";
                }
                sTempDoc += "en/";
                sTempDoc = sRetPath = sTempDoc + sDocName;
                if (!fileExistsUnder(getOMAWWWRootPath(), getOMAWWWRootPath() + sTempDoc)) {
                    sTempDoc = sParentPath;
                    if ((sApp != null) && (sApp.length() > 0)) {
                        sTempDoc += sApp + "/";
                    }
                    sTempDoc = sRetPath = sTempDoc + sDocName;
                    if (!fileExistsUnder(getOMAWWWRootPath(), getOMAWWWRootPath() + sTempDoc)) {
                        sTempDoc = sRetPath = sDocName;
                    }
                }
            }
        }

        return (sRetPath);
    }

    private boolean isUnder(String baseDir, String path) {
        if (path == null) {
            return false;
        }
        try {
            File base = new File(String.valueOf(baseDir)).getCanonicalFile();
            for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile()) {
                if (f.equals(base)) {
                    return true;
                }
            }
        } catch (IOException e) {
            logger.write(9, "OMACSUtil.isUnder: " + e.toString());
        }
        return false;
    }

    private boolean fileExistsUnder(String baseDir, String path) {
        return isUnder(baseDir, path) && new File(path).exists();
    }

    /**
     * True if path names a file strictly below the folder dir (canonical paths).
     */
    public static boolean isBelow(String dir, String path) {
        try {
            return new File(path).getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
    * Look up the help page mapped to the given html name in the help context XML file.
    */
    public synchronized String contextMapping(String contextfilepath, final String htmlfilename) {

        final String helpName = htmlfilename.replace(".html", "");
        helpContextName = null;
        File contextFilePath = new File(contextfilepath);

        if (!contextFilePath.exists()) {
            return null;
        }
        try{

            //get a factory
            SAXParserFactory spf = SAXParserFactory.newInstance();
            //get a new instance of parser
            SAXParser sp = spf.newSAXParser();

            //parse the file with a handler collecting the mapped name
            sp.parse(contextfilepath, new DefaultHandler(){

                boolean matched = false;
                public StringBuffer buffer = new StringBuffer();
                public void startElement(String uri, String localName,
                    String qName, Attributes attributes) throws SAXException {
                    buffer.setLength(0);
                    for (int i = 0; i < attributes.getLength(); i++) {
                        if (attributes.getQName(i).equalsIgnoreCase("key")) {
                            if (attributes.getValue(i).equalsIgnoreCase(helpName)) {
                                matched = true;
                            }
                        }
                    }
                }

                public void characters(char ch[], int start, int length) throws SAXException {
                    if (matched) {
                        buffer.append(ch, start, length);
                    }
                }

                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (matched) {
                        helpContextName = buffer.toString();
                        matched = false;
                    }
                }
            });


        } catch (Exception e) {

            OMALogging.getInstance().write(9, "OMACSUTIL:Error while parsing the help context.txt file" + e.getMessage());
            return null;
        }

        return helpContextName;

    }

    /**
    * get the TEMPLATE XSL path and file name, validate if requested
    */
    public synchronized String getTemplateXSLPathFile(String app,
                                         String pageType,
                                         String templateName,
                                         boolean validate) {
        StringBuffer sbFileName = new StringBuffer();

        logger.write(9, "OMACSUtil.getTemplateXSLPathFile: entry  app="+app+
            " type="+pageType+" name="+templateName+" validate="+validate);

        // add Web path
        sbFileName.append(getOMAXSLRootPath()).append(File.separatorChar);

        // add component name
        sbFileName.append(app).append(File.separatorChar);

        // add "template" directory
        sbFileName.append("template").append(File.separatorChar);

        // add pageType
        sbFileName.append(pageType).append(File.separatorChar);

        // add template name
        sbFileName.append(templateName);

        // validate file exists if validate flag is true
        String retval = sbFileName.toString();
        if (validate) {
            File xslFile = new File(retval);
            if (xslFile == null || !fileExistsUnder(getOMAXSLRootPath(), retval)) {
                logger.write(3, "OMACSUtil.getTemplateXSLPathFile: couldn't find "+retval);
                retval = null;
            }
        }
        sbFileName = null;
        return retval;
    }

    public synchronized String getGlobalLanguageXSLPathFile(Locale locale, String app,
                                                   boolean validate) {

      return getLanguageXSLPathFile(locale, app, null, "globals.xsl", validate);
    }

    public synchronized String getLanguageXSLPathFile(Locale locale, String app,
                                         String pageType,
                                         String templateName,
					 boolean validate) {
        StringBuffer sbFileName = new StringBuffer();

        logger.write(9, "OMACSUtil.getLanguageXSLPathFile: entry locale="+locale.toString()+" app="+app+" type="+pageType+" name="+templateName+" validate="+validate);

        // add Web path
        sbFileName.append(getOMAXSLRootPath()).append(File.separatorChar);

        // add apps name
        sbFileName.append(app).append(File.separatorChar);

        // add "template" directory
        sbFileName.append("template").append(File.separatorChar);

        // add language
        sbFileName.append(locale.getLanguage()).append(File.separatorChar);

        // add country
        sbFileName.append(locale.getCountry()).append(File.separatorChar);

	    // add pageType
        if (pageType != null) {
	            sbFileName.append(pageType).append(File.separatorChar);

	    }
	    //add template name
	    sbFileName.append(templateName);

        // validate file exists, try again with just language   
        String retVal = sbFileName.toString();
        File xslFile = new File(retVal);
            if (xslFile ==null || !fileExistsUnder(getOMAXSLRootPath(), retVal)) {
                logger.write(3, "OMACSUtil.getLanguageXSLPathFile: couldn't find "+retVal);
                sbFileName.setLength(0);
                sbFileName.append(getOMAXSLRootPath()).append(File.separatorChar);
                sbFileName.append(app).append(File.separatorChar);
                sbFileName.append("template").append(File.separatorChar);
                sbFileName.append(locale.getLanguage()).append(File.separatorChar);

		        if (pageType != null) {
		            sbFileName.append(pageType).append(File.separatorChar);
		        }
		        sbFileName.append(templateName);
                retVal = sbFileName.toString();
		        xslFile = new File(retVal);
		            if (xslFile ==null || !fileExistsUnder(getOMAXSLRootPath(), retVal)) {
                        logger.write(3, "OMACSUtil.getLanguageXSLPathFile: couldn't find "+sbFileName.toString());
		                if (validate) {
		                    retVal = null;
		                }
		            }
                }

        sbFileName = null;
        return retVal;
    }


    /**
    * Get the XSL document path.
    *
    * (appRoot is prepended to return value).
    */
    public String getXSLDocPath(Locale locale,
                                         String app,
                                         String pageType,
                                         String templateName) {


        return getXSLDocPathV(locale, app, pageType, templateName, false, false);
    }

    /**
    * Get the XSL document path.
    *
    * (appRoot is prepended to return value).
    */
    public String getXSLDocPathV(Locale locale,
                                         String app,
                                         String pageType,
                                         String templateName, boolean validate, boolean templateOnly) {
        File xslFile = null;
        String path = null;
        String docPath = null;
        String enDocPath = null;
        String languageDocPath = null;
        String enGlobalDocPath = null;
        String langGlobalDocPath = null;

        logger.write(9,"OMACSUtil.getXSLDocPathV:params locale="+locale+" app="+
            app+" type="+pageType+" name="+templateName+" validate="+validate);


        // get the template xsl
        docPath = getTemplateXSLPathFile(app, pageType, templateName, false);
        if (!fileExistsUnder(getOMAXSLRootPath(), docPath)) {
            logger.write (9, "OMACSUtil.getXSLDocPathV: failed to get template XSL: "+docPath);
            docPath = null;
        } else if (templateOnly) {
            // template only: no language substitution
            return(docPath);
        } else {
            // get english keyword substitution file
            enDocPath = getLanguageXSLPathFile(Locale.ENGLISH, app, pageType, templateName, false);
            if (!fileExistsUnder(getOMAXSLRootPath(), enDocPath)) {
                logger.write (9, "OMACSUtil.getXSLDocPathV: failed to get EN XSL:"+enDocPath);
                enDocPath = null;
            }

            languageDocPath = getLanguageXSLPathFile(locale, app, pageType, templateName, false);
            if (!fileExistsUnder(getOMAXSLRootPath(), languageDocPath)) {
                logger.write (9, "OMACSUtil.getXSLDocPathV: failed to get language XSL:"+languageDocPath);
                languageDocPath = null;
            }

            enGlobalDocPath = getGlobalLanguageXSLPathFile(Locale.ENGLISH, app, false);
            if (!fileExistsUnder(getOMAXSLRootPath(), enGlobalDocPath)) {
                logger.write (9, "OMACSUtil.getXSLDocPathV: failed to get EN Global XSL:"+enGlobalDocPath);
                enGlobalDocPath = null;
            }

            langGlobalDocPath = getGlobalLanguageXSLPathFile(locale, app, false);
            if (!fileExistsUnder(getOMAXSLRootPath(), langGlobalDocPath)) {
                logger.write (9, "OMACSUtil.getXSLDocPathV: failed to get Global XSL:"+langGlobalDocPath);
                langGlobalDocPath = null;
            }

            // build temporary include file for XSL
            path = buildTempXSL(docPath, enDocPath,
                                     languageDocPath,
                                     enGlobalDocPath, 
                                     langGlobalDocPath);
        }

        if (path == null) {

            path = getOMAXSLRootPath()+File.separator+
                   app+File.separator+
                   locale.getLanguage()+File.separator+
		   locale.getCountry()+File.separator+
                   pageType+File.separator+
                   templateName;
			   
			xslFile = new File(path);
            if (xslFile ==null || !xslFile.exists() ) {	
			//since we are not concerned about contry specific, this is just a fallback
		 
		 	   path = getOMAXSLRootPath()+File.separator+
                   app+File.separator+
                   locale.getLanguage()+File.separator+
                   pageType+File.separator+
                   templateName;
			   
			   xslFile = new File(path);
               if (xslFile ==null || !xslFile.exists() ) {
                  path = getOMAXSLRootPath()+File.separator+
                   app+File.separator+                   
                   pageType+File.separator+
                   templateName;
				   			   
				if (validate) {
					// validate file exists
					 xslFile = new File(path);
			            if (xslFile ==null || !xslFile.exists() ) {
			                path = null;
                            }
                     }
               }
            
	    } 
        }
		    xslFile = null;

        if (docPath == null && path != null && !isUnder(getOMAXSLRootPath(), path)) {
            path = null;
        }

        return(path);
    }

     public String buildTempXSL(String template, String enTemplate,
                                      String langTemplate,
                                      String enGlobalTemplate, 
                                      String langGlobalTemplate) {

        StringBuffer sbFileName = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sbFileName.append("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">");
	    String prefix = getFileTypeURLPrefix();
        sbFileName.append("<xsl:include href=\"").append(prefix).append(template).append("\" />");

        // add english template if found
        if (enTemplate != null) {
            sbFileName.append("<xsl:include href=\"").append(prefix).append(enTemplate).append("\" />");
        } else {
            logger.write(9, "OMACSUtil.buildTempXSL: failed to get english XSL");
        }

        // add language template if found
        if (langTemplate != null) {
            sbFileName.append("<xsl:include href=\"").append(prefix).append(langTemplate).append("\" />");
        } else {
            logger.write(9, "OMACSUtil.buildTempXSL: failed to get language XSL");
        }
        
        
        // add English globals XSL if found
        if (enGlobalTemplate != null) {
            sbFileName.append("<xsl:include href=\"").append(prefix).append(enGlobalTemplate).append("\" />");
        } else {
            logger.write(9, "OMACSUtil.buildTempXSL: failed to get English globals.xsl " +  "XSL");
        }
        
        
       // add language globals XSL if found
        if (langGlobalTemplate != null) {
            sbFileName.append("<xsl:include href=\"").append(prefix).append(langGlobalTemplate).append("\" />");
        } else {
            logger.write(9, "OMACSUtil.buildTempXSL: failed to get language globals.xsl " + "XSL");
        }
        
        sbFileName.append("</xsl:stylesheet>");
        String retVal = sbFileName.toString();
        logger.write(9, "OMACSUtil.buildTempXSL: XSL input="+retVal);
        return (retVal);
    }

    /**
    * Get the XSL document path. top xsl file searched under skins, if not found then search outside skins.
    */
    public String getXSLDocPath(Locale locale,
                                         String app,
                                         String pageType,
                                         String skin,
                                         String xslDocName) {


      logger.write(7,"OMACSUtil.getXSLDocPath entry: App=" + app + " Type=" + pageType + " Skin=" + skin + "XSLName=" + xslDocName);

      if (null != skin && !skin.isEmpty()){
        String docPath = getTemplateXSLPathFile(app, pageType + "/skins/" + skin, xslDocName, false);

        if (fileExistsUnder(getOMAXSLRootPath(), docPath)) {
            String enDocPath = getLanguageXSLPathFile(Locale.ENGLISH, app, pageType + "/skins/" + skin, xslDocName, false);
            if (!fileExistsUnder(getOMAXSLRootPath(), enDocPath)) {
                logger.write (9, "OMACSUtil.getXSLDocPath: failed to get EN XSL:"+enDocPath);
                enDocPath = null;
            }

            String languageDocPath = getLanguageXSLPathFile(locale, app, pageType + "/skins/" + skin, xslDocName, false);
            if (!fileExistsUnder(getOMAXSLRootPath(), languageDocPath)) {
                logger.write (9, "OMACSUtil.getXSLDocPath: failed to get language XSL:"+languageDocPath);
                languageDocPath = null;
            }

            String enGlobalDocPath = getGlobalLanguageXSLPathFile(Locale.ENGLISH, app, false);
            if (!fileExistsUnder(getOMAXSLRootPath(), enGlobalDocPath)) {
                logger.write (9, "OMACSUtil.getXSLDocPath: failed to get Global XSL:"+enGlobalDocPath);
                enGlobalDocPath = null;
            }

            String langGlobalDocPath = getGlobalLanguageXSLPathFile(locale, app, false);
            if (!fileExistsUnder(getOMAXSLRootPath(), langGlobalDocPath)) {
                logger.write (9, "OMACSUtil.getXSLDocPath: failed to get Global XSL:"+langGlobalDocPath);
                langGlobalDocPath = null;
            }

            return buildTempXSL(docPath, enDocPath, languageDocPath, enGlobalDocPath, langGlobalDocPath);
        }

        String path = getOMAXSLRootPath()+ "/" +
                   app + "/" +
                   locale.getLanguage()+ "/" +
                   locale.getCountry()+ "/" +
                   pageType+ "/" +
                   "skins/" +
                   skin+ "/" +
                   xslDocName;

        if (fileExistsUnder(getOMAXSLRootPath(), path)) {
            return path;
        }

        path = getOMAXSLRootPath()+ "/" +
                   app + "/" +
                   locale.getLanguage()+ "/" +
                   pageType+ "/" +
                   "skins/" +
                   skin+ "/" +
                   xslDocName;

        if (fileExistsUnder(getOMAXSLRootPath(), path)) {
            return path;
        }

        path = getOMAXSLRootPath()+ "/" +
                   app + "/" +
                   pageType+ "/" +
                   "skins/" +
                   skin+ "/" +
                   xslDocName;

        if (fileExistsUnder(getOMAXSLRootPath(), path)) {
            return path;
        }
       }
       return (getXSLDocPath(locale, app, pageType, xslDocName));
      }

    /**
    * get the OMA private ini file path
    */
    public synchronized String getOMAPrivateIniPath() {

        if(omaPrivateIniPath == null){
            omaPrivateIniPath = getCSDAData("getprivateini", "", "Path");
        }

        return omaPrivateIniPath;
    }

    public synchronized String getOEMInfo() {

        oemInfo = getCSDAData("getoeminfo", "", "Name");
        return oemInfo;
    }


    public synchronized String getOEMInfo(String systemId) {
        oemInfo = getCSDAData("getoeminfo", systemId, "Name");
        return oemInfo;
    }


    public synchronized void resetOEMInfo() {
        oemInfo = null;
    }


    public synchronized void setOEMInfo() {
        oemInfo = null;
    }

    public synchronized String getOEMDisplayName() {

        oemDisplayName = getCSDAData("getoeminfo", "", "Name", "display");
        return oemDisplayName;
    }


    public synchronized String getOEMDisplayName(String sysIdInfo) {
        oemDisplayName = getCSDAData("getoeminfo", sysIdInfo, "Name", "display");
        return oemDisplayName;
    }

    public synchronized String getProductVersion() {
        if (productVersion == null) {
            productVersion = getCSDAData("getaboutinfo", "", "ProductVersion");
        }
        return productVersion;
    }


    public synchronized String getProductVersion(String sysIdInfo) {
        if (productVersion == null) {
            productVersion = getCSDAData("getaboutinfo", sysIdInfo, "ProductVersion");
        }
        return productVersion;
    }

    public synchronized String getProductName() {

        productName = getCSDAData("getoeminfo", "", "ProdName");
        return productName;
    }


    public synchronized String getProductName(String sysIdInfo) {
        productName = getCSDAData("getoeminfo", sysIdInfo, "ProdName");
        return productName;
    }

    public synchronized String getOEMTitleCompanyName() {

        oemTitleCompanyName = getCSDAData("getoeminfo", "", "OEMTitleCompanyName");
        return oemTitleCompanyName;
    }

    public synchronized String getOEMTitleCoreProductName() {

        oemTitleCoreProductName = getCSDAData("getoeminfo", "", "OEMTitleCoreProductName");
        return oemTitleCoreProductName;
    }


    public synchronized int appendToCmdLog(int CmdId, String UserInfo,
                                           String Source, String CmdDesc,
                                           int Type) {
        int rval = -1;
        String response = null;
        String strCmdLog = "CmdLog";

        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

        final String cmds[] = {"omacmd=appendtocmdlog",
                               "cmdId=" + CmdId,
                               "omausrinfo=" + UserInfo,
                               "source=" + Source,
                               "cmddesc=" + CmdDesc,
                               "type=" + Type};

        response = OMACSSendCmdToDA("csda", cmds);

        xml = xml + response;

        rval = getIntFromXML(xml, strCmdLog);

        return (rval);
    }

    public synchronized int appendToCmdLog(HttpServletRequest request,
                                           int CmdId, String UserInfo,
                                           String Source, String CmdDesc,
                                           int Type) {
        int rval = -1;
        String response = null;
        String strCmdLog = "CmdLog";

        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

        final String cmds[] = {"omacmd=appendtocmdlog",
                               "cmdId=" + CmdId,
                               "omausrinfo=" + UserInfo,
                               "source=" + Source,
                               "cmddesc=" + CmdDesc,
                               "type=" + Type};
        try{
             response = OMAWPUtil.sendCmdtoDA(request, "csda", cmds);
           xml = xml + response;

           rval = getIntFromXML(xml, strCmdLog);
        }catch(Exception e){OMALogging.getInstance().write (9, "OMACSUtil.java: appendtoCMDLog -" +  e.getMessage());
            e = null;
        }
     
        return (rval);
    }

    public synchronized void logSecurityViolation(HttpServletRequest request) {                                                     
        String UserInfo = null;
        
        HttpSession session = request.getSession();
        if (session != null) {
            Object userInfo = session.getAttribute("UserInfo");
            
            UserInfo = (userInfo == null) ? "" : userInfo.toString();
            
            appendToCmdLog(request, OMACSDef.OMA_CMDLOG_SESSION_INVALIDATED,
                                        UserInfo, "CSDA", "<securityViolation>true</securityViolation>", OMACSDef.OCSLOG_TYPE_ERROR);
        }
        session= null;
    }

     //check upload path
    public boolean isValidUploadFilePath(String baseDir, String userDir, String fileName) {
        boolean valid = true;
        try {
            String cBase = new File(baseDir).getCanonicalPath();
            String fullUserPath = baseDir + File.separator + userDir;
            String cUser = new File(fullUserPath).getCanonicalPath();

            // the user path must be the base directory or lie below it
            String cBasePrefix = cBase.endsWith(File.separator) ? cBase : cBase + File.separator;
            if (!cUser.equals(cBase) && !cUser.startsWith(cBasePrefix)) {
                valid = false;
            }
            // and the file must lie below the user path
            if (!isBelow(fullUserPath, fullUserPath + File.separator + fileName)) {
                valid = false;
            }

            Pattern p = Pattern.compile("^(?![\\\\|/|:|\\.])");
            Matcher m = p.matcher(fileName);
            if (!m.find()) {
                valid = false;
            }
        } catch (Exception ioe) {
            StringBuffer logMsg = new StringBuffer();
            logMsg.append("UploadServlet.isValideUploadFilePath: Failed to validate the user input.");
            logMsg.append("basePath:"+baseDir);
            logMsg.append(" ,inputDirName:"+userDir);
            logMsg.append(",inputFile: "+fileName);
            logMsg.append(", Error:"+ioe);
            OMALogging.getInstance().write(1, logMsg.toString());
            logMsg = null;
            valid = false;
        }
        
        return valid;
    }
    public synchronized String getAstrFromXML(String xml, String tag) {
        GenericXMLParser outputXML =
                                                    new GenericXMLParser("astring", xml, tag);
        
        return outputXML.get_astring();

    }

    public synchronized String getUstrFromXML(String xml, String tag) {
        GenericXMLParser outputXML =
                                                    new GenericXMLParser("ustring", xml, tag);

        return outputXML.get_ustring();

    }

    public synchronized int getIntFromXML(String xml, String tag) {
        GenericXMLParser outputXML =
                                                    new GenericXMLParser("s32", xml, tag);

        return outputXML.get_s32();

    }

   public synchronized long getLongFromXML(String xml, String tag) {
        GenericXMLParser outputXML =
                                                    new GenericXMLParser("u32", xml, tag);

        return outputXML.get_u32();

    }

	public synchronized String getOSLocale() {
		if(osLocale == null){
			osLocale = getCSDAData("getoslocale","","OSLocaleName");
		}
		return osLocale;
	}
	
	 
	public synchronized String getOSLanguage() {
            if(osLanguage == null){
                osLanguage = getCSDAData("getoslanguage","","Language");
            }
            return osLanguage;
        }

       
       public synchronized String getOSCountry() {
            if(osCountry == null){
                osCountry = getCSDAData("getoscountry","","Country");
            }
            return osCountry;
        }          
       
       public synchronized String getOEMInfoXML() {
            return getOEMInfoXML(null); 
       }
       
       public synchronized String getOEMInfoXML(String sysIdInfo) {
            if( sysIdInfo == null ) {
               sysIdInfo = "";
            }
            String brand = OMACSUtil.getInstance().getBrandFor("127.0.0.1");
            String cmds[] = {   "omacmd=getoeminfo",
                                        "ProductID=" + sysIdInfo.toLowerCase(),
                                        "Brand=" + brand
                                    };
            oemInfoXml = OMACSSendCmdToDA("csda", cmds);

            return oemInfoXml;
       }

       public synchronized String getOEMInfoXML(String sysIdInfo, String brand, HttpServletRequest request) {
           if( sysIdInfo == null ) {
                sysIdInfo = "";
            }

           // use the brand passed by the caller instead of the previously determined brand
           String cmds[] = {   "omacmd=getoeminfo",
                                        "ProductID=" + sysIdInfo.toLowerCase(),
                                        "Brand=" + brand
                                    };
            try {
                   
                     oemInfoXml = OMAWPUtil.sendCmdtoDA(request, "csda", cmds);
               } catch (InvalidRequestException ire) {
               OMALogging.getInstance().write(9, "OMACSUtil.getOEMInfoXML(String,String,HttpServletRequest): Exception occured:" + ire.getMessage() );
                 } catch (InvalidResponseException ire) {
               OMALogging.getInstance().write(9, "OMACSUtil.getOEMInfoXML(String,String,HttpServletRequest): Exception occured:" + ire.getMessage() );
               }
                return oemInfoXml;
          }


       public synchronized void resetOEMInfoXML() {
           oemInfoXml = null;
       }

     private boolean execCommand (String command[])
     {
         OMALogging.getInstance().write(1, "OMACSUtil.execRuntimeCmd: Entering function");
         try {
             int exitValue;
             Process proc = Runtime.getRuntime().exec(command);
             try {
                 proc.waitFor();
             } catch (InterruptedException e) {
                 OMALogging.getInstance().write(1, "OMACSUtil.execRuntimeCmd: ExitValue " +       e.toString() );
                 return false;
             }
             exitValue = proc.exitValue();
             OMALogging.getInstance().write(1, "OMACSUtil.execRuntimeCmd: ExitValue " + exitValue);
         }
         catch( Exception e ) {
                 OMALogging.getInstance().write(1, "OMACSUtil.execRuntimeCmd: IOException " + e.toString());
         return false;
         }
         return true;
     }

     /*
      * This function splits a strCommand string into tokens and executes it.
      */
     public boolean execRuntimeCmd (String strCommand)
     {
         OMALogging.getInstance().write(1, "OMACSUtil.execRuntimeCommand: Command " + strCommand);

             // build token list
             StringTokenizer sToken = new StringTokenizer(strCommand, " ");
             String[]    cmdStrings = new String[sToken.countTokens()];
         int         index = 0;

         while( sToken.hasMoreTokens() ) {
             cmdStrings[index] = sToken.nextToken();
             OMALogging.getInstance().write(1, "OMACSUtil.execRuntimeCmd: Command token " + index + " :" + cmdStrings[index]);
             ++index;
         }

         return execCommand(cmdStrings);
     }

    public String getLocationAttributes(OMAUserPreferences userPrefs, Locale currLocale) {
        StringBuffer sb = new StringBuffer();
        sb.append("skin='");
        sb.append(userPrefs.getSkin());
        sb.append("' scheme='");
        sb.append(userPrefs.getScheme());
        sb.append("' language='");
        sb.append(currLocale.getLanguage());
        sb.append("' country='");
        sb.append(currLocale.getCountry());
        sb.append("'");
        return sb.toString();
    }
    
     /**
    * Get the CSDA Information. 
    * 
    */
    public String getCSDAData(String strCmd, String sysId, String tagName) {
    	
		String xml = null;
		xml = fetchCsdaXml(strCmd, sysId);
		return getAstrFromXML(xml, tagName);
    }
    
    /**
     * Get the CSDA Information. 
     * 
     */
		public String getCSDAData(String strCmd, String sysId, String tagName, String protection) {
			GenericXMLParser xmlParser = null;
			String xml = null;
		
			xml = fetchCsdaXml(strCmd, sysId);
			xmlParser = new GenericXMLParser("astring", xml, tagName, protection);
			return xmlParser.get_astring();
		}

		private String fetchCsdaXml(String strCmd, String sysId) {
			StringBuffer oemDataBuffer = new StringBuffer("");
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OMA>";
			String strOemCmd = "getoeminfo";
			final String[] cmds = { "omacmd=" + strCmd };
			
			// OEM INFO is returning XML
			if (strCmd.compareTo(strOemCmd) == 0) {
			    oemDataBuffer.append(xml).append(getOEMInfoXML(sysId));
			} else if (strCmd.compareTo("getaboutinfo") == 0) {
			    if( sysId == null ) sysId = "";
                String brand = OMACSUtil.getInstance().getBrandFor("127.0.0.1");
                final String aboutcmds[] = {   "omacmd=" + strCmd,
												"ProductID=" + sysId,
												"Brand=" + brand
                };
                oemDataBuffer.append(xml).append(
                    OMACSSendCmdToDA("csda", aboutcmds));
			} else {
			    oemDataBuffer.append(xml).append(
			        OMACSSendCmdToDA("csda", cmds));
			}
			
			xml = oemDataBuffer.append("</OMA>").toString();
			
			logger.write(5, "OMACSUtil.getCSDADataXML: " + xml);
			return xml;
		}

    
    public String OMACSSendCmdToDA (String type, String cmds[]) {
        int i = 0;
        int length;
        String output = "";
        final String[] modifiedCmds;

        try {
            IOMADataBridge dataBridgeInstance = DataBridgeBroker.getInstance().getDataBridge(type);
            length = cmds.length;
            modifiedCmds = new String[length + 2];
            for( i = 0; i < length; i++ ) modifiedCmds[i] = cmds[i];

            modifiedCmds[i++] = "omausrmask=1";
            modifiedCmds[i++] = "omausrinfo=OMACSUser";

            try{
                output += dataBridgeInstance.sendCmd(modifiedCmds);
            }
            catch (InvalidRequestException ire) {
                logger.write (1, "OMACSUtil.OMACSSendCmdToDA: InvalidRequestException: " + ire.toString());
            }
        } catch (InitializationException e) {
        logger.write (1, "OMACSUtil.OMACSSendCmdToDA: Initialization Exception" + e.toString());
        }
        return output;
    }

    public String OMACSSendCmdToDA (String type, String cmds[], Object session) {
        int i = 0;
        int length;
        String output = "";
        final String[] modifiedCmds;
        
        try {
            IOMADataBridge dataBridgeInstance = DataBridgeBroker.getInstance().getDataBridge(type);
            length = cmds.length;
            modifiedCmds = new String[length + 2];
            for( i = 0; i < length; i++ ) modifiedCmds[i] = cmds[i];

            modifiedCmds[i++] = "omausrmask=1";
            modifiedCmds[i++] = "omausrinfo=OMACSUser";

            try {
                output += dataBridgeInstance.sendCmd(modifiedCmds, session);
            }
            catch (InvalidRequestException ire) {
                logger.write (1, "OMACSUtil.OMACSSendCmdToDA: InvalidRequestException: " + ire.toString());
            }
        } catch (InitializationException e) {
        logger.write (1, "OMACSUtil.OMACSSendCmdToDA: Initialization Exception" + e.toString());
        }
        return output;
    }

    public int CompareVersions (String Version1, String Version2) {
        String str1 = "";
        String str2 = "";
        int num1, num2;
        String numStr1;
        String numStr2;

        // if no dot, then treat the whole string as numberic
        // otherwise chop off int bits and compare & recurse

        if( Version1.indexOf( '.' ) != -1 ) {
            numStr1 = Version1.substring( 0, Version1.indexOf( '.' ) );
            str1 = Version1.substring( Version1.indexOf( '.' ) + 1 );
        } else {
            numStr1 = Version1;
        }

        if( Version2.indexOf( '.' ) != -1 ) {
            numStr2 = Version2.substring( 0, Version2.indexOf( '.' ) );
            str2 = Version2.substring( Version2.indexOf( '.' ) + 1 );
        } else {
            numStr2 = Version2;
        }

        try {
            num1 = Integer.valueOf( numStr1 ).intValue();
            num2 = Integer.valueOf( numStr2 ).intValue();

            if( num1 > num2 )
                return 1;
            else if( num1 < num2 )
                return -1;
            if( (str1.equals( "" )) && (str2.equals( "" )) )
                return 0;
            else
                return CompareVersions( str1, str2 );
        } catch( NumberFormatException e) {
            if( numStr1.compareTo( numStr2 ) < 0 ) {
                return -1;
            } else if( numStr1.compareTo( numStr2 ) > 0 ) {
                return 1;
            } else if( (str1.equals( "" )) && (str2.equals( ""  )) )
                return 0;
            else
                return CompareVersions( str1, str2 );
        }
    }

    public void killDirectory(File dir) {
        int ii;
        String files_list[] = null;
        File workingDir;
        if( dir.isDirectory() ) {
            // get the list of files and kill'em all
            files_list = dir.list();
            for( ii = 0; ii < files_list.length; ii++ ) {
                workingDir = new File( dir.getAbsolutePath() + File.separator + files_list[ii] );
                if( workingDir.isDirectory() )
                    killDirectory( workingDir );
                else
                    workingDir.delete();
            }
        }
        dir.delete();  //removes directory
    }
    
    // return a string where XML reserved characters (i.e., '<', '&', '>', ''', '"')
    // are replaced by an XML entity prefixed by & and suffixed by ;
    public synchronized String convertXMLReservedChars(String theString) {
        String retval = null;
        if (theString != null) {
            int len = theString.length();
            char[] inChars = new char[len];
            int numNeeded = 0;
            // count the entity lengths and the number of special chars
            int numSpecialChars = 0;
            theString.getChars(0, len, inChars, 0);
            for (int i = 0; i < len; i++) {
                switch (inChars[i]) {
                case '"':
                     numNeeded += 6;
                     numSpecialChars++;
                     break;
                case '\'':
                     numNeeded += 6; // &apos;
                     numSpecialChars++;
                     break;
                case '&':
                     numNeeded += 5;//  &amp;
                     numSpecialChars++;
                     break;
                case '<':
                     numNeeded += 4; //  &lt;
                     numSpecialChars++;
                     break;
                case '>':
                     numNeeded += 4; //  &gt;
                     numSpecialChars++;
                     break;
               }
            }
            if (numSpecialChars == 0) {
                retval = theString; // nothing changes, no allocation necessary
            } else {
                int outLen = len - numSpecialChars + numNeeded;
                char[] outChars = new char[outLen];                                                                                                                                        
                for (int i = 0, j = 0; i < len && j < outLen; i++) {
                    switch (inChars[i]) {
                    case '"':
                         outChars[j++] = '&';
                         outChars[j++] = 'q';
                         outChars[j++] = 'u';
                         outChars[j++] = 'o';
                         outChars[j++] = 't';
                         outChars[j++] = ';';
                         break;
                    case '\'':
                         outChars[j++] = '&';
                         outChars[j++] = 'a';
                         outChars[j++] = 'p';
                         outChars[j++] = 'o';
                         outChars[j++] = 's';
                         outChars[j++] = ';';
                         break;
                    case '&':
                         outChars[j++] = '&';
                         outChars[j++] = 'a';
                         outChars[j++] = 'm';
                         outChars[j++] = 'p';
                         outChars[j++] = ';';
                         break;
                    case '<':
                         outChars[j++] = '&';
                         outChars[j++] = 'l';
                         outChars[j++] = 't';
                         outChars[j++] = ';';
                         break;

                    case '>':
                         outChars[j++] = '&';
                         outChars[j++] = 'g';
                         outChars[j++] = 't';
                         outChars[j++] = ';';
                         break;
                    default:
                         outChars[j++] = inChars[i];
                    }
                }
                retval = new String(outChars);
                outChars = null;
            }
            inChars = null;
        }
        return(retval);
    }

    
    public  String checkLanguageSupported(String categoryName, Locale currLocale) {
            
        String refinedXml = null;

        logger.write(7, "OMACSUtil.checkLanguageSupported: original " + categoryName);
         try {
             DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
             DocumentBuilder db = dbf.newDocumentBuilder();

             String wrappedXml = "<PreXML>" + categoryName + "</PreXML>";
             InputSource is = new InputSource(new StringReader(wrappedXml));
             Document catdoc = db.parse(is);
   
             NodeList prodNodes = catdoc.getElementsByTagName("Product");
             int numProdNodes = prodNodes.getLength();
             NodeList prodIDNodes;
             Node prodNode, prodIDNode, prodIDTextNode;
             NodeList prodnodeChilds;
             int numprodnodeChilds;
             Node prodnodeChild, prodParentNode;
             String prodId = "";
             String langSupported = "";
             OMADiscovery omaDiscovery = new OMADiscovery();                     

             for(int i=0; i < numProdNodes; i++) {
                     prodIDNode = null;
                     prodNode = prodNodes.item(i);
                     prodnodeChilds = prodNode.getChildNodes();
                     numprodnodeChilds = prodnodeChilds.getLength();
                     for (int j=0; j < numprodnodeChilds; j++) {

                             prodnodeChild = prodnodeChilds.item(j);
                             if (prodnodeChild.getNodeName().equalsIgnoreCase("ID")) {
                                 prodIDNodes = prodnodeChild.getChildNodes();
                                 for(int k=0; k <  prodIDNodes.getLength(); k++) {
                                     prodIDTextNode = prodIDNodes.item(k);
                                     if (prodIDTextNode.getNodeType() == Node.TEXT_NODE) {
                                         prodId =  prodIDTextNode.getNodeValue();
                                         break;
                                     }
                                 }
                                 langSupported =  omaDiscovery.getProgramIniData(prodId,"languages");
                                 if( (langSupported != null)
                                     && (langSupported.length() != 0)
                                         && (!currLocale.getLanguage().equalsIgnoreCase(langSupported)) ) {
                                         prodParentNode = prodNode.getParentNode();
                                         prodParentNode.removeChild(prodNode);
                                         i--;numProdNodes--;
                                 }
                             }
                     }
             }

             OutputFormat of = new OutputFormat();
             StringWriter sw = new StringWriter();
             XMLSerializer serializer = new XMLSerializer(sw, of);                     

             serializer.serialize(catdoc);
   
             refinedXml = sw.toString();
             refinedXml = refinedXml.substring(refinedXml.indexOf("<PreXML>") + 8);
             refinedXml = refinedXml.substring(0,refinedXml.indexOf("</PreXML>"));
             logger.write(7, "OMACSUtil.checkLanguageSupported: refined " + refinedXml);
         }
         catch (ParserConfigurationException e) {
            logger.write(1, "OMACSUtil.checkLanguageSupported: Error in creating DOM: " + e.getMessage());
             return categoryName;
         }
         catch (SAXException e){
            logger.write(1, "OMACSUtil.checkLanguageSupported: Error in parsing: " + e.getMessage());
             return categoryName;
         }
         catch (java.io.IOException e){
            logger.write(1, "OMACSUtil.checkLanguageSupported: Error in reading URI: " + e.getMessage());
             return categoryName;
         }
         
         return refinedXml;
     }
     
     public String filterComponent(String categoryName, 
		String componentName, String elementName, String componentCount) {
         
        String refinedXml = null;

        logger.write(7, "OMACSUtil.filterComponent: original " + categoryName);
         try {
             categoryName = "<PreXML>" + categoryName + "</PreXML>";
             InputSource is = new InputSource(new StringReader(categoryName));
	     DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
             DocumentBuilder db = dbf.newDocumentBuilder();
             Document catdoc = db.parse(is);
   
             NodeList sysNodes = catdoc.getElementsByTagName(elementName);
             int numSysNodes = sysNodes.getLength();
             Node sysNode, sysNodeChild, sysParentNode, childTextNode;
             NodeList sysNodeChilds, childTextNodes;
             int numsysNodeChild, childTxtNodeLen;
	     boolean matched = false;
	     Node sysNameAttribute;
	     NamedNodeMap sysNodeAttributes;

              //iterating all Subsystems to remove the child nodes whose text matches the given component name
              for(int i=0; i < numSysNodes; i++) {
                     sysNode = sysNodes.item(i);
                     sysNodeChilds = sysNode.getChildNodes();
                     numsysNodeChild = sysNodeChilds.getLength();
                     for (int j = 0; j < numsysNodeChild; j++) {
                   	    sysNodeChild = sysNodeChilds.item(j);
		            childTextNodes = sysNodeChild.getChildNodes();
			    matched = false;
                            for (int k = 0; k < childTextNodes.getLength(); k++) {
			        childTextNode = childTextNodes.item(k);
				if (childTextNode.getNodeType() == Node.TEXT_NODE
				        && componentName.equalsIgnoreCase(childTextNode.getNodeValue())) {
					matched = true;
				    break;
				}
                            }         
			    if(matched) {
		                    sysParentNode = sysNodeChild.getParentNode();
		                    sysParentNode.removeChild(sysNodeChild);
			            numsysNodeChild--; j--;

				    if(componentCount != null) {
					sysNameAttribute = null;
					sysNodeAttributes = sysNode.getAttributes();
					if(sysNodeAttributes != null) {
						sysNameAttribute = sysNodeAttributes.getNamedItem(componentCount);
                                        sysNameAttribute.setNodeValue((new Integer (Integer.parseInt(sysNameAttribute.getNodeValue()) -1)).toString());
					}
					sysNameAttribute = null;
				    }
			    }
                     }  
             }

             OutputFormat of = new OutputFormat();
             StringWriter sw = new StringWriter();
             XMLSerializer serializer = new XMLSerializer(sw, of);                     

             serializer.serialize(catdoc);
   
             refinedXml = sw.toString();
	     if(refinedXml.indexOf("?>") > 0) {
		refinedXml = refinedXml.substring(refinedXml.lastIndexOf("?>") + 2);
	     }
	     logger.write(7, "OMACSUtil.filterComponent: original " + refinedXml);

	     if(refinedXml.compareTo("<PreXML/>") == 0 || refinedXml.compareTo("<PreXML></PreXML>") == 0) {
             	refinedXml = categoryName.substring(categoryName.indexOf("<PreXML>") + 8);
             	refinedXml = refinedXml.substring(0,refinedXml.indexOf("</PreXML>"));
	     } else {
              	refinedXml = refinedXml.substring(refinedXml.indexOf("<PreXML>") + 8);
              	refinedXml = refinedXml.substring(0,refinedXml.indexOf("</PreXML>"));
	     } 
       	
         }
         catch (ParserConfigurationException e) {
            logger.write(7, "OMACSUtil.filterComponent: Error in creating DOM: " + e.getMessage());
             return categoryName;
         }
         catch (SAXException e){
            logger.write(7, "OMACSUtil.filterComponent: Error in parsing: " + e.getMessage());
             return categoryName;
         }
         catch (java.io.IOException e){
            logger.write(7, "OMACSUtil.filterComponent: Error in reading URI: " + e.getMessage());
             return categoryName;
         }
         return refinedXml;
     }

     public String getFileTypeURLPrefix() {
  	    String version = System.getProperty("java.version");
  	    double ver;

  	    if(version != null)
  	    {
  		    try {
  		    ver = (new Double(version.substring(0,version.lastIndexOf('.')))).doubleValue();
  
  		    if(ver == 0 || ver >= 1.2) {
  		    	return "file:///";
  		    } else {
  		    	return "file:/";
  		    }
  		}
  		catch (Exception e)
  		{
  		    return "file:///";  
  		}
  	    }

  	    return "file:///";
           
     }
     
     private String bytesToHex(byte[] b){

         StringBuffer buf = new StringBuffer();

         for (int j = 0; j < b.length; j++) {

             buf.append(b[j]&0xFF);
         }

         return buf.toString();
     }
     

    public String md5(final String message) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return bytesToHex(md.digest(message.getBytes()));
        }catch(Exception ex){
            logger.write(1,"Error in hashing:" + ex.toString());
        }
        return null;
    }

    public String shaDigest(final String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return bytesToHex(md.digest(message.getBytes()));
        }catch(Exception ex){
             logger.write(1,"Error in hashing-Sha-1:" + ex.toString());
        }
        return null;
    }

    // This method checks whether entry does not contain any
    // special or illegal characters
    public static String getValidEntry(String input) {
        String allowedChars = "[a-zA-Z_0-9- .]*";
        String retString = input;
        if ((input != null) && !input.matches (allowedChars)) retString = null;
        return retString;
    }

    // This method checks CRLF attacks.
    public static String clearCRLF(String input) {
        String disallowedChars = "[^\t\n\r\f\b]*";
        String retString = input;
        if ((input != null) && (!input.matches (disallowedChars)
                                         || (input.indexOf("%09") != -1)
                                         || (input.toLowerCase().indexOf("%0a") != -1)
                                         || (input.toLowerCase().indexOf("%0d") != -1)
                                         || (input.indexOf("%08") != -1))) {
               retString = null;
        }
        return retString;
    }


    // This method checks whether a string is a number format
    public static boolean isValidNumber(String str) {
        try {
        Integer.parseInt(str);
        return true;
        } catch (Exception ex) {
        return false;
        }
    }

    // Checks if IP address is v6 format
    public static boolean isIPv6(String ipAddr) {

        if( ipAddr.contains(":") ){
            return true;
        }
        else {
            return false;
        }
    }
    
    public static String getFormattedDate (long date) {
    	String sDate = new Date(date * 1000).toString();
    	// remove the time zone from the date string
 	int index = -1;
 	int index2 = -1;
	if (-1 != (index = sDate.lastIndexOf (" "))) {
	    if (-1 != (index2 = sDate.lastIndexOf (" ", index - 1))) {
		sDate = sDate.substring (0, index2) + sDate.substring (index);
	    }
	}
    	return sDate;
    }

    public static String getFormattedDateinTimezone(long posixTime, int timezoneOffsetSeconds) {
        String sDate = "";
        String[] tzIDs = null;
        String tzID = null;

        if (timezoneOffsetSeconds == -1) {
            return OMACSUtil.getFormattedDate(posixTime);
        }

        tzIDs = TimeZone.getAvailableIDs(-1*(timezoneOffsetSeconds*1000));

        if (tzIDs.length > 0){
            tzID = TimeZone.getTimeZone(tzIDs[0]).getID();
        } else {
            tzID = TimeZone.getDefault().getID();
            OMALogging.getInstance().write(9, "OMACSUtil.getFormattedDateinTimezone: Default to DWS timezone:" + tzID);
        }

        SimpleDateFormat df = new SimpleDateFormat();
        df.setTimeZone(TimeZone.getTimeZone(tzID));
        df.applyPattern("EEE MMM dd HH:mm:ss yyyy");
        sDate = df.format(new Date(posixTime * 1000));
        df = null;

        return sDate;
    }
    
     public static String[] getFormattedDateinNativeTimezone(long[] posixTime, HttpServletRequest request) {
        String[] sDate = null;
		String time="";
        String labelOutput = null;
        String xmlStart = "<OMA>";
        String xmlEnd = "</OMA>";
		
		if(null == posixTime || 0 == posixTime.length)
			return null;

        final String[] cmds = new String[posixTime.length + 1];
        cmds[0] = "omacmd=gettimeinastr";
        for (int iIndex = 0; iIndex < posixTime.length; iIndex++) {
          cmds[iIndex + 1] = "longtime" + iIndex + "=" + posixTime[iIndex];
          OMALogging.getInstance().write(9, "OMACSUtil.getFormattedDateinNativeTimezone: input:" + cmds[iIndex + 1]);
        }
        try {								
            labelOutput =  OMAWPUtil.sendCmdtoDA(request, "csda", cmds);			
        } catch (InvalidRequestException ire) {
               OMALogging.getInstance().write(9, "OMACSUtil.getFormattedDateinNativeTimezone: Exception occured:" + ire.getMessage() );
        } catch (InvalidResponseException ire) {
               OMALogging.getInstance().write(9, "OMACSUtil.getFormattedDateinNativeTimezone: Exception occured:" + ire.getMessage() );
        }

        if (null != labelOutput && !labelOutput.isEmpty()) {
            sDate = new String[posixTime.length];
            for (int iIndex = 0; iIndex < posixTime.length; iIndex++) {
                time = "displaytime" + iIndex;
                GenericXMLParser xmlParser = new GenericXMLParser("astring", xmlStart + labelOutput + xmlEnd, time);
                if(null == xmlParser) {
                	return sDate;
                }
                sDate[iIndex] = xmlParser.get_astring();
                OMALogging.getInstance().write(9, "OMACSUtil.getFormattedDateinNativeTimezone: output:" + sDate[iIndex]);
            }
        }

        return sDate;
    }
    
    public static String getFormattedDate () {
    	String sDate = new Date().toString();
    	// remove the time zone from the date string
 	int index = -1;
 	int index2 = -1;
	if (-1 != (index = sDate.lastIndexOf (" "))) {
	    if (-1 != (index2 = sDate.lastIndexOf (" ", index - 1))) {
		sDate = sDate.substring (0, index2) + sDate.substring (index);
	    }
	}
    	return sDate;
    }

    public String getSigningAlgorithm(boolean displayCompatibleSigAlgorithms){
        String signingAlgo = null;
        try{
                    final String[] cmds = { "omacmd=getcurrentsignalgorithm",
            "default="+ displayCompatibleSigAlgorithms};
                  signingAlgo = OMACSSendCmdToDA ("csda", cmds);

                   }catch (Exception e){
                   OMALogging.getInstance().write(9 , "OMACSUtil - getSigningAlgorithm() - Exception occured :" + e.getMessage() );
            }
         OMALogging.getInstance().write(9, "OMACSUtil.getSigningAlgorithm:"+signingAlgo);
        return signingAlgo;
     }

    public String getSupportedSigningAlgorithms(){
        String supportedAlgos = null;
        try{
            final String[] cmds = { "omacmd=getsupportedsignalgorithms"};
		    supportedAlgos =  
			OMACSSendCmdToDA ("csda", cmds);
			
                   }catch (Exception e){
                   OMALogging.getInstance().write(9 , "OMACSUtil - getSigningAlgorithm() - Exception occured :" + e.getMessage() );
            }	
       OMALogging.getInstance().write(9, "OMACSUtil.getSupportedSigningAlgorithms:"+supportedAlgos);
	   return supportedAlgos;
	}
	
    public boolean setSigningAlgorithm(String algorithm){
        String signingAlgo = null;
        try{

            if (null == algorithm){
                return false;
            }

            final String[] cmds = { "omacmd=setsignalgorithm",
                                    "setting="+algorithm ,
                                     "NoCommandLogEntry=TRUE"};

			signingAlgo = OMACSSendCmdToDA ("csda", cmds);
            OMALogging.getInstance().write(9, "OMACSUtil.setSigningAlgorithm:"+signingAlgo);
            return true;
         } catch (Exception e) {
            OMALogging.getInstance().write(9, "OMACSUtil.java - setSigningAlgorithm - Exception occured" + e.getMessage());
            return false;
        }
    }

    public static boolean copyFileContent(final String src, final String dest) {

        FileInputStream fis=null;
        FileOutputStream fos=null;
        try {
            final int BUFF_SIZE = 8192;
            final byte[] buffer = new byte[BUFF_SIZE];
            int offset = 0;

            fis = new FileInputStream(src);
            fos = new FileOutputStream(dest);
            while((offset=fis.read(buffer)) !=-1) {
                fos.write(buffer,0,offset);
                fos.flush();
            }

            //Close streams
            fis.close();
            fos.close();
        }catch(Exception ex){
            OMALogging.getInstance().write(9,"MigrateINIFile:copyFileContent:Exception occured:"+ex.getMessage());
            return false;
        }finally{
            try{
                if(fis != null)
                  fis.close();
             }catch(Exception e){
                OMALogging.getInstance().write(1, "Exception :" + e.getMessage());
              }
           fis = null;

           try{
              if(fos != null)
                 fos.close();
            }catch(Exception e){
             OMALogging.getInstance().write(1, "Exception :" + e.getMessage());
             }
          fos = null;
        }
        return true;
    }
    
    public static void EmptyFileContent(final File file) {
   
           FileOutputStream fos=null;
           try{
               fos = new FileOutputStream(file);
               fos.write('\u0000');
               fos.flush();
               fos.close();
           }catch(Exception ex){
               OMALogging.getInstance().write(9,"MigrateINIFile:nullContent:Exception occured:"+ex.getMessage());
           }finally{
           try{
               if(fos != null)
                 fos.close();
           }catch(Exception e){
             OMALogging.getInstance().write(1, "Exception :" + e.getMessage());
             }
           }
          return;
    }

   public void setOMPRVPath() {

         String iniRootPath = null;
         
         iniRootPath = OMACSUtil.getInstance().getOMAINIRootPath();
         int omaIndex = iniRootPath.lastIndexOf("oma");
         if (omaIndex!=-1){
             omprv = iniRootPath + "/ini/omprv32.ini" ;
         }else{
             omprv = iniRootPath + "/oma/ini/omprv32.ini" ;                 
         }         
            
         File omprvpath = new File(omprv);

         if(!omprvpath.exists()){
             if (omaIndex!=-1){                 
                 omprv = iniRootPath + "/ini/omprv64.ini" ;
             }else{
                 omprv = iniRootPath + "/oma/ini/omprv64.ini" ;                 
             }
         }

         omprvpath = null;
   }

   public Enumeration setServletContextVariables(){

      Enumeration vEnum = null;
      
      try{
            Inimodifier iniMod = new Inimodifier(omprv);

            servletContextManagerclassname = iniMod.getContent("ServletContextManager");
            servletContextclassname = iniMod.getContent("ServletContext");
            servletContextfunctionname = iniMod.getContent("ServletContextFunction");
            servletContextiterator = iniMod.getContent("ServletContextIterator");
            sessionfunction = iniMod.getContent("SessionFunction");
            sessioniterator = iniMod.getContent("SessionIterator");

            if(null != servletContextManagerclassname){ 
                         
                   servletContextManagerclass = Class.forName(servletContextManagerclassname);
                   servletContextclass = Class.forName(servletContextclassname);
                         
                   Method method = servletContextManagerclass.getMethod(servletContextfunctionname);
                   Object obj = servletContextManagerclass.newInstance();

                   Object returnObj  = method.invoke(obj);
                     
                   method = null;
                   obj = null;
                   iniMod = null;

                   if(servletContextiterator.equalsIgnoreCase("Enumeration")){
                         vEnum = (Enumeration) returnObj;  
                     }
            }
        }catch (Exception e) {                
            OMALogging.getInstance().write (1, "SessionMgmtWebPlugin.java:Error occured :" + e.toString() );
         }
    
         return vEnum;
  }

    public HashMap parseLangXSL (String pathOfFile)
    {
        HashMap langMap = new HashMap ();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br=null;

        try
        {
            // Parse the xml file passed in the function
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource biosData = new InputSource();
            String biosFileData = "";

            String convertLanguage = "UTF-8" ;
            fis = new FileInputStream(pathOfFile);
            isr = new InputStreamReader (fis,convertLanguage);
            br = new BufferedReader (isr);

            String str;
            boolean firstLine = true;
            while ((str = br.readLine ()) != null) {
                if(firstLine) {
                    firstLine = false;
                    continue;
                }
                biosFileData = biosFileData + str + "\n";
            }

            biosFileData= "<OMA>" + biosFileData + "</OMA>";
            biosData.setCharacterStream(new StringReader(biosFileData));

            Document dataTree = builder.parse(biosData);
            NodeList dataNodes = dataTree.getElementsByTagName("*");

            // Read every node of the BIOS xml file and create the Map
            for (int n = 0; n < dataNodes.getLength (); n++)
            {
                Element node = (Element) dataNodes.item (n);
                langMap.put (node.getAttribute ("name").toString (), node.getTextContent ().toString ());
            }
        }
        catch (IOException e)
        {
            OMALogging.getInstance().write (9, "OMACSUTIL:Error in reading file:" + e.getMessage ());
            return null;
        }
        catch (Exception e)
        {
            OMALogging.getInstance().write (9, "OMACSUTIL:Error while parsing the BIOS specific XML" + e.getMessage ());
            return null;
        } finally {
            try{
                if(fis !=null)
                    fis.close();
            }catch(Exception e){
                OMALogging.getInstance().write(1, "Exception :" + e.getMessage());
            }
            try{
                if(isr !=null)
                    isr.close();
            }catch(Exception e){
                OMALogging.getInstance().write(1, "Exception :" + e.getMessage());
            }
            try{
                if(br !=null)
                    br.close();
            }catch(Exception e){
                OMALogging.getInstance().write(1, "Exception :" + e.getMessage());
            }
        }
        return langMap;
    }

    /**
     * Step1: Parse BIOS xml
     * Step2: Change the name to "Name" value
     * Step3: Localize only name strings
     */
    public String localizeBiosXML (String BiosXML, Locale currLocale, String biosLangXSL)
    {
        HashMap langMap = new HashMap ();
        String pathOfInitialFile = null;
        String localesBiosXML = null;
        pathOfInitialFile = getLanguageXSLPathFile(currLocale, "hip", "common", biosLangXSL, true);

        if (pathOfInitialFile == null) return null;

        Transformer transformer = null;
        StreamResult result = null;
        Document dataTree = null;
        NodeList dataNodes = null;
        try
        {
            langMap = parseLangXSL (pathOfInitialFile);

            // Return null if the parsing error occured or file is not found
            if (langMap == null) return null;

            String biosFileData = "<OMA>" + BiosXML + "</OMA>";

            // Parse the xml file passed in the function
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource biosData = new InputSource();

            biosData.setCharacterStream(new StringReader(biosFileData));

            dataTree = builder.parse (biosData);
            dataNodes = dataTree.getElementsByTagName("*");

            // Read every node of the BIOS xml file
            String currentName = null;
            String currentNode = null;
            String strElement = null;
            String finalElement = null;
            for (int n = 0; n < dataNodes.getLength(); n++)
            {
                Element node = null;
                node = (Element)dataNodes.item(n);

                currentNode = node.getNodeName().toString();
                strElement = node.getTextContent().toString();

                // Get the current name
                if (currentNode.equals("Name"))
                {
                    currentName = strElement;
                }

                // Change the name to Name value and Localize ONLY DisplayName/Description
                if (!(currentNode.equals("Name"))) {
                    if(currentNode.equals("DisplayName") || currentNode.equals("Description")) {
                        // change the string to Name value
                        if (!(currentName == null) && currentNode.equals("DisplayName"))
                            finalElement = "str" + currentName + "display";
                        else if (!(currentName == null) && currentNode.equals("Description"))
                            finalElement = "str" + currentName + "desc";
                        else
                            finalElement = strElement;

                        // Search in the hashmap with the key
                        // If not found the existing string will be retained
                        // If found the existing string will be changed to the one from the hashmap
                        if (langMap.containsKey (finalElement))
                        {
                            finalElement = (String) langMap.get (finalElement);
                            if (finalElement != null)
                                dataNodes.item (n).setTextContent (finalElement);

                        }

                        finalElement  = null;
                    }
                }
            }

            strElement = null;
            currentNode = null;
            currentName = null;

            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            java.io.StringWriter sw = new java.io.StringWriter();
            result = new StreamResult(sw);
            DOMSource source = new DOMSource(dataTree);

            transformer.transform(source, result);

            // Remove out the OMA tags before sending
            localesBiosXML = sw.toString().replace ("<OMA>", "").replace ("</OMA>", "");
            biosFileData = null;
            dataNodes = null;
            factory = null;
            builder = null;
            biosData = null;
            dataNodes = null;
            dataTree  = null;
            transformer = null;
            result = null;
        }
        catch (IOException e)
        {
            OMALogging.getInstance().write (9, "OMACSUTIL:Error in reading file:" + e.getMessage ());
            langMap = null;
            dataTree = null;
            dataNodes = null;
            transformer = null;
            result =null;
            return null;
        }
        catch (Exception e)
        {
            OMALogging.getInstance().write (9, "OMACSUTIL:Error while parsing the BIOS specific XML" + e.getMessage ());
            langMap = null;
            dataTree = null;
            dataNodes = null;
            transformer = null;
            result =null;
            return null;
        }

        langMap.clear ();
        langMap = null;
        return localesBiosXML;
    }

}
