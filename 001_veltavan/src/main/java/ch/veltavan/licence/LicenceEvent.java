/*
 * A reported licence problem with a level, the parameter it concerns and a message; it stays
 * unconfirmed until confirm is called.
 */
package ch.veltavan.licence;

/**
 * A licence problem that was reported, until it is confirmed.
 */
public class LicenceEvent
{
  public enum Level
  {
    ERROR
  }

  private final Level level;
  private final String licenceParameter;
  private final String message;
  /**
   * Volatile, so a confirm on one thread is seen by other threads that read the unconfirmed
   * events.
   */
  private volatile boolean confirmed;

  /**
   * Package-private, so only code in this package can create events.
   */
  LicenceEvent(Level level, String licenceParameter, String message)
  {
    this.level = level;
    this.licenceParameter = licenceParameter;
    this.message = message;
  }

  public Level getLevel()
  {
    return level;
  }

  /**
   * @return the licence parameter the event is about, e.g. "public.urls"
   */
  public String getLicenceParameter()
  {
    return licenceParameter;
  }

  public String getMessage()
  {
    return message;
  }

  public void confirm()
  {
    confirmed = true;
  }

  public boolean isConfirmed()
  {
    return confirmed;
  }

  @Override
  public String toString()
  {
    return level + " " + licenceParameter + ": " + message;
  }
}
