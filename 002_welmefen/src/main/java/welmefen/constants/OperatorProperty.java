package welmefen.constants;

/**
 * The properties of one operator dictionary entry. lspace and rspace are in tenths of the M
 * width, minsize and maxsize are multiples of the normal height (10000 stands for infinity),
 * precedence is higher for operators that bind tighter. Users change the fields of their own
 * copy.
 */
public class OperatorProperty
{
  /** The flag bits of the constructor. */
  static final int ACCENT = 1;
  static final int STRETCHY = 2;
  static final int BINARYOP = 4;
  static final int SYMMETRIC = 8;
  static final int LARGEOP = 16;
  static final int MOVABLELIMITS = 32;
  static final int LFENCE = 64;
  static final int RFENCE = 128;

  public boolean accent;
  public boolean stretchy;
  public boolean binaryop;
  public boolean symmetric;
  public boolean large;
  public boolean movescripts;
  public int lspace;
  public int rspace;
  public double minsize = 1.0;
  public double maxsize = 10000.0;
  public int precedence;
  /** The kind of fence, equal for the left and the right member of a pair; 0 for no fence. */
  public int fencetype;

  private boolean lfence;
  private boolean rfence;

  /**
   * @param flags an or of the flag bits above
   */
  public OperatorProperty(int flags, int lspace, int rspace, int precedence)
  {
    accent = (flags & ACCENT) != 0;
    stretchy = (flags & STRETCHY) != 0;
    binaryop = (flags & BINARYOP) != 0;
    symmetric = (flags & SYMMETRIC) != 0;
    large = (flags & LARGEOP) != 0;
    movescripts = (flags & MOVABLELIMITS) != 0;
    lfence = (flags & LFENCE) != 0;
    rfence = (flags & RFENCE) != 0;
    this.lspace = lspace;
    this.rspace = rspace;
    this.precedence = precedence;
  }

  public OperatorProperty copy()
  {
    OperatorProperty p = new OperatorProperty(0, lspace, rspace, precedence);
    p.accent = accent;
    p.stretchy = stretchy;
    p.binaryop = binaryop;
    p.symmetric = symmetric;
    p.large = large;
    p.movescripts = movescripts;
    p.lfence = lfence;
    p.rfence = rfence;
    p.minsize = minsize;
    p.maxsize = maxsize;
    p.fencetype = fencetype;
    return p;
  }

  /** Whether the operator opens a fenced group. */
  public boolean isLFence()
  {
    return lfence;
  }

  /** Whether the operator closes a fenced group. */
  public boolean isRFence()
  {
    return rfence;
  }
}
