package welmefen.grapher;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import welmefen.parser.mathml.MathMLDictionary;

//---------------------------------------------------------------------------
// Plots an inequality.
//---------------------------------------------------------------------------

public class GrapherInequality extends GrapherMathMLObject
{
  // Number of dashes across the width of a dashed boundary; angles used
  // for angled hatching.
  private static final int NDASHES         = 50;
  /**
   * Quarter and eighth turns in radians (pi/2 and pi/4), used to turn the hatch direction relative
   * to the boundary.
   */
  private static final double RIGHTANGLE   = 1.57079632679;
  private static final double FORTYFIVEANGLE = 0.7853981634;


  // Number of pixels between hatch lines/center points.
  private static final double DX = 20;

  // We want to keep the fills from two successive inequalities from
  // synchronizing.  We do that by alternately *shifting* the fill pattern.
  // We shift by a fraction shiftfill of a hatch interval.
  private static int SFILLDEN = 1;
  /**
   * Static, so shared by every instance. Each constructor advances NUM/DEN, giving successive
   * instances shifts of 0, 1/2, 1/4, 3/4, 1/8, 3/8, and so on.
   */
  private static int SFILLNUM = 0;

  double [] x;
  double [] y;

  // Current type of plot:
  // 102 -- boundary dashed, fill below
  // 104 -- boundary dashed, fill above
  // 105 -- boundary solid, fill above
  // any other -- boundary solid, fill below
  int type;

  int [] ehx, ehy; // coordinates of ends of hatch lines
  int ystart;      // value of y such that hatch lines of length 0 start here
  double dashlength;
  /**
   * Field initializers run before the constructor body, so this instance takes the fraction left
   * by the previous construction, not the one its own constructor produces.
   */
  double shiftfills = (double) SFILLNUM/(double) SFILLDEN;

  int [] hx;               // array of x-coordinates where hatch lines start

  boolean doAngledHatching = false;

  //------------------------------------------------------------------------
  // Construct an inequality plot.
  //------------------------------------------------------------------------

  public GrapherInequality()
  {
      type = 102;

      // Step to the next odd numerator. Once past the denominator, halve the step by doubling DEN
      // and restart at 1; e.g. 3/4 gives 5 > 4, so the next is 1/8.
      SFILLNUM += 2;

      if ( SFILLNUM > SFILLDEN ) {
          SFILLDEN *= 2;
          SFILLNUM = 1;
      }
  }

  //------------------------------------------------------------------------
  // Paint the inequality.  Throws an exception if there was an error
  // calculating the properties for the given function.
  //------------------------------------------------------------------------

  public void paint( Graphics g ) throws Exception
  {
      // Hatch geometry is rebuilt when flagged or never built; function values are recomputed only
      // when needsDataUpdate is set.
      if (needsUpdate() || hx==null || ehx==null || ehy==null )
      {
	  if (needsDataUpdate)
	      recompute();

          Rectangle bounds = parentgc.getDrawRectangle();

          // E.g. a 500-pixel-wide drawing area gives 10-pixel dashes.
          dashlength = bounds.width/(double) NDASHES;

	  // Hatch lines start at the bottom edge, or at the top edge
	  // when the fill is above the boundary.

	  if ( type != 104 && type != 105 )
              ystart = bounds.y + bounds.height;
	  else
	      ystart = bounds.y;
   
          double[] startPt = parentgc.getDoubleScreenCoords( x[0],   y[0] );
          double[] endPt = parentgc.getDoubleScreenCoords( x[x.length-1],   y[y.length-1] );

	  // If the user has chosen vertical hatching...

	  if ( ! doAngledHatching )
	  {
              // Compute the number of hatching lines
              double xstart  = startPt[0];
              double deltahoriz = Math.abs(endPt[0]-startPt[0]);

              // Capped at 1000 lines. E.g. a 400-pixel-wide span gives 400/20 = 20 lines.
              int numhatch = (int)Math.round(Math.min(deltahoriz/DX, 1000.0));

              hx = new int[ numhatch ];
              ehx = new int[ numhatch ];
              ehy = new int[ numhatch ];

              // We want to plot vertical lines DX units apart, but starting at a 
              // fraction shiftfills of the way between intervals, so the lines 
              // for successive GrapherInequalities won't coincide.

              double xpt = xstart + DX*shiftfills;

              // Put in first one.
              if ( numhatch > 0 )
              {
              ehx[0] = (int)Math.round(xpt);
              ehy[0] = (int)Math.round(screenEval( xpt ));

          hx[0] = ehx[0];
              }

              // Loop from it.
              for ( int i = 1;  i < ehx.length;  i++ )
              {
                  // Spacing is taken from the rounded first point, so every line is exactly DX
                  // apart.
                  xpt = ehx[0] + i*DX;
                  ehx[i] = (int)Math.round(xpt);
                  ehy[i] = (int)Math.round(screenEval( xpt ));
              hx[i] = ehx[i];
              }
          }
	  else  // Compute the angled hatching
	  {
              // Compute the slope, angle and cos of above line.
	      double m = (startPt[1] - endPt[1])/(endPt[0] - startPt[0]);
	      // Screen y grows downward, so m is built with y negated to give the usual slope; phi
	      // lies in (-pi/2, pi/2).
	      double phi = Math.atan(m);
	      double comma = Math.cos(phi);
              double slsq = Math.sqrt(2.0);

              double theta = phi;

              // Boundaries up to 45 degrees get hatching perpendicular to them; steeper ones get
              // hatching 45 degrees off the boundary, with slsq = sqrt(2) entering the end-point
              // spacing dx.
              if ( Math.abs(phi) <= FORTYFIVEANGLE) 
              {
                  theta = phi - RIGHTANGLE;
                  slsq = 1.0;
              }
              else if ( phi > 0 ) theta = theta - 2.35619449019; // 135 degrees
              else theta = phi - FORTYFIVEANGLE;

              // Compute slope and dx of hatch marks

              double mh, dx;

	      mh = Math.tan(theta);
              double mproj = Math.abs(Math.sin(theta));

              // Determine starting point coordinates (expand out from left end)
	      double width = Math.abs(bounds.height/mh);     
              double xstart, xend;

              // A hatch line spanning the full height runs width pixels sideways, so the start
              // range is widened by that much on both sides and tilted lines still reach both ends
              // of the boundary.
              xstart = startPt[0] - width;
              xend = endPt[0] + width;

	      // mproj is 1 for vertical hatching and shrinks as the hatch tilts; DX/mproj keeps lines
	      // about DX apart across them, with at least 5 pixels along the start edge.
	      double phx = Math.max(DX/mproj,5);

	      // E.g. a flat boundary gives phi = 0, theta = -pi/2, mproj = 1, phx = 20 and dx = 20,
	      // the same spacing as vertical hatching.
	      dx = slsq*mproj*phx*comma;

              int numhatch = (int)Math.round(Math.min(Math.abs(xend-xstart)/phx, 1000));

              hx = new int[ numhatch ];

              ehx = new int[ numhatch ];
              ehy = new int[ numhatch ];

              // Put in first one.
              double xfirst = xstart + ( screenEval(xstart) - ystart)/(m - mh);
              // xfirst comes from intersecting two straight lines of slopes m and mh; the end is
              // then placed on the true curve by screenEval.
              if ( numhatch > 0 )
              {
              ehx[0] = (int)Math.round(xfirst);
              ehy[0] = (int)Math.round(screenEval( xfirst ));

	      hx[0] = (int) Math.round(xstart);
              }

              // Loop from it.
              for ( int i = 1;  i < ehx.length;  i++ )
              {
                  double xpt = ehx[0] + i*dx;

                  ehx[i] = (int)Math.round(xpt);
                  ehy[i] = (int)Math.round(screenEval( xpt ));

		  // In angled mode start points step by phx along the start edge while end points step by
		  // dx along the boundary.
		  hx[i] = (int) Math.round( xstart + i*phx);
              }
	  }

	  needsUpdate = false;
      }

      Color colorsave = g.getColor();

      g.setColor( color );

      // Draw border boundary.
      double dashrem = 0;
      int[] pt1 = parentgc.getScreenCoords( x[0], y[0] );
      boolean dashplot = true;

      for (int i = 1 ; i < x.length ; i++)
      {
	  int[] pt2 = parentgc.getScreenCoords( x[i], y[i] );

	  // If the boundary is drawn dashed, compute the dash changes.

	  if ( type == 102 || type == 104 )
	  {
	      // Dash length is accumulated over segments in the max metric; the segment that reaches
	      // dashlength is drawn in the toggled state.
	      dashrem += dist( pt1, pt2);
	      if ( dashrem >= dashlength )
	      {
		  dashrem = 0;
		  dashplot = (! dashplot);
	      }

	  }
	  if ( (type != 102 && type != 104) || dashplot )
	      parentgc.drawLine( pt1[0], pt1[1], pt2[0], pt2[1], g );

	  // pt1 carries the previous screen point into the next segment.
	  pt1[0] = pt2[0];
	  pt1[1] = pt2[1];
      }

      // Draw the hatching.

      for ( int i = 0;  i < hx.length;  i++ )
	  parentgc.drawLine( hx[i], ystart, ehx[i], ehy[i], g );

      // Restores the caller's colour after a normal paint.
      g.setColor( colorsave );
  }

  public void setType(int t)
  {
      type = t;
      needsUpdate = true;
  }

  public void setType(String t)
  {
      type  = MathMLDictionary.getKeyword(t);
      needsUpdate = true;
  }

  public int getType()
  {
      return type;
  }

  public void setAngledHatching(boolean t)
  {
      doAngledHatching = t;
      needsUpdate = true;
  }

  public boolean getAngledHatching()
  {
      return doAngledHatching;
  }

  //------------------------------------------------------------------------
  // Recompute the function values on the domain specified in parentgc.
  //------------------------------------------------------------------------

  void recompute() throws Exception
  {
    // Start min/max at opposite extremes. NaN points never win a comparison, so they leave the
    // range untouched; an empty domain leaves these extremes in place.
    maxval = -Double.MAX_VALUE;
    minval = Double.MAX_VALUE;
    x = parentgc.getXpts();
    y = new double[ x.length ];

    for (int i=0 ; i < x.length ; i++)
    {
      try {
	    y[i] = eval.evalAtJ( x[i] );
	}
	catch ( Exception e )
	{
	    // Only failures whose message starts with "NaN" become gaps in the curve and an error on
	    // parentgc; any other failure aborts the recompute.
	    if ( e.getMessage().startsWith( "NaN" ) )
	    {
		y[i] = Double.NaN;
		parentgc.setError(e.getMessage());
	    }
	    else throw e;
	}

      if (y[i] > maxval)
	  maxval = y[i];

      if (y[i] < minval)
	  minval = y[i];
    }

    needsDataUpdate = false;
    fixValueInterval();
  }

  //------------------------------------------------------------------------
  // Return a "screen" y-coordinate.
  //------------------------------------------------------------------------

  private double screenEval( double x ) throws Exception
  {
      // Only x matters: screen x is mapped to user x, the function is evaluated afresh there, and
      // the screen y of that curve point is returned. Evaluation failures propagate.
      double[] xy = parentgc.getUserCoords( x, 0 );
      double userx =  xy[0];
      double usery = eval.evalAtJ( userx );
      double[] bcoords = parentgc.getDoubleScreenCoords( userx, usery );

      return bcoords[1];
  }

  // Distance between two screen coordinates in the max metric.
  private double dist(int[] p, int[] q)
  {
      // E.g. points (0,0) and (3,4) are 4 apart.
      return Math.max(Math.abs(p[0] - q[0]),Math.abs(p[1] - q[1]));
  }
}
