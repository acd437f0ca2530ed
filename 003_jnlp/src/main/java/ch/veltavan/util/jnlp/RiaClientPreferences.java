/*
 * Keeps a per-user store of HTTP session ids in the Java Preferences API so later launches can
 * reuse a session. Two child nodes of the package node are used. One maps lowercased start URLs to
 * session ids, and the other maps session ids to the epoch-millisecond time they were last marked
 * as used. setSessionId fills the first node, and setLastUsage may only stamp ids already stored
 * there. getValidSessionId combines a prefix lookup with the timestamp check, while
 * clearSessionStore drops URL entries whose session is old or was never stamped. Every write is
 * flushed, and backing-store failures go to stderr instead of being thrown.
 */
package ch.veltavan.util.jnlp;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Stores some (static) information that is needed on the client side. E.g. session ids that come from different
 * ivy applications must be separated.
 * This is done by using the prefix of the sessionStart link <code>.../webProject/ivy/pro/myProject</code>.
 * Multiple session ids and 'last usage' times are stored.
 * <p>
 * Uses a sub folder of the user's preferences root folder for storing shared data
 * (package of this class as folder name).
 */
public class RiaClientPreferences
{
  /**
   * Seconds after which we can't reuse active HTTP sessions again, because the HTTP connection will probably be closed
   * by ivy.
   */
  public static int HTTP_SESSION_REUSE_TIMEOUT = 2;
  
  /** Sub node of root that contains session ids as values for save URLs (as keys). */
  private static final String PREVIOUS_SESSIONS = "ria.session.id";
  /** Sub node of root that contains 'last usage' times as values for sessionIds (as keys). */
  private static final String LAST_USAGE_TIMES  = "ria.session.lastUsage";
  
  
  /**
   * @return the root of the preferences subtree where global data is stored
   */
  static Preferences getRootNode()
  {
    // Both child nodes live below this node, so removing it, as the test setup does, wipes all
    // sessions and timestamps.
    return Preferences.userNodeForPackage(RiaClientPreferences.class);
  }
  
  /**
   * 
   * @param node node that contains keys and values
   * @param value toplevel object value 
   * @return (first) key of the subnode that contains a child whose value equals 'value'
   */
  private static String getKey(Preferences node, String value)
  {
    // Linear scan over every key; a null value never matches, so the result is then null.
    String[] keys = getKeys(node);
    for (String key : keys)
    {
      if (null != value && value.equals(node.get(key, null)))
      {
        return key;
      }
    }
    return null;
  }

  /**
   * @param node
   * @return the keys of given node
   */
  private static String[] getKeys(Preferences node)
  {
    try
    {
      return node.keys();
    }
    catch (BackingStoreException ex)
    {
      System.err.println("Could not access RIA client preferences: " + ex.getMessage());
    }
    // An unreadable store behaves like an empty one: lookups return null and clearSessionStore
    // removes nothing.
    return new String[] {};
  }

  /**
   * Writes changes to the node to the backing store.
   * @param node
   * @return true if no exception occured
   */
  private static boolean commit(Preferences node)
  {
    boolean ok = true;
    try
    {
      // flush writes the earlier put and remove calls to the backing store.
      node.flush();
    }
    catch (BackingStoreException ex)
    {
      ok = false;
      System.err.println("Could not store RIA client preferences: " + ex.getMessage());
    }
    return ok;
  }
  
  /**
   * @param startUrl full or partial start link e.g. .../webProject/ivy/pro/acme
   * @return the session id of the first stored url that is a prefix of the given url; null if there is none
   */
  static String getSessionId(String startUrl)
  {
    if (startUrl == null) return null;
    startUrl = startUrl.toLowerCase();
    
    // get list of all urls and don't cache this information
    Preferences previousSessions = getRootNode().node(PREVIOUS_SESSIONS);
    
    for (String urlKey : getKeys(previousSessions))
    {
      // A key matches when it is a prefix of the URL; if several keys match, the one returned
      // depends on the order that keys() yields.
      if (startUrl.startsWith(urlKey)) return previousSessions.get(urlKey, null);
    }
    return null;
  }
  
  /**
   * Clears the session store from all sessions that can't be used anymore.
   * Cycles through the old sessions and deletes them if maxAge seconds have passed since last usage.
   * @param maxAge  in seconds
   */
  public static void clearSessionStore(int maxAge)
  {
    Preferences previousSessions = getRootNode().node(PREVIOUS_SESSIONS);
    Preferences lastUsages       = getRootNode().node(LAST_USAGE_TIMES);
    long now = System.currentTimeMillis();
    // The 1000L factor keeps the product in long arithmetic, so a large maxAge cannot overflow
    // int.
    long expireTime = 1000L * maxAge;
    
    // cleanup previousSessions, if session is not used any more
    for (String startUrl : getKeys(previousSessions))
    {
      String sessionId = previousSessions.get(startUrl, null);
      // A session that was never stamped yields -1, so now - (-1) exceeds any non-negative limit
      // and its URL entry is always removed.
      long lastUsage = getLastUsage(sessionId);
      boolean hasExpired = (now - lastUsage) > expireTime; 
      if (hasExpired)
      {
        // remove that url, because session can't be used anyway.
        previousSessions.remove(startUrl);
        lastUsages.remove(sessionId);
      }
    }

    // write to backing store (slow)
    commit(previousSessions);
    // Both nodes are flushed independently; a failure in one does not skip the other, and the
    // results are ignored.
    commit(lastUsages);
  }

  /**
   * Updates sessionId for given urlString; 
   * @param urlString should be a start link for RIA application e.g. .../webProject/ivy/pro
   * @param sessionId the new value associated to the urlString; 
   * @return true if update was successful (were valid arguments)
   */
  public static boolean setSessionId(String urlString, String sessionId)
  {
    if (urlString == null || sessionId == null) return false;
    Preferences previousSessions = getRootNode().node(PREVIOUS_SESSIONS);
    // urls are stored in lowercase 
    previousSessions.put(urlString.toLowerCase(), sessionId);
    return commit(previousSessions);
  }

  /**
   * Returns the last usage time for given sessionId.
   * @param sessionId
   * @return System.currentTimeMillis(), -1 for unknown sessions (also for null values)
   */
  static long getLastUsage(String sessionId)
  {
    if (sessionId == null) return -1L;
    Preferences lastUsageTimes = getRootNode().node(LAST_USAGE_TIMES);
    return lastUsageTimes.getLong(sessionId, -1);
  }
  
  /**
   * Updates the 'lastUsage' entry for given sessionId.
   * @param sessionId the sessionId that must already exist, i.e. it must already be assigned to a url
   * @return true if update was successful; false for unknown sessions
   */
  public static boolean setLastUsage(String sessionId)
  {
    if (sessionId == null) return false;
    // sessionId must be an existing value for a URL key
    Preferences previousSessions = getRootNode().node(PREVIOUS_SESSIONS);
    // Scans every stored URL's value, so the cost grows with the number of stored URLs.
    boolean sessionIsKnown = getKey(previousSessions, sessionId) != null;
    if (sessionIsKnown)
    { // additionally set last usage time
      Preferences lastUsageTimes = getRootNode().node(LAST_USAGE_TIMES);
      lastUsageTimes.putLong(sessionId, System.currentTimeMillis());
      return commit(lastUsageTimes);
    }
    return false;
  }

  /**
   * @param startLink url e.g. .../webProject/ivy/pro/acme/doStuff.flo or even '.../webProject/ivy/pro/'
   * @return a valid sessionId for startLink that can be reused; null if no sessionId can be retrieved 
   */
  public static String getValidSessionId(String startLink)
  {
    String sessionId = RiaClientPreferences.getSessionId(startLink);
    if (sessionId != null)
    { // check for last usage time
      long lastUsage = RiaClientPreferences.getLastUsage(sessionId);
      // Negative means no timestamp, so an id that was stored but never stamped is not reused.
      if (lastUsage >= 0)
      {
        long now = System.currentTimeMillis();
        // The session is valid when at most HTTP_SESSION_REUSE_TIMEOUT seconds have passed; with
        // the default of 2, a stamp 1500 ms old passes, and one 2500 ms old leads to null.
        boolean isValid = (now - lastUsage) <= HTTP_SESSION_REUSE_TIMEOUT * 1000;
        if (isValid)
        {
          return sessionId; 
        }
      }
    }
    return null;
  }
  
}
