/*
 * Parses raw YAML text with the shared YAML mapper into a Config tree; null input returns null
 * instead of throwing.
 */
package ch.veltavan.config;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class ConfigParser
{
  public static IConfig parse(String rawInput) throws IOException
  {
    if (rawInput == null)
    {
      return null;
    }
    return new JsonNodeConverter(parseNode(rawInput)).toConfig();
  }

  private static JsonNode parseNode(String options) throws IOException
  {
    return YamlConfigFileReader.MAPPER.readTree(options);
  }
}
