package ch.veltavan.util.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Implementation of interface FilenameFilter
 * Accepts those files which are ending with the defined term
 */
public class SimpleFilenameFilter implements FilenameFilter 
{
   private String suffix   = "";
   
   /**
    * Constructor of the interface that filters all filenames except the ones ending with suffix
    * @param _suffix the suffix (termination) pattern 
    */
    public SimpleFilenameFilter(String _suffix)
    {
       // A null suffix makes accept() throw NullPointerException. An empty suffix accepts every
       // name.
       suffix = _suffix;
    }

   /**
    * accepts filenames ending with suffix
    */
   public boolean accept(File dir, String name) 
   {
      // Case-sensitive match; the directory argument is ignored.
      return name.endsWith(suffix);  
   }
}
