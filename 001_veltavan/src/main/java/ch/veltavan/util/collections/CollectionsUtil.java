/*
 * Helpers that turn arrays into collections.
 */
package ch.veltavan.util.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionsUtil
{
  private CollectionsUtil()
  {
  }

  /**
   * @return a new modifiable list with the elements of the array
   */
  public static <T> List<T> listify(T[] array)
  {
    // Copied into an ArrayList because the Arrays.asList view has a fixed size; the copy does not
    // follow later changes to the array.
    return new ArrayList<>(Arrays.asList(array));
  }
}
