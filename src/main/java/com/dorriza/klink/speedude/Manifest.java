/*
 * Nested constant class holding one permission name string, MAPS_RECEIVE.
 */
package com.dorriza.klink.speedude;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.VertexVerveInc.GPSLocator.permission.MAPS_RECEIVE";
    }
}
