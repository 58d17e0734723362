package com.selnenia.oma.common;

import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * OMSAEmail
 * 
 * A utility to be able to send mails from the web server.
 * 
 */
public class OMSAEmail implements Serializable
{

    /**
	 * Serialized Version ID
	 */
	private static final long serialVersionUID = 1L;

	/** Handle For Customized Logging Class */
    public static final OMALogging log = OMALogging.getInstance();

    /** Subject line for the email. */
    private String subject;

    /** Content of the email message. */
    private String text;

    /** Vector containing any attached files to the email. */
    private Vector attachments = null;
    
    /** Program name used to look up the product name shown as the sender. */
    private String program = "";

    /**
     * Sets the reporting application name.
     * 
     * @param program
     */
    public void setProgram(String program)
    {
        this.program = program;
    }

    /**
     * Accessor to obtain the subject line.
     * 
     * @return Subject line.
     */
    public String getSubject()
    {
        return this.subject;
    }

    /**
     * Sets the email message's subject line.
     * 
     * @param sSubject
     *            The subject line of the email.
     */
    public void setSubject(String sSubject)
    {
        this.subject = sSubject;
    }

    /**
     * Appends a string onto the subject line for the email message.
     * 
     * @param sSuffix
     *            Suffix string to apply to subject line.
     */
    public void appendSubject(String sSuffix)
    {
        // If no subject was set yet, string concatenation turns the null into the text "null" in
        // front of the suffix.
        this.subject = this.subject + sSuffix;

    } // appendSubject()

    /**
     * Accessor to obtain the email message body text.
     * 
     * @return The text to send with the email.
     */
    public String getText()
    {
        return this.text;
    } // getText()

    /**
     * Sets the body text to send with the email message.
     * 
     * @param sText
     *            The body text for the email message.
     */
    public void setText(String sText)
    {
        this.text = sText;
    } // setText()

    /**
     * Appends the suggested string onto the email body text.
     * 
     * @param sSuffix
     *            The text to append to the existing body text of the email
     *            message.
     */
    public void appendText(String sSuffix)
    {
        // If no body text was set yet, string concatenation turns the null into the text "null" in
        // front of the suffix.
        this.text = this.text + sSuffix;

    } // appendText

    /**
     * Accessor to retrieve the Vector of attached files for the email message.
     * 
     * @return The Vector reference that this email uses to store the attachment
     *         file names.
     */
    public Vector getAttachment()
    {
        // Returns the internal Vector itself, so changes made through it change what gets
        // attached. It is null until a file is added or a list is set.
        return this.attachments;
    } // getAttachment()

    /**
     * Sets the reference to a Vector of file names to include as attachments
     * with the email message.
     * 
     * @param vtFilenames
     *            The Vector of file names to add as attachments. Each Vector
     *            element is expected to be a filename.
     */
    public void setAttachment(Vector vtFilenames)
    {
        // Keeps the caller's Vector as given, and later addAttachment calls add to that same
        // object.
        this.attachments = vtFilenames;
        return;
    } // setAttachment

    /**
     * Adds a file to the email message being prepared for sending.
     * 
     * @param sFilename
     *            The file name to add to the internal Vector of filenames for
     *            attaching to the email.
     */
    public void addAttachment(String sFilename)
    {
        String sDecoded = CharConverter.fixISO8859ToUtf8(sFilename);
        
        // A null result from the conversion means nothing is added.
        if(sDecoded != null)
        {
            File attachmentFile = new File(sDecoded);
            
            // A file that does not exist at this moment is dropped without any notice.
            if(attachmentFile.exists())
            {
                if (this.attachments == null)
                {
                    // The list is created lazily, so the field stays null while no existing file
                    // has been added.
                    this.attachments = new Vector();
                }
                // Add it only if it does not already exist in our list of files!
                if( this.attachments.contains(sDecoded) == false )
                {
                    // Duplicates are found by comparing the converted strings, so only exact
                    // repeats of the same text are skipped.
                    this.attachments.addElement(sDecoded);
                }
            }
        } // if not null
    } // addAttachment

    /**
     * Removes the specified item from the list of email attachments.
     * 
     * @param iIndex
     *            The index of the element to remove.
     */
    public void removeAttachment(int iIndex)
    {
        // Precondition: a list must exist from addAttachment or setAttachment, and iIndex must lie
        // between 0 and size-1.
        this.attachments.removeElementAt(iIndex);
        return;
    } // removeAttachment()

    /**
     * Send the email.
     * 
     * @param sMailhost
     *            The name of the mail server to use.
     * @param sRecipient
     *            The recipient of the email message. This can be a list of
     *            multiple recipients separated by ',', '|' or ';'.
     * @param sSender
     *            The return address to associate with the email message.
     * @exception javax.mail.MessagingException
     *                If any exception occurs during the preparation of the
     *                message.
     * @exception javax.mail.SendFailedException
     *                If the email could not be sent.
     */
    public void sendEmail(String sMailhost, String sRecipient, String sSender) throws javax.mail.MessagingException,
            javax.mail.SendFailedException
    {
        // Setup the JavaMail session.
        Properties props = System.getProperties();
        // These are the JVM-wide system properties, so the host and sendpartial values stay set
        // for every later reader of System.getProperties().
        props.put("mail.smtp.host", sMailhost);

        // Setup the properties in order to continue trying to send email
        // if one or more of the invalid addresses are rejected.
        props.put("mail.smtp.sendpartial", "true");

        // Get a JavaMail session based on the properties set above.
        Session session = Session.getDefaultInstance(props, null);

        // Now, construct the message to send to JavaMailAPI.
        OMACSUtil oUtil = new OMACSUtil();

        MimeMessage message = new MimeMessage(session);
        try
        {
            // The display name is the product name for the set program. If that name cannot be
            // encoded, no From address is set here and sending goes on.
            message.setFrom(new InternetAddress(sSender, oUtil.getProductName(this.program)));
        }
        catch (UnsupportedEncodingException e)
        {
            // Can't do much about this
        }
        // Get the recip list (in delimited notation)
        StringTokenizer st = new StringTokenizer(sRecipient, ",|;");

        // Now add the recipients one by one
        while (st.hasMoreTokens())
        {
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(st.nextToken()));

        } // while sRecipient

        // Set the email subject and text.
        if (null == this.subject)
        {
            // Only the subject gets a default here. The body text is passed on as stored.
            this.subject = "";
        }
        
        message.setSubject(this.subject, CharConverter.getDefaultCharSet());

        MimeBodyPart mbp1 = new MimeBodyPart();
        mbp1.setText(this.text, CharConverter.getDefaultCharSet());

        // Create a multipart message. This will contain the text body
        // part and the zipped attachments as a second BodyPart.
        MimeBodyPart mbp2 = new MimeBodyPart();
        Multipart mp = new MimeMultipart();
        OMATempFile sTmpZip = null;

        // If a vector object was specified, add each file to a zip file and 
        // attach it
        if (this.attachments != null)
        {
            try
            {
                // All attachment names go into one zip file. An I/O error while building it is
                // logged and the mail is still sent.
                sTmpZip = createZipFile(this.attachments);
            }
            
            catch(java.io.IOException e)
            {
                log.write(1, "OMSAEmail:sendEmail: Exception creating zip file: "+e.getMessage());
            }
            
            String sTmpZipName = "";
            
            if(sTmpZip != null)
            {
                sTmpZipName = sTmpZip.getTempName();				
            }
            
            FileDataSource fds = new FileDataSource(sTmpZipName);
            mbp2.setDataHandler(new DataHandler(fds));
            
            // File attachments in the real world normally
            // have the filename as the description.
            mbp2.setFileName(fds.getName());
        } // if attachments specified

        mp.addBodyPart(mbp1);

        // The zip part is attached only when the list has entries. An empty list sends the text
        // part alone.
        if (this.attachments != null && this.attachments.size() > 0)
        {
            mp.addBodyPart(mbp2);

        } // if attachments

        // Associate the multipart message with the current e-mail.
        message.setContent(mp);

        // Set the date on this new message.
        message.setSentDate(new java.util.Date());

        // Save the changes before sending.
        message.saveChanges();

        // Send the JavaMailAPI message using the session's smtp Transport object.
        Transport t = session.getTransport("smtp");
        // Connects with the sender address as user name and an empty password.
        t.connect(sMailhost, sSender, "");

        try
        {
            // Recipients are taken from the saved message. With sendpartial set, valid addresses
            // still get the mail when others are rejected.
            t.sendMessage(message, message.getAllRecipients());
        }
        finally
        {
            // Closing in finally releases the connection whether or not sending throws.
            t.close();
        }

    } // sendEmail()

    /**
     * Creates a zip file containing all the files in vtFilenames.
     * @param vtFilenames The names of the files to zip.
     * @return The temporary zip file, or null if no files were specified.
     * @throws IOException 
     */
    private OMATempFile createZipFile(Vector vtFilenames) throws IOException
    {
    	OMATempFile sTmpZipFile = new OMATempFile("zip");
        // zero length Vector specified. Nothing to do!
        if (vtFilenames.size() == 0)
        {
            // An empty list returns null, so callers must check the result before using it as a
            // file.
            return null;
        } // if no files to attach 
        else
        {
            // create the zip file containing all the files
            FileOutputStream fos = null;
            ZipOutputStream out = null;
            try
            {
                // The write below always writes the whole buffer. That equals the bytes read only
                // while the buffer holds exactly one byte.
                byte[] buf = new byte[1];
                FileInputStream is = null;
                ZipEntry zentry = null;

                fos = new FileOutputStream(sTmpZipFile.getTempName());
                out = new ZipOutputStream(fos);
                zentry = null;
                out.setMethod(ZipOutputStream.DEFLATED);
                // Best compression trades CPU time for a smaller attachment.
                out.setLevel(Deflater.BEST_COMPRESSION);


                String sFileName;
        
                // Add each file of the vector to the zip file.
                Enumeration eEnumerator = vtFilenames.elements();
                OMACSUtil oUtil = new OMACSUtil();
                // Names of the entries already added to the zip file
                Set<String> hsSet = new HashSet<String>();
                
                while (eEnumerator.hasMoreElements())
                {
                    try
                    {                                               
                        // Get the name of the file we should attach.
                        sFileName = (String) eEnumerator.nextElement();
                        
                        // Names containing the web server temp dir or the upload path anywhere are
                        // opened as given. Any other name that does not exist is looked up under
                        // the web root.
                        if ((sFileName.indexOf(oUtil.getWebServerTempDirPath()) != -1)
                                || (sFileName.indexOf(oUtil.getOMAUploadPath()) != -1))
                        {
                            is = new FileInputStream(sFileName);
                        }
                        else
                        {
                            // If file does not exist at the file system, check at the web root location
                            File fCli = new File(sFileName);
                            
                            if (!fCli.exists())
                            {
                                is = new FileInputStream(oUtil.getOMAWWWRootPath() + File.separatorChar + sFileName);
                            }
                            else
                            {
                                is = new FileInputStream(sFileName);
                            }
                        }
                                                
                        // Temporary and uploaded files are stored by their name only
                        if ((sFileName.indexOf(oUtil.getWebServerTempDirPath()) != -1)
                                || (sFileName.indexOf(oUtil.getOMAUploadPath()) != -1))
                        {
                            // Keeps the part after the last '/' or '\', e.g. "/tmp/x/report.csv"
                            // gives "report.csv". With neither present, -1 + 1 keeps the whole
                            // name.
                            int iPathLen = Math.max(sFileName.lastIndexOf("/"), sFileName.lastIndexOf("\\"));
                            zentry = new ZipEntry(sFileName.substring(iPathLen+1));
                        }
                        else
                        {
                            // Other files keep their path as the entry name, with the local
                            // separator turned into '/', the separator ZIP entry names use.
                            zentry = new ZipEntry(sFileName.replace(File.separatorChar, '/'));
                        }
                        
                        //If file has not been added yet
                        if (hsSet.contains(zentry.getName()) == false)
                        {
                            // Entry names are unique. A later file whose name reduces to an entry
                            // already written is logged and left out.
                            hsSet.add(zentry.getName());
                            out.putNextEntry(zentry);
                            
                            // Transfer bytes from the file to the ZIP file
                            int len;
                            
                            while ((len = is.read(buf)) != -1) 
                            {
                                out.write(buf);
                            }
                            // Complete the entry
                            out.closeEntry();
                        }
                        else
                        {
                            // File already added, log as info
                            log.write(1, "OMSAEmail:sendEmail: File already added: "+sFileName);
                        }
                    }
                    catch(FileNotFoundException e)
                    {
                    	// A missing file is logged and skipped. Other I/O errors leave the loop
                    	// and reach the caller.
                    	log.write(1, "OMSAEmail:sendEmail:" +
            			"Exception in adding to zip file: " + e.getMessage());
                    }
                    finally 
                    {
                        try
                        {
                            if (is != null)
                            {
                                is.close();
                            }
                        }
                        catch (Exception aException)
                        {
                            OMALogging.getInstance().write(1, "Exception :"+aException.getMessage());
                        }
                    }

                     
                }
                hsSet.clear();

                // Complete the ZIP file
                out.close();
                fos.close();
            }
            finally
            {
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                }
                catch (Exception aException)
                {
                    OMALogging.getInstance().write(1, "Exception :"+aException.getMessage());
                }
                    
                try
                {
                    if (fos != null)
                    {
                        fos.close();
                    }
                }
                catch (Exception aException)
                {
                    OMALogging.getInstance().write(1, "Exception :"+aException.getMessage());
                }
                
            }
        } // else files are to be attached
        
            
            return sTmpZipFile;
    }

    /**
     * main()
     * 
     * A main function to allow command line execution of this class.
     * 
     */
    public static void main(String args[])
    {
        String sMailTo = null;
        String sMailFrom = null;
        String sBodyText = null;
        String sMailSubj = null;
        String sSMTPServer = null;

        // A letter followed by ':' takes an argument. getopt also returns '?' for an unknown
        // option or a missing argument, which prints usage and exits with status 0.
        Getopt g = new Getopt("OMSAEmail", args, "b:f:s:t:h:?");
        int c;

        while ((c = g.getopt()) != -1)
        {
            switch (c)
            {
            case 'b':
                sBodyText = g.getOptarg();
                break;
            case 'f':
                sMailFrom = g.getOptarg();
                break;
            case 'h':
                sSMTPServer = g.getOptarg();
                break;
            case 's':
                sMailSubj = g.getOptarg();
                break;
            case 't':
                sMailTo = g.getOptarg();
                break;
            case '?':
                OMSAEmail.printUsage();
                System.exit(0);
                break;
            default:
                System.out.print("getopt() returned " + c + "\n");
            }
        }

        OMSAEmail e = new OMSAEmail();

        // Check if required options are present
        if ((sMailTo == null) || (sMailFrom == null))
        {
            System.out.println("The `to' and `from' address fields must be specified.");
            System.exit(1);
        }

        // Check for the smtp server
        if (sSMTPServer == null)
        {
            // try to grab from preferences instead
            sSMTPServer = getSMTPServerName();
            // Null here means the install path is unknown, the file cannot be read or the key is
            // absent.
            if (sSMTPServer == null)
            {
                System.out.println("The setting for the smtp server could not be found in oma.properties.");
                System.exit(1);
            }
        } // if no smtp server

        // Set up the email.
        // setText() && setSubject() will replace existing text (so new text
        // below is NOT appended to old).
        e.setSubject(sMailSubj);
        // sendEmail defaults only a null subject, so an empty body is supplied here.
        if (sBodyText == null)
        {
            sBodyText = "";
        }
        e.setText(sBodyText);

        try
        {
            // Now send the email via the mail server.
            e.sendEmail(sSMTPServer, sMailTo, sMailFrom);
        }
        catch (Exception ex)
        {
            log.write(1, "OMSAEmail:main: "+ex.getMessage());
            // Any failure while sending is logged and ends the process with status 1.
            System.exit(1);
        }
        System.exit(0);

    } // main()

    /**
     * printUsage()
     * 
     * Displays command line options.
     * 
     */
    private static void printUsage()
    {
        System.out.println("Usage: java OMSAEmail -t to@mail.example -f from@mail.example "
                + "[-s \"email subject\" -b \"email body text\" -h smtpHostName]");
    } // printUsage()

    /**
     * getSMTPServerName()
     * <p>
     * Returns the locally configured smtp server name.
     * 
     * @return The smtp server name configured in oma.properties, or null if it
     *         cannot be read.
     */
    private static String getSMTPServerName()
    {
        FileInputStream fis = null;
        Properties pProps = new Properties();

        // Reads <install path>/ini/oma.properties, e.g. "/opt/oma" gives
        // "/opt/oma/ini/oma.properties".
        String sInstall = OMACSUtil.getInstance().getOMAInstallPath();

        if (sInstall == null) return null;

        StringBuffer path = new StringBuffer(sInstall);
        path.append("/ini");
        File fOMAPropertiesFile = new File(path.toString(), "oma.properties");

        try
        {
            fis = new FileInputStream(fOMAPropertiesFile);
            pProps.load(fis);
        }
        catch (IOException e)
        {
            log.write(1, "OMSAEmail:getSMTPServerName: "+e.getMessage());
            return null;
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
            catch (Exception aException)
            {
                OMALogging.getInstance().write(1, "Exception :"+aException.getMessage());
            }
            
        }

        // Return the smtp server.
        return (pProps.getProperty("preferences.system.smtp"));

    } // getSMTPServerName()

} // Class OMSAEmail
