package com.selnenia.oma.common;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;

/**
 *
 * <p>CharConverter provide character converter utility.</p>
 *
 * <p>CharConverter can converter character to different encoding string.
 * Currently utility can convert char to HTML or Unicode encoding.</p>
 *
*/

public class CharConverter{

	public static final int cEncodingNone    = 0;
	public static final int cEncodingHTML    = 1;
	public static final int cEncodingUnicode = 2;


	private static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' } ;

	/**
	 * Converts String from ISO-8859 encoding to UTF-8
	 *
	 * @param sISO8859Encod
	 * @return
	 */
	public static String ISO8859ToUtf8(String sISO8859Encod) {
		String sResult = "";

		try {
			// Each char becomes one byte, so decoding those bytes as UTF-8 undoes a double
			// decoding: "Ã©" (0xC3 0xA9) turns back into "é". Chars above 0xFF cannot be mapped
			// and become '?'.
			byte[] bArray = sISO8859Encod.getBytes("ISO-8859-1");
			sResult= new String(bArray, "UTF-8");
		} catch( UnsupportedEncodingException e) {
			OMALogging omaLog = OMALogging.getInstance();
			omaLog.write(1, "CharConverter.ISO8859ToUtf8: exception "  + e.toString() + ": " + e.getMessage());

		}

		return sResult;
	}
	
	public static boolean isFixedEncoding(String sISO8859Encod){
		// A valid multi-byte sequence collapses into one char, so only text that held such
		// sequences gets shorter. For example, "Ã©" has length 2 and "é" has length 1, while ASCII
		// keeps its length.
		int iAfterEncodingStrLen = ISO8859ToUtf8(sISO8859Encod).length();
		int iOrinigalStrLen = sISO8859Encod.length();
		
		if (iAfterEncodingStrLen < iOrinigalStrLen) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Fix ISO-8859-1 to UTF-8
	 * 
	 * @param sISO8859Str - String in extended ASCII to be converted to UTF-8 String
	 * @return String containing UTF-8 encoded String
	 */
	public static String fixISO8859ToUtf8(String sISO8859Str) {
		String s;

		s = new String(sISO8859Str);

		// if it does not need to be fixed it will not get shorter
		// after a re-encoding than the original string
		if (isFixedEncoding(s)) {
			return s;			
		} else {
			return ISO8859ToUtf8(sISO8859Str);
		}
	}
	

	/**
	 * String may contain HTML Encoding extended ASCII like this: "GENERATING
	 * &#x0070;&#x006B;&#x0069;&#x005F;&#x006A;&#x0075;&#x006D;&#x0070;&#x0069;&#x006E;&#x0067;
	 * 
	 * @param sHTMLEncoded
	 * @return
	 */
	public static String fixHTMLEncodToISO8859(String sHTMLEncoded) {
		String sRaw;
		int iStart,iEnd,i,iLength,iCharCode;
		iStart = iEnd = iCharCode = -1;
		
		int iLocal = 0;
		String sDecoded = "";
		String sRawToken = "&#x";
		
		sRaw = sHTMLEncoded;
		iLength = sRaw.length();

		for (i=0;i<iLength;) {
			// Look for an encoded HTML string
			iCharCode = -1;
			iEnd = 0;
			iStart = sRaw.indexOf(sRawToken,i);
			
			// Only tokens starting after the first two characters are decoded
			if(iStart > 1) {
				iEnd = sRaw.indexOf(';',iStart);
				
				//	Is a full set of HTML chars &#x and ;
				if(iEnd > -1 && iStart < iEnd) {	
					// Decode. &#x00FF; = 0x00FF
					sDecoded = sRaw.substring(iStart,iEnd+1);
					// These are the hex digits between "&#x" and ";", e.g. "&#x0070;" gives 0x70,
					// 'p'. Non-hex text throws NumberFormatException out of this method.
					iCharCode = Integer.parseInt(sDecoded.substring(sRawToken.length(),sDecoded.length()-1),16);
					
					// Put the decoded version back into the raw string
					sRaw = sRaw.substring(0,iStart) + (char)iCharCode + sRaw.substring(iEnd+1,iLength);
				}
			}
			
			// Recalculate the end of the string for the next search
			if(iStart > -1) {
				iLength = sRaw.length();
				// Resume one past the inserted char, so a decoded '&' never starts a new token:
				// "&#x0026;#x0041;" ends as "&#x0041;", not "A".
				iLocal = iStart+1;
			} else {
				// No token is left; step on one char at a time until the loop ends.
				iLocal = i + 1;
			}
			
			i = iLocal;
		}
		
		// Finally, convert the ISO8859 (extended ASCII) to UTF-8
		return fixISO8859ToUtf8(sRaw);
	}

	/**
	 * String may contain XML Extended ASCII like this: <MULTI port="4" et="12">ç&amp;éßùè@³å
	 * 
	 * @param sXMLWithExtAscii
	 * @return
	 */
	public static String fixXMLStrEncoding(String sXMLWithExtAscii) {
		String sResult = "";
		int iLeftLim = 0;
		int iCloseCarrotLim = 0;
		String sFixedLine = "";
		int startAt = 0;
		int length;

		length= sXMLWithExtAscii.length();

		for(int i = 0; i < length; i++) {
			if (sXMLWithExtAscii.charAt(i) >127) {
				// The segment runs from just after the nearest '>' before the char (0 if none) to
				// the next '<'. Only that segment is re-decoded; the text before it is copied as
				// is.
				iCloseCarrotLim = sXMLWithExtAscii.lastIndexOf('>',i)+1;
				iLeftLim = sXMLWithExtAscii.indexOf('<',i);
				if (iLeftLim == -1)	// no tag follows: the text runs to the end
					iLeftLim = length;
				sFixedLine = sXMLWithExtAscii.substring(iCloseCarrotLim,iLeftLim);
				sResult += sXMLWithExtAscii.substring(startAt,iCloseCarrotLim);
				sResult += fixISO8859ToUtf8(sFixedLine);
				// The loop's i++ then steps past the '<', which is ASCII.
				startAt = i = iLeftLim;
			} // if
		} // for
		// Copies the tail after the last fixed segment, or the whole string if no segment was
		// fixed.
		sResult += sXMLWithExtAscii.substring(startAt,length);
		return sResult;
	}

	/**
	 * Gets the System Default char Set Encoding
	 * return<String>
	 * <p> UTF8 - for jdk 1.1</p>
	 * <p> UTF-8 - for jdk > 1.2</p>
	 * @return
	 */
	public static String getDefaultCharSet() {
		// Java 1.1 names the charset "UTF8".
		if(System.getProperty("java.version").startsWith("1.1") == true)
			return "UTF8";
		else
			return "UTF-8";
	}

	/**
	 * convert string based on the encoding type.
	 *
	 * @param encoding convertion endcoding type.
	 * @param str original string.
	 * @return converted string.
	 */
	public static String toEscapeString(int encoding, String str) {
		// An unknown encoding value returns the string unchanged.
		switch (encoding) {
			case cEncodingNone:
				break;
			case cEncodingHTML:
	       		str = encodeHTML(str);
	       		break;
			case cEncodingUnicode:
	       		str = encodeUnicode(str);
				break;
		}
		return str;
	}

	/**
	 * convert string based on the encoding type.
	 *
	 * @param encoding convertion endcoding type.
	 * @param str original string.
	 * @param charset encoding of the original string.
	 * @return converted string.
	*/
	public static String toEscapeString(int encoding, String str, String charset) {

		try{
{

        BufferedReader sr        = null;

			if (charset == null) {
           	  	// With no charset, both steps use the platform default, so they stay consistent.
           	  	ByteArrayInputStream textReader = new ByteArrayInputStream(str.getBytes());
          		sr = new BufferedReader(new InputStreamReader(textReader));
			}
			else {
				// The string is encoded and decoded with the same charset. An unknown name throws
				// UnsupportedEncodingException, an IOException, so the input comes back unescaped.
				ByteArrayInputStream textReader = new ByteArrayInputStream(str.getBytes(charset));
	          		sr = new BufferedReader(new InputStreamReader(textReader, charset));
			}

	      	String retstr    = "";
	      	String line      = "";

           // readLine drops \r, \n and \r\n terminators, and lines are rejoined with "\r\n". So
           // line ends become CRLF and a final line end is lost.
           while( (line = sr.readLine()) != null){
	      		if (retstr.equals(""))
					retstr += toEscapeString(encoding, line);
				else
					retstr += "\r\n" + toEscapeString(encoding, line);
	      	}
	      	return retstr;
		}
}catch(IOException e){
		  OMALogging omaLog = OMALogging.getInstance();
		  omaLog.write(1, "CharConverter.toEscapeString: exception "  + e.toString() + ": " + e.getMessage());
	     }
	     return str;
	}

	/**
	 * convert string based on the encoding type based upon client's locale.
	 * @param encoding convertion endcoding type.
	 * @param str original string.
	 * @return converted string.
	 */
	public static String toEscapeStringLocalCharSet(int encoding, String str) {
		return CharConverter.toEscapeString(encoding, str, null);
	}

	//
	// convert string to HTML encoding.
	//
	private static String encodeHTML(String szString) {
		StringBuffer result = new StringBuffer();

		for (int i=0, size=szString.length(); i < size; i++) {
			char ch = szString.charAt(i);

			switch(ch) {
				case '\r':
				case '\n':
				default:
					if( ch <= 0x7f ) {
						result.append(ch);
					} else {
						// '&', '<' and '>' stay unescaped; non-ASCII becomes a decimal reference,
						// e.g. 'é' gives "&#233;".
						result.append("&#").append((int)ch).append(";");
					}
			}
		}

	   return result.toString();
	}

	//
	// convert string to unicode encoding.
	//
	private static String encodeUnicode(String szString) {
	      StringBuffer result = new StringBuffer();

	      int iSize = szString.length();

	      for (int i = 0; i < iSize; i++) {
	         char ch = szString.charAt(i);
	         switch (ch) {
	            case '\\':
	               result.append("\\\\");
	               break;
	            case '\r':
	               result.append("\\r");
	               break;
	            case '\n':
	               result.append("\\n");
	               break;
	            case '\t':
	               result.append("\\t");
	               break;
	            default:
	               if ((ch >= 0x20) && (ch <= 0x7f)) {
	                  result.append(ch);
	               } else {
	                  result.append('\\').append('u').append(hexDigit(ch >> 12 & 0x0f)).append(hexDigit(ch >> 8 & 0x0f)).append(hexDigit(ch >> 4 & 0x0f)).append(hexDigit(ch >> 0 & 0x0f));
	               }
	         }
	      }
	      return result.toString();
	}

	//
	// PRIVATE: convert hexidemial digit to string.
	//
	private static char hexDigit(int iDigit) {
		// The mask keeps the index within 0 to 15.
		return hexDigits[iDigit & 0x0F];
	}


	/** Escapes the characters &amp;, &lt;, &gt;, &quot; and ' in a <code>String</code>
	 * using XML entities.
	 *
	 * @param xml the text to escape, may be null.
	 * @return the escaped text, or null if the input was null.
	 */
	public static String xmlEscape(String xml) {

		String text = xml;

		if (null != text) {
			// '&' must be replaced first, or the '&' of the added entities would be escaped again;
			// "<" would then end as "&amp;lt;".
			text = text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
					    	  .replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
		}
		return text;
	}


	//
	// simple test for the unicode conversion function.
	// Usage: unitTest strings-file
	//
	public static void unitTest(String args[]) {
		if (args.length < 1) {
			System.out.println("CharConverter.unitTest: Usage CharConverter strings-file");
			return;
		}

		FileReader fr = null;

		try {
			fr = new FileReader(args[0]);
			LineNumberReader reader = new LineNumberReader(fr);
			String line = null;
			while( (line = reader.readLine()) != null) {
				// Each line is escaped on its own, so the output keeps one line per input line.
				String retstr = CharConverter.toEscapeString(CharConverter.cEncodingUnicode, line);
				System.out.println(retstr);
			}
		} catch( Exception e ) {
			System.out.println("CharConverter.unitTest: " + e.toString());
		} finally {
			try {
					if(fr != null)
						fr.close();
				} catch(IOException ioe) {
				OMALogging omaLog = OMALogging.getInstance();
				omaLog.write(1, "FileReader: " + ioe.toString());
		}
		}
	}
}
