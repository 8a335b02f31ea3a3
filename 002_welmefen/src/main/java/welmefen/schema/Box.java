/*
 * Box is the base node of a formula tree and also serves as the root element. Children live in a
 * Vector, and each child's box_id equals its index. Text is held twice: udata has entity
 * references resolved and adata keeps them as typed, and processing-instruction nodes carry a
 * position in each. Attributes are read from this box's own list, then from the
 * attributeEnvironment of each ancestor, then from default tables. Layout runs layout → size →
 * position before paint, and makeHead/makeTail serialize the tree using cursor and highlight state
 * shared through my_view. DOM Element methods insert copies of nodes rather than the nodes
 * themselves, and on an EEquation view they re-wrap the result, move the cursor and refresh
 * templates.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import welmefen.action.SyntaxInfo;
import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.ColorDictionary;
import welmefen.constants.EntityNames;
import welmefen.constants.FontMapper;
import welmefen.constants.SemanticConstants;
import welmefen.dom.MathMLDOMAttribute;
import welmefen.dom.MathMLDOMNamedNodeMap;
import welmefen.dom.MathMLDOMNodeList;
import welmefen.editor.Cursor;
import welmefen.editor.Template;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;
import welmefen.fonts.StylesManager;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;
import welmefen.util.GraphicsUtilities;
import welmefen.util.OutputHandler;
import welmefen.util.SystemInfo;

/**
 * Instances whose runtime class is exactly welmefen.schema.Box act as the root element. makeTag
 * names them "math", and several DOM methods test getClass().getName() against that name to refuse
 * or skip root nodes.
 */
public	class	Box extends Object
            implements Element,
                    AttributeConstants,
                    SemanticConstants
  {

  /**
   * attributeList holds only the attributes set directly on this box. attributeEnvironment holds
   * values that getInheritedAttributeAsString finds while walking from this box up through its
   * parents, so a value placed there is seen by this box and every descendant.
   */
  public AttributeLinkList      attributeList;
  public AttributeLinkList      attributeEnvironment;
  /**
   * attributeMap is the DOM NamedNodeMap view used by getAttributes, hasAttributes and
   * setAttributeByName. It is a separate object from attributeList, built in makeAttributeList.
   */
  public MathMLDOMNamedNodeMap  attributeMap;
  /**
   * Holds the text of the most recent DOMException thrown by this box; it is set just before each
   * throw.
   */
  String                        message = null;
  /**
   * Every constructor overwrites this initial value with 0x0044.
   */
  public int                    type = 0x0001;
  public int                    kind = 0;
  /**
   * These select which part of a font spec findFontSpec resolves. They also index the array
   * StylesManager returns in resolveClassLabelFontSpec, so their values must stay 0, 1 and 2.
   */
  private final short           FAMILY = 0, WEIGHT = 1, SLANT = 2;
  /**
   * Target units for processUnits and convertToUnit. convertToUnit first computes a value in em
   * and then switches on these to convert it to ex or points.
   */
  protected static final short  TO_EM = 0, TO_EX = 1, TO_PT = 2;
  /**
   * Base width used by convertToUnit when an MTable gives a percentage for that width attribute,
   * e.g. "50%" at 12 pt gives 0.5 * 600 / 12 = 25 em.
   */
  protected static final int    DEFAULT_TABLE_WIDTH = 600;

  /**
   * box_id of this box is its index in parent.children. insertChildAt, addChild, removeChildAt and
   * setChild keep that true, and the sibling methods depend on it.
   */
  Box         parent; // real parent
  /**
   * getCopy sets this on a copy to point at the box it was copied from. setReverseVideo forwards
   * selection changes along it when syntax_info is set.
   */
  Box         backPtr;  // syntax representative
  /**
   * Contains Box instances only, since getChild casts every element. destroy sets it to null, and
   * getNumChildren is the one accessor that guards against that.
   */
  public Vector       children;

  /**
   * Shared with every node of the tree by the Box(Box) constructor, getCopy and setAllOwner.
   * Cursor, selection, output and layout flags are all read through it, so it must be set before
   * layout, painting or printing.
   */
  public Equation       my_view;
  public Box            ppeer = null;
  /**
   * printSelected writes cpeer's markup in place of this box's when content markup is requested
   * and cpeer is attached to a parent or has children.
   */
  public ContentBox     cpeer = null;

  public int                  box_id = 0;

  /**
   * udata holds the text with entity references resolved. adata holds the same text with
   * references such as "&alpha;" kept as typed, so one udata character can span several adata
   * characters.
   */
  protected String        udata			= "";  // unicode data
  /**
   * The udata value from which data was last built, so setData can skip rebuilding when the text
   * is unchanged.
   */
  private String          udata_old	= "";
  protected String        adata			= "";  // ascii data
  /**
   * Drawable form of udata with one ExtendedChar per udata character. It is rebuilt by setData and
   * convertFont, and removeData trims it along with udata, so its length must match udata before
   * removeData is called.
   */
  ExtendedChar[]          data			= new ExtendedChar[0];

  /**
   * left and top are offsets from the parent box's origin, assigned by the parent's position().
   * width, ascent and descent come from size(), and height is ascent + descent.
   */
  public int              left = 0;
  public int              top = 0;
  public int              width = 0;
  public int              height = 0;
  public int              ascent = 0;
  public int              descent = 0;

  // these variables contain the absolute position of this box
  // used for rendering embellished operators
  public int              absleft = 0;
  /**
   * Set at the end of paint to the parent's origin plus left and top.
   */
  public int              abstop = 0;

  int                         baseleft = 0;
  int                         basetop = 0;
  /**
   * Nesting depth passed to my_view.standardPointsize to choose a point size. size() copies its
   * own depth to each child before that child's layout.
   */
  protected int               depth = 0;

  /**
   * fn and fm are set by setInternalFont. xheight is derived from fm's ascent there.
   */
  protected Font              fn = null;
  protected FontMetrics       fm = null;
  protected Color             fgcolor = null;
  protected Color             bgcolor = null;
  protected int               xheight = 0;
  protected boolean           italic = false;
  protected boolean           reverse_video = false;
  protected boolean           embellished_op = false;
  protected boolean           is_spacelike = false;
  /**
   * Reset to 1 at the start of setInternalFont; findFontSpec raises it to 2 when any font spec is
   * found on this box or an ancestor.
   */
  protected int               font_prec = 1;
  /**
   * True when the resolved family was the USE_NEW_FONT marker, in which case setInternalFont
   * substitutes the default family.
   */
  protected boolean				    useNewFontSystem = false;

  /**
   * PINode entries for processing instructions inside the text, each positioned in both adata and
   * udata. insertData and removeData shift them, and unicodeData splices their text back in by
   * position.
   */
  protected Vector            pi = new Vector();

  // semantic info
  protected int semantic_type = 0;
  protected int semantic_form = 0;
  protected int semantic_prec = 0;
  protected int semantic_fencetype = 0;
  protected SyntaxInfo syntax_info = null;

  /**
   * setData clears this once data exceeds 10 characters; nothing in this class sets it back to
   * true.
   */
  protected boolean atomic = true;
  /**
   * setLookAhead copies this value to the whole subtree, and paintBreakingChildren saves and
   * restores it around a child's repaint.
   */
  public int breakLookAhead = 0;
  /**
   * Set only on leaf boxes by setEscapeSpecial; unicodeData reads it to escape certain entity
   * references a second time.
   */
  protected boolean escapeSpecial = false;
  /**
   * When true, makeHead closes the tag with "/>", and printSelected writes no separate tail for a
   * box without children.
   */
  protected boolean emptyTag = false;

  /**
   * These markers are put into serialized output only when my_view.outputCursor is set and the
   * view is an EEquation.
   */
  public static final String CURSOR_TAG = "<?cursor?>";
  public static final String START_HL_TAG = "<?hlstart?>";
  public static final String END_HL_TAG = "<?hlend?>";
  public static final String INDENTATION = "   ";
  public static final String FOR_WHICH_KEYWORD = "for which&nbsp;";
  public static final String THEN_KEYWORD = "then&nbsp;";
  /**
   * diagnostic sets this to 3 before testing it, so the value given here has no effect there.
   */
  int debug = 0;
  PrintStream out = System.out;

  /**
   * A marker family name rather than a real font. findFontSpec and resolveMathVariantFontSpec
   * return it when the FontBroker new font system is on, and setInternalFont swaps it for the
   * default family before building the font key.
   */
  private static final String USE_NEW_FONT = "XXX";

  /**
   * Constructor for a box with no parent that belongs to view v. Like the other constructors it
   * starts with no children and fresh attribute lists.
   */
  public Box(Equation v) {
    children = new Vector();
    my_view = v;
    parent = null;
    makeAttributeList();
    type = 0x0044;
    }

  /**
   * Takes the parent's view and records the parent, but does not add itself to parent.children.
   * The caller must still call addChild or insertChildAt so that box_id is assigned.
   */
  public Box(Box parent) {
    children = new Vector();
    this.parent = parent;
    my_view = parent.my_view;
    makeAttributeList();
    type = 0x0044;
    }

  /**
   * The no-argument form that getCopy reaches through newInstance. my_view stays null until it is
   * assigned or setOwnerDocument is called.
   */
  public Box() {
    children = new Vector();
    parent = null;
    makeAttributeList();
    type = 0x0044;
    }

  /**
   * Returns null for an index outside 0..size-1 rather than throwing. getNextSibling relies on
   * that null to stop scanning.
   */
  public final Box getChild(int ix) {
    Box b = null;
    if ((ix < 0) || (ix >= children.size()))
      return null;
    else
      try {
        b = (Box)children.elementAt(ix);
        }
      catch (Exception e) {}
    return b;
    }
    
  /**
   * printSelected (printAll path) and printDebug(String) walk children through getDisplayChild and
   * getNumDisplayChildren. Here they expose exactly the real children.
   */
  public Box getDisplayChild(int ix) {
    return getChild(ix);
	}

  /**
   * Sets the new child's parent and id, then renumbers every later child so box_id keeps matching
   * the index. E.g. inserting x at 1 into [a, b] gives [a, x, b] and b's id goes from 1 to 2.
   */
  public void insertChildAt(Box b, int ix) {
    b.setParent(this);
    b.setBoxID(ix);
    children.insertElementAt(b, ix);
    for (int i = ix + 1; i < children.size(); i++) {
      getChild(i).setBoxID(i);
      }
    }

  /**
   * The new child's id is the old size, which becomes its index once appended.
   */
  public void addChild(Box b) {
    b.setParent(this);
    b.setBoxID(children.size());
    children.addElement(b);
    }

  /**
   * Removes and returns the child at ix and renumbers later children. An empty list gives null.
   * The removed box keeps its parent and box_id fields; the DOM removeChild clears parent
   * afterwards.
   */
  public Box removeChildAt(int ix) {
    Box b = null;
    try {
      if (children.size() <= 0)
	 return null;
      b = getChild(ix);
      children.removeElementAt(ix);

      // fix IDs
      for (int i = ix; i < children.size(); i++) {
        getChild(i).setBoxID(i);
        }
      }
    catch (Exception e) {
      e.printStackTrace();
      }
    return b;
    }

  /**
   * Removes the last child, or returns null when there are none.
   */
  public Box removeChild() {
    return removeChildAt(children.size() - 1);
    }

  /**
   * Replaces in place and returns the previous occupant, whose parent field is left as is. Returns
   * null without change on an empty list. Ids of other children are unaffected.
   */
  public Box setChild(Box node, int ix) {
    Box b = null;
    try {
      if (children.size() <= 0)
        return null;
      b = (Box)children.elementAt(ix);
      children.setElementAt(node, ix);
      node.setParent(this);
      node.setBoxID(ix);
      }
    catch (Exception e) {
      e.printStackTrace();
      }
    return b;
    }

  /*
   * Return our syntax representative.
   */
  public Box getBackPtr() {
    return backPtr;
    }
  
  /* Returns a deep copy of the box.
   */
  public Box getCopy() {
    Box b = null;
    try {
      b = (Box)getClass().newInstance();
      }
    catch(Exception e) {
      System.out.println(e);
      e.printStackTrace();
      }

    b.parent = parent;
    b.backPtr = this; // Useful for editing.
    b.my_view = my_view;
    b.attributeEnvironment = new AttributeLinkList(attributeEnvironment);
    b.attributeEnvironment.setElement(b);
    // setAttributeList makes its own copy of the list, so edits to the copy's attributes do not
    // reach the original.
    b.setAttributeList(attributeList); 
    b.pi = new Vector();
    for (int i=0; i < pi.size(); i++)
      b.pi.addElement(((PINode)pi.elementAt(i)).clone());
    // Passes through the overridable getTokenType/setTokenType. Box's own versions return null and
    // do nothing.
    String type = getTokenType();
    if (type != null) b.setTokenType(type);
    
    if (this instanceof MAction)
      ((MAction)b).editMode = ((MAction)this).editMode; 
    if (this instanceof MMultiscripts)
      ((MMultiscripts)b).num_postscripts = ((MMultiscripts)this).num_postscripts; 
    if (this instanceof MPhantom) 
      ((MPhantom)b).editMode = ((MPhantom)this).editMode;   
      
    b.udata = udata;
    b.adata = adata;
    b.semantic_type = semantic_type;
    b.semantic_form = semantic_form;
    b.semantic_prec = semantic_prec;
    b.semantic_fencetype = semantic_fencetype;
    b.embellished_op = embellished_op;
    b.is_spacelike = is_spacelike;
    b.reverse_video = reverse_video;

    for (int i = 0; i < getNumChildren(); i++) {
      b.addChild(getChild(i).getCopy());
      }
    return b;
    }

  /**
   * Appends s to adata as typed, and to udata with each "&name;" replaced by
   * EntityNames.get(name). E.g. "x&alpha;" adds 8 characters to adata but only "x" plus the lookup
   * result to udata. An '&' with no later ';' is left out of udata. PI positions are not adjusted.
   */
  public void addData(String s) {
    StringBuffer sb = new StringBuffer();
    adata = adata + s;
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (ch == '&') {
        int j = s.indexOf(';', i);
        if (j > -1) {
          sb.append(EntityNames.get(s.substring(i+1, j)));
          i = j;
          }
        }
      else
        sb.append(ch);
      }
    udata = udata + sb;
    }

  /**
   * position is a udata index. getAdataIdx converts it to the adata offset where that character's
   * source begins, so the text lands before an entity reference rather than inside it. Positions ≤
   * 0 prepend and positions ≥ getDataLength append. PIs at or after the insertion point move by
   * str.length() in adata and by the resolved length in udata.
   */
  public int insertData(String str, int position) {
    StringBuffer sb = new StringBuffer();
    int adataPosition = 0;
    if (position <= 0) {
      adataPosition = 0;
      adata = str + adata;
      }
    else if (position >= getDataLength()) {
      adataPosition = adata.length();
      adata = adata + str;
      }
    else {
      int[] idx = getAdataIdx(position);
      adataPosition = idx[0];
      adata = adata.substring(0, idx[0]) + str + adata.substring(idx[0]);
      }

    int size = pi.size();
    PINode node = null;

    // change PI info according to user's input
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        node = (PINode)pi.elementAt(i);
        // A PI sitting exactly at the insertion point is pushed after the new text, because the
        // test is <=.
        if (adataPosition <= node.getPosInAData()) {
          node.setPosInAData(node.getPosInAData() + str.length());
          }
        }
      }

    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      if (ch == '&') {
        int j = str.indexOf(';', i);
        // Unlike addData, this loop takes the substring up to the ';' without first checking that
        // indexOf found one.
        sb.append(EntityNames.get(str.substring(i+1, j)));
        i = j;
        }
      else
        sb.append(ch);
      }

    // getDataLength still reads the unmodified udata here, so this choice matches the one made for
    // adata above.
    if (position <= 0) {
      position = 0;
      udata = sb.toString() + udata;
      }
    else if (position >= getDataLength()) {
      position = udata.length();
      udata = udata + sb.toString();
      }
    else {
      udata = udata.substring(0, position) + sb.toString() + udata.substring(position);
      }

    // change PI info according to user's input
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        node = (PINode)pi.elementAt(i);
        if (position <= node.getPosInUData()) {
          node.setPosInUData(node.getPosInUData() + sb.length());
          }
        }
      }

    // E.g. inserting "&alpha;" moves adata PI positions by 7 but udata PI positions only by the
    // lookup result's length.
    return sb.length(); 
    }

  /*
   * This method does not process entity names
   */
  public void setAData(String s) {
    adata = s;
    }

  public String getAData() {
    return  adata;
    }

  public void setUData(String u) {
    udata = u;
    }

  public String getUData() {
    return  udata;
    }

  /**
   * Rebuilds data from udata through FontMapper when the lengths differ, when the text changed
   * since the last build, or when the view asks for a reset. Otherwise it keeps the existing data,
   * which may hold characters remapped by convertFont.
   */
  public void setData() {
    // hash to a data structure suitable for drawing
    if ((udata.length() != data.length) ||
        (udata_old.equals(udata) == false) ||
        my_view.getDataReset()) {
      data = new ExtendedChar[udata.length()];
      for (int i=0; i < udata.length(); i++) {
        data[i] = FontMapper.get(udata.charAt(i));
        }
      udata_old = udata;
      }

    // assume if the udata has more than 10 characters, the box should not be treated as one entire unit
    // this could be useful when calculating some rendering data positions based on mouse events
    if (data.length > 10) {
      atomic = false;
      }
    return;
    }

  /**
   * Returns null when data is null or ix is out of range.
   */
  public ExtendedChar getData(int ix) {
    if ((data == null) || (ix < 0) || (ix >= data.length))
      return null;
    else
      return  data[ix];
    }

  /**
   * idx is a udata/data index. One character is removed from data and udata, then the adata span
   * that produced it, so an entity reference is removed whole. PIs after the character move back
   * by 1 in udata and by the span length in adata. Returns false when idx ≥ data.length; a
   * negative idx is treated as 0.
   */
  public boolean removeData(int idx) {
    if ((data == null) || (data.length <= idx)) {
      return false;
    }
    if (idx < 0)
      idx = 0;
    else if (idx > data.length - 1)
      idx = data.length - 1;

    ExtendedChar[] newData = new ExtendedChar[data.length - 1];
    System.arraycopy(data, 0, newData, 0, idx);
    System.arraycopy(data, idx + 1, newData, idx, data.length - 1 - idx);
    data = newData;

    String uStr1 = udata.substring(0, idx);
    String uStr2 = udata.substring(idx + 1);
    udata = uStr1 + uStr2;
    
    int size = pi.size();
    PINode node = null;

    // change PI info according to user's input
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        node = (PINode)pi.elementAt(i);
        // A PI exactly at idx keeps its position because the test is strict.
        if (idx < node.getPosInUData()) {
          node.setPosInUData(node.getPosInUData() - 1);
          }
        }
      }

    // getAdataIdx reads only adata, which is still unchanged at this point, so the span found
    // belongs to the removed character.
    int[] idx2 = getAdataIdx(idx);
    String aStr1 = adata.substring(0, idx2[0]);
    String aStr2 = adata.substring(idx2[1]);
    adata = aStr1 + aStr2;

    // change PI info according to user's input
    if (size > 0) {
      // PIs at or after the end of the span move back by the span length. E.g. removing "&alpha;"
      // moves them back by 7.
      for (int i = 0; i < size; i++) {
        node = (PINode)pi.elementAt(i);
        if (idx2[1] <= node.getPosInAData()) {
          node.setPosInAData(node.getPosInAData() - (idx2[1] - idx2[0]));
          }
        }
      }

    return true;
    }

  /**
   * Maps a udata index to the adata span [start, end) of that character, counting "&...;" as one
   * character. E.g. for adata "a&alpha;b", index 1 gives [1, 8) and index 2 gives [8, 9).
   */
  private int[] getAdataIdx(int idx) {
    int[] idx2 = new int[2];
    for (int p=0; p<idx; p++) {
      if (adata.charAt(idx2[0]) == '&') 
        idx2[0] = adata.indexOf(';',idx2[0]); 
      idx2[0]++;
      }
    if (adata.charAt(idx2[0]) == '&') 
      idx2[1] = adata.indexOf(';',idx2[0]);
    else 
      idx2[1] = idx2[0];  
    idx2[1] += 1;  
    return idx2;
    }  
  
  /**
   * Process selected matrix.
   * The selection can be:
   *   1. A matrix which looks like
   *           1 . .       . 1 .       . . 1
   *           . 1 .   or  . 1 1  or   . 1 .
   *           . 1 1       . . .       . 1 .
   *      We can generate a sub-matrix from them.
   *   2. row(s) or column(s), the selection should not contain elements
   *      from other columns (or rows).
   */
  protected Box processMatrixSelection(boolean removeSource) {
    boolean selectionDone = true;
    boolean hasOneRow = false;
    Box ki1;
    MTd ki2;
    MTable newTable = null;
    // 1000 marks "nothing selected yet"; the rectangle path below runs only when col dropped under
    // it.
    int col = 1000, row = 1000, maxCol = -1, maxRow = -1;
    // Rows are visited from last to first. Removing row k then leaves the unvisited rows in place,
    // and inserting each taken row at 0 keeps the original order in the new table.
    for (int k=getNumChildren()-1; k>=0;k--) {
      ki1 = getChild(k);
      // A row is a candidate whole-row pick only when it has cells, and the inner loop drops it as
      // soon as one cell is not selected.
      selectionDone = ki1.getNumChildren() == 0 ? false : true;
      if (ki1.isReverseVideo()) {
        selectionDone = true;
        if (k < row) row = k;
        // A row that is itself selected moves col to 0 and row to its index, but leaves maxCol and
        // maxRow alone.
        if (0 < col) 
          col = 0;
        }
      else {
        for (int m=0;m<ki1.getNumChildren();m++) {
          ki2 = (MTd)ki1.getChild(m);
          if (ki2.isReverseVideo()) {
            if (ki2.getColumnIndex() < col)
              col = ki2.getColumnIndex();
            if (ki2.getColumnIndex()+ki2.getCellCspan() > maxCol)
              maxCol = ki2.getColumnIndex()+ki2.getCellCspan();
            if (ki2.getRowIndex() < row)
              row = ki2.getRowIndex();
            if (ki2.getRowIndex()+ki2.getCellRspan() > maxRow)
              maxRow = ki2.getRowIndex()+ki2.getCellRspan();
            }
          else {
            selectionDone = false;
            }
          }
        }
      // A row that is not itself selected but has all of its cells selected is taken whole only
      // with two or more cells. A single selected cell is left for the rectangle path.
      if (selectionDone && !ki1.isReverseVideo()) {
        if (ki1.getNumChildren() == 1)
          selectionDone = false;
        }
      else if (ki1.isReverseVideo() && (k == 0) && (getNumChildren() == 1)) {
        selectionDone = false;
        hasOneRow = true;
        }
        
      if (selectionDone) {
        if (newTable == null) {
          newTable = new MTable(this);
          }
        if (removeSource)
          newTable.insertChildAt(removeChildAt(k), 0);
        else
          newTable.insertChildAt(getChild(k).getCopy(), 0);
        }
      }
      
    if (newTable != null) {
      newTable.savedCursorLeft = col;
      newTable.savedCursorTop = row;
      return newTable;
      }
      
    // highlight full rows
    if ((row == 0) && (maxRow == getNumChildren())) { 
      selectionDone = true;
      for (int k=maxCol-1;(k>=col);k--) {
        for (int m=row;m<maxRow;m++) {
          ki2 = ((MTable)this).getCellAt(m,k);
          selectionDone &= ki2.isReverseVideo();
          if (!selectionDone) break;
          if (ki2.getCellRspan() > 1) 
            m = m + ki2.getCellRspan() - 1;
          }
        if (!selectionDone) break;  
        }
      // A bounding box of exactly one cell is not treated as a column selection.
      if (selectionDone && (maxCol - col == 1) && (maxRow - row == 1)) 
        selectionDone = false;
      if (selectionDone) {
        if (removeSource) 
          newTable = ((MTable)this).deleteColumns(col,maxCol);
        else
          newTable = ((MTable)this).copyColumns(col,maxCol); 
        }
      } 
    if (newTable != null) {
      newTable.savedCursorLeft = col;
      newTable.savedCursorTop = row;
      return newTable;
      }
      
    // For a selected one-row table the rectangle becomes row 0 across every column.
    if (hasOneRow) {
      col = 0;
      maxCol = ((MTable)this).getNumColumns();
      row = 0;
      maxRow = 1;
      }

    // Third try: builds a table from the bounding rectangle rows row..maxRow-1 and columns
    // col..maxCol-1, keeping only the selected cells. Cells are looked up by list position m, and
    // missing cells are skipped.
    if (col < 1000) {
      if (newTable == null) 
        newTable = new MTable(this);
      MTd td;
      Box newTD;
      Box newTR;
      for (int k=row;k<maxRow;k++) {
        newTR = new MTr(newTable);
        newTable.addChild(newTR);
        for (int m=col;m<maxCol;m++) {
          td = (MTd)getChild(k).getChild(m);
          if (td == null) continue;
          if (td.getColumnIndex() >= maxCol) continue;
          if (!td.isReverseVideo()) continue;
          // When cutting, each taken cell is swapped for a new cell holding a Template, which
          // keeps the original's row and column span values and is registered with the view. This
          // requires my_view to be an EEquation.
          if (removeSource) {
            newTD = new MTd(getChild(k));
            if (td.getCellRspan() > 1) 
              newTD.setAttributeByKey((short)40, ""+td.getCellRspan());
            if (td.getCellCspan() > 1) 
              newTD.setAttributeByKey((short)41, ""+td.getCellCspan());
            Template t = new Template(newTD);
            newTD.addChild(t);
            ((EEquation)my_view).addTemplate(t);
            // setChild returns the original cell, so the real cell moves into the new table while
            // the placeholder stays behind.
            newTR.addChild(getChild(k).setChild(newTD, m));
            }
          else
            newTR.addChild(getChild(k).getChild(m).getCopy());  
          }
        }
      newTable.savedCursorLeft = col;
      newTable.savedCursorTop = row;
      return newTable;
      }
     else
      return null;
    }

  /**
   * A selected box that has a parent removes itself from that parent and is returned whole. Tables
   * first try processMatrixSelection. Otherwise children are asked from last to first, so removals
   * do not shift indexes still to be visited. Several results are wrapped in a new MRow in
   * left-to-right order, one result is returned as is, and none gives null.
   */
  public Box cutSelected() {
    if (isReverseVideo() && (getParent() != null)) {
      return getParent().removeChildAt(getBoxID());
      }
      
    if (this instanceof MTable) {
      Box result = processMatrixSelection(true);
      if (result != null)
        return result;
      }
    
    Vector selectedNodes = new Vector();
    Box b;
    int id = getNumChildren();
    for (int i = getNumChildren() - 1; i >= 0; i--) {
      b = getChild(i).cutSelected();
      if (b != null) {
        selectedNodes.addElement(b);
        id = i;
        }
      }

    if (selectedNodes.size() > 0) {
      if (selectedNodes.size() > 1) {
        b = new MRow(this); // parent will be reset by sub-expressions
        for (int j = selectedNodes.size() - 1; j >= 0; j--)
          b.addChild((Box)selectedNodes.elementAt(j));
        // id ends as the index of the leftmost child that gave a result, so the wrapper takes that
        // child's slot number.
        b.setBoxID(id);
        return b;
        }
      else
        return (Box)selectedNodes.elementAt(0);
    }
    else
      return null;
  }

  /**
   * The copying counterpart of cutSelected: a selected box returns getCopy, and tables try
   * processMatrixSelection without removal. Otherwise copies from children are gathered in order
   * into a temporary MRow, which is returned when it holds two or more. A single copy is taken out
   * and returned, and none gives null. The MRow names parent (or this box at the root) as its
   * parent but is never added there.
   */
  public Box copySelected() {
    Box b, copy;
    if (isReverseVideo())
      return getCopy();
      
    if (this instanceof MTable) {
      Box result = processMatrixSelection(false);
      if (result != null)
        return result;
      }
      
    Box parent = getParent();
    if (parent == null)
      parent = this;
    Box newRow = new MRow(parent);
    for (int i = 0; i < getNumChildren(); i++) {
      b = getChild(i).copySelected();
      if (b != null)
        newRow.addChild(b);
      }
    if (newRow.getNumChildren() > 0)
      if (newRow.getNumChildren() > 1) {
       return newRow;
      }
      else {
        copy = newRow.removeChild();
        return copy;
        }
    else
      return null;
    }

  /**
   * Clears reverse video on this box and its whole subtree. Each call, including every recursive
   * one, also resets the view's selection flags, so calling it on any subtree clears the view-wide
   * selection state.
   */
  public void clearSelection() {
  if (isReverseVideo())
      setReverseVideo(false);
    for (int i = 0; i < children.size(); i++)
      getChild(i).clearSelection();
    my_view.haveSelection = false;
    my_view.leftmostSelection = null;
    my_view.rightmostSelection = null;
    }

  /**
   * Every print and printSelected overload ends in the seven-argument printSelected. print uses
   * printAll=false and contentMarkup=true, while printSelected(indent, theOS) uses printAll=true.
   */
  public void print(OutputHandler theOS) {
    print("", theOS);
    }

  public void print(String indent, OutputHandler theOS) {
    printSelected(indent, theOS, false, false, "", true);
    }

  public void print(String indent, OutputHandler theOS, boolean notRoot, String prefix) {  
    printSelected(indent, theOS, false, notRoot, prefix, true);
    }

  public void printSelected(String indent, OutputHandler theOS) {
    printSelected(indent, theOS, true, false, "", true);
    }
  
  public void printSelected(String indent, OutputHandler theOS, boolean printAll) {
    printSelected(indent, theOS, printAll, false, "", true);
    }

  public void printSelected(String indent, OutputHandler theOS, boolean printAll, boolean addns, String prefix) {
    printSelected(indent, theOS, printAll, addns, prefix, false);
    }
      
  public void printSelected(String indent, OutputHandler theOS, boolean printAll, boolean addns, String prefix, boolean contentMarkup) {
    printSelected(indent, theOS, printAll, addns, prefix, contentMarkup, 0);
    }
  
  /**
   * With printAll, a box that is not in reverse video writes nothing of its own and only descends
   * into its display children, so only selected subtrees reach the output. With content markup and
   * an attached cpeer, cpeer writes instead. Otherwise the box writes head, children indented by
   * three spaces, then tail. A leaf writes head and tail on one line, or only the head when
   * emptyTag is set, since makeHead already closed it with "/>".
   */
  public void printSelected
        (String indent,
         OutputHandler theOS, 
         boolean printAll, 
         boolean addns, 
         String prefix, 
         boolean contentMarkup, 
         int repeatedTokenDegree) { 
    if (printAll && !reverse_video) {    
      for (int i = 0; i < getNumDisplayChildren(); i++)
        getDisplayChild(i).printSelected(indent, theOS, printAll, addns, prefix, contentMarkup, repeatedTokenDegree);
      }

    else if (contentMarkup && (cpeer != null) && ((cpeer.getParent() != null) || (cpeer.getNumChildren() > 0)))
	cpeer.printSelected(indent, theOS, printAll, addns, prefix, contentMarkup, repeatedTokenDegree);
      
    else {
      if (children.size() == 0) {
	if(emptyTag)
	    theOS.println(indent + makeHead(addns, prefix));
	else 
            theOS.println(indent + makeHead(addns, prefix) + makeTail(prefix));
	}
      else {
	theOS.println(indent + makeHead(addns, prefix));
	indent += "   ";
	for (int i = 0; i < getNumChildren(); i++) {
	  getChild(i).printSelected(indent, theOS, printAll, addns, prefix, contentMarkup, repeatedTokenDegree);
        }
	// The tail goes back to the indent of the head by removing the three spaces added above.
	theOS.println(indent.substring(0, indent.length() - 3) + makeTail(prefix));
	}
      }
    }  
    
  public String makeHead() {
    return makeHead(false, "");
    }

  /**
   * Builds "<tag attr='value' ...>" or "/>" for an empty element. A namespace declaration is added
   * only on the root class with addns, and a trailing ':' on the prefix is dropped for the xmlns
   * name. Attributes with null values and the two PI attributes are skipped. The "piBeforeStart"
   * value is placed before the tag instead.
   */
  public String makeHead(boolean addns, String prefix) {      
    String start = "<" + makeTag(prefix);
    if ((getClass().getName().equals("welmefen.schema.Box") && (addns == true))) {
       if (!"".equals(prefix)) {
         if (prefix.endsWith(":")) {
           prefix = prefix.substring(0,prefix.length()-1);
           }
         start += " xmlns:" + prefix + "='http://www.w3.org/1998/Math/MathML'";
         }
      else
         start += " xmlns='http://www.w3.org/1998/Math/MathML'";
      }
          
    // print out attributes
    String [][] attr = attributeList.getAttributeInfos();
    for (int k=0;k<attributeList.size();k++) {
      if (attr[1][k]==null) continue;

      // ignore some attributes printed below.
      if ((attr[0][k].equals("piBeforeStart")) || (attr[0][k].equals("piInData")))
        continue;
        
      start += " " + attr[0][k] + "=" + "'" + attr[1][k] + "'";
      }    
    if(emptyTag)
        start = start + "/>";
    else          
        start = start + ">";
  
    String t = attributeList.getAttribute("piBeforeStart");
    if (t != null)
      start = t + start;
    
    // Cursor and highlight markers: with a selection, the first selected box reached while the
    // view is not in highlight mode opens the highlight and sets inHLMode. makeTail closes it, so
    // heads and tails must be produced in document order. Without a selection, the cursor box gets
    // CURSOR_TAG before its head when the cursor is at its start, or after the head when the
    // element is empty and so has no tail.
    if (my_view.outputCursor && (my_view instanceof EEquation)) {
      if (my_view.haveSelection) {
        if (!my_view.inHLMode && isReverseVideo()) 
          { start = START_HL_TAG + start; my_view.inHLMode = true; }
        }
      else if (((EEquation)my_view).getECursor().getBox() == this) {
        if (((EEquation)my_view).getECursor().isAtBegin()) 
          start = CURSOR_TAG + start;
	else if (emptyTag)
	  start += CURSOR_TAG;	
        }
      }
      
    return start;
    }

  public String makeTail() {
    return makeTail("");
    }

  /**
   * Writes "</tag>" and, if this selected box ends a run of selected boxes, END_HL_TAG while
   * clearing inHLMode. A run ends when the box is the root, is the last child of an unselected
   * parent, or is followed by an unselected sibling. getNextSibling(false) is used so the lookup
   * does not clear the selection.
   */
  public String makeTail(String prefix) {
    String end = "</" + makeTag(prefix) + ">";
    if (my_view.outputCursor && (my_view instanceof EEquation)) {
      if (my_view.haveSelection) {
        if (my_view.inHLMode && (isReverseVideo())) {
          if (getParent() == null) {
            end = end + END_HL_TAG; 
            my_view.inHLMode = false;
            }
          else if (getNextSibling(false) == null) {
            // When the parent is also selected, the highlight stays open and the parent's own tail
            // closes it.
            if (!getParent().isReverseVideo()) {
              end = end + END_HL_TAG; 
              my_view.inHLMode = false;
              }
            }
          else if (!((Box)getNextSibling(false)).isReverseVideo()) {
            end = end + END_HL_TAG; 
            my_view.inHLMode = false;
            return end;
            }
          }
        }
      else if (((EEquation)my_view).getECursor().getBox() == this)
        if (((EEquation)my_view).getECursor().isAtEnd()) 
          end = end + CURSOR_TAG;
      }

    return end;
    }

  public String makeTag() {
    return makeTag("");
    }

  /**
   * The tag is "math" for the root class and otherwise the lowercased class name after the
   * package. E.g. MRow with prefix "m" gives "m:mrow". A prefix without a trailing ':' gets one
   * added.
   */
  public String makeTag(String prefix) {
    String str  =  getClass().getName();
    if (!"".equals(prefix) && (prefix.charAt(prefix.length()-1) != ':')) {
      prefix += ":";
      }
    return str.equals("welmefen.schema.Box") ? prefix + "math" : prefix + str.substring("welmefen.schema.".length()).toLowerCase();
    }

    
  /**
   * representation 2 returns udata and 3 returns adata, each with PI text spliced in at the PI's
   * own positions. Any other value escapes udata character by character: 0 as entity names, 1 as
   * hex references. In that mode PI text and the cursor marker are placed after the character they
   * follow, and "<sep/>" passes through as markup.
   */
  public String unicodeData(int representation) {
    String result = "";
    int phSize = pi.size(); // processing instruction size
    if (representation == 2) {
      if (phSize > 0) {
        StringBuffer ub = new StringBuffer(udata);
        PINode node = null;    
        // offset accounts for text already spliced in, so PIs must be in ascending position order.
        // E.g. "ab" with one-character PIs at 1 and 2 inserts at 1, then at 2 + 1 = 3, the end.
        int offset = 0;
        for (int i=0;i<phSize;i++) {
          node = (PINode)pi.elementAt(i);
          ub.insert(node.getPosInUData()+offset, node.getData());
          offset += node.getData().length();
          }   
        result = ub.toString();
        }
      else
        result = udata;
      }
    else if (representation == 3) {
      if (phSize > 0) {
        StringBuffer ub = new StringBuffer(adata);    
        PINode node = null;
        int offset = 0; 
        for (int i=0;i<phSize;i++) {
          node = (PINode)pi.elementAt(i);
          ub.insert(node.getPosInAData()+offset, node.getData());
          offset += node.getData().length();
          }
        result = ub.toString();
        }
      else
        result = adata;
      }
    else {
      for (int i = 0; i < udata.length(); i++) {
        char ch = udata.charAt(i);
        // The space character itself counts as needing escape, so in mode 1 " " becomes
        // "&#x0020;".
        if ((ch <= '\u0020') || (ch >= '\u0080') || ch == '<'
             || ch == '>' || ch == '&' || ch == '^') {
          if ((ch == '<') && (i + 6 <= udata.length()) &&
              (udata.substring(i,i+6).equals("<sep/>"))) {
            result += "<sep/>";
            i += 5;
            continue;
            }
          switch (representation) {
            case 0: // entity names
              String entityName = EntityNames.getEntityName(ch);
              if (entityName != null) {
                result = result + "&" + entityName + ";";
                }
              else {
                result += ch;
                }
              break;
            case 1: // hexadecimal character references
              // Padded to four hex digits, e.g. 0xe9 gives "0000e9", cut to "00e9", written
              // "&#x00e9;".
              String s = "0000" + Integer.toHexString((int)ch);
              s = s.substring(s.length() - 4);
              result = result + "&#x" + s + ";";
              break;
            }
          }
        else {
          result += ch;
          }

        // handle PI in Data
        if (phSize > 0) {
          PINode node = null;
          int offset = 0;
          for (int j = 0;j<phSize;j++) {
            node = (PINode)pi.elementAt(j);
            if ((i == 0) && (node.getPosInUData() == 0)) {
              result = result.substring(0,offset) + node.getData() + result.substring(offset);
              offset += node.getData().length();
              }
            else if (i == node.getPosInUData()-1) {
              result += node.getData();
              }
            else if (i < node.getPosInUData()-1)
              break;
            }
          }

        // handle cursor
        if (my_view.outputCursor &&
            (my_view instanceof EEquation)) {
          // The marker follows character i when the cursor sits inside this box at position i + 1.
          // Begin and end positions are written by makeHead and makeTail instead.
          Cursor cursor = ((EEquation)my_view).getECursor();
          if ((cursor.getBox() == this) &&
              (!cursor.isAtBegin()) &&
              (!cursor.isAtEnd()) &&
              (cursor.getPositionInBox() - 1 == i)) 
            result += CURSOR_TAG;
          }
        }
      }
    // For cn elements an escaped "<sep/>" is turned back into markup. 12 is the length of
    // "&lt;sep/&gt;".
    if ((this instanceof ContentBox) && ("cn".equals(((ContentBox)this).name))) {
      int indexSep = result.indexOf("&lt;sep/&gt;");
      if (indexSep > -1) 
        result = result.substring(0,indexSep) + "<sep/>" + result.substring(indexSep+12);    
      }    
    // Adds "amp;" after the first occurrence of each of "&amp;", "&lt;" and "&gt;", e.g. "&lt;"
    // becomes "&amp;lt;".
    if (escapeSpecial) {
      int indexSep = result.indexOf("&amp;");
      if (indexSep > -1) 
        result = result.substring(0,indexSep+1) + "amp;" + result.substring(indexSep+1);        
      indexSep = result.indexOf("&lt;");
      if (indexSep > -1) 
        result = result.substring(0,indexSep+1) + "amp;" + result.substring(indexSep+1);
      indexSep = result.indexOf("&gt;");
      if (indexSep > -1) 
        result = result.substring(0,indexSep+1) + "amp;" + result.substring(indexSep+1);
      } 
    else if (my_view.escapeAll) {
      // Otherwise, when the view escapes everything, every '&' becomes "&amp;".
      StringBuffer strBuf = new StringBuffer();
      for (int i=0;i<result.length();i++) {
        char ch = result.charAt(i);
        if (ch == '&')
          strBuf.append("&amp;");
        else
          strBuf.append(ch);       
        }
      result = strBuf.toString();  
      }
    return result;
    }

  /**
   * Leaves of the four token classes print head, raw adata and tail. Other leaves print only a
   * tail. Containers print head, indented children and tail. getOtherInfo is added to the head
   * line in each case.
   */
  public void printDebug(OutputHandler theOS) {
    printDebug("", theOS);
    }

  public void printDebug(String indent, OutputHandler theOS) {  
    if (children.size() == 0) {  
    if ((this instanceof MI) || (this instanceof MN) || (this instanceof MO) || (this instanceof MS))
        theOS.println(indent + makeHead() + adata + makeTail() + " " + getOtherInfo());
      else if (children.size() == 0)  
        theOS.println(indent + makeTail() + " " + getOtherInfo());
      }
    else {
      theOS.println(indent + makeHead() + getOtherInfo());
      indent += "   ";
      for (int i = 0; i < getNumChildren(); i++)
        getChild(i).printDebug(indent, theOS);
      theOS.println(indent.substring(0, indent.length() - 3) + makeTail());
      }
    }
    
  public void printDebug() {
    printDebug("");
    }

  /**
   * Writes a tree dump to standard output using the simple class name, any adata in brackets, and
   * either the content name or geometry, recursing through display children.
   */
  public void printDebug(String indent) {
    String className = getClass().getName();
    className = className.substring(className.lastIndexOf(".")+1);
    if (children.size() == 0) {
        System.out.print(indent + "<" + className);
      if (!"".equals(adata)) 
        System.out.print(" [" + adata + "]");            
      if (this instanceof ContentBox) 
        System.out.println(" " + ((ContentBox)this).name +"> " + getOtherInfo());     
      else
        System.out.println("> " + getPositionInfo() + getSizeInfo() + getOtherInfo());
      }
    else {
        System.out.print(indent + "<" + className);
      if (!"".equals(adata)) 
        System.out.print(" [" + adata + "]");   
      if (this instanceof ContentBox) 
        System.out.println(" "+ ((ContentBox)this).name +"> " + getOtherInfo());    
      else
        System.out.println("> " + getPositionInfo() + getSizeInfo() + getOtherInfo());
        
      String childIndent = indent + "   ";
      for (int i = 0; i < getNumDisplayChildren(); i++)
        getDisplayChild(i).printDebug(childIndent);
        System.out.println(indent + "</" + className + ">");
      }
    }
    
  /**
   * Box does not override toString, so unless a subclass does, this is Object's
   * class-name-and-hash text.
   */
  protected String getPositionInfo() {
    return  this.toString(); 
    }
    
  protected String getSizeInfo() {
    return  "[w: " + width + ", a:" + ascent + ", d:" + descent + "] ";
    }

  /**
   * Labels follow the same codes the isXxx tests below use, e.g. 2 for a left fence and 5 for an
   * operand. Any other code prints "unknown".
   */
  protected String getOtherInfo() {
    String  s = "stype=";
    switch (semantic_type) {
    case 6:
      s = s + "ambiguous fence";
      break;
    case 2:
      s = s + "left fence";
      break;
    case 3:
      s = s + "right fence";
      break;
    case 1:
      s = s + "operator";
      break;
    case 5:
      s = s + "operand";
      break;
    case 4:
      s = s + "space";
      break;
    case 7:
      s = s + "bvar";
      break;
    default:
      s = s + "unknown";
      break;
      }

    s = s + " sform=" + semantic_form;
    if (reverse_video == true) {
      s = s + " rv=true";
      }
      
    if (!attributeList.isEmpty()) {
      s = s+ " attribute=" + attributeList;
      }
      
    if (!pi.isEmpty()) {
      PINode node = null;
      for (int i=0; i < pi.size(); i++) {
        node = (PINode)pi.elementAt(i);
        s = s + " pi=" + node.getData();
        }
      }  
    return  s;
    }

    /**
     * Draw a colored box.
     */
  public void diagnostic(Graphics g, int boxleft, int boxtop, int color) {
    boxleft	+= my_view.offsetx;
    boxtop += my_view.offsety;
    debug = 3;
    if (debug > 1) {
      switch (color) {
      case 1:
        g.setColor(Color.red);
        break;
      case 2:
        g.setColor(Color.green);
        break;
      case 3:
        g.setColor(Color.blue);
        break;
      case 4:
        g.setColor(Color.white);
        break;
      default:
        g.setColor(Color.black);
        break;
        }
      g.drawLine(boxleft + left, boxtop + top, boxleft + left
                 + width, boxtop + top);
      g.drawLine(boxleft + left + width, boxtop + top, boxleft + left
                 + width, boxtop + top + height);
      g.drawLine(boxleft + left + width, boxtop + top + height,
                 boxleft + left, boxtop + top + height);
      g.drawLine(boxleft + left, boxtop + top + height, boxleft
                 + left, boxtop + top);
      if (debug > 2) {
        System.out.println("-----------------------------------------");
        System.out.print(getClass().getName());
        System.out.print(" nchld = " + children.size());
        System.out.print(" left = " + left);
        System.out.print(" baseleft = " + (boxleft - my_view.offsetx));
        System.out.println(" ofx = " + my_view.offsetx);
        System.out.print("width = " + width);
        System.out.print(" height = " + height);
        System.out.print(" ascent = " + ascent);
        System.out.println(" descent = " + descent);
        System.out.println("-----------------------------------------");
        }
      g.setColor(Color.black);
      }
    }

  /**
   * Layout box.
   */
  public void layout() {
    left = top = width = ascent = descent = 0;
    embellished_op = false;
    is_spacelike = false;
    size();
    position();
    }

  /**
   * Set size info for a box.
   */
  public void size() {
    bgcolor = resolveColor((short)17);
    fgcolor = resolveColor((short)4);
    setFontDepth(depth);
    if ((this == my_view.root) &&
        (!bgcolor.equals(my_view.getBackground()))) {
      if ((getNumChildren() != 1) ||
          (!getChild(0).getClass().getName().equals("welmefen.schema.MStyle")))
        my_view.setBackground(bgcolor);
      }

    // Starting descent at -1000 lets a child's negative descent win. E.g. children with (ascent
    // 10, descent 3, width 5) and (8, -2, 4) give ascent 10, descent 3, width 9, height 13. A box
    // without children keeps the zeros set by layout.
    int nchild = children.size();
    if (nchild > 0)
      descent = -1000;
    for (int i = 0; i < nchild; i++) {
      Box b = getChild(i);
      // Depth must be set before the child's layout, because the child's size() uses it to pick
      // its font.
      b.depth = depth;
      b.layout();
      if (ascent < b.getAscent())
        ascent = b.getAscent();
      if (descent < b.getDescent())
        descent = b.getDescent();
      width += b.getWidth();
      }
    height = ascent + descent;
    }

  /**
   * Lays children out left to right on a shared baseline at y = ascent. E.g. with ascent 10, a
   * child of ascent 8 gets top 2, and each left is the sum of the earlier widths.
   */
  public void position() {
    int bleft = 0;
    int nchild = children.size();
    for (int i = 0; i < nchild; i++) {
      Box b = getChild(i);
      b.setLeft(bleft);
      b.setTop(ascent - b.getAscent());
      bleft += b.getWidth();
      }
    }

  /**
   * Only embellished children are stretched.
   */
  public boolean stretchTo(int parent_width, int parent_height) {
    boolean result = false;
    int nchild = children.size();
    for (int i = 0; i < nchild; i++) {
      Box kid = getChild(i);
      if (kid.isEmbellishedOp()) {
        result |= kid.stretchTo(parent_width, parent_height);
        if (ascent < kid.getAscent()) {
          ascent = kid.getAscent();
          }
        if (descent < kid.getDescent()) {
          descent = kid.getDescent();
          }
        }
      }
    height = ascent + descent;
    return  result;
    }

  /**
   * Same as stretchTo for width.
   */
  public boolean widthTo(int parent_width) {
    boolean result = false;
    int nchild = children.size();
    for (int i = 0; i < nchild; i++) {
      Box kid = getChild(i);
      if (kid.isEmbellishedOp()) {
        result |= kid.widthTo(parent_width);
        }
      }
    return  result;
    }

  /**
   * Paint a box.
   */
  public void paint(Graphics g, int boxleft, int boxtop) {
    boolean needBGPaint = false;
    paintBackground(g, boxleft, boxtop);
    if ((MStyle.allowForcedBreaks == false) && (my_view.linebreak == false)) {
      for (int i = 0; i < children.size(); i++){      
        Box b = getChild(i);
        b.paint(g, boxleft + left, boxtop + top);
        }
      }
    else {
      int y = 0, paintBGWidth, save;
      if (needBGPaint()) {
        y = boxtop + top + my_view.offsety;
        int maxWidth = my_view.getDisplayWidth(); 
        paintBGWidth = maxWidth;
        save = boxleft + left + my_view.offsetx + width - paintBGWidth;
        while ((save > 0) && (!my_view.breaks.isEmpty())) {
          y += my_view.root.getHeight() + 5;
          rvPaint(g, 0, y, paintBGWidth, height);
          save = save - (paintBGWidth - my_view.indent);
          needBGPaint = true;
          }
        }

      int kmax = children.size();
      // paintBreakingChildren reports whether it filled strips. Either source makes paintCleanup
      // repaint the area to the right of the box with the parent's colour.
      needBGPaint |= paintBreakingChildren(g, boxleft, boxtop, 0, kmax, y);

      if (needBGPaint){
        int bleft = boxleft + left + my_view.offsetx;
        int btop = boxtop + top + my_view.offsety;
        paintCleanup(g, bleft+width, btop, my_view.getSize().width, height); 
        }
      }
      
    // Recorded after painting, so absleft and abstop show the last paint's origin.
    this.absleft = boxleft + this.left;
    this.abstop = boxtop + this.top; 
    }
    
  /**
   * Paints children k..kmax-1. When a child's painting moved my_view.offsety past y, meaning it
   * wrapped to a new line, and this box needs its own background, the wrapped lines are filled
   * with the background. The view offsets and break list are then restored to their values before
   * this child, and the child is painted again over the fill.
   */
  boolean paintBreakingChildren(Graphics g, int boxleft, int boxtop, int k, int kmax, int y) {
    Box b;
    int offsetx;
    boolean result = false;
    int paintBGWidth = my_view.getDisplayWidth();
    for (int i = k; i < kmax; i++) {
      // Record where in the page this child starts.
      offsetx = my_view.offsetx;
      int offsety = my_view.offsety;
      // record current size of breaks vector
      int breakLastPosition = my_view.breaks.size();
      // Saved before the first paint because painting can change the child's look-ahead, and the
      // repaint must start from the same value.
      int back = getChild(i).breakLookAhead;          

      b = getChild(i);
      // Draw this child.                 
      b.paint(g, boxleft + left, boxtop + top);
      
      //Hanlde forced break
      if ((MStyle.allowForcedBreaks || my_view.linebreak) &&
          (y < my_view.offsety) && 
          needBGPaint()) {            

        if (null != bgcolor) 
          if (reverse_video) 
            g.setColor(fgcolor);
          else            
            g.setColor(bgcolor);
        else            
          if (reverse_video)
            g.setColor(Color.black);
            
        int currentX = boxleft + left + offsetx + b.left;         
        for (int currentY = boxtop + top + offsety; currentY <= y; currentY += my_view.root.getHeight() + 5) {
          g.fillRect(currentX, currentY, paintBGWidth, height); 
          }    
        
        //Hanlde paint on one child
        while (y < my_view.offsety) {
           y += my_view.root.getHeight() + 5;
           int index = 0;
           for (int kk=0;kk<my_view.breaks.size();kk++) {
             // Picks the last break entry whose absolute value is beyond the child's absleft;
             // entries are compared by absolute value because some are negative.
             if (b.absleft < Math.abs(((Integer)my_view.breaks.elementAt(kk)).intValue())) 
               index = kk;  
             }
           
           if (((Integer)my_view.breaks.elementAt(index)).intValue() < 0) 
             // the index point to the prefix
             { g.fillRect(0, y, paintBGWidth, height); }      
           else
             g.fillRect(0, y, paintBGWidth, height); 
           result = true;
           }
           
        // restore to where we were before.
        my_view.offsetx = offsetx;
        my_view.offsety = offsety;
        // Drops only the breaks this child added, so earlier children's breaks stay for the
        // repaint.
        for (int m = my_view.breaks.size() - 1; m >= breakLastPosition; m--)
          my_view.breaks.removeElementAt(m);
        // Redraw the children to compensate for the restore.
        b.setLookAhead(back);
        b.paint(g, boxleft + left, boxtop + top);
        }
      } 
      return result; 
    }

  /**
   * Fills the given rectangle when this box's colour or reverse video differs from its parent's,
   * or when it is the root. A reverse-video parent is filled with this box's fgcolor, otherwise
   * the parent's colour is used. For the root without reverse video the graphics colour is not
   * changed first.
   */
  void paintCleanup(Graphics g, int dx, int y, int width, int height) {
    Box p = getParent();
    Color parentColor = (p == null)?bgcolor:p.bgcolor;
    boolean parentRV = (p == null)?reverse_video:p.reverse_video;
    if (!parentColor.equals(bgcolor) ||
        (parentRV != reverse_video) || (p == null)) {
      if (p != null) {
        if (parentRV) 
          g.setColor(fgcolor);                          
        else
          g.setColor(parentColor); 
        }
      else if (parentRV){
        g.setColor(parentColor); 
        }  
      g.fillRect(dx, y, width, height);
      }
    }
    
  /**
   * Compares with the parent's background, or this box's own when the parent has none, and with
   * the parent's reverse-video state. A difference, or an MAction parent, means a fill is needed.
   * The root compares with itself and false, so only its own reverse video triggers it. A null
   * effective colour returns false.
   */
  public boolean needBGPaint() {
    Color pbg;
    boolean rv;
    if (parent == null) {
      pbg = bgcolor;
      rv = false;
      }
    else {
      pbg = parent.bgcolor == null ? bgcolor : parent.bgcolor;
      rv = parent.reverse_video;
      }
    if (pbg == null) 
      return false;
    else
      return (!pbg.equals(bgcolor)) || 
              (reverse_video != rv) || 
               (parent instanceof MAction);
    }

  /**
   * Token boxes, fractions and scripts directly inside an MRow or the root are filled from the
   * parent's top over the parent's height, so their background band matches the row's height
   * instead of their own.
   */
  public void paintBackground(Graphics g, int boxleft, int boxtop) {
    int by = boxtop + top + my_view.offsety;
    int height = this.height;
    if ((this instanceof MI) || (this instanceof MO) || (this instanceof MN) || 
       (this instanceof MS) || (this instanceof MFrac) || (this instanceof MScripts)) {
      if ((getParent() instanceof MRow) || (getParent() == my_view.root))
        { by = boxtop + my_view.offsety; height = getParent().height; }
      }  
    rvPaint(g, boxleft + left + my_view.offsetx, by, width, height);
    }

  /**
   * Reverse video fills with fgcolor, and a normal box fills with bgcolor. With no bgcolor,
   * reverse video uses black and otherwise the current graphics colour is kept.
   */
  protected void rvPaint(Graphics g, int dx, int dy, int dw, int dh) {
    if (needBGPaint()) {
      if (null != bgcolor) {
        if (reverse_video) {
          g.setColor(fgcolor);
          }
        else {
           g.setColor(bgcolor);
           }
        }
      else if (reverse_video) {
        g.setColor(Color.black);
        }
      g.fillRect(dx, dy, dw, dh); 
      }
    }

  /**
   * Sets the value on this box and every descendant.
   */
  public void setLookAhead(int lookAhead) {
    breakLookAhead = lookAhead;
    for (int i=0;i < children.size();i++)
      getChild(i).setLookAhead(breakLookAhead);
    }

  // get attributes
  /**
   * Get the value of an attribute as a string.
   */
  public String getAttributeAsString(short attr) {
    return getAttributeAsString(attr,null);
    }

  /**
   * Get the value of an attribute as a string. Stop the search for
   * inherited style at stopBox.
   */
  public String getAttributeAsString(short attr, Box stopBox) {
    String result = null;

    // check if attribute is set directly on this box
    result = getExplicitAttribute(attr);

  // check for inherited style
    if (result == null)
      result = getInheritedAttributeAsString(attr,stopBox);
  // fall back to the default value when the search is not bounded
    if ((stopBox == null) && (result == null))
      result = getAttributeDefaultValue(attr);

    if (result != null && result.length() > 0) {
      if (attr != 3)
        result = result.toLowerCase().trim();
      else
        result = result.trim();          
      }

    return result;
    }

   /**
    * Stores the value in this box's own environment, where this box and its descendants find it
    * through the upward walk.
    */
   public void setInheritedAttributeByName(String label, String value) {
      attributeEnvironment.setAttribute(label, value);
      return;	 		
   }

  /**
   * Walks from this box to the root and returns the first non-empty environment value for label,
   * lowercased and trimmed, or null.
   */
  public String getInheritedAttributeByName(String label) {    
    String result;
    Box savebox = this;		
    while (savebox != null) {			
        if (savebox.attributeEnvironment != null &&
        !savebox.attributeEnvironment.isEmpty()) {
          result =  savebox.attributeEnvironment.getAttribute(label);
          if (result != null && result.length() > 0) {
            return result.toLowerCase().trim();
          } //if
        }// if
        savebox = savebox.getParent();
      } //while
    return null;
  }

  /**
   * Get the value of an attribute as a string that originates from
   * inheritance.
   */
  protected String getInheritedAttributeAsString(short attr) {
    return getInheritedAttributeAsString(attr,null);
    }

  /**
   * Get the value of an attribute as a string that originates from
   * inheritance. Stop the search as soon as "stopBox" is reached.
   */
  protected String getInheritedAttributeAsString(short attr, Box stopBox) {
    String result;
    Box savebox = this;

    while (savebox != stopBox) {
      if (savebox.attributeEnvironment != null &&
    !savebox.attributeEnvironment.isEmpty()) {
        result =  savebox.attributeEnvironment.getAttribute(attr);
        if (result != null && result.length() > 0) {
          if (attr != 3) {
            return result.toLowerCase().trim();
          } 
          else {
            return  result.trim();
            }
          } //if
        }// if
      savebox = savebox.getParent();
      if (savebox == null)
        return null;
      } //while
    return null;
    }

  /**
   * Get the value of an inherited attribute given by its name.
   */
  protected String getInheritedAttributeAsString(String label) {
    String result;
    Box savebox = this;
    while (savebox != null) {
      if (savebox.attributeEnvironment != null &&
          !savebox.attributeEnvironment.isEmpty()) {
        result = savebox.attributeEnvironment.getAttribute(label);
        if (result != null && result.length() > 0) {
          if (!label.equals("fontfamily"))
            return result.toLowerCase().trim();
          else
            return result.trim();
          }
        }
      savebox = savebox.getParent();
      }
    return null;
    }

  /**
   * Get the default value of an attribute as a string.
   */
  protected String getAttributeDefaultValue(short attr) {
    return ATTRIBUTE_DEFAULT_VALUES[attr];
    }

  /**
   * Skips this box's explicit attributeList: only environments, starting with this box's, and then
   * the default are consulted.
   */
  protected String getInheritedOrDefaultAttribute(short attr) {  
    String result = getInheritedAttributeAsString(attr);
    if (result == null)
      result = getAttributeDefaultValue(attr);
    return result;
    }

  /**
   * Returns the value of an attribute explicity stated in the source.
   */
  public String getExplicitAttribute(short attr) {
    return  attributeList.getAttribute(attr);
    }

  /**
   * Resolves the value and converts its units. Keys 32 and 33 hold space-separated lists converted
   * token by token, to ex and to em respectively. Other keys follow ATTRIBUTE_UNITS: 'v' to ex,
   * 'h' to em, 'p' to whole points, anything else unchanged. E.g. "1em 2em" under key 33 gives
   * "1.0 2.0".
   */
  public String getAttributeByKey(short key) {
    String attributeValue = getAttributeAsString(key);
    String result = "";
    if (key == 32) {
      StringTokenizer tok = new StringTokenizer(attributeValue);
      while (tok.hasMoreTokens()) {
        if (result.length() > 0)
          result += " ";
        String s = tok.nextToken();
        result += processUnits(s, TO_EX, key);
        }
      return result;
      }
    else if (key == 33) {
      StringTokenizer tok = new StringTokenizer(attributeValue);
      while (tok.hasMoreTokens()) {
        if (result.length() > 0)
          result += " ";
        String s = tok.nextToken();
        result += processUnits(s, TO_EM, key);
        }
      return result;
      }
    else {
      if (ATTRIBUTE_UNITS[key] == 'v')
        attributeValue = processUnits(attributeValue, TO_EX, key);
      else if (ATTRIBUTE_UNITS[key] == 'h')
        attributeValue = processUnits(attributeValue, TO_EM, key);
      else if (ATTRIBUTE_UNITS[key] == 'p')
        attributeValue = processUnits(attributeValue, TO_PT, key);
      return attributeValue;
      }
    }
  
  /**
   * Converts depth to a point size through the view and sets the font for that size.
   */
  public void setFontDepth(int depth) {
    setInternalFont(my_view.standardPointsize(depth));
    }
      
  public void setRawFont(int fontSize) {
    setInternalFont(fontSize);
    }    
   
  /**
   * Resolves family, weight and slant through findFontSpec. Script, fraktur and double-struck
   * remap data through convertFont and are drawn with TimesRoman. The style is bold if requested,
   * plus italic for an explicit italic slant or, when the slant is neither set to normal nor
   * italic, for an MI holding one character or a character with a combining mark. Font and metrics
   * are then fetched from FontBroker under the key family-p<size>-s<style>.
   */
  private void setInternalFont(int fontSize) {
    font_prec = 1; // standard
    // get the font family name
    String family = findFontSpec(FAMILY);
    String weight = findFontSpec(WEIGHT);
    String slant = findFontSpec(SLANT);

    if ("script".equals(family)) {
      convertFont(0);
      family = "TimesRoman";
      }
    else if ("fraktur".equals(family)) {
      convertFont(1);
      family = "TimesRoman";
      }
    else if ("double-struck".equals(family)) {
      convertFont(2);
      family = "TimesRoman";
      }

    int style = Font.PLAIN;
    
    if ("bold".equals(weight)) {
      style = Font.BOLD;
      }    
    if ("italic".equals(slant)) {
      style += Font.ITALIC;
      }
    else if (!"normal".equals(slant)) {
      // else use italics if single italic character
      if ((data != null)) {
        if ((this instanceof MI) && 
          ((data.length == 1) || 
          ((data.length == 2) && 
           (BoxUtilities.isCombining(data[1])))))
        style += Font.ITALIC;
        }
      }
    
    // Read after convertFont, so for the remapped alphabets this is the mapped character. When
    // there is no data, 'a' stands in and the style is kept.
    char ch = data != null && data.length > 0 ? data[0].getChar() : 'a';
    if (SystemInfo.isMacOSX()) {
      if (family.equals("TimesRoman")) {
        if (style == Font.PLAIN) {
          family = "Times";
          }
        else if (style == Font.BOLD) {
          family = "Times Bold";
          }
        else if (style == Font.ITALIC) {
          family = "Times Italic";
          // On macOS the italic variants are chosen by family name, so style drops to plain and
          // the italic flag is set here.
          style = Font.PLAIN;
          italic = true;
          }
        else if (style == Font.BOLD + Font.ITALIC) {
          family = "Times Bold Italic";
          style = Font.PLAIN;
          italic = true;
          }
        }
      }
    else if (SystemInfo.OS_NAME.startsWith("sun")) {
      if (family.equals("TimesRoman")) { 
        family = "serif";
        }
      else if (family.equals("Helvetica")) { 
        family = "sansserif";
        }
      } 
      
        
    // The marker is replaced by the default family before the font key is built, so it never
    // reaches FontBroker.
    if (family.equals(USE_NEW_FONT)) {
      useNewFontSystem = true;
      family = getAttributeDefaultValue((short)3);
      }
    else {
      useNewFontSystem = false;
      }  
    
    // E.g. TimesRoman at 12 points, bold and italic, gives "TimesRoman-p12-s3", since Font.BOLD is
    // 1 and Font.ITALIC is 2.
    String qname = family + "-p" + fontSize + "-s" + style;

    // && binds tighter than ||: Latin letters and the Greek range (exclusive at both ends) keep
    // the style, digits keep it only with an explicit italic slant, and every other character
    // drops italic.
    if (ch >= 'A' && ch <= 'Z' ||
        ch >= 'a' && ch <= 'z' ||
        "italic".equals(slant) &&
        (ch >= '0' && ch <= '9') ||
        ch > '\u03b1' && ch < '\u03c9') {
      fn = FontBroker.getFontByKey(qname);
      }
    else {
      // non-letters should be in roman
      qname = family + "-p" + fontSize + "-s" + (style & ~Font.ITALIC);
      fn = FontBroker.getFontByKey(qname);
      }

    if (fn.isItalic())
      italic = true;
    else
      italic = false;
    // Metrics are cached in FontBroker under the same key as the font, so later boxes with the
    // same key reuse them.
    if ((fm = FontBroker.getFontMetrics(qname)) == null) {
      fm = GraphicsUtilities.getFontMetrics(fn);
      FontBroker.registerFontMetrics(qname, fm);
      }
    // E.g. an ascent of 16 gives round(10.08) = 10.
    xheight = Math.round(0.63f * FontBroker.getAscent(fm));
    }
    
  /**
   * Maps a variant value to a family, weight or slant. An unknown value gives null, which
   * findFontSpec treats as "not set here". Families for normal, bold and italic depend on whether
   * the new font system is enabled.
   */
  private String resolveMathVariantFontSpec(String var, short type) {
    String fontFamily = null;
    switch (type) {
    case FAMILY: 
      if ("normal".equals(var)) {
        if (FontBroker.isNewFontSystemEnabled()) {
          fontFamily = USE_NEW_FONT;
          }
        else
          fontFamily = "TimesRoman"; // serif  
        break;
        }
      if ("bold".equals(var) || "italic".equals(var) || "bold-italic".equals(var)) {
        if (FontBroker.isNewFontSystemEnabled()) {
          fontFamily = USE_NEW_FONT;
          }
        else
          fontFamily = "TimesRoman";     
        break;
        }
      if ("sans-serif".equals(var) || "sans-serif-bold".equals(var) || "bold-sans-serif".equals(var)
          || "sans-serif-italic".equals(var) || "sans-serif-bold-italic".equals(var)) {
        fontFamily = "Helvetica"; // sans-serif 
        break;
        }  
      if ("monospace".equals(var)) {
        fontFamily = "Courier"; // monospace    
        break;
        }
      if ("script".equals(var) || "bold-script".equals(var)) {
        fontFamily = "script"; // script
        break;
        }
      if ("fraktur".equals(var) || "bold-fraktur".equals(var)) {
        fontFamily = "fraktur"; // fraktur
        break;
        }  
      if ("double-struck".equals(var)) {
        fontFamily = "double-struck";
        }  
      break;
    case WEIGHT: 
      if ("normal".equals(var) || "italic".equals(var) || "sans-serif".equals(var) 
          || "sans-serif-italic".equals(var) || "monospace".equals(var)
          || "script".equals(var) || "fraktur".equals(var) || "double-struck".equals(var)) 
        fontFamily = "normal";
      else if ("bold".equals(var) || "bold-italic".equals(var) || "sans-serif-bold".equals(var)
               || "bold-sans-serif".equals(var) || "sans-serif-bold-italic".equals(var)
               || "bold-script".equals(var) || "bold-fraktur".equals(var))
        fontFamily = "bold";        
      break;
    case SLANT: 
      if ("normal".equals(var) || "bold".equals(var) || "sans-serif".equals(var) 
          || "sans-serif-bold".equals(var) || "bold-sans-serif".equals(var)  
          || "monospace".equals(var) || "script".equals(var) || "bold-script".equals(var)
          || "fraktur".equals(var) || "bold-fraktur".equals(var) || "double-struck".equals(var)) 
        fontFamily = "normal";
      else if ("italic".equals(var) || "bold-italic".equals(var) || "sans-serif-italic".equals(var)
               || "sans-serif-bold-italic".equals(var))   
        fontFamily = "italic";        
      break;
  }
 
 return fontFamily;
 }
  
  /**
   * StylesManager's array is indexed by FAMILY, WEIGHT and SLANT. null is returned when there is
   * no array for the label or it is too short for the requested index.
   */
  private String resolveClassLabelFontSpec(String label, short type) {
    String[] fontSpec = StylesManager.getFontFromLabel(label);
    String fontFamily = null;
    if ((fontSpec != null) && (fontSpec.length > type))
      fontFamily = fontSpec[type];
    return fontFamily;
    }
    
  /**
   * Walks from this box up through parents. At each box it tries the variant attribute, then the
   * class label, then the direct attribute for this spec type, and returns the first non-empty
   * result with font_prec 2. A nearer box therefore wins over a farther one whatever the source.
   * With nothing found, the family falls back to the marker when the new font system is on,
   * otherwise every type uses its default.
   */
  private String findFontSpec(short type) {
    Box b = this;
    int att = -1;
    String var = null;
    String result = null;
    while (b != null) { 
      var = b.getExplicitAttribute((short)83);
      if ((var != null) && (var.length() > 0)) {
        result = resolveMathVariantFontSpec(var, type);
        if ((result != null) && (result.length() > 0)) {
          font_prec = 2; // mathvariant
          return result;
        }  
      }
      var = b.getExplicitAttribute((short)64);
      if ((var != null) && (var.length() > 0)) {
        result = resolveClassLabelFontSpec(var, type);
        if ((result != null) && (result.length() > 0)) {
          font_prec = 2; // class label
          return result;
          }
        }
      
      // The direct attribute key depends only on type, so it is computed on the first pass and
      // reused for every ancestor.
      if (att == -1) switch (type) {
        case WEIGHT: 
          att = 1; 
          break;
        case SLANT: 
          att = 2; 
          break;
        case FAMILY: 
        default:
          att = 3; 
          break;
        }            
      var = b.getExplicitAttribute((short)att);
      if ((var != null) && (var.length() > 0)) {
        font_prec = 2; // attribute specifed
        return var;
        }               
      b = b.parent; 
      }
      
    // the new font system supplies the default font family
    if ((att == 3) && (FontBroker.isNewFontSystemEnabled()))
      return USE_NEW_FONT;
    else
      return getAttributeDefaultValue((short)att);
    }

  /**
   * Rebuilds data from udata for alphabet type (0, 1 or 2): uppercase letters go through
   * fixRunHoles, lowercase letters are shifted by a fixed offset only for type 1, and everything
   * else maps unchanged. setData rebuilds from plain udata whenever its change tests fire, which
   * replaces this mapping.
   */
  private void convertFont(int type) {   
    int  unicode_offset = 0;
    if (type == 1)
       unicode_offset = 0xEFB9;

    data = new ExtendedChar[udata.length()];
    for (int i = 0; i < udata.length(); i++) {
      if (Character.isUpperCase(udata.charAt(i))) {
        data[i] = FontMapper.get(fixRunHoles(udata.charAt(i), type));
        }
      else if ((type == 1) && (Character.isLowerCase(udata.charAt(i)))) {
        data[i] = FontMapper.get((char)(udata.charAt(i) + unicode_offset));
        }
      else {
        data[i] = FontMapper.get(udata.charAt(i));
        }
      }
    }

  /**
   * Maps an uppercase letter into alphabet type: the letters listed per type map to fixed code
   * points, and the rest add a per-alphabet displacement to the letter. An unknown type returns ch
   * unchanged because disp stays 0.
   */
  public static char fixRunHoles(char ch, int type) {
    int disp = 0;
    switch (type) {
    case 0:
      switch (ch) {
      case 'B':
        return  0x212C;
      case 'E':
        return  0x2130;
      case 'F':
        return  0x2131;
      case 'H':
        return  0x210B;
      case 'I':
        return  0x2110;
      case 'L':
        return  0x2112;
      case 'M':
        return  0x2133;
      case 'P':
        return  0xF10F;
      case 'R':
        return  0x211B;
      default:
        disp = 0xF0BF; //script
        return (char)(ch + disp);
      }
    case 1:
      switch (ch) {
      case 'C':
        return  0x212D;
      case 'H':
        return  0x210C;
      case 'I':
        return  0x2111;
      case 'R':
        return  0x211C;
      case 'Z':
        return  0x2128;
      default:
        disp = 0xEFBF; //fraktur
        return (char)(ch + disp);
      }
    case 2:
      switch (ch) {
      case 'C':
        return  0x2102;
      case 'H':
        return  0x210D;
      case 'N':
        return  0x2115;
      case 'P':
        return  0x2119;
      case 'Q':
        return  0x211A;
      case 'R':
        return  0x211D;
      case 'Z':
        return  0x2124;
      default:
        disp = 0xF03F; //double-struck
        return (char)(ch + disp);
      }
    }
    return (char)(ch + disp);
    }


  /**
   * Get the color, resolving for inherited and default values.
   */
  public Color resolveColor(short attr) {
    Color r = null;
    String aName;
    
    // test for syntax_info instance here in order to allow
    // for overriding backgound/foregound colors 
    if (syntax_info != null) {
      if ((attr == 4 || attr == 80) &&
          syntax_info.getForegroundColor() != null) {
        return syntax_info.getForegroundColor();  
        }
      else if ((attr == 17 || attr == 81) &&
          syntax_info.getBackgroundColor() != null) {
        return syntax_info.getBackgroundColor();            
        }
      }
    
    // get color names and check special names
    aName = null;
    if (attr == 4 || attr == 80) {
      aName = getDeprecatedAttributePair((short)4, (short)80);
      }

    if (attr == 17 || attr == 81) {
      aName = getDeprecatedAttributePair((short)17, (short)81);
      }

    // check color format & name
    try {
      if (ColorDictionary.attribTable.containsKey(aName.toLowerCase())) {
        r = (Color) ColorDictionary.attribTable.get(aName.toLowerCase());
        }
      else if ((aName.length() == 7) && (aName.startsWith("#"))){
        r = new Color(Integer.parseInt(aName.substring(1), 16));
        ColorDictionary.attribTable.put(aName, r);
        }
      else if ((aName.length() == 4) && (aName.startsWith("#"))){
        String hex = "" + aName.charAt(1);
        hex += aName.charAt(1);
        hex += aName.charAt(2);
        hex += aName.charAt(2);
        hex += aName.charAt(3);
        hex += aName.charAt(3);
        r = new Color(Integer.parseInt(hex, 16));
        ColorDictionary.attribTable.put(aName, r);
        }
      else if(ColorDictionary.ColorTable.containsKey(aName.toLowerCase())) {
        r = new Color(Integer.parseInt((String)ColorDictionary.ColorTable.get(aName.toLowerCase()), 16));
        ColorDictionary.attribTable.put(aName, r);
        }
      else if(ColorDictionary.AdditionalColorTable.containsKey(aName.toLowerCase())) {
        r = new Color(Integer.parseInt((String)ColorDictionary.AdditionalColorTable.get(aName.toLowerCase()), 16));
        ColorDictionary.attribTable.put(aName, r);
        }
      else {
        r = Color.gray;
        throw new Exception();
        }
      }
      catch (NumberFormatException e) {
        // A malformed hex value yields gray, like an unknown name.
        System.out.println(e);
        r = Color.gray;
        }
      catch (Exception e) {
        }
      return r;
      }

    /**
   * Find the value of the deprecated attribute pair (attr1, attr2),
   * preferring attr2 over attr1 at each stage of the search.
   */
  public String getDeprecatedAttributePair (short attr1, short attr2) {
    String attrValue;
    // Check the current box first for attr2 
    attrValue = attributeList.getAttribute(attr2);
    // Check current box for attr1
    if ((attrValue == null) || (attrValue.length() == 0)) {
      attrValue = attributeList.getAttribute(attr1);
      }
    // If both are not on the current box,
    // then check inherited attributeEnvironment
    if ((attrValue == null) || (attrValue.length() == 0)) {
      attrValue = getInheritedAttributeAsString(attr2);
      }
    if ((attrValue == null) || (attrValue.length() == 0)) {
      // Check for second attribute 
      attrValue = getInheritedAttributeAsString(attr1);
      }
    if ((attrValue == null) || (attrValue.length() == 0)) {
      // Check for default values
      attrValue = getAttributeDefaultValue(attr2);
      }
    if ((attrValue == null) || (attrValue.length() == 0)) {
      attrValue = getAttributeDefaultValue(attr1);
      }
    // obtain string value
    if ((attrValue != null) && (attrValue.length() > 0)) {
      attrValue.toLowerCase();
      attrValue = attrValue.trim();
      }
    return  attrValue;
   
    }   
    

  /**
   * Same as the four-argument form with no screen-resolution scaling.
   */
  public String processUnits(String s, short toUnits, short attrID) {
    return processUnits(s, toUnits, attrID, false);
    }
  
  /**
   * Empty input returns "", and "auto", or "infinity" for key 9, pass through. Named math spaces
   * are replaced by the values of their attributes before parsing. The number runs up to the first
   * letter or '%'. With no number, the whole string is the unit and the value stays 1, so "em"
   * means 1 em. A plain number gets unit " " and is not converted. E.g. "2pt" to points at zoom
   * 100 gives "2".
   */
  public String processUnits(String s, short toUnits, short attrID, boolean pixels) {
  
    if ("".equals(s)) {
      return "";
      }
  
    String units = "";
    float  value = 1.0f;
    int ix = 0;

    if ((attrID == 9) && (s.equals("infinity")))
      return s;
 
    if (s.equals("auto"))
      return s;

    if (s.equals("veryverythinmathspace")) 
       s = getAttributeAsString((short)94);
    else if (s.equals("verythinmathspace")) 
       s = getAttributeAsString((short)95);
    else if (s.equals("thinmathspace")) 
       s = getAttributeAsString((short)96);
    else if (s.equals("mediummathspace")) 
       s = getAttributeAsString((short)97);
    else if (s.equals("thickmathspace")) 
       s = getAttributeAsString((short)98);
    else if (s.equals("verythickmathspace")) 
       s = getAttributeAsString((short)99);
    else if (s.equals("veryverythickmathspace")) 
       s = getAttributeAsString((short)100);
    
    // separate number from units
    for (ix = 0;
        ix < s.length() && !Character.isLetter(s.charAt(ix)) && s.charAt(ix) != '%';
        ++ix) {
      }
    boolean validValue = true;
    if (ix == 0) {
      units = s.toString();
      validValue = false;
      }
    else if (ix == s.length()) {
      units = " ";
      try {
        value = Float.valueOf(s).floatValue();
        }
      catch (NumberFormatException e) {
        validValue = false;
        }
      }
    else {
      units = s.substring(ix);
      try {
        value = Float.valueOf(s.substring(0, ix)).floatValue();
        }
      catch (NumberFormatException e) {
        validValue = false;
        }
      }
    // Absolute units are scaled from points to screen pixels by dpi / 72; units isRelativeUnit
    // accepts are left alone.
    if ((pixels) && (validValue) && (!isRelativeUnit(s, attrID))) { 
      value = (value * Toolkit.getDefaultToolkit().getScreenResolution()) / 72.0f;   
      }  
  
    if (toUnits == TO_PT)
      return  ""
      + Integer.toString(Math.round(convertToUnit(value, units, toUnits, attrID)));
    else
      return  "" + Float.toString(convertToUnit(value, units, toUnits, attrID));
    }
  
    /**
     * Converts value to em relative to the standard point size for this depth, then to the target
     * unit: ex multiplies by size / xheight and pt by pointsize. Absolute units are scaled by zoom
     * / 100, and h, d and w use this box's current ascent, descent and width. E.g. 12 pt, zoom
     * 100, "24pt" gives 2 em, and to ex with xheight 7 gives 2 * 12 / 7 ≈ 3.43.
     */
    private float convertToUnit(float value, String units, short toUnits, short attrID) {
    float result = value; // default conversion
    float scalefactor = 0.01f * my_view.getZoomFactor();
    int pointsize = my_view.standardPointsize(depth);
    String qname = "TimesRoman" + "-p" + pointsize + "-s" + 0;
    FontMetrics metrics = FontBroker.getFontMetrics(qname);
    if (metrics == null) {
      metrics = GraphicsUtilities.getFontMetrics(new Font("TimesRoman", Font.PLAIN, pointsize));
      FontBroker.registerFontMetrics(qname, metrics);
      }
    int xheight = Math.round(0.63f * FontBroker.getAscent(metrics));
    int size = pointsize;
    
    switch (units.charAt(0)) {   
      case ' ':
        return value;
      // Percentages return from inside this case and skip the final toUnits switch. Percentages of
      // the other attribute values are returned in that attribute's own converted unit.
      case '%':
        if (this instanceof MPadded) {
          if ((attrID == 16) || 
              (attrID == 15) || 
              (attrID == 14) || 
              (attrID == 5)) {
            // k skips spaces after '%' to find a pseudo-unit letter. For a bare "%", k is 0 and
            // lands on '%' itself, so the attribute key decides which dimension is used.
            int k = 1;
            while ((k < units.length()) &&
                   (units.charAt(k) == ' ')) 
              k++;  
            if (units.length() == 1) 
              k = 0;   
            // Loads a depth-0 font when none is set yet.
            if (fm == null) 
              setInternalFont(my_view.standardPointsize(0));      
            switch (units.charAt(k)) {  
              case 'h':  result = 0.01f * value * ascent / size; 
                         break;
              case 'd':  result = 0.01f * value * descent / size; 
                         break;
              case 'w':  result = 0.01f * value * width / size; 
                         break;
              case 'l':  result = 0; 
                         break;
              default:  switch(attrID) {   
                        case 15: result = 0.01f * value * ascent / size; break;        
                        case 16: result = 0.01f * value * descent / size; break;
                        case 14: result = 0.01f * value * width / size; break;
                        case 5:  result = 0; break;
                        }
                        break;
            }        
            break;
          } 
          }
        // assume it's table itself  
        if ((this instanceof MTable) && (attrID == 14)){
          result = 0.01f * value * DEFAULT_TABLE_WIDTH / size; 
          break;
          }
        
        // Any other percentage is taken of the inherited or default value of the same attribute.
        // "infinity" gives 10000, keys 0 and 82 take the percentage of the point size, and a base
        // that is itself a percentage gives 0. E.g. base "2em" with "50%" gives 1.0.
        String str = getInheritedAttributeAsString(attrID);
        if ((str == null) || (str.length() == 0))
          str = getAttributeDefaultValue(attrID);
        if (str.equals("infinity"))
          return 10000;
        if ((attrID == 0) || (attrID == 82)) 
          return value * 0.01f*pointsize; 
        if (str.indexOf('%') >= 0)
          return 0.00f;
        if (ATTRIBUTE_UNITS[attrID] == 'v')
          str = processUnits(str, TO_EX, attrID);
        else if (ATTRIBUTE_UNITS[attrID] == 'h')
          str = processUnits(str, TO_EM, attrID);
          else if (ATTRIBUTE_UNITS[attrID] == 'p')
          str = processUnits(str, TO_PT, attrID);
        if (str.equals(""))
          result = 0.00f * 0.01f;
        else {
          result = Float.valueOf(str).floatValue();
          result *= value * 0.01f;
          }
        return result;
      // em is already the working unit; ex is scaled by xheight / size.
      case 'e':
        switch (units.charAt(1)) {
        case 'm':
          result = value;
          break;
        case 'x':
          result = value * xheight / size;
          break;
            }
        break;
      // cm, in, mm, pt, px and pc become points (28.3, 72, 2.83, 1, 1, 12 per unit), times zoom,
      // divided by the point size to give em.
      case 'c':
        result = 28.3f * value * scalefactor / pointsize;
        break;
      case 'i':
        result = 72.f * value * scalefactor / pointsize;
        break;
      case 'm':
        result = 2.83f * value * scalefactor / pointsize;
        break;
      case 'p':
        switch (units.charAt(1)) {
        case 't':
          result = 1.0f * value * scalefactor / pointsize;
          break;
        case 'x':
          result = value * scalefactor / size;
          break;
        case 'c':
          result = 12.0f * value * scalefactor / pointsize;
          break;
          }
        break;
      case 'h':
        result = value * ascent / size;
        break;
      case 'd':
        result = value * descent / size;
        break;
      case 'w':
        result = value * width / size;
        break;
        }

    switch (toUnits) {
    case TO_EM:
      return  result;
    case TO_EX:
      return  result * size / xheight;
    case TO_PT:
      return  result * pointsize;
    default:
      return  result;
      }
    }

// set attributes
  /**
   * Set attribute using integer identifier.
   */
  public final void setAttributeByKey(short attrID, String value) {
    attributeList.setAttribute(attrID, value);
    return;
    }

  /**
   * Remove attribute.
   */
  public final void removeAttributeByKey(short attrID) {
    attributeList.removeAttribute(attrID);
    return;
    }
    
  /**
   * Called by every constructor so each box starts with its own empty lists and map.
   */
  protected void makeAttributeList() {
    attributeList = new AttributeLinkList(this);
    attributeEnvironment = new AttributeLinkList(this);
    attributeMap = new MathMLDOMNamedNodeMap(this);
    return;
    }      
  
  // propagate attribute to children
  public final void propagateAttribute(short attribName)
    {
      attributeEnvironment.setAttribute(attribName, 
                                        attributeList.getAttribute(attribName));
      return;
    }

  // from Element interface
  public Node appendChild(Node newChild) throws DOMException 
    {
      Box box = null;                           
      if (newChild.getOwnerDocument() == null)
        { ((Box)newChild).setOwnerDocument(my_view); }
      else if (newChild.getOwnerDocument() != my_view) 
        { 
          message = "Atempting to append a node created from other document";
          throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,message); 
        }
      if (!(newChild instanceof Box))  
        {
          message = "Appended node must be of type Box.";
          throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
        }
      if (newChild.getClass().getName().equals("welmefen.schema.Box"))
        {
          message = "Atempting to append a root node";
          throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
        }
    
      // loop up tree to check for cycles
      Box pp = parent;
      while (pp != null) {
        if (pp == newChild) {
          message = "Attempting to insert an ancestor of this node";
          throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
          }
        pp = pp.parent;
        }
        
       // remove newChild from this tree
       if (BoxUtilities.hasChildInTree(this, (Box)newChild))
         {
           removeChildFromTree(this, (Box)newChild);
           if (my_view instanceof EEquation)
             ((EEquation)my_view).removeAllTemplates((Box)newChild);
         }

       // The copy's parent at first points at newChild's parent; addChild then sets it to this
       // box.
       box = ((Box)newChild).getCopy();
       box.setAllOwner(my_view);
       addChild(box);
       // On an EEquation, a node appended to the root whose first child is an MRow is moved into
       // that MRow. Wrappers are inserted, and the cursor is moved to the copy and tunneled. The
       // view's at-top flag is set only for an empty MRow, and templates are registered for the
       // copy.
       if (my_view instanceof EEquation)
         {
           if (this.getClass().getName().equals("welmefen.schema.Box"))
             {
               if (getChild(0) != null && getChild(0).getClass().getName().equals("welmefen.schema.MRow"))
                 {
                   Normalizer.insertWrappers(box);
                   // This is the DOM removeChild, which also moves the cursor and taints the view
                   // before the node is re-added into the first child.
                   this.removeChild(box);
                   getChild(0).addChild(box);
                 }
               else Normalizer.insertWrappers(box.getParent());
             }
           else
             Normalizer.insertWrappers(box.getParent());
           ((EEquation)my_view).getECursor().setBox(box);
          
           if (box.getClass().getName().equals("welmefen.schema.MRow") &&
              (!box.hasChildNodes()))
             ((EEquation)my_view).setAtTop(true);
           else
             ((EEquation)my_view).setAtTop(false);   
      
           ((EEquation)my_view).getECursor().tunnel();
           ((EEquation)my_view).addAllTemplates(box);
         }
       if (my_view.getBrowserControl() != null)
         { my_view.getBrowserControl().refresh(); }
       my_view.setTainted(true);
          
       return box;
    }

  /**
   * A deep clone is getCopy; a shallow one drops the copied children. The owner is cleared so
   * appendChild and insertBefore will adopt the clone. Its parent field still names the original's
   * parent.
   */
  public Node cloneNode(boolean deep)
    {
      Box box = null;
      box = this.getCopy();
      if (!deep) 
        box.children.removeAllElements();
      box.setOwnerDocument(null);
      return box;
    }

  /**
   * The DOM attribute reads and writes go to the explicit list only. Writes refresh the browser
   * view and mark the equation as changed.
   */
  public String getAttribute(String name)
    {
      return attributeList.getAttribute(name);
    }

  public void setAttribute(String name, String value)
    {   
      attributeList.setAttribute(name, value);
      if (my_view.getBrowserControl() != null)
        my_view.getBrowserControl().refresh();
      my_view.setTainted(true);
      return;
    }

  public void removeAttribute(String name)
    {
      attributeList.removeAttribute(name);
      if (my_view.getBrowserControl() != null)
        my_view.getBrowserControl().refresh();
      my_view.setTainted(true);
      return;
    }

  public NamedNodeMap getAttributes()
    {
      return (NamedNodeMap)attributeMap;
    }

  /**
   * The namespace-aware variants have no effect: getters return null and setters return without
   * change.
   */
  public String getAttributeNS(String namespaceURI, String localName)
    {
      return null;
    }

  public void setAttributeNS(String namespaceURI, String qualifiedName, String value)
                 throws DOMException    
    {
      return;
    }

  public void removeAttributeNS(String namespaceURI, String localName)
                 throws DOMException
     {
       return;
     }

  public Attr getAttributeNode(String name)
    {
      return attributeList.getAttributeNode(name);
    }

  /**
   * An attribute with no owner document or no owner element is adopted by this view and element
   * first. After that, one belonging to another document or element is rejected. A null argument
   * returns null.
   */
  public Attr setAttributeNode(Attr newAttr)
              throws DOMException
    {
      // if newAttr created from other document 
      if (newAttr != null)
        {
          if (newAttr.getOwnerDocument() == null)
            { ((MathMLDOMAttribute)newAttr).setOwnerDocument((Document)my_view); }
          if (newAttr.getOwnerElement() == null)
            { ((MathMLDOMAttribute)newAttr).setOwnerElement(this); }
          if (newAttr.getOwnerDocument() != (Document)my_view) 
            { 
              message = "This attribute was created from a different document";
              throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,message); 
            }
          if (newAttr.getOwnerElement() != this) 
            { 
              message = "This attribute is already is use by another element.\nTo re-use it, you must explicitly clone it first.";
              throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR,message); 
            }
          Attr addedAttr = attributeList.setAttributeNode(newAttr);
          if (my_view.getBrowserControl() != null)
            { my_view.getBrowserControl().refresh(); }
          my_view.setTainted(true);
          return addedAttr;
        }
      else
        return null;
    }

  /**
   * The attribute must belong to this element and is removed by name. If it belongs elsewhere or
   * is not found, NOT_FOUND_ERR is thrown.
   */
  public Attr removeAttributeNode(Attr oldAttr)
              throws DOMException
    {
      if (oldAttr.getOwnerElement() != this) 
        {
          throw new DOMException(DOMException.NOT_FOUND_ERR,"no such attribute");   
        }
      Attr delAttr = attributeList.removeAttributeNode(oldAttr.getName());   
      if (delAttr != null)
        {
          if (my_view.getBrowserControl() != null)
            my_view.getBrowserControl().refresh();
          my_view.setTainted(true);
          return delAttr;
        }  
      else 
        {
          throw new DOMException(DOMException.NOT_FOUND_ERR,"no such attribute");
        }
    }

  public Attr getAttributeNodeNS(String namespaceURI, String localName)
    {
      return null;
    }

  public Attr setAttributeNodeNS(Attr newAttr)
                  throws DOMException 
    {
      return null;
    }

  /**
   * Builds a new list on each call, leaving out children whose class is exactly Box.
   */
  public NodeList getChildNodes()
    {
      // Our box is a kind of node list
      MathMLDOMNodeList returnNodeList = new MathMLDOMNodeList();
      int size = children.size();
      for (int i = 0; i < size; i++)
        {
          // return valid nodes, ie. not object type but instantiated class
          Object test = children.elementAt(i);
          if (test.getClass().getName().equals("welmefen.schema.Box"))
            continue;
          else
            returnNodeList.addNode((Node)children.elementAt(i));       
        }
      return returnNodeList;
    }

  /**
   * Collects matches depth-first in document order, including this box itself. "*" matches every
   * box, and names are compared with makeTag(""), e.g. "mrow".
   */
  public NodeList getElementsByTagName(String name)
    {
      boolean checkAll = false;
      if (name.equals("*"))
        checkAll = true;
      MathMLDOMNodeList returnNodeList = new MathMLDOMNodeList();
      makeElementList(this, returnNodeList, name, checkAll);
      return returnNodeList;
    }

  public NodeList getElementsByTagNameNS(String namedspaceURI, String localName)
    {
      return null;
    }

  /**
   * Skips leading children whose class is exactly Box.
   */
  public final Node getFirstChild()
    {
      if (children.size() > 0)
        {
          // return valid nodes, ie. not object type but instantiated class
          int index = 0;
          Object test = children.elementAt(index);
          while (test.getClass().getName().equals("welmefen.schema.Box"))
            {
              test = children.elementAt(++index);
            }
          return (Node)test;
        }
      else
        return null;
    }

  /**
   * Skips trailing children whose class is exactly Box.
   */
  public final Node getLastChild()
    {
      if (children.size() > 0)
        {
          // return valid nodes, ie. not object type but instantiated class
          int index = children.size()-1;
          
          Object test = children.elementAt(index);
          while (test.getClass().getName().equals("welmefen.schema.Box"))
            {
              test = children.elementAt(--index);
            }
          return (Node)test;
        }
      else
        return null;
    }

  public String getLocalName()
    {
      return makeTag("");
    }

  public String getNamespaceURI()
    {
      return  null;
    }

  /**
   * The DOM form clears the whole selection as a side effect when one exists. makeTail calls the
   * false form so serialization leaves the selection alone.
   */
  public final Node getNextSibling () 
    {
      return getNextSibling(true);
    }

  public final Node getNextSibling (boolean notify) 
    {
      if ((notify) && (my_view.haveSelection)) {
        my_view.root.clearSelection();
        }
      if (parent != null) 
        {
          // The sibling index comes from box_id, so it depends on box_id matching the child's
          // position in the parent.
          if (box_id < (parent.getNumChildren() - 1)) 
            {
              int index = box_id + 1;
            
              // return valid nodes, ie. not object type but instantiated class
              Object test = (Object)parent.getChild(index);
              while (test.getClass().getName().equals("welmefen.schema.Box"))
                {
                  test = (Object)parent.getChild(++index);
                  if (test == null) break;
                }
              return (Node)test;
            }
          else
            return null;
        }
      else
        return null;
    }

  public String getNodeName()
    {
      return makeTag("");
    }

  /**
   * 1 is Node.ELEMENT_NODE.
   */
  public final short getNodeType()
    {
      // ELEMENT_NODE
      return 1;
    }

  /**
   * Returns adata, so entity references appear as typed.
   */
  public String getNodeValue()
                   throws DOMException
    {
      return adata;
    }

  /**
   * Clears both text forms and parses the new value through addData; PI entries are kept. The
   * browser refresh and taint happen only when this box is in the view's tree.
   */
  public void setNodeValue(String nodeValue)
                   throws DOMException
    {
      setAData(""); // first reset the data
      setUData(""); // first reset the data
      addData(nodeValue);
      if (BoxUtilities.hasChildInTree(my_view.root, this)) {
        if (my_view.getBrowserControl() != null) {
          my_view.getBrowserControl().refresh();   // refreshes browser tree
          }
        my_view.setTainted(true);
        }  
      return;
    }

  public final Document getOwnerDocument()
    {
      return my_view;
    }

  /**
   * The document must be an Equation, because it is cast to one.
   */
  public void setOwnerDocument(Document doc)
    {
      if (doc != null)
        my_view = (Equation)doc;
      else                
        my_view = null; 
    }

  /**
   * Like the sibling getters, clears the view's selection before returning.
   */
  public final Node getParentNode()
    {
      if (my_view.haveSelection)
        { my_view.root.clearSelection(); }
      return parent;
    }

  public final Node getPreviousSibling () 
    { 
      return getPreviousSibling(true);
    }
    
  /**
   * Same as getNextSibling but walking to lower indexes.
   */
  public final Node getPreviousSibling (boolean notify) 
    {
      if ((notify) && (my_view.haveSelection)) 
        { my_view.root.clearSelection(); } 
      if (parent != null) 
        {
          if (box_id > 0) 
            {
              int index = box_id - 1;
              // return valid nodes, ie. not object type but instantiated class
              Object test = (Object)parent.getChild(index);
              while (test.getClass().getName().equals("welmefen.schema.Box"))
                {
                  test = (Object)parent.getChild(--index);
                }
              return (Node)test;
            }
          else
            return null;
        }
      else
        return null;
    }

  public String getPrefix()
    {
      return null;
    }

  public void setPrefix(String prefix)
                throws DOMException
    {
      return;
    }

  /**
   * Returns the name of the element.  
   */
  public String getTagName()
    {
      return makeTag("");
    }      

  public boolean hasAttribute(String name)
    {
      return attributeList.hasAttribute(name);
    }      

  public boolean hasAttributeNS(String namespaceURI, String localName)
    {
      return false;
    }

  /**
   * Reports on attributeMap rather than attributeList.
   */
  public boolean hasAttributes()
    {
      if (attributeMap.getLength() != 0)
        return true;
      else
        return false;
    }

  public final boolean hasChildNodes()
    {
      return children.size() > 0;
    }

  /**
   * Checks type, not the root class, ownership (adopting an unowned node), not an ancestor, and
   * that refChild is a direct child. A null refChild appends. Otherwise a copy goes in at
   * refChild's index, and newChild itself is returned, unlike appendChild, which returns the copy.
   */
  public Node insertBefore (Node newChild, Node refChild)
    throws DOMException
    {
      Box box = null;
      if (!(newChild instanceof Box))
        {
          message = "Inserted node must be of type Box or subtype of Box.";
          throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
        }
      if (newChild.getClass().getName().equals("welmefen.schema.Box"))
        {
          message = "Atempting to insert a root node";
          throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
        }
      if (newChild.getOwnerDocument() == null)
        { ((Box)newChild).setOwnerDocument(my_view); }
      else if (newChild.getOwnerDocument() != my_view) 
        { 
          message = "Attemping to insert node created from other document";
          throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,message); 
        }
     
      // loop up tree to check for cycles
      Box pp = parent;
      while (pp != null) {
        if (pp == newChild) {
          message = "Attempting to insert an ancestor of this node";
          throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
          }
        pp = pp.parent;
        }

       // check if refChild is in the tree
      if (refChild != null)
        {
          int position = 0;
          boolean inTree = false;
          while ((position < children.size()) && (inTree == false))
            {
              if (children.elementAt(position) == refChild)
                inTree = true;
              position++;
            }
          if (inTree == false)
            {
              message = "Reference node is not a child of this node";
              throw new DOMException(DOMException.NOT_FOUND_ERR,message);
            }
        }      

      if (refChild == null)
        return appendChild(newChild);
      else {
       
        // remove newChild from this tree
        if (BoxUtilities.hasChildInTree(this, (Box)newChild)) {
          removeChildFromTree(this, (Box)newChild);
          if (my_view instanceof EEquation)
            ((EEquation)my_view).removeAllTemplates((Box)newChild);
          }

        // The index is taken after newChild's removal from this subtree, since that removal can
        // shift refChild.
        int index = children.indexOf(refChild);
        box = ((Box)newChild).getCopy();
        box.setAllOwner(my_view);
        insertChildAt(box, index);
       
        if (my_view instanceof EEquation)
          {
            if (this.getClass().getName().equals("welmefen.schema.Box"))
              {
                if (getChild(0) != null && getChild(0).getClass().getName().equals("welmefen.schema.MRow"))
                  {    
                    Normalizer.insertWrappers(box);
                    this.removeChild(box);
                    getChild(0).addChild(box);
                  }
                else Normalizer.insertWrappers(box.getParent());
              }
            else
            Normalizer.insertWrappers(box.getParent());
  
            ((EEquation)my_view).getECursor().setBox(box);
            
            if (box.getClass().getName().equals("welmefen.schema.MRow") &&
                (!box.hasChildNodes()))
               ((EEquation)my_view).setAtTop(true);
            else
               ((EEquation)my_view).setAtTop(false);
            
            ((EEquation)my_view).getECursor().tunnel();
            ((EEquation)my_view).addAllTemplates(box);
          }
        if (my_view.getBrowserControl() != null)
          { my_view.getBrowserControl().refresh(); }
        my_view.setTainted(true);
        return newChild;
      }//else
      
    }

  public void normalize()
    {
      return;
    }

  /**
   * Finds oldChild by identity among direct children and removes it. On an EEquation the cursor
   * moves to the previous sibling, or to this box with the at-top flag when the first child was
   * removed, and oldChild's templates are dropped. oldChild is detached and returned.
   */
  public Node removeChild (Node oldChild)
    throws DOMException
    {
      Box box = null;
      int position = 0;
      boolean inTree = false;

      while ((position < children.size()) && (inTree == false))
        {
          if (children.elementAt(position) == oldChild)
            inTree = true;
          position++;
        }
      if (inTree == false)
        {
          message = "Child is not in the tree of this node";
          throw new DOMException(DOMException.NOT_FOUND_ERR,message);
        }

      position = children.indexOf(oldChild);
      box = removeChildAt(position);
      if (my_view instanceof EEquation) {
        if (position > 0) 
          ((EEquation)my_view).getECursor().setBox(getChild(position-1));
        else {
          ((EEquation)my_view).getECursor().setBox(this);
          ((EEquation)my_view).setAtTop(true);
          }
        ((EEquation)my_view).getECursor().tunnel();
        ((EEquation)my_view).removeAllTemplates((Box)oldChild);
        }
      if (my_view.getBrowserControl() != null)
         { my_view.getBrowserControl().refresh(); }
      my_view.setTainted(true);
      ((Box)oldChild).setParent(null);
        
      return oldChild;
    }

  /**
   * Rejects a null node, a non-Box, a "math" element, a foreign node, an ancestor, and an oldChild
   * that is not a direct child. A copy of newChild takes oldChild's slot, and the old node's
   * templates are swapped for the copy's.
   */
  public Node replaceChild (Node newChild, Node oldChild)
    throws DOMException
    {
      Box box = null;
      if (newChild != null)
        {
          if (!(newChild instanceof Box))
            {
              message = "Attempting to replace with a node of the wrong type."+
                      "\nThe node must be of type Box or subtype of Box.";
              throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
            }
          if(((Box)newChild).getTagName().equals("math"))
            {
              message = "Attempting to replace with a node of the wrong type."+
                        "\nA equation can't have more than two <math> nodes";
              throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);  
            }
        
          if (newChild.getOwnerDocument() == null)
            { ((Box)newChild).setOwnerDocument(my_view); }
          else if (newChild.getOwnerDocument() != my_view) 
            { 
              message = "Atempting to replace with a node created from other document";
              throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,message); 
            }
            
          // loop up tree to check for cycles
          Box pp = parent;
          while (pp != null) {
            if (pp == newChild) {
              message = "Attempting to replace with an ancestor of this node";
              throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
              }
            pp = pp.parent;
            }
        
          // check if oldChild is in the tree
          int position = 0;
          boolean inTree = false;
          while ((position < children.size()) && (inTree == false))
            {
              if (children.elementAt(position) == oldChild)
                inTree = true;
              position++;
            }
          if (inTree == false)
            {
              throw new DOMException(DOMException.NOT_FOUND_ERR,"Node to replace is not a child of this node");
            }
            
          // remove newChild from this tree
          if (BoxUtilities.hasChildInTree(this, (Box)newChild))
            {
              removeChildFromTree(this, (Box)newChild);
              if (my_view instanceof EEquation)
                ((EEquation)my_view).removeAllTemplates((Box)newChild);
            }
       
          box = ((Box)newChild).getCopy();
          box.setAllOwner(my_view);
  
          // The slot comes from oldChild's box_id, which removeChildAt renumbered if removing
          // newChild shifted siblings.
          setChild(box, ((Box)oldChild).getBoxID());
          
          if (my_view instanceof EEquation)
            {
              if (this.getClass().getName().equals("welmefen.schema.Box"))
                {    
                  // Unlike appendChild and insertBefore, the move into the root's first MRow also
                  // needs the root to have more than one child.
                  if (getChild(0) != null && getChild(0).getClass().getName().equals("welmefen.schema.MRow")&&(getNumChildren()>1))
                    {
                      Normalizer.insertWrappers(box);
                      this.removeChild(box);
                      getChild(0).addChild(box);
                   }
                  else Normalizer.insertWrappers(box.getParent());
                }
              else {
                Normalizer.insertWrappers(box.getParent());
                }
              
              ((EEquation)my_view).getECursor().setBox(box);
              
              if (box.getClass().getName().equals("welmefen.schema.MRow") &&
                  (!box.hasChildNodes()))
                  ((EEquation)my_view).setAtTop(true);
              else
                 ((EEquation)my_view).setAtTop(false);  
              
              ((EEquation)my_view).getECursor().tunnel();
              ((EEquation)my_view).removeAllTemplates((Box)oldChild);
              ((EEquation)my_view).addAllTemplates(box);
            }
  
          if (my_view.getBrowserControl() != null)
            { my_view.getBrowserControl().refresh(); }
          my_view.setTainted(true);
          ((Box)oldChild).setParent(null);
          return oldChild;
        }
      else
        {
          message = "Attempting to replace with a null node.";
          throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
        }
    }

  /**
   * Feature queries answer false. The DOM level 3 methods below either return null or false or
   * throw NOT_SUPPORTED_ERR. isEqualNode compares identity, as isSameNode does.
   */
  public boolean supports(String feature,String version)
    {
      return false;
    }

  public boolean isSupported(String feature,String version)
    {
      return false;
    }

  // DOM level 3 methods
  public String getBaseURI()
    {
      return null;
    }

  public short compareDocumentPosition(Node other) throws DOMException
    {
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "compareDocumentPosition");
    }

  public String getTextContent() throws DOMException
    {
      return getNodeValue();
    }

  public void setTextContent(String textContent) throws DOMException
    {
      setNodeValue(textContent);
    }

  public boolean isSameNode(Node other)
    {
      return this == other;
    }

  public String lookupPrefix(String namespaceURI)
    {
      return null;
    }

  public boolean isDefaultNamespace(String namespaceURI)
    {
      return false;
    }

  public String lookupNamespaceURI(String prefix)
    {
      return null;
    }

  public boolean isEqualNode(Node arg)
    {
      return this == arg;
    }

  public Object getFeature(String feature, String version)
    {
      return null;
    }

  public Object setUserData(String key, Object data, org.w3c.dom.UserDataHandler handler)
    {
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setUserData");
    }

  public Object getUserData(String key)
    {
      return null;
    }

  public org.w3c.dom.TypeInfo getSchemaTypeInfo()
    {
      return null;
    }

  public void setIdAttribute(String name, boolean isId) throws DOMException
    {
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setIdAttribute");
    }

  public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException
    {
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setIdAttributeNS");
    }

  public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException
    {
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setIdAttributeNode");
    }

//----------------- non-DOM Element methods -----------------

  public final void setAttributeByName(String name, String value)
                      throws DOMException
    {
      // Goes through attributeMap: an existing attribute has its value set in place and is stored
      // again, and a new name creates a new attribute. There is no refresh or taint. A null name
      // is ignored.
      if (name != null)
        {
          MathMLDOMAttribute nnm = null;
          if (hasAttribute(name))
            {
              nnm = (MathMLDOMAttribute)attributeMap.getNamedItem(name);
              nnm.setValueOnly(value);
              attributeMap.setNamedItem(nnm);
            }
          else
            {
              nnm = new MathMLDOMAttribute(this, name, value);
              attributeMap.setNamedItem(nnm);
            }
        }
      return;
    }


  /**
   * Pre-order walk: the box is tested before its children.
   */
  private void makeElementList (Box b, MathMLDOMNodeList returnNodeList, String tagname, boolean checkAll)
  {
    if (b != null)
      {
        if (checkAll || b.makeTag("").equals(tagname))
          returnNodeList.addNode(b);

        if (b.children.size() > 0)
          {
            for (int k=0;k<b.children.size();k++)
              makeElementList((Box)b.children.elementAt(k), returnNodeList, tagname, checkAll);
          }
      }
  }
  
  /**
   * Searches the whole subtree for child by identity and removes it through its parent's DOM
   * removeChild, so cursor, template and taint effects apply. Matching the starting box itself
   * uses its parent's parent.
   */
  private void removeChildFromTree (Box parent, Box child) {
    if (child == parent)
      parent.parent.removeChild(child);
    else {
      for (int i=0;i<parent.children.size();i++)
        removeChildFromTree((Box)parent.children.elementAt(i), child);
      }
    }
    
  /**
   * Sets the owner on this box and every descendant.
   */
  public void setAllOwner (Equation vw)
    {
      if (hasChildNodes())
        {
          this.setOwnerDocument(vw);
          for (int i=0;i<getNumChildren();i++)
            getChild(i).setAllOwner(vw);
        }
      else
        this.setOwnerDocument(vw);
      return;
    }

  public int getSemanticType() {
    return semantic_type;
    }

  public int getSemanticForm() {
    return semantic_form;
    }

  public int getSemanticPrecedence() {
    return semantic_prec;
    }

  public int getSemanticFenceType() {
    return semantic_fencetype;
    }

  public String getSemanticString() {
   return "{" + semantic_type + "}";
   }
  
  public void setSemanticType(int st){
     this.semantic_type = st;
     return;
     }
   
  public void setSemanticForm(int st){
     this.semantic_form = st;
     return;  
     }
     
  public void setSemanticPrecedence(int st){
     this.semantic_prec = st;
     return;  
     }

  public void setSemanticFenceType(int st){
     this.semantic_fencetype = st;
     return;  
     }
     
  public SyntaxInfo getSyntaxInfo() {
    return syntax_info;
    }
    
  public void setSyntaxInfo(SyntaxInfo syn) {
    syntax_info = syn;
    }
    
  // accessors and mutators
  public final int getLeft() {
    return left;
    }

  public final void setLeft(int l) {
    left = l;
    }

  public final int getTop() {
    return top;
    }

  public final void setTop(int t) {
    top = t;
    }

  public final int getWidth() {
    return width;
    }

  public final int getHeight() {
    return height;
    }

  public final int getAscent() {
    return ascent;
    }

  public final int getDescent() {
    return descent;
    }

  public final int getXHeight() {
    return xheight;
    }

  public int getNumDisplayChildren() {
    return children.size();
	}

  public final int getNumChildren() {
    if (children == null)
      return 0;  
    else
      return children.size();
    }

  public final int getBoxID() {
    return box_id;
    }

  public final void setBoxID(int b_id) {
    box_id = b_id;
    }

  /**
   * A box with children counts as one unit, so cursor positions inside it are only 0 or 1. Leaf
   * boxes count udata characters.
   */
  public final int getDataLength() {
    if (udata == null)
      return 0;
    // treat composite objects as units
    else if (children.size() > 0)
      return 1;
    else
      return udata.length();  
    }
    
  /**
   * Width that character bx adds to a run. The first character adds its advance plus left side
   * bearing, or its full width when it is the only one. The last adds its combined width minus
   * side bearing, and when it is a combining mark the previous advance is subtracted so it sits
   * over its base. Others add their advance. data must be built and non-empty.
   */
  protected final int charWidth(int bx) {
    int dw;
    if (bx == 0) {
      if (data.length > 1)
        dw = BoxUtilities.getAdvance(data, bx) + BoxUtilities.getLSB(data, bx);
      else
        dw = data[bx].getWidth();
      }
    else if (bx == data.length - 1) {
      dw = 0;
      if (bx > 0 && BoxUtilities.isCombining(data[bx]))
        dw -= BoxUtilities.getAdvance(data, bx-1);
      dw += BoxUtilities.getCombinedWidth(data, bx) - BoxUtilities.getLSB(data, bx);
      }
    else
      dw = BoxUtilities.getAdvance(data, bx);
    return dw;
    }

  /**
   * Sum of the widths of the first bx characters, i.e. the x offset before character bx. bx equal
   * to data.length gives the full width, and out-of-range values give 0.
   */
  public final int getDataWidth(int bx) {
    int dw = 0;
    if ((bx > data.length) || (bx < 0))
      return 0;
    for (int i = 0; i < bx; i++)
      dw += charWidth(i);
    return  dw;
    }

  public final Color getFG() {
    return  fgcolor;
    }

  public final Color getBG() {
    return  bgcolor;
    }

  public boolean isItalic() {
    return italic;
    }

  public boolean isAtomic() {
    return atomic;
    }
    
  public boolean isEmbellishedOp() {
    return embellished_op;
    }

  public boolean isSpaceLike() {
    return is_spacelike;
    }

  public boolean isReverseVideo() {
    return reverse_video;
    }
  
  /**
   * Also sets the same state on the box this one was copied from, but only when syntax_info is
   * set.
   */
  public void setReverseVideo(boolean rv) {
    reverse_video = rv;
    // propagate to the syntax representative
    if ((backPtr != null) && (this.syntax_info != null)) {
      backPtr.setReverseVideo(reverse_video);
      }
    }

  public boolean isEmptyElement() {
    return emptyTag;
    }
  
  public void setEmptyElement(boolean bl) {
    emptyTag = bl;
    }  
    
  // semantic stuff    
  public boolean isAFence() {
    return semantic_type == 6;
    }

  public boolean isLFence() {
    return semantic_type == 2;
    }

  public boolean isRFence() {
    return semantic_type == 3;
    }
  public boolean isOperand() {
    return semantic_type == 5;
    }

  public boolean isOperator() {
    return semantic_type == 1;
    }

  public final AttributeLinkList getAttributeList()
    {
      return attributeList;
    }

  public final void setAttributeList(AttributeLinkList attribs)
    {
      // always copy the list: don't keep a reference to it
      attributeList = new AttributeLinkList(attribs); 
      attributeList.setElement(this);
      return;  
    }

  /**
   * Adds each attribute node of attribs to this box's list through setAttributeNode.
   */
  public final void appendAttributeList(AttributeLinkList attribs)
    {
       for (int k=0;k<attribs.size();k++) 
         attributeList.setAttributeNode(attribs.getAttributeNode(k));
    }

  public Box getParent() {
    return parent;
    }

  public final void setParent(Box p) {
    parent = p;
    }

  public int getDepth() {
    return depth;
    }
    
  public String getTokenType() {
    return null;
    }
  
  public void setTokenType(String type) {
    ; // no op
    }  
    
  public Vector getPIInData() {
    return pi;
    }
    
  public void setPIInData(Vector v) {
    pi = v;
    }
    
  /**
   * For an embellished operator, the text comes from its core operator. Empty text is replaced by
   * U+200B, a zero-width space, so the lookup string is never empty.
   */
  public String opLookupString() {
    Box op = this;
    if (this.isEmbellishedOp())
      op = BoxUtilities.getCoreOperator(this);
    
    String st = op.udata;
    if ("".equals(op.udata))
      st = new Character((char)0x200B).toString();
    
    return st;
    }  
    
  /**
   * Drops attribute lists, children and data for the whole subtree. Afterwards getNumChildren
   * returns 0, but most other methods can no longer be used on the box.
   */
  public void destroy() {
    attributeMap = null;
    attributeList = null;
    attributeEnvironment = null;
    
    if ((children != null) && (!children.isEmpty()))
      {
      for (int i=0;i<getNumChildren();i++)
        getChild(i).destroy();
      if (children != null) children.removeAllElements();
      children = null;
      }
    data = null;
    
    return;  
    }
    
  /**
   * Only boxes without children store the flag, since unicodeData on leaves is what reads it.
   */
  public void setEscapeSpecial(boolean esc) {
    if (hasChildNodes()) {
      for (int i=0;i<getNumChildren();i++)
        getChild(i).setEscapeSpecial(esc);
      }
    else
      escapeSpecial = esc;
    }
    
  /**
   * Sets reverse video on this box and every descendant, including the forwarding to backPtr that
   * setReverseVideo does.
   */
  public void setReverseVideoRecursive(boolean refromFencedExpr) {
    this.setReverseVideo(refromFencedExpr);  
    for (int i=0;i<getNumChildren();i++)
      getChild(i).setReverseVideoRecursive(refromFencedExpr);
    }  
    
  /**
   * Adds one PINode per entry. Given positions are adata offsets within temudata, the chunk about
   * to be appended, so this must run before that chunk is added to adata and udata; the current
   * lengths are added as the base.
   */
  public void processPIInData(Vector piContent, Vector adataPositions, String temudata) {
    //get a pos shift index who adjust the position info when entities are encountered in aData
    int piSize = adataPositions.size();    
    int adataPositionsIdx[] = new int[piSize];
    int temadataPositionsIdx[] = new int[piSize];
    for(int i =0; i<adataPositions.size();i++) {
      adataPositionsIdx[i] =  ((Integer)adataPositions.elementAt(i)).intValue();
      temadataPositionsIdx[i] = adataPositionsIdx[i];
      }
    int posShiftIdx[] = new int[piSize];
    for (int i=0; i<piSize;i++) posShiftIdx[i] = 0;
    int startShift = 0;
    // Each "&...;" ends at endShift, and PIs after it gain a shift of endShift-k, one less than
    // the reference length. E.g. "&alpha;x" with a PI at 8 gets udata position 8-6 = 2.
    for (int k=0; k<temudata.length(); k++) {
      if (temudata.charAt(k)=='&') {
        int endShift = temudata.indexOf(';',k);
        if (endShift >-1) {
          // PIs are taken as sorted by position. Once a PI lies at or before an entity's end,
          // startShift moves past it and later entities skip it.
          for (int m=startShift; m<piSize; m++) {
            if (temadataPositionsIdx[m] > endShift) posShiftIdx[m]+=(endShift-k);
            else if (m >=startShift) startShift = m+1;
            }
          k=endShift;  
          }
        }
      }
  
    for (int i = 0; i < piSize; i++) {
      temadataPositionsIdx[i]-=posShiftIdx[i];
      adataPositionsIdx[i]+=adata.length();
      temadataPositionsIdx[i]+=udata.length();
      String z = (String)piContent.elementAt(i);
      pi.addElement(new PINode(z, adataPositionsIdx[i], temadataPositionsIdx[i]));
      }
    
    }
      
  /**
   * Relative means %, em, ex, px, or a plain number for keys 9, 10 and 24. processUnits skips the
   * dpi scaling for these. E.g. "2em" is relative and "2pt" is not.
   */
  protected boolean isRelativeUnit(String s, short attrID) {
    int ix;
    boolean units = false;
    for (ix = 0; ix < s.length() && !Character.isLetter(s.charAt(ix)) && s.charAt(ix) != '%'; ix++) {} 
    String newLabels = "";
    if (ix == s.length()) 
      newLabels = " ";
    else
      newLabels = s.substring(ix).toLowerCase();
    if (newLabels.equals(" ") && 
       ((attrID == 9) || (attrID == 10) || (attrID == 24))) 
      units = true;  
    else if (newLabels.equals("%") || newLabels.equals("em") || newLabels.equals("ex") || newLabels.equals("px")) 
      units = true;
    else    
      units = false; 
    return units;  
    }    
  
    /**
     * A processing instruction's text with its offsets in adata and udata. insertData and
     * removeData update the offsets. clone gives an independent copy, which getCopy relies on so
     * copies do not share position updates.
     */
    public class PINode {
      private String piData;
      private int posInAData;
      private int posInUData;
    
      public PINode(String piData, int posInAData, int posInUData) {
        this.piData = piData;
        this.posInAData = posInAData;
        this.posInUData = posInUData;
        }
    
      public String getData() {
        return piData;
        }
    
      public int getPosInAData() {
        return posInAData;
        }
    
      public void setPosInAData(int posInAData) {
        this.posInAData = posInAData;
        }
       
      public int getPosInUData() {
        return posInUData;
        }
    
      public void setPosInUData(int posInUData) {
        this.posInUData = posInUData;
        }
        
      public Object clone() {
        return new PINode(piData, posInAData, posInUData);
        }  
      }    
}
