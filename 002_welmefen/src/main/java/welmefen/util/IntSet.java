package welmefen.util;

import java.util.Hashtable;

/**
 * A set of int values.
 */
public class IntSet
{
  private Hashtable values = new Hashtable();

  public IntSet()
  {
  }

  public void clear()
  {
    values.clear();
  }

  /**
   * Adds v unless it is already in the set.
   */
  public void addElement(int v)
  {
    Integer i = new Integer(v);
    values.put(i, i);
  }

  /**
   * The number of distinct values.
   */
  public int size()
  {
    return values.size();
  }
}
