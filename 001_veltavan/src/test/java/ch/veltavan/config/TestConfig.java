/*
 * Writes the same YAML into a folder and into a zip entry, then checks that ConfigFile finds it by
 * base name in both and reads it as IConfig and as a Jackson JsonNode. Other tests cover the JSON
 * and properties readers, ConfigConverter output, keys that contain dots, and boolean detection
 * for quoted values with a trailing blank. Values are reached through dotted paths such as
 * "nested.port", and array elements are reached by index.
 */
package ch.veltavan.config;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestConfig
{
  /**
   * Holds a string, a unit name matching a TimeUnit constant, a two-element list and a nested map,
   * so one document covers every value type the assertions read.
   */
  private static final String YAML = "name: demo\nunit: seconds\nservers:\n  - a\n  - b\nnested:\n  port: 8080\n  secure: true\n";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void yamlInFolderAndZipReadAndConverted() throws Exception
  {
    Path folder = tmp.newFolder("project").toPath();
    Files.writeString(folder.resolve("app.yml"), YAML);
    Path zip = tmp.getRoot().toPath().resolve("project.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile())))
    {
      // The zip entry uses the .yaml extension and the folder file uses .yml, so both supported
      // extensions are found under the same base name "app".
      out.putNextEntry(new ZipEntry("app.yaml"));
      out.write(YAML.getBytes());
    }

    for (Path location : List.of(folder, zip))
    {
      ConfigFile file = new ConfigFile(location, "app");
      Assert.assertTrue(file.exists());
      IConfig config = file.readAsConfig();
      Assert.assertEquals("demo", config.path("name").asString());
      Assert.assertEquals(8080, config.path("nested.port").asLong());
      Assert.assertTrue(config.path("nested.secure").asBoolean());
      Assert.assertEquals(TimeUnit.SECONDS, config.path("unit").asEnum(TimeUnit.class, null));
      Assert.assertEquals("b", config.path("servers").children().get(1).asString());
      // A path through a missing key yields a node without a value rather than an exception, even
      // two levels deep.
      Assert.assertFalse(config.path("missing.deeper").hasValue());
      Assert.assertEquals(8080, file.readAsJsonNode().get("nested").get("port").asInt());
      try
      {
        // checkLong on the string "demo" throws IllegalArgumentException; asLong is used only on
        // numeric nodes.
        config.path("name").checkLong();
        Assert.fail();
      }
      catch (IllegalArgumentException ex)
      {
        Assert.assertEquals("Argument must be a valid Long value.", ex.getMessage());
      }
    }
    try
    {
      new ConfigFile(folder, "none").readAsConfig();
      Assert.fail();
    }
    catch (IOException ex)
    {
      // Only the ending of the message is fixed by this test; its start is not checked.
      Assert.assertTrue(ex.getMessage(), ex.getMessage().endsWith("none.* not found. Supported formats are .yaml, .yml"));
    }

    ConfigConverter converter = new ConfigConverter(ConfigParser.parse(YAML));
    Properties properties = converter.toProperties();
    Assert.assertEquals("8080", properties.getProperty("nested.port"));
    // Array elements become properties keyed by their index, so the first entry of "servers" is
    // stored under "servers.0".
    Assert.assertEquals("a", properties.getProperty("servers.0"));
    JsonNode json = converter.toJsonNode();
    Assert.assertTrue(json.get("nested").get("secure").isBoolean());
    Assert.assertEquals(8080, json.get("nested").get("port").asLong());
    String anything = converter.toAnything().toString();
    Assert.assertTrue(anything, anything.contains("servers: [\"a\", \"b\"]"));
    Assert.assertTrue(anything, anything.contains("port: 8080"));
  }

  @Test
  public void jsonAndPropertiesReaders() throws Exception
  {
    Path folder = tmp.getRoot().toPath();
    Files.writeString(folder.resolve("app.json"), "{\"db\": {\"hosts\": [\"h1\", \"h2\"], \"pool\": 5}}");
    // The properties file expresses the same array through indexed keys, and both readers must
    // rebuild it, so "db.hosts" has type ARRAY in either case.
    Files.writeString(folder.resolve("app.properties"), "db.hosts.0=h1\ndb.hosts.1=h2\ndb.pool=5\n");
    for (AbstractConfigFileReader reader : List.of(new JsonConfigFileReader(folder, "app"),
            new PropertiesConfigFileReader(folder, "app")))
    {
      IConfig config = reader.readAsConfig();
      Assert.assertEquals(IConfig.Type.ARRAY, config.path("db.hosts").type());
      Assert.assertEquals("h2", config.path("db.hosts").children().get(1).asString());
      Assert.assertEquals(5, config.path("db.pool").asLong());
      Assert.assertEquals(5, reader.readAsJsonNode().get("db").get("pool").asLong());
    }
    // Parsing null returns null rather than an empty config.
    Assert.assertNull(ConfigParser.parse(null));
  }

  @Test
  public void keysWithDotsKeepTheirValues() throws Exception
  {
    // The key "log.level" contains a dot, and every output must keep it as a single key rather
    // than a nested "log" node.
    IConfig config = ConfigParser.parse("log.level: debug\n");
    ConfigConverter converter = new ConfigConverter(config);
    Assert.assertEquals("debug", converter.toProperties().getProperty("log.level"));
    Assert.assertEquals("debug", converter.toJsonNode().get("log.level").asText());
    Assert.assertTrue(converter.toAnything().toString().contains("log.level: \"debug\""));
    Assert.assertEquals("{\n  log.level: debug\n}", config.toString());
  }

  @Test
  public void booleanWithTrailingBlank() throws Exception
  {
    // The quoted value "true " is still typed BOOLEAN, so the trailing blank is ignored when
    // booleans are detected, and the properties conversion below must agree.
    IConfig config = ConfigParser.parse("flag: \"true \"\n");
    Assert.assertEquals(IConfig.Type.BOOLEAN, config.path("flag").type());
    Assert.assertTrue(config.path("flag").asBoolean());
    Properties properties = new Properties();
    properties.setProperty("flag", "true ");
    Assert.assertTrue(new PropertiesConverter(properties).toConfig().path("flag").asBoolean());
  }
}
