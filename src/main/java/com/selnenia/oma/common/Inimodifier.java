package com.selnenia.oma.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class is responsible for modifying the Inisetup.ini file.  
 *
 */

public class Inimodifier {

 	/** The file name of the Inisetup.ini file that this class modifies. */
 	public String sfName = null;
    public Vector sMemory;
    public String sfContent = null;
    public String sbName = null;
    public File backupFile;
    public File iniFile;


    /** Constructor.  This reads the contents of the Inisetup.ini file into
        memory for later modification. */

    public Inimodifier(String sfName)
    {
	    this.sfName = sfName ;

	    sMemory = new Vector();

	    BufferedReader sfd = null;

	    // A read or open failure is only logged. The object keeps whatever lines were read before
	    // the error, possibly none, and a later flush writes just those.
	    try {
	        sfd = new BufferedReader(new FileReader(this.sfName));

	        while ((sfContent = sfd.readLine()) != null)
	        {
		        sMemory.addElement(sfContent);
	        }

	    }catch (IOException e) {
		    OMALogging.getInstance().write(1,
                    "Error opening/reading file :  "+e.toString());
	    }
	    finally {
	        try {
	            if (sfd != null)
	                sfd.close();
	        }
	        catch (IOException e)
	        {
		        OMALogging.getInstance().write(1,
                        "Error closing file :  "+e.toString());
		    }
	    }
    }



    /**
     *  This function allows you to append content to a specific section in 
     * the Inisetup.ini file.
     *
     *  @param sname -- Name of the section to which content is to be appended.
     *  @param content -- Content/Line that needs to be appended.
     *  @return true -- If passed string is inserted before the first
     *  non-comment line after the section header.
     *  @return false -- If nothing was inserted.
     */

    public boolean appendcontent(String sname, String content)
    {
	    int listofsec;
        int secsize;
        String linecont = null;
        String sembsec;
        boolean result_return = false;

        sembsec = content;

	    // Vector.indexOf uses equals, so the header must be exactly "[name]", with no surrounding
	    // spaces and the same case. If the section is absent, nothing changes and false is
	    // returned.
	    listofsec = sMemory.indexOf("["+sname+"]");	
	    if (listofsec == -1)
	        return result_return;
	    secsize = sMemory.size();

	    // The new line goes in at the first line after the header that does not start with "#",
	    // and that line moves down by one. Lines starting with ";" are not skipped. For example,
	    // with the header at 4, "#a" at 5 and "x=1" at 6, the content lands at 6 and "x=1" moves
	    // to 7. If only "#" lines follow the header, nothing is inserted and false is returned.
	    for(int i=listofsec+1; i<secsize; i++)
	    {
	        try {
		        linecont = sMemory.elementAt(i).toString();
		    } catch (ArrayIndexOutOfBoundsException e){}

		    if (linecont.startsWith("#"))
			    continue;
		    try	{
		        sMemory.insertElementAt(sembsec, i);
		        result_return = true;
		        return result_return;
		    } catch (ArrayIndexOutOfBoundsException e){}
	    }
	    return result_return;
    }


    /**
     *  It is used to add a line as the last element of the entire record vector
     *  of Inisetup.ini, and it is used for Inisetup.ini files where there is
     *  no sections (categories inside inisetup.ini)
     *  @param content -- Line that is to be appended.
     */

    public void appcontwoblc(String content)
    {
        // The line goes after the last line of the file, outside any section header logic.
        String sembsec = new String(content);
        sMemory.addElement(sembsec);
    }



    /**
     *  This function allows you to add a section to Inisetup.ini file.
     *  The new block is inserted after the last ;------..... separator line
     *  found from the second such line on.
     *  @param sname -- Name of the section that needs to be added.
     *  @param content -- Content of the section to be added.
     *  @return true if at least one content line was inserted.
     */

    public boolean addblock(String sname, String[] content)
    {
	int lastindex=0;
        int inc=0;
        int section=0;
        boolean result_return = false;
        String linecont = null;
        String sbName = null;
        String sbComment = null;
        String sembSec;
        sembSec = "["+sname+"]";
        sbComment = "#----------------------------------------------------------------";

        // A separator is any line that starts with ";" and ends with "-". The first one found only
        // raises inc to 1. Each later one sets lastindex to the last position of that exact text
        // anywhere in the list.
        Enumeration enu = sMemory.elements();
        while(enu.hasMoreElements()){
	    
	        linecont = (enu.nextElement()).toString();
		if (linecont.startsWith(";") && linecont.endsWith("-"))
                    {
                        if (inc==1)
                            {
                                // For example, with identical separators at 2, 7 and 12, lastindex
                                // becomes 12. The block then takes 13 (blank), 14 (header), 15
                                // ("#---") and content from 16. With fewer than two separators,
                                // lastindex stays 0 and the block starts at index 1.
                                lastindex = sMemory.lastIndexOf(linecont);
                                continue;
                            }
                        inc++;
                    }
	}
	sbName = "";
	section = lastindex+1;;
	try{
            sMemory.insertElementAt(sbName,section);
            sMemory.insertElementAt(sembSec,section+1);
            sMemory.insertElementAt(sbComment,section+1+1);
	}catch(ArrayIndexOutOfBoundsException e){}
	for(int i=0; i<content.length; i++){
	    try {
		// Each content line goes at section+3+i, after the blank, header and "#" lines, and the
		// lines keep their order. An empty array still leaves those three lines in place but
		// returns false.
		sMemory.insertElementAt(content[i],(section+3)+i);
		result_return = true;
	    } catch(ArrayIndexOutOfBoundsException e){}
	}
	return result_return;
    }


      /**
     *  This function allows you to remove a section from Inisetup.ini 
     *  file.
     *
     *  @param section -- Name of the section that needs to be removed.
     *  @return true if at least one line of the section body was removed.
     */

    public boolean removeblock(String section)
    {
	    boolean result_return = false;
        String linecont = null;

        int index =0;
        int inc=0, cno;

	    String seccat = "["+section+"]";
        index = sMemory.indexOf(seccat);
        if (index == -1)
            return result_return;

        try
        {
            // The header is removed first, so the section body shifts up to start at index.
            sMemory.removeElementAt(index);
        }catch(ArrayIndexOutOfBoundsException e){}

        cno = index;
        int size = sMemory.size();

        // inc counts removals, so i-inc always names the position just emptied, which now holds
        // the next line. For example, with the header at 5 and body lines at 6 and 7, after the
        // header goes the body sits at 5 and 6, and both are read at 5. Blank and comment lines
        // are removed too, up to the next line starting with "[" or the end of the list.
        for(int i=cno; i<size; i++){
            try{
                linecont = sMemory.elementAt(i-inc).toString();
            }catch(ArrayIndexOutOfBoundsException e) {}

            if (linecont.startsWith("["))
                break;
            try
            {
                sMemory.removeElementAt(i-inc);
                result_return = true;
            }
            catch(ArrayIndexOutOfBoundsException e){}
            inc++;
        }
        return result_return;
    }


    /**
     *  This function allows you to flush data in memory to Inisetup.ini file.
     */

    public void flush()
    {
        boolean status = true;

        int isetup = 0;
        int fresult = 0;
        String str = null;
        // The backup sits beside the file with ".bak" appended. If it cannot be made, the method
        // returns before opening the file, and the in-memory lines stay unwritten.
        String sbName = sfName + ".bak";
        BufferedWriter sfd = null;

        if (! OMACSUtil.copyFileContent(sfName, sbName) )
        {
            return;
        }
        iniFile = new File(sfName);
        backupFile = new File(sbName);

        try {
           // FileWriter truncates the file here, so from this point the prior content exists only
           // in the backup until the loop ends.
           sfd = new BufferedWriter(new FileWriter(sfName));
           Enumeration enu = sMemory.elements();
           while(enu.hasMoreElements())
           {
              try
              {
                 str = (enu.nextElement()).toString();
              }catch (NoSuchElementException e){}

              sfd.write( str );
              sfd.flush();
              // Lines are written with the platform line separator, whatever ending the file had
              // when read. Each readLine in the constructor stripped the original endings.
              sfd.newLine();
           }
           isetup =1;
        } catch (IOException e) {
            status = false;
        }
		finally{
			try{
				if ( sfd != null)
					sfd.close();	
			}catch(IOException e){}
		}
        // After a full write the backup is deleted or, failing that, emptied. After an IOException
        // the backup is first copied back over the partly written file.
        if (status == true)
        {
            if (! backupFile.delete())
            {
                // if delete fails then blank the file so that
                // the noninitialized file would not be identified.
                OMACSUtil.EmptyFileContent(backupFile);
            }
            OMALogging.getInstance().write(9, "Inimodifier.flush : Operation is successful.");
        }
        else
        {
            // reset the now modified inisetup.ini file and remove the backup.
            OMACSUtil.copyFileContent(sbName, sfName);
            if (! backupFile.delete())
            {
                // if delete fails then blank the file so that
                // the noninitialized file would not be identified.
                OMACSUtil.EmptyFileContent(backupFile);
            }
            OMALogging.getInstance().write(9,"Inimodifier.flush : Delete is successful.");
        }

        return;
    }



    /**
     * This function allows you to modify an entry within the Inisetup.ini
     * file.  If the string length of sname is 0, matching entries anywhere
     * in the Inisetup.ini are modified.  Hence in case of 
     * Inisetup.ini with only one section just provide sname as null "".
     *
     *  @param sname -- Name of the section to which content is to be modified.
     *  @param key -- Key of the line that needs to be modified.
     *  @param value -- The String which will replace the value of
     *  the key if it is found.  
     */

    public boolean modifycontent(String sname, String key, String value){
        boolean result_return = false;
        int cno=0;
        int ival = 0;
        int slink=0;
        int i=0;
        String linecont = null;
        String sval = null;
        String sembSec;

        // An empty sname switches to the whole-file variant. A null sname throws
        // NullPointerException from compareTo.
        if (sname.compareTo("")!=0)
        {
            sembSec = "["+sname+"]";
            cno = sMemory.indexOf(sembSec);

	        int size = sMemory.size();

	        for(i=cno+1; i<=size; i++)
	        {
	            try	{
	                linecont = sMemory.elementAt(i).toString();
	            } catch (ArrayIndexOutOfBoundsException e){}

	            if (linecont.startsWith("["))
		            return result_return;
	        
	            if ((linecont.trim().length()!=0) 
                    && (! linecont.startsWith("#")) 
                    && (! linecont.startsWith(";")))
	            {
		            // The key is the text before the first "=", trimmed and compared
		            // case-sensitively. Every matching line in the section is replaced.
		            ival = linecont.indexOf("=");
		            if (ival == -1) continue;
		            sval = linecont.substring(slink, ival);
		            if (sval.trim().compareTo(key)==0)
		            {
	                    try
	                    {
	     	                // The whole line is rebuilt, so spacing and trailing text are lost.
	     	                // For example, "  Port = 80 ;x" with value "81" becomes "Port=81".
	     	                sval = key+"="+value;
	                        sMemory.setElementAt(sval,i);
	                        result_return = true;
	                    }catch (ArrayIndexOutOfBoundsException e) { }
	                  }
	            }
            }
        }
        else
        {
            result_return = modcontwoblc(key,value);
        }
         
       return result_return;
    }


    /**
     * This function modifies specified entries inside the Inisetup.ini
     * but only for ini files that do not have sections.
     *
     *  @param key -- Key of the line that needs to be modified.
     *  @param value -- String that will replace value of
     *  the key specified
     */
    public boolean modcontwoblc(String key, String value)
    {
        int i =0;
	    boolean result_return = false;
        int ival = 0;
        int slink=0, cno=0;
        String linecont = null;
        String sval = null;

	    Enumeration enu = sMemory.elements();

	    while(enu.hasMoreElements())
        {
            // Section headers are skipped, so a key is matched in every section of the file.
            linecont=((enu.nextElement()).toString());
            
            if ((linecont.trim().length()!=0) 
                && (!linecont.startsWith("#")) 
                && (!linecont.startsWith(";")) 
                && (!linecont.startsWith("[")))
            {
	            ival=linecont.indexOf("=");
	            if (ival == -1) continue;
	            sval = linecont.substring(slink, ival);

	            if (sval.trim().compareTo(key) == 0){
		            // indexOf finds the first line equal to this text. setElementAt does not shift
		            // entries, so an identical duplicate is reached on a later pass once the first
		            // has been rewritten.
		            cno=sMemory.indexOf(linecont);
		            try {   
		                sval = key+"="+value;
		                sMemory.setElementAt(sval,cno);
		                result_return = true;
		            }catch (ArrayIndexOutOfBoundsException e){}
	            }
            }
        }
        return result_return;
    }


    /**
     *  This function allows you to append content to an entry in an Inisetup.ini file.
     *  If sname is 0 length matching entries anywhere in the file are modified.  
     *  Hence for Inisetup.ini file with one section just specify the string "" to 
     *  modify content inside the ini file.
     *  @param sname -- Name of the section to which content is to be appended.
     *  @param key -- Key of the line to which content is to be appended.
     *  @param value -- Content that is appended after a ";".
     */

    public boolean modappcontent(String sname, String key, String value){
        boolean result_return = false;
        int cno=0;
        int ival = 0;
        int slink=0;
        int i=0;
        String linecont = null;
        String sval = null;
        String sembSec;

        if (sname.compareTo("")!=0)
	    {
            sembSec = "["+sname+"]";
            cno = sMemory.indexOf(sembSec);

            int size = sMemory.size();
	        for(i=cno+1; i<=size; i++)
	        {
                try {
	                linecont = sMemory.elementAt(i).toString();
	            } catch (ArrayIndexOutOfBoundsException e){}

                if (linecont.startsWith("["))
	                return result_return;
	        
                if ( (linecont.trim().length()!=0) 
                    && (! linecont.startsWith("#")) 
                    && (! linecont.startsWith(";")) )
	            {
		            ival = linecont.indexOf("=");
		            if (ival == -1) continue;
		            sval = linecont.substring(slink, ival);
		            if (sval.trim().compareTo(key)==0)
		            {
                        try
                        {
                            // The value is added after the whole existing line. For example,
                            // "Path=a" with "b" becomes "Path=a;b".
                            sval = linecont+";"+value;
                            sMemory.setElementAt(sval,i);
                            result_return = true;
                        }catch (ArrayIndexOutOfBoundsException e) { }
                    }
		        }	
            }
        }
        else
	{
	    result_return = modappcontwoblc(key,value);
	}
         
       return result_return;
    }

	
    /**
     * This is the whole-file form of modappcontent and matches the key in every section, ignoring
     * headers.
     */
    public boolean modappcontwoblc(String key, String value)
    {
        int i =0;
	    boolean result_return = false;
        int ival = 0;
        int slink=0, cno=0;
        String linecont = null;
        String sval = null;

	    Enumeration enu = sMemory.elements();

	    while(enu.hasMoreElements())
        {
	        linecont=((enu.nextElement()).toString());
	    
            if ((linecont.trim().length()!=0) 
                    && (!linecont.startsWith("#")) 
                    && (!linecont.startsWith(";")) 
                    && (!linecont.startsWith("[")))
	            {
		            ival=linecont.indexOf("=");
		            if (ival == -1) continue;
		            sval = linecont.substring(slink, ival);
		            if (sval.trim().compareTo(key) == 0){
			            cno=sMemory.indexOf(linecont);
			            try {   
			                // The value is added after the whole existing line, as in
			                // modappcontent.
			                sval=linecont+";"+value;
			                sMemory.setElementAt(sval,cno);
			                result_return = true;
			            }catch (ArrayIndexOutOfBoundsException e){}
		            }
	            }
	    }
        return result_return;
	}


    /**
     *  This function allows you to delete content from within a specified
     *  section of an Inisetup.ini file.  If the value for sname is 0 length,
     *  matching entries anywhere in the Inisetup.ini file are deleted.  Hence for 
     *  files with a single sections, one needs to specify the string "".
     *
     *  @param sname -- Name of the section to which content is to deleted.
     *  @param key -- Key of the line that needs to be deleted.
     */

    public boolean deletecontent(String sname, String key)
    {
        boolean result_return = false;
        int cno=0;
        int ival = 0;
        int slink=0;
        int i=0;
        String linecont = null;
        String sval = null;
        String sembSec;

        if (sname.compareTo("")!=0)
	    {
            sembSec = "["+sname+"]";
            cno = sMemory.indexOf(sembSec);
      
            int size = sMemory.size();
    	    for(i=cno+1; i<=size; i++)
	        {
	            try {
	                linecont = sMemory.elementAt(i).toString();
	            } catch (ArrayIndexOutOfBoundsException e){}

	            if (linecont.startsWith("["))
		            return result_return;
	        
	            if ( (linecont.trim().length()!=0) && (!linecont.startsWith("#")) && (!linecont.startsWith(";")))
	            {
		            ival = linecont.indexOf("=");
		            if (ival == -1) continue;
		            sval = linecont.substring(slink, ival);
		            if (sval.trim().compareTo(key)==0)
		            {
	                    try
	                    {
			                sMemory.removeElementAt(i);
			                result_return = true;
			                i--;	// the next line has moved up to i
	                    }catch (ArrayIndexOutOfBoundsException e) { }
                    }
		        }
            }
        }
        else
        {
            result_return = delcontwoblc(key);
        }
        return result_return;
    }


    /**
     *  This function allows you to delete content for an ini file that 
     *  has no sections.
     *  @param key -- Key of the line that needs to be deleted.
     */
    public boolean delcontwoblc(String key)
    {
        boolean result_return =false;
        int ival = 0;
        int slink=0, cno;
        int i =0;
        String linecont = null;
        String sval = null;

	    Enumeration enu = sMemory.elements();

	    while(enu.hasMoreElements())
        {
	        linecont=((enu.nextElement()).toString());
	    
            if ((linecont.trim().length()!=0) 
                    && (!linecont.startsWith("#")) 
                    && (!linecont.startsWith(";")) 
                    && (!linecont.startsWith("[")))
            {
	            ival=linecont.indexOf("=");
	            if (ival == -1) continue;
	            sval = linecont.substring(slink, ival);

	            if (sval.trim().compareTo(key) == 0)
	            {
	                // The first line equal to this text is the one removed.
	                cno=sMemory.indexOf(linecont);
	                try{ 
		                sMemory.removeElementAt(cno);
		                result_return = true;
	                }catch (ArrayIndexOutOfBoundsException e){}
	            }
            }
        }
        return result_return;
    }


    /**
     *  This function allows you to store the contents of the inisetup.ini file
     *  in a Hashtable (the keys and values) for later use.
     */

    public Hashtable storeContent()
    {
        int i = 0;
        int slink=0 ,ival =0;
        String keyword = null;
        String keycont = null;
        String linecont = null;

        Hashtable tempst = new Hashtable();
        Enumeration enu = sMemory.elements();

        while(enu.hasMoreElements()){
            linecont = (enu.nextElement()).toString();

            if ((linecont.trim().length()!=0) && (!linecont.startsWith("#")) && (!linecont.startsWith(";")) && (!linecont.startsWith("[")))
            {
                try{
                    // The value is everything after the first "=", trimmed. A key repeated later,
                    // even in another section, replaces the earlier value in the table.
                    ival = linecont.indexOf("=");
                }catch(NullPointerException e){}
        	    try {
                    keyword = linecont.substring(slink,ival).trim();
                    keycont = linecont.substring(ival+1).trim();
		        }catch(IndexOutOfBoundsException e){}
        	    try {
		            tempst.put(keyword,keycont);
		        }catch(NullPointerException e){
        	    }
            }
        }
        return tempst;
    }


    /**
     * Returns the value for the given key, searching the whole file and
     * ignoring section headers.  For keys written in quotes the key must be
     * 16 characters long and the last character of the value is dropped.
     * @param key String with keyword that identifies line to be obtained.
     * @return null if line is not obtained, else the string found.  Keep in
     * mind if there are multiple entries of the keyword,
     * it will return the last one.
     */
    public String getContent(String key)
    {
        int i =0;
        int slink=0, cno=0;
        int ival = 0;
        String linecont = null;
        String sval = null;
        String keycont = null;
        Enumeration enu = sMemory.elements();

        while(enu.hasMoreElements())
        {
	        linecont = (enu.nextElement()).toString();

	        if ((linecont.trim().length()!=0) && (!linecont.startsWith("#")) && (!linecont.startsWith(";"))  && (!linecont.startsWith("[")))
	        {
                ival = linecont.indexOf("=");
                if (ival == -1) continue;
                sval = linecont.substring(slink, ival);
	    
                // A key starting with a quote is compared from the character after that quote up
                // to "=". That text must be exactly 16 characters before trimming.
                if (sval.startsWith("\""))
                {
                    // For example, in "\"ABCDEFGHIJKLMNO\"=\"v\"", this is the 16 characters after
                    // the first quote, including the closing one. The stored value "\"v\"" loses
                    // its last character and becomes "\"v".
                    sval = linecont.substring(slink+1,ival);
                    if ( ( sval.trim().compareTo(key) == 0 ) && (sval.length() == 16) )
                    {
                        keycont=linecont.substring(ival+1).trim();
                        sval = null;
                        keycont = keycont.substring(0,keycont.length()-1);
                    }
                }
                else
                {
                    if (sval.trim().compareTo(key)==0)
                    {
                        // Matches are not returned at once, so the last matching line in the file
                        // wins.
                        keycont=linecont.substring(ival+1).trim();
                    }
	            }
            }
        }
        // This is null when no line matched.
        return keycont;
    }



    /**
     * Returns the content in the specified section.  If the string section is null ("") 
     * then the whole file is searched through getContent.  Hence for files with a single section
     * one just has to pass sname as null "".
     * @param sname name of section in Inisetup.ini
     * @param key String with keyword that identifies line to be obtained.
     * @return an empty string if the line is not found in the section, else the
     * string found.  Keep in
     * mind if there are multiple entries of the keyword within the section,
     * it will return the last one.
     */
    public String getBlcContent(String sname, String key)
    {
        // A missing key in a named section gives "", while the whole-file path gives getContent's
        // null. Callers need to check for both.
        String keycont = "";
        if (sname.compareTo("")!=0)
        {
            int slink=0;
            int i=0;
            String linecont = null;
            String sembSec;

            sembSec = "["+sname+"]";
            int cno = sMemory.indexOf(sembSec);

	        int size = sMemory.size();
	        for(i=cno+1; i<=size; i++)
	        {
	            try {
	                linecont = sMemory.elementAt(i).toString();
	            } catch (ArrayIndexOutOfBoundsException e){}

	            if (linecont.startsWith("["))
		            return keycont;

	            if ( (linecont.trim().length()!=0) && (!linecont.startsWith("#")) && (!linecont.startsWith(";")))
	            {
        	        int ival = linecont.indexOf("=");
        	        if (ival == -1) continue;
        	        String sval = linecont.substring(slink, ival);
        	        if (sval.trim().compareTo(key)==0)
        	        {
	        	        // Later matches overwrite earlier ones, so the last occurrence within the
	        	        // section is returned.
	        	        keycont=linecont.substring(ival+1).trim();
	    	        }
                }
            }
        }
        else
        {
            keycont=getContent(key);
        }
        return keycont;
    }
    
    public static void main(String[] args) {
    }
}//Inimodifier
