/*
 * Shared format checkers for process names and process group names, both built on one name
 * pattern.
 */
package ch.veltavan.ivy.checking;

import ch.veltavan.checking.FormatChecker;

/**
 * Formats of the names in a process path.
 */
public class CommonFormats
{
  /** Letters, digits, '_' and '-'; never a blank or a slash. */
  private static final String NAME = "[\\p{L}\\p{N}_\\-]+";

  public static final FormatChecker PROCESS_NAME = new FormatChecker("Process Name", NAME);

  /**
   * Also accepts the group names of {@link ProcessPathFormatChecker#PROCESSPATH_GROUPNAME_EXCEPTIONS},
   * which hold blanks.
   */
  public static final FormatChecker PROCESSGROUP_NAME = new FormatChecker("Process Group Name", NAME)
  {
    // The exception list is checked first, so a listed group name passes even though its blanks
    // break the pattern; every other name must pass the pattern check of the superclass.
    @Override
    protected boolean testInternal(String input)
    {
      return ProcessPathFormatChecker.PROCESSPATH_GROUPNAME_EXCEPTIONS.contains(input) || super.testInternal(input);
    }
  };

  private CommonFormats()
  {
  }
}
