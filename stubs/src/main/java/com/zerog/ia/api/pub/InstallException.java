/*
 * Stand-in for the installer host's custom action API: the failure an action
 * may report to the host.
 */
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
}
