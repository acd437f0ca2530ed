/*
 * Holds text as an immutable list of parts, each with its own console style. Every append returns
 * a new instance and joins the seam into one part when both sides share a style. toString wraps
 * each part in ANSI codes only when the terminal supports them, and toRawText returns the bare
 * text.
 */
package ch.veltavan.cli;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StyledText
{
  private final List<Part> parts;

  public StyledText(String text)
  {
    parts = Arrays.asList(new Part(text, Style.RESET));
  }

  public StyledText(String text, Style style)
  {
    parts = Arrays.asList(new Part(text, style));
  }

  /**
   * Every list passed here comes from append and holds at least one part, so getFirstPart and
   * getLastPart never see an empty list.
   */
  private StyledText(List<Part> parts)
  {
    this.parts = Collections.unmodifiableList(parts);
  }

  public StyledText append(String text)
  {
    // Reuses the last part's style, so the new text merges into that part instead of adding one.
    return append(text, getLastPart().style);
  }

  public StyledText append(String text, Style style)
  {
    return append(new StyledText(text, style));
  }

  public StyledText append(StyledText text)
  {
    List<Part> newParts = new ArrayList<>();
    Part lastPart = getLastPart();
    Part firstPart = text.getFirstPart();
    // Style has no equals override, so styles match only when they are the same instance. Example:
    // [A:red, B:green] appended with [C:green, D:red] gives [A:red, BC:green, D:red].
    if (lastPart.style.equals(firstPart.style))
    {
      if (parts.size() >= 2)
      {
        newParts.addAll(parts.subList(0, parts.size() - 1));
      }
      newParts.add(new Part(lastPart.text + firstPart.text, lastPart.style));
      if (text.parts.size() >= 2)
      {
        newParts.addAll(text.parts.subList(1, text.parts.size()));
      }
    }
    else
    {
      newParts.addAll(parts);
      newParts.addAll(text.parts);
    }

    return new StyledText(newParts);
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    parts.forEach(builder::append);
    return builder.toString();
  }

  /**
   * Converts this text to raw text (without any ANSI codes).
   *
   * @return the raw text
   */
  public String toRawText()
  {
    StringBuilder builder = new StringBuilder();
    parts.forEach(p -> builder.append(p.toRawText()));
    return builder.toString();
  }

  private Part getLastPart()
  {
    return parts.get(parts.size() - 1);
  }

  private Part getFirstPart()
  {
    return parts.get(0);
  }

  private static final class Part
  {
    private final String text;
    private final Style style;

    private Part(String text, Style style)
    {
      API.checkParameterNotNull(text, "text");
      API.checkParameterNotNull(style, "style");
      this.text = text;
      this.style = style;
    }

    /**
     * Gets the raw text (without any styling codes).
     *
     * @return the text without ANSI codes
     */
    public String toRawText()
    {
      return text;
    }

    @Override
    public String toString()
    {
      StringBuilder builder = new StringBuilder();
      if (AnsiTerminal.isEnabled())
      {
        builder.append(style);
      }
      builder.append(text);
      // Reset follows each styled part so its colour does not carry into later output.
      if (AnsiTerminal.isEnabled() && style != Style.RESET)
      {
        builder.append(Style.RESET);
      }
      return builder.toString();
    }

  }

}
