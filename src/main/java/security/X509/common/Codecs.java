/*
 * Converts bytes and strings to and from base 64 text and UUEncode lines through static methods
 * that keep no state between calls. The string overloads use the platform default charset through
 * getBytes and new String, then call the byte-array versions. Base 64 encoding looks up 6-bit
 * values in base64Alphabet, and decoding maps characters back through base64DecodeTable, which the
 * static block fills from that alphabet when the class loads. UUEncode writes lines of up to 45
 * bytes, each starting with a length character that UUDecode reads back to learn how many bytes
 * the line holds.
 */
package security.X509.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Encodes and decodes data in base 64 or UUEncode format.
 */
public class Codecs {

	 // Length of the line separator UUEncode writes.
	private static final int lineSeparatorLength = "\n".length(); 
	
    /**
     * Index i holds the character for 6-bit value i, so 0 is 'A', 26 is 'a', 52 is '0', 62 is '+'
     * and 63 is '/'.
     */
    private static byte[] base64Alphabet = new byte [] {
        (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F', (byte)'G',
        (byte)'H', (byte)'I', (byte)'J', (byte)'K', (byte)'L', (byte)'M', (byte)'N',
        (byte)'O', (byte)'P', (byte)'Q', (byte)'R', (byte)'S', (byte)'T', (byte)'U',
        (byte)'V', (byte)'W', (byte)'X', (byte)'Y', (byte)'Z',

        (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f', (byte)'g',
        (byte)'h', (byte)'i', (byte)'j', (byte)'k', (byte)'l', (byte)'m', (byte)'n',
        (byte)'o', (byte)'p', (byte)'q', (byte)'r', (byte)'s', (byte)'t', (byte)'u',
        (byte)'v', (byte)'w', (byte)'x', (byte)'y', (byte)'z',

        (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5', (byte)'6',
        (byte)'7', (byte)'8', (byte)'9',

        (byte)'+', (byte)'/',
        };
    /**
     * Indexed by character code; a code not in base64Alphabet keeps the default 0 and decodes like
     * 'A'.
     */
    private static byte[] base64DecodeTable = new byte [128];
    
    // Static initializer block to fill base64DecodeTable from base64Alphabet
    static {
        for (int i = 0; i < base64Alphabet.length; i += 1)
            base64DecodeTable[base64Alphabet[i]] = (byte)i;
    }
    
    public static final String base64Encode(String in)
        {
        return new String(base64Encode(in.getBytes()));
        }
    
    public static final byte[] base64Encode(byte[] in)
        {
        // Four characters for each started 3-byte group, e.g. 4 bytes give (4 + 2) / 3 * 4 = 8
        // characters.
        byte[] out = new byte [(in.length + 2) / 3 * 4];
        int i, j;
        // Handles only full triples, so for 4 bytes it encodes bytes 0 to 2 and leaves i at 3 for
        // the tail code.
        for (i = 0, j = 0; i < in.length - 2; i += 3, j += 4)
            {
            out[j + 0] = base64Alphabet[(in[i + 0] >>> 2) & 0x3f];
            out[j + 1] = base64Alphabet[((in[i + 0] << 4) & 0x3f) | (in[i + 1] >>> 4 & 0x0f)];
            out[j + 2] = base64Alphabet[((in[i + 1] << 2) & 0x3f) | (in[i + 2] >>> 6 & 0x03)];
            out[j + 3] = base64Alphabet[(in[i + 2] & 0x3f)];
            }
        // One leftover byte gives two characters and two leftover bytes give three, with the
        // missing low bits taken as zero.
        if (i < in.length)
            {
            out[j++] = base64Alphabet[(in[i + 0] >>> 2) & 0x3f];
            if (i < in.length - 1)
                {
                out[j++] = base64Alphabet[((in[i + 0] << 4) & 0x3f) | (in[i + 1] >>> 4 & 0x0f)];
                out[j++] = base64Alphabet[(in[i + 1] << 2) & 0x3f];
                }
            else
                out[j++] = base64Alphabet[(in[i + 0] << 4) & 0x3f];
            }
        
        // Fills the rest of the precomputed length, so one leftover byte ends in '==' and two end
        // in a single '='.
        while (j < out.length)
            out[j++] = (byte)'=';
        return out;
        }
    
    public static final String base64Decode(String in)
        {
        return new String(base64Decode(in.getBytes()));
        }
    
    public static final byte[] base64Decode(byte[] in)
        {
        int i, j;
        
        for (i = in.length; in[i - 1] == '='; i -= 1);
        // Each padding character removes one byte from the 3-per-4 total: "QUJD" gives 4 - 1 = 3
        // bytes and "QQ==" gives 2 - 1 = 1.
        byte[] out = new byte [i - in.length / 4];
        
        // Overwrites the caller's array with 6-bit values; the String overload passes a fresh
        // array from getBytes.
        for (i = 0; i < in.length; i += 1)
            in[i] = base64DecodeTable[in[i]];
        
        for (i = 0, j = 0; j < out.length - 2; j += 3, i += 4)
            {
            out[j+0] = (byte)((in[i+0] << 2 & 0xff) | (in[i+1] >>> 4 & 0x03));
            out[j+1] = (byte)((in[i+1] << 4 & 0xff) | (in[i+2] >>> 2 & 0x0f));
            out[j+2] = (byte)((in[i+2] << 6 & 0xff) | (in[i+3] & 0x3f));
            }
        // The last group fills the one or two bytes left, so "QQ==" writes only out[0].
        if (j < out.length)
            out[j] = (byte)((in[i+0] << 2 & 0xff) | (in[i+1] >>> 4 & 0x03));
        j += 1;
        if (j < out.length)
            out[j] = (byte)((in[i+1] << 4 & 0xff) | (in[i+2] >>> 2 & 0x0f));
        
        return out;
        }
    
    /**
     * Encodes a string into a UUEncode format.
     */
    public static final String UUEncode(String string) throws IOException{
        byte[] ret = UUEncode(string.getBytes());
        return new String(ret, 0, ret.length);
    }
    
    public static final byte[] UUEncode(byte[] data) throws IOException{
        ByteArrayInputStream in = new ByteArrayInputStream(data, 0, data.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int read = 0;
        // 45 input bytes encode to 60 characters, plus the length character and a newline.
        int chunkSize = 45;
        
        byte[] buf = new byte[chunkSize];
        while ((read = in.read(buf)) != -1) {
            // The length character is the byte count plus 32, e.g. a full chunk of 45 gives 77,
            // which is 'M'.
            int lineLength = read != 0 ? (read & 0x3F) + 32 : 96;
            if (lineLength == -1) {
                break;
            }
            out.write((byte) lineLength);
            // write out string until there is no more to decode.
            for (int pos = 0; read > 0; read -= 3, pos += 3) {
                int ch = buf[pos] >> 2;
                ch = read != 0 ? (ch & 0x3F) + 32 : 96;
                
                if (ch == -1) {
                    break;
                }                
                out.write((byte) ch);
                ch = buf[pos] << 4 & 0x30 | buf[pos + 1] >> 4 & 0xf;
                ch = read != 0 ? (ch & 0x3F) + 32 : 96;
                
                if (ch == -1) {
                    break;
                }                
                out.write((byte) ch);
                ch = buf[pos + 1] << 2 & 0x3c | buf[pos + 2] >> 6 & 3;
                ch = read != 0 ? (ch & 0x3F) + 32 : 96;
                   
                if (ch == -1) {
                    break;
                }                
                out.write((byte) ch);
                ch = buf[pos + 2] & 0x3f;
                ch = read != 0 ? (ch & 0x3F) + 32 : 96;
                
                if (ch == -1) {
                    break;
                }
                out.write((byte) ch);
            }
            out.write('\n');
        }
        // After the loop read is -1, so this writes character 32 on its own line, a zero-length
        // line at which UUDecode stops.
        read = read != 0 ? (0 & 0x3F) + 32 : 96;
        out.write((byte) read);
        out.write('\n');
        
        return out.toByteArray();
    }
    
    public static final String UUDecode(String encodedUU){
        return new String(UUDecode(encodedUU.getBytes()));
    }
    
    public static final byte[] UUDecode(byte[] encodedUU) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // i sits on each line's length character; after a line i is set past its last group, and
        // adding lineSeparatorLength skips the newline.
        for(int i = 0; i < encodedUU.length; i += lineSeparatorLength) {
            // 'M' gives 45 bytes, that is 15 groups of four characters; character 32 or 96 gives 0
            // and ends decoding.
            int readAmount = (encodedUU[i] - 32) & 0x3F;
            if(readAmount <= 0)
                break;
            
            i++;
            int j = i;
            for(; readAmount > 0; readAmount -= 3) {
                if(readAmount >= 3) {
                    bos.write( (byte)((((encodedUU[j]-32) & 0x3f) << 2) | (((encodedUU[j + 1]-32) & 0x3f) >> 4)));
                    bos.write( (byte)(((encodedUU[j + 1]-32 & 0x3f) << 4) | ((encodedUU[j + 2]-32 & 0x3f) >> 2)));
                    bos.write( (byte)(((encodedUU[j + 2]-32 & 0x3f) << 6) | (encodedUU[j + 3]-32 & 0x3f)));
                } else {
                    // A short final group carries one or two bytes, so only that many are written.
                    if(readAmount >= 1)
                        bos.write( (byte)((((encodedUU[j]-32) & 0x3f) << 2) | (((encodedUU[j + 1]-32) & 0x3f) >> 4)));
                    if(readAmount >= 2)
                        bos.write( (byte)(((encodedUU[j + 1]-32 & 0x3f) << 4) | ((encodedUU[j + 2]-32 & 0x3f) >> 2)));
                }
                j += 4;
            }            
            i = j;
        }
        return bos.toByteArray();
    }

   
}
