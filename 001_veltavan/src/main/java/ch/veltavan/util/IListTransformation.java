package ch.veltavan.util;

import java.util.List;

/**
 * Interface for a custom transformation between lists.
 * @param <A> the argument types of the input list.
 * @param <R> the return types of the resulting list.
 * 
 */
public interface IListTransformation<A,R> extends IOperation<List<A>, List<R>>
{
}
