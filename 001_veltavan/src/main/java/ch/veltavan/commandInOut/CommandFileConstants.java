package ch.veltavan.commandInOut;

/**
 * CommandScanner and CommandWriter both depend on these characters, so changing one changes how
 * existing command files are read.
 */
public interface CommandFileConstants
{
  /**
   * Start character used to define the start of an in line comment part.
   */
  char START_COMMENT = '[';

  /**
   * Character used to define the end of an in line comment part.
   */
  char STOP_COMMENT = ']';

  /**
   * Start character used to define the start of an command.
   */
  char KEYWORD_SIGN = '#';

  /**
   * Start and end identifier for a argument String. <br>
   * Use {@link #STRING_DELIMITER} + {@link #STRING_DELIMITER} to escape the char inside of an argument.
   */
  char STRING_DELIMITER = '\'';
}
