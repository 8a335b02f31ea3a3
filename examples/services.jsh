// Plays the page script of examples/services.html: asks the applet for its services.
import welmefen.eval.*;
ServiceProvider page = (ServiceProvider) new appletrunner.AppletRunner(new java.io.File("examples/services.html").toURI().toURL()).start();
Evaluator ev = (Evaluator) page.getService("evaluator");
ev.setMathML("<math><mrow><msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><mn>1</mn></mrow></math>");
System.out.println("x^2+1 at 3 = " + ev.evalAt(3));
welmefen.eval.Comparator cmp = (welmefen.eval.Comparator) page.getService("comparator");
cmp.setMathML("<math><mrow><mi>x</mi><mo>+</mo><mi>x</mi></mrow></math>", "<math><mrow><mn>2</mn><mi>x</mi></mrow></math>");
System.out.println("x+x and 2x equal as functions: " + cmp.compareAsFunction());
System.exit(0);
