package com.selnenia.oma.common;

import java.util.ArrayList;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/*
 * Accessor methods to provide a list of active session objects.
 */
public class OMASessionListener implements HttpSessionListener {
  /**
   * Static, so all listener instances share one list.
   */
  private static ArrayList<HttpSession> activeSessions = new ArrayList<HttpSession>();

  /**
   * Log a newly created session.
   * @param se Session event object.
   */
  public void sessionCreated(HttpSessionEvent se) {
    // Whenever a new session is created, it's added to the ArrayList
    synchronized (activeSessions) {
      activeSessions.add(se.getSession());
    }
  }

  /**
   * Log a destroyed session.
   * @param se Session event object.
   */
  public void sessionDestroyed(HttpSessionEvent se) {
    // Whenever a session is destroyed, it's removed from the ArrayList
    synchronized (activeSessions) {
      // Removal matches the session by equals.
      activeSessions.remove(se.getSession());
    }
  }
  
  /**
   * Get the list of all currently active sessions.
   * @return Current list of active sessions.
   */
  public static ArrayList<HttpSession> getActiveSessions() {
    // This returns the live list; callers iterating it should synchronize on it as the listener
    // methods do.
    return activeSessions;
  }

}
