package com.selnenia.oma.common;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * <p>GenericXMLParser is a generic XML RESPONSE object to parse the XML file using SAX.</p>
 *
 * <p> For example, It is used for periodic polling page<OID>OID>value</OID></> and
 * 		for properties page<property  myname="name">valuet</property>
 * </p>
 *
 * @see SAXParser
*/

public class GenericXMLParser extends DefaultHandler {

	private boolean capturing_ = false;	// flag to indicate tracing the element
	private int s32Value;				// signed int32
	private long u32Value;				// unsigned int32

	private String stringValue;		// String 
	private boolean contentEmpty = true;
		// flag to indicate the element content is empty  (no data between the start
		// and the end element)
	
	public String elementName = null;
	public String m_sAttributeName = null;
	private String elementText = null;		// text inside the element
	/**
	 * The type is compared case-insensitively; any other value parses nothing.
	 */
	public String type = null; // "S32","U32","ASTRING","USTRING"
	private boolean parsed = false;

	// logging object
	private final static OMALogging logger = OMALogging.getInstance();
	
	public boolean m_hasParsingException = false;
	
	/**
	 * GenericXMLParser Constructor with element
	 * 
	 * @param type data type. It can only be "S32","U32","ASTRING","USTRING"
	 * @param XMLString XML string to be parsed
	 * @param elementName Element name
	*/
	public GenericXMLParser(String type, String XMLString, String elementName) {
		// Fields must be set before init, since parsing runs inside the constructor and the
		// callbacks read them.
		this.elementName = elementName;
		this.type = type;
		init(XMLString);
	}

	/**
	 * <p>GenericXMLParser Constructor with attribute</p>
	 * 
	 * <p>-startElement and endElement get invoked by saxParser.parse(new InputSource(strReader))</p>  
	 * @param type data type. It can only be "S32","U32","ASTRING","USTRING"
	 * @param XMLString XML string to be parsed
	 * @param elementName Element name
	 * @param sAttributeName attribute name
	 * @see startElement, endElement
	*/ 
	public GenericXMLParser(String type, String XMLString, String elementName,
								String sAttributeName) {
		this.elementName = elementName;
		this.m_sAttributeName = sAttributeName;
		this.type = type;
		init(XMLString);
	}

	
	/**
     * Start of element. 
     * @parm uri qualified name (namespaceURI).
     * @parm localName Local name (prefix)
     * @parm qName XML 1.0 version of element name : [namespace prefix]:[localName]
     * @parm attributes Attributes attached to the element. If there are no
     * 					attributes, it shall be an empty Attributes object.
     * @exception SAXException Any SAX exception, possibly wrapping another
     *                         exception.
      * @see org.xml.sax.ContentHandler#startElement 
    */ 

    @Override
    public void startElement(
    	String namespaceURI, 
    	String localName, 
		String qName, 
		Attributes attributes
		) throws SAXException
		{
		// A child element's start clears the text collected so far, so the target should hold text
		// only.
		elementText = null;
		contentEmpty = true;	// text before this element is not its content
		if (localName.equalsIgnoreCase(elementName)) {
			// In attribute mode the value is parsed at the element start and its text is ignored.
			// A later matching element overwrites an earlier one.
			if (m_sAttributeName != null) {
				int iNodes = attributes.getLength(); 
				for (int i = 0;i < iNodes; i++) {
					if (attributes.getLocalName(i).equalsIgnoreCase(m_sAttributeName)) {
						parseValue(attributes.getValue(i));
					}
				}
			}
			else {
				capturing_ = true;	// flag to signal that we are into the content
			}
		}
    }


	public int get_s32() {
		return s32Value;
	}
	public long get_u32() {
		return u32Value;
	}
	public String get_ustring() {
		return stringValue;
	}
	public String get_astring() {
		return stringValue;
	}

    /**
     * substring of the element
     * @param text text between the start and the endelement without parsing
     *    subelements (the text includes subelements internally, however this
     *    shall only be used for #pcdata, in CDATA or strings when there are no reserved XML
     *    characters: <>/\)
     */
	public void parseValue( String text) {
		
		try {
			if ( type.equalsIgnoreCase("s32")) { 
				// new Integer rejects empty or out-of-range text, e.g. "2147483648".
				s32Value = new Integer(text.trim()).intValue();
			}
			else if (type.equalsIgnoreCase("u32")) { 
				// A long holds the whole unsigned 32-bit range, up to 4294967295; no range check
				// is made here.
				u32Value = new Long(text.trim()).longValue();
			}
			else if(type.equalsIgnoreCase("ustring") || type.equalsIgnoreCase("astring")) { 
				// Strings are kept untrimmed, unlike numbers.
				stringValue = text;
			}
		} catch (NumberFormatException e) {
			// an empty or non-numeric value of a numeric element
			m_hasParsingException = true;
		}
	}

	/**
	 * 
	 * @param XMLString source XML string
	 */
    public void init(String XMLString) {

		try{
			XMLReader parser = new  
				org.apache.xerces.parsers.SAXParser();

			parser.setContentHandler(this);

			// Do not resolve external entities or load external DTDs
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			StringReader strReader = new StringReader(XMLString);

			InputSource source = new InputSource(strReader);
			
			parser.parse(source);
								
		}	catch (java.io.IOException e) {
				// Errors are logged and flagged, never thrown, so callers check
				// m_hasParsingException. If the element never appears, no flag is set and the
				// getters return 0 or null.
				logger.write(1,
								"GenericXMLParser.GenericXMLParser: " + "Error in reading URI: " + e.getMessage());
				m_hasParsingException = true;
	    }	catch(SAXException e) {
				logger.write(1,
								"GenericXMLParser.GenericXMLParser: " + "Error in parsing: " + e.getMessage());
				// The whole input string goes into the log.
				logger.write(1,
								"GenericXMLParser.GenericXMLParser: "  + XMLString);
		    	// Write stack dump
				StringWriter stringWriter = new StringWriter();	
				e.printStackTrace(new PrintWriter(stringWriter));
				logger.write(1,
								"GenericXMLParser.GenericXMLParser: "  + stringWriter.toString());
				m_hasParsingException = true;
	    }
		
	}

    /**
     * End of element.
     *
     * @parm uri qualified name (namespaceURI).
     * @parm localName Local name (prefix)
     * @parm qName XML 1.0 version of element name : [namespace prefix]:[localName]
     * @exception SAXException Any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ContentHandler#endElement
     */
    @Override
    public void endElement(String uri, String local, String raw)
    throws SAXException {
	
		// An element without content, like <elem1 attribute="9"></elem1>,
		// yields an empty string value.
		if (contentEmpty == false) {
			if (capturing_) {
				// Not null here: content is marked present only where text was stored.
				parseValue(elementText);
				capturing_ = false;
			}
			// Reset so that the next end tag without text is seen as empty.
			contentEmpty = true;
		}
		else if (capturing_) {
			// For an empty element, numeric types fail and set the flag, while string types get
			// "".
			parseValue("");
			capturing_ = false;
		}
    }
	
  	/** The character data inside an element.
	 * <xml>characters</xml>
	 *
	 * @param ch The characters
	 * @param start Start index in characters.
	 * @param length Length of characters.
	 * @exception SAXException Any SAX_ exception, possibly wrapping another exception.
	 * @see org.xml.sax.ContentHandler#characters
	 */
    @Override
    public void characters(char[] ch, int start, int length)
	throws SAXException {
		// Whitespace counts as content too; for numeric types it trims to "" and fails.
		contentEmpty = false;
		// there can be many paths from the start element to the end element, (many characters callback calls)
		// so we need a buffer for the string method.
		if (elementText == null)
	 	   elementText = new String(ch, start, length);
		else
			elementText += new String(ch, start, length);
    }

}
