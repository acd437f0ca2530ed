/*
 * Wraps one mutable boolean, false unless the constructor is given another value, so every holder
 * of the same instance sees each change.
 */
package ch.veltavan.util;

public class Flag
{
  private boolean value;

  public Flag(boolean initValue)
  {
    value = initValue;
  }

  public Flag()
  {
    value = false;
  }

  public void setValue(boolean newValue)
  {
    value = newValue;
  }

  public boolean getValue()
  {
    return value;
  }

  /**
   * Object.toString overwritten.
   *
   * @return string representation of the Flag instance.
   */
  @Override
  public String toString()
  {
    return value ? "Flag(true)" : "Flag(false)";
  }
}
