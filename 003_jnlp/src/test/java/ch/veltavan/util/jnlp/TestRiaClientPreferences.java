/*
 * JUnit tests for RiaClientPreferences that run against the real per-user preferences node of the
 * package. Before each test the whole node is removed and flushed, so every test starts from an
 * empty store. The tests cover the rejection of null arguments, the prefix lookup of a start link
 * through its stored application URL, and the rule that only known session ids may be stamped.
 * They also check the time limits of reuse and cleanup, using real waits of two or three seconds.
 */
package ch.veltavan.util.jnlp;

import ch.veltavan.util.GuidUtil;

import java.util.prefs.Preferences;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestRiaClientPreferences
{
  @Before
  public void clearStore() throws Exception
  {
    // Removing this node drops both the URL node and the timestamp node in one step.
    Preferences root = RiaClientPreferences.getRootNode();
    root.removeNode();
    // apply change
    root.flush();
  }
  
  @Test
  public void testAddSessions() throws Exception
  {
    String appUrl = "http://server.ch/ivy";
    String startLink = appUrl + "/pro/acme/doit.ivp";

    // different illegal cases
    Assert.assertFalse(RiaClientPreferences.setSessionId(appUrl, null));
    Assert.assertFalse(RiaClientPreferences.setSessionId(null, "dummy"));
    Assert.assertFalse(RiaClientPreferences.setSessionId(null, null));

    Assert.assertNull(RiaClientPreferences.getSessionId(null));
    
    
    // valid cases 
    String session1 = GuidUtil.generateID();
    boolean ok = RiaClientPreferences.setSessionId(appUrl, session1);
    Assert.assertTrue("Adding of sessionId failed (check err output)", ok);
    Assert.assertEquals(session1, RiaClientPreferences.getSessionId(appUrl));
    // startLink only begins with appUrl, so this checks the prefix lookup rather than an exact
    // key.
    Assert.assertEquals(session1, RiaClientPreferences.getSessionId(startLink));
    

    // set other session id
    String session2 = GuidUtil.generateID();
    // A second id for the same URL replaces the first one under the same key.
    ok = RiaClientPreferences.setSessionId(appUrl, session2);
    Assert.assertTrue("Adding of sessionId failed (check err output)", ok);
    Assert.assertEquals(session2, RiaClientPreferences.getSessionId(appUrl));
    Assert.assertEquals(session2, RiaClientPreferences.getSessionId(startLink));
        
   }
  
  @Test
  public void testAddLastUsage() throws Exception
  {
    // different illegal cases
    Assert.assertFalse(RiaClientPreferences.setLastUsage(null));
    
    Assert.assertEquals(Long.valueOf(-1), Long.valueOf(RiaClientPreferences.getLastUsage(null)));

    // valid cases
    // - unknown session
    String session1 = GuidUtil.generateID();
    boolean ok = RiaClientPreferences.setLastUsage(session1);
    Assert.assertFalse("Setting of last usage must fail, because session is not known", ok);
    
    // - known session
    RiaClientPreferences.setSessionId("dummyUrl", session1); // set known session
    ok = RiaClientPreferences.setLastUsage(session1);
    Assert.assertTrue("Adding of sessionId failed (check err output)", ok);
    long lastUsage = RiaClientPreferences.getLastUsage(session1);
    // Allows 100 ms between stamping and this check.
    Assert.assertTrue("Last usage must be current", System.currentTimeMillis() - lastUsage < 100 );
  }
 
  @Test
  public void testGetValidSessionId() throws Exception
  {
    String appUrl = "http://server.ch/ivy";
    String startLink = appUrl + "/pro/acme/doit.ivp";
    
    String session1 = GuidUtil.generateID();
    Assert.assertNull(RiaClientPreferences.getValidSessionId(null));
    RiaClientPreferences.setSessionId(appUrl, session1);
    // setSessionId alone writes no timestamp, so getLastUsage gives -1 and the id is not reused.
    Assert.assertNull("No valid session expected for startLink because there should be no time stamp", 
        RiaClientPreferences.getValidSessionId(startLink));
    RiaClientPreferences.setLastUsage(session1);
    Assert.assertEquals("Expected valid session for startLink because there should be a time stamp", 
        session1, RiaClientPreferences.getValidSessionId(startLink));
    // Three seconds exceed the default two-second reuse limit, so the stamp becomes too old.
    waitSomeTime(3);
    Assert.assertNull("No valid session expected for startLink because there's only an expired time stamp", 
        RiaClientPreferences.getValidSessionId(startLink));
    // A fresh stamp makes the same stored id valid again.
    RiaClientPreferences.setLastUsage(session1);
    Assert.assertEquals("Expected valid session for startLink because there should be a time stamp", 
        session1, RiaClientPreferences.getValidSessionId(startLink));
  }
  
  @Test
  public void testClearStore() throws Exception
  {
    String appUrl = "http://server.ch/ivy";
    String startLink = appUrl + "/pro/acme/doit.ivp";
    
    String session1 = GuidUtil.generateID();
    // Runs on an empty store, where it must simply find nothing to remove.
    RiaClientPreferences.clearSessionStore(1);
    RiaClientPreferences.setSessionId(appUrl, session1);
    RiaClientPreferences.setLastUsage(session1);
    
    // check without removing anything
    Assert.assertNotNull("Session expected", RiaClientPreferences.getSessionId(startLink));
    long lastUsage = RiaClientPreferences.getLastUsage(session1);
    Assert.assertTrue("Last usage expected", lastUsage >= 0);
    // The stamp is well under one second old, so nothing expires yet.
    RiaClientPreferences.clearSessionStore(1);
    // check without removing anything (still there)
    Assert.assertNotNull("Session (still) expected", RiaClientPreferences.getSessionId(startLink));
    lastUsage = RiaClientPreferences.getLastUsage(session1);
    Assert.assertTrue("Last usage (still) expected", lastUsage >= 0);
    
    // wait some time until session is due...
    waitSomeTime(2);
    RiaClientPreferences.clearSessionStore(1);
    // check removal
    Assert.assertNull("Session NOT expected", RiaClientPreferences.getSessionId(startLink));
    lastUsage = RiaClientPreferences.getLastUsage(session1);
    Assert.assertTrue("Last usage NOT expected", lastUsage < 0);
  }
  
  private void waitSomeTime(int sec) throws InterruptedException
  {
    long start = System.currentTimeMillis();
    // Sleeps in whole seconds until at least sec seconds have passed, so the wait is never shorter
    // than requested.
    while (System.currentTimeMillis() - start < sec * 1000)
    {
      Thread.sleep(1000);
    }
  }

  
}
