/*
 * Writes a DOM node as XML text with an identity transform from one shared TransformerFactory.
 * serialize makes a new Transformer on each call. The other methods wrap a file, a StringWriter or
 * a byte buffer in a StreamResult and pass it to serialize.
 */
package ch.veltavan.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * A serializer for a Node that uses the standard XML Java API to create a parsable representation.
 */
public class XmlSerializer
{
  private static final TransformerFactory FACTORY = TransformerFactory.newInstance();

  public static void serialize(Node node, Result result)
    throws TransformerFactoryConfigurationError, TransformerException
  {
    // newTransformer with no stylesheet copies the node unchanged, so output properties such as
    // indentation stay at their defaults.
    Transformer serializer = FACTORY.newTransformer();
    serializer.transform(new DOMSource(node), result);
  }

  public static void serializeToFile(Node node, File file)
    throws TransformerFactoryConfigurationError, TransformerException
  {
    StreamResult result = new StreamResult(file);
    serialize(node, result);
  }

  public static String toString(Node node)
    throws TransformerFactoryConfigurationError, TransformerException
  {
    StringWriter sw = new StringWriter();
    StreamResult result = new StreamResult(sw);
    serialize(node, result);
    // The text is returned as written, so an encoding declaration in it may not match how the
    // caller later stores it.
    return sw.toString();
  }

  public static byte[] toByteArray(Node node)
    throws TransformerFactoryConfigurationError, TransformerException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    StreamResult result = new StreamResult(baos);
    serialize(node, result);
    // Bytes use the transformer's default output encoding, UTF-8 for the XML method.
    return baos.toByteArray();
  }
}
