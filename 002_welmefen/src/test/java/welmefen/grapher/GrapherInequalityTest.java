/*
 * Draws y < x^2, given as presentation MathML, into a white image and checks its pixels. The
 * evaluator parses the markup and supplies the inequality type, and the GraphContext maps a pixel
 * rectangle onto user ranges. curveRow repeats that mapping so the checks can find where the
 * boundary falls in each column. The first test requires no ink above the curve, ink close to it
 * in many columns, and hatching in about every 20th column of the bottom row. The second test
 * checks that a graph 8 pixels wide, narrower than one hatch interval, still draws its boundary
 * with either hatching style.
 */
package welmefen.grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

import welmefen.eval.Evaluator;

/**
 * Plots y &lt; x^2 given as presentation MathML: a dashed parabola with vertical hatching below
 * it and nothing above it.
 */
public class GrapherInequalityTest
{
  // user [-2,2] x [-1,3] on 200 x 200 pixels: column c is x = c/50 - 2, y = x^2 is row 150 - 50x^2
  private static int curveRow( int column )
  {
      // The rectangle is 200 pixels across the 4 units from -2 to 2, so 50 pixels per unit: column
      // 0 is x = -2, column 100 is x = 0 and column 150 is x = 1.
      double x = column / 50.0 - 2;
      // Row 0 is y = 3 and row 200 is y = -1, so row = 50(3 - y). Column 150 gives x = 1 and row
      // 100, while column 0 gives row -50, which lies above the image.
      return (int) Math.round( 150 - 50 * x * x );
  }

  @Test
  public void paintsDashedBoundaryAndHatchingBelow() throws Exception
  {
      Evaluator ev = new Evaluator();
      ev.setMathMLJ( "<math><mrow><mi>y</mi><mo>&lt;</mo>"
                     + "<msup><mi>x</mi><mn>2</mn></msup></mrow></math>" );
      GrapherInequality ineq = new GrapherInequality();
      // The type is read only after setMathMLJ has parsed the markup, so the markup has to be set
      // first.
      ineq.setType( ev.getInequalityType() );
      assertEquals( 102, ineq.getType() );
      ineq.setEvaluator( ev );
      // This maps the 200 x 200 pixel rectangle onto x from -2 to 2 and y from -1 to 3, the same
      // mapping that curveRow assumes.
      ineq.setGraphContext( new GraphContext( new Rectangle( 0, 0, 200, 200 ), -2, 2, -1, 3 ) );
      ineq.setColor( Color.blue );

      BufferedImage img = new BufferedImage( 200, 200, BufferedImage.TYPE_INT_RGB );
      Graphics g = img.getGraphics();
      // A white background lets inked() count any pixel of another colour as drawn.
      g.setColor( Color.white );
      g.fillRect( 0, 0, 200, 200 );
      ineq.paint( g );

      int nearCurve = 0;
      int hatchesAtBottom = 0;
      for ( int c = 1;  c < 199;  c++ )
      {
          // Where the parabola is steep it crosses several rows within one column, so the highest
          // row reached by this column or its two neighbours is taken as the top.
          int top = Math.min( curveRow( c - 1 ), Math.min( curveRow( c ), curveRow( c + 1 ) ) );
          // Two rows above that top are left unchecked to make room for the stroke.
          for ( int r = 0;  r < top - 2;  r++ )
              assertEquals( "ink above the curve at " + c + "," + r, Color.white.getRGB(), img.getRGB( c, r ) );
          int row = curveRow( c );
          // Rows 0 and 199 are skipped so that row - 1 and row + 1 stay inside the image. Columns
          // whose curve lies above the image are not counted; column 10, for example, gives x =
          // -1.8 and row -12.
          if ( row >= 1 && row < 199 && ( inked( img, c, row - 1 ) || inked( img, c, row ) || inked( img, c, row + 1 ) ) )
              nearCurve++;
          // Row 199 is y = -0.98, below the parabola in every column, so any ink there is
          // hatching.
          if ( inked( img, c, 199 ) )
              hatchesAtBottom++;
      }
      // the dashes cover about half of the boundary, the hatch lines every 20th column
      assertTrue( "boundary columns: " + nearCurve, nearCurve > 60 );
      // About 198 columns with a hatch line every 20th column gives roughly 10, and two either way
      // is allowed.
      assertTrue( "hatch lines: " + hatchesAtBottom, hatchesAtBottom >= 8 && hatchesAtBottom <= 12 );
  }

  @Test
  public void paintsAGraphNarrowerThanOneHatchInterval() throws Exception
  {
      Evaluator ev = new Evaluator();
      ev.setMathMLJ( "<math><mrow><mi>y</mi><mo>&lt;</mo>"
                     + "<msup><mi>x</mi><mn>2</mn></msup></mrow></math>" );
      for ( int angled = 0;  angled < 2;  angled++ )
      {
          GrapherInequality ineq = new GrapherInequality();
          ineq.setType( ev.getInequalityType() );
          ineq.setEvaluator( ev );
          // Eight pixels across the same 4 units gives 2 pixels per unit, so column 4 is x = 0,
          // where the boundary passes through the vertex at row 150.
          ineq.setGraphContext( new GraphContext( new Rectangle( 0, 0, 8, 200 ), -2, 2, -1, 3 ) );
          ineq.setColor( Color.blue );
          // The first pass uses the default hatching and the second uses angled hatching.
          ineq.setAngledHatching( angled == 1 );

          BufferedImage img = new BufferedImage( 8, 200, BufferedImage.TYPE_INT_RGB );
          Graphics g = img.getGraphics();
          g.setColor( Color.white );
          g.fillRect( 0, 0, 8, 200 );
          ineq.paint( g );

          boolean boundary = false;
          for ( int r = 0;  r < 200;  r++ )
              boundary |= inked( img, 4, r );
          assertTrue( "boundary drawn, angled hatching " + ( angled == 1 ), boundary );
      }
  }

  private static boolean inked( BufferedImage img, int x, int y )
  {
      // Any colour other than the white fill counts as ink.
      return img.getRGB( x, y ) != Color.white.getRGB();
  }
}
