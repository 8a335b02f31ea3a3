/*
 * Decides whether this copy has a usable license by reading a key file in the user's home
 * directory and checking the key through License. Evaluation builds keep one key line and create a
 * key one month ahead when the file is missing. Other builds keep key, name and organization lines
 * and fall back to a modal KeyInputDialog, which fills this object through its setters and calls
 * updateKeyFile. getLicenseStatus(String) must run before updateKeyFile, because it sets the key
 * file path.
 */
package welmefen.license;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Calendar;

import welmefen.util.ApplicationInfo;
import welmefen.util.VersionInfo;

public class Key
{
    private static boolean evaluationFlag = VersionInfo.getEvaluationFlag();
    private static String evalStatusLine= 
        "This copy of WebEQ is an unlicensed evaluation edition.";
    private String keyString = "";
    private String nameString = "";
    private String orgString = "";
    private String evalString = "";
    private static int IN_COOKIE = 853973;
    private static int OUT_COOKIE = 115572;
             
    /**
     * Set only by getLicenseStatus(String); updateKeyFile writes to whatever path is stored here.
     */
    private String keyFile;
    public static final int LICENSE_INVALID = 0;
    public static final int LICENSE_EXPIRED = 1;
    public static final int LICENSE_OK = 2;
    
    private int licenseStatus;
    private boolean evalKeyFlag = true;
    

    public int getLicenseStatus()
    {
        // The evaluation flag picks the file name, so evaluation and full builds read different
        // files in the same home directory.
        String keyFile = ApplicationInfo.USER_HOME;
        if (!keyFile.endsWith(ApplicationInfo.FILE_SEPARATOR))
        {
            keyFile += ApplicationInfo.FILE_SEPARATOR;
        }

        if (evaluationFlag)
        {
            keyFile += "_dsevts-35";
            return getLicenseStatus(keyFile);
        }
        else
        {
            keyFile += ".webeqrc-35";
            return getLicenseStatus(keyFile);
        }
    }

    public int getLicenseStatus(String str)
    {
        keyFile = str;

        try {
            // Read from the key file
            FileInputStream fos = new FileInputStream(keyFile);
            InputStreamReader isr = new InputStreamReader(fos);

            BufferedReader inStream = new BufferedReader(isr);
            
            // An evaluation key file holds one line whose first eight characters are read as year,
            // month and day for the expiry message; a shorter line leaves evalString unchanged.
            if ( evaluationFlag )
            {
                String yr,mo,dy;

                keyString = inStream.readLine();

                if ( keyString == null)
                    keyString = "";

                if ( keyString.length() >= 8 )
                {
                    yr = keyString.substring(0,4);
                    mo = keyString.substring(4,6);
                    dy = keyString.substring(6,8);
                    
                    evalString = "This evaluation edition expires on "+mo+"/"+dy+"/"+yr+".";
                }
            }
            else
            {
                // Full key files hold key, name and organization on three lines, the order
                // updateKeyFile writes them; a missing line becomes "".
                keyString= inStream.readLine();
                nameString = inStream.readLine();
                orgString = inStream.readLine();

                if ( nameString == null)
                    nameString = "";
                if ( orgString == null)
                    orgString = "";
                if ( keyString == null)
                    keyString = "";
            }
        } catch (FileNotFoundException e) {
                   
            if ( evaluationFlag )
            {
                initializeEvalKey(keyFile);
                // the new key's expiry, as a key read from the file gives it
                evalString = "This evaluation edition expires on " + keyString.substring(4,6) + "/"
                    + keyString.substring(6,8) + "/" + keyString.substring(0,4) + ".";
            }
            else 
                initializeKey();
        } catch (IOException e) {
        }

        // Evaluation builds return the raw check; a full build goes on to reject evaluation keys
        // and may prompt once more.
        licenseStatus = getLStatus();
        if ( evaluationFlag ) return licenseStatus;

         // evalKeyFlag was just set inside getLStatus, so an evaluation key counts as invalid in a
         // full build even when it is current.
         if (evalKeyFlag)
            licenseStatus =  LICENSE_INVALID;
        if (licenseStatus != LICENSE_OK)
        {
            // Only one retry: the dialog is modal, so it has closed before the key is checked
            // again, and a second failure is returned to the caller.
            initializeKey();
            licenseStatus = getLStatus();
        }
        
        return licenseStatus;
    }

    /**
     * Maps License's answers to the status codes: not valid gives LICENSE_INVALID, valid but not
     * current gives LICENSE_EXPIRED, valid and current gives LICENSE_OK. Any cookie other than
     * OUT_COOKIE after either check also gives LICENSE_INVALID.
     */
    private int getLStatus()
    {
        int returnCode = LICENSE_INVALID;
        License key = new License(keyString,IN_COOKIE);
        key.setCookie(IN_COOKIE);

        // Side effect read later by getLicenseStatus(String).
        evalKeyFlag = key.keyIsEval();
        boolean valid = key.keyIsValid();

        if (key.getCookie() != OUT_COOKIE)
            return LICENSE_INVALID;
        if (valid)
        {
            boolean current = key.keyIsCurrent();
            if ((key.getCookie() != OUT_COOKIE))
                return LICENSE_INVALID;

            if (!current)
                returnCode = LICENSE_EXPIRED;
            else
                returnCode = LICENSE_OK;
        }
         
        return returnCode;
    }

    public static String getStatusLine()
    {
        // Empty for full builds, so callers can show the result without checking the edition.
        String evalString = "";

        if (evaluationFlag)
            evalString = evalStatusLine;
        
        return evalString;
    }    

    private void initializeEvalKey(String pathString)
    {
        License license = new License(IN_COOKIE);

        Calendar cal = Calendar.getInstance();
        // Calendar rolls the month over, so a date in December gives a key for January of the next
        // year.
        cal.add(Calendar.MONTH, 1); // add one month from today.

        license.setKeyFromCalendarAndString( cal, "DSEval");
        keyString = license.getKey();

        try
        {
            // Write errors are ignored; the key is still used in memory for this run, and since no
            // file exists the next run creates a new one.
            PrintStream ostr = new PrintStream(new FileOutputStream(pathString));
            ostr.println(keyString);
            ostr.close();
        } catch (Exception e) {}
    }

    private void initializeKey()
    {
        new License(IN_COOKIE);

        Frame f = new Frame();
        // A new, never-shown Frame acts as the owner of the modal dialog.
        KeyInputDialog krd = new KeyInputDialog(f,this);

        krd.setLocation(200,200);		
        // show() on a modal dialog blocks until the dialog is hidden, so the entered strings are
        // already stored when this returns.
        krd.show();
    }

    public void setKeyString (String str) 
    {
        keyString = str;
    }

    public String getKeyString ()
    {
        return keyString;
    }
    public void setNameString (String str) 
    {
        nameString = str;
    }

    public String getNameString ()
    {
        return nameString;
    }
    
    public void setOrgString (String str) 
    {
        orgString = str;
    }

    public String getOrgString ()
    {
        return orgString;
    }

    public boolean isEvalEdition () 
    {
        return evaluationFlag;
    }
    public String getEvalString ()
    {
        return evalString;
    }

    /**
     * The local keyString shadows the field, so this only reads a file and does not change this
     * object. On any open or read failure it returns the text "Keyfile not found" instead of a
     * key.
     */
    public String loadKeyString(String keyFile)
    {
        String keyString = "";

        try {
            // Read from the file specified in keyFile
            FileInputStream fos = new FileInputStream(keyFile);
            InputStreamReader isr = new InputStreamReader(fos);
            BufferedReader inStream = new BufferedReader(isr);

            keyString = inStream.readLine();

            if ( keyString == null)
                keyString = "";

        } catch (FileNotFoundException e) {
            return "Keyfile not found";
        }
        catch (IOException e) {
            return "Keyfile not found";
        }

        return keyString;
    }
    
    /**
     * Writes the three lines in the order getLicenseStatus(String) reads them for full builds;
     * write errors are ignored.
     */
    public void updateKeyFile()
    {
        try
        {
            PrintStream ostr = new PrintStream
                (new FileOutputStream(keyFile));
            ostr.println(keyString);
            ostr.println(nameString);
            ostr.println(orgString);
            ostr.close();
        } catch (Exception e) {}
    }


}
