package ch.veltavan.util;

/**
 * Interface for a custom operation (method).
 * <br>
 * This interface is meant as a useful wrapper for anonymous inner classes.
 * @param <A> the argument type.
 * @param <R> the return type.
 * 
 */
public interface IOperation<A,R>
{
  /**
   * Execute this operation with the specified args.
   * @param args
   * @return the result of this operation.
   */
  public R execute(A args);
}
