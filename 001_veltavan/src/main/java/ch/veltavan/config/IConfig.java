package ch.veltavan.config;

import java.util.List;
import java.util.Set;

/**
 * Configuration content.
 */
public interface IConfig
{
  /**
   * LONG and BOOLEAN entries still hold their text, so asString() works on them. NO_VALUE marks an
   * entry that does not exist.
   */
  static enum Type
  {
    STRING, LONG, BOOLEAN, OBJECT, ARRAY, NO_VALUE
  }

  /**
   * Returns the child for the given path.
   * 
   * @param namePath the path to the config entry
   * @return the config entry which is never null. If no config value exists for the given name the returned config does not have a value but
   *         can be used to fetch the children and to call {@link #asBoolean()} or other "as" methods.
   */
  IConfig path(String namePath);

  /**
   * Returns the size of this object config.
   * 
   * @return number of child items
   */
  int size();

  /**
   * Returns the names of this object config.
   * 
   * @return child names
   */
  Set<String> names();

  /**
   * Returns the children. If the type of this element is ARRAY the children are returned in the correct order.
   * 
   * @return all of the children of this config element
   */
  List<IConfig> children();

  /**
   * @return true if this config entry exists, false if its type is {@link Type#NO_VALUE}.
   */
  boolean hasValue();

  /**
   * Throws an exception if {@link #type()} is not {@link Type#LONG}.
   */
  void checkLong();

  /**
   * Returns the value as long, or 0L if there is no valid long value.
   */
  long asLong();

  /**
   * Returns the value as long, or the default value if there is no valid long value.
   */
  long asLong(long defaultValue);

  /**
   * Throws an exception if this has no value, or if the value is an object or array.
   */
  void checkString();

  /**
   * Returns the value, or an empty string if there is none.
   */
  String asString();

  /**
   * Returns the value, or the default value if there is none.
   */
  String asString(String defaultValue);

  /**
   * Throws an exception if {@link #type()} is not {@link Type#BOOLEAN}.
   */
  void checkBoolean();

  /**
   * Returns the value as boolean, or false if there is no valid boolean value.
   */
  boolean asBoolean();

  /**
   * Returns the value as boolean, or the default value if there is no valid boolean value.
   */
  boolean asBoolean(boolean defaultValue);

  /**
   * Throws an exception if this will not return a valid enum value.
   */
  <T extends Enum<T>> void checkEnum(Class<T> enumClass);

  /**
   * Returns the matching enum constant (case-insensitive), or the default value if none matches.
   */
  <T extends Enum<T>> T asEnum(Class<T> enumClass, T defaultValue);
  
  /**
   * @return the type of this config entry 
   */
  Type type();

}
