package com.adobe.logging;

///////////////////////////////////////////////////////////////////////////////
//
//  AdobeLogManagerImpl
//
//  Log manager that hands out JBoss-backed AdobeLogger instances.
//


public class AdobeLogManagerImpl extends AdobeLogManager
{
    // Warn when this JAR is deployed on WebLogic or WebSphere.
    static {
	// Reading system properties can throw SecurityException; the check is then skipped so that
	// loading this class never fails.
	try {
	    if (System.getProperty("weblogic.Name")!=null ||
		System.getProperty("was.install.root")!=null) {
		System.err.println("*** Incorrect JAR for this AppServer ***");
	    }
	} catch (SecurityException e) {
	    // system properties not readable; skip the check
	}
    }

    protected AdobeLogger createAdobeLogger (String name,String resourceBundleName)
    {
        return new AdobeLoggerImpl (name, resourceBundleName);
    }

}
