/*
 * Turns a Config tree into a Jackson JsonNode, an Anything or a flat Properties set. Each
 * conversion uses the same recursive walk that switches on node type: objects recurse per child
 * name, arrays recurse per position, and scalars become a boolean, long or text leaf. NO_VALUE and
 * STRING both fall into the text branch, so a missing entry becomes an empty string. Object
 * children are fetched by exact name through a cast to Config, so object nodes must be Config
 * instances.
 */
package ch.veltavan.config;

import ch.veltavan.anything.Anything;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Used to convert configuration to several formats
 */
public class ConfigConverter
{
  private final IConfig root;

  public ConfigConverter(IConfig config)
  {
    this.root = config;
  }

  /**
   * Converts the given {@link IConfig} to a {@link JsonNode}
   */
  public JsonNode toJsonNode()
  {
    JsonNodeFactory factory = new JsonNodeFactory(false);
    return toJsonNode(root, factory);
  }

  private static JsonNode toJsonNode(IConfig node, JsonNodeFactory factory)
  {
    var type = node.type();
    if (type == IConfig.Type.OBJECT)
    {
      return toObjectNode(node, factory);
    }
    else if (type == IConfig.Type.ARRAY)
    {
      return toArrayNode(node, factory);
    }
    else if (type == IConfig.Type.BOOLEAN)
    {
      return factory.booleanNode(node.asBoolean());
    }
    else if (type == IConfig.Type.LONG)
    {
      // asLong reparses the stored text, so a LONG digit string beyond the long range becomes 0.
      return factory.numberNode(node.asLong());
    }
    else
    {
      return factory.textNode(node.asString());
    }
  }

  private static JsonNode toArrayNode(IConfig node, JsonNodeFactory factory)
  {
    ArrayNode arrayNode = factory.arrayNode();
    for (IConfig element : node.children())
    {
      JsonNode elementNode = toJsonNode(element, factory);
      arrayNode.add(elementNode);
    }
    return arrayNode;
  }

  private static JsonNode toObjectNode(IConfig node, JsonNodeFactory factory)
  {
    ObjectNode objectNode = factory.objectNode();
    // Field order follows the source node's names(), which is HashMap order.
    for (String fieldName : node.names())
    {
      IConfig fieldValue = child(node, fieldName);
      JsonNode fieldValueNode = toJsonNode(fieldValue, factory);
      objectNode.set(fieldName, fieldValueNode);
    }
    return objectNode;
  }

  /**
   * Converts the given {@link IConfig} to a {@link Anything}
   */
  public Anything toAnything()
  {
    return toAnything(root);
  }

  private static Anything toAnything(IConfig node)
  {
    var type = node.type();
    if (type == IConfig.Type.OBJECT)
    {
      return toAnythingObject(node);
    }
    else if (type == IConfig.Type.ARRAY)
    {
      return toAnythingArray(node);
    }
    else if (type == IConfig.Type.LONG)
    {
      return new Anything(node.asLong());
    }
    else if (type == IConfig.Type.BOOLEAN)
    {
      return new Anything(node.asBoolean());
    }
    else
    {
      return new Anything(node.asString());
    }
  }

  private static Anything toAnythingObject(IConfig node)
  {
    Anything anything = new Anything();
    for (var name : node.names())
    {
      var value = child(node, name);
      var field = toAnything(value);
      anything.put(name, field);
    }
    return anything;
  }

  private static Anything toAnythingArray(IConfig node)
  {
    Anything anything = new Anything();
    // Reads positions 0 to size()-1 from the index-ordered children() list, so elements keep their
    // array order.
    for (var pos = 0; pos < node.size(); pos++)
    {
      var value = node.children().get(pos);
      var element = toAnything(value);
      anything.put(pos, element);
    }
    return anything;
  }

  /**
   * Converts the given {@link IConfig} into a java {@link Properties} object
   */
  public Properties toProperties()
  {
    Properties properties = new Properties();
    // The empty prefix keeps root-level keys free of a leading dot.
    addProperties("", properties, root);
    return properties;
  }

  /**
   * Keys join names and array positions with dots; for example, {db: {port: 5432}, hosts: [a, b]}
   * yields db.port=5432, hosts.0=a and hosts.1=b. Empty objects and empty arrays add no key at
   * all.
   */
  private static void addProperties(String keyPrefix, Properties properties, IConfig node)
  {
    if (node.type() == IConfig.Type.OBJECT)
    {
      for (String childKey : node.names())
      {
        var child = child(node, childKey);
        String fullKey = appendKey(keyPrefix, childKey);
        addProperties(fullKey, properties, child);
      }
      return;
    }
    else if (node.type() == IConfig.Type.ARRAY)
    {
      for (int pos = 0; pos < node.size(); pos++)
      {
        String key = Integer.toString(pos);
        var child = node.children().get(pos);
        String fullKey = appendKey(keyPrefix, key);
        addProperties(fullKey, properties, child);
      }
      return;
    }
    // Every leaf is stored as text. A scalar root lands under the empty key, and a NO_VALUE leaf
    // lands under its key with the empty string.
    String val = node.asString();
    properties.setProperty(keyPrefix, val);
  }

  /**
   * The child itself, not a path: a name such as "log.level" may hold dots.
   */
  private static IConfig child(IConfig node, String name)
  {
    return ((Config) node).get(name);
  }

  private static String appendKey(String keyPrefix, String key)
  {
    if (StringUtils.isBlank(keyPrefix))
    {
      return key;
    }
    return keyPrefix + "." + key;
  }
}
