/*
 * Stand-in for the installer host's custom action API: the installer's
 * variables as an action sees them during install.
 */
package com.zerog.ia.api.pub;

import java.util.Hashtable;

public class InstallerProxy {
    private Hashtable variables;

    public InstallerProxy(Hashtable variables) {
        this.variables = variables;
    }

    /**
     * Replaces each $NAME$ in text by the value of installer variable NAME;
     * a variable that is not set gives the empty string.
     */
    public String substitute(String text) {
        StringBuffer out = new StringBuffer();
        int pos = 0;
        int start;
        while ((start = text.indexOf('$', pos)) >= 0) {
            int end = text.indexOf('$', start + 1);
            if (end < 0)
                break;
            out.append(text.substring(pos, start));
            Object value = variables.get(text.substring(start + 1, end));
            if (value != null)
                out.append(value);
            pos = end + 1;
        }
        out.append(text.substring(pos));
        return out.toString();
    }
}
