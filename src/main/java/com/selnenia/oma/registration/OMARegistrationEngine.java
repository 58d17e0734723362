/*
 * Finds application registration classes on the classpath, keeps them grouped by lower-cased
 * program name, and builds a component tree from them for each request. The first getInstance call
 * creates the singleton and scans every jar in java.class.path. For each jar it derives candidate
 * class names from the jar name and registers each class that matches by interface or superclass
 * name. getComponentTree asks each registration of a program for its component list, merges
 * same-named components, menu items and children under a synthetic root, then removes whatever the
 * caller's rights do not allow. The notify methods pass session and server events to their
 * listener lists, and notifyServerStart rescans the classpath first.
 */
package com.selnenia.oma.registration;

import com.selnenia.oma.common.IOMAComponent;
import com.selnenia.oma.common.OMACSDef;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMAComponent;
import com.selnenia.oma.common.OMAComponentListCreationException;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAMenuItem;
import com.selnenia.oma.common.OMAVirtualComponent;
import com.selnenia.oma.common.collaboration.ICollaborator;
import com.selnenia.oma.common.collaboration.IDependent;
import com.selnenia.oma.common.collaboration.INotification;
import com.selnenia.oma.common.notificationnetwork.NotificationNetwork;
import com.selnenia.oma.db.DataBridgeBroker;
import com.selnenia.oma.webplugins.IOMAWebPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Singleton registry and notification dependent; NotificationNetwork notifications are logged and
 * reset lastUpdate.
 */
public class OMARegistrationEngine implements IDependent
{
  private static final OMALogging log = OMALogging.getInstance();
  /**
   * Maps a lower-cased program name to a Vector of IOMAApplicationRegistration objects in list
   * order; the shown code only adds entries, so a rescan keeps everything already registered.
   */
  private Hashtable registeredApps = new Hashtable();
  /**
   * Holds the tree from the most recent getComponentTree call, already pruned for that call's user
   * rights; refreshApplications sets it back to null, and every caller of getCurrentComponentTree
   * sees the same object.
   */
  private IOMAComponent currentComponentTree = null;

  /**
   * Set once by getInstance while holding the class lock.
   */
  private static OMARegistrationEngine instance = null;
  /**
   * Each listener list is guarded by synchronizing on the Vector itself, and entries are compared
   * by identity, so an object is held at most once.
   */
  private Vector sessionListeners = new Vector();
  private Vector serverListeners = new Vector();
  /**
   * Creation time, or the time of the last NotificationNetwork notification; it is public, so
   * callers may also read it directly.
   */
  public Date lastUpdate = new Date();

  
  /**
   * Synchronized so that concurrent first calls create one instance; the classpath scan in
   * initialize finishes inside the lock before any caller gets the instance.
   */
  public static synchronized OMARegistrationEngine getInstance()
  {
    if (instance == null)
    {
      instance = new OMARegistrationEngine();
      instance.initialize();
    }
    return instance;
  }


  /**
   * The name is lower-cased before lookup, so "OMSA" and "omsa" count the same list; an unknown
   * program gives 0 rather than an error.
   */
  public int getRegisteredObjectCount(String progName)
  {
    if (registeredApps.containsKey(progName.toLowerCase()))
    {
      return ((Vector)registeredApps.get(progName.toLowerCase())).size();
    }
    
    return 0;
  }
  
  /**
   * "omsa" is also the program that addClass uses when a registration's getProgramName returns
   * null.
   */
  public int getRegisteredObjectCount()
  {
    return getRegisteredObjectCount("omsa");
  }

  /**
   * The index is a position in the program's Vector, whose order comes from addClass; an index out
   * of range throws ArrayIndexOutOfBoundsException from elementAt, and an unknown program throws a
   * plain Exception.
   */
  public IOMAApplicationRegistration getRegisteredObject(String progName, int i) 
    throws ArrayIndexOutOfBoundsException, Exception
  {
    if (registeredApps.containsKey(progName.toLowerCase()))
    {
      return (IOMAApplicationRegistration)((Vector)registeredApps.get(progName.toLowerCase())).elementAt(i);
    }
    else
    {
      throw new Exception("OMARegistrationEngine.getRegisteredObject: " + progName.toLowerCase() + " is not a valid program");
    }
  }

  /**
   * Every failure, an index out of range included, is logged at level 1 and rethrown as
   * ArrayIndexOutOfBoundsException with the "not installed" message.
   */
  public IOMAApplicationRegistration getRegisteredObject(int i) throws ArrayIndexOutOfBoundsException
  {
    try
    {
      return getRegisteredObject("omsa", i);
    }
    catch (Exception e)
    {
      String errorString = "OMARegistrationEngine.getRegisteredObject: OMSA program not installed.";
      OMALogging.getInstance().write(1, errorString);
      throw new ArrayIndexOutOfBoundsException(errorString);
    }
  }

  /**
   * Linear scan in Vector order comparing getName without case; the first match wins, an entry
   * whose lookup fails is skipped, and both no match and an unknown program end in the same
   * Exception.
   */
  public IOMAApplicationRegistration getRegisteredObject(String progName, String name) 
    throws Exception
  {
    if (registeredApps.containsKey(progName.toLowerCase()))
    {
      int len = getRegisteredObjectCount(progName);
      for (int i=0; i<len; i++)
      {
        try
        {
          IOMAApplicationRegistration reg = getRegisteredObject(progName, i);
          if (name.equalsIgnoreCase(reg.getName()))
          {
            return reg;
          }
        }
        catch (Exception e)
        {
        }
      }
    }
    throw new Exception("OMARegistrationEngine.getRegisteredObject: " + progName.toLowerCase() + ":" + name + " is not a valid application");
  }

  public Date getLastUpdate()
  {
    return lastUpdate;
  }

  /**
   * Already registered classes are turned away by the duplicate check in addClass(Class), so a
   * rescan adds only classes not yet present; returns this for chaining.
   */
  public OMARegistrationEngine refresh()
  {
    refreshApplications();
    return this;
  }
  
  /**
   * Adding a listener that is already held changes nothing.
   */
  public void addSessionListener(IOMASessionListener l)
  {
    synchronized (sessionListeners)
    {
      for (int i=0; i< sessionListeners.size(); i++)
      {
        if (l == sessionListeners.elementAt(i))
        {
          return;
        }
      }
      sessionListeners.addElement(l);
    }
  }

  /**
   * A listener that is not held is ignored.
   */
  public void removeSessionListener(IOMASessionListener l)
  {
    synchronized (sessionListeners)
    {
      for (int i=0; i< sessionListeners.size(); i++)
      {
        if (l == sessionListeners.elementAt(i))
        {
          sessionListeners.removeElementAt(i);
        }
      }
    }
  }

  /**
   * Listeners run in the order they were added while the list lock is held; an exception from one
   * stops the rest and reaches the caller.
   */
  public void notifyUserLoggedIn(OMASessionEvent sessionEvent)
  {
    synchronized (sessionListeners)
    {
      for (int i=0; i<sessionListeners.size(); i++)
      {
        IOMASessionListener l = (IOMASessionListener)sessionListeners.elementAt(i);
        l.userLoggedIn(sessionEvent);
      }
    }
  }
  
  public void notifyUserLoggedOut(OMASessionEvent sessionEvent)
  {
    synchronized (sessionListeners)
    {
      for (int i=0; i<sessionListeners.size(); i++)
      {
        IOMASessionListener l = (IOMASessionListener)sessionListeners.elementAt(i);
        l.userLoggedOut(sessionEvent);
      }
    }
  }

  public void notifyUserTimedOut(OMASessionEvent sessionEvent)
  {
    synchronized (sessionListeners)
    {
      for (int i=0; i<sessionListeners.size(); i++)
      {
        IOMASessionListener l = (IOMASessionListener)sessionListeners.elementAt(i);
        l.userTimedOut(sessionEvent);
      }
    }
  }

  
  /**
   * Same identity check as addSessionListener; each newly added class name is logged at level 9.
   */
  public void addServerListener(IOMAServerListener l)
  {
    synchronized (serverListeners)
    {
      for (int i=0; i<serverListeners.size(); i++)
      {
        if (l == serverListeners.elementAt(i))
        {
          return;
        }
      }
      log.write(9, "OMARegistrationEngine.addServerListener: " + l.getClass().getName());
      serverListeners.addElement(l);
    }
  }

  public void removeServerListener(IOMAServerListener l)
  {
    synchronized (serverListeners)
    {
      for (int i=0; i<serverListeners.size(); i++)
      {
        if (l == serverListeners.elementAt(i))
        {
          log.write(9, "OMARegistrationEngine.removeServerListener: " + l.getClass().getName());
          serverListeners.removeElementAt(i);
        }
      }
    }
  }

  /**
   * initialize runs first, so the classpath is rescanned and currentComponentTree cleared before
   * any listener hears of the start.
   */
  public void notifyServerStart(OMAServerEvent event)
  {
    initialize();
    synchronized (serverListeners)
    {
      for (int i=0; i<serverListeners.size(); i++)
      {
        log.write(9, "OMARegistrationEngine.notifyServerStart: " + serverListeners.elementAt(i).getClass().getName());
        IOMAServerListener l = (IOMAServerListener)serverListeners.elementAt(i);
        l.serverStart(event);
      }
    }
  }

  public void notifyServerShutdown(OMAServerEvent event)
  {
    synchronized (serverListeners)
    {
      for (int i=0; i<serverListeners.size(); i++)
      {
        log.write(9, "OMARegistrationEngine.notifyServerShutdown: " + serverListeners.elementAt(i).getClass().getName());
        IOMAServerListener l = (IOMAServerListener)serverListeners.elementAt(i);
        l.serverShutdown(event);
      }
    }

    // The broker is destroyed only after every listener's serverShutdown has returned without
    // throwing.
    log.write(9, "OMARegistrationEngine.notifyServerShutdown: calling DataBridgeBroker destroy");
    DataBridgeBroker.destroyInstance();
  }

  @Override
  public void handleNotification(ICollaborator src, INotification notification)
  {
    // Other notification types are ignored.
    if (notification instanceof NotificationNetwork)
    {
      NotificationNetwork n = (NotificationNetwork)notification;
      log.write(5, 
                "OMARegistrationEngine.handleNotification: event name: " + n.getEventName() + 
                "\nnotification data: " + n.getNotificationData());
      lastUpdate = new Date();
    }
  }

  
  //
// Class implementation
//
  private OMARegistrationEngine()
  {
  }
  
  
  private void initialize()
  {
    // The scan itself; refresh runs the same method.
    refreshApplications();
  }
  

  private void refreshApplications()
  {
    //
    // Forget we have a current component tree...
    //
    currentComponentTree = null;

    //
    // Scan each JAR in the classpath for <jar_name>Registration
    //
    StringTokenizer jarList = 
      new StringTokenizer(System.getProperty("java.class.path"), System.getProperty("path.separator"), false);

    boolean classWasAdded;
    String regClassName, jar;
    int index;

    while (jarList.hasMoreTokens())
    {
      jar = jarList.nextToken();
      if (jar.endsWith(".jar"))
      {
        // Only the file name is kept, so the directory part never enters a class name.
        jar = new File(jar).getName();
        index = jar.indexOf(".jar");
        //
        // First we try [com.selnenia.<jar_name>.]<JAR_NAME>Registration.
        //
        
        regClassName = jar.substring(0, index).toUpperCase() + "Registration";
        classWasAdded = false;

        //
        // Only classes that begin with "om" are looked up in
        // their own com.selnenia.<jar_name> package.
        //
        
        if (regClassName.toLowerCase().startsWith("om"))
        {
          // Example: "/lib/omfoo.jar" gives jar "omfoo.jar", index 5 and regClassName
          // "OMFOORegistration", so this first tries "com.selnenia.foo.OMFOORegistration", where
          // substring(2, index) drops the leading two letters. A jar "util.jar" skips this step.
          classWasAdded =  addClass("com.selnenia." + jar.substring(2, index).toLowerCase() + "." + regClassName);
        }
        
        if (!classWasAdded)
        {
          // addClass(String) also returns true for a class already registered, so on a rescan the
          // chain stops at the first name that resolves and matches.
          classWasAdded = addClass("com.selnenia.oma.registration." + regClassName);
        }
        
        if (!classWasAdded)
        {
          addClass(regClassName);
        }
        
        // For "om" jars the bare name is tried again and, if that returns false, the package name
        // again; addClass(Class) rejects classes already registered, so these repeats never add
        // one class twice.
        if (regClassName.toLowerCase().startsWith("om") && !addClass(regClassName))
        {
          addClass("com.selnenia." + jar.substring(2, index).toLowerCase() + "." + regClassName);
        }
      }
    }
    
    //
    // GlobalPrefRegistration is registered explicitly.
    //
    
    addClass("com.selnenia.oma.registration.GlobalPrefRegistration");

    //
    // Log registered applications
    //
    if (OMALogging.getInstance().getLogLevel() >= 9)
    {
      // The listing sits inside the level check, so the registrations are walked only when level 9
      // output is on.
      OMALogging.getInstance().write(9, "OMARegistrationEngine.refreshApp: registered applications:");
      
      Enumeration progEnum = registeredApps.elements();
      while (progEnum.hasMoreElements())
      {
        Vector v = (Vector)progEnum.nextElement();
        for (int i=0; i< v.size(); i++)
        {
          IOMAApplicationRegistration reg = (IOMAApplicationRegistration)v.elementAt(i);
          OMALogging.getInstance().write(
            9, "OMARegistrationEngine.refreshApp: " + reg.getProgramName() + ":" + reg.getName() + ":" + reg.toString());
        }
      }
    }
  }

  
  /**
   * A class is rejected with IllegalAccessException when any registered object under any program
   * is an instance of it, and isInstance also matches instances of its subclasses. Otherwise it is
   * created through its no-argument constructor and filed under its program.
   */
  public void addClass(Class cls) throws IllegalAccessException, InstantiationException
  {
    //
    // Make sure we have not already registered this class
    //
    Enumeration regAppsEnum = registeredApps.elements();
    while (regAppsEnum.hasMoreElements())
    {
      Vector v = (Vector)regAppsEnum.nextElement();
      for (int i=0; i<v.size(); i++)
      {
        if (cls.isInstance(v.elementAt(i)))
        {
          OMALogging.getInstance().write(9, "OMARegistrationEngine.addClass: application " + cls.getName() + " already registered.");
          throw new IllegalAccessException();
        }
      }
    }
    //
    // Register it
    //
    OMALogging.getInstance().write(9, "OMARegistrationEngine.addClass: registering " + cls.getName());
    // A missing or inaccessible no-argument constructor surfaces to the caller as
    // InstantiationException or IllegalAccessException.
    IOMAApplicationRegistration reg = (IOMAApplicationRegistration)cls.newInstance();
    
    String progName = reg.getProgramName();
    if (progName == null)
    {
      progName = "omsa";
    }
    progName = progName.toLowerCase();
    Vector apps;
    if (registeredApps.containsKey(progName))
    {
      apps = (Vector)registeredApps.get(progName);
      OMALogging.getInstance().write(9, "OMARegistrationEngine.addClass: got vector for program " + progName);
    }
    else
    {
      apps = new Vector();
      registeredApps.put(progName, apps);
      OMALogging.getInstance().write(9, "OMARegistrationEngine.addClass: added vector for program " + progName);
    }
    
    OMALogging.getInstance().write(
      9, "OMARegistrationEngine.addClass: registering " + reg.getProgramName() + "." + reg.getName());

    //
    //Get oma.properties file from the file system
    //
    String installPath = new OMACSUtil().getOMAInstallPath();
    // The properties file is read again for every registration added, so edits show up on the next
    // scan.
    File omaPropertiesFile =  new File(installPath + "/ini/oma.properties");
    boolean inserted = false;
    
    if (omaPropertiesFile.exists())
    {
      FileInputStream is = null;
      try
      {
               
        Properties props = new Properties();
        is = new FileInputStream(omaPropertiesFile);
        props.load(is);
    
        // Example: value "1" with apps holding [A, B] inserts between them, giving [A, new, B].
        // Value "2" is not below the size 2, so the registration is appended as if unset. Later
        // registrations can shift earlier positions.
        String index = props.getProperty("om.registration.order." + reg.getName());

        if (index != null)
        {
          int loc = Integer.parseInt(index);
          if (loc < apps.size())
          {
            apps.insertElementAt(reg, loc);
            inserted = true;
          }
        }

      }  
      catch (IOException ioe)
      {
        // An IO error is logged at level 1, and the registration is still appended below.
        OMALogging.getInstance().write(1, "IO Exception :" + ioe.getMessage());
      } 
      finally 
      {
        // The stream is closed on every path; a failure while closing is logged, not thrown.
        try 
        {
          if (is != null)
          {
            is.close();
          }
        } catch (Exception ex) 
        {
          OMALogging.getInstance().write(1, "Exception :" + ex.getMessage());
        }
      } 
    }
    // Appending covers a missing file, a missing property, a position not below the size, and an
    // IO error.
    if (!inserted )
    {
      apps.addElement(reg);
    }
  }

  /**
   * Loads the class by name and accepts it when a directly declared interface's name contains
   * "IOMAApplicationRegistration", or else when any superclass name contains
   * "OMAApplicationRegistration". A match returns true even if the class was already registered,
   * because IllegalAccessException returns the result already set. A missing class, no match, or
   * failed instantiation returns false.
   */
  public boolean addClass(String clsName)
  {
    Class cls;
    boolean result = false;

    try
    {
      cls = Class.forName(clsName);
      // getInterfaces lists only interfaces declared on cls itself; the walk below checks
      // superclass names, not their interfaces.
      Class[] intfs = cls.getInterfaces();
      Class sup = null;

      for (int i=0; i< intfs.length; i++)
      {
        OMALogging.getInstance().write(9, "OMARegistrationEngine.addClass: interface " + intfs[i].getName());
        if (intfs[i].getName().indexOf("IOMAApplicationRegistration") >= 0)
        {
          result = true;
          addClass(cls);
          break;
        }
      }

      if (!result)
      {
        // Walk up the class hierarchy looking for a registration base class
        sup = cls;
        // Stops at the first matching ancestor, or after Object when none matches.
        while ((sup = sup.getSuperclass()) != null)
        {
          if (sup.getName().indexOf("OMAApplicationRegistration") >= 0)
          {
            result = true;
            addClass(cls);
            break;
          }
        }
      }
      
      return result;
    }
    catch (ClassNotFoundException e)
    {
      return result;
    }
    catch (IllegalAccessException e)
    {
      return result;
    }
    catch (InstantiationException e)
    {
      // Instantiation failure returns false even when the class matched.
      return false;
    }
  }

  private void mergeMenuItems(IOMAComponent mergedComp, IOMAComponent newComp)
  {
    Vector mergedMenuItems = mergedComp.getMenuItemList();
    Vector newCompMenuItems = newComp.getMenuItemList();
    
    // Both lengths are taken before the loops, so only items present at entry are compared; two
    // same-named new items are both appended.
    int newLen = newCompMenuItems.size();
    int mergedLen = mergedMenuItems.size();

    //
    // For each new menu item, check against the existing
    // menu item list. If it is not a member, add it to the
    // existing menu item list
    //
    for (int i=0; i<newLen; i++)
    {
      OMAMenuItem newItem = (OMAMenuItem)newCompMenuItems.elementAt(i);
      boolean mergeNewMenuItem = true;

      for (int j=0; j<mergedLen; j++)
      {
        OMAMenuItem mergedItem = (OMAMenuItem)mergedMenuItems.elementAt(j);
        // Names are compared ignoring case, and a matched item's sub-items are merged one level
        // deep only.
        if (newItem.getItemName().equalsIgnoreCase(mergedItem.getItemName()))
        {
          mergeNewMenuItem = false;
          Vector newItemSubMenuItems = newItem.getMenuItemList();
          Vector mergedItemSubMenuItems = mergedItem.getMenuItemList();

          int newSubLen = newItemSubMenuItems.size();
          int mergedSubLen = mergedItemSubMenuItems.size();

          //
          // For each new menu subItem, check against the existing
          // menu subItem list. If it is not a member, add it to the
          // existing menu subItem list
          //
          for (int k=0; k<newSubLen; k++)
          {
            OMAMenuItem newSubItem = (OMAMenuItem)newItemSubMenuItems.elementAt(k);
            boolean mergeNewSubMenuItem = true;

            for (int l=0; l<mergedSubLen; l++)
            {
              OMAMenuItem mergedSubItem = (OMAMenuItem)mergedItemSubMenuItems.elementAt(l);
              if (newSubItem.getItemName().equalsIgnoreCase(mergedSubItem.getItemName()))
              {
                mergeNewSubMenuItem = false;
                //
                // Only overwrite if it is not the default context url
                //
                if (!newSubItem.getContextURL().equals(""))
                {
                  mergedSubItem.setContextURL(newSubItem.getContextURL());
                }
              }
            }
            //
            // Add newSubItem if not already merged
            //
            if (mergeNewSubMenuItem)
            {
              mergedItem.addMenuItem(newSubItem);
            }
          }
        }
      }
      if (mergeNewMenuItem)
      {
        // The new item object itself is appended, not a copy.
        mergedMenuItems.addElement(newItem);
      }
    }
  }

  private void mergeComponent(IOMAComponent mergedRoot, IOMAComponent mergedComp, IOMAComponent newComp)
  {
    // When names match ignoring case, newComp is folded into mergedComp; otherwise it is appended
    // as a child of mergedRoot. Both components are cast to OMAComponent below, and a
    // ClassCastException there reaches the caller.
    if (mergedComp.getComponentName().equalsIgnoreCase(newComp.getComponentName()))
    {
      //
      // Special case: a "System" component without a display
      // name takes the display name of the new component
      //
      if (mergedComp.getComponentName().equalsIgnoreCase("System") && mergedComp.getDisplayName().equals(""))
      {
        try
        {
          ((OMAComponent)mergedComp).setDisplayName(newComp.getDisplayName());
        }
        catch (ClassCastException cce) { }
      }
        
      //
      // Merge component settings
      //
      OMAComponent mergedOMAComp = (OMAComponent)mergedComp;
      OMAComponent newOMAComp = (OMAComponent)newComp;
      //
      // Take the new health object if the merged component has none
      //
      if ((mergedOMAComp.getOMAHealthObj() == null)&&(newOMAComp.getOMAHealthObj() != null)) 
      {
        log.write(3, "OMARegistrationEngine.normalizeAppComponent: Health Object for "
                  + mergedComp.getComponentName() + " registered by "
                  + newOMAComp.getApplicationName());
        mergedOMAComp.setOMAHealthObj(newComp.getOMAHealthObj());
      }

      //
      // merge virtual components
      //
      Vector vpds = newComp.getVirtualComponents();
      for (int i=0; i<vpds.size(); i++)
      {
        mergedOMAComp.addVirtualComponent((OMAVirtualComponent)vpds.elementAt(i));
      }

      //
      // Get context menu items
      //
      mergeMenuItems(mergedComp, newComp);
      
      //
      // mergedCompList is a list of the component's
      // child compoments; we will iterate through these
      // if our new component also has children.
      //
      Vector mergedCompList = mergedComp.getComponentList();
      Vector newCompList = newComp.getComponentList();

      int newLen = newCompList.size();
      int mergedLen = mergedCompList.size();
      
      // Each new child is matched by name against the existing children and merged recursively
      // into the first match; unmatched children are appended.
      for (int i=0; i<newLen; i++)
      {
        IOMAComponent newCompChild = (IOMAComponent)newCompList.elementAt(i);
        boolean mergeNewChildToChildren = true;

        for (int j=0; j<mergedLen; j++)
        {
          IOMAComponent mergedCompChild = (IOMAComponent)mergedCompList.elementAt(j);
          if (newCompChild.getComponentName().equalsIgnoreCase(mergedCompChild.getComponentName()))
          {
            mergeNewChildToChildren = false;
            mergeComponent(mergedComp, mergedCompChild, newCompChild);
            break;
          }
        }

        //
        // Add newCompChild if not already merged
        //
        if (mergeNewChildToChildren)
        {
          mergedComp.addComponent(newCompChild);
        }
      }
    }
    else
    {
      mergedRoot.addComponent(newComp);
    }
  }

  //
  // Removes menu entries and child components the user lacks rights for.
  // Returns true if the component itself should be removed.
  //
  private boolean pruneByUserRights (IOMAComponent comp, int userRights)
  {
    // Works depth first and removes entries in place. Example: for a menu item needing more rights
    // than userRights, the item is removed with all its sub-items; for an allowed item, it
    // survives only if at least one sub-item survives.
    OMALogging.getInstance().write(9, "checkComponentUserRights(): userRights: " + userRights);

    // A component whose required rights are above NONE and above userRights is dropped whole,
    // without its menus or children being examined.
    if (comp.getRequiredUserRights() > OMACSDef.OMA_USER_RIGHTS_NONE)
    {
      if (userRights < comp.getRequiredUserRights())
      {
        return(true);
      }
    }
    
    Vector snbRoot = comp.getMenuItemList();
    // prune stays true until some menu item survives.
    boolean prune = true;

    for (int i=0; i<snbRoot.size();i++)
    {
      OMAMenuItem item = (OMAMenuItem)snbRoot.elementAt(i);
      OMALogging.getInstance().write(9, "Comp: " + comp.getComponentName() + " SNB: " + item.getItemName());
      boolean shouldRemoveSNBEntry = true;
      int reqUserR = item.getRequiredUserRights();
  
      if (reqUserR <= OMACSDef.OMA_USER_RIGHTS_NONE || userRights >= reqUserR)
      {
          Vector lsnbRoot = item.getMenuItemList();
          for (int j=0; j< lsnbRoot.size(); j++)
          {
              OMAMenuItem lItem = (OMAMenuItem)lsnbRoot.elementAt(j);
              int lReqUserR = lItem.getRequiredUserRights();
              // A sub-item's rights come from its own value when above NONE, otherwise from the
              // plugin class named in its context URL, otherwise NONE.
              int plugRights = OMACSDef.OMA_USER_RIGHTS_NONE;

              if (lReqUserR > OMACSDef.OMA_USER_RIGHTS_NONE)
              {
                  plugRights = lReqUserR;
              }
              else
              {                  
                  String contextURL = lItem.getContextURL();
                  if (contextURL.indexOf("plugin=") != -1)
                  {
                      // Example: "main.jsp?plugin=com.x.Viewer&tab=2" yields "com.x.Viewer"; 7 is
                      // the length of "plugin=", and the value ends at the next '&'.
                      String plugin = contextURL.substring(contextURL.indexOf("plugin=")+7);
                      if (plugin.indexOf('&') != -1)
                      {
                          plugin = plugin.substring(0, plugin.indexOf('&'));
                      }
                      OMALogging.getInstance().write(9, "plugin: " + plugin);
                     
                      try
                      {
                          // The plugin is created anew on every prune. A class that cannot be
                          // loaded or created is logged, plugRights stays NONE, and the sub-item
                          // is kept.
                          IOMAWebPlugin plugInst = (IOMAWebPlugin)Class.forName(plugin).newInstance();
                          plugRights = plugInst.getRequiredUserRights();
                          OMALogging.getInstance().write(9, "Plugin " + plugin + " requires following rights: " + plugRights);
                          OMALogging.getInstance().write(9, "\n");
                      }
                      catch (ClassNotFoundException e)
                      {
                          OMALogging.getInstance().write(1, "OMARegistrationEngine.checkComponentUserRights(): ClassNotFoundException: " + e);
                      }
                      catch (InstantiationException e)
                      {
                          OMALogging.getInstance().write(1, "OMARegistrationEngine.checkComponentUserRights(): InstantiationException: " + e);
                      }
                      catch (IllegalAccessException e)
                      {
                          OMALogging.getInstance().write(1, "OMARegistrationEngine.checkComponentUserRights(): IllegalAccessException: " + e);
                      }
                  }
              }
              if (userRights < plugRights)
              {
                  OMALogging.getInstance().write(9, "Removing LSNB Entry: " + lItem.getItemName());
                  lsnbRoot.removeElementAt(j);
                  // Stepping back after a removal keeps the element shifted into slot j from being
                  // skipped; the same holds for i below.
                  j--;
              }
              else
              {
                  shouldRemoveSNBEntry = false;
              }
          }
      }
      
      // This removes items that are not allowed and allowed items whose sub-items were all
      // removed, including items with no sub-items at all.
      if (shouldRemoveSNBEntry == true)
      {
          OMALogging.getInstance().write(9, "Removing SNB Entry: " + item.getItemName());
          snbRoot.removeElementAt(i);
          i--;
      }
      else
      {
          prune = false;
      }
    }
    
    Vector childComps = comp.getComponentList();
    boolean shouldRemoveEntry = true ;

    for (int i=0; i<childComps.size(); i++)
    {
      // Each child is pruned recursively and removed when it reports nothing left.
      if (pruneByUserRights((IOMAComponent)childComps.elementAt(i),userRights))
      {
        OMALogging.getInstance().write(9, "Removing Component child of : " + comp.getComponentName() + " index: " + i);
        childComps.removeElementAt(i);
        i--;
      }
      else {
        shouldRemoveEntry = false;
   
      }
    }
    // True only when no menu item and no child survives, so a component with neither is removed by
    // its parent; getComponentTree ignores the root's result.
    return (prune && shouldRemoveEntry);
  }

  public IOMAComponent getCurrentComponentTree()
  {
    // Null before the first getComponentTree call and after every rescan.
    return currentComponentTree;
  }

  public IOMAComponent getComponentTree(String progName, int userRights, Locale locale)
  {
	 return getComponentTree(progName, userRights, locale, null); 
  }
  public IOMAComponent getComponentTree(String progName, int userRights, Locale locale, HttpServletRequest request)
  {
    // A new root is built on each call, so trees from earlier calls are not changed.
    IOMAComponent root = new OMAComponent("Sp_Application", "nohelp", "oma");

    int nAppRegistrations = getRegisteredObjectCount(progName);
    log.write(4, 
              "OMARegistrationEngine.getComponentTree: program " + progName + 
              " with applications " + nAppRegistrations);
    for (int i = 0; i < nAppRegistrations; i++)
    {
      try
      {
        IOMAApplicationRegistration appReg = getRegisteredObject(progName,i);
        Vector vtree = appReg.getComponentList(locale, request);
        if (vtree != null)
        {
          int len = vtree.size();
          for (int index = 0; index<len; index++)
          {
            IOMAComponent newTree = (IOMAComponent)vtree.elementAt(index);
            //
            // Check to see if the new component belongs in this root
            //
            Vector v = root.getComponentList();
            // The first tree goes under the empty root through mergeComponent, which appends it
            // because its name differs from the root's.
            if (v.size() != 0)
            {
              String newTreeAsName = newTree.getComponentName();
              IOMAComponent existingChild = null;

              boolean matchesChild = false;
              for (int vi=0; vi< v.size(); vi++)
              {
                IOMAComponent test = (IOMAComponent)v.elementAt(vi);
                if (test.getComponentName().equalsIgnoreCase(newTreeAsName))
                {
                  matchesChild = true;
                  existingChild = test;
                  break;
                }
              }

              // A same-named tree is merged into the existing child only when both have non-null
              // component lists; otherwise it is dropped.
              if (matchesChild)
              {
                // merge
                if (existingChild != null &&
                    existingChild.getComponentList() != null &&
                    newTree != null && newTree.getComponentList() != null)
                {
                  // Before each merge the whole tree so far is logged at level 4.
                  dumpComponent(root);
                  mergeComponent(root, existingChild, newTree);
                }
              }
              else
              {
                dumpComponent(root);
                // An unmatched name is appended under root, or merged into root itself if it is
                // named "Sp_Application".
                mergeComponent(root, root, newTree);
              }
            }
            else
            {
              mergeComponent(root, root, newTree);
            }
          }
        }
      }
      catch (OMAComponentListCreationException cle)
      {
        OMALogging.getInstance().write(1, 
          "OMARegistrationEngine.getComponentTree(): Error in getting application component tree: " + cle);
      }
      catch (Exception e)
      {
      }
    }

    //
    // Prune componentTree based on user privileges
    //
    pruneByUserRights(root, userRights);
    
    // The pruned root replaces the shared tree, so the rights of the latest call decide what
    // getCurrentComponentTree returns.
    currentComponentTree = root;
    return root;
  }

  public IOMAComponent getComponentTree(int userRights, Locale locale, HttpServletRequest request)
  {
    // "OMSA" is lower-cased on lookup, so this reads the "omsa" list.
    return getComponentTree("OMSA",userRights, locale, request);
  }
  
  /**
   * Logs the component and its menu XML at level 4, then each child recursively, nested inside the
   * component's opening and closing tags.
   */
  public static void dumpComponent(IOMAComponent comp)
  {
    log.write(4, "<Component name=\"" + comp.getComponentName() + "\" display='" + comp.getDisplayName() + "' help = \"" + comp.getHelpContext() + "\">");
    
    Vector snbRoot = comp.getMenuItemList();
    log.write(4, OMAMenuItem.getXMLString(snbRoot));

    Vector v = comp.getComponentList();
    int len = v.size();
    for (int i=0; i<len; i++)
    {
      dumpComponent((IOMAComponent)v.elementAt(i));
    }
    log.write(4, "</Component>");
  }
  
  public static void unitTest(String[] args)
  {
    // getInstance runs the classpath scan on first use, so this lists what that scan found.
    OMARegistrationEngine engine = getInstance();

    System.out.println("OMARegistrationEngine.unitTest: Registered applications:");
    Enumeration progEnum = engine.registeredApps.keys();
    while (progEnum.hasMoreElements())
    {
      String prog = (String) progEnum.nextElement();
      for (int i=0; i<engine.getRegisteredObjectCount(prog); i++)
      {
        try
        {
          // Failed lookups are skipped, and the display name of every registration in every
          // program is printed.
          IOMAApplicationRegistration appReg = engine.getRegisteredObject(prog,i);
          System.out.println("OMARegistrationEngine.unitTest: " + appReg.getDisplayName());
        }
        catch (Exception e)
        {
        }
      }
    }
  }
}
