/*
 * Parses a user-rights XML string and keeps the value of its UserRightsMask element, either as an
 * int or as a string. The constructor does all the parsing, with this object as the SAX content
 * handler. startElement reads the element's type attribute and arms one flag. The next characters
 * callback consumes that flag and stores the text. Read the results through the getters
 * afterwards.
 */
package com.selnenia.oma.servlet.common;

import com.selnenia.oma.common.OMALogging;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class OMAUserRights extends DefaultHandler
{
    /**
     * Set by startElement and cleared by characters once text has been stored, so that only the
     * text right after a typed UserRightsMask start tag is kept.
     */
    private boolean expectingU32 = false;
    private int mask;
    private String stringMask;
    private boolean expectingUstring = false;
    
    public OMAUserRights (String xmlString)
    {
        
        OMALogging.getInstance().write(9,
                "OMAUserRights.OMAUserRights: Parsing:" );
        OMALogging.getInstance().write(9, xmlString );
        try
        {
            XMLReader parser = new SAXParser();
            parser.setContentHandler(this);
            
            StringReader stringReader = new StringReader(xmlString);
            InputSource is = new InputSource(stringReader);            
            // I/O and parse failures are only logged, so the object is still built and the getters
            // return whatever was stored before the failure.
            parser.parse(is);
        }
        catch (IOException le)
        {
            OMALogging.getInstance().write(1,
                "OMAUserRights.OMAUserRights: Error in reading URI: " + le.getMessage());
        }
        catch (SAXException se)
        {
            OMALogging.getInstance().write(1,
                "OMAUserRights.OMAUserRights: Error in parsing: " + se.getMessage());
        }

    }
    @Override
    public void startElement(
            String namespaceURI,
            String localName,
            String rawName,
            Attributes atts)
            throws SAXException
    {
        OMALogging.getInstance().write(1,
                    "OMAUserRights.startElement: element = " + localName);

        // Only the first attribute named "type" is used, because the loop returns as soon as it is
        // found. If its value is neither "u32" nor "ustring", no flag is set.
        if (localName.equalsIgnoreCase("UserRightsMask"))
        {
            for (int i = 0; i < atts.getLength(); i++)
            {
                /* find out which attribute it is */
                String attrName = atts.getLocalName(i);
                if (attrName.equalsIgnoreCase("type"))
                {
                    if (atts.getValue(i).equalsIgnoreCase("u32"))
                    {
                        expectingU32 = true;
                        return;
                    }
                    else if (atts.getValue(i).equalsIgnoreCase("ustring"))
                    {
                        expectingUstring = true;
                    }
                    return;
                }
            }
        }
    }    
 
    @Override
    public void characters(char ch[], int start, int length)
                    throws SAXException
    {
        
        // Read the current character data
        String temp = new String(ch, start, length);
        
        if (true == expectingU32)
        {
            // The text is parsed as a decimal int; for example, "7" gives mask 7.
            mask = (new Integer(temp)).intValue();
            expectingU32 = false;
        }
        else if (true == expectingUstring)
        {
            stringMask = temp;
            expectingUstring = false;
        }
    }
    
    /**
     * Returns 0 if no u32 mask was read; getStringMask likewise returns null if no ustring mask
     * was read.
     */
    public int getMask()
    {
        return mask;
    }
    public String getStringMask()
    {
        return stringMask;
    }
}
