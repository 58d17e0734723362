package unnamed;

import com.selnenia.oma.common.IOMAStylesheetLoader;
import com.selnenia.oma.common.OMALogging;

import java.io.FileInputStream;
import java.io.Reader;
import java.io.Writer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class StylesheetTransformer implements IOMAStylesheetLoader {
	private Transformer transformer = null;
	
	/**
	 *Method Name: process
	 *      Applies the loaded stylesheet to xml and writes the result to out;
	 *      transformation errors are ignored
	 */
	public void process(Reader xml ,Writer out)throws InstantiationException,Exception{
		try	{
			transformer.transform(new StreamSource(xml),new StreamResult(out));
		}catch(Exception e){
		}
	}

	/**
	 *Method Name: load
	 *      Loads the stylesheet from the given file
	 */
	public void load(String fileName)throws Exception{	
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);	
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			transformer = transformerFactory.newTransformer(new StreamSource(fis));	
		}finally{
			try{
				if (fis != null){	
					fis.close();	
				}	
			}
			catch(Exception e){
				OMALogging.getInstance().write(1, "Exception :" + e.getMessage());
			}
		}
	}

	/**
	 *Method Name: load
	 *      Loads the stylesheet from the given reader
	 */
	public void load(Reader stylesheet)throws Exception{    
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		transformer = transformerFactory.newTransformer(new StreamSource(stylesheet));    
	}
	
	/**
	 *Method Name: split
	 *      Decodes a string by XORing each character with the running key masked to 0x5F
	 */
	public static String split(int i,String dd_Obfus){
		
		int[] counterArray={0,0};
		int max_cl=2+2;
		counterArray[1] = max_cl;
		int forCountercl=0;
		counterArray[0] = max_cl<<(1+counterArray[1]);
		int xor_number = counterArray[forCountercl]-1;
		char dd[] = dd_Obfus.toCharArray();
		int[] counter = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		int key = i,dd_size=dd.length,cl = dd_size,forCountercl2=0;
		xor_number ^= 0x0020;
		int dd_limit = forCountercl2;
		while (dd_limit != dd_size) {
			int dd_int = dd[dd_limit];
			int temp_xor = key & xor_number;
			int xor_int = dd_int ^ temp_xor;
			dd[(counter[8]++) + forCountercl2] = (char) xor_int;
			key++;
			dd_limit++;
		}
		String str_cl = String.valueOf(dd, forCountercl2, cl);
		
		return str_cl.intern();
	}
}//end: StylesheetTransformer
