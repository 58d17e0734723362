/*
 * Maps the JVM's os.name property to one of four power-of-two type constants, storing the result
 * in a public field each time getSystemType runs.
 */
package security.X509.common;

public class OSClass {

    public int
        iSystemType;
    
    
    //Define the System Type(Windows = 1/NETWARE = 2/LINUX = 4/other = 8)
    public static final int WINDOWS            = 1;
    public static final int NETWARE            = 2;
    public static final int LINUX              = 4;
    public static final int UNKNOWN            = 8;    

    
    public int getSystemType() {
        String os = System.getProperty("os.name");       
        
        // Prefix matching is case-sensitive, so a value like "windows" with a lowercase w falls
        // through to UNKNOWN.
        if (os.startsWith("Windows"))
            iSystemType = WINDOWS;
        else if (os.startsWith("NetWare"))
            iSystemType = NETWARE;
        else if (os.startsWith("Linux"))
                iSystemType = LINUX;
            else 
                iSystemType = UNKNOWN;
        
        // The field is rewritten on every call, so it always holds the latest lookup.
        return iSystemType;
    }

}
