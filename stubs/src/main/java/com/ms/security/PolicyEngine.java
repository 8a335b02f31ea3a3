/*
 * Stand-in for the browser's security API (com.ms.security), which a plain
 * desktop JVM does not have. There is no browser sandbox here, so every
 * permission that is asserted is granted.
 */
package com.ms.security;

public class PolicyEngine {
    public static void assertPermission(PermissionID id) {
    }
}
