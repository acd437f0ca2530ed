/*
 * Callback with a single no-argument method, called when a task is done.
 */
package ch.veltavan.util;

public interface ITaskFinishedListener
{
  void taskDone();
}
