/*
 * A tree value that is either one long, boolean or string, or an ordered list of child slots that
 * may have names. Slots are kept in two parallel lists, names and slots, which always have the
 * same length because every add touches both. toString calls itself on each child, so it prints
 * the whole tree.
 */
package ch.veltavan.anything;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree value: a simple value (a long, a boolean or a string), or slots of further Anything
 * objects that are reached by a name or by their position.
 */
public class Anything
{
  private final Object value;
  /** The name of each slot, null for a slot without a name. */
  private final List<String> names = new ArrayList<>();
  private final List<Anything> slots = new ArrayList<>();

  /**
   * Creates an empty Anything.
   */
  public Anything()
  {
    this.value = null;
  }

  public Anything(long value)
  {
    this.value = value;
  }

  public Anything(boolean value)
  {
    this.value = value;
  }

  public Anything(String value)
  {
    this.value = value;
  }

  /**
   * Sets the slot with the given name, or adds it at the end.
   */
  public void put(String key, Anything value)
  {
    // A new name is appended at the end; an existing name keeps its position and only its value is
    // replaced.
    int pos = names.indexOf(key);
    if (pos < 0)
    {
      names.add(key);
      slots.add(value);
    }
    else
    {
      slots.set(pos, value);
    }
  }

  /**
   * Sets the slot at the given position; missing slots before it are added empty.
   */
  public void put(int index, Anything value)
  {
    // Pads up to the index, so put(3, x) on an empty Anything adds empty slots at 0, 1 and 2 and
    // then sets slot 3; a named slot replaced this way keeps its name, and a negative index skips
    // the loop and set throws IndexOutOfBoundsException.
    while (slots.size() <= index)
    {
      names.add(null);
      slots.add(new Anything());
    }
    slots.set(index, value);
  }

  /**
   * The whole tree: strings quoted, slots with names as {name: value, ...}, slots without names as
   * [value, ...].
   */
  @Override
  public String toString()
  {
    // A node with slots prints only its slots, never its own value; an empty Anything prints null.
    if (slots.isEmpty())
    {
      return value instanceof String ? '"' + (String) value + '"' : String.valueOf(value);
    }
    // One named slot makes the whole node print as {...}, and the unnamed slots then print their
    // position: put("a", new Anything(1)) then put(2, new Anything("x")) prints {a: 1, 1: null, 2:
    // "x"}.
    boolean named = names.stream().anyMatch(name -> name != null);
    StringBuilder builder = new StringBuilder(named ? "{" : "[");
    for (int pos = 0; pos < slots.size(); pos++)
    {
      if (pos > 0)
      {
        builder.append(", ");
      }
      if (named)
      {
        builder.append(names.get(pos) != null ? names.get(pos) : Integer.toString(pos)).append(": ");
      }
      builder.append(slots.get(pos));
    }
    return builder.append(named ? "}" : "]").toString();
  }
}
