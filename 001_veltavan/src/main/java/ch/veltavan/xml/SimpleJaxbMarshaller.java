/*
 * Reads and writes an object model of type T as XML through one JAXB context that each instance
 * builds once and keeps. The context comes from JAXBContext.newInstance, run inside a
 * ThreadContextClassLoaderContext made with the given class loader. load parses through a shared
 * StAX factory with external entity support turned off, then casts the unmarshalled root to T.
 * save makes a new marshaller on each call and passes it to configureMarshaller before writing.
 */
package ch.veltavan.xml;

import ch.veltavan.util.callable.ThreadContextClassLoaderContext;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Loading and saving an object model with JAXB
 */
public class SimpleJaxbMarshaller<T>
{
  private static final XMLInputFactory PARSER_FACTORY = createParserFactory();
  private final JAXBContext context;

  public SimpleJaxbMarshaller(String classOrPackageName, ClassLoader cl)
  {
    // Any failure while building the context leaves this constructor as a RuntimeException that
    // wraps the cause.
    this(createJaxbContext(classOrPackageName, cl));
  }
  
  private SimpleJaxbMarshaller(JAXBContext context)
  {
    super();
    this.context = context;
  }

  /** Creates the stream parser factory with external entity resolution turned off. */
  private static XMLInputFactory createParserFactory()
  {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    return factory;
  }

  private static JAXBContext createJaxbContext(String className, ClassLoader cl)
  {
    try
    {
      // JAXBContext.newInstance with a String reads it as a context path of package names.
      return new ThreadContextClassLoaderContext(cl).callInContext(() -> JAXBContext.newInstance(className));
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to initialize JAXB context for " + className, ex);
    }
  }

  @SuppressWarnings("unchecked")
  public T load(InputStream stream) throws JAXBException
  {
    XMLStreamReader reader = null;
    try
    {
      reader = PARSER_FACTORY.createXMLStreamReader(stream);
      // The cast is unchecked, so a root of another type fails only where the caller uses it as T.
      return (T) context.createUnmarshaller().unmarshal(reader);
    }
    catch (XMLStreamException ex)
    {
      // Reader creation errors are rewrapped so that callers handle only JAXBException.
      throw new JAXBException("Failed to unmarshal stream", ex);
    }
    finally
    {
      // By the StAX contract, closing the reader does not close the caller's input stream.
      closeReaderSilently(reader);
    }
  }

  private void closeReaderSilently(XMLStreamReader reader)
  {
    if (reader != null)
    {
      try
      {
        reader.close();
      }
      catch (Exception ex) {}
    }
  }

  public void save(T model, OutputStream stream) throws JAXBException
  {
    Marshaller marshaller = context.createMarshaller();
    // A fresh marshaller per call keeps hook settings from carrying over between saves.
    configureMarshaller(marshaller);
    marshaller.marshal(model, stream);
  }

  /**
   * Hook to allow to modify Marshaller before serializing the model
   * @param marshaller the marshaller to configure
   * @throws JAXBException if a property cannot be set
   */
  protected void configureMarshaller(Marshaller marshaller) throws JAXBException
  {
    // Subclasses that override this should call super to keep indented output.
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
  }
}
