/*
 * Orders Apache Commons Pair objects by their left element or by their right element, with one
 * shared comparator per side handed out by left() and right().
 */
package ch.veltavan.util;

import java.util.Comparator;

import org.apache.commons.lang3.tuple.Pair;

public class PairComparator implements Comparator<Pair> {
	private static PairComparator sLeft = null;
	private static PairComparator sRight = null;
	  private boolean fCompareLeftSide;
	  
	  private PairComparator(boolean left) {
	    fCompareLeftSide = left;
	  }
	  
	  @SuppressWarnings("unchecked")
	public static Comparator left() {
		  if (sLeft == null) {
			  sLeft = new PairComparator(true);
		  }
		  return sLeft;
	  }

	  @SuppressWarnings("unchecked")
	public static Comparator right() {
		  if (sRight == null) {
			  sRight = new PairComparator(false);
		  }
		  return sRight;
	  }

	/**
	 * Casts the chosen element to Comparable and delegates to it, so an element that is not
	 * Comparable throws ClassCastException and a null element in p1 throws NullPointerException.
	 */
	public int compare(Pair p1, Pair p2) {
	    if (fCompareLeftSide)
	      return ((Comparable)p1.getLeft()).compareTo(p2.getLeft());
	    return ((Comparable)p1.getRight()).compareTo(p2.getRight());
	  }

}
