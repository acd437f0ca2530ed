package ch.veltavan.xml;

import ch.veltavan.JavaProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class TestXml
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void domParseNavigateStripNamespacesAndSave() throws Exception
  {
    Document doc = DomUtil.buildDocumentFromString(
            "<k:Kunde xmlns:k='urn:k' k:id='7'><Name>Muster<Uebername>Hans</Uebername></Name><Name>Frei</Name></k:Kunde>");
    Assert.assertArrayEquals(new String[] {"MusterHans", "Frei"}, DomUtil.getElementTexts(doc, "Name"));
    Element uebername = (Element) doc.getElementsByTagName("Uebername").item(0);
    Assert.assertEquals("k:Kunde/Name/Uebername", DomUtil.getElementPath(uebername));
    Assert.assertEquals("Hans", DomUtil.getFlatStringValue(uebername));
    Assert.assertNull(DomUtil.getFlatStringValue(uebername.getParentNode()));

    Document plain = DomUtil.removeNamespaceFromDocument(DomUtil.buildDocumentFromStringWithStream(
            "<Kunde xmlns='urn:k' id='7'><Name/></Kunde>"));
    String text = XmlSerializer.toString(plain);
    Assert.assertTrue(text, text.endsWith("<Kunde id=\"7\"><Name/></Kunde>"));
    plain = DomUtil.removeNamespaceFromDocument(DomUtil.buildDocumentFromString(
            "<!DOCTYPE k:Kunde SYSTEM 'missing.dtd'><k:Kunde xmlns:k='urn:k' k:id='7'><k:Name/></k:Kunde>"));
    text = XmlSerializer.toString(plain);
    Assert.assertTrue(text, text.endsWith("<Kunde id=\"7\"><Name/></Kunde>"));

    File file = tmp.newFile("out.xml");
    Properties props = new Properties();
    props.setProperty("encoding", "ISO-8859-1");
    Document umlaut = DomUtil.buildDocumentFromString("<a>\u00e4</a>");
    DomUtil.saveDocument(umlaut, file, props);
    Assert.assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).endsWith("<a>\u00e4</a>"));
    DomUtil.saveDocument(umlaut, file, null);
    Assert.assertEquals("\u00e4", DomUtil.getElementTexts(DomUtil.buildDocumentFromFile(file.getPath()), "a")[0]);
  }

  @Test
  public void streamParsingKeepsNonAsciiTextWhateverTheDefaultCharset() throws Exception
  {
    File check = tmp.newFile("Check.java");
    Files.writeString(check.toPath(), "class Check { public static void main(String[] args) throws Exception { System.out.print("
            + "ch.veltavan.xml.DomUtil.buildDocumentFromStringWithStream(\"<?xml version='1.0' encoding='UTF-8'?><a>\\u00e4</a>\")"
            + ".getDocumentElement().getTextContent().equals(\"\\u00e4\")); } }");
    JavaProcess run = JavaProcess.run(tmp.getRoot(), List.of("-Dfile.encoding=ISO-8859-1"), check.getPath());
    Assert.assertEquals(run.err, "true", run.out);
  }

  @Test
  public void xmlUtilEscapes()
  {
    Assert.assertEquals("a&lt;b&amp;c&gt;\"", XmlUtil.escapeText("a<b&c>\""));
    Assert.assertEquals("a&#60;b", XmlUtil.escapeCharacter("a<b", "<"));
    Assert.assertEquals("x&lt;y<br />z<br />w<br />v",
            XmlUtil.escapeHtmlAndConvertNewline("x<y\r\nz\rw\nv"));
    Assert.assertEquals("a\u0001b", XmlUtil.unescapeMetacharacters("a&#1;b"));
    Assert.assertEquals("a?b\n", XmlUtil.replaceUnparsableCharacters("a\u0002b\n", '?'));
    SAXParseException error = new SAXParseException("bad", "pub", "sys", 3, 9);
    Assert.assertTrue(XmlUtil.composeMessage(error, "Parsing failed").startsWith("Parsing failed\nbad\nbad\nLine: 3\nColumn: 9\nSystemId: sys"));
  }

  @Test
  public void metacharactersRoundTripAboveFourDigits()
  {
    String source = "<\u00e4\u4e2d\uffff'>";
    String escaped = XmlUtil.escapeMetacharacters(source);
    Assert.assertEquals("&#60;&#228;&#20013;&#65535;&#39;&#62;", escaped);
    Assert.assertEquals(source, XmlUtil.unescapeMetacharacters(escaped));
  }

  @Test
  public void jaxbSaveAndLoad() throws Exception
  {
    SimpleJaxbMarshaller<Item> marshaller = new SimpleJaxbMarshaller<>(Item.class.getPackageName(), getClass().getClassLoader());
    Item item = new Item();
    item.name = "screw";
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    marshaller.save(item, out);
    Assert.assertTrue(out.toString(), out.toString().contains("<item name=\"screw\"/>"));
    Assert.assertEquals("screw", marshaller.load(new ByteArrayInputStream(out.toByteArray())).name);
  }

  @XmlRootElement(name = "item")
  public static class Item
  {
    @XmlAttribute
    public String name;
  }
}
