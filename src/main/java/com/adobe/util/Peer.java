/*
 * Builds a peer class name from a base type, loads it through the base type's own class loader,
 * and returns a new instance; any failure becomes an UndeclaredThrowableException.
 */
package com.adobe.util;

import java.lang.reflect.UndeclaredThrowableException;

public final class Peer {
    // We only have static methods; don't allow instantiation
    private Peer() {
    }

    public static Object getFactory(Class base) {
	try {
	    // For example, com.adobe.util.Platform names the nested class
	    // com.adobe.util.PlatformImpl$Factory.
	    return base.getClassLoader().loadClass(base.getName()+"Impl$Factory").newInstance();
	} catch (Exception e) {
	    throw new UndeclaredThrowableException(e, "Can't load peer class "+base.getName()+"Impl$Factory");
	}
    }

    public static Object getSingleton(Class base) {
	try {
	    // Platform.UTIL relies on this, so Platform resolves to PlatformImpl.
	    return base.getClassLoader().loadClass(base.getName()+"Impl").newInstance();
	} catch (Exception e) {
	    throw new UndeclaredThrowableException(e, "Can't load peer class "+base.getName()+"Impl");
	}
    }
}
