package ch.veltavan.text.html;

import java.io.IOException;

/**
 * Implemented by HtmlTag; tags nest other elements as children.
 */
public interface HtmlElement
{
  /**
   * stores/appends the element to the specified appender
   * @param appender
   * @throws IOException
   */
  public void store(Appendable appender) throws IOException;
}
