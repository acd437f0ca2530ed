package ch.veltavan.cli;

/**
 * Style does not override equals, so two instances with the same code are distinct; StyledText
 * compares styles by identity.
 */
public class Style
{
  /**
   * Console style used to print successful results.
   */
  public static final Style SUCCESSFUL = new Style("38;2;0;255;0");

  /**
   * Console style used to print warnings.
   */
  public static final Style WARNING = new Style("38;2;255;255;0");

  /**
   * Console style used to print errors.
   */
  public static final Style ERROR = new Style("38;2;255;0;0");

  /**
   * Console style in ivy colour.
   */
  public static final Style IVY = new Style("38;2;180;212;40");

  /**
   * Console style used to print important data.
   */
  public static final Style IMPORTANT = new Style("38;2;255;255;255");

  /**
   * Reset to default console style.
   */
  public static final Style RESET = new Style("0");

  /**
   * Default style.
   */
  public static final Style DEFAULT = RESET;

  // Model: ESC[ CODE m
  static final char ESCAPE = 0x1b;
  static final char CSI_START = '[';
  private static final char CSI_END = 'm';

  /**
   * Model: ESC[ CODE m <br/>
   * Example: ESC[ 4;6;3m
   */
  private String escapeCode;

  /**
   * The code is inserted verbatim between ESC[ and m, e.g. "0" gives ESC[0m; the colours use
   * 38;2;R;G;B, a 24-bit foreground colour.
   */
  public Style(String csiCode)
  {
    this.escapeCode = ESCAPE + "" + CSI_START + csiCode + CSI_END;
  }

  @Override
  public String toString()
  {
    return escapeCode;
  }
}
