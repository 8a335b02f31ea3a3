/*
 * Stand-in for the installer host's custom action API, which can't be had here.
 * An action is created by the host (see installhost.ActionRunner), which then
 * calls install with a proxy of the installer's variables.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {
    public abstract void install(InstallerProxy ip) throws InstallException;

    public abstract void uninstall(UninstallerProxy ip) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
