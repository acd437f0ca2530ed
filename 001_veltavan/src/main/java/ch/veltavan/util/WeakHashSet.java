/*
 * A Set whose elements are stored as keys of a WeakHashMap, so an element that is no longer
 * strongly referenced elsewhere can drop out of the set after garbage collection. Every operation
 * delegates to the map, using one shared placeholder object as the value for all keys.
 */
package ch.veltavan.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class WeakHashSet<E> extends AbstractSet<E> implements Set<E> {

  //============================================================================
  // Constructors
  //============================================================================  

  public WeakHashSet(){
    implementation = new WeakHashMap<E, Object>();
  }


  //============================================================================
  // Public methods
  //============================================================================  

  public Iterator<E> iterator(){
   // Iterates the live key set, so size and iteration results can shrink between calls as entries
   // are collected.
   return implementation.keySet().iterator();
  }


  public int size(){
    return implementation.size();
  }


  public boolean add(E o){
    if (implementation.containsKey(o)){
      return false;
    }
    implementation.put(o, VALUE);
    return true;
  }


  public boolean remove(Object o){
    // This works because every stored value is the non-null VALUE, so a null result means the
    // element was absent.
    if (implementation.remove(o) != null){
      return true;
    } else {
      return false;
    }
  }


  public boolean contains(Object o){
    return implementation.containsKey(o);
  }


  public void clear(){
    this.implementation.clear();
  }

  
  //============================================================================
  // Member variables
  //============================================================================  

  private WeakHashMap<E, Object> implementation;


  //============================================================================
  // Static constants
  //============================================================================  

  private final static Object VALUE = new Object();
  

}
