package ch.veltavan.util.collections;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An Enumeration and Iterator that decorates another Enumeration and only
 * returns the elements accepted by the {@link #filter(Object)} method.
 * <br>
 * Example:<br>
 * <p><tt>
 * 			Enumeration<Integer> enum2 = new FilteredEnumeration<Integer>(vector.elements())<br>
 * 			{<br>
 * 				protected boolean filter(Integer obj)<br>
 * 				{<br>
 * 					return obj.intValue() > 12;<br>
 * 				}<br>
 * 			};<br>
 * 			while (enum2.hasMoreElements())<br>
 * 			{<br>
 * 				System.out.println("Value: "+enum2.nextElement());<br>
 * 			}<br>
 * </tt></p>
 * The FilteredEnumeration checks the value on the next Position and passes it to the filter-Method.
 * <br>
 *
 * @param <T> 
 * 
 */
public class FilteredEnumeration<T> implements IterEnum<T>
{

	private Enumeration<T> enumeration;
	private T next;
	boolean fetched = false;
	
	/**
	 *  Constructor
	 * @param _enumeration
	 */
	public FilteredEnumeration(Enumeration<T> _enumeration)
	{
			enumeration = _enumeration;	
	}

	@Override
	public boolean hasMoreElements()
	{
		return hasNext();
	}

	@Override
	public boolean hasNext()
	{
		// Pulls elements until one passes the filter and caches it. Repeated calls do not advance,
		// and filter runs once per element.
		if (fetched) return true;
		while (enumeration.hasMoreElements())
		{
			next = enumeration.nextElement();
			if (filter(next))
			{
				// The flag, not next, marks a cached element, so an accepted null is still
				// returned.
				fetched = true;
				return true;
			}
		}
		next = null;
		fetched = false;
		return false;
	}

	@Override
	public T nextElement()
	{
		return next();
	}

	@Override
	public T next()
	{
		// Exhausted input throws NoSuchElementException.
		if(!hasMoreElements()) throw new NoSuchElementException();
		// finally clears the cache after the return value is taken, so the next call fetches a
		// fresh element.
		try
		{
			return next;
		}
		finally
		{
			next = null;
			fetched = false;
		}
	}

	/**
	 * Returns true if the given element is to be returned.
	 */
	protected boolean filter(T object)
	{
		return true; // accept every element
	}
	
	@Override
	public void remove()
	{
		throw new UnsupportedOperationException("remove() is not possible."); 
	}

}
