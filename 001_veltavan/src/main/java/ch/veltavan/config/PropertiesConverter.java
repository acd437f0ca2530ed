/*
 * Turns flat dotted property keys into a nested Config tree. toConfig splits each key at its last
 * dot and asks findParent for the container node, which builds missing ancestors recursively from
 * the left. It then stores the typed value under the last segment. An all-digit segment makes its
 * container an ARRAY, and any other segment makes it an OBJECT.
 */
package ch.veltavan.config;

import ch.veltavan.util.BooleanUtil;

import java.util.Collection;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

class PropertiesConverter
{
  private static final String SEPARATOR = ".";
  private final Properties properties;

  PropertiesConverter(Properties properties)
  {
    this.properties = properties;
  }

  Config toConfig()
  {
    var root = new Config(IConfig.Type.OBJECT);
    for (String key : getKeys())
    {
      String childKey = key;
      var parent = root;
      if (hasParentKey(key))
      {
        String parentKey = getParentKey(key);
        childKey = getChildKey(key);
        // Example: for "a.b.0" the parent key is "a.b" and the child is "0", so "b" is created as
        // an ARRAY under the OBJECT "a".
        parent = findParent(root, parentKey, isArrayKey(childKey));
      }
      var value = toConfigValue(properties.getProperty(key));
      parent.set(childKey, value);
    }
    return root;
  }

  private static Config findParent(Config root, String parentKey, boolean createArrayNode)
  {
    String originalParentKey = parentKey;
    String key = parentKey;
    var parent = root;
    if (hasParentKey(parentKey))
    {
      key = getChildKey(parentKey);
      parentKey = getParentKey(parentKey);
      parent = findParent(root, parentKey, isArrayKey(key));
    }
    // The lambda only picks the type when a node is created; an existing non-container node under
    // the key fails the check below.
    var node = parent.computeIfAbsent(key,
            (name) -> new Config(createArrayNode ? IConfig.Type.ARRAY : IConfig.Type.OBJECT));
    if (node.type() == IConfig.Type.ARRAY || node.type() == IConfig.Type.OBJECT)
    {
      return node;
    }
    throw new IllegalStateException(
            new StringBuilder("Config node '").append(originalParentKey)
                    .append("' must be of type ARRAY or OBJECT")
                    .toString());
  }

  private static Config toConfigValue(String value)
  {
    // isDigits accepts only unsigned runs of digits, so "-5" and "1.5" stay strings;
    // NumberUtils.toLong yields 0 for a digit run too large for a long.
    if (NumberUtils.isDigits(value))
    {
      return new Config(NumberUtils.toLong(value));
    }
    if (BooleanUtil.isBooleanValue(value))
    {
      return new Config(Boolean.parseBoolean(value.trim()));
    }
    return new Config(value);
  }

  private static boolean isArrayKey(String key)
  {
    return NumberUtils.isDigits(key);
  }

  private Collection<String> getKeys()
  {
    return properties.keySet().stream()
            .map(Object::toString)
            .collect(Collectors.toList());
  }

  private static String getChildKey(String key)
  {
    return StringUtils.substringAfterLast(key, SEPARATOR);
  }

  private static String getParentKey(String key)
  {
    return StringUtils.substringBeforeLast(key, SEPARATOR);
  }

  private static boolean hasParentKey(String key)
  {
    return StringUtils.contains(key, SEPARATOR);
  }
}
