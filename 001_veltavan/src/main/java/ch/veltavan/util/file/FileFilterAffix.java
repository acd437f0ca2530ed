package ch.veltavan.util.file;

import java.io.File;
import java.io.FileFilter;

/**
 * A File-Filter which accepts a File if the filename has one of the given 
 * praefixes and one of the given suffixes.    
 */
public class FileFilterAffix implements FileFilter
{
  private String[] sList; // suffix
  private String[] pList; // prefix
  private boolean noCase; // ignore case
  private boolean fullName = false;

  /**
   * creates one or none praefix with none or one suffix.
   * Use null as value to ignore the particular affix.
   * @param praefix
   * @param suffix
   */
  public FileFilterAffix(String praefix, String suffix, boolean caseInsensitive)
  {
    this(praefix == null ? null : new String[]{praefix}, suffix == null ? null : new String[]{suffix}, caseInsensitive);
  }
  
  /**
   * Constructor with two lists of filename affixes.
   * You may use one multicharacter affix for praefix and suffix (f.e. "temp")
   * or one content affix (f.e. "XYZ_") and one type affix (f.e. ".doc").
   * @param praefixes a array of praefixes or null if none is defined
   * @param suffixes a array of suffixes or null if none is defined
   * @param caseInsensitive If true the filter ignores the case of affix characters 
   */
  public FileFilterAffix(String[] praefixes, String[] suffixes, boolean caseInsensitive)
  {
    // Checked only with assertions enabled. Without them, two null lists make the filter accept
    // every file.
    assert praefixes != null || suffixes != null : "At least one praefix or suffix must be defined!"; 
    sList = suffixes;
    pList = praefixes;
    noCase = caseInsensitive;
    // Exact-name mode applies only with exactly one prefix and one suffix that are equal (compared
    // case-sensitively here). For example, ("temp", "temp") accepts "temp" but not "temp.doc".
    if (praefixes != null && praefixes.length == 1 && suffixes != null && suffixes.length == 1)
      fullName = praefixes[0].equals(suffixes[0]);
  }

  /**
   * @see java.io.FileFilter#accept(java.io.File)
   */
  public boolean accept(File f)
  {
    // With noCase, the name and each affix are lowercased before comparing.
    String name = noCase ? f.getName().toLowerCase() : f.getName();
    if (fullName) return name.equals(noCase ? pList[0].toLowerCase() : pList[0]); // prefix and suffix are the same
    
    // A null list matches any name. An empty array matches none, because its loop never runs and
    // the flag stays false.
    boolean pMatch = (pList==null); // no prefix list -> all prefixes accepted
    boolean sMatch = (sList==null); // no suffix list -> all suffixes accepted
    if (pList!=null)
      for (int i = 0; i < pList.length && !pMatch; i++) 
        pMatch = name.startsWith(noCase ? pList[i].toLowerCase() : pList[i]);
    if (sList!=null)
      for (int i = 0; i < sList.length && !sMatch; i++) 
        sMatch = name.endsWith(noCase ? sList[i].toLowerCase() : sList[i]);
    if (pMatch && sMatch) 
      return true;
    return false;
  }
}
