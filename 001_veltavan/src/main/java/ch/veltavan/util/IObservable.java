/*
 * Declares registering and removing java.util.Observer listeners; the interface and both methods
 * are deprecated for removal.
 */
package ch.veltavan.util;

import java.util.Observer;

/**
 * @deprecated use {@link java.util.concurrent.Flow} instead
 */
@Deprecated(since = "7.4", forRemoval = true)
public interface IObservable
{
  @Deprecated(since = "7.4", forRemoval = true)
  public void addObserver(Observer observer);

  @Deprecated(since = "7.4", forRemoval = true)
  public void deleteObserver(Observer observer);

}
