/*
 * Re-encrypts the JKS keystore in the web server config directory so that its store password and
 * key passwords follow the current derivation, and gives callers that store and key password.
 * Passwords come from SHA-256 hashes of manifest attribute values read from two library jars.
 * These are combined with a jar file name or path and, for key passwords, with each key's
 * certificate signature. migrate() asks isMigrationRequired, then performMigration runs
 * tryLegacyMigrations, which calls migrateKeystoreFile with different old passwords until one
 * works, and finally removes the backup jars. The two static paths are read once, when the class
 * loads, and the path-building methods share them.
 */
package com.selnenia.oma.common;

import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStore.PasswordProtection;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OMAKeystore
{
    /**
     * Directory holding the library jars whose manifests feed the password derivation; their
     * backups are expected beside them with a ".bak" suffix.
     */
    private static String omaJarPath       = null;
    /**
     * Directory holding keystore.db and keystore.tmp; migrate() builds the keystore path from it,
     * so the ".migrate" and ".delete" working copies also land here.
     */
    private static String webServerConfigPath = null;

    /**
     * Resolved only once, at class load, so a later change of the configured paths is not seen by
     * any instance.
     */
    static
    {
        omaJarPath       = OMACSUtil.getInstance().getOMAJARPath();
        webServerConfigPath = OMACSUtil.getInstance().getWebServerConfigPath();
    }

    /**
     * Hashes jar2Secret followed by jar1Secret as one SHA-256 input, then rehashes the 32-byte
     * result `rounds` more times; with rounds = 1 the result is SHA-256(SHA-256(jar2 bytes + jar1
     * bytes)). Returns null after logging if either secret is null. Only jar2Secret's encoding
     * follows fDefaultCharset and jar1Secret is always UTF-8, so the flag must match the one used
     * when a stored password was made, or non-ASCII input hashes differently.
     */
    private byte[] deriveKeyBytes( int rounds, String jar1Secret, String jar2Secret, boolean fDefaultCharset )
                    throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        byte[] finalKeyBytes = null;
        if( ( null == jar1Secret ) || ( null == jar2Secret ) )
        {
            OMALogging.getInstance().write( 9, "OMAKeystore: creation of password failed due to null inputs" );
            return finalKeyBytes;
        }

        MessageDigest digest256 = MessageDigest.getInstance( "SHA-256" );
        digest256.reset();

        if( true == fDefaultCharset )
        {
            digest256.update( jar2Secret.getBytes() );
        }
        else
        {
            digest256.update( jar2Secret.getBytes( "UTF-8" ) );
        }

        // digest(input) appends jar1Secret to the bytes already fed in and then resets, so the two
        // inputs form a single message.
        finalKeyBytes = digest256.digest( jar1Secret.getBytes( "UTF-8" ) );

        // rounds = 0 returns the single hash; each extra round hashes the previous 32 bytes.
        for( int i = 0; i < rounds; i++ )
        {
            digest256.reset();
            finalKeyBytes = digest256.digest( finalKeyBytes );
        }

        return finalKeyBytes;
    }

    /**
     * Turns the derived hash bytes into a password string, decoding them with the platform charset
     * or with UTF-8 according to the flag. Raw hash bytes are rarely valid text, so the decoding
     * choice changes the resulting characters and must be the same when a password is created and
     * when it is re-derived. Returns null and logs on any failure, including a null secret, where
     * deriveKeyBytes returns null and the String constructor throws.
     */
    public String getKeyPass( String jar1Secret, String jar2Secret, boolean fDefaultCharset )
    {
        String finalKeyStr = null;
        try
        {
            if( true == fDefaultCharset )
            {
                finalKeyStr = new String( deriveKeyBytes( 1, jar1Secret, jar2Secret, fDefaultCharset ) );
            }
            else
            {
                finalKeyStr = new String( deriveKeyBytes( 1, jar1Secret, jar2Secret, fDefaultCharset ), Charset.forName( "UTF-8" ) );
            }
        }
        catch( Exception e )
        {
            finalKeyStr = null;
            OMALogging.getInstance().write( 9, "MigrateKeystore:getkeypass:Exception occured:" + e.getMessage() );
        }

        return finalKeyStr;
    }

    /**
     * Opens the keystore with the given store password and derives the key password of the first
     * key entry found. The derivation hashes the store password with that entry's certificate
     * signature, decoded as text and trimmed. Returns null if the store cannot be loaded, if it
     * has no key entry, or if anything else fails; the stream is closed in every case.
     */
    private String readKeyPassFromKeystore( String keyStorePath, String defaultStorePass, boolean fDefaultCharset )
    {
        String keyPass = null;
        FileInputStream fis = null;

        try
        {
            // The store password is wrapped in a PasswordProtection only so it can be cleared by
            // destroy once load has used it.
            PasswordProtection keyStorePP = new PasswordProtection( defaultStorePass.toCharArray() );
            fis = new FileInputStream( keyStorePath );
            KeyStore keyStore = KeyStore.getInstance( "JKS" );
            keyStore.load( fis, keyStorePP.getPassword() );
            keyStorePP.destroy();
            Enumeration<String> aliases = keyStore.aliases();
            while( aliases.hasMoreElements() )
            {
                String alias = aliases.nextElement().toString();
                // Trusted-certificate entries are skipped; only an entry holding a private key has
                // a key password to derive.
                if( true == keyStore.isKeyEntry( alias ) )
                {
                    Certificate cert = keyStore.getCertificate( alias );
                    // The signature decoding follows the flag; getKeyPass() below passes false, so
                    // there signatures are decoded as UTF-8.
                    if( true == fDefaultCharset )
                    {
                        keyPass = getKeyPass( defaultStorePass, new String( ( ( X509Certificate ) cert ).getSignature() ).trim(),
                                        fDefaultCharset );
                    }
                    else
                    {
                        keyPass = getKeyPass( defaultStorePass,
                                        new String( ( ( X509Certificate ) cert ).getSignature(), Charset.forName( "UTF-8" ) ).trim(), fDefaultCharset );
                    }
                    // Stops at the first key entry the enumeration yields, so any later key
                    // entries do not affect the result.
                    break;
                }
            }
        }
        catch( Exception ex )
        {
            keyPass = null;
            OMALogging.getInstance().write( 9, "MigrateKeystore:getKeyfromstore:Exception occured:" + ex.getMessage() );
        }
        finally
        {
            try
            {
                if( fis != null )
                {
                    fis.close();
                }
            }
            catch( Exception ex )
            {
                OMALogging.getInstance().write( 1, "Exception :" + ex.getMessage() );
            }
        }

        return keyPass;
    }

    /**
     * Variant of derivePassFromJars that hashes each manifest value with only the jar's file name,
     * not its full path.
     */
    private String deriveLegacyPass( String jar1Path, String jar2Path, boolean fDefaultCharset )
    {
        return derivePassFromJars( jar1Path, jar2Path, false, fDefaultCharset );
    }

    /**
     * Derives a store password in two levels: each jar yields its own secret through
     * readJarSecret, and deriveKeyBytes then hashes the two secrets together with jar1's secret as
     * its first argument. Returns null on failure. If either jar secret is null, deriveKeyBytes
     * returns null and the String constructor throws, which is caught here.
     */
    private String derivePassFromJars( String jar1Path, String jar2Path, boolean fJar1FullPathSecond, boolean fDefaultCharset )
    {
        String storePass = null;
        try
        {
            // The same path flag and charset flag are passed for both jars.
            String jar1SecretStr = readJarSecret( jar1Path, fJar1FullPathSecond, fDefaultCharset );
            String jar2SecretStr = readJarSecret( jar2Path, fJar1FullPathSecond, fDefaultCharset );

            if( true == fDefaultCharset )
            {
                storePass = new String( deriveKeyBytes( 1, jar1SecretStr, jar2SecretStr, fDefaultCharset ) );
            }
            else
            {
                storePass = new String( deriveKeyBytes( 1, jar1SecretStr, jar2SecretStr, fDefaultCharset ), Charset.forName( "UTF-8" ) );
            }
        }
        catch( Exception ex )
        {
            storePass = null;
            OMALogging.getInstance().write( 9, "MigrateKeystore:getStorePass:Exception occured:" + ex.getMessage() );
        }

        return storePass;
    }

    /**
     * Reads the first attribute of a per-class section in the jar's manifest and hashes its value
     * with either the jar's path or its lower-cased file name. Returns null for a null path or on
     * any error, such as a missing manifest or section, and closes the jar in every case.
     */
    private String readJarSecret( String jarFilePath, boolean fUseJarPath, boolean fDefaultCharset )
    {
        JarFile jar = null;
        String secretIn = null;

        if( null == jarFilePath )
        {
            return secretIn;
        }

        try
        {
            jar = new JarFile( jarFilePath, true );
            Manifest mf = jar.getManifest();

            if( mf == null )
                OMALogging.getInstance().write( 9, "MigrateKeystore:getKeyfromJar:No Manifest" );

            Attributes attr = null;
            // A path containing "omsa.jar" in any letter case reads the section for the OMAWPUtil
            // class; every other jar reads the section for the OMACSUtil class.
            if( jarFilePath.toLowerCase().indexOf( "omsa.jar" ) != -1 )
                attr = mf.getAttributes( "com/selnenia/oma/servlet/common/OMAWPUtil.class" );
            else
                attr = mf.getAttributes( "com/selnenia/oma/common/OMACSUtil.class" );

            for( Object e : attr.keySet() )
            {
                Object v = attr.get( e );
                // A trailing ".bak" is cut off so a backup jar hashes the same path or name as the
                // jar it backs up, and its secret differs only when the manifest value differs;
                // for example "/lib/OMSA.jar.bak" becomes "/lib/OMSA.jar".
                if( jarFilePath.toLowerCase().endsWith( ".bak" ) )
                {
                    jarFilePath = jarFilePath.substring( 0, jarFilePath.toLowerCase().indexOf( ".bak" ) );
                }

                byte[] finalKeyBytes = null;

                String lastPartOfj2 = null;

                // Upper-case file names are rewritten in lower case, so "/lib/OMSA.jar" hashes as
                // "/lib/omsa.jar" with the short form "omsa.jar". A jar matching neither name
                // leaves lastPartOfj2 null, so the short-name derivation returns null and decoding
                // below throws.
                if( ( jarFilePath.indexOf( "OMSA.jar" ) ) != -1 )
                {
                    jarFilePath = jarFilePath.replaceAll( "OMSA.jar", "omsa.jar" );
                    lastPartOfj2 = "omsa.jar";

                }
                else if( ( ( jarFilePath.indexOf( "OMPREF.jar" ) ) != -1 ) )
                {
                    jarFilePath = jarFilePath.replaceAll( "OMPREF.jar", "ompref.jar" );
                    lastPartOfj2 = "ompref.jar";
                }

                // With fUseJarPath the whole normalised path is hashed, which ties the secret to
                // the install location; otherwise only the file name is hashed.
                if( true == fUseJarPath )
                {
                    finalKeyBytes = deriveKeyBytes( 1, v.toString(), jarFilePath, fDefaultCharset );
                }
                else
                {
                    finalKeyBytes = deriveKeyBytes( 1, v.toString(), lastPartOfj2, fDefaultCharset );
                }

                if( true == fDefaultCharset )
                {
                    secretIn = new String( finalKeyBytes );
                }
                else
                {
                    secretIn = new String( finalKeyBytes, Charset.forName( "UTF-8" ) );
                }

                // Leaving the loop here also means a manifest section with no attributes leaves
                // secretIn null.
                break; // currently we read the first key value pair alone
            }

        }
        catch( Exception e )
        {
            OMALogging.getInstance().write( 9, "MigrateKeystore:getKeyfromJar:Exception:" + e.getMessage() );
            secretIn = null;
        }
        finally
        {
            try
            {
                if( jar != null )
                {
                    jar.close();
                }
            }
            catch( Exception e )
            {
                OMALogging.getInstance().write( 9, "jar file closing Exception:" + e.getMessage() );
            }
        }
        return secretIn;
    }

    /**
     * Copies file1 to file2, creating or truncating file2, and returns false only when an
     * exception is raised, after logging it. Streams are closed on success and again in finally;
     * closing an already-closed stream has no effect.
     */
    private boolean copyFileContent( String file1, String file2 )
    {
        FileInputStream in = null;
        FileOutputStream out = null;
        try
        {
            // An 8 KB buffer; read returns -1 at end of file, and a partial final read writes only
            // its len bytes.
            byte buffer[] = new byte[8192];
            int len = 0;
            in = new FileInputStream( file1 );
            out = new FileOutputStream( file2 );
            while( ( len = in.read( buffer ) ) != -1 )
            {
                out.write( buffer, 0, len );
                out.flush();
            }
            in.close();
            out.close();
        }
        catch( Exception e )
        {
            OMALogging.getInstance().write( 9, "MigrateKeystore:copyFileContent:Exception occured:" + e.getMessage() );
            return false;
        }
        finally
        {
            try
            {
                if( in != null )
                {
                    in.close();
                }
            }
            catch( Exception e )
            {
                OMALogging.getInstance().write( 1, "Exception :" + e.getMessage() );
            }

            try
            {
                if( out != null )
                {
                    out.close();
                }
            }
            catch( Exception e )
            {
                OMALogging.getInstance().write( 1, "Exception :" + e.getMessage() );
            }
        }
        return true;
    }

    /**
     * Truncates the file and leaves a single zero byte in it, so its old content is gone even when
     * delete fails; errors are only logged.
     */
    private void nullifyFile( File fileToNullify )
    {
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream( fileToNullify );
            out.write( 0 );
            out.flush();
            out.close();
        }
        catch( Exception e )
        {
            OMALogging.getInstance().write( 9, "MigrateKeystore:nullContent:Exception occured:" + e.getMessage() );
        }
        finally
        {
            try
            {
                if( out != null )
                {
                    out.close();
                }
            }
            catch( Exception e )
            {
                OMALogging.getInstance().write( 1, "Exception :" + e.getMessage() );
            }
        }
    }

    /**
     * Decides whether the keystore needs its passwords rewritten. A keystore that still opens with
     * the literal default password always needs migration. Otherwise migration is needed only when
     * both ".bak" jars exist and the jar pairs do not both yield equal secrets. Returns false for
     * null arguments, missing backups, or an exception such as a missing keystore file.
     */
    private boolean isMigrationRequired( String srcKeyStoreStr, String omalibpath )
    {
        boolean retVal = false;
        if( ( null == srcKeyStoreStr ) || ( null == omalibpath ) )
        {
            return retVal;
        }

        KeyStore srcKeyStore = null;
        FileInputStream srcFIS = null;
        try
        {
            // Set when the default password does not open the store; a JKS load with a wrong
            // password fails with an IOException, caught here so the method can go on to the jar
            // checks.
            int exception = 0;
            PasswordProtection srcPP = null;
            srcFIS = new FileInputStream( srcKeyStoreStr );
            srcKeyStore = KeyStore.getInstance( "JKS" );
            try
            {
                srcPP = new PasswordProtection( "password".toCharArray() );
                srcKeyStore.load( srcFIS, srcPP.getPassword() );
            }
            catch( Exception e )
            {
                exception = 1;
            }

            srcPP.destroy();
            srcFIS.close();

            // Success with the default password decides at once, without looking at the jars.
            if( exception == 0 )
            {
                OMALogging.getInstance().write( 9, "OMAKeystore: Migration required due to default password" );
                return true;
            }

            String allOMAppsPath = omalibpath + File.separator + "OMSA.jar";
            String allMgmtAppsPath = omalibpath + File.separator + "OMPREF.jar";
            String backupSAPath = omalibpath + File.separator + "OMSA.jar.bak";
            String backupMAPath = omalibpath + File.separator + "OMPREF.jar.bak";
            File oldOMSA = new File( backupSAPath );
            File oldAMSA = new File( backupMAPath );

            // Both backups must be present; with only one, no migration is reported.
            if( oldOMSA.exists() && oldAMSA.exists() )
            {
                // Short-name hashing is used, so a backup and its current jar normalise to the
                // same file name and only their manifest values decide equality.
                String omsaSecret = readJarSecret( allOMAppsPath, false, false );
                String omsaBackupSecret = readJarSecret( backupSAPath, false, false );

                // Migration is skipped only when both the current/backup pairs match.
                if( omsaSecret.equals( omsaBackupSecret ) && readJarSecret( allMgmtAppsPath, false, false ).equals( readJarSecret( backupMAPath, false, false ) ) )
                {
                    // migration is not required due to false stylemark
                    OMALogging.getInstance().write( 9, "OMAKeystore: Migration not required - false symptoms" );
                    return false;
                }
                else
                    OMALogging.getInstance().write( 9, "OMAKeystore: Migration required" );
                retVal = true;
            }
            else
            {
                OMALogging.getInstance().write( 9, "OMAKeystore: Migration not required - no symptoms present" );
            }
        }
        catch( Exception e )
        {
            OMALogging.getInstance().write( 9, "OMAKeystore: Exception occured:" + e.getMessage() );
        }
        finally
        {
            try
            {
                if( srcFIS != null )
                {
                    srcFIS.close();
                }
            }
            catch( Exception e )
            {
                OMALogging.getInstance().write( 1, "Exception :" + e.getMessage() );
            }
        }
        return retVal;
    }

    /**
     * Runs the password migration and, only if it succeeded, removes both backup jars, overwriting
     * any that cannot be deleted. On failure the backups stay, so a later migrate() can compare
     * against them again.
     */
    private boolean performMigration( String srcKeyStore, String omalibpath )
    {
        boolean retVal = false;

        if( ( null == srcKeyStore ) || ( null == omalibpath ) )
        {
            return retVal;
        }

        String allOMAppsPath = omalibpath + File.separator + "OMSA.jar";
        String allMgmtAppsPath = omalibpath + File.separator + "OMPREF.jar";

        String backupSAPath = omalibpath + File.separator + "OMSA.jar.bak";
        String backupMAPath = omalibpath + File.separator + "OMPREF.jar.bak";

        // The backup paths are always non-null here, so every fallback attempt in
        // tryLegacyMigrations derives its old password from the backups.
        retVal = tryLegacyMigrations( srcKeyStore, allOMAppsPath, allMgmtAppsPath, backupSAPath, backupMAPath );

        if( retVal == true )
        {
            File oldSA = new File( backupSAPath );
            // Deletion fails, check for existence and do full nullification
            if( !oldSA.delete() && oldSA.exists() )
            {
                nullifyFile( oldSA );
            }
            File oldMA = new File( backupMAPath );
            // Deletion fails, check for existence and do full nullification
            if( !oldMA.delete() && oldMA.exists() )
            {
                nullifyFile( oldMA );
            }
            OMALogging.getInstance().write( 9, "OMAKeystore: Deleted backup jar files" );
        }
        return retVal;

    }

    /**
     * Tries up to four old store passwords in a fixed order, stopping at the first
     * migrateKeystoreFile call that returns true. Every attempt re-encrypts with the same new
     * password, derived from the current jars by file name with UTF-8 decoding. The order is: the
     * literal default, then the backup jars by file name with UTF-8, then the same with platform
     * decoding, then the backup jars by full path with platform decoding. An exception in an
     * attempt is logged and counts as failure.
     */
    private boolean tryLegacyMigrations( String srcKeyStore, String allOMAppsPath, String allMgmtAppsPath, String backupSAPath, String backupMAPath )
    {
        if( ( null == srcKeyStore ) || ( null == allOMAppsPath ) || ( null == allMgmtAppsPath ) )
        {
            return false;
        }

        boolean retVal = false;
        String storePass = null;
        String keyPass = null;

        String legacyStorePass = "password";
        // Computed once; if it is null, every attempt returns false at once.
        String newStorePass = deriveLegacyPass( allOMAppsPath, allMgmtAppsPath, false );

        try
        {
            OMALogging.getInstance().write( 9, "OMAKeystore: Migrating from legacy" );
            retVal = migrateKeystoreFile( srcKeyStore, legacyStorePass, newStorePass, false );// Older password generation logic
        }
        catch( Exception e )
        {
            OMALogging.getInstance().write( 9, "OMAKeystore: Exception during migration" );
        }

        if( false == retVal )
        {
            // If either backup path is null, this attempt reuses the previous old password and
            // only its charset flag changes.
            if( ( null != backupSAPath ) && ( null != backupMAPath ) )
            {
                // Generate legacy password with back up jars and do migration
                legacyStorePass = deriveLegacyPass( backupSAPath, backupMAPath, false );
            }

            try
            {
                OMALogging.getInstance().write( 9, "OMAKeystore: Migrating from OM_6.2.0" );
                retVal = migrateKeystoreFile( srcKeyStore, legacyStorePass, newStorePass, false );// Nuke legacy password generation. Use old OM_6.2.0 password.
            }
            catch( Exception e )
            {
                OMALogging.getInstance().write( 9, "OMAKeystore: Exception during migration from OM_6.2.0" );
            }
        }

        if( false == retVal )
        {
            if( ( null != backupSAPath ) && ( null != backupMAPath ) )
            {
                // Generate legacy password with back up jars and do migration
                legacyStorePass = deriveLegacyPass( backupSAPath, backupMAPath, true );
            }

            try
            {
                OMALogging.getInstance().write( 9, "OMAKeystore: Migrating from OM_6.1.0.1_Linux" );
                retVal = migrateKeystoreFile( srcKeyStore, legacyStorePass, newStorePass, true );// Nuke legacy password generation. Use old OM_6.1.0_Linux password.
            }
            catch( Exception e )
            {
                OMALogging.getInstance().write( 9, "OMAKeystore: Exception during migration from OM_6.1.0.1_Linux" );
            }
        }

        if( false == retVal )
        {
            // This attempt hashes the full backup paths, which readJarSecret normalises to the
            // current jar paths, and decodes both hashes and signatures with the platform charset.
            if( ( null != backupSAPath ) && ( null != backupMAPath ) )
            {
                // Generate legacy password with back up jars and do migration
                legacyStorePass = derivePassFromJars( backupSAPath, backupMAPath, true, true );
            }

            try
            {
                OMALogging.getInstance().write( 9, "OMAKeystore: Migrating from OM_6.1.0.1_Windows" );
                retVal = migrateKeystoreFile( srcKeyStore, legacyStorePass, newStorePass, true );// Nuke legacy password generation. Use old OM_6.1.0.1_Windows password.
            }
            catch( Exception e )
            {
                OMALogging.getInstance().write( 9, "OMAKeystore: Exception during migration from OM_6.1.0.1_Windows" );
            }
        }

        return retVal;
    }

    /**
     * Reads the first attribute value of the manifest section for the OMAKSMigrate class and
     * forces it to exactly 16 characters. Longer values are cut. Shorter ones are right-padded
     * with spaces, and then every space, including any already in the value, becomes 'o'. For
     * example "abc" becomes "abc" followed by thirteen 'o' characters. Returns null on a null path
     * or on any error, and closes the jar.
     */
    private String readMigrateKey( String jarFilePath )
    {
        JarFile jar = null;
        String secretIn = null;

        if( null == jarFilePath )
        {
            return secretIn;
        }

        try
        {
            jar = new JarFile( jarFilePath, true );

            Manifest mf = jar.getManifest();

            if( mf == null )
                OMALogging.getInstance().write( 9, "OMAKeystore:No Manifest" );

            Attributes attr = mf.getAttributes( "com/selnenia/oma/common/OMAKSMigrate.class" );

            for( Object e : attr.keySet() )
            {
                Object v = attr.get( e );

                if( ( jarFilePath.indexOf( "OMKSMIG.jar" ) ) != -1 )
                {
                    jarFilePath = jarFilePath.replaceAll( "OMKSMIG.jar", "omksmig.jar" );
                }

                String strV = v.toString();
                if( strV.length() >= 16 )
                    secretIn = strV.substring( 0, 16 );
                else
                {
                    String paddedStr = String.format( "%-16s", strV );
                    secretIn = paddedStr.replace( " ", "o" );
                }
                break; // currently we read the first key value pair alone
            }

        }
        catch( Exception e )
        {
            OMALogging.getInstance().write( 9, "OMAKeystore:Exception:" + e.getMessage() );
            secretIn = null;
        }
        finally
        {
            try
            {
                if( jar != null )
                {
                    jar.close();
                }
            }
            catch( Exception e )
            {
                OMALogging.getInstance().write( 9, "OMAKeystore:jar file closing Exception:" + e.getMessage() );
            }
        }
        return secretIn;
    }

    /**
     * Decrypts AES/CBC/PKCS5Padding data with the 16-character migrate key. The key is read from
     * OMKSMIG.jar in the web server directory or, when that yields null, a built-in literal.
     * Returns null after logging if decryption fails, for example on bad padding; callers that
     * decode the result as text then throw inside their own catch blocks.
     */
    private byte[] decryptWithMigrateKey( byte[] cipherRaw )
    {
        String omksmigjar = null;
        try
        {
            omksmigjar = OMACSUtil.getInstance().getWebServerDirPath() + File.separator + "OMKSMIG.jar";
        }
        catch( Exception e )
        {
            OMALogging.getInstance().write( 9, "OMAKeystore: cannot access migrate file Exception:" + e.getMessage() );
        }

        String migrateKey = null;
        if( omksmigjar != null )
        {
            migrateKey = readMigrateKey( omksmigjar );
        }
        if( migrateKey == null )
        {
            migrateKey = new String( "CHANGE_ME_KEY_16" );
        }

        byte[] plainRaw = null;
        try
        {
            // Key bytes come from the platform charset; 16 single-byte characters give a 16-byte
            // AES-128 key.
            Key key = new SecretKeySpec( migrateKey.getBytes(), "AES" );
            Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
            // The IV is one block of zero bytes, 16 for AES, so the data must have been encrypted
            // with the same zero IV.
            byte[] ivRaw = new byte[cipher.getBlockSize()];
            IvParameterSpec iv = new IvParameterSpec( ivRaw );
            cipher.init( Cipher.DECRYPT_MODE, key, iv );
            plainRaw = cipher.doFinal( cipherRaw );
        }
        catch( Exception e )
        {
            OMALogging.getInstance().write( 9, "OMAKeystore: Exception occured:" + e.getMessage() );
        }
        return plainRaw;
    }

    /**
     * Loads the keystore with the old password and rewrites every key entry under a key password
     * derived from the new store password and its certificate. It saves the result to a ".migrate"
     * file, which is then copied over the original. Returns false for null inputs, when the copy
     * step fails, or when the ".migrate" file cannot be deleted. It throws when no password loads
     * the store, when an entry cannot be rewritten, or when saving fails; the original file is not
     * touched in those cases.
     */
    private boolean migrateKeystoreFile( String srcKeyStoreStr, String oldStorePass, String newStorePass, boolean fUseDefaultCharset ) throws Exception
    {
        if( ( null == srcKeyStoreStr ) || ( null == oldStorePass ) || ( null == newStorePass ) )
        {
            return false;
        }

        // Sibling of the source file, holding the migrated store until it is copied over the
        // source.
        String destKeyStoreStr = srcKeyStoreStr + ".migrate";
        String keystoreTempPath = webServerConfigPath + File.separator + "keystore.tmp";
        PasswordProtection oldPP = new PasswordProtection( oldStorePass.toCharArray() );
        PasswordProtection newPP = new PasswordProtection( newStorePass.toCharArray() );

        KeyStore srcKeyStore = null;
        FileInputStream srcFIS = null;
        srcKeyStore = KeyStore.getInstance( "JKS" );
        try
        {
            srcFIS = new FileInputStream( srcKeyStoreStr );
            // A wrong password makes load throw IOException, handled below with a second password
            // source; other exception types propagate to the caller.
            srcKeyStore.load( srcFIS, oldPP.getPassword() );
        }
        catch( IOException e )
        {
            FileInputStream srcFIS1 = null;
            FileInputStream srcFIS2 = null;
            ObjectInputStream ois = null;
            byte[] ksRaw = null;
            String ksPass = null;

            OMALogging.getInstance().write( 9, "OMAKeystore: Exception occured:" + e.getMessage() );
            try
            {
                // keystore.tmp holds a serialized OMAKSPass whose store bytes, decrypted with the
                // migrate key and decoded as UTF-16, give the store password.
                File keystoreTemp = new File( keystoreTempPath );

                if( keystoreTemp != null && keystoreTemp.exists() )
                {
                    srcFIS1 = new FileInputStream( keystoreTemp );
                    ois = new ObjectInputStream( srcFIS1 );
                    ksRaw = ( ( OMAKSPass ) ois.readObject() ).getStore();
                    ksPass = new String( decryptWithMigrateKey( ksRaw ), "UTF-16" );
                    PasswordProtection tempPP = new PasswordProtection( ksPass.toCharArray() );
                    srcFIS2 = new FileInputStream( srcKeyStoreStr );
                    // If this also fails, the store stays unloaded and aliases() below throws,
                    // ending the attempt.
                    srcKeyStore.load( srcFIS2, tempPP.getPassword() );
                }
            }

            catch( Exception p )
            {
                OMALogging.getInstance().write( 9, "OMAKeystore: Exception occurred:" + p.getMessage() );
            }
            finally
            {
                try
                {
                    if( srcFIS2 != null )
                        srcFIS2.close();
                    if( srcFIS1 != null )
                        srcFIS1.close();
                    if( ois != null )
                        ois.close();
                }
                catch( Exception e1 )
                {
                    OMALogging.getInstance().write( 9, "OMAKeystore: Exception occurred:" + e1.getMessage() );
                }
            }
        }
        finally
        {
            try
            {
                if( srcFIS != null )
                {
                    srcFIS.close();
                }
            }
            catch( Exception e )
            {
                OMALogging.getInstance().write( 1, "Exception :" + e.getMessage() );
            }
        }

        // Entries are rewritten in the same in-memory store that was loaded; the file on disk
        // changes only when the saved copy replaces it later.
        KeyStore destKeyStore = srcKeyStore;// Optimization

        Enumeration<String> aliases = srcKeyStore.aliases();

        while( aliases.hasMoreElements() )
        {
            KeyStore.PrivateKeyEntry pKey = null;
            String alias = aliases.nextElement().toString();
            if( true == srcKeyStore.isKeyEntry( alias ) )
            {
                Certificate cert = srcKeyStore.getCertificate( alias );
                String certStr = null;
                // The signature is decoded according to the attempt's flag, since that decoding
                // fed the old key password.
                if( true == fUseDefaultCharset )
                {
                    certStr = new String( ( ( X509Certificate ) cert ).getSignature() ).trim();
                }
                else
                {
                    certStr = new String( ( ( X509Certificate ) cert ).getSignature(), Charset.forName( "UTF-8" ) ).trim();
                }

                /* Derive key pass and update */
                try
                {
                    // Each private key is tried three ways in order: the literal default key
                    // password, the key password derived from the old store password and this
                    // certificate, then the key bytes in keystore.tmp decrypted with the migrate
                    // key. Only UnrecoverableEntryException moves on to the next way; the last way
                    // logs its errors and may leave pKey null.
                    PasswordProtection pp1 = new PasswordProtection( "password".toCharArray() );
                    pKey = ( PrivateKeyEntry ) srcKeyStore.getEntry( alias, pp1 );
                    pp1.destroy();
                    OMALogging.getInstance().write( 9, "OMAKeystore: Migrating from default password" );
                }
                catch( UnrecoverableEntryException e1 )
                {
                    try
                    {
                        String resultPassStr = getKeyPass( oldStorePass, certStr, fUseDefaultCharset );
                        PasswordProtection pp2 = new PasswordProtection( resultPassStr.toCharArray() );
                        pKey = ( PrivateKeyEntry ) srcKeyStore.getEntry( alias, pp2 );
                        pp2.destroy();
                        OMALogging.getInstance().write( 9, "OMAKeystore: Migrating from non-default password" );

                    }
                    catch( UnrecoverableEntryException ue )
                    {
                        FileInputStream keystoreTempFIS = null;
                        ObjectInputStream keystoreTempOIS = null;
                        byte[] keyRaw = null;
                        String ksPass = null;

                        try
                        {
                            File keystoreTemp = new File( keystoreTempPath );
                            if( keystoreTemp != null && keystoreTemp.exists() )
                            {
                                OMALogging.getInstance().write( 9, "OMAKeystore : Migrating keystore for JRE 1.8" );
                                keystoreTempFIS = new FileInputStream( keystoreTemp );
                                keystoreTempOIS = new ObjectInputStream( keystoreTempFIS );
                                // The same serialized object as for the store password, but its
                                // key bytes carry the private key password.
                                keyRaw = ( ( OMAKSPass ) keystoreTempOIS.readObject() ).getKey();
                                ksPass = new String( decryptWithMigrateKey( keyRaw ), "UTF-16" );
                                PasswordProtection pk = new PasswordProtection( ksPass.toCharArray() );
                                pKey = ( PrivateKeyEntry ) srcKeyStore.getEntry( alias, pk );
                                pk.destroy();
                                OMALogging.getInstance().write( 9, "OMAKeystore: Migrating keystore using keystore temp file" );
                            }
                        }
                        catch( Exception p )
                        {
                            OMALogging.getInstance().write( 9, "OMAKeystore: Exception occured:" + p.getMessage() );
                        }

                        finally
                        {
                            try
                            {
                                if( keystoreTempFIS != null )
                                    keystoreTempFIS.close();
                                if( keystoreTempOIS != null )
                                    keystoreTempOIS.close();
                            }
                            catch( Exception e2 )
                            {
                                OMALogging.getInstance().write( 9, "OMAKeystore: Exception occured:" + e2.getMessage() );
                            }
                        }
                    }
                }

                // The new key password always hashes and decodes with UTF-8, whatever this
                // attempt's flag, although certStr keeps the decoding chosen above. If pKey is
                // still null, setEntry throws and the whole attempt fails.
                String resultPassStr = getKeyPass( newStorePass, certStr, false ); // Always set the new password as default.
                PasswordProtection pp3 = new PasswordProtection( resultPassStr.toCharArray() );
                destKeyStore.setEntry( alias, pKey, pp3 );
                pp3.destroy();
            } // if key entry
        } // while has more elements

        FileOutputStream migratedKeystoreFOS = null;
        try
        {
            File migtemp = new File( destKeyStoreStr );
            migratedKeystoreFOS = new FileOutputStream( migtemp );

            // Saved under the new store password; an exception here propagates after the stream is
            // closed, leaving the original keystore unchanged.
            destKeyStore.store( migratedKeystoreFOS, newPP.getPassword() );
        }
        finally
        {
            try
            {
                if( migratedKeystoreFOS != null )
                {
                    migratedKeystoreFOS.close();
                }
            }
            catch( Exception e )
            {
                OMALogging.getInstance().write( 1, "Exception :" + e.getMessage() );
            }
        }
        newPP.destroy();
        oldPP.destroy();

        boolean retVal = false;
        boolean mFile = false;
        boolean sFile = false;
        // Replacement happens in steps: copy the original to ".delete", copy ".migrate" over the
        // original, then remove both extra files, overwriting each with one zero byte if delete
        // fails.
        String sourcefileTmp = srcKeyStoreStr + ".delete";   //This is a temporary file to delete source keystore
        if( copyFileContent( srcKeyStoreStr, sourcefileTmp ) )
        {
            // If copying over the original fails, both ".delete" and ".migrate" are left in place
            // and false is returned.
            if( !( copyFileContent( destKeyStoreStr, srcKeyStoreStr ) ) )
                retVal = false;
            else
            {
                File f = new File( sourcefileTmp );     //After copying duplicate keystore contents,delete it
                sFile = f.delete();
                if( !sFile )
                {
                    if( f.exists() )
                        nullifyFile( f );
                }

                f = new File( destKeyStoreStr );    // After copying migrated keystore contents to source keystore, delete migrated keystore
                mFile = f.delete();
                if( !mFile )
                {
                    if( f.exists() )
                        nullifyFile( f );
                }
                // The result reflects whether the migrated keystore copy was removed
                retVal = mFile;
            }

        }
        else
        {
            // The original keystore was not changed on this path; only the partial ".delete" copy
            // is removed.
            File fToDelete = new File( sourcefileTmp );     //Duplicate creation failed, try to delete it, otherwise do nullification
            boolean d = fToDelete.delete();
            if( !d )
            {
                if( fToDelete.exists() )
                    nullifyFile( fToDelete );
            }
            retVal = false; // the keystore was not replaced
        }

        // Runs once this point is reached, whether or not the replacement succeeded, so later
        // attempts in the same tryLegacyMigrations call no longer find keystore.tmp or
        // OMKSMIG.jar.
        try
        { // clean up previous key used
            File keystoreTempToBeDeleted = new File( keystoreTempPath );
            boolean keyStoreTmpDeleteCheck = false;
            if( keystoreTempToBeDeleted != null )
            {
                // deleteIfExists returns false only when the file is absent and throws when it
                // cannot delete, so such a failure skips the OMKSMIG.jar step and lands in the
                // catch.
                keyStoreTmpDeleteCheck = Files.deleteIfExists( keystoreTempToBeDeleted.toPath() );
            }
            String omksmigjar = OMACSUtil.getInstance().getWebServerDirPath() + File.separator + "OMKSMIG.jar";
            File fileToBeDeleted = new File( omksmigjar );
            boolean fileDeleteCheck = false;
            if( fileToBeDeleted != null )
            {
                fileDeleteCheck = Files.deleteIfExists( fileToBeDeleted.toPath() );
            }
            if( !keyStoreTmpDeleteCheck )
            {
                OMALogging.getInstance().write( 9,
                                "OMAKeystore: keystore temp file does not exist or not deleted" );
            }
            if( !fileDeleteCheck )
            {
                OMALogging.getInstance().write( 9,
                                "OMAKeystore: OMKSMIG.jar does not exist or not deleted" );
            }
        }
        catch( Exception IOe )
        {
            OMALogging.getInstance().write( 9, "OMAKeystore: Cannot delete keystore temp files" + IOe );
        }

        return retVal;
    }

    /**
     * Entry point: checks the keystore in the config directory, migrates it when required, and
     * otherwise removes leftover backup jars; outcomes are only logged, never returned.
     */
    public void migrate()
    {
        String currentApp = OMAWPUtil.getInstalledProduct();
        OMALogging.getInstance().write( 9, "OMAKeyStore:Migration Application is:" + currentApp );

        // The same fixed file name is used by getKeyPass() to read key passwords after migration.
        String srckeystore = webServerConfigPath + File.separator + "keystore.db";

        OMALogging.getInstance().write( 9, "OMAKeyStore:omalibpath:" + omaJarPath );
        OMALogging.getInstance().write( 9, "OMAKeyStore:srckeystore:" + srckeystore );

        // The check returns false for any error, so an unreadable keystore also takes the
        // no-migration branch.
        boolean retVal = isMigrationRequired( srckeystore, omaJarPath ); // some conditions for safe migration
        if( retVal == true )
        {
            OMALogging.getInstance().write( 9, "OMAKeyStore:migration required" );
            boolean success = performMigration( srckeystore, omaJarPath );
            if( success )
            {
                OMALogging.getInstance().write( 9, "OMAKeyStore:Migration is successful" );
            }
            else
            {
                OMALogging.getInstance().write( 9, "OMAKeyStore:Migration failed" );
            }
        }
        else
        {
            OMALogging.getInstance().write( 9, "OMAKeyStore:Migration is not required" );
            // Since no migration is required, delete skipped backup jars if exist
            String backupSAPath = omaJarPath + File.separator + "OMSA.jar.bak";
            String backupMAPath = omaJarPath + File.separator + "OMPREF.jar.bak";
            File oldSA = new File( backupSAPath );
            File oldMA = new File( backupMAPath );
            // With no migration needed, the backups have no further use, and removing them keeps
            // isMigrationRequired from comparing against them on the next call.
            if( oldSA.exists() || oldMA.exists() )
            {
                // Deletion fails, check for existence and do full nullification
                if( !oldSA.delete() && oldSA.exists() )
                {
                    nullifyFile( oldSA );
                }
                // Deletion fails, check for existence and do full nullification
                if( !oldMA.delete() && oldMA.exists() )
                {
                    nullifyFile( oldMA );
                }
                OMALogging.getInstance().write( 9, "OMAKeyStore:Deleted backup jar files" );
            }
        }
    }

    /**
     * Returns the store password for the current jars, derived the same way as the new password
     * set during migration (file names, UTF-8 decoding), or null if derivation fails.
     */
    public String getStorePass()
    {
        String allOMAppsPath = omaJarPath + File.separator + "OMSA.jar";
        String allMgmtAppsPath = omaJarPath + File.separator + "OMPREF.jar";
        return deriveLegacyPass( allOMAppsPath, allMgmtAppsPath, false );
    }

    /**
     * Re-derives the current store password and uses it to open keystore.db and compute the key
     * password of its first key entry.
     */
    public String getKeyPass()
    {
        String srckeystore = webServerConfigPath + File.separator + "keystore.db";
        String allOMAppsPath = omaJarPath + File.separator + "OMSA.jar";
        String allMgmtAppsPath = omaJarPath + File.separator + "OMPREF.jar";
        String defaultStorePass = deriveLegacyPass( allOMAppsPath, allMgmtAppsPath, false );
        // Passing false decodes signatures as UTF-8, matching entries rewritten by an attempt that
        // also used false.
        return readKeyPassFromKeystore( srckeystore, defaultStorePass, false );
    }

}
