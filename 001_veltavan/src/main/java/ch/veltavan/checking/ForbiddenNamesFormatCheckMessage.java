package ch.veltavan.checking;

/**
 * Validation message if input name matches one of forbidden names.
 */
public class ForbiddenNamesFormatCheckMessage extends FormatCheckMessage
{
  @Override
  protected void generateMessage()
  {
    super.generateMessage();//check regular expression

    // Replaces the base message when a forbidden name matches; the cast needs a
    // ForbiddenNamesFormatChecker as owner.
    ForbiddenNamesFormatChecker checker = (ForbiddenNamesFormatChecker) getChecker();
    if (getInput() != null && checker.isForbiddenNameMatch(getInput()))
    {
      setMessage("The entered name \"" + getInput() + "\" is forbidden for this input");
    }
  }
}
