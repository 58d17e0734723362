// Stand-in for the product's native systems-management data manager: answers the
// commands the console sends to its data areas (csda, hipda, dceda, drsda, wsmanda, ssda).
// Named to DataBridgeBroker by -Doma.databridge=stubs.DataManager; the install root R is
// -Doma.root. Users come from users.properties and the managed system from chassis.xml
// beside this class; its own state (command log, settings, sessions) lives in R/var.
package stubs;

import com.selnenia.oma.common.InvalidRequestException;
import com.selnenia.oma.db.IOMADataBridge;
import com.selnenia.oma.registration.OMAWebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class DataManager implements IOMADataBridge
{
	// SMStatus values
	private static final int OK = 0, FAILED = -1, UNKNOWN_COMMAND = 1, NO_SUCH_OBJECT = 0x100, BAD_PARAMETER = 0x10F;

	// the commands each data area answers
	private static final Map<String, String> AREAS = Map.of(
		"csda", "getinirootpath getomainstallpath getomaxslrootpath getvarrootpath getomauploadpath getomadownloadpath"
			+ " getomawebdocspath getomaclidocspath getprivateini getoeminfo getaboutinfo getinstalledproducts gethostname"
			+ " getoslanguage getoscountry getoslocale getosarch gettimeinastr getuserrights getuserrightsonly termsession"
			+ " getlogin getlogoutinfo getdomainlist appendtocmdlog getcmdlogcontent clearcmdlog getcmdlogmaxsize"
			+ " setcmdlogmaxsize getcustomdelimiter getwebserveripbindlist getjrelist setjre getuseraccess setuseraccess"
			+ " getcurrentsignalgorithm getsupportedsignalgorithms setsignalgorithm setsecureperms webserver",
		"hipda", "getchassisinfo getchassisprops getappdiscoveryinfo gethealth getalertlog getmsgformat setmsgformat"
			+ " getautoarchivesellogfilter setautoarchivesellogfilter getoslogfilter setoslogfilter"
			+ " getlogallsensorevents setlogallsensorevents",
		"dceda", "getchildlist getparentlist gethealth",
		"drsda", "getracpppaddress",
		"ssda", "gethealth",
		"wsmanda", "getwsmanclient releasewsmanclient executedatunnelcmd");

	// install paths: command, element, path below R
	private static final String[][] PATHS = {
		{ "getinirootpath", "OMAINIRootPath", "" }, { "getomainstallpath", "OMAInstallPath", "" },
		{ "getomaxslrootpath", "OMAXSLRootPath", "xsl" }, { "getvarrootpath", "OMAVARRootPath", "var" },
		{ "getomauploadpath", "OMAUploadPath", "var/upload" }, { "getomadownloadpath", "OMADownloadPath", "var/download" },
		{ "getomawebdocspath", "OMAWEBDocsPath", "apache-tomcat/webapps/omsa" }, { "getomaclidocspath", "OMACLIDocsPath", "clidocs" },
		{ "getprivateini", "Path", "ini/omprv32.ini" } };

	// settings of the set<name> commands: <name>.<argument>, default, allowed values
	private static final String[][] SETTINGS = {
		{ "useraccess.AccessRights", "3", "0|2|3" },
		{ "cmdlogmaxsize.logsize", "5", "[1-9][0-9]{0,2}" },
		{ "jre.setting", "bundled", "bundled|" + Pattern.quote(System.getProperty("java.home")) },
		{ "signalgorithm.setting", "SHA256", "SHA1|SHA256|SHA384|SHA512" },
		{ "msgformat.msgPref", "0", "0|1" },
		{ "autoarchivesellogfilter.autoArchiveSELLogFilter", "0", "0|1" },
		{ "oslogfilter.logcritical", "1", "0|1" }, { "oslogfilter.logwarning", "1", "0|1" },
		{ "oslogfilter.loginformational", "0", "0|1" },
		{ "logallsensorevents.logallsensorevents", "0", "0|1" } };

	private static final Object LOCK = new Object();
	// wsman clients: session id -> user signed in on "the remote node" (this machine)
	private static final Map<String, String> wsmanClients = new HashMap<String, String>();
	private static Document system = null;

	private final String area;
	private final File root, var;

	public DataManager(String area)
	{
		if (!AREAS.containsKey(area))
		{
			throw new IllegalArgumentException("no data area " + area);
		}
		String r = System.getProperty("oma.root");
		if (r == null || !new File(r).isAbsolute())
		{
			throw new IllegalStateException("oma.root must name the install root as an absolute path");
		}
		this.area = area;
		root = new File(r);
		var = new File(root, "var");
		new File(var, "upload").mkdirs();
		new File(var, "download").mkdirs();
	}

	public String sendCmd(String[] args, Object session) throws InvalidRequestException
	{
		return sendCmd(args);
	}

	public String sendCmdW(String[] args)
	{
		try
		{
			return sendCmd(args);
		}
		catch (InvalidRequestException e)
		{
			return reply("Error", "", BAD_PARAMETER);
		}
	}

	public String sendCmd(String[] args) throws InvalidRequestException
	{
		// the first value of a name wins: callers append default omausrinfo/omausrmask
		Map<String, String> a = new LinkedHashMap<String, String>();
		for (int i = 0; args != null && i < args.length; i++)
		{
			int eq = args[i] == null ? -1 : args[i].indexOf('=');
			if (eq > 0)
			{
				a.putIfAbsent(args[i].substring(0, eq), args[i].substring(eq + 1));
			}
		}
		String cmd = a.get("omacmd");
		if (cmd == null)
		{
			throw new InvalidRequestException("no omacmd");
		}
		if (!(" " + AREAS.get(area) + " ").contains(" " + cmd + " "))
		{
			return reply("Error", "", UNKNOWN_COMMAND);
		}
		try
		{
			// one command at a time: the answers share files and the parsed chassis.xml
			synchronized (LOCK)
			{
				return answer(cmd, a, args);
			}
		}
		catch (Exception e)
		{
			return reply("Error", el("Message", e.toString()), FAILED);
		}
	}

	private String answer(String cmd, Map<String, String> a, String[] args) throws Exception
	{
		for (int i = 0; i < PATHS.length; i++)
		{
			if (PATHS[i][0].equals(cmd))
			{
				return reply("PathInfo", el(PATHS[i][1], new File(root, PATHS[i][2]).getPath()), OK);
			}
		}
		Element product = product(a.get("ProductID"));
		Element chassis = firstElement(system(), "MainSystemChassis");
		switch (cmd)
		{
		case "gethostname":
			return reply("HostInfo", el("Name", hostName()), OK);
		case "getoslanguage":
			return reply("OSInfo", el("Language", Locale.getDefault().getLanguage()), OK);
		case "getoscountry":
			return reply("OSInfo", el("Country", Locale.getDefault().getCountry()), OK);
		case "getoslocale":
			return reply("OSInfo", el("OSLocaleName", Locale.getDefault().toString()), OK);
		case "getosarch":
			return reply("OSInfo", el("OSArchitecture", System.getProperty("os.arch").contains("64") ? "64" : "32"), OK);
		case "gettimeinastr":
			String times = "";
			SimpleDateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy");
			for (int i = 0; a.containsKey("longtime" + i); i++)
			{
				times += el("displaytime" + i, format.format(new Date(Long.parseLong(a.get("longtime" + i)) * 1000)));
			}
			return reply("TimeInfo", times, OK);
		case "getoeminfo":
			Element oem = firstElement(system(), "OEM");
			return reply("OEM", "<Name display=\"" + esc(oem.getAttribute("display")) + "\">" + esc(oem.getAttribute("Name")) + "</Name>"
				+ el("ProdName", product.getAttribute("Name")) + el("OEMTitleCompanyName", oem.getAttribute("OEMTitleCompanyName"))
				+ el("OEMTitleCoreProductName", oem.getAttribute("OEMTitleCoreProductName"))
				+ el("WWWSupport", oem.getAttribute("WWWSupport")), OK);
		case "getaboutinfo":
			String about = el("ProductName", product.getAttribute("Name")) + el("ProductVersion", product.getAttribute("Version"))
				+ el("Copyright", product.getAttribute("Copyright"));
			if ("true".equals(a.get("includeComponents")))
			{
				about += "<ModuleList>" + module("Java Runtime", System.getProperty("java.vendor") + " " + System.getProperty("java.version"))
					+ module("Operating System", System.getProperty("os.name") + " " + System.getProperty("os.version")) + "</ModuleList>";
			}
			return reply("AboutInfo", about, OK);
		case "getinstalledproducts":
			return reply("ProductList", render(system().getElementsByTagName("Product"), false), OK);
		case "getlogin":
		case "getdomainlist":
			return reply("LoginInfo", el("HostName", hostName()) + el("OSType", System.getProperty("os.name").startsWith("Windows") ? "1" : "2")
				+ el("DomainList", ""), OK);
		case "getlogoutinfo":
			return reply("LogoutInfo", el("ProdName", product.getAttribute("Name")) + el("HostName", hostName()), OK);
		case "getuserrights":
		case "getuserrightsonly":
			return userRights(cmd, a);
		case "termsession":
			Properties sessions = load("sessions.properties");
			if (sessions.remove(a.getOrDefault("userhandle", "")) == null)
			{
				return reply("Session", "", NO_SUCH_OBJECT);
			}
			store(sessions, "sessions.properties");
			return reply("Session", "", OK);
		case "appendtocmdlog":
			return appendToCmdLog(a);
		case "getcmdlogcontent":
			return reply("CmdLogContent", "<Content><EventLog>" + String.join("", cmdLog()) + "</EventLog></Content>", OK);
		case "clearcmdlog":
			Files.write(new File(var, "cmdlog.xml").toPath(), new byte[0]);
			return reply("CmdLogResult", "", OK);
		case "getcmdlogmaxsize":
			return reply("CmdLogSize", el("CurMaxLogSizeMB", setting("cmdlogmaxsize.logsize")), OK);
		case "getcustomdelimiter":
			Properties prefs = new Properties();
			File prefsFile = new File(root, "ini/oma.properties");
			if (prefsFile.exists())
			{
				try (InputStream in = new FileInputStream(prefsFile))
				{
					prefs.load(in);
				}
			}
			return reply("CustomDelimiterInfo", el("CustomDelimiter", prefs.getProperty("preferences.system.delimiter", "")), OK);
		case "getwebserveripbindlist":
			List<String> addresses = addresses();
			String list = "<IPAddrList count=\"" + addresses.size() + "\">";
			for (String address : addresses)
			{
				list += el("IPAddr", address);
			}
			return reply("IPBindList", list + "</IPAddrList>", OK);
		case "getjrelist":
			return reply("JREList", el("CurrentJRE", setting("jre.setting")) + "<JRE>" + el("Path", System.getProperty("java.home"))
				+ el("Version", System.getProperty("java.version")) + "</JRE>", OK);
		case "getcurrentsignalgorithm":
			return reply("SignAlgorithm", el("keysignalgorithm", setting("signalgorithm.setting")), OK);
		case "getsupportedsignalgorithms":
			String algorithms = "";
			for (String algorithm : SETTINGS[3][2].split("\\|"))
			{
				algorithms += el("algorithm", algorithm);
			}
			return reply("SupportedSignAlgorithms", algorithms, OK);
		case "setsecureperms":
			File file = new File(a.getOrDefault("filepath", ""));
			if (!file.isFile())
			{
				return reply("SecurePerms", "", NO_SUCH_OBJECT);
			}
			boolean done = file.setReadable(false, false) & file.setWritable(false, false) & file.setExecutable(false, false)
				& file.setReadable(true, true) & file.setWritable(true, true);
			return reply("SecurePerms", "", done ? OK : FAILED);
		case "webserver":
			if (!"restartasync".equals(a.get("action")))
			{
				return reply("WebServer", "", BAD_PARAMETER);
			}
			// the console's own restart, on its own thread, as the service manager would. Tomcat's
			// Bootstrap keeps the one Catalina it ever loads in a static field: drop it, so that the
			// restart stops and starts the server through a new one, as a new process would.
			Field tomcat = Class.forName("org.apache.catalina.startup.Bootstrap").getDeclaredField("daemon");
			tomcat.setAccessible(true);
			tomcat.set(null, null);
			new Thread(OMAWebServer::restart, "DataManagerRestart").start();
			return reply("WebServer", "", OK);
		case "getchassisinfo":
			return reply("ChassisInfo", render(chassis, false) + el("computedobjstatus", "" + status(chassis)), OK);
		case "getchassisprops":
			Element object = object(a.getOrDefault("oid", chassis.getAttribute("oid")));
			return object == null ? reply("ChassisProps", "", NO_SUCH_OBJECT) : reply("ChassisProps", render(object, false), OK);
		case "getappdiscoveryinfo":
			String points = "";
			for (String address : addresses())
			{
				points += el("ProductLaunchPoint", "https://" + (address.indexOf(':') != -1 ? "[" + address + "]" : address) + ":" + port());
			}
			return reply("AppDiscovery", el("ProductName", product.getAttribute("Name")) + el("ProductVersion", product.getAttribute("Version"))
				+ "<ProductLaunchPointList>" + el("ProductLaunchPoint", "https://" + hostName() + ":" + port()) + points + "</ProductLaunchPointList>", OK);
		case "getalertlog":
			return reply("AlertEvents", "<EventLog>" + render(system().getElementsByTagName("Alert"), true) + "</EventLog>", OK);
		case "getchildlist":
		case "getparentlist":
		case "gethealth":
			return objects(cmd, a, chassis);
		case "getracpppaddress":
			String rac = chassis.getAttribute("RACPPPAddress");
			return rac.isEmpty() ? reply("RACInfo", "", NO_SUCH_OBJECT) : reply("RACInfo", el("RACPPPAddress", rac), OK);
		case "getwsmanclient":
			String user = a.getOrDefault("user", "");
			user = user.substring(user.lastIndexOf('\\') + 1);
			String[] entry = user(user);
			if (entry == null || !entry[0].equals(a.get("passwd")) || a.get("id") == null)
			{
				return reply("WSManClient", el("WSManErrorCode", "401"), FAILED);
			}
			wsmanClients.put(a.get("id"), user);
			return reply("WSManClient", el("WSManErrorCode", "0"), OK);
		case "releasewsmanclient":
			return reply("WSManClient", "", wsmanClients.remove(a.getOrDefault("id", "")) == null ? NO_SUCH_OBJECT : OK);
		case "executedatunnelcmd":
			return tunnel(a, args);
		}
		if (cmd.startsWith("set"))
		{
			return set(cmd.substring(3), a);
		}
		// get<name> of a setting
		String name = cmd.substring(3), values = "";
		for (int i = 0; i < SETTINGS.length; i++)
		{
			if (SETTINGS[i][0].startsWith(name + "."))
			{
				values += el(SETTINGS[i][0].substring(name.length() + 1), setting(SETTINGS[i][0]));
			}
		}
		return reply("Settings", values, OK);
	}

	// sign-in against users.properties; a power user or user may be shut out by setuseraccess
	private String userRights(String cmd, Map<String, String> a) throws IOException
	{
		String user = a.getOrDefault("user", "");
		user = user.substring(user.lastIndexOf('\\') + 1);
		String[] entry = user(user);
		if (entry == null || (cmd.equals("getuserrights") && !entry[0].equals(a.get("password"))))
		{
			return reply("UserRights", el("UserRightsMask", "0"), FAILED);
		}
		int rights = Integer.parseInt(entry[1]);
		int access = Integer.parseInt(setting("useraccess.AccessRights"));
		if (rights != 7 && (access == 0 || (access == 2 && rights == 1)))
		{
			return reply("UserRights", el("UserRightsMask", "0") + el("UserAccess", access == 0 ? "adminonly" : "poweruseronly"), FAILED);
		}
		String handle = UUID.randomUUID().toString().replace("-", "");
		Properties sessions = load("sessions.properties");
		sessions.setProperty(handle, user);
		store(sessions, "sessions.properties");
		return reply("UserRights", el("UserRightsMask", "" + (rights << 16 | rights)) + el("UserHandle", handle), OK);
	}

	private String appendToCmdLog(Map<String, String> a) throws IOException
	{
		String desc = a.getOrDefault("cmddesc", "").replaceAll("[\r\n]+", " ");
		if (!wellFormed("<d>" + desc + "</d>"))
		{
			desc = esc(desc);
		}
		long now = System.currentTimeMillis();
		String entry = "<LogEntry>" + el("TimeStamp", "" + now / 1000) + el("Date", new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy").format(new Date(now)))
			+ el("ID", "" + Integer.parseInt(a.getOrDefault("cmdId", ""))) + el("Type", "" + Integer.parseInt(a.getOrDefault("type", "")))
			+ el("Source", a.getOrDefault("source", "")) + el("User", a.getOrDefault("omausrinfo", "")) + "<Description>" + desc + "</Description></LogEntry>";
		List<String> log = cmdLog();
		log.add(entry);
		writeCmdLog(log);
		return reply("CmdLogResult", el("CmdLog", "0"), OK);
	}

	// set<name>: stores the arguments named in SETTINGS
	private String set(String name, Map<String, String> a) throws IOException
	{
		Properties settings = load("settings.properties");
		int count = 0;
		for (int i = 0; i < SETTINGS.length; i++)
		{
			String value = SETTINGS[i][0].startsWith(name + ".") ? a.get(SETTINGS[i][0].substring(name.length() + 1)) : null;
			if (value != null)
			{
				if (!value.matches(SETTINGS[i][2]))
				{
					return reply("SetResponse", "", BAD_PARAMETER);
				}
				settings.setProperty(SETTINGS[i][0], value);
				count++;
			}
		}
		if (count == 0)
		{
			return reply("SetResponse", "", BAD_PARAMETER);
		}
		store(settings, "settings.properties");
		if (name.equals("cmdlogmaxsize"))
		{
			writeCmdLog(cmdLog());
		}
		return reply("SetResponse", "", OK);
	}

	// dceda object lists and health: objects below oid (or the main chassis), optionally by type
	private String objects(String cmd, Map<String, String> a, Element chassis) throws Exception
	{
		Element base = a.containsKey("oid") ? object(a.get("oid")) : chassis;
		if (base == null)
		{
			return reply("ObjList", el("ObjCount", "0"), NO_SUCH_OBJECT);
		}
		List<Element> found = new ArrayList<Element>();
		if (cmd.equals("getparentlist"))
		{
			if (base.getParentNode() instanceof Element && ((Element) base.getParentNode()).hasAttribute("oid"))
			{
				found.add((Element) base.getParentNode());
			}
		}
		else if (cmd.equals("gethealth") && !a.containsKey("byobjtype"))
		{
			found.add(base);
		}
		else
		{
			collect(base, a.get("byobjtype"), cmd.equals("gethealth") || "true".equals(a.get("recurse")), found);
		}
		int worst = 0;
		String body = "";
		for (Element e : found)
		{
			worst = Math.max(worst, status(e));
			body += render(e, false);
		}
		if (cmd.equals("gethealth"))
		{
			return reply("Health", "<Component status=\"" + worst + "\"/>", OK);
		}
		return reply("ObjList", el("ObjCount", "" + found.size()) + body + el("computedobjstatus", "" + worst), OK);
	}

	private static void collect(Element e, String type, boolean recurse, List<Element> found)
	{
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && ((Element) n).hasAttribute("oid"))
			{
				if (type == null || type.equalsIgnoreCase(n.getNodeName()))
				{
					found.add((Element) n);
				}
				if (recurse)
				{
					collect((Element) n, type, true, found);
				}
			}
		}
	}

	// the worst status of an object and everything below it
	private static int status(Element e)
	{
		int worst = Integer.parseInt(e.getAttribute("objstatus"));
		List<Element> below = new ArrayList<Element>();
		collect(e, null, true, below);
		for (Element b : below)
		{
			worst = Math.max(worst, Integer.parseInt(b.getAttribute("objstatus")));
		}
		return worst;
	}

	// wsmanda: runs a command of a session signed in by getwsmanclient on this machine's data area
	private String tunnel(Map<String, String> a, String[] args) throws Exception
	{
		String user, innerUser = null;
		user = wsmanClients.get(a.getOrDefault("id", ""));
		List<String> inner = new ArrayList<String>();
		for (int i = 0; i < args.length; i++)
		{
			if (args[i] != null && args[i].startsWith("__") && args[i].length() > 4)
			{
				inner.add(args[i].substring(4));
				if (args[i].startsWith("user=", 4))
				{
					innerUser = args[i].substring("__xxuser=".length());
					innerUser = innerUser.substring(innerUser.lastIndexOf('\\') + 1);
				}
			}
		}
		// a session may only ask for the rights of the user it signed in
		if (user == null || (inner.contains("omacmd=getuserrightsonly") && !user.equals(innerUser)))
		{
			return "<InvokeResponse>" + reply("WSManError", el("WSManErrorCode", "401"), FAILED) + "</InvokeResponse>";
		}
		return "<InvokeResponse>" + new DataManager(a.getOrDefault("daname", "")).sendCmd(inner.toArray(new String[0])) + "</InvokeResponse>";
	}

	private static String reply(String name, String body, int status)
	{
		return "<" + name + ">" + body + "<SMStatus>" + status + "</SMStatus></" + name + ">";
	}

	private static String el(String name, String value)
	{
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String module(String name, String version)
	{
		return "<Module>" + el("Name", name) + el("Version", version) + "</Module>";
	}

	// an element with its attributes as child elements (and its text as Description)
	private static String render(Element e, boolean withText)
	{
		String s = "<" + e.getNodeName() + ">";
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			s += el(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		if (withText)
		{
			s += el("Description", e.getTextContent().trim());
		}
		return s + "</" + e.getNodeName() + ">";
	}

	private static String render(NodeList list, boolean withText)
	{
		String s = "";
		for (int i = 0; i < list.getLength(); i++)
		{
			s += render((Element) list.item(i), withText);
		}
		return s;
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static boolean wellFormed(String xml)
	{
		try
		{
			DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			parser.setErrorHandler(new DefaultHandler());
			parser.parse(new InputSource(new StringReader(xml)));
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static Document system() throws Exception
	{
		if (system == null)
		{
			try (InputStream in = DataManager.class.getResourceAsStream("chassis.xml"))
			{
				system = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
		}
		return system;
	}

	private static Element firstElement(Document d, String name)
	{
		return (Element) d.getElementsByTagName(name).item(0);
	}

	private static Element object(String oid) throws Exception
	{
		NodeList all = system().getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
		{
			if (oid.equals(((Element) all.item(i)).getAttribute("oid")))
			{
				return (Element) all.item(i);
			}
		}
		return null;
	}

	// the product of that ID, or the first one
	private static Element product(String id) throws Exception
	{
		NodeList products = system().getElementsByTagName("Product");
		for (int i = 0; i < products.getLength(); i++)
		{
			if (((Element) products.item(i)).getAttribute("ID").equalsIgnoreCase(id))
			{
				return (Element) products.item(i);
			}
		}
		return (Element) products.item(0);
	}

	// {password, rights} of a user of users.properties, or null
	private static String[] user(String name) throws IOException
	{
		Properties users = new Properties();
		try (InputStream in = DataManager.class.getResourceAsStream("users.properties"))
		{
			users.load(in);
		}
		String entry = users.getProperty(name);
		int comma = entry == null ? -1 : entry.lastIndexOf(',');
		return comma == -1 ? null : new String[] { entry.substring(0, comma), entry.substring(comma + 1).trim() };
	}

	private static String hostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (IOException e)
		{
			return "localhost";
		}
	}

	private static List<String> addresses() throws IOException
	{
		List<String> list = new ArrayList<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
		{
			for (InetAddress address : Collections.list(ni.getInetAddresses()))
			{
				if (!address.isLoopbackAddress())
				{
					String s = address.getHostAddress();
					list.add(s.indexOf('%') != -1 ? s.substring(0, s.indexOf('%')) : s);
				}
			}
		}
		return list;
	}

	// the HTTPS port of the web server's connector
	private String port() throws IOException
	{
		File serverXml = new File(root, "apache-tomcat/conf/server.xml");
		if (serverXml.exists())
		{
			Matcher m = Pattern.compile("<Connector[^>]*?\\sport=\"(\\d+)\"").matcher(new String(Files.readAllBytes(serverXml.toPath()), StandardCharsets.UTF_8));
			if (m.find())
			{
				return m.group(1);
			}
		}
		return "1311";
	}

	private String setting(String key) throws IOException
	{
		for (int i = 0; i < SETTINGS.length; i++)
		{
			if (SETTINGS[i][0].equals(key))
			{
				return load("settings.properties").getProperty(key, SETTINGS[i][1]);
			}
		}
		throw new IllegalArgumentException(key);
	}

	private Properties load(String name) throws IOException
	{
		Properties p = new Properties();
		File f = new File(var, name);
		if (f.exists())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
		}
		return p;
	}

	private void store(Properties p, String name) throws IOException
	{
		try (FileOutputStream out = new FileOutputStream(new File(var, name)))
		{
			p.store(out, "stubs.DataManager");
		}
	}

	// the command log: one LogEntry a line, oldest first
	private List<String> cmdLog() throws IOException
	{
		File f = new File(var, "cmdlog.xml");
		return f.exists() ? new ArrayList<String>(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) : new ArrayList<String>();
	}

	// writes the log, dropping the oldest entries beyond the maximum size
	private void writeCmdLog(List<String> log) throws IOException
	{
		long max = Long.parseLong(setting("cmdlogmaxsize.logsize")) * 1024 * 1024, size = 0;
		for (String line : log)
		{
			size += line.getBytes(StandardCharsets.UTF_8).length + 1;
		}
		while (size > max && !log.isEmpty())
		{
			size -= log.remove(0).getBytes(StandardCharsets.UTF_8).length + 1;
		}
		var.mkdirs();
		Files.write(new File(var, "cmdlog.xml").toPath(), log, StandardCharsets.UTF_8);
	}
}
