package ch.veltavan.net;

import java.net.MalformedURLException;

/**
 * Url parser to check the parts of an url.
 * 
 */
public class UrlParser
{
  private java.util.regex.Pattern pattern;
  private java.util.regex.Matcher matcher;

  /**
   * Construct parser of an url
   * 
   * @param url
   *          string representation of an url
   * @throws MalformedURLException
   *           if the url contains syntactical faults
   */
  public UrlParser(String url) throws MalformedURLException
  {
    // Protocol is letters only, host is letters, digits, dot, underscore or hyphen, port is
    // optional digits, and the file is everything after the first slash. Both protocol and host
    // may be empty, so "://" matches.
    pattern = java.util.regex.Pattern.compile("([a-zA-Z]*)://([a-zA-Z0-9._-]*)(?::([0-9]+))?(?:/(.*))?"); //$NON-NLS-1$
    matcher = pattern.matcher(url);

    // matches() requires the whole string to fit, and it sets up the groups every getter reads.
    if (!matcher.matches())
    {
      throw new MalformedURLException();
    }
  }

  /**
   * 
   * @param url
   *          string representation of an url
   * @return a new instance of an url parser
   * @throws MalformedURLException
   *           if the url contains syntactical faults
   */
  public static UrlParser parse(String url) throws MalformedURLException
  {
    return new UrlParser(url);
  }

  /**
   * Remember the regex pattern with the definitions for 4 groups.
   * <table border="1" cellpadding="3">
   * <tr>
   * <th align="left">Number</th>
   * <th align="left">Description</th>
   * </tr>
   * <tr>
   * <td align="right"> 1</td>
   * <td>Protocol</td>
   * </tr>
   * <tr>
   * <td align="right"> 2</td>
   * <td>Host</td>
   * </tr>
   * <tr>
   * <td align="right"> 3</td>
   * <td>Port</td>
   * </tr>
   * <tr>
   * <td align="right"> 4</td>
   * <td>File</td>
   * </tr>
   * </table>
   * 
   */

  /**
   * Gets the protocol part of an url. The protocol is group 1 of the pattern.
   * 
   * @return protocol of this url
   */
  public String getProtocol()
  {
    String protocol = matcher.group(1);
    if (protocol == null)
    {
      return ""; //$NON-NLS-1$
    }
    else
    {
      return protocol;
    }
  }

  /**
   * Gets the host part of an url. The host is group 2 of the pattern.
   * 
   * @return host of this url
   */
  public String getHost()
  {
    String host = matcher.group(2);
    if (host == null)
    {
      return ""; //$NON-NLS-1$
    }
    else
    {
      return host;
    }
  }

  /**
   * Gets the port of an url. The port is group 3 of the pattern.
   * 
   * @return port of this url or -1 if this url hasn't a port
   */
  public int getPort()
  {
    String port = matcher.group(3);
    // Group 3 is null without a port; when present it holds only digits, but a value too large for
    // an int makes parseInt throw NumberFormatException.
    if (port == null || port.trim().length() == 0)
    {
      return -1;
    }
    else
    {
      return Integer.parseInt(port);
    }
  }

  /**
   * Gets the file part of an url. The file is group 4 of the pattern
   * 
   * @return file of this url
   */
  public String getFile()
  {
    String file = matcher.group(4);
    if (file == null)
    {
      return ""; //$NON-NLS-1$
    }
    else
    {
      return file;
    }
  }

}
