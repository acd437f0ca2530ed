/*
 * Reads .properties config files: loads each file with the platform default charset into a
 * Properties object, then converts its flat dotted keys into a Config tree.
 */
package ch.veltavan.config;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

class PropertiesConfigFileReader extends AbstractConfigFileReader
{

  PropertiesConfigFileReader(Path zipOrDirectory, String configFilePrefix)
  {
    super(zipOrDirectory, configFilePrefix, ".properties");
  }

  @Override
  protected Properties readAsProperties(Path configFile) throws IOException
  {
    var properties = new Properties();
    // Reading through a Reader with the default charset, instead of Properties.load(InputStream),
    // which assumes ISO-8859-1, means the file must match the host's encoding.
    try (var is = Files.newInputStream(configFile);
            var isr = new InputStreamReader(is, Charset.defaultCharset()))
    {
      properties.load(isr);
    }
    return properties;
  }

  @Override
  protected Config readAsConfig(Path configFile) throws IOException
  {
    var properties = readAsProperties(configFile);
    return new PropertiesConverter(properties).toConfig();
  }
}
