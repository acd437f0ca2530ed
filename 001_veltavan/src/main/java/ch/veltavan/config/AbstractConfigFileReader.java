package ch.veltavan.config;

import ch.veltavan.anything.Anything;
import ch.veltavan.io.TemporaryDirectory;
import ch.veltavan.log.Logger;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Base class for config file readers.
 */
abstract class AbstractConfigFileReader
{
  private static final Logger LOGGER = Logger.getLogger(AbstractConfigFileReader.class);
  
  private final Path zipOrDirectory;
  private final String configFilePrefix;
  private final String[] supportedFileExtensions;
  
  AbstractConfigFileReader(Path zipOrDirectory, String configFilePrefix, String... supportedFileExtensions)
  {
    this.zipOrDirectory = zipOrDirectory;
    this.configFilePrefix = configFilePrefix;
    // At least one extension is required, because the default file name used in error messages is
    // built from the first one.
    if (supportedFileExtensions == null || supportedFileExtensions.length == 0)
    {
      throw new IllegalArgumentException("Parameter supportedFileExtensions must contain at least one entry");          
    }
    // Extensions are tried in this order, so an earlier one wins when several files exist.
    this.supportedFileExtensions = supportedFileExtensions;
  }
  
  String[] getSupportedFileExtensions()
  {
    return supportedFileExtensions;
  }

  boolean fileExists()
  {
    return findConfigFile().isPresent();
  }

  /**
   * Reads a config file and returns its content as a {@link Config} object.
   * 
   * @param configFile any config file, unless it is a zip file it can be
   *          supposed to exist
   * @return the config, never null
   * @throws IOException config could not be read
   */
  protected abstract Config readAsConfig(Path configFile) throws IOException;

  /**
   * Reads a config file as a {@link IConfig} object.
   * 
   * @return the config, never null
   * @throws IOException config file could not be read
   */
  IConfig readAsConfig() throws IOException
  {
    // Throws if no file is found or it is not readable.
    var configFile = getConfigFile();
    return readAsConfig(configFile);
  }

  /**
   * Reads a config file as a Jackson {@link JsonNode}
   * 
   * @return the config, never null
   * @throws IOException config file could not be read
   */
  JsonNode readAsJsonNode() throws IOException
  {
    var configFile = getConfigFile();
    return readAsJsonNode(configFile);
  }

  /**
   * Reads a config file as a {@link Properties} object.
   * 
   * @return the config, never null
   * @throws IOException config file could not be read
   */
  protected Properties readAsProperties(Path configFile) throws IOException
  {
    Config config = readAsConfig(configFile);
    return new ConfigConverter(config).toProperties();
  }
  
  /**
   * Reads a config file as a {@link Anything} object.
   * 
   * @param configFile any config file, unless it is a zip file it can be
   *          supposed to exist
   * @return the Anything, never null
   * @throws IOException config could not be read
   */
  protected Anything readAsAnything(Path configFile) throws IOException
  {
    Config config = readAsConfig(configFile);
    return new ConfigConverter(config).toAnything();
  }

  /**
   * Reads a config file and returns its content as a json node.
   * 
   * @param configFile any config file, unless it is a zip file it can be
   *          supposed to exist
   * @return the config, never null
   * @throws IOException config could not be read
   */
  protected JsonNode readAsJsonNode(Path configFile) throws IOException
  {
    Config config = readAsConfig(configFile);
    return new ConfigConverter(config).toJsonNode();
  }

  /**
   * A missing file raises an IOException naming the path with the first extension. An unreadable
   * file raises AccessDeniedException, which is also an IOException.
   */
  private Path getConfigFile() throws IOException
  {
    Path file = findConfigFile().orElseThrow(() ->
    {
      Path configDefaultFile = getDefaultConfigFile();
      return new IOException("Config file " + configDefaultFile.toAbsolutePath() + " does not exist.");
    });
    
    if (!Files.isReadable(file))
    {
      throw new AccessDeniedException(file.toAbsolutePath().toString());
    }
    return file;
  }

  private Optional<Path> findConfigFile()
  {
    // The first extension whose file or zip entry exists wins. For example, with ".yaml" and
    // ".yml" and both files present, the ".yaml" file is returned.
    for (String fileExtension : supportedFileExtensions)
    {
      // A regular file is treated as a zip archive; anything else is resolved as a directory.
      if (Files.isRegularFile(zipOrDirectory))
      {
        try (ZipFile zip = new ZipFile(zipOrDirectory.toFile()))
        {
          ZipEntry zipEntry = zip.getEntry(configFilePrefix + fileExtension);
          if (zipEntry == null)
          {
            // For a zip, the directory lookup below is never reached: a missing entry moves on to
            // the next extension.
            continue;
          }
          
          // extract the entry, callers expect a file path
          var tempDir = TemporaryDirectory.create().prefix("deployoptions").cleanAndDeleteOnExit().toPath();
          var tmpFile = tempDir.resolve("deploy.options.yaml");        
          Files.copy(zip.getInputStream(zipEntry), tmpFile);
          return Optional.of(tmpFile);
        }
        catch (Exception ex)
        {
          // A zip that cannot be opened counts as "no config file", so fileExists() reports false
          // rather than throwing.
          LOGGER.error("Could not open " + zipOrDirectory, ex);
          return Optional.empty();
        }
      }

      Path file = zipOrDirectory.resolve(configFilePrefix + fileExtension);
      if (Files.exists(file))
      {
        return Optional.of(file);
      }
    }
    return Optional.empty();
  }

  private Path getDefaultConfigFile()
  {
    return zipOrDirectory.resolve(configFilePrefix + supportedFileExtensions[0]);
  }
}
