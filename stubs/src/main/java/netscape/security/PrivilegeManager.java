/*
 * Stand-in for the browser's security API (netscape.security), which a plain
 * desktop JVM does not have. There is no browser sandbox here, so every
 * privilege that is asked for is granted.
 */
package netscape.security;

public class PrivilegeManager {
    public static void enablePrivilege(String target) {
    }
}
