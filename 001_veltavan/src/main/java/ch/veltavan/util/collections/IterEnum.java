package ch.veltavan.util.collections;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Enumeration that is an Iterator too.
 * @param <E> the type of the elements
 */
public interface IterEnum<E> extends Enumeration<E>, Iterator<E>
{
}
