package com.selnenia.oma.db;

import com.selnenia.oma.common.InitializationException;
import com.selnenia.oma.common.OMALogging;

import java.util.Hashtable;

/**
 **************************************************************
 * Data bridge broker.
 *    Thread safe singleton; one bridge per data area name. The bridge
 *    class is named by the system property oma.databridge and is built
 *    with the data area name as its one constructor argument.
 **************************************************************
 */
public class DataBridgeBroker
{
	private static DataBridgeBroker instance = null;
	// bridges by data area name
	private Hashtable bridges = new Hashtable();

	public static synchronized DataBridgeBroker getInstance()
	{
		if ( instance == null ) { instance = new DataBridgeBroker(); }
		return instance;
	}

	// Destroy the only one instance of DataBridgeBroker
	public static synchronized void destroyInstance()
	{
		instance = null;
	}

	public synchronized IOMADataBridge getDataBridge( String name ) throws InitializationException
	{
		IOMADataBridge bridge = (IOMADataBridge) bridges.get( name );
		if ( bridge == null )
		{
			String className = System.getProperty( "oma.databridge" );
			try
			{
				bridge = (IOMADataBridge) Class.forName( className ).getConstructor( String.class ).newInstance( name );
			}
			catch ( Exception e )
			{
				OMALogging.getInstance().write( 1, "DataBridgeBroker.getDataBridge: " + name + ": " + e );
				throw new InitializationException( "DataBridgeBroker: no data area " + name );
			}
			bridges.put( name, bridge );
		}
		return bridge;
	}
}
