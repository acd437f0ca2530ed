package ch.veltavan.xml;

import ch.veltavan.log.Logger;

import com.sun.org.apache.xerces.internal.dom.DocumentImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class with som DOM utility methods. <br>
 */
public class DomUtil
{
  private static final Logger LOGGER = Logger.getClassLogger(DomUtil.class);

  private DomUtil()
  {
  }

  /**
   * Returns content of an dom tag
   * 
   * @param doc document
   * @param tagName tagname
   * @return array with tag content
   */
  public static String[] getElementTexts(Document doc, String tagName)
  {
    NodeList list = doc.getElementsByTagName(tagName);
    String[] result = new String[list.getLength()];
    // One entry per matching element, in document order; no match gives an empty array.
    for(int i = 0; i < result.length; i++)
      result[i] = getNodeText(list.item(i));
    return result;
  }

//---------------------------------------------------------------------------
// Hilfs-Methoden fuer DOM-node Behandlungen
//---------------------------------------------------------------------------
  /**
   * Returns the full name of this element. It is in the form: rootelement/
   * childelement
   * 
   * @param el element
   * @return e.g. Kunde/Name/Uebername
   */
  public static String getElementPath(Element el)
  {
    // Recursion stops at the document node, which is not an Element. For example, c in
    // <a><b><c/></b></a> gives "a/b/c", and a detached element gives just its tag.
    if((el.getParentNode() != null) && (el.getParentNode() instanceof Element))
      return getElementPath((Element)el.getParentNode()) + "/" + el.getTagName();
    return el.getTagName();
  }

  /**
   * Die Body einer node ermitteln.
   * 
   * @param n node
   * @return String Text der nodes
   */
  public static String getNodeText(Node n)
  {
    StringBuffer sb = new StringBuffer();
    appendNodeText(n, sb);
    return sb.toString();
  }

  /**
   * Hilfsmethode für getNodeText( Node ), append an buffer
   * 
   * @param n node
   * @param sb buffer is modified onto it
   */
  public static void appendNodeText(Node n, StringBuffer sb)
  {
    if(n == null)
      return;
    // Comments, processing instructions and entity references add nothing. Elements and documents
    // add their descendants' text in document order.
    switch(n.getNodeType())
    {
      case Node.TEXT_NODE:
      case Node.ATTRIBUTE_NODE:
      case Node.CDATA_SECTION_NODE:
        sb.append(n.getNodeValue());
        break;
      case Node.ELEMENT_NODE:
      case Node.DOCUMENT_NODE:
        NodeList nl = n.getChildNodes();
        for(int i = 0; i < nl.getLength(); i++)
          DomUtil.appendNodeText(nl.item(i), sb);
        break;
    }
  }

  /**
   * Get the string in a DOM node object. Right now we can handle only case when
   * the situation looks like &lt;node&gt;text&lt;/node&gt; In this case we
   * return "text". In all other cases we return null.
   * 
   * @param node
   * @return value
   */
  public static String getFlatStringValue(Node node)
  {
    try
    {
      if((node.getNodeType() == Node.TEXT_NODE) || (node.getNodeType() == Node.CDATA_SECTION_NODE))
        return node.getNodeValue();

      StringBuffer sb = new StringBuffer();
      NodeList children = node.getChildNodes();
      for(int i = 0; i < children.getLength(); i++)
      {
        short type = children.item(i).getNodeType();
        switch(type)
        {
          // Any child element makes the result null. Comments are skipped, so <a>x<!--c-->y</a>
          // gives "xy", and an empty element gives "", not null.
          case Node.ELEMENT_NODE:
            return null;
          case Node.DOCUMENT_NODE:
            return null;
          case Node.TEXT_NODE:
          case Node.CDATA_SECTION_NODE:
            sb.append(children.item(i).getNodeValue());
            break;
        }
      }
      return sb.toString();
    }
    catch(Exception ex)
    {
      // Any runtime failure, a null node included, also yields null.
      return null;
    }
  }

  /**
   * Builds a stream with a Document
   * 
   * @param strFilename filename
   * @return Document
   */
  public static Document buildDocumentFromFile(String strFilename)
  {
    try (FileReader fileReader = new FileReader(strFilename))
    {
      DocumentBuilder xdb = newDocumentBuilder();
      return xdb.parse(new InputSource(fileReader));
    }
    catch(Exception e)
    {
      LOGGER.error("Could not buildDocumentFromFile", e);
      // With assertions enabled this throws AssertionError after logging; otherwise null is
      // returned.
      assert false : "Could not buildDocumentFromFile." + e;
      return null;
    }
  }

  /**
   * Builds a Document from string
   * 
   * @param xmlString String
   * @return Document
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public static Document buildDocumentFromString(String xmlString) throws ParserConfigurationException,
          SAXException, IOException
  {
    StringReader stringReader = new StringReader(xmlString);
    DocumentBuilder xdb = newDocumentBuilder();
    return xdb.parse(new InputSource(stringReader));
  }

  public static Document buildDocumentFromStringWithStream(String xmlString)
          throws ParserConfigurationException, SAXException, IOException
  {
    ByteArrayInputStream byteInputStream = new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8));
    DocumentBuilder xdb = newDocumentBuilder();
    return xdb.parse(byteInputStream);
  }
  
  /**
   * Builds a Node from String
   * 
   * @param xmlString String
   * @return Node
   */
  public static Node buildNodeFromString(String xmlString)
  {
    try
    {
      StringReader stringReader = new StringReader(xmlString);
      DocumentBuilder xdb = newDocumentBuilder();
      Document doc = xdb.parse(new InputSource(stringReader));
      // Only the root element is returned, and it still belongs to the parsed document.
      return doc.getDocumentElement();
    }
    catch(Exception e)
    {
      LOGGER.error("Could not buildNodeFromString", e);
      // With assertions enabled this throws AssertionError after logging; otherwise null is
      // returned.
      assert false : "Could not buildNodeFromString." + e;
      return null;
    }
  }

  /**
   * creates new document object
   * 
   * @return new document
   */
  public static Document createDocument()
  {
    return new DocumentImpl();
  }

  /**
   * <em>
   * A default namespace is considered to apply to the element where it is declared (if that element has no namespace prefix), and to all elements with no
   * prefix within the content of that element. A default namespace does not apply to element attributes. Default namespaces do not apply directly to
   * attributes. However, an attribute which is present in an element without a namespace prefix receives the namespace name to which its element type
   * name belongs.
   * </em>
   * 
   * @param doc
   * @return document
   */
  public static Document removeNamespaceFromDocument(Document doc)
  {
    Document result = createDocument();
    copyWithoutNameSpaces(doc, null, result);
    return result;
  }

  /**
   * Saves a new xml file
   * 
   * @param document
   * @param file
   * @param outputProperties optional output format properties for this file
   * @throws Exception on any error
   */
  public static void saveDocument(Document document, File file, Properties outputProperties)
          throws Exception
  {
    // The writer uses UTF-8 unless the properties name an "encoding", so the bytes written match
    // the declared encoding.
    String enc = "UTF-8";
    // create transformer using basic settings
    Transformer serializer = TransformerFactory.newInstance().newTransformer(); // javax.xml.transform.TransformerConfigurationException
    if(outputProperties != null)
    {
      serializer.setOutputProperties(outputProperties);
      if(outputProperties.get("encoding") != null)
        enc = (String)outputProperties.get("encoding");
    }
    // An existing file is overwritten, and both streams are closed even when transform throws.
    try (FileOutputStream fos = new FileOutputStream(file); OutputStreamWriter osw = new OutputStreamWriter(fos, enc);)
    {
      serializer.transform(new DOMSource(document), new StreamResult(osw)); // javax.xml.transform.TransformerException
    }
  }

  private static void copyWithoutNameSpaces(Node n, Node parent, Document result)
  {
    if(n == null)
      return;
    switch(n.getNodeType())
    {
      case Node.ELEMENT_NODE:
        // Local name is null for nodes made without namespace awareness, and then the node name
        // after its prefix is used.
        String name = n.getLocalName();
        if(name == null)
          name = n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
        Element el = result.createElement(name);
        // parent is always set here, because the walk starts at the document node, which passes
        // the result document as parent.
        parent.appendChild(el);
        NamedNodeMap attrs = ((Element)n).getAttributes();
        for(int i = 0; i < attrs.getLength(); i++)
        {
          Attr attribute = (Attr)attrs.item(i);
          String attrName = attribute.getLocalName();
          if(attrName == null)
            attrName = attribute.getNodeName().substring(attribute.getNodeName().indexOf(':') + 1);
          // Both plain xmlns and xmlns:prefix declarations are dropped so the copy binds no
          // namespace. Other prefixed attributes keep only their local name, so a:id and b:id on
          // one element end up as one attribute, and the later one in the map wins.
          if(("xmlns".equals(attrName)) || (attribute.getNodeName().startsWith("xmlns:")))
            continue;
          el.setAttribute(attrName, attribute.getNodeValue());
        }
        NodeList childs = ((Element)n).getChildNodes();
        for(int i = 0; i < childs.getLength(); i++)
          copyWithoutNameSpaces(childs.item(i), el, result);
        break;
      case Node.DOCUMENT_NODE:
        NodeList topChilds = ((Document)n).getChildNodes();
        for(int i = 0; i < topChilds.getLength(); i++)
          copyWithoutNameSpaces(topChilds.item(i), result, result);
        break;
      // The document type is left out: DOM cannot import it, and it declares the prefixed names.
      case Node.DOCUMENT_TYPE_NODE:
        break;

      // Text, comments, CDATA and other leaf nodes are deep-copied unchanged.
      default:
        Node dn = result.importNode(n, true);
        parent.appendChild(dn);

    }
  }

  /**
   * Creates a document builder that does not resolve external entities
   * 
   * @return document builder
   * @throws ParserConfigurationException
   */
  private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
  {
    // The factory is not namespace-aware by default, so nodes parsed here report null local names.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // External general and parameter entities and the external DTD are not fetched, and XInclude
    // is off, so parsing reads only the given input.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setXIncludeAware(false);
    return factory.newDocumentBuilder();
  }

}
