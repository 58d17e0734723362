/*
 * Loads CLI plugins by fully qualified class name and keeps one instance of each in a shared
 * cache. Callers reach the broker through getInstance, which creates it lazily, then ask
 * getCLIPlugin for a plugin. destroyInstance lets each cached plugin release its resources and
 * drops the broker, so the next getInstance builds a fresh, empty one.
 */
package com.selnenia.oma.cliplugins;

import com.selnenia.oma.common.InitializationException;
import com.selnenia.oma.common.OMALogging;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 **************************************************************
 * CLI Plugins broker.
 *    This is thread safe singleton class.
 **************************************************************
 */
public class CLIPBroker
{
   private static final OMALogging logger = OMALogging.getInstance();

   private static CLIPBroker instance = null;
   // loaded plugins by class name
   private Hashtable plugins = null;

   public static synchronized CLIPBroker getInstance()
   {
      if ( instance == null ) { instance = new CLIPBroker(); }
      return instance;
   }

   // Destroy the only one instance of CLIPBroker
   public static synchronized void destroyInstance()
   {
      if ( instance != null )
      {
         (instance).destroyPlugins();

         // Clearing the reference after destroyPlugins matters: destroyPlugins nulls the table, so
         // this broker can no longer serve lookups.
         instance = null;
      }
   }

   // Destroy all loaded plugins
   public void destroyPlugins()
   {
      if ( plugins != null )
      {
         Enumeration p = plugins.elements();
         IOMACLIPlugin clip = null;

         while (p.hasMoreElements())
         {
            clip = (IOMACLIPlugin) p.nextElement();
            clip.destroyCLIP();
            plugins.remove( clip );
         }
         plugins = null;
      }
   }

public synchronized IOMACLIPlugin getCLIPlugin( String clipName ) throws InitializationException
{
   IOMACLIPlugin clipPlugin = null;

   if ( (clipName == null) || ( clipName.length() < 1 ) )
   {
   	throw new InitializationException( "getCLIPlugin: clipName required!" );
   }

   // A cache hit returns the same plugin object that an earlier call created for this name.
   clipPlugin = (IOMACLIPlugin) (plugins.get(clipName));

   if ( clipPlugin == null )
   {
         try
         {
            Class clipClass = Class.forName(clipName);
            // The class needs a no-argument constructor, and any reflection or cast failure
            // surfaces as InitializationException.
            clipPlugin = (IOMACLIPlugin) clipClass.newInstance();
         } // END -- try {
         catch (Exception e)
         {
            logger.write( 1, "getCLIPlugin: can't find databridge for " + clipName);
            throw new InitializationException("getCLIPlugin: can't find databridge for " + clipName);
         }
         plugins.put(clipName, clipPlugin);
   }

   return ( clipPlugin );
}

   // Private default constructor
   private CLIPBroker()
   {
         // 31 is only the initial capacity; the table grows as plugins are added.
         plugins = new Hashtable( 31 );
   }
}
