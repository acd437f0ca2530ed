package ch.veltavan.job;

/**
 * No-op implementation of a {@link JobContext}
 */
public class NoOpJobContext extends JobContext
{
  /**
   * Returns null, so callers that use this context never get a JobLogger.
   */
  @Override
  public JobLogger getLogger()
  {
    return null;
  }

  /**
   * Progress reports are dropped.
   */
  @Override
  public void progress(int complete, int total, String message, Object... args)
  {
    
  }
  
}
