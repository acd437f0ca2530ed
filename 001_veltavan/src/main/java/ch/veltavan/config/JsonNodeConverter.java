/*
 * Recursively copies a Jackson tree into Config nodes. Objects and arrays become containers, and
 * numbers and booleans become typed scalars; every other node becomes a string Config whose type
 * is inferred again from its text.
 */
package ch.veltavan.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;

class JsonNodeConverter
{
  private final JsonNode rootNode;

  JsonNodeConverter(JsonNode rootNode)
  {
    this.rootNode = rootNode;
  }

  Config toConfig()
  {
    return toConfig(rootNode);
  }

  private static Config toConfig(JsonNode node)
  {
    var type = node.getNodeType();
    if (type == JsonNodeType.OBJECT)
    {
      return toConfigObject(node);
    }
    else if (type == JsonNodeType.ARRAY)
    {
      return toConfigArray(node);
    }
    else if (type == JsonNodeType.NUMBER)
    {
      // asLong truncates fractions, so 1.9 becomes 1.
      return new Config(node.asLong());
    }
    else if (type == JsonNodeType.BOOLEAN)
    {
      return new Config(node.asBoolean());
    }
    else
    {
      // Quoted YAML text is retyped here, so "42" becomes LONG, and a YAML null becomes a Config
      // holding the text "null".
      return new Config(node.asText());
    }
  }

  private static Config toConfigObject(JsonNode node)
  {
    var config = new Config(IConfig.Type.OBJECT);
    var fieldNames = node.fieldNames();
    while (fieldNames.hasNext())
    {
      var key = fieldNames.next();
      var value = node.get(key);
      var field = toConfig(value);
      config.set(key, field);
    }
    return config;
  }

  private static Config toConfigArray(JsonNode node)
  {
    var config = new Config(IConfig.Type.ARRAY);
    for (var pos = 0; pos < node.size(); pos++)
    {
      var value = node.get(pos);
      var element = toConfig(value);
      config.set(pos, element);
    }
    return config;
  }
}
