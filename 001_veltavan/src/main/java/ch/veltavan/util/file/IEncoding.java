package ch.veltavan.util.file;

/**
 * Convenience interface for using same encoding names for at different
 * classes.
 */
public interface IEncoding
{
   /**
    * Values are passed to java.io readers and writers as charset names.
    */
   public final static String UTF_8 = "UTF-8";
   public final static String ISO_8859_1 = "ISO-8859-1";
   /**
    * Alias with the same value as ISO_8859_1.
    */
   public final static String LATIN_1 = "ISO-8859-1";
   public final static String WINDOWS_1252 = "WINDOWS-1252";
   public final static String ASCII = "ASCII";
   public final static String US_ASCII = "US-ASCII";

}
