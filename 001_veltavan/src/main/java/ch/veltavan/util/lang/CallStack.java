package ch.veltavan.util.lang;

import ch.veltavan.api.API;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.mutable.MutableInt;

public class CallStack
{
  /**
   *
   * @return stack trace of callers. The represented stack will <b>NOT</b> contain the call of this method
   */
  @Override
  public String toString()
  {
    // Passing 1 drops the frame of this toString call, so the trace starts at its caller.
    return toStringRemoveTopFrames(1);
  }

  /**
   * @param removeTopFrames
   *          removes the given number of frames from the top of the stack,<br/>
   *          <code>0</code> = the stack starts at the caller of this method
   * @return stack trace of callers. The represented stack will <b>NOT</b> contain the additional stacktrace calls
   */
  public String toStringRemoveTopFrames(int removeTopFrames)
  {
    API.checkParameterLowerBorder(removeTopFrames, "removeTopFrames", 0);
    // The walked stream starts at this method's own frame, so the extra 1 drops it. A value of 0
    // therefore starts at the caller.
    return StackWalker.getInstance(StackWalker.Option.SHOW_REFLECT_FRAMES).walk(frames -> walk(frames, removeTopFrames + 1));
  }

  private String walk(Stream<StackWalker.StackFrame> frames, int removeTopFrames)
  {
    // Each frame decrements the counter, and frames are dropped while it stays at 0 or above. With
    // 2, the first two frames are skipped and the rest are kept.
    MutableInt counter = new MutableInt(removeTopFrames); // mutable access => no hard to parse functional code
    return frames
            .dropWhile(frame -> counter.decrementAndGet() >= 0)
            .map(Object::toString)
            .collect(Collectors.joining("\n"));
  }
}
