/*
 * Builds an identifier from a string by keeping ASCII letters, digits and underscores, mapping the
 * umlauts Ä, Ö, Ü, ä, ö and ü to their base letters, and dropping every other character.
 */
package ch.veltavan.util;

public class NameConverter
{
  public static String makeIdentifier(String in)
  {
    StringBuilder buf = new StringBuilder();

    for (int idx=0; idx<in.length(); idx++)
    {
      char ch1 = in.charAt(idx);

      // Example: "Größe 1" becomes "Groe1", because ö maps to o while ß and the space are dropped.
      if (('a'<=ch1 && ch1<='z') ||
          ('A'<=ch1 && ch1<='Z') ||
          ('0'<=ch1 && ch1<='9') ||
          ('_'==ch1))
      {
        buf.append(ch1);
      }
      else if ('Ü'==ch1)
      {
        buf.append("U");
      }
      else if ('Ä'==ch1)
      {
        buf.append("A");
      }
      else if ('Ö'==ch1)
      {
        buf.append("O");
      }
      else if ('ü'==ch1)
      {
        buf.append("u");
      }
      else if ('ä'==ch1)
      {
        buf.append("a");
      }
      else if ('ö'==ch1)
      {
        buf.append("o");
      }
    }

    return buf.toString();
  }
}
