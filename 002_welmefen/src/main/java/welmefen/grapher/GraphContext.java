package welmefen.grapher;

import java.awt.Graphics;
import java.awt.Rectangle;

//---------------------------------------------------------------------------
// The coordinate system of a graph: the user rectangle [xmin,xmax] x
// [ymin,ymax] shown in a rectangle of the screen, y growing upward. It
// gives the sample x values (one per pixel column), converts between user
// and screen coordinates, draws lines clipped to the graph and keeps the
// last error reported while plotting.
//---------------------------------------------------------------------------

public class GraphContext
{
  Rectangle drawRect;
  double xmin, xmax, ymin, ymax;
  String error = null;

  public GraphContext( Rectangle drawRect, double xmin, double xmax,
                       double ymin, double ymax )
  {
      this.drawRect = new Rectangle( drawRect );
      this.xmin = xmin;
      this.xmax = xmax;
      this.ymin = ymin;
      this.ymax = ymax;
  }

  public Rectangle getDrawRectangle()
  {
      return new Rectangle( drawRect );
  }

  // Sample x values from xmin to xmax, one per pixel column of the graph.
  public double[] getXpts()
  {
      double[] x = new double[ drawRect.width + 1 ];
      for ( int i = 0;  i < x.length;  i++ )
          x[i] = xmin + i * (xmax - xmin) / drawRect.width;
      return x;
  }

  public double[] getDoubleScreenCoords( double x, double y )
  {
      double[] s = new double[2];
      s[0] = drawRect.x + (x - xmin) * drawRect.width / (xmax - xmin);
      s[1] = drawRect.y + drawRect.height - (y - ymin) * drawRect.height / (ymax - ymin);
      return s;
  }

  public int[] getScreenCoords( double x, double y )
  {
      double[] s = getDoubleScreenCoords( x, y );
      int[] p = new int[2];
      // The double to int cast keeps far-off points far off instead of wrapping.
      p[0] = (int) Math.floor( s[0] + 0.5 );
      p[1] = (int) Math.floor( s[1] + 0.5 );
      return p;
  }

  public double[] getUserCoords( double sx, double sy )
  {
      double[] u = new double[2];
      u[0] = xmin + (sx - drawRect.x) * (xmax - xmin) / drawRect.width;
      u[1] = ymin + (drawRect.y + drawRect.height - sy) * (ymax - ymin) / drawRect.height;
      return u;
  }

  // Draws a line in screen coordinates; only the part inside the graph shows.
  public void drawLine( int x1, int y1, int x2, int y2, Graphics g )
  {
      Graphics clipped = g.create();
      clipped.clipRect( drawRect.x, drawRect.y, drawRect.width, drawRect.height );
      clipped.drawLine( x1, y1, x2, y2 );
      clipped.dispose();
  }

  public void setError( String msg )
  {
      error = msg;
  }
}
