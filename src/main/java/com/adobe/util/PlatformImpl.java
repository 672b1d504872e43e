package com.adobe.util;

import org.jboss.iiop.CorbaORB;
import org.omg.CORBA.ORB;

/**
 * PlatformImpl is the JBoss concrete implementation of Platform.
 */

public class PlatformImpl extends Platform {
    private ORB orb=null;

    /**
     * Synchronized so that concurrent first calls still fetch the ORB once and share one instance.
     */
    public synchronized ORB getOrb() {
        if (orb==null) {
            orb = CorbaORB.getInstance();
        }
        return orb;
    }

}
