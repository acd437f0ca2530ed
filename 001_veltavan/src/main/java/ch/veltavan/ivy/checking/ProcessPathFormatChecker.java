/*
 * Checks a slash-separated process path: in namespace mode every segment must be a valid process
 * group name, otherwise the last segment must be a valid process name and the segments before it
 * group names. Empty input passes only in namespace mode; leading, trailing or doubled slashes
 * always fail.
 */
package ch.veltavan.ivy.checking;

import ch.veltavan.checking.FormatChecker;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProcessPathFormatChecker extends FormatChecker
{
  public static final List<String> PROCESSPATH_GROUPNAME_EXCEPTIONS = List.of(
          "Case Maps",
          "Business Processes",
          "Functional Processes",
          "Business Rules Processes",
          "Orchestration Processes",
          "Start Processes"
  );

  private final boolean fCheckNamespaceOnly;

  public ProcessPathFormatChecker(boolean checkNamespaceOnly)
  {
    super("Process Path");
    fCheckNamespaceOnly = checkNamespaceOnly;
  }

  @Override
  protected boolean testInternal(String input)
  {
    // Only an exact "" passes here; null is rejected by the next check.
    if (("").equals(input) && fCheckNamespaceOnly)
    {
      return true; // empty is valid for namespace
    }
    else if (StringUtils.isEmpty(input) || input.startsWith("/") || input.endsWith("/") || input.contains("//"))
    {
      return false;
    }

    // For example, "A/B/Proc" splits into ["A", "B", "Proc"].
    var segments = StringUtils.split(input, '/');
    if (fCheckNamespaceOnly)
    {
      return checkNamespace(segments);
    }
    else
    {
      return checkFullyQualified(segments);
    }
  }

  private boolean checkNamespace(String[] segments)
  {
    return Arrays.stream(segments).allMatch(CommonFormats.PROCESSGROUP_NAME::test);
  }

  private boolean checkFullyQualified(String[] segments)
  {
    // For example, "Proc" alone gives an empty namespace, which allMatch accepts, so only the
    // process name is tested.
    if (segments.length < 1)
    {
      return false;
    }

    var namespaceSegments = new String[segments.length - 1];
    // Copies every segment but the last, which is the process name.
    System.arraycopy(segments, 0, namespaceSegments, 0, segments.length - 1);
    if (!checkNamespace(namespaceSegments))
    {
      return false;
    }

    var name = segments[segments.length - 1];
    return CommonFormats.PROCESS_NAME.test(name);
  }
}
