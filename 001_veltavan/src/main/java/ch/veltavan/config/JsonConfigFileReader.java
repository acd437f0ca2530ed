package ch.veltavan.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

/**
 * Reads ".json" config files with one shared Jackson mapper and converts the parsed tree into a
 * Config via JsonNodeConverter.
 */
class JsonConfigFileReader extends AbstractConfigFileReader
{
  static final ObjectMapper MAPPER = new ObjectMapper();

  JsonConfigFileReader(File directory, String configFilePrefix)
  {
    super(directory, configFilePrefix, ".json");
  }

  @Override
  protected JsonNode readAsJsonNode(File configFile) throws IOException
  {
    return MAPPER.readTree(configFile);
  }

  @Override
  protected Config readAsConfig(File configFile) throws IOException
  {
    JsonNode jsonNode = readAsJsonNode(configFile);
    return new JsonNodeConverter(jsonNode).toConfig();
  }
}
