/*
 * Holds the custom permission name string used for the push service.
 */
package com.talrovo.cometolife;

public final class Manifest {
    public static final class permission {
        public static final String cometolife = "getui.permission.GetuiService.com.lefe.cometolife";
    }
}
