package ch.veltavan.util.collections;

import java.lang.reflect.Array;

/**
 * This class has the possibility to be an Enumeration or an Iterator over
 * an Array.
 * @param <E> 
 *
 */
public class ArrayEnumeration<E> implements IterEnum<E>
{

    /**
     * Input Argument must be a Array.
     * @param _array has to be an Array (Object[], String[] , int[] aso..))
     */
	public ArrayEnumeration(Object _array)
		throws IllegalArgumentException
	{
		// A null argument throws NullPointerException here, not IllegalArgumentException.
		if (_array.getClass().isArray())
		{
			array = _array;
		}
		else
		{
			throw new IllegalArgumentException("The argument of the constructor for ArrayEnumeration must be an Array");
		}	
	}

	/* (non-Javadoc)
	 * @see java.util.Enumeration#nextElement()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public E nextElement()
	{
		// Array.get boxes primitive elements, so an int[] yields Integer values. Past the end it
		// throws ArrayIndexOutOfBoundsException.
		return (E)Array.get(array, index++);
	}

	/* (non-Javadoc)
	 * @see java.util.Enumeration#hasMoreElements()
	 */
	@Override
	public boolean hasMoreElements()
	{
		// The Enumeration and Iterator methods share one index, so mixing them continues the same
		// traversal.
		if (index < Array.getLength(array))
		{
			return true;
		}
		return false;
	}	
	
	@Override
	public boolean hasNext() 
	{
		if (index < Array.getLength(array))
		{
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E next() 
	{
		return (E)Array.get(array, index++);
	}

	@Override
	public void remove() 
	{
		throw new UnsupportedOperationException();
	}	

	private Object array;
	private int index = 0;

}
