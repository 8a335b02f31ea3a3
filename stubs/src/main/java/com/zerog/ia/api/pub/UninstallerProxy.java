/*
 * Stand-in for the installer host's custom action API: what an action sees
 * during uninstall. The project's actions use nothing of it.
 */
package com.zerog.ia.api.pub;

public class UninstallerProxy {
}
