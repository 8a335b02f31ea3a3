// Plays the caller's part for the grapher: y < x^2 through the Evaluator, painted into inequality.png.
import java.awt.*;
import java.awt.image.BufferedImage;
import welmefen.eval.Evaluator;
import welmefen.grapher.*;
Evaluator ev = new Evaluator();
ev.setMathMLJ("<math><mrow><mi>y</mi><mo>&lt;</mo><msup><mi>x</mi><mn>2</mn></msup></mrow></math>");
GrapherInequality plot = new GrapherInequality();
plot.setType(ev.getInequalityType());
plot.setEvaluator(ev);
plot.setGraphContext(new GraphContext(new Rectangle(0, 0, 400, 300), -2, 2, -1, 4));
plot.setColor(Color.blue);
BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
Graphics g = img.getGraphics();
g.setColor(Color.white);
g.fillRect(0, 0, 400, 300);
plot.paint(g);
javax.imageio.ImageIO.write(img, "png", new java.io.File("inequality.png"));
System.exit(0);
