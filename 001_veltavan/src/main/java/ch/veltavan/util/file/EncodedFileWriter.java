package ch.veltavan.util.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Convenience class for writing character files which uses a given text
 * encoding.
 * 
 * @see java.io.FileWriter
 * @see OutputStreamWriter
 */
public class EncodedFileWriter extends BufferedWriter implements IEncoding
{
   public EncodedFileWriter(File file, String encoding)
      throws IOException
   {
      // Creates the file or truncates an existing one. An unsupported encoding name throws
      // UnsupportedEncodingException.
      super(new OutputStreamWriter(new FileOutputStream(file), encoding));
   }

}
