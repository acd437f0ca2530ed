package ch.veltavan.util;

import java.util.List;

/**
 * Type of Operation2 that transforms a list.
 * This type is used to create poly morphic operations on collection.
 */
public interface IListTransformation2<A, B, R> extends IOperation2<List<A>, B, List<R>>
{

}
