/*
 * Keeps named values of one type in a ConcurrentHashMap, so reads and writes from several threads
 * need no extra locking.
 */
package ch.veltavan.util;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AttributeStore<T> 
	implements IAttributeStore<T>
{
	private final Map<String, T> store;
	
	public AttributeStore()
	{
		store = new ConcurrentHashMap<>();
	}
	
	@Override
	public T getAttribute(String attributeName)
	{
		return store.get(attributeName);
	}
	
	@Override
	public Set<String> getAttributeNames()
	{
		return Collections.unmodifiableSet(store.keySet());
	}
	
	@Override
	public T removeAttribute(String attributeName)
	{
		return store.remove(attributeName);
	}

	@Override
	public T setAttribute(String attributeName, T attributeValue)
	{
		// Null removes the entry instead, since ConcurrentHashMap rejects null values; either way
		// the previous value is returned.
		if (attributeValue == null)
		{
			return store.remove(attributeName);
		}
		else
		{
			return store.put(attributeName, attributeValue);
		}
	}
	
	public void clearAttributes() {
	    store.clear();
	}
}
