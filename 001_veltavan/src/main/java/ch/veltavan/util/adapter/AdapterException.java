package ch.veltavan.util.adapter;

import ch.veltavan.util.IvyRuntimeException;

/**
 * An exception that can be thrown by an {@link AdapterRegistry}.
 */
public class AdapterException extends IvyRuntimeException
{
  /**
   * Fixed serialization id; keep it so serialized forms stay compatible.
   */
  private static final long serialVersionUID = -4445607768696465756L;

  public AdapterException(Exception cause)
  {
    super(cause);
  }

}
