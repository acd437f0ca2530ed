package ch.veltavan.util;

/**
 * Callers check canQuit before asking doQuit to quit with a status.
 */
public interface IQuit
{
  /**
   * does the quit
   * @param param
   * @param status
   */
  public void doQuit(Object param, int status);

  /**
   * checks if the quit is possible
   * @param param
   * @return true if the quit is possible, otherwise false
   */
  public boolean canQuit(Object param);
}
