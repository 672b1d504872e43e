package com.adobe.util;

import com.adobe.logging.AdobeLogger;
import com.adobe.service.ConnectionFactory;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;

// Used by Utilities.serviceLookup() when the object it finds in JNDI
// is not a com.adobe.service.ConnectionFactory but does have a no-arg
// getConnection() method, which is then invoked reflectively.
class ConnectionFactoryReflectionWrapper implements ConnectionFactory {
    private static final AdobeLogger logger = AdobeLogger.getAdobeLogger(ConnectionFactoryReflectionWrapper.class);

    private Object _target;

    private Method _method;

    /**
     * The getConnection() method is looked up once, here. A target without a public no-arg
     * getConnection() fails construction with an UndeclaredThrowableException wrapping
     * NoSuchMethodException.
     */
    ConnectionFactoryReflectionWrapper(Object target) {
	_target = target;
	try {
	    _method = _target.getClass().getMethod("getConnection");
	} catch (NoSuchMethodException e) {
	    throw new UndeclaredThrowableException(e);
	}
    }

    public Object getConnection() throws RemoteException {
	try {
	    // Method.invoke wraps whatever the target throws in the checked InvocationTargetException.
	    // So the target's own runtime exceptions reach the logged branch, and only errors raised
	    // by invoke itself are rethrown as they are.
	    return _method.invoke(_target);
	} catch (Exception e) {
	    if (e instanceof RuntimeException) {
		throw (RuntimeException) e;
		// Anything else is unexpected
	    } else {
		logger.log(e, UtilMsg.AN_UNEXPECTED_EXCEPTION_WHILE, "resolving a new connection to an Adobe Service");
		throw new UndeclaredThrowableException(
		    e, "An unexpected exception while resolving a new "
		    + "connection to an Adobe Service.");
	    }
	}
    }
}
