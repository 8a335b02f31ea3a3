package welmefen.eval;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;

import welmefen.app.Handler;
import welmefen.util.AlertBox;
import welmefen.util.VersionInfo;

/**
 * 	This Applet acts as a wrapper class for the WebEQ evaluation and comparison
 * 	utilities.  These utilities are the Evaluator and Comparator classes.
 * 	Both rely on the other classes in welmefen.*.
 */
public class ServiceProvider extends Applet {

    static final String EVALUATOR = "evaluator";
    static final String COMPARATOR = "comparator";
    /**
     * Static, so it is shared by every instance in the VM. Only getService writes it, and only on
     * failure; a later successful request leaves the earlier message in place.
     */
    static String errorMsg = "ok";
    private Handler handler;
    
    /**
    * 	Applets need to have an init() method, even one that specifies default behavior.
    */
    public void init() {
        super.init();
        boolean evaluation = VersionInfo.getEvaluationFlag();
        if (evaluation == true) {
            if (!getCodeBase().toString().startsWith("file") &&
                !getCodeBase().toString().startsWith("http://localhost")) {
                String msg =
                    "This evaluation version of the browser controls can only be run locally.  The control will not work.";
                AlertBox ab = new AlertBox(getFrame(this), "Evaluation not running locally", msg);
                ab.setBounds(getBounds().x + 100, getBounds().y + 200, 600, 125);
                ab.show();
                // Returning here leaves handler null, so a later getService passes null to the
                // Evaluator or Comparator constructor.
                stop();
                return;
            }

        }

        this.handler = new Handler();
        handler.setParameters(this);
        
        VersionInfo.setWebEQVersionInfo(0);
    	return;
    }
    
    /**
        Sole function of this Applet class, returns only the services listed
        in the constants above.
    */
    public Object getService(String name) {
        // Matching ignores case and surrounding spaces, so " Evaluator " is accepted; a null name
        // throws NullPointerException.
        if(name.trim().toLowerCase().equals(EVALUATOR)) {
            // Each request returns a new instance; nothing is cached.
            return new Evaluator(handler);
        }
        if(name.trim().toLowerCase().equals(COMPARATOR)) {
            return new Comparator(handler);
        }
        errorMsg = "Service requested was none of evaluator|comparator";
        return null;
    }
    
    /**
     * Returns the last error that took place when calling methods
     * in this class.
     * @return Human-readable message returned about the last error
     * that took place when calling methods in this class, or "ok"
     * if there was no error.
     */
    public String getError() {
        return errorMsg;
    }
    
    /**
    * Returns the version number for WebEQ.
    * @return String representation of the WebEQ version number.
    */
    public String getVersion(){
        return VersionInfo.getVersion();
    }
    
    /* Private method used for the evaluation version of the control. */
    private static Frame getFrame(Applet applet) {
        Frame frame = null;
        Component comp = applet;
        // The parent chain is climbed to the first Frame; the result is null when the applet sits
        // in none.
        while (frame == null && comp != null) {
            if (comp instanceof Frame)
                frame = (Frame)comp;
            comp = comp.getParent();
        }
        return frame;
    }

}
