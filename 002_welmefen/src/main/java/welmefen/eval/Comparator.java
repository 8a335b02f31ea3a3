package welmefen.eval;

import java.applet.Applet;
import java.util.Random;

import welmefen.app.Handler;
import welmefen.util.VersionInfo;

public class Comparator {

    private Evaluator eval1, eval2;
    private String mml1, mml2;
    private String errorMsg;
    private boolean printErrors;

    private static final int NEVALPTS = 100;
    /**
     * The tolerance is absolute for results up to 1 in magnitude and relative to the larger
     * magnitude above that, so large results may differ by a few rounding steps.
     */
    private static final double EVALTOL = 1e-14;
    /**
     * One generator is shared by all Comparators, so each instance gets a different set of points.
     */
    private static final Random rand = new Random();
    /**
     * The points are drawn once, in init, so every compareAsFunction call on one Comparator uses
     * the same 100 points. nextDouble gives values in [0.0, 1.0), so behaviour outside that
     * interval is never sampled.
     */
    private double[] evalpts;

    /**
     * Comparator constructor using specified Handler.
     * @param handler Handler object to tell the Comparator where
     * to find HTML parameters and such.
     */
    public Comparator(Handler handler) {
       init(handler);
    }

    /**
     * Comparator constructor.  Really just a placeholder
     * for the init(Handler) call.
     */
    public Comparator() {
        // The Applet is never shown or started; it only gives Handler.setParameters something to
        // read from.
        Applet phonyapplet = new Applet();
        Handler handler = new Handler();
        handler.setParameters(phonyapplet);
        init(handler);
    }

    /**
        Initializes the Comparator as the constructor does.
        Not really useful outside of the constructor call,
        but here it is.
        @param handler The Handler object for the Comparator.
    */
    private void init(Handler handler) {
        eval1 = new Evaluator(handler);
        // The evaluators' own printing is turned off so each error is printed at most once, by
        // handleError here, with the "Expression 1 - " or "Expression 2 - " prefix.
        eval1.setPrintErrors(false);
        eval2 = new Evaluator(handler);
        eval2.setPrintErrors(false);
        errorMsg = "";
        printErrors = true;
        evalpts = new double[NEVALPTS];
        for(int i=0;i<evalpts.length;i++) {
            evalpts[i] = rand.nextDouble();
        }
        return;
    }

    /**
        Sets the MathML strings on which the comparisons will be done.
        @param mml1 String representing MathML 1
        @param mml2 String representing MathML 2
    */
    public void setMathML(String mml1, String mml2) {
        this.mml1 = mml1;
        this.mml2 = mml2;
    }
    
    /**
     * Tells whether a call on any of the 
     * "compareAs..." methods will actually return the comparison
     * results or if there is an error.
     * @return True only if the comparison can be done.
     */
    public boolean canCompare() {
        // && short-circuits, so errorMsg ends up holding the first failing check's message. Each
        // later check re-runs the ones before it, so both strings are parsed twice here.
        boolean compareCannotCompare =
            canCompareAsString() && 
            canCompareAsContent() && 
            canCompareAsFunction()
            ;
        return compareCannotCompare;
    }
    
    /**
     * Says whether the two MathML strings are non-empty.
     * @return True if the two MathML strings are not empty.
     */
    public boolean canCompareAsString() {
        // Only empty strings are rejected here; a null reference passes, because "".equals(null)
        // is false.
        if("".equals(mml1) || "".equals(mml2)) {
             String fn = "Error comparing: empty MathML string";
             handleError(fn);
             return false;
         }
         // A successful check clears errorMsg, so getError() describes only the most recent check.
         errorMsg = "";
         return true;
    }
    
    /**
     * Says whether the two MathML strings can be turned into 
     * their respective content MathML forms and compared
     * as content MathML.
     * @return True whether the comparison can be done as content MathML.
     */
    public boolean canCompareAsContent() {
       if(!canCompareAsString()) {
           return false;
       }
       
       // First get the first string into the Evaluator.
       eval1.setMathML(mml1);
       
       if (!eval1.getError().equals("")) {
           String fn = "Expression 1 - " + eval1.getError();
           handleError(fn);
           return false;
       }

       // Now the second.
       eval2.setMathML(mml2);
       
       if (!eval2.getError().equals("")) {
           String fn = "Expression 2 - " + eval2.getError();
           handleError(fn);
           return false;
       }
       
       // Got through it, success.
       errorMsg = "";
       return true;
    }
    
    /**
     * Says whether the two MathML expressions can be evaluated.
     * If true is returned, then a call to compareAsFunction() will
     * return normally.
     */
    public boolean canCompareAsFunction() {
       if(!canCompareAsContent()) {
           return false;
       }
       
       // Check that we can evaluate the first one.
       if (!eval1.canEvaluate()) {
           String fn = "Expression 1 - " + eval1.getError();
           handleError(fn);
           return false;
       }

       // Now the second.
       if (!eval2.canEvaluate()) {
           String fn = "Expression 2 - " + eval2.getError();
           handleError(fn);
           return false;
       }

       // Got through it, success.
       errorMsg = "";
       return true;
    }
    
    /**
        Returns a message describing the last error that occurred.
        Not much use for calls outside of constructors and changes
        to the MathML.
        @return String describing the last error that occurred, or an
        empty string ("") if no error has occurred.
    */
    public String getError() {
        return errorMsg;
    }

    /**
    * Returns the version number for the Comparator.
    * @return String representation of the WebEQ version number.
    */
    public String getVersion(){
        return VersionInfo.getVersion();
    }
    
    /**
        Compares as a String, exactly.
        @return True only if trim(s1).equals(trim(s2)), where s1 and
        s2 are the two MathML as Strings.
    */
    public boolean compareAsString() {
        if(canCompareAsString()) {
            // Only leading and trailing whitespace is ignored; whitespace or attribute order
            // inside the markup still counts.
            return mml1.trim().equals(mml2.trim());
        }
        return false;
    }

    /**
        Compares as Content MathML.  Here we put in the values as
        Strings and get in return Strings representing the normalized
        content MathML expressions for each one.  We compare those.
        @return True only if trim(c1).equals(trim(c2)), where c1 and
        c2 are the the content MathML representations of the two MathML Strings.
        If false, that may be due to an error.  
    */
    public boolean compareAsContent() {
       if(canCompareAsContent()) {
           // Both evaluators were just re-parsed by canCompareAsContent, so their content trees
           // are set when this line runs.
           return eval1.getContentMathML().trim().equals(eval2.getContentMathML().trim());
       }
       return false;
    }
    
    /**
        Compares as a function.  
        Makes sure each MathML expression is convertible into 
        content MathML.  Then 100 random values are chosen for x, 
        and each set of content MathML for each
        expression is evaluated at that x value.  For this return
        to be true, each evaluation must agree with the other to
        within a pre-specified tolerance.
        If a false is returned, it may be due to an error.
        @return True only if each expression produces the same values at
        100 randomly generated x values to within a certain tolerance.
    */
    public boolean compareAsFunction() {
        if(canCompareAsFunction()) {
            for(int i=0;i<evalpts.length;i++) {
                // The first point where the two results differ by more than the tolerance returns
                // false; the remaining points are not evaluated.
                double v1 = eval1.evalAt(evalpts[i]);
                double v2 = eval2.evalAt(evalpts[i]);
                double scale = Math.max(1.0, Math.max(Math.abs(v1), Math.abs(v2)));
                
                if(v1 != v2 && (Double.isNaN(v1) != Double.isNaN(v2)
                        || Math.abs(v1 - v2) > EVALTOL * scale
                        || Double.isInfinite(scale))) {
                    return false;
                }
            }
            // All points gave results within the bound, so return true.
            return true;
        }
        return false;
    }    

    //////////////////
    // Private Methods
    //////////////////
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

    
    //////////////////
    // Test methods
    /////////////////
    
    public void setPrintErrors(boolean pe) {
        printErrors = pe;
    }
}
