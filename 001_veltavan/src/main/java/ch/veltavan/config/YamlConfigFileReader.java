/*
 * Reads a config file with a shared Jackson YAML mapper, returning either the raw JsonNode tree or
 * that tree converted into Config nodes.
 */
package ch.veltavan.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Reads yaml config files.
 */
class YamlConfigFileReader extends AbstractConfigFileReader
{
  /**
   * This static mapper is also used by ConfigParser to parse text held in memory.
   */
  static ObjectMapper MAPPER = new ObjectMapper(new YAMLFactory());

  YamlConfigFileReader(Path zipOrDirectory, String configFilePrefix)
  {
    super(zipOrDirectory, configFilePrefix, ".yaml", ".yml");
  }

  @Override
  protected JsonNode readAsJsonNode(Path configFile) throws IOException
  {
    // Returns Jackson's own tree, so a quoted "42" stays a text node here, unlike in the Config
    // path.
    return MAPPER.readTree(configFile.toFile());
  }

  @Override
  protected Config readAsConfig(Path configFile) throws IOException
  {
    JsonNode jsonNode = readAsJsonNode(configFile);
    return new JsonNodeConverter(jsonNode).toConfig();
  }
}
