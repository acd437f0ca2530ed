package ch.veltavan.util;

/**
 * Keep an Value with an index, that represent a position within a collection containing the Value.
 */
public class IndexedValue<T>
{
	/**
	 * Protected and not final, so subclasses may change them. The index is not checked against any
	 * collection.
	 */
	protected int index;
	protected T value;
	
	/**
	 * Creates a new IndexedValue that keeps an index and a reference to the Value
	 * @param value - the value to be referenced
	 * @param index - the index which defines the position of the value within a collection
	 */
	public IndexedValue(int index, T value) 
	{
		this.index = index;
		this.value = value;
	}

	/**
	 * @return Returns the index.
	 */
	public int getIndex()
	{
		return index;
	}
	/**
	 * @return Returns the value.
	 */
	public T getValue()
	{
		return value;
	}
	
	
}
