/*
 * Releases a per-session client when this object is removed from an HTTP session. On unbind it
 * sends a "releasewsmanclient" command, keyed by the session id, through the data bridge
 * registered as "wsmanda" and logs the reply. Binding only logs. Any exception during the release
 * is logged and swallowed, so the unbind itself proceeds.
 */
package com.selnenia.oma.servlet.common;

import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.db.DataBridgeBroker;
import com.selnenia.oma.db.IOMADataBridge;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class OMASessionBindListener implements HttpSessionBindingListener, Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	
	public OMASessionBindListener()
	{
		
	}
	public void valueBound(HttpSessionBindingEvent event)
	{
		OMALogging.getInstance().write(9,"OMASessionBindListener:valueBound" + event.getName()  );
		
	}
	
	public void valueUnbound(HttpSessionBindingEvent event)
	{
		OMALogging.getInstance().write(9,"OMASessionBindListener:valueUnbound" + event.getName()  );
		try
		{
			IOMADataBridge dastub = DataBridgeBroker.getInstance().getDataBridge("wsmanda");
    		// The session id picks which client to release; the user mask and user info fields are
    		// sent as fixed values.
    		String[] args = {"omacmd=releasewsmanclient","id="+event.getSession().getId(),
    				"omausrmask=1","omausrinfo=OMACSUser"};
    		String sCmdResult = dastub.sendCmd(args);
    		OMALogging.getInstance().write(9,"OMASessionBindListener:valueUnbound - Cleaning wsman client:"+ sCmdResult );
		}
		catch(Exception ex)
		{
			OMALogging.getInstance().write(9,"OMASessionBindListener:valueUnbound - Cleaning wsman client: Exception Occured" + ex  );
		}
	}
}
