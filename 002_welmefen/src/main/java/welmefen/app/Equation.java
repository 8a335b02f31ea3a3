package welmefen.app;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

import welmefen.action.Message;
import welmefen.constants.ColorDictionary;
import welmefen.editor.BrowserControl;
import welmefen.parser.mathml.P2CConverter;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MAction;
import welmefen.schema.MRow;
import welmefen.schema.Normalizer;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

/**
 * The view of an equation: holds the box tree, lays it out and paints it into an off-screen
 * face, breaks long lines, keeps the selection and writes the tree back as MathML. It is the
 * owner document of its boxes.
 *
 * Coordinates: the boxes are laid out on one line with the root at (0,0) (layout space). In the
 * component a point of line 0 is at canvas_xoff + padding + x; after the break b the line starts
 * at canvas_xoff + padding + (b > 0 ? indent : 0) - |b|, one root height plus 5 pixels lower per
 * line.
 */
public class Equation extends Canvas implements ClipboardOwner, Document {

  /** x at which a continuation line of an automatic break starts */
  private static final int DEFAULT_INDENT = 20;
  /** base size in screen points until setPointSize is called */
  private static final int DEFAULT_POINTSIZE = 12;
  /** line width used when the component has no size yet */
  private static final int UNLIMITED_WIDTH = 100000;
  /** smallest font size a script level gets, internal units */
  private static final int MIN_POINTSIZE = 6;
  /** size ratio from one script level to the next */
  private static final float SCRIPT_SIZE_MULTIPLIER = 0.71f;

  // the tree ------------------------------------------------------------------
  public Box root = null;
  public ContentBox markupRoot = null;

  // selection -----------------------------------------------------------------
  public boolean haveSelection = false;
  public Box leftmostSelection = null;
  public Box rightmostSelection = null;
  public int cutstartx, cutstarty, cutendx, cutendy;
  public int rectleft, recttop, rectright, rectbottom;
  public boolean hilight_change = false;
  public boolean allow_cut = false;

  // line breaking and painting state -------------------------------------------
  public Vector breaks = new Vector();
  public int offsetx = 0;
  public int offsety = 0;
  public int indent = DEFAULT_INDENT;
  public boolean linebreak = false;
  public boolean overflowMarkers = false;
  public int padding = 0;
  public int canvas_xoff = 0;
  public int canvas_yoff = 0;
  public boolean generatingImage = false;
  public boolean wizardIsRunning = false;

  // output state --------------------------------------------------------------
  public boolean outputCursor = false;
  public boolean inHLMode = false;
  public boolean escapeAll = false;

  // host ----------------------------------------------------------------------
  public Handler handler = null;
  public ActionHandler ah = null;
  public Applet applet = null;
  public Clipboard system_clipboard = null;
  public boolean tainted = false;

  /** point size per script depth in internal units; pts[0] is the base size */
  public int[] pts = new int[6];

  private int zoom = 100;
  private String align = "center";
  private String valign = "center";
  private int leftMargin = 0;
  private Image face = null;
  private int faceDisplayWidth = 0;
  private BrowserControl browserControl = null;
  private boolean dataReset = false;
  private String defaultContentHints = null;


  // constructors --------------------------------------------------------------

  public Equation() {
    super();
    setPointSize(BoxUtilities.screenToInternalDPI(DEFAULT_POINTSIZE));
    setBackground(Color.white);
    setForeground(Color.black);
  }

  /**
   * The handler may be null for an equation that is never painted. No root is built here.
   */
  public Equation(Handler h) {
    this();
    handler = h;
  }


  // tree ----------------------------------------------------------------------

  /**
   * Installs a new tree and links the presentation root and the markup root as peers. The
   * selection and the line breaks of the old tree are dropped.
   */
  public void setRoot(Box root, ContentBox markupRoot) {
    this.root = root;
    this.markupRoot = markupRoot;
    if (markupRoot != null)
      markupRoot.ppeer = root;
    if (root != null)
      root.cpeer = markupRoot;
    haveSelection = false;
    leftmostSelection = null;
    rightmostSelection = null;
    breaks.removeAllElements();
    offsetx = 0;
    offsety = 0;
    // the mactions and messages of the old tree go with it
    if (ah != null)
      ah.removeAllActions();
  }

  public Handler getHandler() {
    return handler;
  }

  public BrowserControl getBrowserControl() {
    return browserControl;
  }

  /**
   * An applet host is also the component repainted after Ctrl+A.
   */
  public void setBrowserControl(BrowserControl bc) {
    browserControl = bc;
    if (bc instanceof Applet)
      applet = (Applet)bc;
  }

  public boolean getDataReset() {
    return dataReset;
  }

  public void setDataReset(boolean reset) {
    dataReset = reset;
  }

  public void setTainted(boolean t) {
    tainted = t;
  }

  public boolean isTainted() {
    return tainted;
  }

  /**
   * Conversion hints given by the host page (applet parameter "conversionContext").
   */
  public void setDefaultContentHints(String hints) {
    defaultContentHints = hints;
  }

  public String getDefaultContentHints() {
    return defaultContentHints;
  }


  // options -------------------------------------------------------------------

  public void setAllowCut(boolean b) {
    allow_cut = b;
  }

  public void setLinebreak(boolean b) {
    linebreak = b;
  }

  public void setOverflow(boolean b) {
    overflowMarkers = b;
  }

  /**
   * "left", "center" (or "middle") or "right".
   */
  public void setAlign(String s) {
    align = s;
  }

  /**
   * "top", "center" (or "middle"), "baseline", "bottom", or "edit" for the editor canvas.
   */
  public void setVAlign(String s) {
    valign = s;
  }

  /**
   * x offset of the equation in "edit" mode.
   */
  public void setLeftMargin(int m) {
    leftMargin = m;
  }

  public int getPadding() {
    return padding;
  }

  public void setPadding(int p) {
    padding = p;
  }

  public int getZoomFactor() {
    return zoom;
  }

  /**
   * Zoom in percent. The next layout uses it, because standardPointsize includes it.
   */
  public void setZoomFactor(int percent) {
    zoom = percent;
  }

  public int getPointSize() {
    return pts[0];
  }

  /**
   * Sets the base size (internal units) and the sizes of the script levels below it.
   */
  public void setPointSize(int size) {
    pts[0] = size;
    float s = size;
    for (int i = 1; i < pts.length; i++) {
      s = s * SCRIPT_SIZE_MULTIPLIER;
      pts[i] = Math.max(Math.round(s), Math.min(size, MIN_POINTSIZE));
    }
  }

  /**
   * Font size at a script depth (0 base, 1 script, 2 scriptscript ...), zoom included.
   */
  public int standardPointsize(int depth) {
    if (depth < 0)
      depth = 0;
    if (depth >= pts.length)
      depth = pts.length - 1;
    return Math.max(1, Math.round(pts[depth] * zoom / 100f));
  }

  /**
   * Width in pixels one line may take.
   */
  public int getDisplayWidth() {
    int w = getSize().width - 2 * padding;
    return (w > 0) ? w : UNLIMITED_WIDTH;
  }


  // colours -------------------------------------------------------------------

  public void initBG() {
    initBG(getBackground());
  }

  /**
   * Sets the view background and the colour the root passes on to its boxes.
   */
  public void initBG(Color c) {
    setBackground(c);
    if (root != null)
      root.attributeEnvironment.setAttribute((short)17, colorName(c));
  }

  public void initFG() {
    initFG(getForeground());
  }

  public void initFG(Color c) {
    setForeground(c);
    if (root != null)
      root.attributeEnvironment.setAttribute((short)4, colorName(c));
  }

  private static String colorName(Color c) {
    // the property dialogs know the default colours by these names
    if (c.equals(Color.white) || c.equals(Color.black))
      return c.equals(Color.white) ? "white" : "black";
    String s = Integer.toHexString(c.getRGB() & 0xffffff);
    while (s.length() < 6)
      s = "0" + s;
    return "#" + s;
  }


  // layout and painting -------------------------------------------------------

  /**
   * Lays the tree out and paints it into the face. A first pass finds the line breaks, which
   * decide the size of the face; the second pass paints into it.
   */
  public void redraw() {
    if (root == null)
      return;
    root.layout();

    Image scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    Graphics g = scratch.getGraphics();
    paintTree(g);
    g.dispose();

    // A continuation line starts at most at indent and holds at most the whole one-line width.
    int w = root.getWidth() + 1;
    if (!breaks.isEmpty())
      w += indent;
    // System font glyphs may reach below their box (the metrics give most characters no
    // descent), so the face keeps about a descender's depth of room under the last line.
    int h = root.getHeight() + 1 + offsety + standardPointsize(0) / 3;
    if (face != null)
      face.flush();
    face = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    g = face.getGraphics();
    g.setColor(getBackground());
    g.fillRect(0, 0, w, h);
    paintTree(g);
    g.dispose();
    faceDisplayWidth = getDisplayWidth();
  }

  private void paintTree(Graphics g) {
    breaks.removeAllElements();
    offsetx = 0;
    offsety = 0;
    root.paint(g, 0, 0);
  }

  /**
   * The image made by the last redraw; its (0,0) is the top left of the equation.
   */
  public Image getFace() {
    return face;
  }

  public void update(Graphics g) {
    paint(g);
  }

  /**
   * Fills the component, draws the face at the aligned position and lets a subclass paint over
   * it (the editing cursor).
   */
  public void paint(Graphics g) {
    if (root == null)
      return;
    if (face == null || (linebreak && faceDisplayWidth != getDisplayWidth()))
      redraw();
    Dimension d = getSize();
    g.setColor(getBackground());
    g.fillRect(0, 0, d.width, d.height);
    setCanvasOffsets();
    g.drawImage(face, canvas_xoff + padding, canvas_yoff + padding, this);
    postPaint(g);
  }

  /**
   * Hook called at the end of paint.
   */
  public void postPaint(Graphics g) {
  }

  private void setCanvasOffsets() {
    Dimension d = getSize();
    if ("edit".equals(valign)) {
      canvas_xoff = leftMargin;
      canvas_yoff = 0;
      return;
    }
    int w = getPreferredWidth();
    int h = getPreferredHeight();
    if ("left".equals(align))
      canvas_xoff = 0;
    else if ("right".equals(align))
      canvas_xoff = d.width - w;
    else
      canvas_xoff = (d.width - w) / 2;
    if ("top".equals(valign))
      canvas_yoff = 0;
    else if ("bottom".equals(valign))
      canvas_yoff = d.height - h;
    else if ("baseline".equals(valign))
      canvas_yoff = d.height / 2 - padding - root.getAscent();
    else
      canvas_yoff = (d.height - h) / 2;
    if (canvas_xoff < 0)
      canvas_xoff = 0;
    if (canvas_yoff < 0)
      canvas_yoff = 0;
  }


  // sizes ---------------------------------------------------------------------

  /**
   * Width of the widest line plus the padding on both sides.
   */
  public int getPreferredWidth() {
    int max_width = root.getWidth();
    if (breaks.size() > 0) {
      max_width = 0;
      int prev = 0;
      for (int i = 0; i <= breaks.size(); i++) {
        int b = (i < breaks.size()) ? ((Integer)breaks.elementAt(i)).intValue() : 0;
        int width = (i < breaks.size()) ? Math.abs(b) : root.getWidth();
        width -= Math.abs(prev);
        if (prev > 0)
          width += indent;
        if (width > max_width)
          max_width = width;
        prev = b;
      }
    }
    return max_width + 2 * padding;
  }

  /**
   * Height of all lines plus the padding; the editor canvas keeps one more pixel, the row the
   * face has below the equation, unless an image is being made. With valign "baseline" ("baseline
   * on centerline of bounding box") a one-line box reaches as far below the baseline as above it.
   */
  public int getPreferredHeight() {
    int h = root.getHeight() + breaks.size() * (root.getHeight() + 5) + 2 * padding;
    if (baselineCentered())
      h = 2 * halfHeight() + 2 * padding;
    if (!generatingImage && "edit".equals(valign))
      h += 1;
    return h;
  }

  /**
   * Distance from the top of the box to the baseline.
   */
  public int getPreferredAscent() {
    if (baselineCentered())
      return padding + halfHeight();
    return padding + root.getAscent();
  }

  private boolean baselineCentered() {
    return "baseline".equals(valign) && breaks.isEmpty();
  }

  /** the larger of ascent and descent */
  private int halfHeight() {
    return Math.max(root.getAscent(), root.getHeight() - root.getAscent());
  }

  /**
   * In "edit" mode the left margin belongs to the width.
   */
  public Dimension getPreferredSize() {
    int w = getPreferredWidth();
    if ("edit".equals(valign))
      w += leftMargin;
    return new Dimension(w, getPreferredHeight());
  }

  /**
   * Component coordinates to layout coordinates: {x, y, line}.
   */
  public int[] normalVirtualCoords(int x, int y) {
    int pitch = root.getHeight() + 5;
    int line = (y - canvas_yoff - padding) / pitch;
    if (line < 0)
      line = 0;
    if (line > breaks.size())
      line = breaks.size();
    int vx = x - canvas_xoff - padding;
    int vy = y - canvas_yoff - padding - line * pitch;
    if (line > 0) {
      int b = ((Integer)breaks.elementAt(line - 1)).intValue();
      vx = vx - ((b > 0) ? indent : 0) + Math.abs(b);
    }
    int[] result = new int[3];
    result[0] = vx;
    result[1] = vy;
    result[2] = line;
    return result;
  }


  // selection -----------------------------------------------------------------

  /**
   * Selects the display children of b that lie between rectleft and rectright and reach into
   * recttop..rectbottom, looks into those that lie partly between and unselects the others.
   * hilight_change tells whether any box changed.
   */
  public void highlight(Box b) {
    int n = b.getNumDisplayChildren();
    for (int i = 0; i < n; i++) {
      Box c = b.getDisplayChild(i);
      if (c == null)
        continue;
      // only the shown alternative of a toggle counts
      if (b instanceof MAction && ((MAction)b).type == 2 && !((MAction)b).getEditMode() &&
          c != ((MAction)b).getActiveChild())
        continue;
      int l = c.absleft;
      int r = c.absleft + c.getWidth();
      int t = c.abstop;
      int bt = c.abstop + c.getHeight();
      boolean across = t <= rectbottom && bt >= recttop;
      if (rectleft < rectright && l >= rectleft && r <= rectright && across) {
        select(c);
      }
      else if (l < rectright && r > rectleft && across) {
        if (c.isReverseVideo()) {
          c.setReverseVideo(false);
          hilight_change = true;
        }
        highlight(c);
      }
      else {
        unselect(c);
      }
    }
  }

  private void select(Box b) {
    setSelected(b, true);
    haveSelection = true;
    if (leftmostSelection == null || b.absleft <= leftmostSelection.absleft)
      leftmostSelection = b;
    if (rightmostSelection == null ||
        b.absleft + b.getWidth() >= rightmostSelection.absleft + rightmostSelection.getWidth())
      rightmostSelection = b;
  }

  private void unselect(Box b) {
    setSelected(b, false);
  }

  private void setSelected(Box b, boolean on) {
    if (b.isReverseVideo() != on) {
      b.setReverseVideo(on);
      hilight_change = true;
    }
    if (b instanceof MAction && ((MAction)b).type == 2 && !((MAction)b).getEditMode()) {
      if (((MAction)b).getActiveChild() != null)
        setSelected(((MAction)b).getActiveChild(), on);
      return;
    }
    for (int i = 0; i < b.getNumDisplayChildren(); i++)
      if (b.getDisplayChild(i) != null)
        setSelected(b.getDisplayChild(i), on);
  }

  /**
   * Selects what lies in the rectangle (layout coordinates); the old selection is cleared.
   */
  public void highlightRect(int left, int right, int top, int bottom) {
    rectleft = left;
    rectright = right;
    recttop = top;
    rectbottom = bottom;
    root.clearSelection();
    hilight_change = false;
    highlight(root);
  }

  /**
   * Selects the whole equation. An empty one, a math element around an empty row, has nothing to
   * select (as Cursor.select finds), so that deleting the selection leaves the empty row as it is.
   */
  public void highlightAll() {
    root.clearSelection();
    if (root.getNumChildren() == 0
        || (root.getChild(0).getClass() == MRow.class && root.getChild(0).getNumChildren() == 0))
      return;
    select(root);
    leftmostSelection = root;
    rightmostSelection = root;
  }


  // actions -------------------------------------------------------------------

  /**
   * Hands every maction of the tree to the action handler.
   */
  public void registerActions() {
    if (ah == null)
      ah = new ActionHandler(this);
    ah.removeAllActions();
    if (root != null)
      findActions(root);
  }

  private void findActions(Box b) {
    if (b instanceof MAction)
      ah.addAction((MAction)b);
    for (int i = 0; i < b.getNumChildren(); i++)
      findActions(b.getChild(i));
  }

  public void registerMessage(Message m) {
    if (ah == null)
      ah = new ActionHandler(this);
    ah.addMessage(m);
  }


  // clipboard -----------------------------------------------------------------

  public boolean haveClipboard() {
    if (system_clipboard == null) {
      try {
        system_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      } catch (Exception e) {
        return false;
      }
    }
    return system_clipboard != null;
  }

  public void lostOwnership(Clipboard clipboard, Transferable contents) {
    system_clipboard = null;
  }

  public void destroy() {
    if (face != null)
      face.flush();
    face = null;
    ah = null;
    breaks.removeAllElements();
  }


  // output --------------------------------------------------------------------

  /**
   * The equation (or only its selection) as MathML.
   *
   * @param markupType 0 as parsed (the parsed markup where a box keeps it; in the editor the
   *   boxes as edited), 1 presentation, 2 content, 3 normalized presentation
   * @param stripWhitespace 1 writes one line without indentation, 0 one element per line
   * @param namespace write the MathML namespace declaration on the math element
   * @param prefix namespace prefix ("" for none)
   * @param encoding characters as 0 entity names, 1 numeric references, 2 raw Unicode
   * @param selectionOnly write only the selection, inside a math element; "" without one
   */
  public String getFormattedMathML(int markupType, int stripWhitespace, boolean namespace,
                                   String prefix, int encoding, boolean selectionOnly) {
    if (selectionOnly && !haveSelection)
      return "";
    if (prefix == null)
      prefix = "";
    Box out = root;
    if (markupType == 2 || markupType == 3) {
      out = root.getCopy();
      try {
        out.layout();
        Normalizer.normalize(out);
        if (markupType == 2) {
          ContentBox croot = new ContentBox(this);
          P2CConverter.convert(out, croot);
          out = croot;
        }
      } catch (Exception e) {
        System.out.println("MathML conversion failed: " + e);
        return "";
      }
    }

    // The editor's boxes are the document being edited; their parse peers keep the markup as it
    // was loaded, not as edited, so an editable view writes its boxes.
    boolean asParsed = markupType == 0 && !(this instanceof EEquation);
    StringBuffer sb = new StringBuffer();
    OutputHandler oh = new OutputHandler(sb);
    inHLMode = false;
    if (selectionOnly && !out.isReverseVideo() && !(out instanceof ContentBox)) {
      // the selected pieces go into a math element of their own
      oh.println(out.makeHead(namespace, prefix));
      out.printSelected(Box.INDENTATION, oh, true, namespace, prefix, asParsed, encoding);
      oh.println(out.makeTail(prefix));
    }
    else {
      out.printSelected("", oh, selectionOnly, namespace, prefix, markupType == 2 || asParsed, encoding);
    }

    String s = sb.toString();
    if (stripWhitespace == 1) {
      StringBuffer line = new StringBuffer();
      StringTokenizer st = new StringTokenizer(s, "\n");
      while (st.hasMoreTokens()) {
        String t = st.nextToken();
        int i = 0;
        while (i < t.length() && (t.charAt(i) == ' ' || t.charAt(i) == '\t'))
          i++;
        line.append(t.substring(i));
      }
      s = line.toString();
    }
    return s;
  }


  // image ---------------------------------------------------------------------

  /**
   * Renders the equation into a new image of its preferred size. The settings of the view are
   * restored afterwards.
   *
   * @param pointSize size in points
   * @param resolution dots per inch, 0 for the screen resolution
   * @param fg foreground colour name
   * @param bg background colour name
   * @param unused0 not used
   * @param unused1 not used
   * @param halign horizontal alignment
   * @param valign vertical alignment
   * @param pad padding on every side
   * @param breakWidth line width for line breaking, 0 for none
   * @param unused2 not used
   * @param unused3 not used
   */
  public Image getEquationImage(int pointSize, int resolution, String fg, String bg,
                                int unused0, boolean unused1, String halign, String valign,
                                int pad, int breakWidth, int unused2, int unused3) {
    int savePoints = getPointSize();
    int saveZoom = zoom;
    Color saveFG = getForeground();
    Color saveBG = getBackground();
    String saveAlign = align;
    String saveVAlign = this.valign;
    int savePadding = padding;
    boolean saveLinebreak = linebreak;
    Dimension saveSize = getSize();

    if (resolution > 0)
      setPointSize((int)(pointSize * resolution / 72d + 0.5));
    else
      setPointSize(BoxUtilities.screenToInternalDPI(pointSize));
    zoom = 100;
    Color c = (fg == null) ? null : ColorDictionary.resolveColor(fg);
    if (c != null)
      initFG(c);
    c = (bg == null) ? null : ColorDictionary.resolveColor(bg);
    if (c != null)
      initBG(c);
    align = halign;
    this.valign = valign;
    padding = pad;
    if (breakWidth > 0) {
      linebreak = true;
      setSize(breakWidth, saveSize.height);
    }
    else
      linebreak = false;

    redraw();
    generatingImage = true;
    int w = getPreferredWidth();
    int h = getPreferredHeight();
    generatingImage = false;
    Image image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(getBackground());
    g.fillRect(0, 0, w, h);
    // the face goes below the room a centred baseline may add above it
    g.drawImage(face, padding, getPreferredAscent() - root.getAscent(), null);
    g.dispose();

    setPointSize(savePoints);
    zoom = saveZoom;
    initFG(saveFG);
    initBG(saveBG);
    align = saveAlign;
    this.valign = saveVAlign;
    padding = savePadding;
    linebreak = saveLinebreak;
    setSize(saveSize);
    redraw();
    return image;
  }


  // escaping ------------------------------------------------------------------

  /**
   * Decodes %XX and %uXXXX escapes. A '+' is left as it is. Null gives null.
   */
  public static String urlDecodeString(String s) {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer();
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      if (c == '%') {
        if (i + 5 < s.length() && (s.charAt(i + 1) == 'u' || s.charAt(i + 1) == 'U')) {
          int v = hexValue(s.substring(i + 2, i + 6));
          if (v >= 0) {
            sb.append((char)v);
            i += 6;
            continue;
          }
        }
        if (i + 2 < s.length()) {
          int v = hexValue(s.substring(i + 1, i + 3));
          if (v >= 0) {
            sb.append((char)v);
            i += 3;
            continue;
          }
        }
      }
      sb.append(c);
      i++;
    }
    return sb.toString();
  }

  private static int hexValue(String s) {
    int v = 0;
    for (int i = 0; i < s.length(); i++) {
      int d = Character.digit(s.charAt(i), 16);
      if (d < 0)
        return -1;
      v = v * 16 + d;
    }
    return v;
  }

  /**
   * Undoes the URL escaping some browsers apply to applet parameters.
   */
  public static String unescapeMathML(String s) {
    return urlDecodeString(s);
  }

  public static String unescapeSpecialChars(String s) {
    return urlDecodeString(s);
  }


  // org.w3c.dom.Document ------------------------------------------------------

  /**
   * Replaces the whole equation by the given root box.
   */
  public Node appendChild(Node newChild) throws DOMException {
    if (!(newChild instanceof Box))
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Appended node must be of type Box.");
    Box box = (Box)newChild;
    box.setAllOwner(this);
    if (this instanceof EEquation)
      ((EEquation)this).removeAllTemplates();
    if (haveSelection)
      root.clearSelection();
    setRoot(box, new ContentBox(this));
    if (this instanceof EEquation) {
      EEquation eeq = (EEquation)this;
      eeq.addAllTemplates(root);
      Box first = root.getChild(0);
      if (first != null) {
        eeq.getECursor().setBox(first);
        eeq.setAtTop(first.getClass().getName().equals("welmefen.schema.MRow") && !first.hasChildNodes());
        eeq.getECursor().tunnel();
      }
    }
    if (browserControl != null)
      browserControl.refresh();
    setTainted(true);
    return box;
  }

  public Element getDocumentElement() {
    return root;
  }

  public Node getFirstChild() {
    return root;
  }

  public Node getLastChild() {
    return root;
  }

  public boolean hasChildNodes() {
    return root != null;
  }

  public NodeList getElementsByTagName(String name) {
    return root.getElementsByTagName(name);
  }

  public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
    return root.getElementsByTagNameNS(namespaceURI, localName);
  }

  public short getNodeType() {
    return Node.DOCUMENT_NODE;
  }

  public String getNodeName() {
    return "#document";
  }

  public String getNodeValue() throws DOMException {
    return null;
  }

  public void setNodeValue(String value) throws DOMException {
  }

  public Document getOwnerDocument() {
    return null;
  }

  public Node getParentNode() {
    return null;
  }

  public Node getNextSibling() {
    return null;
  }

  public Node getPreviousSibling() {
    return null;
  }

  public NodeList getChildNodes() {
    return null;
  }

  public NamedNodeMap getAttributes() {
    return null;
  }

  public boolean hasAttributes() {
    return false;
  }

  public String getNamespaceURI() {
    return null;
  }

  public String getPrefix() {
    return null;
  }

  public void setPrefix(String prefix) throws DOMException {
    throw notSupported();
  }

  public String getLocalName() {
    return null;
  }

  public String getBaseURI() {
    return null;
  }

  public String getTextContent() throws DOMException {
    return null;
  }

  public void setTextContent(String text) throws DOMException {
    throw notSupported();
  }

  public Node insertBefore(Node newChild, Node refChild) throws DOMException {
    throw notSupported();
  }

  public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
    throw notSupported();
  }

  public Node removeChild(Node oldChild) throws DOMException {
    throw notSupported();
  }

  public Node cloneNode(boolean deep) {
    throw notSupported();
  }

  public void normalize() {
  }

  public boolean isSupported(String feature, String version) {
    return false;
  }

  public short compareDocumentPosition(Node other) throws DOMException {
    throw notSupported();
  }

  public boolean isSameNode(Node other) {
    return other == this;
  }

  public boolean isEqualNode(Node other) {
    return other == this;
  }

  public String lookupPrefix(String namespaceURI) {
    return null;
  }

  public boolean isDefaultNamespace(String namespaceURI) {
    return false;
  }

  public String lookupNamespaceURI(String prefix) {
    return null;
  }

  public Object getFeature(String feature, String version) {
    return null;
  }

  public Object setUserData(String key, Object data, UserDataHandler handler) {
    return null;
  }

  public Object getUserData(String key) {
    return null;
  }

  public DocumentType getDoctype() {
    return null;
  }

  public DOMImplementation getImplementation() {
    return null;
  }

  public Element createElement(String tagName) throws DOMException {
    throw notSupported();
  }

  public DocumentFragment createDocumentFragment() {
    throw notSupported();
  }

  public Text createTextNode(String data) {
    throw notSupported();
  }

  public Comment createComment(String data) {
    throw notSupported();
  }

  public CDATASection createCDATASection(String data) throws DOMException {
    throw notSupported();
  }

  public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
    throw notSupported();
  }

  public Attr createAttribute(String name) throws DOMException {
    throw notSupported();
  }

  public EntityReference createEntityReference(String name) throws DOMException {
    throw notSupported();
  }

  public Node importNode(Node importedNode, boolean deep) throws DOMException {
    throw notSupported();
  }

  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
    throw notSupported();
  }

  public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
    throw notSupported();
  }

  public Element getElementById(String elementId) {
    return null;
  }

  public String getInputEncoding() {
    return null;
  }

  public String getXmlEncoding() {
    return null;
  }

  public boolean getXmlStandalone() {
    return false;
  }

  public void setXmlStandalone(boolean standalone) throws DOMException {
    throw notSupported();
  }

  public String getXmlVersion() {
    return "1.0";
  }

  public void setXmlVersion(String version) throws DOMException {
    throw notSupported();
  }

  public boolean getStrictErrorChecking() {
    return true;
  }

  public void setStrictErrorChecking(boolean check) {
  }

  public String getDocumentURI() {
    return null;
  }

  public void setDocumentURI(String uri) {
  }

  public Node adoptNode(Node source) throws DOMException {
    throw notSupported();
  }

  public DOMConfiguration getDomConfig() {
    return null;
  }

  public void normalizeDocument() {
  }

  public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
    throw notSupported();
  }

  private static DOMException notSupported() {
    return new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported by an equation");
  }
}
