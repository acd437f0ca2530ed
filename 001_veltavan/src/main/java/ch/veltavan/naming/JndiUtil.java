package ch.veltavan.naming;

import com.sun.jndi.toolkit.url.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

public class JndiUtil
{
  /**
   * A null context does nothing, and any NamingException from close is dropped.
   */
  public static void closeQuietly(Context context)
  {
    try
    {
      JndiUtil.close(context);
    }
    catch (NamingException ex)
    {
      // closing is quietly
    }
  }

  public static void close(Context context) throws NamingException
  {
    if (context != null)
    {
      context.close();
    }
  }

  public static void close(NamingEnumeration<?> ne) throws NamingException
  {
    if (ne != null)
    {
      ne.close();
    }
  }

  /**
   * Escapes a value to use inside an attribute filter.
   *
   * @param attributeValue
   * @return the escaped attribute value or <code>null</code> if the given value is
   * <code>null</code>
   */
  public static String escapeFilterAttributeValue(String attributeValue)
  {
    if (attributeValue == null)
    {
      return null;
    }

    // The capacity is only a starting size; the builder grows if more escapes are needed.
    StringBuilder escapedValue = new StringBuilder(attributeValue.length() + 10); // for our usage 10 additionally chars are enough
    for (char c : attributeValue.toCharArray())
    {
      switch (c)
      {
        case '*':
        case ')':
        case '(':
        case '\\':
        case '\0':
          // Each special char becomes a backslash plus two lowercase hex digits: '*' to \2a, '('
          // to \28, ')' to \29, '\' to \5c. Only NUL is below 0x10 and needs the padding, giving
          // \00.
          escapedValue.append('\\'); // create escaped char like \2a
          if (c < 0x10)
          {
            escapedValue.append('0');
          }
          escapedValue.append(Integer.toHexString(c));
          break;
        default:
          escapedValue.append(c);
          break;
      }
    }
    return escapedValue.toString();
  }

  public static String getAttributeValue(Attributes attributes, String attributeName) throws NamingException
  {
    Attribute attribute = attributes.get(attributeName);
    if (attribute == null)
    {
      return null;
    }
    // Only the first value of a multi-valued attribute is read.
    Object value = attribute.get();
    if (value instanceof byte[])
    {
      // Binary values become uppercase hex, for example {0x0a, 0xff} gives "0AFF".
      return Hex.encodeHexString((byte[]) value, false);
    }
    return value.toString(); // For all other types use toString
  }

  /**
   *
   * @param attributeName
   * @return true if the attribute name can be used reasonable for LDAP requests, else false
   */
  public static boolean isValidJndiAttributeName(String attributeName)
  {
    return StringUtils.isNotBlank(attributeName);
  }

  private static DirContext openDirContext(Hashtable<?, ?> environment) throws NamingException
  {
    return new InitialDirContext(environment);
  }

  private static LdapContext openLdapContext(Hashtable<?, ?> environment) throws NamingException
  {
    return new InitialLdapContext(environment, null); // null -> no controls
  }

  public static DirContext openDirContext(JndiConfig jndiConfig) throws NamingException
  {
    return openDirContext(jndiConfig.createEnvironment());
  }

  public static LdapContext openLdapContext(JndiConfig jndiConfig) throws NamingException
  {
    return openLdapContext(jndiConfig.createEnvironment());
  }

  /**
   * Fixes an LDAP url with wrongly encoded characters like <tt>è</tt> before passing it to {@link JndiConfig}.
   *
   * @param wrongEncodedLdapUrl
   * @return the fixed ldap url (special characters are escaped 'à' -> '%C3%A0')
   */
  public static String fixWrongEncodedLdapUrl(String wrongEncodedLdapUrl)
  {
    // A null URL throws NullPointerException.
    StringBuilder builder = new StringBuilder(wrongEncodedLdapUrl.length() + 20);
    for (int pos = 0; pos < wrongEncodedLdapUrl.length(); pos++)
    {
      char c = wrongEncodedLdapUrl.charAt(pos);
      if (!isLegalLdapUrlCharacter(c))
      {
        try
        {
          // Each illegal char, or surrogate pair, is encoded on its own as UTF-8 percent bytes, for
          // example 'à' gives "%C3%A0".
          String character = c + "";
          if (Character.isHighSurrogate(c) && pos + 1 < wrongEncodedLdapUrl.length())
          {
            character += wrongEncodedLdapUrl.charAt(++pos);
          }
          builder.append(UrlUtil.encode(character, "UTF8"));
        }
        catch (UnsupportedEncodingException ex)
        {
          // UTF-8 is always available in Java, so this is not expected to happen.
          throw new RuntimeException(ex);
        }
      }
      else
      {
        builder.append(c);
      }
    }

    return builder.toString();
  }

  private static boolean isLegalLdapUrlCharacter(char c)
  {
    // '%' and '\' count as legal, so sequences that are already escaped pass through unchanged.
    final String LEGAL_CHARS = "=,+;.'-@&/$_()!~*:?\\%";
    if (c >= 'a' && c <= 'z'
    || c >= 'A' && c <= 'Z'
    || c >= '0' && c <= '9'
    || LEGAL_CHARS.indexOf(c) >= 0)
    {
      return true;
    }
    return false;
  }
}
