/*
 * Manages one keystore file in the web server's configuration directory. It generates self-signed
 * certificates, imports PKCS#12 bundles, certificate replies and trusted certificates, and exports
 * PEM certificates and signing requests into the web server temp directory. For one alias it also
 * fills public string arrays for display. Nearly every public method reloads the store through
 * getKeyStore into the shared keyStore field, works on it and writes it back with storeKeyStore or
 * saveKeyStore. Callers set state first: setGenParameters before createCertificate, and setAlias
 * before exportCertificateFile, removeAliasEntry or loadCertParaforDisplay. The static
 * genDefCertificate path checks the default certificate's issuer, backs up the file, regenerates
 * it and restores the backup on failure.
 */
package security.X509.common;

import com.selnenia.oma.common.Inimodifier;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMAKeystore;
import com.selnenia.oma.common.OMALogging;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.KeyIdentifier;
import sun.security.x509.SubjectKeyIdentifierExtension;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * Instances carry mutable state between calls: the current alias, the loaded keystore, the
 * passwords and the display arrays. Use one instance for one sequence of related calls, and set
 * the inputs a method reads before calling it.
 */
public class Certificates
{
    
  /**
   * Position i matches bit i of the boolean array returned by X509Certificate.getKeyUsage, which
   * follows the KeyUsage bit order. getKeyUsages turns each set bit into the name at the same
   * index.
   */
  private final String[] keyUsageNames = new String[] { "digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

	/**
	 * The alias is set by setGenParameters or setAlias. createCertificate, exportCertificateFile,
	 * removeAliasEntry, loadCertParaforDisplay and getCreationDateText read it.
	 */
	private String alias = "";

	private String csrFilePath = null;

	/**
	 * This is the algorithm name actually passed to KeyPairGenerator and appended after "With" in
	 * the signature algorithm. It is derived from keyAlgorithmLabel in setGenParameters.
	 */
	private String keyAlgorithm = "";

	private String keyAlgorithmLabel = "";

	/**
	 * The key length in bits, parsed from the user's input and passed unchanged to
	 * KeyPairGenerator.initialize.
	 */
	private int keySize = 0;

	/**
	 * The lifetime in days, added to the current time when createCertificate builds the validity
	 * period.
	 */
	private int validityDays = 0;

	private String commonName = "";

	private String organization = "";

	private String organizationalUnit = "";

	private String locality = "";

	private String state = "";

	private String country = "";

	/**
	 * This starts as JKS, but loadKeyStore replaces it with KeyStore.getDefaultType() on every
	 * load, so the platform default type decides how keystore.db is read and written.
	 */
	private String keystoreType = "JKS";

	/**
	 * Set in the constructor. Every load, store, backup and restore works on this path, and the
	 * backup is this path plus ".bak".
	 */
	private String keystorePath = "";

	/**
	 * A fallback value only. The constructor replaces it from OMAKeystore, and loadKeyStore
	 * replaces it again after a migration. It protects the whole keystore file and feeds the
	 * derived key passwords.
	 */
	private String storePassword = "password";

	private String unusedText = "";

	private String certificateFilePath = "";

	private String unusedLabel = "";

	/**
	 * Also replaced by the constructor and after migration. generateCSR, loadCertParaforDisplay
	 * and importReplyCertificate read keys with this value directly, not with the derived password
	 * used when keys are stored.
	 */
	private String keyPassword = "password";

	/**
	 * This field is shared by most methods and reassigned on each getKeyStore call. getCAKeyStore
	 * also assigns it the cacerts store, so after a CA lookup it points there until the next
	 * reload.
	 */
	private KeyStore keyStore;

        /**
         * The directory that exported .cer and .csr files are written to. isInTempDir uses it as
         * the root that every written file must resolve under.
         */
        public String webservertempPath = "";
        
        private File importFile = null;
	
	/**
	 * Opened by doImportCertificate, handed to the import helpers, and closed in that method's
	 * finally block.
	 */
	private BufferedInputStream importFileStream = null;

	/**
	 * Holds the JDK cacerts store when a method asked for CA certificates. It is reset or replaced
	 * by buildChain, buildChainFromCertificate and importCertificateChain.
	 */
	private KeyStore caKeyStore;

	/**
	 * The key read for the alias during a certificate-reply import. It is kept here so the later
	 * setKeyEntry calls re-store the same key with the new chain.
	 */
	private Key privateKey = null;

	private String nullText = "null";

	private String placeholderText = "null";

	/**
	 * Result of the last import helper. doImportCertificate uses it to decide whether the store is
	 * written back.
	 */
	private boolean importSucceeded;

        public OMACSUtil omacUtil = new OMACSUtil();
    
        /**
         * The same two-element array is returned by every exportCertificateFile call: element 0 is
         * "T" or "F", element 1 is the written path or empty. A later call overwrites what an
         * earlier caller received.
         */
        private String[] exportResult=new String[2];
	
	/**
	 * display cuts aliases to this many characters before sorting them into the list.
	 */
	public static final int MAX_LIST_LENGTH = 50;

	/**
	 * The alias whose details were last loaded, copied when loadCertParaforDisplay finishes
	 * building the chain.
	 */
	public String aliasdisp = "";

	/**
	 * This array and the ones below hold one string per certificate of the chain loaded by
	 * loadCertParaforDisplay. Index 0 is the alias's own certificate. They stay null until that
	 * method runs.
	 */
	public String[] certificateType = null;

	public String[] version = null;

	public String[] valid = null;

	public String[] subject = null;

	public String[] issuer = null;

	public String[] validFrom = null;

	public String[] validTo = null;

	public String[] serialNo = null;

	public String[] publicKey = null;

	public String[] publicKeyAlg = null;

	public String[] usuageKey = null;

	public String[] signature = null;

	public String[] sigAlgName = null;

	public String[] sigAlgOid = null;

	public String[] sigAlgPara = null;

	public String[] tbsCert = null;

	public String[] basicConstraints = null;

	public String[] subUnid = null;

	public String[] issuerUnid = null;

	public String[] md5FingerPrints = null;

	public String[] sha1FingerPrints = null;

	public String[] encodedCert = null;

	/**
	 * Creation date of the alias entry as Date.toString text, or null when the keystore has no
	 * date for it.
	 */
	public String dateOfCreation = null;

	public String certProvider = null;

	/**
	 * Number of certificates in the loaded chain, which is also the length of every display array.
	 */
	public int count = 0;

	/**
	 * The alias used by genDefCertificate, getIssuer and getSignAlgorithmFromCertificate for the
	 * automatically generated certificate.
	 */
	private static String defaultAlias = "dell";

	/**
	 * The chain from the last loadCertParaforDisplay call: the key entry's full chain, or a
	 * one-element array for a trusted certificate entry.
	 */
	public Certificate[] certificateChain = null;

	/**
	 * Scratch fields. Each per-certificate getter overwrites them while it loops, so after loading
	 * they refer to the last certificate processed.
	 */
	public X509Certificate currentCertificate = null;

	public Principal currentPrincipal = null;

        /**
         * Paths come from the OMACSUtil singleton and passwords from a new OMAKeystore. If a
         * NullPointerException interrupts this, it is logged: fields already assigned keep their
         * new values and the rest keep their defaults, for example an empty keystore path.
         */
        public Certificates() {
            try{
            webservertempPath = OMACSUtil.getInstance().getWebServerTempDirPath();
            // The file name is appended with no separator, so the configuration path's own
            // trailing separator decides where keystore.db lives.
            keystorePath = OMACSUtil.getInstance().getWebServerConfigPath() + "keystore.db";
            OMAKeystore tstore = new OMAKeystore();
            storePassword = tstore.getStorePass();
            keyPassword = tstore.getKeyPass();
            }
            catch(NullPointerException e)
            { 
            OMALogging.getInstance().write(1,"Certificates: NullPointer Exception while constructing path for IWS Temp directory");
            }
        }

	/*
	 * The Check kaystore enables to check whether the user has permission to
	 * write to keystore.db
	 */
	public boolean checkKsAccess()
	{
		try
		{
			// File.canWrite also returns false when the file does not exist, so a missing keystore
			// reads as no access.
			File file = new File(keystorePath);
			return file.canWrite();
		}
                catch(SecurityException e)
                {
                    OMALogging.getInstance().write(1,"Security Exception while checking the permission of keystore.db");
                    return false;
                }
                catch(NullPointerException e)
                { 
                    OMALogging.getInstance().write(1,"NullPointer Exception while checking the permission of keystore.db");
                    return false;
                }
		
	}

	/*
	 * The setGenParameters method gets the parameters for generating the certificate,
	 * these parameters are supplied by the user
	 */
	public void setGenParameters(String[] value)
	{
		// Expects at least ten elements in a fixed order: alias, algorithm label, key size,
		// validity days, CN, O, OU, L, S, C. A shorter array throws
		// ArrayIndexOutOfBoundsException.
		alias = value[0];
		keyAlgorithmLabel = value[1];
		// Only this exact label is mapped to "DSA". Any other label, such as "RSA", is used
		// unchanged as the algorithm name.
		if (keyAlgorithmLabel.compareTo("DSA(Digital Security Algorithm)") == 0)
		{
			keyAlgorithm = "DSA";
		}
		else
		{
			keyAlgorithm = keyAlgorithmLabel;
		}
		// Integer parsing throws NumberFormatException for non-numeric text. Fields set before
		// that point keep the new values, and later ones keep the old.
		keySize = new Integer(value[2]).intValue();
		validityDays = new Integer(value[3]).intValue();
		commonName = value[4];
		organization = value[5];
		organizationalUnit = value[6];
		locality = value[7];
		state = value[8];
		country = value[9];
	}

	/*
	 * The GetFileName method returns the file name when the first value is "T"
	 */
	public String getFilename(String[] fileChooserValue)
	{
		String filename = null;
		// The first element is a flag and the second the chosen path. Any flag other than "T"
		// yields null.
		if (fileChooserValue[0].equals("T"))
		{
			filename = fileChooserValue[1];
		}
		return filename;
	}

	/*
	 * The getEntryCount method returns the number of entries in the keystore
	 * (keystore.db)
	 */
	public int getEntryCount()
	{
		// Returns 0 both when the store is empty and when it cannot be loaded or is uninitialised,
		// so callers cannot tell those cases apart.
		int size = 0;

		try
		{
			keyStore = getKeyStore();
		}
		catch (Exception e)
		{
			return size;
		}

		try
		{
			size = keyStore.size();
		}
		catch (KeyStoreException e)
		{
			OMALogging.getInstance().write(1,"KeyStore is not initialized : "+e.getMessage());
		}

		return size;
	}

	/* The checkAlias method checks the alias name of certificate */

	public boolean checkAlias(String existingAlias)
	{
		boolean exits = false;
		try
		{
			keyStore = getKeyStore();
		}
		catch (Exception e)
		{
			return exits;
		}

		try
		{
			// The match follows the keystore implementation's alias rules. The default store types
			// compare aliases without regard to case.
			exits = keyStore.containsAlias(existingAlias);
		}
		catch (KeyStoreException e)
		{
			return exits;
		}
		return exits;
	}
	
	
	public boolean deleteAliases(String newAlias)
	{
		boolean exits = false;
		try
		{
			keyStore = getKeyStore();
		}
		catch (Exception e)
		{
			return exits;
		}

		try
		{
		    Enumeration enumeration = keyStore.aliases();			
				while (enumeration.hasMoreElements()) 
				{
					String entryAlias = (String) enumeration.nextElement();
                                        if(!entryAlias.equalsIgnoreCase(newAlias))
                                        {
					  keyStore.deleteEntry(entryAlias);
                                          storeKeyStore(keyStore);
                                        }
                                }
		       
		}
		catch (KeyStoreException e)
		{
			return exits;
		}
                exits = true;   
		return exits;
	}

	/* The checkentry method checks the availability of entries in keystore.db */

	public boolean checkEntry()
	{

		// Same loading rules as getEntryCount. A failed load and an empty store both give false.
		int size = 0;
		boolean entriesexit = false;
		try
		{
			keyStore = getKeyStore();
		}
		catch (Exception e)
		{
			return entriesexit;
		}

		try
		{
			size = keyStore.size();
		}
		catch (KeyStoreException e)
		{
			OMALogging.getInstance().write(1,"KeyStore is not initialized : "+e.getMessage());
			return entriesexit;
		}

		if (size == 0)
		{
			entriesexit = false;
		}
		else
		{
			entriesexit = true;
		}

		return entriesexit;
	}

	/* The Display method returns the aliases of keystore.db sorted by name */

	public String[] display() throws IOException
	{
		// The array is sized to the entry count, so addSortedAlias fills it exactly. If an
		// exception occurs, the partially filled array (possibly with null slots) is still
		// returned after logging.
		String[] alias = null;
		keyStore = getKeyStore();

		try
		{
			alias = new String[keyStore.size()];

			Enumeration enumeration = keyStore.aliases();
			String entryAlias = "";
			while (enumeration.hasMoreElements())
			{
				entryAlias = (String) enumeration.nextElement();
				// Truncation happens before sorting, so two aliases that share their first 50
				// characters appear as identical entries.
				if (entryAlias.length() > MAX_LIST_LENGTH)
				{
					entryAlias = entryAlias.substring(0, MAX_LIST_LENGTH);
				}
				alias = addSortedAlias(alias, entryAlias);
			}
		}
		catch (Exception e)
		{
			OMALogging.getInstance().write(1,"Error in Display : "+e.toString());
		}
		return alias;
	}

	

  public boolean ValidateCertificateVersion(Certificate[] cert)
  {
    boolean isvalid=true;
    for (int i = 0; i < cert.length; i++)
    {
      X509Certificate  x509cert = (X509Certificate)cert[i];
      int version = x509cert.getVersion();
      if(version <= 1)
      {
        isvalid = false;
       OMALogging.getInstance().write(9,("ValidateCertificateVersion failed : returning false. Version = v" + version + 1));
        break;
      }
    }
      return isvalid;   
  }
  
  public boolean ValidateExtendedKeyUsage(Certificate[] certificates)
  {
    boolean isvalid=true;
     try 
     {
      X509Certificate x509cert = (X509Certificate)certificates[0];
      List extendedKeyUsage = x509cert.getExtendedKeyUsage();
  
   // 1.3.6.1.5.5.7.3.1 is the TLS server authentication purpose
   if(extendedKeyUsage.isEmpty() || (!extendedKeyUsage.contains("1.3.6.1.5.5.7.3.1")))
   {
     isvalid = false;
     OMALogging.getInstance().write(9,"ValidateExtendedKeyUsage failed : returning false.");
    
   } 
   }
        catch(Exception e)
      {
        isvalid = false;
        OMALogging.getInstance().write(9,("ValidateExtendedKeyUsage Exception : returning false. Exception : " + e));
      }
      return isvalid;   
   }

	public int uploadPKCS12(String filePath, String pswd)
	{

		FileInputStream pkcsStream = null;
		KeyStore pkcs = null;
		Key newKey = null;
		KeyStore store = null;
		int jstatus = -1;
                
                OMALogging.getInstance().write(9,"Inside uploadPKCS12 ");
                
                File file = new File(filePath);
                try
		{
			pkcs = KeyStore.getInstance("pkcs12");
			store = getKeyStore();
			pkcsStream = new FileInputStream(file);
			// A wrong password makes load throw IOException, which the catch below maps to status
			// 1.
			pkcs.load(pkcsStream, pswd.toCharArray());

			String entryAlias = null;
			Enumeration enumeration = pkcs.aliases();
			boolean validation_flag = false;
			String Flag = "";
			while (enumeration.hasMoreElements())
			{
				entryAlias = (String) enumeration.nextElement();
				// Trusted-certificate entries in the bundle are skipped; only key entries with
				// their chains are imported.
				if (pkcs.isKeyEntry(entryAlias))
				{
					newKey = pkcs.getKey(entryAlias, pswd.toCharArray());
					Certificate[] certificateChain = pkcs.getCertificateChain(entryAlias);
                                        
                                        // The setting is re-read for each key entry. Only a value
                                        // equal to "true", ignoring case, turns on the version and
                                        // extended-key-usage checks.
                                        Flag = new Inimodifier(OMACSUtil.omprv).getContent("wscert_attrib_validation");
                                        if( (Flag !=null) && (Flag.equalsIgnoreCase("true")))
                                          {validation_flag =true;}
                                        else
                                        {validation_flag =  false;}
                                        
                                        OMALogging.getInstance().write(9,"wscert_attrib_validation Flag:" + validation_flag);

                                        if(validation_flag && !ValidateCertificateVersion(certificateChain))
                                        {
                                          jstatus=2;
                                          // A rejected entry leaves the status at 2 or 3 and moves
                                          // on, so a later valid entry in the same file can still
                                          // overwrite the status with 0.
                                          continue;
                                        }
                                        else if(validation_flag && !ValidateExtendedKeyUsage(certificateChain))
                                        {
                                          jstatus=3;
                                          continue;
                                        }
                                        OMAKeystore tstore = new OMAKeystore();
                                        // The leaf certificate's signature bytes, decoded as UTF-8
                                        // and trimmed, seed the per-entry key password from
                                        // OMAKeystore. createCertificate and
                                        // importReplyCertificate use the same derivation, so keys
                                        // stored here can be read back the same way.
                                        String tempString = new String(((X509Certificate) certificateChain[0]).getSignature(), Charset.forName("UTF-8")).trim();
					store.setKeyEntry(entryAlias, newKey, tstore.getKeyPass(storePassword, tempString, false).toCharArray(), certificateChain);   
					storeKeyStore(store);
					jstatus = 0;
					OMALogging.getInstance().write(9,"uploadPKCS12 Success");
                                        // After the new entry is stored, every other alias is
                                        // removed, so the keystore ends up holding only this one.
                                        deleteAliases(entryAlias);
                                        String[] load = new String[2];
                                        load[0] =  "omacmd=setsecureperms";
                                        // This path is built with an explicit separator, unlike
                                        // the constructor, and is sent with a setsecureperms
                                        // command to the "csda" target.
                                        load[1] = "filepath=" + OMACSUtil.getInstance().getWebServerConfigPath() +File.separator +  "keystore.db";
                                        OMACSUtil.getInstance().OMACSSendCmdToDA("csda",load);
                                        OMALogging.getInstance().write(9,"Certificates:-Setting file permission for keystore.db");
				}
			}
                }
		catch (IOException e)
		{
			jstatus = 1;
			OMALogging.getInstance().write(9,"Inside uploadPKCS12 IO Exception: Password Incorrect "+e);
		}
		catch (Exception e)
		{
			jstatus = -1;
			OMALogging.getInstance().write(9,"Inside uploadPKCS12 Exception: Generic Exception "+e);
		}
                finally
                {
                  try
                  {
                        if(pkcsStream != null)
                        pkcsStream.close();
                  }
                  catch (IOException e)
                  {
                          OMALogging.getInstance().write(9,"Inside uploadPKCS12 IO Exception: Password Incorrect "+e);
                  }  
                }
		return jstatus;
	}

	

	/* The createCertificate method creates a X.509 certicate */

	public boolean createCertificate() throws IOException
	{

		// Get the keystore content
		boolean certificateGeneration = false;
		try
		{
			keyStore = getKeyStore();
		}
		catch (Exception e)
		{
			return certificateGeneration;
		}

		// Create the distinguished name
		StringBuffer str = new StringBuffer();
		str.append("CN=");
		str.append(commonName);
		str.append(", O=");
		str.append(organization);
		str.append(", OU=");
		str.append(organizationalUnit);
		str.append(", L=");
		str.append(locality);
		str.append(", S=");
		str.append(state);
		str.append(", C=");
		str.append(country);
		String distinquishedName = str.toString();

		// The configured algorithm text is wrapped in an oma root element so that the
		// keysignalgorithm value can be extracted from it. For example, a value of sha256 combined
		// with the RSA algorithm gives "sha256WithRSA". When the extraction yields null, that same
		// string is used as the fallback.
		String signatureAlgoritm = omacUtil.getSigningAlgorithm(true);
		String keysignalgo = signatureAlgoritm;
		if(signatureAlgoritm != null && !signatureAlgoritm.isEmpty()) {
			String xmlstring = "<oma>" + signatureAlgoritm + "</oma>";
			keysignalgo = OMACSUtil.getInstance().getAstrFromXML(xmlstring, "keysignalgorithm");
		}
		if (keysignalgo != null)
		{		 
			signatureAlgoritm = keysignalgo + "With" + keyAlgorithm;
		}
		else
		{
			signatureAlgoritm = "sha256WithRSA";
		}
		Locale defaultLocale=Locale.getDefault();
        	OMALogging.getInstance().write(9,"Certificate -Default locale : "+ defaultLocale);
        	try
		{
                        // This changes the JVM-wide default locale for as long as generation runs.
                        // The finally block puts the saved locale back whether or not generation
                        // succeeds.
                        Locale.setDefault(Locale.ENGLISH);
			// Generate a private and public key
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance(keyAlgorithm);
			SecureRandom random = new SecureRandom();
			keyGen.initialize(keySize, random);
			KeyPair keys = keyGen.generateKeyPair();
			PrivateKey privatekey = keys.getPrivate();
			PublicKey publickey = keys.getPublic();

			// Set validity for the certificate
			Date from = new Date();
			// The day count is multiplied in int arithmetic before the long factor. For 730 days
			// that is 730 × 86 400 = 63 072 000 seconds, then 63 072 000 000 ms. Day counts up to
			// 24 855 keep the int part in range.
			Date To = new Date(from.getTime() + validityDays * 24 * 60 * 60 * 1000L);
			CertificateValidity interval = new CertificateValidity(from, To);
			// set distinguished name
			X500Name owner = new X500Name(distinquishedName);
			// set serial number
			BigInteger sn = new BigInteger(64, new SecureRandom());

			AlgorithmId sigAlgoId = AlgorithmId.get(signatureAlgoritm);

			X509CertInfo info = new X509CertInfo();
			// The version field is zero-based, so 2 encodes an X.509 v3 certificate. That is the
			// version ValidateCertificateVersion accepts and the one needed to carry extensions.
			info.set(X509CertInfo.VERSION, new CertificateVersion(2));
			info.set(X509CertInfo.VALIDITY, interval);
			info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(sn));
			// Issuer and subject are the same name, which makes the certificate self-signed.
			// isRegenerateRequired later reads these fields back from the issuer DN.
			info.set(X509CertInfo.ISSUER, owner);
			info.set(X509CertInfo.SUBJECT, owner);
			info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(sigAlgoId));
			info.set(X509CertInfo.KEY, new CertificateX509Key(publickey));
			CertificateExtensions extensions = new CertificateExtensions();
			// The subject key identifier is computed from the new public key and is the only
			// extension added.
			extensions.set(SubjectKeyIdentifierExtension.NAME, new SubjectKeyIdentifierExtension((new KeyIdentifier(publickey)).getIdentifier()));
			info.set(X509CertInfo.EXTENSIONS, extensions);
			X509CertImpl selfCert = new X509CertImpl(info);

			// Signing uses the private key that matches the embedded public key, so the
			// certificate verifies against itself.
			selfCert.sign(privatekey, signatureAlgoritm);
			X509Certificate[] chain = new X509Certificate[1];
			chain[0] = selfCert;
			
			String tempString = new String(chain[0].getSignature(), Charset.forName("UTF-8")).trim();
			OMAKeystore tstore = new OMAKeystore();
                        // The key password is derived from storePassword and the new certificate's
                        // signature text, the same rule uploadPKCS12 applies. An existing entry
                        // under this alias is replaced.
                        keyStore.setKeyEntry(alias, privatekey, tstore.getKeyPass(storePassword, tempString, false).toCharArray(), chain);
                        
			OMALogging.getInstance().write(9,"Certificate : " + chain[0]);

			// storeKeyStore logs write errors instead of throwing, so the method's true result
			// reflects generation and setKeyEntry rather than the file write.
			storeKeyStore(keyStore);
		}
		catch (Exception e)
		{
			OMALogging.getInstance().write(1,"X.509 can not be generated : "+e.toString());
			return certificateGeneration;
		}
                finally
		{
                        Locale.setDefault(defaultLocale);
		}
		
		certificateGeneration = true;
		return certificateGeneration;
	}

	/* The ExportCertificateFile method exports the certificate to a disk */

	public String[] exportCertificateFile()
	{
		// Writes the current alias's certificate as PEM to the temp directory and returns the
		// shared exportResult array. An unknown alias, a path outside the temp directory, an
		// encoding error or an I/O error gives {"F", ""}.
		Certificate[] certificates = null;
		String status="F";
		FileWriter writer = null;
		BufferedWriter bwriter = null;
		PrintWriter pwriter = null;
                // The alias becomes part of the file name. isInTempDir later rejects names whose
                // canonical form, for example one containing "../", resolves outside the temp
                // directory.
                certificateFilePath = webservertempPath + "/"+ alias + ".cer";

		if (!hasAlias())
		{
                        exportResult[0]=status;
                        exportResult[1]="";
                        return exportResult;
		}

		else
		{

			// hasAlias has just reloaded the keyStore field that getAliasCertificates reads, so
			// this lookup depends on that call coming first.
			certificates = getAliasCertificates();
			if (certificates != null)
			{
				try
				{
					if (!isInTempDir(new File(certificateFilePath)))
					{
						OMALogging.getInstance().write(1,"Certificate file path is not inside the temp directory: "+certificateFilePath);
						exportResult[0]=status;
						exportResult[1]="";
						return exportResult;
					}
					writer = new FileWriter(certificateFilePath);
					bwriter = new BufferedWriter(writer);
					pwriter = new PrintWriter(bwriter);
					byte[] certificateEncoded = null;
					for (int i = 0; i < certificates.length; i++)
					{
						try
						{
							certificateEncoded = certificates[i].getEncoded();
						}
						catch (Exception exportException)
						{
                                                    exportResult[0]=status;
                                                    exportResult[1]="";
                                                    return exportResult;
						}

						byte[] b64 = Codecs.base64Encode(certificateEncoded);
						pwriter.println("-----BEGIN CERTIFICATE-----");
						// A line break goes after every 76th character. For example, 1 336
						// characters give 17 full lines and one line of 44, which the check below
						// then ends.
						for (int j = 0; j < b64.length; j++)
						{
							pwriter.print((char) b64[j]);
							if ((j + 1) % 76 == 0)
							{
								pwriter.println();
							}
						}
						if (b64.length % 76 != 0)
						{
							pwriter.println();
						}
						pwriter.println("-----END CERTIFICATE-----");
					}
					pwriter.flush();
					pwriter.close();
				}
				catch (IOException e1)
				{
                                  exportResult[0]=status;
                                  exportResult[1]="";
                                  return exportResult;
				}
				finally
				{
					try
					{
						if (writer != null)
						{
							writer.close();
						}
						if (bwriter != null)
						{
							bwriter.close();
						}
						if (pwriter != null)
						{
							pwriter.close();
						}
					}
					catch (IOException e)
					{
						OMALogging.getInstance().write(1,"Exception "+e.toString());
					}

				}
                                OSClass osclass = new OSClass();
                                
                                // On Linux the exported file is also passed to ImportCacerts with
                                // the alias. A false result is only logged and the export still
                                // reports "T".
                                if(osclass.getSystemType()==OSClass.LINUX)
                                { 
                                    ImportCacerts cacert = new ImportCacerts(alias,certificateFilePath);
                                    if (!cacert.cacertEntry())
                                    {
				      OMALogging.getInstance().write(9,"Can not make an entry in CACERTS");
				    }
                                }
                         status = "T";    
                         exportResult[0]=status;
                         exportResult[1]=certificateFilePath;
                         return exportResult;
			}
			else
			{
                            exportResult[0]=status;
                            exportResult[1]="";
                            return exportResult;
			}

		}
	}

	/* The GenerateCSR method creates a certificate signing request */

	public String[] generateCSR(String aliasValue)
	{

		keyStore = getKeyStore();
		String status="1";
                String[] result = new String[3];
		StringBuffer sb=new StringBuffer();
		String fname = null;
		try
		{
			// The key is read with keyPassword as is, not with the per-entry derived password used
			// when keys are stored.
			Key privatekey = keyStore.getKey(aliasValue, keyPassword.toCharArray());

			if (!(privatekey instanceof PrivateKey))
			{
				OMALogging.getInstance().write(9,"Error: Certificate does not contain a private key: "+aliasValue);
			}
			PrivateKey key = (PrivateKey) privatekey;

			Certificate cert = keyStore.getCertificate(aliasValue);
			// The internal class is looked up at runtime. If it is absent, the
			// ClassNotFoundException lands in the general catch and the status stays "1".
			Class pkcs10Class = Class.forName("sun.security.pkcs10.PKCS10");
			Object p10 = pkcs10Class.getConstructor(PublicKey.class).newInstance(cert.getPublicKey());
			Method encodeAndSign = pkcs10Class.getMethod("encodeAndSign", X500Name.class, PrivateKey.class, String.class);
			// Passing null as the parameter-type list selects the no-argument getEncoded method.
			Method getEncoded = pkcs10Class.getMethod("getEncoded", null);
			
			// Get the X509 name from the certificate to sign.
			X500Name name = new X500Name(((X509Certificate) cert).getSubjectDN().toString());
			// The request is signed with the same algorithm name as the existing certificate's
			// signature, for example SHA256withRSA.
			encodeAndSign.invoke(p10, name, key, ((X509Certificate) cert).getSigAlgName());
			
			byte[] base64 = Codecs.base64Encode((byte[]) getEncoded.invoke(p10));
                        csrFilePath = webservertempPath + "/"+ aliasValue + ".csr";
			File cfile = new File(csrFilePath);
			// The path check runs after signing but before anything is written, so a rejected
			// alias leaves no file behind.
			if (!isInTempDir(cfile))
			{
				throw new IOException("CSR file path is not inside the temp directory: " + csrFilePath);
			}
			// The canonical path is captured before writing. If a later step fails, result[1]
			// still holds it while the status stays "1".
			fname = cfile.getCanonicalPath();
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(cfile)));

			out.println("-----BEGIN NEW CERTIFICATE REQUEST-----");
			sb.append("-----BEGIN NEW CERTIFICATE REQUEST-----"+"\n");
			// The same bytes go to both the file and the buffer, so the returned text and the file
			// content are identical, including the breaks after every 76 characters.
			for (int i = 0; i < base64.length; i++)
			{
				out.print((char) base64[i]);
				sb.append((char) base64[i]);
				if ((i + 1) % 76 == 0) // line length
				{
					out.println();
					sb.append("\n");
				}
			}
			if (base64.length % 76 != 0)
			{
				out.println();
				sb.append("\n");
			}
			out.println("-----END NEW CERTIFICATE REQUEST-----");
			sb.append("-----END NEW CERTIFICATE REQUEST-----");
			out.flush();
			out.close();
                        String[] tLoad = new String[2];
                        tLoad[0] =  "omacmd=setsecureperms";
                        tLoad[1] =  "filepath=" + csrFilePath;
                        // Like the other writers, this asks the "csda" target to apply secure
                        // permissions to the new file.
                        OMACSUtil.getInstance().OMACSSendCmdToDA("csda",tLoad);
                        status="0";
		}
		catch (Exception e)
		{
                        StringWriter sWriter = new StringWriter();
			PrintWriter pw = new PrintWriter(sWriter);
			e.printStackTrace(pw);
			OMALogging.getInstance().write(1,"Error in Module generateCSR: "+sWriter.toString());
		}
                // On failure, result[0] holds whatever text had been built when the exception
                // occurred, usually an empty string.
                result[0] = sb.toString();
                result[1] = fname;
                result[2] = status;
		return result;
	}

	/* The setAlias method sets the current alias */

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	

	/* The removeAliasEntry method deletes alias Entry from keystore.db file */

	public boolean removeAliasEntry()
	{
		// Deletes the entry for the current alias and writes the file. It returns false when the
		// alias is missing or any exception occurs, and true after the write is attempted.
		boolean Result = false;
		try
		{
			keyStore = getKeyStore();
			if (keyStore.containsAlias(alias))
			{
				keyStore.deleteEntry(alias);
			}
			else
			{
				OMALogging.getInstance().write(9,alias+" : does not exist.");
				return Result;
			}
			storeKeyStore(keyStore);
			Result = true;
		}
		catch (Exception e)
		{
			return Result;
		}
		return Result;
	}

	/* The DoImportCertificate method imports the certificate */

	public boolean doImportCertificate(String alias, String filename, String useCaCertificate, String importNottrusted) throws IOException
	{
		// A key entry under the alias is treated as waiting for a CA reply and goes to
		// importReplyCertificate. Any other alias goes to importCertificateChain. The two flag
		// arguments count as set when they equal "Y" or "y". The file is written only after a
		// successful import, and true is returned only if that write succeeds.
		boolean status = false;
		try
		{
			importFile = new File(filename);
			// importFile is set here but not read again in this code; only the stream is passed
			// on. The stream is closed in the finally block on every path.
			importFileStream = new BufferedInputStream(new FileInputStream(filename));
			KeyStore store = getKeyStore();

			try
			{
				if (store.isKeyEntry(alias))
				{

					importSucceeded = importReplyCertificate(store, alias, importFileStream, useCaCertificate, importNottrusted);
					OMALogging.getInstance().write(9,"importReplyCertificate  "+ importSucceeded);

					if (!importSucceeded)
					{
						status = false;
					}
					else
					{
						status = true;
					}
				}

				else
				{
					importSucceeded = importCertificateChain(store, alias, importFileStream, useCaCertificate, importNottrusted);
					OMALogging.getInstance().write(9,"importCertificateChain  "+ importSucceeded);

					if (!importSucceeded)
					{
						status = false;
					}
					else
					{
						status = true;
					}
				}
			}
			catch (KeyStoreException e1)
			{
				
				OMALogging.getInstance().write(1,"Exception in aliasentry : "+e1.getMessage());
				return status;
			}
			if (importSucceeded) 
			{
				// saveKeyStore lets IOException escape. The outer catch turns that into a false
				// result.
				if (saveKeyStore(store))
				{
					return true;
				}
			else
			{
				return false;
			}
			}
		else
		{
			return status;
		}
		}
		catch (Exception e)
		{
                    OMALogging.getInstance().write(9,"Unable to import Exception  "+alias);
                    OMALogging.getInstance().write(1, "Exception : " + e.getMessage());
                    return false;
		}
                finally 
                {
                  if (importFileStream != null)
                  { try { importFileStream.close(); } catch(Exception e){}
                  }                                    
                }
	}

	/* The loadCertParaforDisplay method loads the details of the current alias for display */

	public void loadCertParaforDisplay()
	{
		// Fills every public display array from the current alias. When the alias has no key and
		// is not a certificate entry, the method falls back to another alias before reading the
		// chain. KeyStore, algorithm and key-recovery errors are logged, and the arrays keep their
		// previous values.
		try
		{
			keyStore = getKeyStore();
			Key privatekey = keyStore.getKey(alias, keyPassword.toCharArray());

			// a trusted certificate has no private key: it is shown as it is
			if (privatekey == null && !keyStore.isCertificateEntry(alias))
			{
				// A second instance is created only to list the aliases. Its constructor resolves
				// the paths and passwords again.
				Certificates certificates = new Certificates();
				try
				{
					String[] aliases = certificates.display();
					// After this loop, alias holds the last non-null entry of the sorted list.
					// Example: {"alpha", "beta", null} selects "beta", the alphabetically last
					// alias ignoring case.
					for (int i = 0; i < aliases.length; i++)
					{
						if (null != aliases[i])
						{
							setAlias(aliases[i]);
						}
					}
					privatekey = keyStore.getKey(alias, keyPassword.toCharArray());
				}
				catch (IOException e)
				{
					OMALogging.getInstance().write(9,"Exception in checkkey : "+e.toString());
				}
			}

			if (!(privatekey instanceof PrivateKey))
			{
				OMALogging.getInstance().write(9,"Error: Certificate does not contain a private key: " + alias);
			}
			/* Fetch creation date of certificate and store */
			dateOfCreation = getCreationDateText(keyStore);
			/* Store Provider */
			certProvider = getProviderName(keyStore);

			// A key entry yields its full stored chain. A trusted certificate entry is wrapped as
			// a one-element chain so the getters below handle both cases alike.
			if (keyStore.isKeyEntry(alias))
			{
				certificateChain = keyStore.getCertificateChain(alias);
			}
			else
			{
				Certificate certificate = keyStore.getCertificate(alias);
				if (certificate == null)
				{
					certificateChain = null;
				}
				else
				{

					certificateChain = new Certificate[1];
					certificateChain[0] = certificate;
				}
			}

			count = certificateChain.length;

			/* Refresh the alias display */
			aliasdisp = alias;

			/* Refresh Certificate type */
			certificateType = getCertificateTypes(certificateChain);

			/* Refresh Certificate version */
			version = getVersions(certificateChain);

			/* Refresh validity of certificate */
			valid = getValidityStatus(certificateChain);

			/* Refresh Current certificate principal */
			subject = getSubjects(certificateChain);

			/* Refresh current issuer subjects */
			issuer = getIssuers(certificateChain);

			/* Refresh Valid From */
			validFrom = getValidFrom(certificateChain);

			/* Refresh ValidTo */
			validTo = getValidTo(certificateChain);

			/* Refresh Serial Number */
			serialNo = getSerialNumbers(certificateChain);

			/* Refresh Public Key format */
			publicKey = getPublicKeyFormats(certificateChain);

			/* Refresh Public Key Algorithm */
			publicKeyAlg = getPublicKeyAlgorithms(certificateChain);

			/* Refresh Key usage */
			usuageKey = getKeyUsages(certificateChain);

			/* Refresh Signature */
			signature = getSignatures(certificateChain);

			/* Refresh SignatureAlgorithm Name */
			sigAlgName = getSigAlgNames(certificateChain);

			/* Refresh SignatureAlgorithm OID */
			sigAlgOid = getSigAlgOids(certificateChain);

			/* Refresh Signature Algorithm Parameters */
			sigAlgPara = getSigAlgParams(certificateChain);

			/* Refresh TBS certificate */
			tbsCert = getTbsCertificates(certificateChain);

			/* Refresh Basic Constraints */
			basicConstraints = getBasicConstraintsText(certificateChain);

			/* Refresh Subject Unique Id */
			subUnid = getSubjectUniqueIds(certificateChain);

			/* Refresh Issuer Unique Id */
			issuerUnid = getIssuerUniqueIds(certificateChain);

			/* Refresh MD5 Fingerprints */
			MessageDigest m5 = MessageDigest.getInstance("MD5");
			md5FingerPrints = getMd5Fingerprints(certificateChain, m5);

			/* Refresh SHA 1 Fingerprints */
			MessageDigest s1 = MessageDigest.getInstance("SHA1");
			sha1FingerPrints = getSha1Fingerprints(certificateChain, s1);

			/* Refresh the encoded certificate */
			encodedCert = getEncodedCertificates(certificateChain);

		}
		catch (KeyStoreException e)
		{
			OMALogging.getInstance().write(1,"KeyStore Exception : "+e.toString());
		}
		catch (NoSuchAlgorithmException e)
		{
			OMALogging.getInstance().write(1,"NoSuchAlgorithm Exception : "+e.toString());
		}
		catch (UnrecoverableKeyException e)
		{
			OMALogging.getInstance().write(1,"UnrecoverableKey Exception : "+e.toString());
		}
	}

	public int getCount()
	{
		return count;
	}

	// Private Methods

	/*
	 * The GetKeyStore method gets the Keystore content
	 */
	private KeyStore getKeyStore()
	{
		// Allows exactly one migrate-and-retry cycle through loadKeyStore.
		return loadKeyStore(true);
	}

	/*
	 * Loads keystore.db; on the first failure the keystore is migrated and
	 * loading is tried once more
	 */
	private KeyStore loadKeyStore(boolean firsttime)
	{
		// Reads keystore.db with storePassword. On the first IOException or CertificateException
		// it runs OMAKeystore.migrate, refreshes both passwords and retries once with firsttime
		// false. When loading still fails, it returns the keyStore field as it stands, which can
		// be a previously loaded store or null.
		OMALogging.getInstance().write(9,"GetKeystore called");
		FileInputStream fis = null;
		try
		{
			// The result is discarded. This call only throws KeyStoreException, caught by the
			// generic handler, when the current type is unavailable.
			KeyStore.getInstance(keystoreType);
			keystoreType = KeyStore.getDefaultType();
			KeyStore loadedStore = KeyStore.getInstance(keystoreType);
			fis = new FileInputStream(keystorePath);
			// A wrong store password or damaged file surfaces as IOException, and a missing file
			// as FileNotFoundException, a subclass of IOException. All of these take the migration
			// branch.
			loadedStore.load(fis, storePassword.toCharArray());
			
			return loadedStore;
		}
		catch (IOException e)
		{
			OMALogging.getInstance().write(9,"IOException caught:" + e.getMessage());
			OMALogging.getInstance().write(9,"Trying to migrate because IOException");
			if(true == firsttime)
			{
				OMAKeystore tstore = new OMAKeystore();
                                OMALogging.getInstance().write(9,"Calling migrate code");
				tstore.migrate();
				storePassword = tstore.getStorePass();
				keyPassword = tstore.getKeyPass();
				// The retry's result is assigned to the shared field. On the retry's own failure
				// the field is returned unchanged, so the caller gets whatever store the field
				// already held.
				keyStore = loadKeyStore(false);
			}
			return keyStore;
		}
		catch (CertificateException e)
		{

			OMALogging.getInstance().write(9,"IOException caught:" + e.getMessage());
			OMALogging.getInstance().write(9,"Trying to migrate because CertificateException");
			if(true == firsttime)
			{
				OMAKeystore tstore = new OMAKeystore();
                                 OMALogging.getInstance().write(9,"Calling migrate code");
				tstore.migrate();
				storePassword = tstore.getStorePass();
				keyPassword = tstore.getKeyPass();
				keyStore = loadKeyStore(false);
			}
			return keyStore;
		}
		catch (Exception e)
		{
			OMALogging.getInstance().write(1,"Cannot get the Keystore file : "+e.toString());

			return keyStore;
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}

			catch (Exception e)
			{

				OMALogging.getInstance().write(1,"FINALLY BLOCK - Exception closing the file : "+e.toString());
			}

		}
	}

	private Certificate[] getAliasCertificates()
	{
		Certificate certificate = null;
		try
		{
			certificate = keyStore.getCertificate(alias);
		}
		catch (Exception e)
		{
			return null;
		}
		if (certificate == null)
		{
			return null;
		}
		else
		{
			Certificate[] certificates = new Certificate[1];
			certificates[0] = certificate;
			return certificates;
		}
	}

	private void storeKeyStore(KeyStore keyStore)
	{
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(keystorePath);
			keyStore.store(fos, storePassword.toCharArray());
		}
		catch (Exception e)
		{
			OMALogging.getInstance().write(1,"Error  in  putKeyStore : "+e.getMessage());
		}
		finally
		{
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
				OMALogging.getInstance().write(1,"FileOutputStream Closing Exception "+e.toString());
			}
		}
	}

	private boolean saveKeyStore(KeyStore keyStore) throws IOException
	{
		boolean status = false;
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(keystorePath);
			keyStore.store(fos, storePassword.toCharArray());

			status = true;

		}
		catch (KeyStoreException e)
		{
			return status;
		}
		catch (NoSuchAlgorithmException e)
		{
			return status;
		}
		catch (CertificateException e)
		{
			return status;
		}
		finally
		{
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
				OMALogging.getInstance().write(1,"FileOutputStream Closing Exception "+e.toString());
			}
		}
		return status;
	}

	/*
	 * Checks that the given file resolves to a location inside the web server
	 * temp directory
	 */
	private boolean isInTempDir(File file) throws IOException
	{
		// Canonical paths resolve "..", "." and symbolic links before the comparison. Adding a
		// trailing separator stops sibling directories from matching. Example: base /var/tmp/iws/
		// does not prefix /var/tmp/iws2/a.cer, so that file is rejected.
		String base = new File(webservertempPath + "/").getCanonicalPath();
		if (!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	private boolean hasAlias()
	{
		boolean exits = false;

		keyStore = getKeyStore();
		try
		{
			if (keyStore.containsAlias(alias))
			{
				exits = true;
			}
		}
		catch (KeyStoreException e)
		{
			return exits;
		}
		return exits;
	}

	/*
	 * The addSortedAlias method inserts an alias into the array in
	 * case-insensitive sorted order
	 */
	private String[] addSortedAlias(String[] alias, String newEntry)
	{
		// Insertion sort into a fixed array whose unused slots are null at the end. It compares in
		// lower case and shifts larger entries right. Example: {"beta", null, null} plus "Alpha"
		// gives {"Alpha", "beta", null}. An entry equal to an existing one is placed after it. It
		// throws IndexOutOfBoundsException when the last slot is already taken.
		int i;
		if (alias[alias.length - 1] != null)
		{
			throw new IndexOutOfBoundsException();
		}
		String newEntryCase = newEntry.toLowerCase();
		String testEntryCase;
		for (i = 0; i < alias.length; i++)
		{
			if (alias[i] == null)
			{
				alias[i] = newEntry;
				return alias;
			}
			testEntryCase = alias[i].toLowerCase();

			if (newEntryCase.compareTo(testEntryCase) < 0)
			{
				for (int j = alias.length - 1; j > i; j--)
				{
					alias[j] = alias[j - 1];
				}
				alias[i] = newEntry;
				return alias;
			}
		}
		throw new IndexOutOfBoundsException();
	}

	private void indexCertificatesBySubject(KeyStore keyStore, Hashtable certificates) throws Exception
	{
		for (Enumeration certificateEntries = keyStore.aliases(); certificateEntries.hasMoreElements();)
		{
			String alias = (String) certificateEntries.nextElement();
			Certificate certificate = keyStore.getCertificate(alias);

			if (certificate != null)
			{
				Principal principal = ((X509Certificate) certificate).getSubjectDN();
				Vector vector = (Vector) certificates.get(principal);

				if (vector == null)
				{
					vector = new Vector();
					vector.addElement(certificate);
				}
				else if (!vector.contains(certificate))
				{
					vector.addElement(certificate);
				}

				certificates.put(principal, vector);
			}
		}
	}

	private Certificate[] buildChain(KeyStore keyStore, String alias, Certificate certificate, Certificate[] certificates, String useCacerts, String yesnotrusted) throws Exception
	{
		int i;

		PublicKey publickey = certificate.getPublicKey();
		// This loop has an empty body and only advances i to the first certificate whose public
		// key equals the alias's key.
		for (i = 0; i < certificates.length && !publickey.equals(certificates[i].getPublicKey()); i++)
			;

		if (i == certificates.length)
		{
			OMALogging.getInstance().write(9,"Certificate does not contain a public key");
			return null;
		}

		Certificate certificate1 = certificates[0];
		certificates[0] = certificates[i];
		certificates[i] = certificate1;

		Principal principal = ((X509Certificate) certificates[0]).getIssuerDN();

		// Trace for the reply {CA, Leaf, Inter}: the leaf key is found at index 1, giving {Leaf,
		// CA, Inter}. The leaf's issuer Inter is then found at k=2, giving {Leaf, Inter, CA}. The
		// loop stops before the last slot, which takes whatever remains; only the verify loop
		// below checks that final link.
		for (int j = 1; j < certificates.length - 1; j++)
		{
			int k;
			for (k = j; k < certificates.length; k++)
			{
				if (((X509Certificate) certificates[k]).getSubjectDN().equals(principal))
				{
					certificate1 = certificates[j];
					certificates[j] = certificates[k];
					certificates[k] = certificate1;
					principal = ((X509Certificate) certificates[j]).getIssuerDN();
					break;
				}
			}
			if (k == certificates.length)
			{
				OMALogging.getInstance().write(9,"Certificate  does not contain a complete certificate chain");
				return null;
			}
		}
		// Each certificate must verify with the public key of the next one. Any failure, for
		// example a reply not signed by its listed issuer, aborts with null.
		for (int j = 0; j < certificates.length - 1; j++)
		{
			PublicKey publickey1 = certificates[j + 1].getPublicKey();
			try
			{
				certificates[j].verify(publickey1);
			}
			catch (Exception exception)
			{
				OMALogging.getInstance().write(1,"Certificate chain  does not verify : "+exception.getMessage());
				return null;
			}
		}

		boolean cacerts;
		if (useCacerts.equalsIgnoreCase("Y"))
		{
			cacerts = true;
		}
		else
		{
			cacerts = false;
		}

		caKeyStore = null;
		if (cacerts == true)
		{
			caKeyStore = getCAKeyStore();
			OMALogging.getInstance().write(9,"getCAKeyStore : "+caKeyStore);
		}

		boolean trusted = false;
		Certificate caCert;

		Certificate lastCert = certificates[certificates.length - 1];
		// The chain counts as trusted when its top certificate is already stored under some alias
		// in this keystore. Otherwise, with cacerts loaded, the alias's existing certificate (the
		// method argument) is looked up there.
		if (keyStore.getCertificateAlias(lastCert) == null)
		{
			if (caKeyStore != null)
			{
				OMALogging.getInstance().write(9,"ca_keystore.getCertificateAlias(certificate) : "+caKeyStore.getCertificateAlias(certificate));
				if (caKeyStore.getCertificateAlias(certificate) != null)
				{
					trusted = true;
				}
			}
		}
		else
		{
			trusted = true;
		}
		OMALogging.getInstance().write(9,"found  : "+trusted);

		if (trusted == false)
		{
			caCert = null;
			if (caKeyStore != null)
			{
				// Otherwise the first cacerts entry whose public key verifies the top certificate
				// makes the chain trusted, and caCert keeps that entry.
				Enumeration enumeration = caKeyStore.aliases();
				while (enumeration.hasMoreElements())
				{
					String tempCertAlias = (String) enumeration.nextElement();
					caCert = caKeyStore.getCertificate(tempCertAlias);
					if (caCert != null)
					{
						try
						{
							lastCert.verify(caCert.getPublicKey());
							trusted = true;
							break;
						}
						catch (Exception e1)
						{
						}
					}
				}

			}
			if (trusted == false)
			{
				boolean yesnotrust;
				// An untrusted chain is still returned unchanged when the caller passed "Y" to
				// import untrusted certificates.
				if (yesnotrusted.equalsIgnoreCase("Y"))
				{
					yesnotrust = true;
				}
				else
				{
					yesnotrust = false;
				}

				if (yesnotrust == false)
				{
					OMALogging.getInstance().write(9,"Certificate is not trusted");
					return null;
				}
			}
			else if (!((X509Certificate) lastCert).getSubjectDN().equals(((X509Certificate) lastCert).getIssuerDN()))
			{
				// When the top certificate was trusted through a CA's signature and is not
				// self-signed, that CA certificate is appended. A three-certificate reply then
				// becomes a four-certificate chain ending at the CA.
				Certificate[] certificates1 = new Certificate[certificates.length + 1];
				System.arraycopy(certificates, 0, certificates1, 0, certificates.length);
				certificates1[certificates1.length - 1] = caCert;
				certificates = certificates1;
			}
		}
		return certificates;
	}

	private KeyStore getCAKeyStore() throws IOException
	{
		String javaHome = System.getProperty("java.home");
		String cacertsPath = javaHome + "/lib/security/cacerts";
		File file = new File(cacertsPath);

		if (!file.exists())
		{
			OMALogging.getInstance().write(9,"cacerts file not found");
			return null;
		}

		FileInputStream in = new FileInputStream(file);

		try
		{
			keyStore = KeyStore.getInstance("JKS");
			keyStore.load(in, null);
		}
		catch (Exception e)
		{
			OMALogging.getInstance().write(1,"Exception in getCAKeyStore: "+e.getMessage());
			return null;
		}
		finally
		{
			in.close();
		}
		return keyStore;
	}

	private boolean buildCertificatePath(X509Certificate x509certificate, Vector vector, Hashtable hashtable)
	{
		Principal principal = x509certificate.getSubjectDN();
		Principal issuerPrincipal = x509certificate.getIssuerDN();

		if (principal.equals(issuerPrincipal))
		{
			vector.addElement(x509certificate);
			return true;
		}

		Vector issuerCertificates = (Vector) hashtable.get(issuerPrincipal);
		if (issuerCertificates == null)
		{
			return false;
		}

		X509Certificate issuerCertificate;
		for (Enumeration vectorEntries = issuerCertificates.elements(); vectorEntries.hasMoreElements();)
		{
			issuerCertificate = (X509Certificate) vectorEntries.nextElement();
			PublicKey publickey = issuerCertificate.getPublicKey();

			try
			{
				x509certificate.verify(publickey);
			}
			catch (Exception e)
			{
				continue;
			}

			if (buildCertificatePath(issuerCertificate, vector, hashtable))
			{
				vector.addElement(x509certificate);
				return true;
			}
		}

		return false;
	}

	private Certificate[] buildChainFromCertificate(KeyStore keyStore, String alias, Certificate alias_cert, Certificate cert, String usecacert, String importnottrusted) throws Exception
	{
		if (alias_cert != null)
		{
			if (!alias_cert.getPublicKey().equals(cert.getPublicKey()))
			{
				OMALogging.getInstance().write(9,"Public Keys do not match.");
				return null;
			}
			else if (alias_cert.equals(cert))
			{
				OMALogging.getInstance().write(9,"Certificate already exists.");
				return null;
			}
		}

		Hashtable aliasCertificates = null;
		int i = keyStore.size();
		if (i > 0)
		{
			aliasCertificates = new Hashtable();
			indexCertificatesBySubject(keyStore, aliasCertificates);
		}
		boolean cacerts = false;
		if (usecacert.equalsIgnoreCase("y"))
		{
			cacerts = true;
		}
		if (cacerts)
		{
			caKeyStore = getCAKeyStore();
			if (caKeyStore != null)
			{
				i = caKeyStore.size();
				if (i > 0)
				{
					if (aliasCertificates == null)
					{
						aliasCertificates = new Hashtable();
					}
					indexCertificatesBySubject(caKeyStore, aliasCertificates);
				}
			}
		}

		Vector aliasCertificateLists = new Vector();

		if (!buildCertificatePath((X509Certificate) cert, aliasCertificateLists, aliasCertificates))
		{
			OMALogging.getInstance().write(9,"Unable to build certificate chain");
			return null;
		}

		Certificate[] certificate = new Certificate[aliasCertificateLists.size()];

		int k = 0;

		for (int j = aliasCertificateLists.size() - 1; j >= 0; j--)
		{
			certificate[k++] = (Certificate) aliasCertificateLists.elementAt(j);
		}
		return certificate;
	}

	private boolean importReplyCertificate(KeyStore keyStore, String alias, BufferedInputStream bufferedinputstream, String useCaCertificate, String importNottrusted) throws IOException
	{
		try
		{
			// The key is read with keyPassword as is; a key stored under a derived password that
			// differs from it fails here with UnrecoverableKeyException.
			privateKey = keyStore.getKey(alias, keyPassword.toCharArray());
			if (!(privateKey instanceof PrivateKey))
			{
				OMALogging.getInstance().write(9,"Certificate does not contain a private key " + alias);
				return false;
			}
		}
		catch (KeyStoreException e)
		{
			OMALogging.getInstance().write(1,"KeyStoreException "+e.getMessage());
			return false;
		}
		catch (NoSuchAlgorithmException ex)
		{
			OMALogging.getInstance().write(1,"NoSuchAlgorithmException "+ex.getMessage());
			return false;
		}
		catch (UnrecoverableKeyException exx)
		{
			OMALogging.getInstance().write(1,"UnrecoverableKeyException "+exx.getMessage());
			return false;
		}

		PrivateKey privatekey = (PrivateKey) privateKey;

		try
		{
			Certificate certificate = keyStore.getCertificate(alias);

			if (certificate == null)
			{
				// This branch is reached when the alias has no certificate at all.
				OMALogging.getInstance().write(9,"Certificate does not contain a private key " + alias);
				return false;
			}

			CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
			OMALogging.getInstance().write(9,"Certificatefactory was  found");
			// generateCertificates reads every certificate in the stream, DER or PEM, so a reply
			// file can hold a single certificate or a whole chain.
			Collection collection = certificatefactory.generateCertificates(bufferedinputstream);
			OMALogging.getInstance().write(9,"Certificatecollection was  found");

			if (collection.isEmpty())
			{
				OMALogging.getInstance().write(9,"Certificate was not found");
				return false;
			}

			Certificate[] certificates = null;
			OMALogging.getInstance().write(9,"Certificatencerts is  null");
			Certificate[] ncerts = (Certificate[]) collection.toArray(new Certificate[0]);
			OMALogging.getInstance().write(9,"Certificatearray was found");
			if (ncerts.length == 1)
			{
				OMALogging.getInstance().write(9,"Certificate length is 1");
				certificates = buildChainFromCertificate(keyStore, alias, certificate, ncerts[0], useCaCertificate, importNottrusted);
				OMALogging.getInstance().write(9,"Certificate length is 1-2");
			}
			else
			{
				OMALogging.getInstance().write(9,"Certificate length is not 1");
				certificates = buildChain(keyStore, alias, certificate, ncerts, useCaCertificate, importNottrusted);
				OMALogging.getInstance().write(9,"Certificate length is not 1-2");
			}

			if (certificates == null)
			{
				OMALogging.getInstance().write(9,"ncertificates is null ");
				return false;
			}
			OMALogging.getInstance().write(9,"before  setkeyentry");
			// The first write installs the new chain so that getCertificate returns its leaf. That
			// leaf's signature then seeds the derived password, and the entry is written again
			// under it, replacing this temporary version.
			keyStore.setKeyEntry(alias, privatekey, storePassword.toCharArray(), certificates);
                        
			OMAKeystore tstore = new OMAKeystore();
                        Certificate alias_cert = keyStore.getCertificate(alias);
                        String tempString = new String(((X509Certificate) alias_cert).getSignature(), Charset.forName("UTF-8")).trim();
                        keyStore.setKeyEntry(alias, privatekey, tstore.getKeyPass(storePassword, tempString, false).toCharArray(), certificates);
                        
			OMALogging.getInstance().write(9,"after  setkeyentry");
               	}
		catch (KeyStoreException e)
		{
			OMALogging.getInstance().write(1,"KeyStoreException "+e.getMessage());
			return false;
		}

		catch (CertificateException cc)
		{
			OMALogging.getInstance().write(1,"CertificateException "+cc.getMessage());
			return false;
		}
		catch (Exception ccc)
		{
			OMALogging.getInstance().write(1,"Exception "+ccc.getMessage());
			return false;
		}
		return true;
	}

	private boolean importCertificateChain(KeyStore keyStore, String alias, BufferedInputStream iStream, String useCaCertificate, String importNottrusted)
	{
		try
		{
			if (keyStore.containsAlias(alias))
			{
				OMALogging.getInstance().write(9,"\nCertificates already exists");
				return false;
			}

			X509Certificate x509certificate = null;
			try
			{
				// Only the first certificate in the stream is read. Anything that is not X.509
				// returns false.
				x509certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(iStream);
			}
			catch (Exception ccf)
			{
				OMALogging.getInstance().write(9,"Import is  not an X.509 certificate"+ccf.getMessage());
				return false;
			}

			boolean trusted;

			if (importNottrusted.equalsIgnoreCase("y"))
			{
				trusted = true;
			}
			else
			{
				trusted = false;
			}

			String existingAlias = keyStore.getCertificateAlias(x509certificate);
			if (existingAlias != null)
			{
				if (trusted == false)
				{
					OMALogging.getInstance().write(9,"Certificate already exists in keystore under a different alias.");
				}
				keyStore.setCertificateEntry(alias, x509certificate);
				return true;
			}

			Principal subjectdn = x509certificate.getSubjectDN();
			Principal issuerdn = x509certificate.getIssuerDN();

			try
			{
				// A self-signed certificate is checked against its own key. A bad signature throws
				// one of the exceptions caught below and returns false.
				if (subjectdn.equals(issuerdn))
				{

					x509certificate.verify(x509certificate.getPublicKey());
					boolean usecacerts;
					if (useCaCertificate.equalsIgnoreCase("y"))
					{
						usecacerts = true;
					}
					else
					{
						usecacerts = false;
					}

					try
					{
						if (usecacerts)
						{
							caKeyStore = getCAKeyStore();
							if (caKeyStore != null)
							{
								existingAlias = caKeyStore.getCertificateAlias(x509certificate);
								if (existingAlias != null && trusted == false)
								{
									OMALogging.getInstance().write(9,"Certificate already exists in the CA keystore");
									return false;
								}
							}
						}
					}
					catch (IOException exception)
					{
						OMALogging.getInstance().write(1,"IO Exception : "+exception.getMessage());
						return false;
					}
					// Worked out case by case: without the trust flag this always returns false,
					// either as "already in the CA keystore" or as "not trusted". With the flag
					// set it always stores the certificate.
					if (existingAlias == null && trusted == false)
					{
						OMALogging.getInstance().write(9,"Certificate is not trusted");
						return false;
					}
					keyStore.setCertificateEntry(alias, x509certificate);
					return true;
				}
			}
			catch (CertificateException certificateexception)
			{
				return false;
			}
			catch (NoSuchAlgorithmException nsalgo)
			{
				return false;
			}
			catch (InvalidKeyException ikey)
			{
				return false;
			}
			catch (NoSuchProviderException nopro)
			{
				return false;
			}
			catch (SignatureException sign)
			{
				return false;
			}

			try
			{
				// The built chain only proves a path exists. Just the single certificate is stored
				// as a trusted entry, and the chain array is discarded.
				Certificate[] certificates = buildChainFromCertificate(keyStore, alias, null, x509certificate, useCaCertificate, importNottrusted);
				if (certificates == null)
				{
					return false;
				}
				else
				{
					keyStore.setCertificateEntry(alias, x509certificate);
					return true;
				}
			}
			catch (Exception exception3)
			{
				if (trusted)
				{
					keyStore.setCertificateEntry(alias, x509certificate);
					return true;
				}
			}
			return false;
		}
		catch (KeyStoreException e)
		{
			OMALogging.getInstance().write(1,"KeyStore Exception : "+e.getMessage());
			return false;
		}

	}

	/* The getCertificateTypes method */

	private String[] getCertificateTypes(Certificate[] certificates)
	{
		String[] certificateTypes = new String[certificates.length];
		for (int i = 0; i < certificates.length; i++)
		{
			OMALogging.getInstance().write(9,"\nCertificate Type :"+certificates[i].getType());
			try
			{
				certificateTypes[i] = certificates[i].getType().toString();
			}
			catch (ArrayIndexOutOfBoundsException arrayexception)
			{
				OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arrayexception.toString());
			}
		}
		return certificateTypes;
	}

	/* The getVersions method */

	private String[] getVersions(Certificate[] certificates)
	{
		String[] versions = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			currentCertificate = (X509Certificate) certificates[i];
			OMALogging.getInstance().write(9,"\nVersion : " + String.valueOf(currentCertificate.getVersion()));

			try
			{
				versions[i] = String.valueOf(currentCertificate.getVersion());
			}
			catch (ArrayIndexOutOfBoundsException arrayexception)
			{
				OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arrayexception.toString());
			}
		}
		return versions;
	}

	/* The getValidityStatus method */

	private String[] getValidityStatus(Certificate[] certificates)
	{
		String[] status = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			currentCertificate = (X509Certificate) certificates[i];
			try
			{
				currentCertificate.checkValidity();
				try
				{
					status[i] = "Yes";
				}
				catch (ArrayIndexOutOfBoundsException arraye)
				{
					OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
				}
			}
			catch (CertificateExpiredException e)
			{
				status[i] = "No";
				OMALogging.getInstance().write(1,"CertificateExpired Exception : "+e.toString());
			}
			catch (CertificateNotYetValidException ee)
			{
				status[i] = "No";
				OMALogging.getInstance().write(1,"CertificateNotYetValid Exception : "+ee.toString());
			}
			OMALogging.getInstance().write(9,"\nIs Valid : " + status[i]);
		}
		return status;
	}

	/* The getSubjects method */

	private String[] getSubjects(Certificate[] certificates)
	{
		String[] subjects = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			currentCertificate = (X509Certificate) certificates[i];
			currentPrincipal = currentCertificate.getSubjectDN();
			OMALogging.getInstance().write(9,"\nSubject : "+ currentPrincipal.toString());
			try
			{

				subjects[i] = currentPrincipal.toString();
			}
			catch (ArrayIndexOutOfBoundsException arraye)
			{
				OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
			}
		}
		return subjects;
	}

	/* The getIssuers method */

	private String[] getIssuers(Certificate[] certificates)
	{
		String[] issuer1 = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			currentCertificate = (X509Certificate) certificates[i];
			currentPrincipal = currentCertificate.getIssuerDN();
			OMALogging.getInstance().write(9,"\nIssuer : "+currentPrincipal.toString());
			try
			{
				issuer1[i] = currentPrincipal.toString();
			}
			catch (ArrayIndexOutOfBoundsException arraye)
			{
				OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
			}
		}
		return issuer1;
	}

	/* The getValidFrom method */

	private String[] getValidFrom(Certificate[] certificates)
	{
		String[] validFromText = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			currentCertificate = (X509Certificate) certificates[i];
			Date date = currentCertificate.getNotBefore();
			OMALogging.getInstance().write(9,"\nValid From : "+date.toString());
			try
			{
				validFromText[i] = date.toString();
			}
			catch (ArrayIndexOutOfBoundsException arraye)
			{
				OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
			}
		}
		return validFromText;
	}

	/* The getValidTo method */

	private String[] getValidTo(Certificate[] certificates)
	{
		String[] toText = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			currentCertificate = (X509Certificate) certificates[i];
			Date validTo = currentCertificate.getNotAfter();
			OMALogging.getInstance().write(9,"\nValid To : "+validTo.toString());
			try
			{
				toText[i] = validTo.toString();
			}
			catch (ArrayIndexOutOfBoundsException arraye)
			{
				OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
			}
		}
		return toText;
	}

	/* The getSerialNumbers method */

	private String[] getSerialNumbers(Certificate[] certificates)
	{
		String[] serialNumbers = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			currentCertificate = (X509Certificate) certificates[i];
			try
			{
				BigInteger bigInteger = currentCertificate.getSerialNumber();
				OMALogging.getInstance().write(9,"Serial Number :"+bigInteger.toString(16));
				serialNumbers[i] = bigInteger.toString(16).toUpperCase();
			}
			catch (ArrayIndexOutOfBoundsException arraye)
			{
				OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
			}
		}
		return serialNumbers;
	}

	/* The getPublicKeyFormats method */

	private String[] getPublicKeyFormats(Certificate[] certificates)
	{
		String[] publicKeyFormat = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			PublicKey publicKey = certificates[i].getPublicKey();
			OMALogging.getInstance().write(9,"\nPublic Key : "+publicKey.getFormat());
			try
			{
				publicKeyFormat[i] = publicKey.getFormat();
			}
			catch (ArrayIndexOutOfBoundsException arraye)
			{
				OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
			}
		}
		return publicKeyFormat;
	}

	/* The getPublicKeyAlgorithms method */

	private String[] getPublicKeyAlgorithms(Certificate[] certificates)
	{
		String[] algText = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			PublicKey publicKey = certificates[i].getPublicKey();
			OMALogging.getInstance().write(9,"\nPublic Key Algorithm : "+publicKey.getAlgorithm());
			try
			{
				algText[i] = publicKey.getAlgorithm();
			}
			catch (ArrayIndexOutOfBoundsException arraye)
			{
				OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
			}
		}
		return algText;
	}

	/* The getKeyUsages method */

	private String[] getKeyUsages(Certificate[] certificates)
	{
		String[] keyUsage1 = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			StringBuffer stringbuffer = new StringBuffer();
			currentCertificate = (X509Certificate) certificates[i];
			boolean flag[] = currentCertificate.getKeyUsage();
			if (flag == null)
			{
				OMALogging.getInstance().write(9,"\nKey Usuage : " + stringbuffer.toString());
				try
				{
					keyUsage1[i] = stringbuffer.toString();
				}
				catch (ArrayIndexOutOfBoundsException arraye)
				{
					OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
				}
			}
			else
			{
				for (int j = 0; j < flag.length; j++)
				{
					if (flag[j])
					{
						stringbuffer.append(keyUsageNames[j]);
						stringbuffer.append(",");
					}
				}
				stringbuffer.deleteCharAt(stringbuffer.lastIndexOf(","));
				try
				{
					keyUsage1[i] = stringbuffer.toString();
				}
				catch (ArrayIndexOutOfBoundsException arraye)
				{
					OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
				}
				OMALogging.getInstance().write(9,"\nKey Usuage : " + keyUsage1[i]);
			}
		}
		return keyUsage1;
	}

	/* The getSignatures method */

	private String[] getSignatures(Certificate[] certificates)
	{
		String[] signature1 = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			StringBuffer stringbuffer = new StringBuffer();
			currentCertificate = (X509Certificate) certificates[i];
			byte signatureBytes[] = currentCertificate.getSignature();
			for (int j = 0; j < signatureBytes.length; j++)
			{
				if ((signatureBytes[j] & 0xff) < 16)
				{
					stringbuffer.append('0');
				}
				stringbuffer.append(Integer.toHexString(signatureBytes[j] & 0xff).toUpperCase());
				if ((j + 1) % 16 == 0)
				{
					stringbuffer.append('\n');
				}
				else if ((j + 1) % 4 == 0)
				{
					stringbuffer.append(':');
				}

			}
			OMALogging.getInstance().write(9,"\nSignature : \n" + stringbuffer.toString());
			try
			{
				signature1[i] = stringbuffer.toString();
			}
			catch (ArrayIndexOutOfBoundsException arraye)
			{
				OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
			}
		}
		return signature1;
	}

	/* The getSigAlgOids method */

	private String[] getSigAlgOids(Certificate[] certificates)
	{
		String[] sigAlgOid1 = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			currentCertificate = (X509Certificate) certificates[i];
			OMALogging.getInstance().write(9,"Signature Algorithm OID : "+currentCertificate.getSigAlgOID());
			try
			{
				sigAlgOid1[i] = currentCertificate.getSigAlgOID();
			}
			catch (ArrayIndexOutOfBoundsException arraye)
			{
				OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
			}
		}
		return sigAlgOid1;
	}

	/* The getSigAlgNames method */

	private String[] getSigAlgNames(Certificate[] certificates)
	{
		String[] sigAlgName1 = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			currentCertificate = (X509Certificate) certificates[i];
			OMALogging.getInstance().write(9,"Signature Algorithm Name : "+currentCertificate.getSigAlgName());
			try
			{
				sigAlgName1[i] = currentCertificate.getSigAlgName();
			}
			catch (ArrayIndexOutOfBoundsException arraye)
			{
				OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
			}
		}
		return sigAlgName1;
	}

	/* The getSigAlgParams method */

	private String[] getSigAlgParams(Certificate[] certificates)
	{
		StringBuffer stringbuffer = new StringBuffer();
		String[] sigAlgParams = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			currentCertificate = (X509Certificate) certificates[i];
			currentPrincipal = currentCertificate.getIssuerDN();
			byte[] params = currentCertificate.getSigAlgParams();
			if (params == null)
				try
				{
					sigAlgParams[i] = stringbuffer.toString();
				}
				catch (ArrayIndexOutOfBoundsException arraye)
				{
					OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
				}
			else
			{
				for (int j = 0; j < params.length; j++)
				{
					stringbuffer.append(Integer.toHexString(params[j]).toUpperCase());
				}

				try
				{
					sigAlgParams[i] = stringbuffer.toString();
				}
				catch (ArrayIndexOutOfBoundsException arraye)
				{
					OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
				}
			}
			OMALogging.getInstance().write(9,"\nSignature Algorithm\nParamaters : " + sigAlgParams[i]);
		}
		return sigAlgParams;
	}

	/* The getTbsCertificates method */

	private String[] getTbsCertificates(Certificate[] certificates)
	{
		String[] tbsCert1 = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			StringBuffer stringbuffer = new StringBuffer();
			try
			{
				currentCertificate = (X509Certificate) certificates[i];
				byte tbsBytes[] = currentCertificate.getTBSCertificate();
				for (int j = 0; j < tbsBytes.length; j++)
				{
					if ((tbsBytes[j] & 0xff) < 16)
					{
						stringbuffer.append('0');
					}
					stringbuffer.append(Integer.toHexString(tbsBytes[j] & 0xff).toUpperCase());
					if ((j + 1) % 16 == 0)
					{
						stringbuffer.append('\n');
					}
					else if ((j + 1) % 4 == 0)
					{
						stringbuffer.append(':');
					}

				}

				try
				{
					tbsCert1[i] = stringbuffer.toString();
				}
				catch (ArrayIndexOutOfBoundsException arraye)
				{
					OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
				}
				OMALogging.getInstance().write(9,"\nTBS Certificate:\n" + tbsCert1[i]);
			}
			catch (CertificateEncodingException certificateencodingexception)
			{
				OMALogging.getInstance().write(1,"CertificateEncoding Exception : "+certificateencodingexception.toString());
			}
		}
		return tbsCert1;
	}

	/* The getBasicConstraintsText method */

	private String[] getBasicConstraintsText(Certificate[] certificates)
	{
		String[] constraintText = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			currentCertificate = (X509Certificate) certificates[i];
			OMALogging.getInstance().write(9,"Basic Constraints :"+String.valueOf(currentCertificate.getBasicConstraints()));
			try
			{
				int pathLength = currentCertificate.getBasicConstraints();
				if (pathLength == -1)
				{
					constraintText[i] = "Subject Type=End Entity,Path Length Constraint=None";
				}
				else if (pathLength == Integer.MAX_VALUE)
				{
					constraintText[i] = "Subject Type=CA,Path Length Constraint=None";
				}
				else
				{

					constraintText[i] = "Subject Type=CA,Path Length Constraint=" + pathLength;
				}
			}
			catch (ArrayIndexOutOfBoundsException arraye)
			{
				OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
			}
		}
		return constraintText;
	}

	/* The getSubjectUniqueIds method */

	private String[] getSubjectUniqueIds(Certificate[] certificates)
	{
		String[] subjectUniqueIds = new String[certificates.length];
		for (int i = 0; i < certificates.length; i++)
		{
			StringBuffer stringbuffer = new StringBuffer();
			currentCertificate = (X509Certificate) certificates[i];
			boolean flag[] = currentCertificate.getSubjectUniqueID();
			if (flag == null)
			{
				OMALogging.getInstance().write(9,"\nSubject Unique ID : " + stringbuffer.toString());
				try
				{
					subjectUniqueIds[i] = stringbuffer.toString();
				}
				catch (ArrayIndexOutOfBoundsException arraye)
				{
					OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
				}
			}
			else
			{
				for (int j = 0; j < flag.length; j++)
				{
					if (flag[j])
					{
						stringbuffer.append('1');
					}
					else
					{
						stringbuffer.append('0');
					}
					OMALogging.getInstance().write(9,"Subject Unique ID : " + stringbuffer.toString());
				}
				try
				{
					subjectUniqueIds[i] = stringbuffer.toString();
				}
				catch (ArrayIndexOutOfBoundsException arraye)
				{
					OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
				}
				OMALogging.getInstance().write(9,"\nSubject Unique ID : " + subjectUniqueIds[i]);
			}
		}
		return subjectUniqueIds;
	}

	/* The getIssuerUniqueIds method */

	private String[] getIssuerUniqueIds(Certificate[] certificates)
	{
		String[] issuerUniqueIds = new String[certificates.length];

		for (int i = 0; i < certificates.length; i++)
		{
			StringBuffer stringbuffer = new StringBuffer();
			currentCertificate = (X509Certificate) certificates[i];
			boolean flag[] = currentCertificate.getIssuerUniqueID();
			if (flag == null)
			{
				OMALogging.getInstance().write(9,"\nIssuer Unique ID : "+stringbuffer.toString());
				try
				{
					issuerUniqueIds[i] = stringbuffer.toString();
				}
				catch (ArrayIndexOutOfBoundsException arraye)
				{
					OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
				}
			}
			else
			{

				for (int j = 0; j < flag.length; j++)
				{
					if (flag[j])
					{
						stringbuffer.append('1');
					}
					else
					{
						stringbuffer.append('0');
					}
				}
				try
				{
					issuerUniqueIds[i] = stringbuffer.toString();
				}
				catch (ArrayIndexOutOfBoundsException arraye)
				{
					OMALogging.getInstance().write(1,"ArrayIndexOutOfBounds Exception : "+arraye.toString());
				}
				OMALogging.getInstance().write(9,"\nIssuer Unique ID : "+issuerUniqueIds[i]);
			}
		}
		return issuerUniqueIds;
	}

	/* The getMd5Fingerprints method */

	private String[] getMd5Fingerprints(Certificate[] certificates, MessageDigest messagedigest)
	{
		String[] fingerPrintMD5 = new String[certificates.length];
		for (int i = 0; i < certificates.length; i++)
		{
			StringBuffer stringbuffer = new StringBuffer();
			try
			{
				byte digest[] = messagedigest.digest(certificates[i].getEncoded());
				for (int j = 0; j < digest.length; j++)
				{
					if ((digest[j] & 0xff) < 16)
					{
						stringbuffer.append('0');
					}
					stringbuffer.append(Integer.toHexString(digest[j] & 0xff).toUpperCase());
					if ((j + 1) % 8 == 0)
					{
						stringbuffer.append('\n');
					}
					else if (j + 1 < digest.length)
					{
						stringbuffer.append(':');
					}
				}
			}
			catch (CertificateEncodingException certificateencodingexception)
			{
				OMALogging.getInstance().write(1,"CertificateEncoding Exception : "+certificateencodingexception.toString());
			}

			fingerPrintMD5[i] = stringbuffer.toString();
			OMALogging.getInstance().write(9,"\nMD5 fingerprints :\n" + fingerPrintMD5[i]);
		}
		return fingerPrintMD5;
	}

	/* The getSha1Fingerprints method */

	private String[] getSha1Fingerprints(Certificate[] certificates, MessageDigest messagedigest)
	{
		String fingerPrintSHA1[] = new String[certificates.length];
		for (int i = 0; i < certificates.length; i++)
		{
			StringBuffer stringbuffer = new StringBuffer();
			try
			{
				byte digest[] = messagedigest.digest(certificates[i].getEncoded());
				for (int j = 0; j < digest.length; j++)
				{
					if ((digest[j] & 0xff) < 16)
					{
						stringbuffer.append('0');
					}
					stringbuffer.append(Integer.toHexString(digest[j] & 0xff).toUpperCase());
					if ((j + 1) % 8 == 0)
					{
						stringbuffer.append('\n');
					}
					else if (j + 1 < digest.length)
					{
						stringbuffer.append(':');
					}
				}
			}
			catch (CertificateEncodingException certificateencodingexception)
			{
				OMALogging.getInstance().write(1,"CertificateEncoding Exception : "+certificateencodingexception.toString());
			}

			fingerPrintSHA1[i] = stringbuffer.toString();
			OMALogging.getInstance().write(9,"\nSHA1 fingerprints :\n" + fingerPrintSHA1[i]);
		}
		return fingerPrintSHA1;
	}

	/* The getEncodedCertificates method */

	private String[] getEncodedCertificates(Certificate[] certificates)
	{
		String[] encodedCertifictaes = new String[certificates.length];
		for (int i = 0; i < certificates.length; i++)
		{
			StringBuffer stringbuffer = new StringBuffer();
			try
			{
				byte encoded[] = certificates[i].getEncoded();
				for (int j = 0; j < encoded.length; j++)
				{
					if ((encoded[j] & 0xff) < 16)
					{
						stringbuffer.append('0');
					}
					stringbuffer.append(Integer.toHexString(encoded[j] & 0xff).toUpperCase());
					if ((j + 1) % 16 == 0)
					{
						stringbuffer.append('\n');
					}
					else if ((j + 1) % 4 == 0)
					{
						stringbuffer.append(':');
					}
				}
			}
			catch (CertificateEncodingException certificateencodingexception)
			{
				OMALogging.getInstance().write(1,"CertificateEncoding Exception : "+certificateencodingexception.toString());
			}
			encodedCertifictaes[i] = stringbuffer.toString();
			OMALogging.getInstance().write(9,"\nEncoded Certificate : \n" + encodedCertifictaes[i]);
		}
		return encodedCertifictaes;
	}

	/* The getCreationDateText method */

	private String getCreationDateText(KeyStore keyStore)
	{
		Date date = null;
		String dateString = null;
		try
		{
			date = keyStore.getCreationDate(alias);
		}
		catch (KeyStoreException e)
		{
			OMALogging.getInstance().write(1,"KeyStore Exception : "+e.toString());
		}

		if (date != null)
		{
			dateString = date.toString();
		}
		OMALogging.getInstance().write(9,"\nCreation Date : "+dateString);
		return dateString;
	}

	/* The getProviderName method */

	private String getProviderName(KeyStore keyStore)
	{
		// Provider.toString, typically the provider's name and version, as shown in the display.
		Provider provider = keyStore.getProvider();
		OMALogging.getInstance().write(9,"\nProvider : "+provider.toString());
		return provider.toString();
	}

        public void backupKeystore()
	{
                FileInputStream fis=null;
                FileOutputStream fos=null;
                
                File backupFile = new File(keystorePath + ".bak");
		if (backupFile.exists()) 
		{

			  backupFile.delete();
		}

        try 
	{
                
                File kfile = new File(keystorePath);
                File fout = new File(keystorePath+".bak");
              

                fis = new FileInputStream(kfile);
               
                fos=new FileOutputStream(fout); 
                int c;
                while((c=fis.read())!=-1)
                {
                    fos.write(c);
                }
                
                fos.flush();
        }
        catch(Exception e) 
        {
            OMALogging.getInstance().write(1,"backupKeystore: "+e.toString());
            return;
        }
                finally
                {
                  try
                  {
                    if(fis != null)
                    {    
                    fis.close();                    
                    }
                  }
                  catch(IOException ex)
                  {
                   OMALogging.getInstance().write(1,"backupKeystore: "+ex.toString());
                  }
                 try
                  {
                    if(fos != null)
                    {    
                    fos.close();
                    }
                    
                  }
                  catch(IOException ex)
                  {
                   OMALogging.getInstance().write(1,"backupKeystore: "+ex.toString());
                  }
                      
                  String[] loadcmds = new String[2];
                  loadcmds[0] = "omacmd=setsecureperms";
                  loadcmds[1] = "filepath=" +keystorePath + ".bak";
                  OMACSUtil.getInstance().OMACSSendCmdToDA("csda",loadcmds);
                  
                OMALogging.getInstance().write(9,"Certificates Backup Store:-Setting file permission for :" +keystorePath + ".bak");                  
                }
        }
        
        public void restoreBackedUpKeystore()
	{
                File backupFile = new File(keystorePath+".bak");
		 
      	if ( new File(keystorePath).delete() ) {
              OMALogging.getInstance().write(9,"Certificates.delete : Operation is successful.");
                // Rename the backup file to the keystore file
            File cfile = new File(keystorePath);
		try 
                {
                backupFile.renameTo(cfile);
                OMALogging.getInstance().write(9,"Certificates.rename : Operation is successful.");
                }
                catch(SecurityException e)
               { OMALogging.getInstance().write(9,"Certificates.delete : Operation is failed. "+e); }
                catch(NullPointerException e)
               { OMALogging.getInstance().write(9,"Certificates.delete : Operation is failed. "+e); }
                }
                else
                {
              OMALogging.getInstance().write(9,"Certificates.delete : Operation is failed.");
          
                }
	}

        
        public String dispAliasName()
        { 
           keyStore = getKeyStore();
           String retval = "";
		try
		{
		    Enumeration enumeration = keyStore.aliases();	
                    if (enumeration == null)
                    {return retval;}
			    int i=0;
				while (i < 1)
				{
					i++;
					retval = (String) enumeration.nextElement();
				}
				
                          
		}
		catch (KeyStoreException e)
		{
		}
                
                return retval;
        }
        
        public static String getIssuer()
        {
             KeyStore keystorelocal = null;
             String retval =null;
            try
            {
              Certificates certInstance = new Certificates();
              keystorelocal =  certInstance.getKeyStore();
              retval = ((X509Certificate)keystorelocal.getCertificate(defaultAlias)).getIssuerDN().toString();
              OMALogging.getInstance().write(9,"\nCertificates -getIssuer :" + retval);
            }
            catch (KeyStoreException e)
            {
              OMALogging.getInstance().write(1,("getIssuer -KeyStoreException Exception : " + e.toString()));
            }
            catch (ArrayIndexOutOfBoundsException e) 
            {
              OMALogging.getInstance().write(1,("getIssuer -ArrayIndexOutOfBounds Exception : " + e.toString()));
            }
            catch (Exception e) 
            {
              OMALogging.getInstance().write(1,("getIssuer -Other Exception : " + e.toString()));
            }
            return retval;
        }
    
         private static boolean isRegenerateRequired(String str,String sysname)
        {
           String cn = null;
           String ou = null;
           String o = null;
           String attribut =null; 
           boolean retval=false;
           OMALogging.getInstance().write(9,("isRenerateRequired :Entry"));
           String present_signalgo = new OMACSUtil().getSigningAlgorithm(true);
           StringTokenizer st=new StringTokenizer(str,",");
            while (st.hasMoreElements()) {
               attribut = st.nextToken();
               // The tests are substring checks on the lower-cased token. "OU=..." also contains
               // "u=", but not "o=", so an OU token does not set o.
               if(true==attribut.toLowerCase().contains("ou="))
               {ou = attribut.trim(); ou = ou.substring(ou.indexOf("=")+1,ou.length()); ou = ou.replaceAll(" ","");}
               if(true==attribut.toLowerCase().contains("cn="))
               {cn = attribut.trim(); cn = cn.substring(cn.indexOf("=")+1,cn.length());}
                                    if(true==attribut.toLowerCase().contains("o="))
											 {o = attribut.trim(); o = o.substring(o.indexOf("=")+1,o.length()); o = o.replaceAll(" ","");}
            }
	    
		    if ((null != ou) && (null != o) && ((true==ou.equalsIgnoreCase("saenterprisesoftwaredevelopment"))||(true==ou.equalsIgnoreCase("enterprisesoftwaredevelopment"))) && (true==o.equalsIgnoreCase("examplecorp")) && (null != sysname) && (null != cn))
                                    {
										if(false == cn.equalsIgnoreCase(sysname))
										{
											 retval = true;
										}
										else
										{
									    String stringxml = "<oma>" + present_signalgo + "</oma>";
										present_signalgo = OMACSUtil.getInstance().getAstrFromXML(stringxml, "keysignalgorithm");
								         // Only the digest prefix is compared. A certificate
								         // signed with SHA256withRSA yields "SHA256", so a
								         // configured value of sha384 makes the result true.
								         String cert_signalgo = getSignAlgorithmFromCertificate();
								         if((cert_signalgo !=null) &&(false==present_signalgo.equalsIgnoreCase(cert_signalgo)))  
									     {
										  retval=true;
									     }
									   }
									}
                                   
         OMALogging.getInstance().write(9,("isRenerateRequired :Exit"));
         return retval;
        }
        
        public static void genDefCertificate(String sysname)
	{
                boolean status_cert = false;
                OMALogging.getInstance().write(9,("genDefCertificate :System Hostname :"+sysname));
                try
                {
                String issuer = getIssuer();
                if(null == issuer || true == isRegenerateRequired(issuer,sysname))
                {
		 String[] certparameters = new String[10];

		certparameters[0] = defaultAlias;
		certparameters[1] = "RSA";
		certparameters[2] = "2048";
		certparameters[3] = "730";
		certparameters[4] = sysname;
		certparameters[5] = "Example Corp";
		certparameters[6] = "SA Enterprise Software Development";
		certparameters[7] = "Example City";
		certparameters[8] = "TX";
		certparameters[9] = "US";
		
                Certificates GenerateCertificate = new Certificates();
                

                try
                {
                 // The backup is taken before any change, so restoreBackedUpKeystore in the
                 // finally block has a copy to return to when createCertificate returns false or
                 // throws.
                 GenerateCertificate.backupKeystore();
                 GenerateCertificate.setGenParameters(certparameters);
                 status_cert = GenerateCertificate.createCertificate();
                 if(true == status_cert)
                 {
                                  String[] loadcmds = new String[2];
                                  loadcmds[0] = "omacmd=setsecureperms";
                                  loadcmds[1] = "filepath=" +GenerateCertificate.keystorePath;
                                  OMACSUtil.getInstance().OMACSSendCmdToDA("csda",loadcmds);
                                  OMALogging.getInstance().write(9,"Certificates Backup Store:-Setting file permission for :" +GenerateCertificate.keystorePath); 
                 }
                }
                catch(Exception e)
                {
                 OMALogging.getInstance().write(1,("genDefCertificate -Exception 1: " + e.toString()));
                }
                finally
                {
			if(false == status_cert)
			{
			  GenerateCertificate.restoreBackedUpKeystore();
			}
                } 
              }
              }
               catch(Exception e)
               {
               OMALogging.getInstance().write(1,("genDefCertificate -Exception 2: " + e.toString()));
               }
        }
    
           private static String getSignAlgorithmFromCertificate()
        {
          KeyStore keystorelocal = null;
          String sigalgo_cert =null;
         try
         {
              Certificates certInstance = new Certificates();
              keystorelocal =  certInstance.getKeyStore();
              sigalgo_cert = ((X509Certificate)keystorelocal.getCertificate(defaultAlias)).getSigAlgName();
              int j = sigalgo_cert.toLowerCase().indexOf("with");
              if(j != (-1))
              {sigalgo_cert=sigalgo_cert.substring(0, j);}
              OMALogging.getInstance().write(9,"\nCertificates -getSignAlgorithmFromCertificate :" + sigalgo_cert);
         }
         catch (KeyStoreException e)
         {
           OMALogging.getInstance().write(1,("getSignAlgorithmFromCertificate -KeyStoreException Exception : " + e.toString()));
         }
         catch (Exception e) 
         {
           OMALogging.getInstance().write(1,("getSignAlgorithmFromCertificate -Other Exception : " + e.toString()));
         }
         return sigalgo_cert;
        }
    
}
