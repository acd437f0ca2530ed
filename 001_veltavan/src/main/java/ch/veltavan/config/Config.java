/*
 * Holds one node of a configuration tree. A node is either a scalar string tagged with a type, or
 * an object or array whose children sit in a name-keyed map, where array positions are stored as
 * decimal string keys. Trees are built with set and computeIfAbsent and read with path, get and
 * the as and check accessors. Missing entries are never null; they come back as NO_VALUE nodes,
 * and the accessors then return their defaults. The type is fixed at construction, and set only
 * accepts children on OBJECT and ARRAY nodes.
 */
package ch.veltavan.config;

import ch.veltavan.util.BooleanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

class Config implements IConfig
{
  /**
   * Starts as the shared immutable empty map, so leaf and empty nodes allocate nothing.
   * ensureModifyableChildren swaps in a HashMap before any write, and its identity check depends
   * on this exact initial value.
   */
  private Map<String, IConfig> children = Collections.emptyMap();
  private final String value;
  private final Type type;

  Config()
  {
    this(Type.NO_VALUE);
  }

  Config(String value)
  {
    // The type is inferred from the text, so "42" becomes LONG and "abc" becomes STRING.
    this(value, evaluateType(value));
  }

  Config(long value)
  {
    this(Long.toString(value), Type.LONG);
  }

  Config(boolean value)
  {
    this(Boolean.toString(value), Type.BOOLEAN);
  }

  Config(Type type)
  {
    this(null, type);
  }

  private Config(String value, Type type)
  {
    // Keeps the invariant that containers and NO_VALUE carry no scalar value and every scalar type
    // carries one; for example, both Config(null, STRING) and Config("x", OBJECT) throw.
    if (value == null && (type != Type.OBJECT && type != Type.ARRAY && type != Type.NO_VALUE))
    {
      throw new IllegalArgumentException("Type must be OBJECT, ARRAY or NO_VALUE if value is null");
    }
    if (value != null && (type == Type.OBJECT || type == Type.ARRAY))
    {
      throw new IllegalArgumentException("Type must not be OBJECT or ARRAY if value is not null");
    }
    this.value = value;
    this.type = type;
  }

  void set(String name, Config child)
  {
    if (type != Type.OBJECT && type != Type.ARRAY)
    {
      throw new IllegalStateException("Type must be OBJECT or ARRAY");
    }
    // Array keys must be all digits: "3" is accepted, but "-1" or "a" is rejected.
    if (type == Type.ARRAY && !NumberUtils.isDigits(name))
    {
      throw new IllegalArgumentException("Parameter name must be an integer if type is ARRAY");
    }
    setInternal(name, child);
  }

  void set(int pos, Config child)
  {
    if (type != Type.ARRAY)
    {
      throw new IllegalStateException("Type must be ARRAY");
    }
    setInternal(Integer.toString(pos), child);
  }

  Config computeIfAbsent(String name, Function<String, IConfig> provider)
  {
    // The provider must return a Config, because the stored result is cast to Config.
    ensureModifyableChildren();
    return (Config) children.computeIfAbsent(name, provider);
  }

  private void setInternal(String name, Config child)
  {
    ensureModifyableChildren();
    children.put(name, child);
  }

  private void ensureModifyableChildren()
  {
    // This is an identity comparison, so only the initial shared empty map is replaced and an
    // already created HashMap keeps its entries.
    if (children == Collections.EMPTY_MAP)
    {
      children = new HashMap<>();
    }
  }

  @Override
  public IConfig path(String fullName)
  {
    if (StringUtils.isBlank(fullName))
    {
      return this;
    }
    // StringUtils.split drops empty tokens, so "a..b" resolves like "a.b". Each missing step
    // returns an empty Config whose own get also returns an empty Config, so the walk never meets
    // null; for example, path("x.y.z") on an empty tree gives a NO_VALUE node.
    String[] names = StringUtils.split(fullName, ".");
    Config entry = this;
    for (String name : names)
    {
      entry = entry.get(name);
    }
    return entry;
  }
  
  Config get(String name)
  {
    Config config = (Config) children.get(name);
    if (config != null)
    {
      return config;
    }
    // A missing child yields a new NO_VALUE node that is not stored in this tree.
    return new Config();
  }

  @Override
  public int size()
  {
    return children.size();
  }

  @Override
  public Set<String> names()
  {
    // Backed by the live map, so the order follows HashMap iteration, not insertion or numeric
    // order.
    return children.keySet();
  }

  @Override
  public List<IConfig> children()
  {
    if (children.isEmpty())
    {
      return Collections.emptyList();
    }
    if (type == Type.OBJECT)
    {
      return new ArrayList<>(children.values());
    }
    // Names arrive in arbitrary order, so each child is placed at its parsed index. Indexes past
    // the end are padded with nulls, and a pad is overwritten when its child arrives. For example,
    // names "2" then "0" give [null, null, c2] and then [c0, null, c2]; an index that is never set
    // stays null.
    List<IConfig> childs = new ArrayList<IConfig>(children.size());
    for (String name : names())
    {
      int pos = Integer.parseInt(name);
      if (pos < childs.size())
      {
        childs.set(pos, children.get(name));
      }
      else
      {
        while (pos > childs.size())
        {
          childs.add(null);
        }
        childs.add(children.get(name));
      }
    }
    return childs;
  }

  @Override
  public boolean hasValue()
  {
    // OBJECT and ARRAY count as having a value even when empty; only NO_VALUE does not.
    if (type != Type.NO_VALUE)
    {
      return true;
    }
    return false;
  }

  @Override
  public void checkLong()
  {
    if (type != Type.LONG)
    {
      throw new IllegalArgumentException("Argument must be a valid Long value.");
    }
  }
  
  @Override
  public long asLong()
  {
    return asLong(0L);
  }
  
  @Override
  public long asLong(long defaultValue)
  {
    // The type is not consulted, so a STRING holding "-5" still returns -5. A digit string too
    // large for a long, such as "99999999999999999999", is typed LONG but fails to parse and
    // returns the default.
    if (value != null)
    {
      try
      {
        return Long.parseLong(value);
      }
      catch (NumberFormatException e)
      {
        return defaultValue;
      }
    }
    return defaultValue;
  }

  @Override
  public void checkString()
  {
    // Rejects only NO_VALUE and the two container types, so LONG and BOOLEAN values pass as
    // strings.
    if (!hasValue() || type == Type.OBJECT || type == Type.ARRAY)
    {
      throw new IllegalArgumentException("Argument must be a valid String value.");
    }
  }
  
  @Override
  public String asString()
  {
    return asString("");
  }

  @Override
  public String asString(String defaultValue)
  {
    if (value != null)
    {
      return value;
    }
    return defaultValue;
  }

  @Override
  public void checkBoolean()
  {
    if (type != Type.BOOLEAN)
    {
      throw new IllegalArgumentException("Argument must either be 'true' or 'false'.");
    }
  }
  
  @Override
  public boolean asBoolean()
  {
    return asBoolean(false);
  }

  @Override
  public boolean asBoolean(boolean defaultValue)
  {
    if (value != null)
    {
      // BooleanUtil accepts blanks around the value, so they are trimmed before parsing.
      if (BooleanUtil.isBooleanValue(value))
      {
        return Boolean.parseBoolean(value.trim());
      }
    }
    return defaultValue;
  }

  @Override
  public <T extends Enum<T>> void checkEnum(Class<T> enumClass)
  {
    if (value == null)
    {
      throw new IllegalArgumentException("Argument not set.");
    }
    T enumValue = toEnumOrNull(enumClass);
    if (enumValue == null)
    {      
      String enumValues = Arrays.asList(enumClass.getEnumConstants()).stream()
              .map(e -> "'" + e + "'")
              .collect(Collectors.joining(", "));
      throw new IllegalArgumentException("Argument must be one of " + enumValues + ".");
    }
  }

  @Override
  public <T extends Enum<T>> T asEnum(Class<T> enumClass, T defaultValue)
  {
    if (value != null)
    {
      T enumValue = toEnumOrNull(enumClass);
      if (enumValue != null)
      {
        return enumValue;
      }
    }
    return defaultValue;
  }
  
  private <T extends Enum<T>> T toEnumOrNull(Class<T> enumClass)
  {
    try
    {
      // Tries an exact name match first. Enum.valueOf throws IllegalArgumentException for an
      // unknown name, which leads to the case-insensitive scan, so "debug" matches a constant
      // DEBUG. Both callers check value for null beforehand.
      return Enum.valueOf(enumClass, value);
    }
    catch (IllegalArgumentException ex)
    {
      // also try case-insensitive
      for (T enumValue : enumClass.getEnumConstants())
      {
        if (enumValue.name().equalsIgnoreCase(value))
        {
          return enumValue;
        }
      }
    }
    return null;
  }

  @Override
  public Type type()
  {
    return type;
  }

  private static Type evaluateType(String value)
  {
    // Only plain digit strings become LONG: "42" does, but "-5", "+5" and "4.2" do not, and they
    // go on to the boolean and string checks.
    if (NumberUtils.isDigits(value))
    {
      return Type.LONG;
    }
    else if (BooleanUtil.isBooleanValue(value))
    {
      return Type.BOOLEAN;
    }
    else
    {
      return Type.STRING;
    }
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    boolean first = true;
    // Objects print as name: value lines in map order, arrays print inline in index order, scalars
    // print their raw value and NO_VALUE prints the empty string.
    switch (type())
    {
      case OBJECT:
        builder.append("{\n");
        for (String name : names())
        {
          if (!first)
          {
            builder.append(",\n");
          }
          first = false;
          builder.append("  ");
          builder.append(name);
          builder.append(": ");
          addLeadingSpaces(builder, get(name));
        }
        builder.append("\n}");
        break;
      case ARRAY:
        builder.append("[");
        for (IConfig config : children())
        {
          if (!first)
          {
            builder.append(", ");
          }
          first = false;
          addLeadingSpaces(builder, config);
        }
        builder.append("]");
        break;
      case NO_VALUE:
        return "";
      case BOOLEAN:
      case LONG:
      case STRING:
      default:
        return value;
    }
    return builder.toString();
  }

  private void addLeadingSpaces(StringBuilder builder, IConfig config)
  {
    String content = config.toString();
    // StringUtils.split drops empty lines, so a NO_VALUE child adds nothing. Each further line
    // gets two extra spaces; for example, a nested object "{\n  a: 1\n}" after "  x: " prints as "
    // x: {", "    a: 1", "  }".
    String[] lines = StringUtils.split(content, "\n");
    boolean first = true;
    for (String line : lines)
    {
      if (!first)
      {
        builder.append("\n  ");
      }
      first = false;
      builder.append(line);
    }
  }
}
