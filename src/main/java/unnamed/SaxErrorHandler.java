/*
 * Reports each SAX parse problem on standard output (line number, system id and message) and then
 * throws a SAXException, so warnings, recoverable errors and fatal errors alike end the parse.
 */
package unnamed;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SaxErrorHandler
    implements ErrorHandler
{

    public SaxErrorHandler()
    {
    }

    /**
     * Because this throws, even a warning aborts parsing instead of letting the parser continue.
     */
    public void warning(SAXParseException exception)
        throws SAXException
    {
        System.out.println("**Parsing warning**");
        System.out.println(" Line: " + exception.getLineNumber());
        System.out.println(" URI: " + exception.getSystemId());
        System.out.println(" Message: " + exception.getMessage());
        // The thrown exception carries only fixed text, so the parser's details appear solely in
        // the printed output.
        throw new SAXException("Warning encountered");
    }

    public void error(SAXParseException exception)
        throws SAXException
    {
        System.out.println("**Parsing error**");
        System.out.println(" Line: " + exception.getLineNumber());
        System.out.println(" URI: " + exception.getSystemId());
        System.out.println(" Message: " + exception.getMessage());
        throw new SAXException("Error encountered");
    }

    public void fatalError(SAXParseException exception)
        throws SAXException
    {
        System.out.println("**Parsing Fatal Error**");
        System.out.println(" Line: " + exception.getLineNumber());
        System.out.println(" URI: " + exception.getSystemId());
        System.out.println(" Message: " + exception.getMessage());
        // Uses the same text as error, so callers cannot tell the two apart by message.
        throw new SAXException("Error encountered");
    }
}
