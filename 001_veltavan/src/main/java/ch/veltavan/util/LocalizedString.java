package ch.veltavan.util;

import java.util.Locale;

/**
 * Class to store used strings together with its used language.
 */
public class LocalizedString
{
  /**
   * Index 0 always holds the default language and the fallback value. Both arrays stay equal in
   * length.
   */
  private Locale[] languages;
  private String[] values;
  
  public LocalizedString(String defaultValue)
  {
    this(Locale.getDefault(), defaultValue);
  }
  
  public LocalizedString(Locale defaultLanguage, String defaultValue)
  {
    this.languages = new Locale[] {defaultLanguage};
    this.values = new String[] {defaultValue};
  }
  
  /**
   * Initializes the localized string with the given languages and values.
   * Duplicated values for different languages will be swiped out.
   * If the localized string for one language will be requested which do not
   * exist, it will be returned the first localized string.
   * @param _languages is an array of available languages
   * @param _values is an array of values for the languges 
   */
  public LocalizedString(Locale[] _languages, String[] _values)
  {
    // The asserts only run with assertions enabled. Otherwise, bad input surfaces later as an
    // exception.
    assert(_languages.length == _values.length):"Parameter _languages must have same length as parameter values";
    assert(_languages.length >= 1):"Parameter _languages must have at least one element";
    assert(_languages[0]!=null):"Parameter _languages[0] must not be null";
    assert(_values[0] != null):"Parameter _values[0] must not be null";
    
    int count = 1;
     
    for(int pos = 1; pos<_languages.length; pos++)
    {
      assert(_languages[pos]!=null):"Parameter _languages["+pos+"] must not be null";
      assert(_values[pos] != null):"Parameter _values["+pos+"] must not be null";

      // A value equal to the default is dropped, because lookups fall back to index 0 anyway. This
      // nulls entries in the caller's _values array. For example, [de,en,fr] with
      // ["Ja","Yes","Ja"] is stored as [de,en] with ["Ja","Yes"].
      if (_values[pos].equals(_values[0]))
      {
        _values[pos] = null;
        continue;
      }        
      count++;
    }

    values = new String[count];
    languages = new Locale[count];
    
    count = 0;
    for(int pos = 0; pos<_languages.length; pos++)
    {
      if (_values[pos] == null)
        continue;
      values[count] = _values[pos];
      languages[count] = _languages[pos];
      count++;
    }      
  }
  
  public String toString()
  {
    return values[0];
  }
  
  public String toString(Locale language)
  {
    // Lookup order is exact locale, then language only, then the default. For example, de_CH finds
    // a value stored for de.
    for(int pos = 0; pos<languages.length; pos++)
    {
      if (languages[pos].equals(language))
        return values[pos];
    }
    
    for(int pos = 0; pos<languages.length; pos++)
    {
      if (languages[pos].getLanguage().equals(language.getLanguage()))
        return values[pos];
    }    
    
    return values[0];
  }
  
  public Locale[] getAvailableLanguages()
  {
    // Returns the internal array, so changing it changes this object.
    return languages;
  }
  
  public Locale getDefaultLanguage()
  {
    return languages[0];
  }
  
  /**
   * Moves the given defaultLanguage on position 0 in the given languages
   * array. If the given default language do not exist in the languages array
   * the order will be unchanged.
   * @param languages
   * @param defaultLanguage
   * @return languages 
   */
  public static Locale[] orderLanguagesByDefault(Locale[] languages, Locale defaultLanguage)
  {
    assert(languages != null):"Parameter languages must not be null";
    assert(defaultLanguage != null):"Parameter defaultLanguage must not be null";
    
    // Swaps in place and returns the same array. Position 0 is the target, so the search starts at
    // 1.
    for (int pos=1; pos<languages.length; pos++)
    {
      if (languages[pos].equals(defaultLanguage))
      {
        languages[pos] = languages[0];
        languages[0] = defaultLanguage;
      }      
    }
    return languages;
  }
  
  public boolean equals(Object obj)
  {
    if (obj instanceof LocalizedString)
    {
      LocalizedString string = (LocalizedString) obj;
      if (languages.length == string.languages.length)
      {
        for(int pos = 0; pos<languages.length; pos++)
        {
          // The comparison depends on order. Index 0, the default, must match too.
          if (!languages[pos].equals(string.languages[pos]) || !values[pos].equals(string.values[pos]))
            return false;
        }
        return true;
      }
    }
    return false;
  }
  
  public int hashCode()
  {
    // A sum is independent of order. Equal objects share the same order, so their hash codes
    // agree.
    int hashCode = 1;
    for(int pos = 0; pos<languages.length; pos++)
    {
      hashCode += languages[pos].hashCode();
      hashCode += values[pos].hashCode();
    }
    return hashCode;
  }
}
