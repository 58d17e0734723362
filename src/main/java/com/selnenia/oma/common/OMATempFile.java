/*
 * Builds a temporary path in the web server's temp folder, creating the folder first, from a
 * number drawn from a class-wide counter and an optional extension. When the object is unbound
 * from a session, the file or folder at that path is removed through OMACSUtil.killDirectory.
 */
package com.selnenia.oma.common;

import java.io.File;
import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * A unique temporary file name oma_<digits>[.ext] in the web server's temp
 * folder. Kept in a session, the file (or folder) is deleted when unbound.
 */
public class OMATempFile implements HttpSessionBindingListener, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Seeded from the clock at class load; each nextNumber call then adds one.
	 */
	private static long lastNumber = System.currentTimeMillis();

	private String tempName;

	public OMATempFile()
	{
		this(null);
	}

	public OMATempFile(String ext)
	{
		File dir = new File(OMACSUtil.getInstance().getWebServerTempDirPath());
		dir.mkdirs();
		// Separators become forward slashes; ext "log" gives ".../oma_<n>.log", and null gives no
		// dot.
		tempName = dir.getPath().replace(File.separatorChar, '/') + "/oma_" + nextNumber() + (ext == null ? "" : "." + ext);
	}

	private static synchronized long nextNumber()
	{
		return ++lastNumber;
	}

	public String getTempName()
	{
		return tempName;
	}

	public void setTempName(String tempName)
	{
		this.tempName = tempName;
	}

	public void valueBound(HttpSessionBindingEvent event)
	{
	}

	public void valueUnbound(HttpSessionBindingEvent event)
	{
		OMALogging.getInstance().write(9, "OMATempFile:valueUnbound deleting " + tempName);
		OMACSUtil.getInstance().killDirectory(new File(tempName));
	}
}
