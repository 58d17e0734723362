/*
 * Reads and writes user and server preference values in one properties file under the install
 * path. The constructor loads the file once and copies three keys of the given user and three keys
 * of the "system" pseudo-user into fields. Setters change only those fields until storePreferences
 * or storeServerPreferences writes one group of three keys back. Both store methods reload the
 * file before writing, so keys of other users and groups are kept.
 */
package com.selnenia.oma.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * Preferences of a user (skin, scheme, e-mail address) and of the server
 * (smtp host, DNS suffix, delimiter), kept in <OMAInstallPath>/ini/oma.properties
 * as preferences.<user>.<key>; "system" is the pseudo-user of the defaults and
 * of the server preferences. An empty value means the default.
 */
public class OMAUserPreferences implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String SYSTEM = "system";

	private String user;
	private String skin, scheme, toAddress, smtpHost, dnsSuffix, delimiter;

	public OMAUserPreferences(String user)
	{
		this.user = user;
		Properties props = load();
		skin = get(props, user, "skin");
		scheme = get(props, user, "scheme");
		toAddress = get(props, user, "toaddress");
		smtpHost = get(props, SYSTEM, "smtp");
		dnsSuffix = get(props, SYSTEM, "dnssuffix");
		delimiter = get(props, SYSTEM, "delimiter");
	}

	public String getSkin() { return skin; }
	public void setSkin(String skin) { this.skin = skin; }
	public String getScheme() { return scheme; }
	public void setScheme(String scheme) { this.scheme = scheme; }
	public String getToAddress() { return toAddress; }
	public void setToAddress(String toAddress) { this.toAddress = toAddress; }
	public String getSMTPHost() { return smtpHost; }
	public void setSMTPHost(String smtpHost) { this.smtpHost = smtpHost; }
	public String getDNSSuffix() { return dnsSuffix; }
	public void setDNSSuffix(String dnsSuffix) { this.dnsSuffix = dnsSuffix; }
	public String getDelimiter() { return delimiter; }
	public void setDelimiter(String delimiter) { this.delimiter = delimiter; }

	/** Stores this user's preferences. */
	public void storePreferences()
	{
		String[][] values = { { "skin", skin }, { "scheme", scheme }, { "toaddress", toAddress } };
		store(user, values);
	}

	/** Stores the server preferences. */
	public void storeServerPreferences()
	{
		String[][] values = { { "smtp", smtpHost }, { "dnssuffix", dnsSuffix }, { "delimiter", delimiter } };
		store(SYSTEM, values);
	}

	private static String get(Properties props, String user, String key)
	{
		// The key is preferences.<user>.<key>, so user "admin" and key "skin" read
		// preferences.admin.skin; a missing key gives "" rather than null.
		return props.getProperty("preferences." + user + "." + key, "");
	}

	private static File getFile()
	{
		return new File(OMACSUtil.getInstance().getOMAInstallPath() + "/ini/oma.properties");
	}

	/**
	 * Synchronized on the class together with store, so a read never overlaps a rewrite from this
	 * process.
	 */
	private static synchronized Properties load()
	{
		Properties props = new Properties();
		File file = getFile();
		// A missing file gives empty Properties, so every preference reads as "".
		if (file.exists())
		{
			try (FileInputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (IOException e)
			{
				// A read error is only logged, and the properties read so far are returned.
				OMALogging.getInstance().write(1, "OMAUserPreferences.load: " + e.getMessage());
			}
		}
		return props;
	}

	private static synchronized void store(String user, String[][] values)
	{
		// Reloads the current file so that the rewrite below keeps every entry not named in
		// values.
		Properties props = load();
		for (int i = 0; i < values.length; i++)
		{
			// Null becomes "" because Properties, as a Hashtable, rejects null values.
			props.setProperty("preferences." + user + "." + values[i][0], values[i][1] == null ? "" : values[i][1]);
		}
		// Opening the stream truncates the file; all loaded properties are then written back in
		// full.
		try (FileOutputStream out = new FileOutputStream(getFile()))
		{
			props.store(out, "OMA preferences");
		}
		catch (IOException e)
		{
			OMALogging.getInstance().write(1, "OMAUserPreferences.store: " + e.getMessage());
		}
	}
}
