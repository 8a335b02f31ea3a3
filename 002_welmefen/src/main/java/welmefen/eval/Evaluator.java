package welmefen.eval;

import java.applet.Applet;
import java.util.Hashtable;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.constants.EntityNames;
import welmefen.constants.TNormalizationException;
import welmefen.fonts.FontBroker;
import welmefen.parser.mathml.MathMLDictionary;
import welmefen.parser.mathml.P2CConverter;
import welmefen.parser.mathml.P2CConverterException;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.Normalizer;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;
import welmefen.util.VersionInfo;

/**
    <p>This class can be used to perform computations on MathML markup without having
    to actually draw it.  This class only works for one-variable equations.</p>

    <p>A Evaluator object is bound to a particular MathML expression.
    The methods work as follows:
    <ul>
    <li><code>setMathML(String mathml)</code> will parse the MathML string and
    create the content MathML structure that the other methods act on. If there
    is an error in parsing it sets the error message returned by the getError()
    method to that error, and prints it to System.out if printing of errors
    is enabled.</li>
    <li><code>getContentMathML()</code> returns the content MathML for the expression.
    If there is some error, it returns null, and again the system error message
    is set to that error.</li>
    <li><code>canEvaluate()</code> returns true if the expression can be evaluated at all.
    Do this before calling <code>evalAt(double)</code> repeatedly, so that you
    only need to do the consistency checking once.</li>
    <li><code>evalAt(double)</code> will return the evaluation of the expression at
    the given value of the variable.  If the expression can't be evaluated it
    will return NaN value.</li>
    </ul>
    </p>

    <p>Here is a good procedure for an application that wants to use the evaluator:
    <ol>
    <li>Instantiate a Evaluator object.</li>
    <li>Call <code>setMathML(String)</code> to bind it to the given MathML.</li>
    <li>Call <code>getContentMathML()</code> to retrieve the content MathML.
    Save that String.</li>
    <li>Call <code>canEvaluate()</code> to decide whether to call <code>
    evalAt(double)</code> to do the evaluation.</li>
    <li>Call <code>evalAt(double)</code> as many times as need be for different
    values of the variable.</li>
    </ol>
    </p>

    @see welmefen.parser.mathml.P2CConverter
*/
public class Evaluator {
    
    private String errorMsg;
    /**
     * The single free variable, set by evCI on the first unbound identifier. It is cleared by
     * setMathMLJ and after any failed evaluation.
     */
    private String var;
    private String mml;
    private Equation eq;
    private mathml parser;
    private Hashtable boundVars;

    private boolean printErrors;
    private Handler handler;
    
    /**
     *	Constructor using Handler object for configuration.
     *	@param handler the Handler object to use for this class. 
     */
    public Evaluator(Handler handler) {
        this.handler = handler;
        init();
        return;
    }

    /**
     *	Constructor.
     */
    public Evaluator() {
        Applet phonyapplet = new Applet();
        handler = new Handler();
        handler.setParameters(phonyapplet);
        init();
        return;
    }
    
    /**
     * init method of this class.  It's effectively called
     * in constructors. 
     */
    private void init() {
        this.mml = "";
        errorMsg = "";
        var = null;
        boundVars = new Hashtable(10);
        eq = new Equation(handler);
        parser = new mathml();
        parser.init(handler);
        FontBroker.initialize(true);
        printErrors = false;
        return;
    }
    
    /**
     * Sets the MathML markup on which this instance
     * of the Evaluator will work.
     * @param mathML The MathML string to put in.
     * @return True if the expression was put in ok. If
     * false, something went wrong.  Use getError() to
     * find out what it was.
     */
    public boolean setMathML(String mathML) {
    	try {
            // The exception is swallowed; its message is already in getError(), since setMathMLJ
            // calls handleError before rethrowing.
            setMathMLJ(mathML);
    	}
        catch(Exception e) {
            return false;
        }
        return true;
    }
    
    /**
       Sets the MathML string on which this instance of the Evaluator will work.
       Unlike setMathML(String), an exception is thrown if the MathML could
       not be fully parsed.
    */
    public void setMathMLJ(String mml) throws Exception {
        ContentBox oldroot = null;
        // updateMML installs a fresh ContentBox as eq.markupRoot before parsing, so the old tree
        // must be copied first to be restorable.
        if(eq.markupRoot != null) {
           oldroot = (ContentBox)eq.markupRoot.getCopy();
        }
        try {
            updateMML(mml); 
        }
        catch (Exception e) {
            //if that last call goes wrong, return to the markup before it.
            if(oldroot != null) {
                // Only the content tree is put back. mml, var and the bindings keep their earlier
                // values because the updates below are skipped.
                eq.markupRoot = oldroot;
            }
            handleError("Error setting MathML: " + e.getMessage());
            throw e;
        }
        //update private fields
        this.mml = mml;
        // A new expression may use a different variable name, so var is rediscovered. Bindings are
        // dropped too, so bindVariable must be called after setMathML, not before.
        this.var = null;
        this.boundVars.clear();
        errorMsg = "";
        return;
    }
    
    /**
       Parses the given MathML and creates the corresponding formatted (content MathML)
       equation.  No evaluations are done during this run.  If there was a problem,
       an Exception is thrown, and the caller is responsible for keeping track
       of the errors.  If there was no problem, the markupRoot field is set to
       point to a new content MathML tree, while the root field is set to point
       to the box tree for that content MathML.
       @param mml The MathML string to parse.
       @throws ParseException An error was found in parsing the MathML string.
       @throws TNormalizationException An error occurred in normalizing the MathML.
       @throws P2CConverterException An error occurred in the conversion to Content MathML.
    */
    private void updateMML(String mml) throws ParseException, TNormalizationException, P2CConverterException {
        // Each step works on what the previous one built. The conversion comes last and writes the
        // content form into eq.markupRoot, which every evaluation method reads.
        eq.setRoot(new Box(eq), new ContentBox(eq));
        parser.parse(mml, null, eq.markupRoot, new ErrorHandler());
        eq.initBG();
        eq.initFG();
        eq.root.layout();
        Normalizer.normalize(eq.root);
        P2CConverter.convert(eq.root, eq.markupRoot);
        //everything went ok
        return;
    }
    
    /**
     * Returns the MathML markup currently parsed into the Evaluator
     * in a String object.  
     * @return the MathML markup as a String.  If no MathML markup
     * has been set, returns an empty string.  
     */
    public String getMathML() {
    	return mml;
    }

    /**
        Gets the content MathML for the expression.  Presently
        just returns a String containing the marked up content.
        If there was an error getting the content MathML, it
        returns null, and the system error variable is
        set to the error.
        @return A String of the content MathML corresponding to the MathML
        passed in using <code>setMathML(String)</code> above.  
    */
    public String getContentMathML() {
        if(eq.markupRoot != null) {
            StringBuffer sbuff = new StringBuffer();
            OutputHandler ohandler = new OutputHandler(sbuff);
            eq.markupRoot.print("", ohandler);
            errorMsg = "";
            return sbuff.toString();
        }
        else {
            String fn = "Error getting content: empty";
            handleError(fn);
            return null;
        }
    }
    
    /**
     * Get the Equation object for the MathML markup set
     * in this Evaluator.
     * @return The Equation with the MathML in the Evaluator.
     */
    public Equation getMathMLDocument() {
        return eq;
    }    
    
    /**
       Get the type of inequality between the value and the function,
       return 101 if it's not an inequality.
       @return An int representing the kind of relation found among
       the relations numbered 101-105 in the mathml dictionary.
    */
    public int getInequalityType() {
        int ret = 101; //101 -- no inequality
        // Only the walk uses a copy. On success eq.markupRoot itself is replaced by the right-hand
        // side, so later getContentMathML and evalAt see only f(x). A second call would then
        // inspect the reduced tree.
        ContentBox cur = (ContentBox) eq.markupRoot.getCopy();
        String nodename = cur.name;

        /*
         *  Handle the "math" tag, or anything else with only one child.
         */
        
        while (nodename == null && cur.hasChildNodes()) {
            cur = (ContentBox) cur.getChild(0);
            nodename = cur.name;
        }

        /*
         *  This should be the "apply" tag
         */
        
        if (nodename != null && nodename.equals("apply")) {
            // Child 0 of the apply is the relation, child 1 the left side and child 2 the right
            // side. For y = f(x) the children are [relation, y, f(x)].
            String tag = ((ContentBox) cur.getChild(0)).name;
            int rel = MathMLDictionary.getKeyword(tag);
            // Only keywords 101 to 105 are accepted as relations; any other operator falls back to
            // 101 and leaves markupRoot untouched.
            if ( rel != 101 &&
                 rel != 103 &&
                 rel != 105 &&
                 rel != 102 &&
                 rel != 104) {
                
                System.out.print("The formula is not in the required form:  y (=|<|>|..) f(x).");
                System.out.println("We'll assume it is a function");
                ret = 101;
            } else {
                ret = rel;
                eq.markupRoot = (ContentBox) cur.getChild(2);        //in order to evaluate the function
                                                           //we have to make the eq.markupRoot point to the
                                                           //real f tree and not the "apply tag".
            }
        } else {
            System.out.print("The formula is not in the required form:  y (=|<|>|..) f(x).");
            System.out.println("We'll assume it is a function");
            ret = 101;
        }
        return ret;
    }
    
    /**
       Bind a value to the named variable.  If it's not a variable, no big deal.
       If there is an error, the system error message is set to that error.
    */
    public void bindVariable(String name, double value) {
        if(name == null || name.equals("")) {
            String fn = "Error setting variable name: empty string";
            handleError(fn);
            return;
        }
        if ( Double.isNaN(value) ) {
            String fn = "Error setting variable "+name+" value: not a number";
            handleError(fn);
            return;
        }
        
        //An entity reference such as &pi; is bound under the character it names.
        if (name.charAt(0) == '&' && name.charAt(name.length()-1) == ';' ) {
	       String str = name.substring(1, name.length()-1);
           name = "" + EntityNames.get(str);
        }
        
        // An existing binding is replaced. A name that has already become the free variable
        // ignores its binding until var is reset, because evCI checks var first.
        boundVars.put(name, new Double(value));
        errorMsg = "";
    }
    
    /**
       Remove the binding for the named variable.
    */
    public void unbindVariable(String name) {
        // Removing an unbound name does nothing. Entity names are not translated here, so an
        // entity binding must be removed by its character.
        boundVars.remove(name);
    }
    
    /**
       Answers the question "Can I evaluate this markup to get a value?"
       by trying it.  Thus do the evaluations only
       after setting the markup into the equation.
       @return true if the markup can be evaluated and evalAt() can be called
       to get a single-value result.
    */
    public boolean canEvaluate() {
        // This is a trial evaluation at 1.0 that also fixes var as a side effect. An expression
        // undefined at 1.0 fails even if it is defined elsewhere: ln(x - 2) gives Math.log(-1) =
        // NaN and returns false.
        try {ev(eq.markupRoot,1.0);}
        catch(Exception e) {
            var = null;
            handleError("Error evaluating: "+e.getMessage());
            return false;
        }
        errorMsg = "";
        return true;
    }
    
    /**
        Returns the system's error message.  This message is reset appropriately
	after the calls to <code>setMathML()</code> and <code>bindVariable()</code>.
        @return The error message for the latest error.
    */
    public String getError() {
        return errorMsg;
    }
    
    /**
    * Returns the version number for WebEQ.
    */
    public String getVersion(){
        return VersionInfo.getVersion();
    }

    /**
       Evaluate at a particular value of the variable.  Returns a value of NaN
       if there is some kind of error.
    */
    public double evalAt(double val) {
        // NaN is the failure value, and it is also returned when printing of errors is off.
        double ret = Double.NaN;
        try{
            ret = evalAtJ(val);
            errorMsg = "";
        }
        catch(Exception e) {
            handleError("Error evaluating: "+e.getMessage());
        }
        return ret;
    }
    
    /**
    * Evaluate at a particular value of the variable.
    * Throws an exception if there is some kind of error.
    */
    public double evalAtJ(double val) throws Exception {
        double ret = Double.NaN;
        try {
            ret = ev(eq.markupRoot,val);
        }
        catch(Exception e) { 
            // Resetting var lets the next call rediscover the free variable from scratch.
            var = null;
            throw e;
        }
        return ret;
    }
        
    /**
       Recursively evaluate the construct, stuffing in the variable value as needed.
        @param  ContentBox  cur The content subexpression to evaluate.
        @param  double variable The value of the single variable to put in when needed.
        @return The result as a double.
    */
    private double ev(ContentBox cur, double variable)
        throws EvaluationException, NumberFormatException {
        double ret = 0.0;
        String nodename = cur.name;          //get the name of the node
        // An unnamed wrapper such as the math element must have exactly one child.
        if (nodename == null) {
            switch (cur.getNumChildren()) {
            case 0: throw new EvaluationException(this,"The equation is empty");
            case 1: ret = ev((ContentBox) cur.getChild(0), variable);break;
            default:throw new EvaluationException(this,"Content construct not supported in evaluator");
            }
        }
        else if (nodename.equals("ci"))
            ret = evCI(cur, variable);
        else if (nodename.equals("cn"))
            ret = evCN(cur, variable);
        else if (nodename.equals("apply")) //function
            ret = evApply(cur, variable);
        else
            throw new EvaluationException(this,"Content construct not supported in evaluator");
        return ret;
    }
    
    /**
       Try again to get a single double from a CI.  This code will look up the context
       of the CI to see if it has been bound to some value by a call to bindVariable().  If the
       CI represents a constant, then it is evaluated as well here.  If it is
       neither a constant nor a bound variable, then we set it as the only variable
       to live in this content MathML expression, and return what the variable is bound to, with
       the assumption that it's the single variable used to call evalAt().
    */
    double evCI(ContentBox cur, double variable) throws EvaluationException {
        // Lookup order is: pi, e, the current free variable, the bound variables, then the first
        // unseen name, which becomes the free variable. For x + y with nothing bound, x becomes
        // var and y throws "More than one variable". With y bound to 2, it evaluates to x + 2.
        double ret = 0.0;
        String constant = cur.getUData();
        if(constant == null || constant.equals("")) {
            throw new EvaluationException(this,
                                          "Encountered empty CI: "+constant);
        }
        if (constant.equals("pi"))
            ret = Math.PI;
        else if (constant.equals("e"))
            ret = Math.E;
        else if (constant.equals(var)) 
            ret = variable;
        else {
            // special handling for bound variables
            Object val = boundVars.get(constant);
            if(val != null) {
                ret = ((Double) val).doubleValue();
            }
            else {// treat this as only variable in expression
                if(var == null) {
                    var = constant;
                    ret = variable;
                }
                else {
                    throw new EvaluationException(this,
                                                  "More than one variable, " + var + " and " + constant + ", encountered");
                }
            }
        }
        return ret;
    }

    /**
       Evaluate a CN node to the value it represents.  Besides plain numbers,
       the constants pi and e are recognized.
    */
    double evCN(ContentBox cur, double variable) throws EvaluationException, NumberFormatException {
        double ret = 0.0;
        // Lower-casing lets "PI" and "E" match, and turns "1E3" into "1e3", which parses to
        // 1000.0. Any other text goes to the Double constructor, which throws
        // NumberFormatException on input such as "1,5".
        String constant = cur.getUData();
        if(constant == null || constant.equals("")) {
            throw new EvaluationException(this,"Encountered empty CN");
        }
        constant = constant.toLowerCase();
        if (constant.equals("pi"))
            ret = Math.PI;
        else if (constant.equals("e"))
            ret = Math.E;
        else
            ret = (new Double(constant)).doubleValue();
        return ret;
    }
    
    double evApply(ContentBox cur, double variable) throws NumberFormatException, EvaluationException {
        double ret = 0.0;
        ContentBox contentfn = (ContentBox) cur.getChild(0);//get the child that is the function itself.
        final int function = MathMLDictionary.getKeyword(contentfn.name);
        switch (function) {
        case 122: // plus
            for (int cntr = 1; cntr < cur.children.size(); cntr++)
                ret += ev((ContentBox) cur.getChild(cntr), variable);
            break;
        case 119: // minus
            // With only the operator and one operand, minus is unary negation.
            if (cur.getNumChildren() == 2)
                ret = -1.0 * ev((ContentBox) cur.getChild(1), variable);
            else
                ret = ev((ContentBox) cur.getChild(1), variable) - ev((ContentBox) cur .getChild(2), variable);
            break;
        case 123: // times
            // Starts at 1.0 so a product of no operands is 1; plus likewise starts at 0.0.
            ret = 1.0;
            for (int cntr = 1; cntr < cur.children.size(); cntr++)
                ret *= ev((ContentBox) cur.getChild(cntr), variable);
            break;
        case 118: // divide
            ret = ev((ContentBox) cur.getChild(1), variable) / ev((ContentBox) cur.getChild(2), variable);
            break;
        case 120: // power
            ret = Math.pow(ev((ContentBox) cur.getChild(1), variable), ev((ContentBox) cur.getChild(2), variable));
            break;
        case 137: // sin
            ret = Math.sin(ev((ContentBox) cur.getChild(1), variable));
            break;
        case 138: // cos
            ret = Math.cos(ev((ContentBox) cur.getChild(1), variable));
            break;
        case 139: // tan
            ret = Math.tan(ev((ContentBox) cur.getChild(1), variable));
            break;
        case 140: // sec
            ret = 1.0/Math.cos(ev((ContentBox) cur.getChild(1), variable));
            break;
        case 141: // csc
            ret = 1.0/Math.sin(ev((ContentBox) cur.getChild(1), variable));
            break;
        case 142: // cot
            ret = 1.0/Math.tan(ev((ContentBox) cur.getChild(1), variable));
            break;
        case 143: { // sinh
            double num = ev((ContentBox) cur.getChild(1), variable);
            ret = .5*(Math.exp(num)-Math.exp(-num));
            break;
        }
        case 144: { // cosh
            double num = ev((ContentBox) cur.getChild(1), variable);
            ret = .5*(Math.exp(num)+Math.exp(-num));
            break;
        }
        case 145: { // tanh
            double num = ev((ContentBox) cur.getChild(1), variable);
            // For |num| above about 710, Math.exp overflows to Infinity and this quotient becomes
            // Infinity/Infinity = NaN, which is reported as an error.
            ret = (Math.exp(num)-Math.exp(-num))/(Math.exp(num)+Math.exp(-num));
            break;
        }            
        case 149: // arcsin
            ret = Math.asin( ev((ContentBox) cur.getChild(1), variable));
            break;
        case 150: // arccos
            ret = Math.acos( ev((ContentBox) cur.getChild(1), variable));
            break;
        case 151: // arctan
            ret = Math.atan( ev((ContentBox) cur.getChild(1), variable));
            break;
        case 128: // ln
            ret = Math.log( ev((ContentBox) cur.getChild(1), variable));
            break;
        case 129: // log
            // With a logbase child, the base is its child 0 and the argument is child 2. Log base
            // 2 of 8 is ln 8 / ln 2 = 3; without logbase the base is 10, so log 1000 = 3.
            if (((ContentBox) cur.getChild(1)).name.equals("logbase")) {
                ret = Math.log( ev((ContentBox) cur.getChild(2), variable))
                      / Math.log( ev((ContentBox) cur.getChild(1).getChild(0), variable));
            } else {
                ret = Math.log( ev((ContentBox) cur.getChild(1), variable)) / Math.log(10);
            }
            break;            
        case 115: // exp
            ret = Math.exp( ev((ContentBox) cur.getChild(1), variable));
            break;            
        case 192: // abs
            ret = Math.abs( ev((ContentBox) cur.getChild(1), variable));
            break;            
        case 127: // root
            // With a degree child, the degree's value is its child 0 and the radicand moves to
            // child 2. A cube root of -8 is Math.pow(-8, 0.333...) = NaN, which is then reported
            // as an error.
            if ( ((ContentBox) cur.getChild(1)).name.equals("degree")) 
                ret = Math.pow( ev(
                                   (ContentBox) cur.getChild(2)
                                   , variable
                                   )
                                , 1d/ev(
                                           (ContentBox) cur.getChild(1).getChild(0)
                                           , variable)
                );
            else 
                ret = Math.sqrt( ev((ContentBox) cur.getChild(1), variable));
            break;

        default:
            // The relation keywords 101 to 105 are not handled here, so a relation has to be
            // stripped by getInequalityType before the expression can be evaluated.
            throw new EvaluationException(this, "Function not implemented in evaluator");
        }
        //A NaN result is reported as an evaluation error.
        if(Double.isNaN(ret)) {
            throw new EvaluationException(this,
                                          "NaN when evaluating "+contentfn.name+" at "+variable);
        }
        return ret;
    }

///////////////////////////
//  Private functions
///////////////////////////
    /**
    *	Call this to handle an error message, make it the local error
    *	message, and print it.
    *	@param String errorMsg The message from the error.
    */
    private void handleError(String errorMsg) {
        this.errorMsg = errorMsg;
        if(printErrors) System.out.println(this.errorMsg);
        return;
    }
    
////////////////
//  Test methods
////////////////
    public void setPrintErrors(boolean pe) {
        printErrors = pe;
    }

    static class EvaluationException extends Exception {
        private final Evaluator evaluator;
        public EvaluationException(Evaluator parentEvaluator, String msg) {
            super(msg);
            evaluator = parentEvaluator;
        }
    }
}
