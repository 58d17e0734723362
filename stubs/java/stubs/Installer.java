package stubs;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMAKeystore;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import security.X509.common.Certificates;

/**
 * Stand-in for the product's installer: the part of it that lays down the web
 * server's keystore.db, empty, and has the product's own
 * Certificates.genDefCertificate put the first certificate in it.
 */
public class Installer
{
	public static void main(String[] args) throws Exception
	{
		OMACSUtil util = OMACSUtil.getInstance();
		File keystore = new File(util.getWebServerConfigPath() + "keystore.db");
		if (!keystore.exists())
		{
			char[] storePass = new OMAKeystore().getStorePass().toCharArray();
			KeyStore empty = KeyStore.getInstance("JKS");
			empty.load(null, storePass);
			try (FileOutputStream out = new FileOutputStream(keystore))
			{
				empty.store(out, storePass);
			}
			Certificates.genDefCertificate(util.getHostName());
		}
	}
}
