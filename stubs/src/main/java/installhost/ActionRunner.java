/*
 * Stand-in for the installer host's part, which can't be had here: it creates
 * a custom action by class name, hands it the installer variables given as
 * NAME=value arguments, runs its install and prints its install status message.
 *
 * usage: java installhost.ActionRunner <action class> [NAME=value ...]
 */
package installhost;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;

import java.util.Hashtable;

public class ActionRunner {
    public static void main(String[] args) throws Exception {
        Hashtable variables = new Hashtable();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            variables.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        CustomCodeAction action = (CustomCodeAction) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        action.install(new InstallerProxy(variables));
        System.out.println("install status: " + action.getInstallStatusMessage());
        System.exit(0);
    }
}
