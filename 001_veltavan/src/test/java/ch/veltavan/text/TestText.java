package ch.veltavan.text;

import ch.veltavan.JavaProcess;
import ch.veltavan.commandInOut.CommandScanner;
import ch.veltavan.commandInOut.CommandToken;
import ch.veltavan.commandInOut.CommandWriter;
import ch.veltavan.log.Logger;
import ch.veltavan.measure.ExecutionTimeConsoleLogger;
import ch.veltavan.measure.ITimeMeasurement;
import ch.veltavan.measure.TimeMeasurementFactory;
import ch.veltavan.text.html.HtmlTag;
import ch.veltavan.validation.ValidationError;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.apache.log4j.Level;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestText
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void isoDatesAndTimes() throws Exception
  {
    IsoDateScanner scanner = new IsoDateScanner(" 2026-12-15  13:45:07.5 ");
    scanner.scan();
    Assert.assertEquals(Arrays.asList(2026, 12, 15, 13, 45, 7, 500), Arrays.asList(scanner.getYear(), scanner.getMonth(),
            scanner.getDay(), scanner.getHours(), scanner.getMinutes(), scanner.getSeconds(), scanner.getMilliSeconds()));
    Assert.assertEquals(new GregorianCalendar(2026, 11, 24), IsoDateScanner.getCalendar("24.12.2026"));
    Assert.assertEquals("2026-12-24 00:00:00", IsoDateScanner.stringRep(IsoDateScanner.getCalendar("24.12.2026").getTime()));
    Assert.assertEquals("09:05:00", IsoDateScanner.stringRep(new java.sql.Time(IsoDateScanner.getCalendar("9:5").getTimeInMillis())));
    try
    {
      new IsoDateScanner("2026-12").scan();
      Assert.fail();
    }
    catch (IsoDateScanner.UnexpectedEndException ex)
    {
      // expected
    }
    try
    {
      new IsoDateScanner("12:3x").scan();
      Assert.fail();
    }
    catch (IsoDateScanner.UnexpectedCharException ex)
    {
      Assert.assertEquals('x', ex.getChar());
      Assert.assertEquals(4, ex.getPos());
    }

    JavaProcess main = JavaProcess.run(tmp.getRoot(), List.of("-Duser.timezone=GMT+02:00"), IsoDateScanner.class.getName());
    Assert.assertEquals("-7200\n", main.out);
  }

  @Test
  public void rtfFromHtmlTextAndJpeg() throws Exception
  {
    StringBuffer rtf = new StringBuffer();
    RtfDocumentUtil.convertHtmlToRtf("<h1 align=\"center\">Title</h1><p>a <b>bold</b> &amp; <font size=\"+1\" color=\"red\">big</font>"
            + " x&auml;{y}</p>", rtf);
    Assert.assertEquals("\\pard \\qc {\\b \\fs64 Title\\par }\\pard {a \\b bold\\b0  & {\\fs32\\cf6 big} x\\'e4\\{y\\}\\par }", rtf.toString());

    rtf.setLength(0);
    RtfDocumentUtil.convertToRtf("a\tb\r\nc\u00e9\u20ac\\", rtf);
    Assert.assertEquals("a\\tab b\\line c\\'e9\\u8364 ?\\\\", rtf.toString());

    BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    ImageIO.write(image, "jpeg", jpeg);
    rtf.setLength(0);
    RtfDocumentUtil.convertToRtfImage(new ByteArrayInputStream(jpeg.toByteArray()), "image/JPEG", rtf);
    Assert.assertTrue(rtf.toString(), rtf.toString().startsWith("{\\*\\shppict {\\pict\\jpegblip\nffd8ffe0"));
    Assert.assertTrue(rtf.toString().endsWith("ffd9}}"));
    rtf.setLength(0);
    RtfDocumentUtil.convertToRtfImage(new ByteArrayInputStream(jpeg.toByteArray()), "image/png", rtf);
    Assert.assertEquals("", rtf.toString());
  }

  @Test
  public void rtfSlips()
  {
    StringBuffer rtf = new StringBuffer();
    RtfDocumentUtil.convertHtmlToRtf("<dfn>term</dfn>\u0001&#9;&#123;&#92;&#125;<font color=\"#ff8000\">orange</font>", rtf);
    Assert.assertEquals("\\i term\\i0 \\'01\\'09\\{\\\\\\}{orange}", rtf.toString());
    rtf.setLength(0);
    RtfDocumentUtil.convertHtmlToRtf("<font color=\"#f00\">red</font><font color=>plain</font><font color>plain</font>", rtf);
    Assert.assertEquals("{\\cf6 red}{plain}{plain}", rtf.toString());
    rtf.setLength(0);
    RtfDocumentUtil.convertToRtf("\u0002", rtf);
    Assert.assertEquals("\\'02", rtf.toString());
  }

  @Test
  public void htmlTagsAndValidationErrors()
  {
    HtmlTag table = new HtmlTag("table").addAttribute("border", "1");
    table.addHtmlElement(new HtmlTag("td").setValue("cell"));
    table.addHtmlElement(new HtmlTag("input", null, false).setValue("x"));
    Assert.assertEquals("<table border=\"1\">\n<td>cell</td>\n<input value=\"x\"/>\n</table>", table.toString());

    List<ValidationError> errors = new ArrayList<>(List.of(new ValidationError("b", 1, 4),
            new ValidationError("a", 5, 5), new ValidationError("a", 1, 4)));
    errors.sort(null);
    Assert.assertEquals("[a, a (1->4), b (1->4)]", errors.toString());
    Assert.assertEquals("a\na\nb\n", ValidationError.createToolTip(errors));
    Assert.assertNull(ValidationError.createToolTip(ValidationError.EMPTY));
  }

  @Test
  public void measuringAndStyledText() throws Exception
  {
    StringWriter log = new StringWriter();
    Logger logger = Logger.getLogger("test.measure");
    logger.setAdditivity(false);
    logger.addAppender(new WriterAppender(new SimpleLayout(), log));
    logger.setLevel(Level.INFO);
    Assert.assertFalse(TimeMeasurementFactory.isEnabled("test.measure"));
    TimeMeasurementFactory.createAndStartTimeMeasurement("test.measure").stopAndClose();
    Assert.assertEquals("", log.toString());
    logger.setLevel(Level.DEBUG);
    ITimeMeasurement measurement = TimeMeasurementFactory.createAndStartTimeMeasurement("test.measure");
    measurement.addAdditionalInfo("rows", 3);
    measurement.addAdditionalInfo("extra");
    measurement.close();
    Assert.assertTrue(log.toString(), log.toString().matches("DEBUG - TimeMeasurement: duration=[0-9,]+us, counter=[0-9,]+, rows=3, info2=extra\\s+"));

    Assert.assertEquals("12 us", NumberFormatWithUnit.formatValue(12345, NumberFormatWithUnit.NANO_SECONDS, 5));
    Assert.assertEquals("9999 ns", NumberFormatWithUnit.formatValue(9999, NumberFormatWithUnit.NANO_SECONDS, 5));
    Assert.assertEquals("123456 s", NumberFormatWithUnit.formatValue(123456000000000L, NumberFormatWithUnit.NANO_SECONDS, 5));
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured, true));
    try
    {
      ExecutionTimeConsoleLogger timer = new ExecutionTimeConsoleLogger("query", 2);
      timer.start().stop();
      Assert.assertEquals("", captured.toString());
      timer.start().stop();
    }
    finally
    {
      System.setOut(out);
    }
    Assert.assertTrue(captured.toString(), captured.toString().matches("query: count=2, avg time=[0-9]+ [nu]s, time=[0-9]+ [nu]s\n"));

    ch.veltavan.cli.StyledText text = new ch.veltavan.cli.StyledText("ok", ch.veltavan.cli.Style.SUCCESSFUL).append(" done");
    Assert.assertEquals("ok done", text.toString());
    File example = new File("../examples/ExampleServer.java").getAbsoluteFile();
    JavaProcess ansi = JavaProcess.run(tmp.getRoot(), List.of("-Dpicocli.ansi=true"), example.getPath(), "status");
    Assert.assertEquals("\u001b[38;2;255;0;0mSTOPPED\u001b[0m\n", ansi.out);
  }

  @Test
  public void commandFilesScannedAndWritten() throws Exception
  {
    String file = "[comment] 'it''s here' plain #copy\n"
            + "  target #move\n";
    CommandScanner scanner = new CommandScanner(new StringReader(file));
    List<String> arguments = new ArrayList<>();
    Assert.assertEquals("copy", scanner.scanNextCommand(arguments));
    Assert.assertEquals(List.of("it's here", "plain"), arguments);
    arguments.clear();
    Assert.assertEquals("move", scanner.scanNextCommand(arguments));
    Assert.assertEquals(List.of("target"), arguments);
    Assert.assertNull(scanner.scanNextCommand(new ArrayList<>()));
    Assert.assertEquals("\n", scanner.getLineSeparator());

    String written = CommandWriter.encodeStringToken("it's here", true, true) + " " + CommandWriter.encodeStringToken("plain", true, true)
            + " " + CommandWriter.encodeStringToken("", true, true) + " #copy";
    Assert.assertEquals("'it''s here' plain '' #copy", written);
    scanner = new CommandScanner(new ByteArrayInputStream(written.getBytes("UTF-8")));
    arguments.clear();
    Assert.assertEquals("copy", scanner.scanNextCommand(arguments));
    Assert.assertEquals(List.of("it's here", "plain", ""), arguments);
  }

  @Test
  public void tokensWithOtherValuesHashDifferently() throws Exception
  {
    CommandScanner scanner = new CommandScanner(new StringReader("alpha beta alpha"));
    CommandToken alpha = scanner.getNextToken();
    CommandToken beta = scanner.getNextToken();
    Assert.assertNotEquals(alpha.hashCode(), beta.hashCode());
    Assert.assertEquals(alpha.hashCode(), scanner.getNextToken().hashCode());
  }
}
