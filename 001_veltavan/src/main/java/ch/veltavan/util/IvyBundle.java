package ch.veltavan.util;

import ch.veltavan.log.Logger;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class IvyBundle
{

  private static final Logger LOGGER = Logger.getClassLogger(IvyBundle.class);
  private ResourceBundle resBundle;
  private String baseName;
  private ClassLoader classLoader = null;

  public IvyBundle(String _baseName, ClassLoader _classLoader) throws MissingResourceException
  {
    this(_baseName, Locale.getDefault(), _classLoader);
  }

  public IvyBundle(String _baseName, Locale locale)
  {
    this(_baseName, locale, null);
  }

  /**
   * Load failures are logged, not thrown, and leave resBundle null. A null locale falls back to
   * the default locale. A null class loader uses ResourceBundle.getBundle without one.
   */
  public IvyBundle(String _baseName, Locale locale, ClassLoader _classLoader)
  {
    classLoader = _classLoader;
    try
    {
      if (locale == null)
      {
        locale = Locale.getDefault();
      }

      if (classLoader != null)
      {
        resBundle = ResourceBundle.getBundle(_baseName, locale, classLoader);
      }
      else
      {
        resBundle = ResourceBundle.getBundle(_baseName, locale);
      }
      assert (resBundle != null) : "bundle must exist";
    }
    catch (Throwable th)
    {
      LOGGER.warn("Exception occured", th);
    }
    baseName = _baseName;
  }

  /**
   * Returns the String value of the given key in the given ResourceBundle,
   * or the key itself if it cannot be found.
   * 
   * @return String
   */
  public String getString(String key)
  {
    try
    {
      // With no bundle loaded, the NullPointerException is caught below too, so every key is
      // returned unchanged.
      return resBundle.getString(key);
    }
    catch (Throwable ex)
    {
      LOGGER.warn(new StringBuilder()
              .append("Key ") //$NON-NLS-1$
              .append(key)
              .append(" not found in IvyBundle ") //$NON-NLS-1$
              .append(baseName)
              .append(". stackTrace[6](") //$NON-NLS-1$
              .append(ex.getStackTrace().length > 6 ? ex.getStackTrace()[6] : null)
              .append(")").toString()); //$NON-NLS-1$
      return key;
    }
  }

  /**
   * Returns the String value of the given key in the given ResourceBundle.
   * 
   * @return String
   * @throws MissingResourceException
   *           if a matching String could not be found.
   */
  public String getStringOrException(String key) throws MissingResourceException
  {
    try
    {
      // A missing bundle is reported as a missing key rather than a NullPointerException.
      if (resBundle == null)
      {
        throw new MissingResourceException(new StringBuilder()
                .append("Key ") //$NON-NLS-1$
                .append(key)
                .append(" not found in ResourceBundle ") //$NON-NLS-1$
                .append(baseName)
                .append('.').toString(),
                baseName, key);
      }
      return resBundle.getString(key);
    }
    catch (MissingResourceException ex)
    {
      // Rethrown with a message that names the key and the base name. The class name comes from
      // the original exception.
      throw new MissingResourceException(new StringBuilder()
              .append("Key ") //$NON-NLS-1$
              .append(key)
              .append(" in class ") //$NON-NLS-1$
              .append(ex.getClassName())
              .append(" not found in ResourceBundle ") //$NON-NLS-1$
              .append(baseName)
              .append('.').toString(),
              ex.getClassName(), key);
    }
    catch (Throwable th)
    {
      // Other failures also become MissingResourceException. This includes ClassCastException when
      // the value is not a String.
      throw new MissingResourceException(new StringBuilder()
              .append("Key ") //$NON-NLS-1$
              .append(key)
              .append(" not found in ResourceBundle ") //$NON-NLS-1$
              .append(baseName)
              .append('.').toString(),
              baseName, key);
    }
  }

  /**
   * Returns the ResourceBundle which this IvyBundle references.
   * 
   * @return ResourceBundle
   */
  public ResourceBundle getResourceBundle()
  {
    return resBundle;
  }

  /**
   * Returns the Locale of this IvyBundle, or the default Locale if no bundle was loaded.
   * 
   * @return Locale
   */
  public Locale getLocale()
  {
    if (resBundle != null)
    {
      // This is the locale of the bundle actually found. It can be a fallback of the requested
      // one, for example de for de_CH.
      return resBundle.getLocale();
    }
    LOGGER.warn(new StringBuilder()
            .append("resBundle is null: ").append(baseName).toString()); //$NON-NLS-1$

    return Locale.getDefault();
  }

}
