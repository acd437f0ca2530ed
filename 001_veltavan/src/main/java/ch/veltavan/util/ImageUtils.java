/*
 * Encodes a BufferedImage as PNG bytes that carry a resolution. It takes the first PNG ImageWriter
 * found for the image's type and writes into an in-memory stream. Before writing, it sets the pHYs
 * metadata to pixels per meter derived from dpi. A null image gives null, and a missing writer
 * gives IOException.
 */
package ch.veltavan.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.NodeList;

public final class ImageUtils
{
  /**
   * Multiplying by this converts a dots-per-inch value to dots per meter.
   */
  private static final double INCH_PER_METER = 39.37007874D;

  public static byte[] bufferedImageToPngByteArray(BufferedImage img, int dpi)
          throws IOException
  {
    if (img == null)
    {
      return null;
    }
    ImageTypeSpecifier imageType = new ImageTypeSpecifier(img);
    Iterator<ImageWriter> writers = ImageIO.getImageWriters(imageType, "png"); //$NON-NLS-0$
    if (!writers.hasNext())
    {
      throw new IOException("No PNG image writer found"); //$NON-NLS-0$
    }
    ImageWriter writer = writers.next();

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ImageOutputStream ios = ImageIO.createImageOutputStream(baos);
    writer.setOutput(ios);

    IIOMetadata metaData = writer.getDefaultImageMetadata(imageType, writer.
            getDefaultWriteParam());

    IIOMetadataNode pngNode = (IIOMetadataNode)metaData.getAsTree(metaData.
            getNativeMetadataFormatName());

    IIOMetadataNode physNode = null;
    // An existing single pHYs node is reused and a missing one is added; more than one throws
    // IllegalStateException.
    NodeList childNodes = pngNode.getElementsByTagName("pHYs"); //$NON-NLS-0$
    if (childNodes.getLength() == 0)
    {
      physNode = new IIOMetadataNode("pHYs"); //$NON-NLS-0$
      pngNode.appendChild(physNode);
    }
    else if (childNodes.getLength() == 1)
    {
      physNode = (IIOMetadataNode)childNodes.item(0);
    }
    else
    {
      throw new IllegalStateException("Don't know what to do with multiple pHYs nodes in PNG meta data"); //$NON-NLS-0$
    }
    // The cast truncates. For example, 300 dpi gives 11811.02, which becomes 11811, and 72 dpi
    // gives 2834. The same value is used for both axes.
    int dotsPerMeter = (int)(dpi * INCH_PER_METER);
    physNode.setAttribute("unitSpecifier", "meter"); //$NON-NLS-0$ //$NON-NLS-1$
    physNode.setAttribute("pixelsPerUnitXAxis", Integer.toString(dotsPerMeter)); //$NON-NLS-0$
    physNode.setAttribute("pixelsPerUnitYAxis", Integer.toString(dotsPerMeter)); //$NON-NLS-0$

    // The edited tree is written back into metaData, so the metadata passed to write carries the
    // new pHYs values.
    metaData.setFromTree(metaData.getNativeMetadataFormatName(), pngNode);
    writer.write(new IIOImage(img, null, metaData));
    // Closing the stream flushes its cached bytes into baos.
    ios.close();
    writer.dispose();
    return baos.toByteArray();
  }

  /**
   * Holds static methods only and cannot be instantiated.
   */
  private ImageUtils() {}
}
