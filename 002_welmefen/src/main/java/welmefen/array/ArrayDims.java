package welmefen.array;

import welmefen.schema.Box;

/**
 * The grid of a table: which cell covers each (row, column) slot, counting row and column spans
 * and leaving out row labels, and the side the labels go on.
 */
public class ArrayDims
{
  private Box[][] cells;
  private int rows, columns;
  private int labelSide;

  public ArrayDims(Box[][] cells, int rows, int columns, int labelSide)
  {
    this.cells = cells;
    this.rows = rows;
    this.columns = columns;
    this.labelSide = labelSide;
  }

  public int getLabelSide() { return labelSide; }

  public int getNumRows() { return rows; }

  public int getNumColumns() { return columns; }

  /**
   * The box covering the slot, or null when out of range or free.
   */
  public Box getCell(int row, int col)
  {
    if (row < 0 || row >= rows || col < 0 || col >= columns)
      return null;
    return cells[row][col];
  }
}
