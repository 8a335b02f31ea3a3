/*
 * Lays out a table on a grid. getArrayDims maps each cell of each row onto rowspan x columnspan
 * slots, taking the first free column. size lays out every cell, sizes the rows and columns from
 * single-slot cells and labels, widens them for spanning cells, and then applies spacing, frame,
 * width and vertical alignment. Its results in rowTop, rowAsc, rowDesc, colLeft, colWidth, the
 * label and frame fields and dims are read by position and paint, so size must run first. position
 * places each cell inside the area of its slots, and paint draws the rows, lines and frame.
 */
package welmefen.schema;

import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

import welmefen.array.ArrayDims;
import welmefen.fonts.FontBroker;

/**
 * Implementation of the MathML <b>mtable</b> element. The rows are MTr or MLabeledTr children;
 * their cells fill a grid, each cell taking the first free column of its row and covering
 * rowspan x columnspan slots. Rows, columns, spacing, lines, frame and labels follow the table
 * attributes; rowalign and columnalign may be overridden on a row or a cell.
 */
public class MTable extends Box
{
  public int savedCursorLeft = 0, savedCursorTop = 0;

  // layout results, in pixels relative to the table
  private int[] rowTop = new int[0], rowAsc = new int[0], rowDesc = new int[0];
  /**
   * colLeft is each column's left edge and colWidth its width, in pixels from the table's left;
   * their lengths are the grid's column count from the last size call.
   */
  private int[] colLeft = new int[0], colWidth = new int[0];
  /**
   * labelLeft and labelWidth describe the extra column that holds child 0 of each MLabeledTr;
   * labelWidth is the widest label.
   */
  private int labelLeft = 0, labelWidth = 0;
  /**
   * Frame spacing in pixels on each side of the grid; both are 0 unless a frame is set.
   */
  private int frameH = 0, frameV = 0;
  /**
   * Sum of column widths and spacings, used to spread a requested table width.
   */
  private int gridWidth = 0;
  /**
   * The grid from the last size call; position does nothing while it is null.
   */
  private ArrayDims dims = null;

  public MTable(Box p) { super(p); }
  public MTable() { super(); }

  /**
   * Builds the grid from the current rows and cells.
   */
  public ArrayDims getArrayDims()
  {
    // The grid is rebuilt on every call, so getCellAt and getNumColumns each pay for a full
    // rebuild. occ holds one growable Vector of slot owners per row.
    int nr = getNumChildren();
    Vector occ = new Vector();
    for (int r = 0; r < nr; r++)
      occ.addElement(new Vector());
    int nc = 0;
    for (int r = 0; r < nr; r++) {
      Box row = getChild(r);
      // c is the next column to try in this row, and it skips slots already taken by rowspan cells
      // from rows above. Example: if row 0 starts with a cell of rowspan 2, the first cell of row
      // 1 lands in column 1.
      int c = 0;
      // In an MLabeledTr, child 0 is the label, which gets no grid slot.
      for (int k = (row instanceof MLabeledTr) ? 1 : 0; k < row.getNumChildren(); k++) {
        Box cell = row.getChild(k);
        Vector line = (Vector)occ.elementAt(r);
        while (c < line.size() && line.elementAt(c) != null) c++;
        // Children that are not MTd cover a single slot.
        int rs = 1, cs = 1;
        if (cell instanceof MTd) {
          rs = ((MTd)cell).getCellRspan();
          cs = ((MTd)cell).getCellCspan();
        }
        // A rowspan that reaches past the last row is cut at nr. Columns grow as needed by padding
        // the row Vector with null.
        for (int rr = r; rr < r + rs && rr < nr; rr++) {
          Vector l = (Vector)occ.elementAt(rr);
          for (int cc = c; cc < c + cs; cc++) {
            while (l.size() <= cc) l.addElement(null);
            l.setElementAt(cell, cc);
          }
        }
        // nc ends as the widest row, spans counted.
        c += cs;
        if (c > nc) nc = c;
      }
    }
    // Slots that no cell covers stay null.
    Box[][] cells = new Box[nr][nc];
    for (int r = 0; r < nr; r++) {
      Vector l = (Vector)occ.elementAt(r);
      for (int c = 0; c < l.size(); c++)
        cells[r][c] = (Box)l.elementAt(c);
    }

    // The label side defaults to 3; only "left", "leftoverlap" and "rightoverlap" change it, and
    // size compares the result against 1 and 15.
    String side = getAttributeByKey((short) 77);
    int labelSide = 3;
    if ("left".equals(side)) labelSide = 1;
    else if ("leftoverlap".equals(side)) labelSide = 15;
    else if ("rightoverlap".equals(side)) labelSide = 16;
    return new ArrayDims(cells, nr, nc, labelSide);
  }

  public MTd getCellAt(int row, int col)
  {
    // Null for an empty slot or a slot held by a child that is not an MTd.
    Box b = getArrayDims().getCell(row, col);
    return (b instanceof MTd) ? (MTd)b : null;
  }

  public int getNumColumns()
  {
    return getArrayDims().getNumColumns();
  }

  public boolean hasLabel()
  {
    // True as soon as any row is an MLabeledTr, even one with no children.
    for (int i = 0; i < getNumChildren(); i++)
      if (getChild(i) instanceof MLabeledTr)
        return true;
    return false;
  }

  public MTable deleteColumns(int from, int to)
  {
    return takeColumns(from, to, true);
  }

  public MTable copyColumns(int from, int to)
  {
    return takeColumns(from, to, false);
  }

  /**
   * A new table with one row per row of this table, holding the cells whose first slot lies in
   * the columns [from, to); with remove they are taken out of this table, else copied.
   */
  private MTable takeColumns(int from, int to, boolean remove)
  {
    // The new table has this table as parent and gets an MTr for every row, including rows with no
    // cell in the range.
    ArrayDims d = getArrayDims();
    MTable t = new MTable(this);
    for (int r = 0; r < getNumChildren(); r++) {
      Box row = getChild(r);
      Box newRow = new MTr(t);
      t.addChild(newRow);
      Vector taken = new Vector();
      for (int c = from; c < to; c++) {
        Box cell = d.getCell(r, c);
        // Each cell is taken once, by the row that holds it and at its first slot only. A cell
        // whose span begins left of from fails the c - 1 test, and a rowspan cell met in lower
        // rows fails the parent test.
        if (cell != null && cell.getParent() == row && !taken.contains(cell)
            && (c == 0 || d.getCell(r, c - 1) != cell))
          taken.addElement(cell);
      }
      for (int i = 0; i < taken.size(); i++) {
        Box cell = (Box)taken.elementAt(i);
        if (remove) {
          // With remove, the cell moves from this row into the new row; otherwise only a copy goes
          // into the new table.
          row.removeChildAt(cell.getBoxID());
          newRow.addChild(cell);
        }
        else
          newRow.addChild(cell.getCopy());
      }
    }
    return t;
  }

  /**
   * i-th entry of a space separated list, the last one repeating; null for an empty list.
   */
  private static String listItem(String list, int i)
  {
    // Tokens split on whitespace, and the loop stops at the last one, so the last entry repeats.
    // Example: for "0.5 1.0", i 0 gives "0.5" and i 1, 2 and on give "1.0"; a null or blank list
    // gives null.
    if (list == null) return null;
    StringTokenizer tok = new StringTokenizer(list);
    String s = null;
    for (int k = 0; k <= i && tok.hasMoreTokens(); k++)
      s = tok.nextToken();
    return s;
  }

  private static float toFloat(String s)
  {
    // Null and text that does not parse as a float both give 0, so a spacing with unit letters
    // comes out as no space.
    if (s == null) return 0;
    try {
      return Float.valueOf(s).floatValue();
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * rowalign of a cell: the cell's own, else its row's, else the table's list entry for the row.
   */
  private String rowAlign(Box cell, int r)
  {
    // The lookup runs cell value, then the first entry of the row's list, then entry r of the
    // table's list. A blank value counts as missing, and the result is trimmed and lowercased for
    // the tests in rowFit and place.
    String a = cell.getExplicitAttribute((short) 30);
    if (a == null || a.trim().length() == 0)
      a = listItem(getChild(r).getExplicitAttribute((short) 30), 0);
    if (a == null || a.trim().length() == 0)
      a = listItem(getAttributeByKey((short) 30), r);
    return (a == null) ? "baseline" : a.trim().toLowerCase();
  }

  /**
   * columnalign of a cell in column c (-1 for a label).
   */
  private String columnAlign(Box cell, int r, int c)
  {
    String a = cell.getExplicitAttribute((short) 31);
    // A label (c = -1) reads entry 0 of the row and table lists.
    if (a == null || a.trim().length() == 0)
      a = listItem(getChild(r).getExplicitAttribute((short) 31), c < 0 ? 0 : c);
    if (a == null || a.trim().length() == 0)
      a = listItem(getAttributeByKey((short) 31), c < 0 ? 0 : c);
    return (a == null) ? "center" : a.trim().toLowerCase();
  }

  /**
   * The span of a grid cell starting at (r, c), or 0 when (r, c) is not its first slot.
   */
  private int[] firstSlotSpan(ArrayDims d, int r, int c)
  {
    // Returns null rather than a span for an empty slot, or for a slot whose cell also covers the
    // slot above or to the left. Callers therefore visit each cell once, at its top-left slot.
    Box cell = d.getCell(r, c);
    if (cell == null) return null;
    if (r > 0 && d.getCell(r - 1, c) == cell) return null;
    if (c > 0 && d.getCell(r, c - 1) == cell) return null;
    // Counts slots down and right while the same cell holds them, giving {rows, columns}.
    int rs = 1, cs = 1;
    while (d.getCell(r + rs, c) == cell) rs++;
    while (d.getCell(r, c + cs) == cell) cs++;
    return new int[] {rs, cs};
  }

  public void size()
  {
    // The order matters: cells are laid out before the grid is measured, because every later step
    // reads cell widths, ascents and descents.
    fgcolor = resolveColor((short) 4);
    bgcolor = resolveColor((short) 17);
    setFontDepth(depth);
    // Column spacing, frame width, label spacing and the width attribute are scaled by em; row
    // spacing and frame height are scaled by xheight.
    int em = FontBroker.getMWidth(fm);

    // table cells are not in display style
    attributeEnvironment.setAttribute((short) 21, "false");
    for (int r = 0; r < getNumChildren(); r++) {
      Box row = getChild(r);
      // rows are not laid out themselves; they paint with these colours
      row.fgcolor = row.resolveColor((short) 4);
      row.bgcolor = row.resolveColor((short) 17);
      for (int k = 0; k < row.getNumChildren(); k++) {
        Box cell = row.getChild(k);
        cell.depth = depth;
        cell.layout();
      }
    }
    // The setting is removed once the cells are laid out, so it reaches only them, and the font is
    // set back to this box's depth.
    attributeEnvironment.removeAttribute((short) 21);
    setFontDepth(depth);

    // All size arrays are reallocated so their lengths match the new grid.
    dims = getArrayDims();
    int nr = dims.getNumRows(), nc = dims.getNumColumns();
    rowAsc = new int[nr];
    rowDesc = new int[nr];
    rowTop = new int[nr];
    colWidth = new int[nc];
    colLeft = new int[nc];

    // single-slot cells and labels give the row and column sizes
    labelWidth = 0;
    for (int r = 0; r < nr; r++) {
      Box row = getChild(r);
      if (row instanceof MLabeledTr && row.getNumChildren() > 0) {
        Box label = row.getChild(0);
        // A label sizes its row like a single-row cell and sets labelWidth, but takes no column.
        rowFit(r, label);
        if (label.getWidth() > labelWidth) labelWidth = label.getWidth();
      }
      for (int c = 0; c < nc; c++) {
        int[] span = firstSlotSpan(dims, r, c);
        if (span == null) continue;
        Box cell = dims.getCell(r, c);
        // Only a span of 1 in a direction sets that direction's size here. Wider spans are fitted
        // in the next pass, once spacing is known.
        if (span[0] == 1) rowFit(r, cell);
        if (span[1] == 1 && cell.getWidth() > colWidth[c]) colWidth[c] = cell.getWidth();
      }
    }

    String rsp = getAttributeByKey((short) 32);
    String csp = getAttributeByKey((short) 33);
    int[] rowSpace = new int[nr];
    int[] colSpace = new int[nc];
    // Spacing follows every row or column except the last, whose entry stays 0.
    for (int r = 0; r + 1 < nr; r++)
      rowSpace[r] = Math.round(toFloat(listItem(rsp, r)) * xheight);
    for (int c = 0; c + 1 < nc; c++)
      colSpace[c] = Math.round(toFloat(listItem(csp, c)) * em);

    // spanning cells widen the spanned rows and columns evenly
    for (int r = 0; r < nr; r++) {
      for (int c = 0; c < nc; c++) {
        int[] span = firstSlotSpan(dims, r, c);
        if (span == null) continue;
        Box cell = dims.getCell(r, c);
        // If a spanning cell is wider than its columns plus the spacing between them, the
        // shortfall is split over those columns, rounded up. Example: width 50 over two columns of
        // 20 with no spacing gives w 40 and extra 10, so each column grows by 5; an extra of 11
        // grows each column by 6.
        if (span[1] > 1) {
          int w = 0;
          for (int k = c; k < c + span[1]; k++)
            w += colWidth[k] + ((k < c + span[1] - 1) ? colSpace[k] : 0);
          if (cell.getWidth() > w) {
            int extra = cell.getWidth() - w;
            for (int k = c; k < c + span[1]; k++)
              colWidth[k] += (extra + span[1] - 1) / span[1];
          }
        }
        // The height shortfall of a row-spanning cell goes into the descents of the spanned rows,
        // rounded up in the same way, so row baselines stay where single-row cells put them.
        if (span[0] > 1) {
          int h = 0;
          for (int k = r; k < r + span[0]; k++)
            h += rowAsc[k] + rowDesc[k] + ((k < r + span[0] - 1) ? rowSpace[k] : 0);
          if (cell.getHeight() > h) {
            int extra = cell.getHeight() - h;
            for (int k = r; k < r + span[0]; k++)
              rowDesc[k] += (extra + span[0] - 1) / span[0];
          }
        }
      }
    }

    // When this attribute is "true", every row gets the largest ascent and the largest descent
    // found, which can make rows taller than any single row was.
    if ("true".equals(getAttributeByKey((short) 38))) {
      int a = 0, d = 0;
      for (int r = 0; r < nr; r++) {
        if (rowAsc[r] > a) a = rowAsc[r];
        if (rowDesc[r] > d) d = rowDesc[r];
      }
      for (int r = 0; r < nr; r++) { rowAsc[r] = a; rowDesc[r] = d; }
    }
    // When this attribute is "true", every column gets the widest column's width.
    if ("true".equals(getAttributeByKey((short) 39))) {
      int w = 0;
      for (int c = 0; c < nc; c++)
        if (colWidth[c] > w) w = colWidth[c];
      for (int c = 0; c < nc; c++) colWidth[c] = w;
    }

    // frame spacing, "h v" in em and ex
    frameH = frameV = 0;
    // Frame spacing is read only for a frame that is set and is not "none". Its first token is
    // converted to em and its second to ex, and a missing token leaves 0.
    String frame = getAttributeByKey((short) 36);
    if (frame != null && frame.length() > 0 && !"none".equals(frame)) {
      StringTokenizer tok = new StringTokenizer(getAttributeByKey((short) 37));
      if (tok.hasMoreTokens())
        frameH = Math.round(toFloat(processUnits(tok.nextToken(), TO_EM, (short) 37)) * em);
      if (tok.hasMoreTokens())
        frameV = Math.round(toFloat(processUnits(tok.nextToken(), TO_EX, (short) 37)) * xheight);
    }

    // width other than auto spreads the extra width over the columns
    gridWidth = 0;
    // gridWidth counts only columns and spacing, without frame or labels.
    for (int c = 0; c < nc; c++)
      gridWidth += colWidth[c] + colSpace[c];
    String w = getExplicitAttribute((short) 14);
    // Any width other than auto is read as a number of em, less both frame sides. Only a larger
    // target widens the table; it never narrows. The extra is split by integer division, so extra
    // 10 over 3 columns adds 3 to each and 9 to gridWidth.
    if (w != null && nc > 0 && !"auto".equals(w.trim())) {
      int want = Math.round(toFloat(getAttributeByKey((short) 14)) * em) - 2 * frameH;
      if (want > gridWidth) {
        int extra = want - gridWidth;
        for (int c = 0; c < nc; c++)
          colWidth[c] += extra / nc;
        gridWidth += (extra / nc) * nc;
      }
    }

    // columns left to right; labels in an extra column on their side
    int labelSpace = 0;
    // Labels take labelWidth plus the label spacing in em. With side 1 or 15, which getArrayDims
    // gives for "left" and "leftoverlap", the labels come first and the columns shift right;
    // otherwise the labels follow the right frame.
    boolean labels = hasLabel();
    int side = dims.getLabelSide();
    if (labels)
      labelSpace = Math.round(toFloat(getAttributeByKey((short) 78)) * em);
    int x = frameH;
    if (labels && (side == 1 || side == 15)) {
      labelLeft = 0;
      x = labelWidth + labelSpace + frameH;
    }
    // The last column's spacing is 0, so x stops at the grid's right edge before the frame is
    // added.
    for (int c = 0; c < nc; c++) {
      colLeft[c] = x;
      x += colWidth[c] + colSpace[c];
    }
    x += frameH;
    if (labels && !(side == 1 || side == 15)) {
      labelLeft = x + labelSpace;
      x = labelLeft + labelWidth;
    }
    width = x;

    // Rows stack down from the top frame, and H is the full height including both frame spacings.
    int y = frameV;
    for (int r = 0; r < nr; r++) {
      rowTop[r] = y;
      y += rowAsc[r] + rowDesc[r] + rowSpace[r];
    }
    int H = y + frameV;

    // vertical placement of the table against the baseline
    StringTokenizer tok = new StringTokenizer(getAttributeByKey((short) 29));
    // The value is a keyword with an optional row number. A missing keyword acts as "axis", and a
    // number that does not parse is read as 0.
    String align = tok.hasMoreTokens() ? tok.nextToken() : "axis";
    int alignRow = 0;
    if (tok.hasMoreTokens()) {
      try {
        alignRow = Integer.parseInt(tok.nextToken());
      }
      catch (NumberFormatException e) {}
    }
    // Negative row numbers count from the bottom: -1 with 4 rows gives row 4, the last one.
    // Out-of-range numbers fall back to 0, which aligns the whole table.
    if (alignRow < 0) alignRow = nr + alignRow + 1;
    if (alignRow > nr || alignRow < 0) alignRow = 0;

    // With a row, ascent reaches that row's top, bottom, middle or baseline, and any other keyword
    // uses its middle plus half an xheight. Example: rowTop 30, asc 8 and desc 4 give 38 for
    // baseline. Without a row the same keywords use the whole height H, and "baseline" takes the
    // middle row, nr / 2.
    if (alignRow > 0) {
      int r = alignRow - 1;
      if ("top".equals(align)) ascent = rowTop[r];
      else if ("bottom".equals(align)) ascent = rowTop[r] + rowAsc[r] + rowDesc[r];
      else if ("center".equals(align)) ascent = rowTop[r] + (rowAsc[r] + rowDesc[r]) / 2;
      else if ("baseline".equals(align)) ascent = rowTop[r] + rowAsc[r];
      else ascent = rowTop[r] + (rowAsc[r] + rowDesc[r]) / 2 + xheight / 2;
    }
    else if ("top".equals(align)) ascent = 0;
    else if ("bottom".equals(align)) ascent = H;
    else if ("center".equals(align)) ascent = H / 2;
    else if ("baseline".equals(align) && nr > 0) ascent = rowTop[nr / 2] + rowAsc[nr / 2];
    else ascent = H / 2 + xheight / 2;
    // descent is whatever part of H lies below the chosen ascent.
    descent = H - ascent;
    height = H;
  }

  /**
   * Makes row r tall enough for a single-row cell, by its row alignment.
   */
  private void rowFit(int r, Box cell)
  {
    // For baseline or axis alignment, the cell's ascent and descent each raise the row's
    // separately. For any other alignment only the total height counts, and any excess goes into
    // the descent. Example: a row of 10 + 4 with a top-aligned cell of height 20 gets a descent of
    // 10.
    String ra = rowAlign(cell, r);
    if ("baseline".equals(ra) || "axis".equals(ra)) {
      if (cell.getAscent() > rowAsc[r]) rowAsc[r] = cell.getAscent();
      if (cell.getDescent() > rowDesc[r]) rowDesc[r] = cell.getDescent();
    }
    else if (cell.getHeight() > rowAsc[r] + rowDesc[r])
      rowDesc[r] = cell.getHeight() - rowAsc[r];
  }

  public void position()
  {
    // Depends on the dims and arrays that size fills in.
    if (dims == null) return;
    // Bounded by both the grid and the current children, so a row count that differs from the last
    // size call does not index past either.
    int nr = Math.min(dims.getNumRows(), getNumChildren());
    int nc = dims.getNumColumns();
    for (int r = 0; r < nr; r++) {
      Box row = getChild(r);
      // Each row box spans the table width at its rowTop, so cell coordinates set by place are
      // relative to the row.
      row.setLeft(0);
      row.setTop(rowTop[r]);
      row.width = width;
      row.ascent = rowAsc[r];
      row.descent = rowDesc[r];
      row.height = rowAsc[r] + rowDesc[r];

      if (row instanceof MLabeledTr && row.getNumChildren() > 0)
        place(row.getChild(0), r, -1, labelLeft, labelWidth, row.height);

      for (int c = 0; c < nc; c++) {
        int[] span = firstSlotSpan(dims, r, c);
        if (span == null) continue;
        Box cell = dims.getCell(r, c);
        // A cell is placed only by the row that holds it, because its coordinates are relative to
        // that row.
        if (cell.getParent() != row) continue;
        int last = c + span[1] - 1;
        // The area runs from the first to the last spanned column and from the row top to the
        // bottom of the last spanned row, cut at nr; it includes the spacing between those columns
        // and rows.
        int w = colLeft[last] + colWidth[last] - colLeft[c];
        int lastRow = Math.min(r + span[0], nr) - 1;
        int h = rowTop[lastRow] + rowAsc[lastRow] + rowDesc[lastRow] - rowTop[r];
        place(cell, r, c, colLeft[c], w, h);
      }
    }
  }

  /**
   * Places a cell of row r inside the area (x, row top) of size w x h, relative to its row.
   */
  private void place(Box cell, int r, int c, int x, int w, int h)
  {
    // Horizontally the cell goes to the left edge, the right edge or the centre. Vertically it
    // goes to the top, bottom or centre; any other value puts its baseline on the row's baseline,
    // rowAsc[r] below the row top.
    String ca = columnAlign(cell, r, c);
    if ("left".equals(ca)) cell.setLeft(x);
    else if ("right".equals(ca)) cell.setLeft(x + w - cell.getWidth());
    else cell.setLeft(x + (w - cell.getWidth()) / 2);

    String ra = rowAlign(cell, r);
    if ("top".equals(ra)) cell.setTop(0);
    else if ("bottom".equals(ra)) cell.setTop(h - cell.getHeight());
    else if ("center".equals(ra)) cell.setTop((h - cell.getHeight()) / 2);
    else cell.setTop(rowAsc[r] - cell.getAscent());
  }

  public void paint(Graphics g, int x, int y)
  {
    // Rows paint at the table's offset; the lines below use that offset plus the view offset.
    paintBackground(g, x, y);
    for (int r = 0; r < getNumChildren(); r++)
      getChild(r).paint(g, x + left, y + top);

    int bx = x + left + my_view.offsetx;
    int by = y + top + my_view.offsety;
    // Lines use the background colour in reverse video and the foreground colour otherwise; the
    // colour is reset to black afterwards.
    if (reverse_video) g.setColor(bgcolor);
    else g.setColor(fgcolor);

    int nr = rowTop.length, nc = colLeft.length;
    int gx0 = (nc > 0) ? colLeft[0] : 0;
    int gx1 = (nc > 0) ? colLeft[nc - 1] + colWidth[nc - 1] : 0;
    int gy0 = (nr > 0) ? rowTop[0] : 0;
    int gy1 = (nr > 0) ? rowTop[nr - 1] + rowAsc[nr - 1] + rowDesc[nr - 1] : 0;

    // lines run between the rows and columns, but not through a spanning cell
    int[] xs = new int[nc + 1];
    int[] ys = new int[nr + 1];
    // The outer entries of xs and ys are the frame edges, and the inner ones are the midpoints of
    // the gaps between neighbouring columns or rows. Example: a column ending at 40 and the next
    // starting at 50 put the line at 45.
    xs[0] = gx0 - frameH;
    xs[nc] = gx1 + frameH;
    for (int c = 1; c < nc; c++)
      xs[c] = (colLeft[c - 1] + colWidth[c - 1] + colLeft[c]) / 2;
    ys[0] = gy0 - frameV;
    ys[nr] = gy1 + frameV;
    for (int r = 1; r < nr; r++)
      ys[r] = (rowTop[r - 1] + rowAsc[r - 1] + rowDesc[r - 1] + rowTop[r]) / 2;

    String lines = getAttributeByKey((short) 34);
    // Each horizontal line is drawn one column segment at a time, leaving out segments where a
    // single cell covers both rows; its style is the list entry for that gap.
    for (int r = 0; r + 1 < nr; r++) {
      String s = listItem(lines, r);
      for (int c = 0; c < nc; c++)
        if (dims == null || dims.getCell(r, c) == null || dims.getCell(r, c) != dims.getCell(r + 1, c))
          line(g, s, bx + xs[c], by + ys[r + 1], bx + xs[c + 1], by + ys[r + 1]);
    }
    lines = getAttributeByKey((short) 35);
    // Vertical lines follow the same rule, leaving out segments where one cell covers both
    // columns.
    for (int c = 0; c + 1 < nc; c++) {
      String s = listItem(lines, c);
      for (int r = 0; r < nr; r++)
        if (dims == null || dims.getCell(r, c) == null || dims.getCell(r, c) != dims.getCell(r, c + 1))
          line(g, s, bx + xs[c + 1], by + ys[r], bx + xs[c + 1], by + ys[r + 1]);
    }

    String frame = getAttributeByKey((short) 36);
    // A frame is drawn only as "solid" or "dashed" and only for a non-empty grid.
    if (nr > 0 && nc > 0 && ("solid".equals(frame) || "dashed".equals(frame))) {
      int fx0 = bx + gx0 - frameH, fx1 = bx + gx1 + frameH;
      int fy0 = by + gy0 - frameV, fy1 = by + gy1 + frameV;
      line(g, frame, fx0, fy0, fx1, fy0);
      line(g, frame, fx0, fy1, fx1, fy1);
      line(g, frame, fx0, fy0, fx0, fy1);
      line(g, frame, fx1, fy0, fx1, fy1);
    }
    g.setColor(java.awt.Color.black);

    // Keeps the table's absolute position from this paint.
    absleft = x + left;
    abstop = y + top;
  }

  /**
   * A horizontal or vertical line, "solid" or "dashed" (4 pixel dashes); others draw nothing.
   */
  private static void line(Graphics g, String kind, int x0, int y0, int x1, int y1)
  {
    // Dashes are 4 pixels long and repeat every 8 pixels. The line counts as horizontal when y0
    // equals y1, and both loops draw nothing unless the start coordinate is the smaller one.
    if ("solid".equals(kind))
      g.drawLine(x0, y0, x1, y1);
    else if ("dashed".equals(kind)) {
      if (y0 == y1)
        for (int x = x0; x < x1; x += 8) g.drawLine(x, y0, Math.min(x + 3, x1), y0);
      else
        for (int y = y0; y < y1; y += 8) g.drawLine(x0, y, x0, Math.min(y + 3, y1));
    }
  }
}
