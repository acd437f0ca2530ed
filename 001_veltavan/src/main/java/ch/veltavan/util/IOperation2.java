package ch.veltavan.util;

/**
 * Interface for generating polymorphic methods.
 */
public interface IOperation2<A,B,R>
{ 
  /**
   * Executes the operation with the given arguments.
   * @param a first argument
   * @param b second argument
   * @return the result
   */
  public R execute(A a, B b);
}
