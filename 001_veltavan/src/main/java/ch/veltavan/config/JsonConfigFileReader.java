/*
 * Reads JSON config files: passes the .json extension to the base reader, parses each file into a
 * Jackson tree and turns that tree into a Config.
 */
package ch.veltavan.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;

class JsonConfigFileReader extends AbstractConfigFileReader
{
  /**
   * One mapper is shared by all instances, and nothing here changes its configuration after
   * creation.
   */
  static final ObjectMapper MAPPER = new ObjectMapper();

  JsonConfigFileReader(Path zipOrDirectory, String configFilePrefix)
  {
    super(zipOrDirectory, configFilePrefix, ".json");
  }

  @Override
  protected JsonNode readAsJsonNode(Path configFile) throws IOException
  {
    return MAPPER.readTree(configFile.toFile());
  }

  @Override
  protected Config readAsConfig(Path configFile) throws IOException
  {
    JsonNode jsonNode = readAsJsonNode(configFile);
    return new JsonNodeConverter(jsonNode).toConfig();
  }
}
