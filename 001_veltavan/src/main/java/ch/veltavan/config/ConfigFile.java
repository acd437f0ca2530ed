/*
 * Locates a config file named by a prefix plus a supported extension, in a directory or a zip, and
 * reads it through the first registered reader that reports the file exists. Only a YAML reader is
 * registered, and it tries .yaml before .yml. exists and each read method search again on every
 * call, so a file added or removed between calls is noticed.
 */
package ch.veltavan.config;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * A config file in a project directory or zip, read by the first reader that finds it.
 */
public class ConfigFile
{
  private final Path directory;
  private final String configFilePrefix;
  private final List<AbstractConfigFileReader> readers;

  public ConfigFile(Path zipOrProjectDirectory, String configFilePrefix)
  {
    directory = zipOrProjectDirectory;
    this.configFilePrefix = configFilePrefix;
    readers = List.of(new YamlConfigFileReader(zipOrProjectDirectory, configFilePrefix));
  }

  public boolean exists()
  {
    return findReader().isPresent();
  }

  public IConfig readAsConfig() throws IOException
  {
    return getReader().readAsConfig();
  }

  public JsonNode readAsJsonNode() throws IOException
  {
    return getReader().readAsJsonNode();
  }

  private AbstractConfigFileReader getReader() throws IOException
  {
    // When no reader finds a file, the message shows the prefix path with ".*" and the joined
    // extensions, for example "Config file /p/deploy.* not found. Supported formats are .yaml,
    // .yml".
    return findReader().orElseThrow(() -> new IOException("Config file " + getDefaultFile().toAbsolutePath()
    + ".* not found. Supported formats are " + getSupportedFileExtensions()));
  }

  private Optional<AbstractConfigFileReader> findReader()
  {
    return readers.stream().filter(AbstractConfigFileReader::fileExists).findAny();
  }

  private Path getDefaultFile()
  {
    return directory.resolve(configFilePrefix);
  }

  private String getSupportedFileExtensions()
  {
    var builder = new StringBuilder();
    var first = true;
    for (var reader : readers)
    {
      for (String fileExtension : reader.getSupportedFileExtensions())
      {
        if (!first)
        {
          builder.append(", ");
        }
        first = false;
        builder.append(fileExtension);
      }
    }
    return builder.toString();
  }

  @Override
  public String toString()
  {
    return directory.getFileName() + "/" + configFilePrefix;
  }
}
