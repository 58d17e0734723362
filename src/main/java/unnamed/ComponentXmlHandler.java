package unnamed;

import com.selnenia.oma.common.IOMAComponent;
import com.selnenia.oma.common.OMAComponent;
import com.selnenia.oma.common.OMAHealthObject;
import com.selnenia.oma.common.OMAMenuItem;
import com.selnenia.oma.common.OMAVirtualComponent;
import com.selnenia.oma.registration.IOMAApplicationRegistration;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each open element's object sits on componentStack. startElement pushes it, and endElement pops
 * it and attaches it to the object now on top. Only top-level Components reach m_vComponentList.
 */
public class ComponentXmlHandler extends DefaultHandler {
	public Vector m_vComponentList = new Vector();
	private Stack componentStack = new Stack();
	private IOMAApplicationRegistration registration = null;
		
	/**
	 * Constructor
	 *      Parameters:-  IOMAApplicationRegistration register (may be null)
	 */
	public ComponentXmlHandler(IOMAApplicationRegistration register) {
		registration = register;
	}
	
	/**
	 *Method Name: startElement
	 *      Builds the object for the element and pushes it on the stack
	 */
	public void startElement( String namespaceURI,String lName,String qName,Attributes attrs )throws SAXException  {
		IOMAComponent objNewComponent = null;
		
		// Elements are matched on their local name, ignoring case. The local name is filled only
		// by a namespace-aware parser.
		if (lName.equalsIgnoreCase("Component")){
			
			if(registration != null){ 
				objNewComponent = new OMAComponent(registration);
			}
			else { 
				objNewComponent = new OMAComponent();
			}
			
			//this criteria will ensure that only top level components are added to m_vComponentList
			if (componentStack.isEmpty()){
				// The component is listed before its children are parsed. Nested objects are
				// attached to it later through endElement.
				m_vComponentList.addElement ( objNewComponent );
			}
			
			componentStack.push(objNewComponent);
			
			for (int i=0;i < attrs.getLength();++i) {
				if (attrs.getLocalName(i).equalsIgnoreCase("Name"))
					((OMAComponent)objNewComponent).setComponentName(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("display"))
					((OMAComponent)objNewComponent).setDisplayName(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("Help"))
					((OMAComponent)objNewComponent).setHelpContext(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("app"))
					((OMAComponent)objNewComponent).setApplicationName(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("id"))
					((OMAComponent)objNewComponent).setComponentId(attrs.getValue(i));
			}
		}

		//for any element whose name ends in MenuItem
		else if (lName.endsWith("MenuItem"))
		{
			OMAMenuItem objNewMenuItem = null;
			if(registration != null){ 
				objNewMenuItem = new OMAMenuItem(registration);
			}
			else { 
				objNewMenuItem = new OMAMenuItem();
			}
			componentStack.push(objNewMenuItem);
			
			for (int i=0;i < attrs.getLength();++i) {
				if (attrs.getLocalName(i).equalsIgnoreCase("Name"))
					objNewMenuItem.setItemName(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("display"))
					objNewMenuItem.setDisplayName(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("default"))
				{
					// Only "true", in any case, sets the default. Every other value clears it.
					boolean bValue = false;
					if (attrs.getValue(i).equalsIgnoreCase("true"))
					{
							bValue = true;
					}
						objNewMenuItem.setDefault(bValue);
				}
				else if (attrs.getLocalName(i).equalsIgnoreCase("href"))
					objNewMenuItem.setContextURL(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("Help"))
					objNewMenuItem.setHelpContext(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("app"))
					objNewMenuItem.setApplicationName(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("id"))
					objNewMenuItem.setMenuItemId(attrs.getValue(i));

			}
		}
		//push the HealthCommand on the Stack
		else if (lName.equalsIgnoreCase("HealthCommand"))
		{
			OMAHealthObject objHCmd = new OMAHealthObject();
			componentStack.push(objHCmd);
			for (int i=0;i < attrs.getLength();++i) {
				if (attrs.getLocalName(i).equalsIgnoreCase("databridge"))
					objHCmd.setDataBridge(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("application"))
					objHCmd.setAppName(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("omacmd"))
					objHCmd.setOMACommand(attrs.getValue(i));
			}
		}
		//push the Parameters on the stack
		else if (lName.equalsIgnoreCase("param"))
		{
			// Name and value are appended in attribute order, so name=value results only when name
			// comes before value. A missing name gives "=value".
			String str="";
			for (int i=0;i < attrs.getLength();++i) {
				if (attrs.getLocalName(i).equalsIgnoreCase("name"))
					str += attrs.getValue(i);
				if (attrs.getLocalName(i).equalsIgnoreCase("value"))
					str += "=" +attrs.getValue(i);
			}
			componentStack.push(str);
		}
	
		// handle the virtual component tag
		if (lName.equalsIgnoreCase("VirtualComponent")){
			OMAVirtualComponent objVirtualComponent = new OMAVirtualComponent();
			for (int i=0;i < attrs.getLength();++i) {
				
				if (attrs.getLocalName(i).equalsIgnoreCase("Name"))
					objVirtualComponent.setComponentName(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("display"))
					objVirtualComponent.setDisplayName(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("Help"))
					objVirtualComponent.setHelpContext(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("app"))
					objVirtualComponent.setApplicationName(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("id"))
					objVirtualComponent.setComponentId(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("cl"))
					objVirtualComponent.setCLTarget(attrs.getValue(i));	
				else if (attrs.getLocalName(i).equalsIgnoreCase("snb"))
					objVirtualComponent.setSNBTarget(attrs.getValue(i));
				else if (attrs.getLocalName(i).equalsIgnoreCase("lsnb"))
					objVirtualComponent.setLSNBTarget(attrs.getValue(i));
			}
			// Unlike a Component, this object is pushed only after its attributes are set.
			componentStack.push(objVirtualComponent);
		}
	}	

	/**
	 *Method Name: endElement
	 *      Pops the finished object and attaches it to its parent
	 */
	public void endElement(String namespaceURI,String lName,String qName) throws SAXException{
		
		//pop the component from the stack and add it to its parent
		if (lName.equalsIgnoreCase("Component")) {
			//this is the component which just got over
			Object objTemp = componentStack.pop();
			//get its parent
			try{
				//add it to the parent
				((OMAComponent)componentStack.peek()).addComponent((IOMAComponent)objTemp);
			}
			catch (EmptyStackException e)					
			{						
				//do not add it to component
			}
		}
	
		//pop the default MenuItem from the stack and add it to its parent
		else if (lName.endsWith("MenuItem")) {
			OMAMenuItem objTemp = (OMAMenuItem)componentStack.pop();
			// A MenuItem must be nested in a Component or another MenuItem. Any other parent makes
			// the cast below throw.
			Object objComp = componentStack.peek();
			if (objComp instanceof OMAComponent){
				((OMAComponent)objComp).addMenuItem(objTemp);
			}else
			{
				((OMAMenuItem)objComp).addMenuItem(objTemp);
			}
		}	
		//create Parameter in OMAHealthObject
		else if(lName.equalsIgnoreCase("param")){
			String str = (String)componentStack.pop();
			Object objComp = componentStack.peek();
			// A param outside a HealthCommand is popped and dropped.
			if (objComp instanceof OMAHealthObject){
				((OMAHealthObject)objComp).setParam(str);
			}
		}
		//pop the HealthCommand from the stack and add it to its top component
		else if (lName.equalsIgnoreCase("HealthCommand")) {
			OMAHealthObject objTemp = (OMAHealthObject)componentStack.pop();
			Object objComp = componentStack.peek();
			// A HealthCommand whose parent is not a Component is discarded.
			if (objComp instanceof OMAComponent){
				((OMAComponent)objComp).setOMAHealthObj(objTemp);
			}
		}

		// virtual component
		else if (lName.equalsIgnoreCase("VirtualComponent")) {
			OMAVirtualComponent objTemp = (OMAVirtualComponent)componentStack.pop();
			Object objComp = componentStack.peek();
			// Virtual components are attached only to a Component parent. Otherwise they are
			// dropped.
			if (objComp instanceof OMAComponent){
				((OMAComponent)objComp).addVirtualComponent(objTemp);
			}
		}

	}//end: endElement

}
