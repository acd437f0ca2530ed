/*
 * Command-line launcher that downloads the JNLP document behind an HTTP link, saves it as a
 * temporary .jnlp file and has the desktop open it with the default application. The constructor
 * performs the whole run in a fixed order. The base class parses switches, and readArgs takes the
 * link. Then come the JRE check, URL building with an optional stored session id, the download and
 * its content check, removal of day-old session data, and storing the session id found in the JNLP
 * text. Last, the file is written and opened. Every failure reports through error and ends the
 * process via printHelpAndExit, so each step may assume the earlier ones succeeded.
 * java.awt.Desktop is reached only through reflection in DesktopAccess.
 */
package ch.veltavan.util.jnlp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Retrieves the JNLP file behind a link and starts it with the default application.
 */
public class StartJnlpLink extends AbstractSimpleConsoleApplication
{
  private static final String VERSION = "1.1";
  
  /**
   * Assigned by readArgs while the superclass constructor runs; it must keep no initializer,
   * because a field initializer would run afterwards and overwrite the parsed link.
   */
  private String link;
  
  public StartJnlpLink(String[] args)
  {
    super(args, StartJnlpLink.class.getSimpleName() + " Version " + VERSION);
    checkJreVersion();
    debug("Running " + StartJnlpLink.class.getSimpleName() + (isDebug() ? " in debug mode " : " ") + 
        "with " + link + ".");

    // build URL of link
    URL url = getUrl(link);
    // read content of link
    List<String> content = getContent(url);
    // got content?
    debug("Read " + content.size() + " lines of content.");
    // Runs before any session data is changed, so a non-JNLP response exits without touching the
    // preferences store.
    checkContent(content);

    // ok, we got a sucessful response :-)
    // remove expired session data
    removeOldSessionData();

    // retrieve sessionId and store it for later reuse
    String[] params = getSessionId(content);
    // Both stay null when no line carries a matching codebase with a jsessionid, and
    // storeSessionId then does nothing.
    String appUrl    = params == null ? null : params[0];
    String sessionId = params == null ? null : params[1];
    storeSessionId(appUrl, sessionId);
    
    // got content, but must check what to do with it...
    File jnlpFile = writeFile(content);
    debug("Written content to temporary JNLP file: " + jnlpFile);
    
    // start JNLP file with default application
    openJnlp(jnlpFile);
    debug("Opening " + jnlpFile + " with default application.");
    debug("Done.");
  }
  
  @Override
  protected void readArgs(List<String> args)
  {
    super.readArgs(args);

    // Checked after super.readArgs removed the recognized switches, so only non-switch arguments
    // count here.
    if (args.isEmpty())
    {
      error("Missing <link> argument! Don't know what to start. Program will exit.");
      printHelpAndExit(true, true);
    }

    // Only the first remaining argument is used; any further ones are ignored.
    link = args.get(0);
  }
  
  private static String[] getSessionId(List<String> content)
  {
    Pattern pattern = Pattern.compile(".*?codebase=\"(.*?://.*?/ivy/pro/[^/]+/).*;jsessionid=([a-fA-F0-9]+)\".*");
    
    for (String line : content)
    {
      Matcher matcher = pattern.matcher(line);
      if (matcher.matches())
      {
        return new String[] { matcher.group(1), matcher.group(2)};
      }
    }
    return null;
  }

  private void checkContent(List<String> content)
  {
    // Accepts the response when either of its first two lines contains jnlp in any case; an empty
    // or one-line response always fails, and the exit is silent unless debug is on.
    if (content.size() < 2
        || (!content.get(0).toLowerCase().contains("jnlp")
          && !content.get(1).toLowerCase().contains("jnlp")) )
    {
      debug("Retrieved content does not seem to be a JNLP file (request was probably " +
      "redirected to existing application). Exiting...");
      printHelpAndExit(false, true);
    }
  }
  
  /** 
   * Checks whether required methods are NOT supported. Rather than using Java's getVersion-replacement
   * (i.e. parsing value of id=java.version property), just load java.awt.Desktop.
   */
  private void checkJreVersion()
  {
    try
    {
      // The class is only looked up; the constant is a compile-time string, so reading it does not
      // run DesktopAccess's static block.
      Class.forName(DesktopAccess.DESKTOP_CLASSNAME);
    }
    catch (ClassNotFoundException e)
    {
      error("You need at least Java (JRE) 1.6 to run this program.");
      printHelpAndExit(false, true);
    }
  }

  private void openJnlp(File jnlpFile)
  {
    if (!jnlpFile.getName().endsWith(".jnlp"))
    {
      error("Filename must end with '.jnlp', but was '" + jnlpFile.getName() + "'.");
      printHelpAndExit(false, true);
    }
    
    if (!DesktopAccess.isDesktopSupported())
    {
      error("Desktop class is not supported on this platform.");
      printHelpAndExit(false, true);
    }
    
    // DesktopAccess.open rethrows the invoked method's own exception, so the specific catches see
    // the real IOException or SecurityException, and Exception takes reflection failures and
    // everything else.
    try
    {
      DesktopAccess.open(jnlpFile);
    }
    catch (UnsupportedOperationException e)
    {
      error("Desktop.open() is not supported on this platform.");
      printHelpAndExit(false, true);
    }
    catch (IOException e)
    {
      error("There is no associated application for file '" +  jnlpFile + "'.");
      printHelpAndExit(false, true);
    }
    catch (SecurityException e)
    {
      error("Security permissions are not sufficient to start '" +  jnlpFile 
            + "' with default application.");
      printHelpAndExit(false, true);
    }
    catch (Exception e)
    {
      error("Unexpected error when trying to start '" +  jnlpFile 
      + "'.");
      printHelpAndExit(false, true);
    } 
    
  }

  private File writeFile(List<String> content)
  {
    BufferedWriter w = null;
    File jnlpFile = null;
    try
    {
      // Creates a new empty file in the system temp directory whose name starts with temp and ends
      // with .jnlp, with a generated part in between.
      jnlpFile = File.createTempFile("temp", ".jnlp");
      // FileWriter uses the platform default encoding, as does the reader in getContent; each line
      // is written with the platform line separator.
      w = new BufferedWriter(new FileWriter(jnlpFile));
      for (String line : content)
      {
        w.write(line);
        w.newLine();
      }
    }
    catch (IOException e)
    {
      // jnlpFile is still null only when createTempFile itself failed, which selects the message.
      if (jnlpFile == null)
      {
        error("Could not create temporary JNLP file.");
      }
      else
      {
        error("Could not write to temporary JNLP file '" +  jnlpFile + "'.");
      }
      printHelpAndExit(false, true);
    }
    finally
    {
      try
      {
        if (w != null) w.close();
      }
      catch (IOException e)
      {
        error(e.toString());
        printHelpAndExit(false, true);
      }
    }
    return jnlpFile;
  }

  /**
   * Returns the contents from URL as a list of lines (as Strings).
   * Exits application on error with a helpful message.
   * @param url
   * @return the lines read from the URL
   */  
  private List<String> getContent(URL url)
  {
    List<String> lines = new ArrayList<String>();
    BufferedReader r = null;
    try
    {
      // This setter is static, so redirects are enabled for every HttpURLConnection in the JVM.
      HttpURLConnection.setFollowRedirects(true);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      conn.setUseCaches(false);

      // Only status 200 is accepted, and the exit happens before any content is read.
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
      {
        error("Connection error (" + conn.getResponseMessage() +
            "). Is process engine running and link accessible?");
        printHelpAndExit(false, true);
      }
      
      Object content = conn.getContent();
      // If the content is not a stream, lines stays empty, and checkContent exits afterwards.
      if (content instanceof InputStream)
      { // got content, but must check what to do with it...
        debug("Reading content of '" + url + "'...");
        
        r = new BufferedReader(new InputStreamReader((InputStream) content));
        String line;
        while ((line = r.readLine()) != null)
        {
          lines.add(line);
          debug(line);
        }
      }
    }
    catch (IOException ex)
    {
      // An UnknownServiceException with this message on a link that already carries a jsessionid
      // ends the run with only a debug line; any other I/O error is shown to the user.
      if (ex instanceof UnknownServiceException && "no content-type".equals(ex.getMessage())
            && url.toExternalForm().contains(";jsessionid="))
      { // new RIA app in existing session
        debug("Opened a new RIA application in existing session. Exiting...");
      }
      else
      {
        error("Resource at '" + url + "' could not be retrieved or read (" + ex + ").");
      }
      printHelpAndExit(false, true);
    }
    finally
    {
      try
      {
        if (r != null) r.close();
      }
      catch (IOException e)
      {
        error(e.toString());
        printHelpAndExit(false, true);
      }
    }
    
    return lines;
  }
  
  private URL getUrl(String startLink)
  {
    // Url must be valid... checks protocol prefix (http://)
    if (!startLink.toLowerCase().startsWith("http://"))
    {
      error("<link> must be a HTTP-URL.");    
      printHelpAndExit(false, true);
    }
    
    // check Preferences for previous session
    String sessionId = findPreviousSessionId(startLink);
    if (sessionId != null)
    { // append sessionId
      int cut = startLink.lastIndexOf('?');
      if (cut > 0)
      { // right before '?'
        String url  = startLink.substring(0, cut);
        String args = startLink.substring(cut);
        startLink = url + ";jsessionid=" + sessionId + args;
      }
      else
      { // after url
        startLink += ";jsessionid=" + sessionId;
      }
      debug("Found previous session id, adjusting link: " + startLink);
    }


    // Url must be valid...
    URL url = null;
    try
    {
      // Parsing happens after the splice, so the final link is what gets validated.
      url = new URL(startLink);
    }
    catch (MalformedURLException ex)
    {
      error("The provided link '" + startLink + "' is not a valid URL (" + ex + ").");
      printHelpAndExit(false, true);
    }
    
    return url;
  }

  private String findPreviousSessionId(String startLink)
  {
    return RiaClientPreferences.getValidSessionId(startLink);
  }

  /**
   * Stores sessionId information for given address.
   * A null address or sessionId results in a no-op.
   * @param appUrl
   * @param sessionId
   */
  private void storeSessionId(String appUrl, String sessionId)
  {
    if (appUrl == null || sessionId == null) return;

    debug("Storing session information: " + appUrl + " -> jsessionid=" + sessionId + ".");

    RiaClientPreferences.setSessionId(appUrl, sessionId);
  }

  private void removeOldSessionData()
  {
    // One day in seconds (60 * 60 * 24 = 86,400); entries never stamped with a last usage are
    // removed regardless of their age.
    RiaClientPreferences.clearSessionStore(60 * 60 * 24);
  }


  /**
   * <em>Try</em> Desktop access without importing java.awt.Desktop to avoid compile errors on platforms
   * that don't define that class.
   */
  private static class DesktopAccess
  {
    private static final String DESKTOP_CLASSNAME = "java.awt.Desktop";
    private static Class<?> desktopClass;
    private static Object desktopInstance;
    
    /**
     * Runs once on the first real use of DesktopAccess; on failure the fields stay null, so
     * isDesktopSupported returns false and open throws.
     */
    static 
    {
      try    
      {
        desktopClass    = Class.forName(DESKTOP_CLASSNAME);
        Method method   = desktopClass.getMethod("getDesktop");
        desktopInstance = method.invoke(null);
      }
      catch (Exception e)
      { // do nothing, errors handled in methods
      }
    }
    
    public static boolean isDesktopSupported()
    {
      try
      {
        Method isDesktopSupported = desktopClass.getMethod("isDesktopSupported");
        // Any reflection failure, including desktopClass still being null, counts as unsupported.
        return (Boolean) isDesktopSupported.invoke(null);
      }
      catch (Exception ex)
      {
        return false;
      }
    }
    
    public static void open(File jnlpFile) throws Exception
    {
      Method open = desktopClass.getMethod("open", File.class);
      try
      {
        open.invoke(desktopInstance, jnlpFile);
      }
      catch (InvocationTargetException e)
      { // the caller tells the causes apart
        // Unwraps the reflective wrapper so callers see, for example, the IOException thrown by
        // Desktop.open; a cause that is an Error keeps the wrapper.
        throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
      }
    }
    
  }

  @Override
  protected void printHelp()
  {
    System.out.println(getClass().getSimpleName() + " Version " + VERSION + "\n"
        + "Usage:\n"
        + "  " + StartJnlpLink.class.getSimpleName() + " [-help] [-debug] [-nogui] <link>\n"
        + "Purpose:\n"
        + "  Retrieves the JNLP file at the given link location and starts it with the system's default application for '.jnlp' files.\n"
        + "Arguments:\n"
        + "  <link> must be a HTTP-URL that points to the contents of a valid JNLP file ((e.g. an URL to a ../ivy/pro/../myProcessStart.ivp)\n"
        + "Switches:\n"
        + "  -debug prints some verbose debug output\n"
        + "  -nogui do not show (error) dialogs, only print to console\n"
        + "  -help prints this text");
  }
  

  public static void main(String[] args)
  {
    // All work, including exiting on failure, happens inside the constructor; the instance itself
    // is not kept.
    new StartJnlpLink(args);
  }
  
}
