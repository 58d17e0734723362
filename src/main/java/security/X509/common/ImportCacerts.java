/*
 * Adds a certificate read from a file to a Java trust store under a given alias, or attaches it to
 * an existing key entry with that alias. The constructor stores the alias and certificate path and
 * derives ksPathinitial from the install path that OMACSUtil reports; cacertEntry then picks the
 * store file, loads it, changes the entry and writes the store back.
 */
package security.X509.common;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class ImportCacerts {

	public OMACSUtil omacsUtil = new OMACSUtil();
	public String ksFilename = null; // keystore file the certificate is imported into
	public String alias = "";
	public String certFilename = "";
	public String storePassword = "changeit";
	public String keyPassword = "";
	public String storeType = null;
	public String ksPathinitial = "";
	public String iwsinstallPath = "";
	/**
	 * Static, so these values are shared by every instance and each constructor call overwrites
	 * separatorIndex.
	 */
	public static int substringStart = 0;
	public static int separatorIndex = 0;

	public ImportCacerts(String alias1, String certFilename1) {
		alias = alias1;
		certFilename = certFilename1;

		iwsinstallPath = omacsUtil.getOMAInstallPath();

		try {
			separatorIndex = iwsinstallPath.lastIndexOf("/");
			if (separatorIndex == -1) {
				separatorIndex = iwsinstallPath.lastIndexOf("\\");
			}
		} catch (NullPointerException ne) {
		}
		// Keeps the install path up to its last separator, e.g. "/a/b/c" gives "/a/b".
		ksPathinitial = iwsinstallPath.substring(substringStart, separatorIndex);
	}

	public boolean cacertEntry() {

		boolean status = false;

		// The | operator evaluates both operands; either null returns false before any file is
		// opened.
		if (alias == null | certFilename == null) {
			return status;
		}

		String OS = System.getProperty("os.name");

		// Linux uses the store of the running Java runtime; other systems use the one under the
		// parent of the install path.
		if (OS.startsWith("Linux")) {

			ksFilename = System.getProperty("java.home") + "/lib/security/cacerts";

		} else {
			ksFilename = ksPathinitial + "/jre/lib/security/cacerts";

		}

		OMALogging.getInstance().write(9, "ImportCacerts -ksFilename :" + ksFilename);

		InputStream ksStream = null;
		InputStream inStream = null;
		OutputStream outStream = null;

		try {

			ksStream = new FileInputStream(ksFilename);

			if (storeType == null) {
				storeType = KeyStore.getDefaultType();
			}

			KeyStore keystore = KeyStore.getInstance(storeType);
			keystore.load(ksStream, storePassword.toCharArray());
			ksStream.close();

			inStream = new FileInputStream(certFilename);

			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate[] chain = { (X509Certificate) certFactory.generateCertificate(inStream) };

			inStream.close();

			// Only add a certificate that would not overwrite a password
			// protected key or key pair
			if (keystore.containsAlias(alias) && !keystore.isCertificateEntry(alias)) {

				// An existing key entry keeps its key and gets a one-element chain; any other kind
				// of entry, or a null key, returns false before anything is written.
				if (keystore.isKeyEntry(alias)) { // Add certificate to the
													// keypair
					Key key = keystore.getKey(alias, keyPassword.toCharArray());

					if (key != null) { // Add certificate to the keypair

						keystore.setKeyEntry(alias, key, keyPassword.toCharArray(), chain);

					} else {
						return status;
					}
				} else {
					return status;
				}
			} else {
				// Add certificate to the cacerts file.
				keystore.setCertificateEntry(alias, chain[0]);
			}

			// stored beside the trust store (the file a link names), which it replaces once complete
			File ksFile = new File(ksFilename).getCanonicalFile();
			File newKsFile = new File(ksFile.getPath() + ".new");
			outStream = new FileOutputStream(newKsFile, false);

			keystore.store(outStream, storePassword.toCharArray());
			outStream.close();
			// Because the move is atomic, the store file holds either the old store or the
			// complete new one.
			Files.move(newKsFile.toPath(), ksFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);

			status = true;
		} catch (Exception ex) {

			OMALogging.getInstance().write(1, "ImportCacerts -Exception :" + ex.toString());

			// Returns false; the finally block still closes each stream that was opened.
			return status;
		} finally {
			try {
				if (ksStream != null)
					ksStream.close();
			} catch (Exception e) {
				OMALogging.getInstance().write(1, "DownloadServlet :Exception :" + e.getMessage());

			}
			try {
				if (outStream != null)
					outStream.close();
			} catch (Exception e) {
				OMALogging.getInstance().write(1, "DownloadServlet :Exception :" + e.getMessage());

			}
			try {
				if (inStream != null)
					inStream.close();
			} catch (Exception e) {
				OMALogging.getInstance().write(1, "DownloadServlet :Exception :" + e.getMessage());

			}
		}

		return true;

	}

}
