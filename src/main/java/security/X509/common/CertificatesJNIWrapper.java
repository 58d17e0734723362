package security.X509.common;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;

import java.io.File;
import java.io.IOException;

public class CertificatesJNIWrapper {

	/**
	 * Status 1 means the keystore holds no entries and message stays unset; status 0 carries the
	 * second element of the array generateCSR returns.
	 */
	static public JNIReturnObject JNIGenCsr() {
		String csr[] = new String[2];
		JNIReturnObject rc = new JNIReturnObject();
		OMALogging.getInstance().write(9, "JNIGenCsr: Inside JNIGenCsr");
		Certificates cert = new Certificates();
		String alias = cert.dispAliasName();
		if (cert.getEntryCount() == 0) {
			OMALogging.getInstance().write(9, "JNIGenCsr: No Cert found" );
			rc.status = 1;
		} else {
			csr = cert.generateCSR(alias);
			rc.status = 0;
			rc.message = csr[1];
			OMALogging.getInstance().write(9, "JNIGenCsr: Returning Csr");
		}
		OMALogging.getInstance().write(9, "JNIGenCsr: Exiting JNIGenCsr");
		return rc;
	}

	/**
	 * True only if every character of the trimmed name is in the allowed set; surrounding
	 * whitespace is ignored and an empty name passes.
	 */
	private static boolean isSafeFileName(String filename) {
		boolean result = true;
		String target = filename.trim();
		for (int i = 0; i < target.length(); i++) {
			char ch = target.charAt(i);
			if (!" ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_'*$,.!():[]+/~\\".contains(String.valueOf(ch))) {
				result = false;
				break;
			}
		}
		return result;
	}

	/****
	 * JNICertImport -- Creates a backup of the existing keystore, then imports the certificate file at XmlCertPath.
	 * If bRestart is true and the import succeeded, the webserver is restarted.
	 * parameters
	 * XmlCertPath - path of the certificate file to import
	 * bRestart - true: restart the webserver after a successful import
	 * return values
	 * 0 : certificate imported successfully.
	 * 1 : the file name contains characters that are not allowed.
	 * -1 : the certificate could not be imported.
	 */
	static public int JNICertImport(String XmlCertPath, boolean bRestart) {
		int rc = -1;
		boolean bStatus = false;
		String useCaCertificate = "Y";
		String importNottrusted = "Y";
		String alias = "";
		Certificates cert = new Certificates();
		alias = cert.dispAliasName();
		File importedFile;

		OMALogging.getInstance().write(9, "JNICertImport: Alias Name =" + alias);
		OMALogging.getInstance().write(9, "JNICertImport: Inside JNICertImport");

		importedFile = new File(XmlCertPath);
		// Only the last name element of the path is checked, and a rejected name returns 1 before
		// the keystore is touched.
		if (!isSafeFileName(importedFile.getName())) {
			rc = 1;
			OMALogging.getInstance().write(9, "JNICertImport: Filename: " + XmlCertPath + " is not valid");
			return rc;
		}

		try {
			Certificates objCert = new Certificates();

			// Without keystore access rc stays -1, so no restart follows.
			if (objCert.checkKsAccess()) {

				// The backup is taken before the import so a failed import can be rolled back
				// below.
				objCert.backupKeystore();
				bStatus = objCert.doImportCertificate(alias, XmlCertPath, useCaCertificate, importNottrusted);
				if (bStatus) {
					rc = 0;
					OMALogging.getInstance().write(9, "JNICertImport: Certificate Import successful");
				} else {
					objCert.restoreBackedUpKeystore();
					rc = -1;
					OMALogging.getInstance().write(9, "JNICertImport: Certificate Import Unsuccessful");
				}
			} else {
				OMALogging.getInstance().write(9, "JNICertImport: No access to keystore");
			}

		} catch (Exception ex) {
			// An exception leaves rc at -1, which also skips the restart.
			OMALogging.getInstance().write(9, "JNICertImport: Exception " + ex);
		}
		OMALogging.getInstance().write(9, "JNICertImport: Exiting JNICertImport");

		// The webserver restarts only after a successful import, and only when asked.
		if (bRestart == true && rc == 0) {
			// Restart the webserver.
			OMACSUtil objOMACSUtil = new OMACSUtil();
			objOMACSUtil.execRuntimeCmd("omconfig system webserver action=restart");
			OMALogging.getInstance().write(9, "JNICertImport: Restarting Webserver");
		}

		return rc;
	}

	/****
	 * JNIGenCert -- Function called to generate the certificate on the server
	 * @return 0 : certificate created successfully.
	 * -1 : certificate did not generate
	 */
	public static int JNIGenCert(String parameters[], boolean bRestart) {
		int rc = -1;
		boolean bStatus = false;
		Certificates cert = new Certificates();
		String genParameters[] = new String[10];
		int blankStatus = 0;

		// parameters needs at least 9 elements, copied into slots 1 to 9 so slot 0 can hold the
		// alias; the first blank one stops the copy, and the later slots stay null and are only
		// logged.
		for (int i = 0; i < 9; i++) {
			OMALogging.getInstance().write(9, "JNIGenCert: params[" + i + "] = " + parameters[i]);
			if (parameters[i].trim().isEmpty()) {
				blankStatus = -1;
				break;
			} else
				genParameters[i + 1] = parameters[i];
		}
		genParameters[0] = cert.dispAliasName();

		// Picks the other of the two aliases from the one currently shown; any other name maps to
		// "dell".
		if (genParameters[0].equals("dell"))
			genParameters[0] = "omsa";
		else if (genParameters[0].equals("omsa"))
			genParameters[0] = "dell";
		else
			genParameters[0] = "dell"; // Don't care just make it something.
		OMACSUtil objOMACSUtil = OMACSUtil.getInstance();

		// Slot 1 holds the caller's first parameter, the signing algorithm, so it must be handed
		// over before being overwritten with "RSA".
		objOMACSUtil.setSigningAlgorithm(genParameters[1]);
		genParameters[1] = "RSA";

		for (int i = 0; i < 10; i++) {
			OMALogging.getInstance().write(9, "JNIGenCert: parameter[" + i + "] = " + genParameters[i]);
		}
		// This check runs after the signing algorithm has already been set on the OMACSUtil
		// instance.
		if (blankStatus == -1) {
			rc = -1;
			OMALogging.getInstance().write(9, "JNIGenCert: One or more fields are blank");
		} else if (cert.checkKsAccess()) {
			cert.backupKeystore();

			cert.setGenParameters(genParameters);

			try {
				bStatus = cert.createCertificate();
				if (bStatus) {
					rc = 0;
					OMALogging.getInstance().write(9, "JNIGenCert: Generating certificate success");
					try {
						// A failure here undoes the created certificate: the backup is restored
						// and the call reports -1.
						if (cert.deleteAliases(genParameters[0]))
						{
							OMALogging.getInstance().write(9, "JNIGenCert: deleteAliases success");
						} else {
							cert.restoreBackedUpKeystore();
							rc = -1;
							OMALogging.getInstance().write(9, "JNIGenCert: deleteAliases failed");
						}
					} catch (Exception ex) {
						cert.restoreBackedUpKeystore();
						rc = -1;
						OMALogging.getInstance().write(9, "JNIGenCert: keystore.db file exception " + ex.toString());
					}
				} else {
					cert.restoreBackedUpKeystore();
					rc = -1;
					OMALogging.getInstance().write(9, "JNIGenCert: Generating certificate failed");
				}
			} catch (IOException ex) {
				// rc is not assigned on these paths, so it keeps the value it already held.
				cert.restoreBackedUpKeystore();
				OMALogging.getInstance().write(9, "JNIGenCert: Exception : " + ex.getMessage());
			} catch (Exception e) {
				cert.restoreBackedUpKeystore();
				OMALogging.getInstance().write(9, "JNIGenCert: Main Error : " + e.getMessage());
			}
		} else {
			rc = -1;
			OMALogging.getInstance().write(9, "JNIGenCert: checkKsAccess failed");
		}

		if (bRestart == true && rc == 0) {
			// Restart the webserver.
			OMACSUtil objOMACSUtil1 = new OMACSUtil();
			objOMACSUtil1.execRuntimeCmd("omconfig system webserver action=restart");
			OMALogging.getInstance().write(9, "JNIGenCert: Restarting webserver");
		}
		OMALogging.getInstance().write(9, "JNIGenCert: Status : " + rc);

		return rc;
	}

	/****
	 * uploadPKCS12 -- Creates a backup of the existing keystore, then imports the PKCS#12 file at xmlCertPath.
	 * If "restart" is true and the import succeeded, the webserver is restarted.
	 * parameters
	 * @param xmlCertPath - path of the PKCS#12 file
	 * @param pfxpass - encryption password of the pfx file
	 * @param restart - true: restart the webserver
	 * return values.
	 * 0 : certificate imported successfully.
	 * otherwise : the error code from Certificates.uploadPKCS12, or -1 on an exception.
	 */
	static public int uploadPKCS12(String xmlCertPath, String pfxpass, boolean restart) {
		int rc = -1;

		Certificates cert = new Certificates();

		OMALogging.getInstance().write(9, "uploadPKCS: Entering");

		try {

			// Without keystore access no backup is taken and -1 is returned.
			if (cert.checkKsAccess()) {

				cert.backupKeystore();

				OMALogging.getInstance().write(9, "uploadPKCS: filePath = " + xmlCertPath);
				// A nonzero code is returned unchanged after the backup is restored.
				rc = cert.uploadPKCS12(xmlCertPath, pfxpass);
				if (rc == 0) {

					OMALogging.getInstance().write(9, "uploadPKCS12: Certificate Import successful");
				} else {
					cert.restoreBackedUpKeystore();
					OMALogging.getInstance().write(9, "uploadPKCS12: Certificate Import UNSUCCESSFUL");
					OMALogging.getInstance().write(9, "uploadPKCS12: Error ID : " + rc);

				}
			}

		} catch (Exception ex) {
			// Any exception replaces whatever rc held with -1.
			rc = -1;

			OMALogging.getInstance().write(9, "uploadPKCS12: exception " + ex);

		}

		if (restart == true && rc == 0) {
			// Restart the webserver.
			OMACSUtil objOMACSUtil1 = new OMACSUtil();
			objOMACSUtil1.execRuntimeCmd("omconfig system webserver action=restart");
			OMALogging.getInstance().write(9, "uploadPKCS12: Restarting Webserver");
		}
		return rc;

	}

	public static void main(String[] args) {

	}

}
