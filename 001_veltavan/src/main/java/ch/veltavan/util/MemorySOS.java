package ch.veltavan.util;

/**
 * Holds two reserve heap blocks of about 1.5 MB each that can be dropped when memory runs low, so
 * logging still has room to allocate.
 */
public class MemorySOS
{
  private static MemorySOS singleton;

  private final static int BLOCK_SIZE = 1548576;
  private byte[] preventionMemoryBlock;
  private byte[] emergencyMemoryBlock;

  public static MemorySOS getDefault()
  {
    if (singleton == null)
    {
      singleton = new MemorySOS();
    }

    return singleton;
  }

  private MemorySOS()
  {
    preventionMemoryBlock = newBlock();
    emergencyMemoryBlock = newBlock();
  }

  /**
   * Indicates that the system needs more memory and tries to free any
   * available resources and memory to 'survive'. It will be called very early, 
   * in case the system is running 'out of memory'. Now after this method in case
   * We run out of memory quickly, we still have some memory left, to signal 
   * / show the seriousness of the health with warn and error logs.
   *
   */
  public void startPrevention()
  {
    // Only the prevention block is dropped here; the emergency block stays as the last reserve.
    preventionMemoryBlock = null;
    System.gc();
  }
  
  public void stopPrevention()
  {
    try
    {
      System.gc();
      // This allocation can itself fail with OutOfMemoryError; the block then stays null until the
      // next call.
      preventionMemoryBlock = newBlock();
    }
    catch (Throwable ex)
    {
      // memory could not be allocated again
    }
  }

  /**
   * Indicates that the system has no more memory available and tries to free any 
   * available memory to shutdown in a clean manner. Do not allocate any more
   * memory here.
   *
   */
  public void startEmergency()
  {
    preventionMemoryBlock = null;
    emergencyMemoryBlock = null;
    System.gc();
  }
  
  public void stopEmergency()
  {
    try
    {
      System.gc();
      // The emergency block is restored first, so if only one block fits, the last reserve is the
      // one that comes back.
      emergencyMemoryBlock = newBlock();
      preventionMemoryBlock = newBlock();
    }
    catch (Throwable ex)
    {
      // memory could not be allocated again
    }
  }

  private byte[] newBlock()
  {
    return new byte[BLOCK_SIZE];
  }
}
