package welmefen.grapher;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.eval.Evaluator;

//---------------------------------------------------------------------------
// Base of the objects plotted in a graph. Holds the graph they are drawn
// in, the Evaluator of their expression, their colour, the range of the
// values last computed and the flags that say what must be rebuilt.
//---------------------------------------------------------------------------

public abstract class GrapherMathMLObject
{
  protected GraphContext parentgc;
  protected Evaluator eval;
  protected Color color = Color.black;

  // Range of the function values over the graph's sample points.
  protected double minval;
  protected double maxval;

  // needsUpdate: the screen geometry must be rebuilt.
  // needsDataUpdate: the function values must be recomputed first.
  protected boolean needsUpdate = true;
  protected boolean needsDataUpdate = true;

  public void setGraphContext( GraphContext gc )
  {
      parentgc = gc;
      needsDataUpdate = true;
  }

  public void setEvaluator( Evaluator e )
  {
      eval = e;
      needsDataUpdate = true;
  }

  public void setColor( Color c )
  {
      color = c;
  }

  public boolean needsUpdate()
  {
      return needsUpdate || needsDataUpdate;
  }

  //------------------------------------------------------------------------
  // Make [minval, maxval] a usable interval after a recompute: with no
  // value at all it becomes [-1, 1], and a single value v becomes
  // [v-1, v+1].
  //------------------------------------------------------------------------

  void fixValueInterval()
  {
      if ( minval > maxval )
      {
          minval = 0;
          maxval = 0;
      }
      if ( minval == maxval )
      {
          minval -= 1;
          maxval += 1;
      }
  }

  public abstract void paint( Graphics g ) throws Exception;

  // Recompute the function values at the graph's sample points.
  abstract void recompute() throws Exception;
}
