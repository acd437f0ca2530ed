package ch.veltavan.util.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Convenience class for reading character files which uses a given text
 * encoding.
 * 
 * @see java.io.FileReader
 * @see InputStreamReader
 */
public class EncodedFileReader extends BufferedReader implements IEncoding
{
   public EncodedFileReader(File file, String encoding)
      throws IOException
   {
      // The encoding must be a charset name the JVM supports, otherwise
      // UnsupportedEncodingException (an IOException) is thrown.
      super(new InputStreamReader(new FileInputStream(file), encoding));
   }

}
