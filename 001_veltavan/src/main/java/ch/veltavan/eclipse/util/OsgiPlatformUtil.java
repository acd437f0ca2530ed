package ch.veltavan.eclipse.util;

import java.io.File;

import org.apache.commons.lang3.SystemUtils;

/**
 * Collection of usefull OSGi platform helper methods
 */
public class OsgiPlatformUtil
{
  private OsgiPlatformUtil()
  {
  }

  /**
   * @return the directory including configuration, library and product jars or <code>null</code> if
   *         not able to detect
   */
  public static File getOsgiInstallArea()
  {
    final String FILE_PREFIX = "file:";
    String area = System.getProperty("osgi.install.area", null);
    if (area != null)
    {
      // Strips the "file:" prefix and, on Windows, the leading slash: "file:/C:/ivy/" becomes
      // "C:/ivy/". Values without the prefix are used as given.
      if (area.startsWith(FILE_PREFIX))
      {
        area = area.substring(FILE_PREFIX.length());
        if (SystemUtils.IS_OS_WINDOWS)
        {
          // remove prepending / on windows
          area = area.startsWith("/") ? area.substring(1) : area;
        }
      }
      return new File(area);
    }
    return null;
  }

}
