/*
 * Stand-in for the browser's security API (com.ms.security): the permission
 * names that the code asserts. See PolicyEngine.
 */
package com.ms.security;

public class PermissionID {
    public static final PermissionID SYSTEM = new PermissionID();
    public static final PermissionID UI = new PermissionID();
}
