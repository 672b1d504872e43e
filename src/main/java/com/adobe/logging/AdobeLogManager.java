/*
 * Caches loggers by name, creating each through the subclass on first request with no resource
 * bundle.
 */
package com.adobe.logging;

import java.util.HashMap;

///////////////////////////////////////////////////////////////////////////////
//
//  AdobeLogManager
//
//  Hands out one AdobeLogger per name; the peer subclass creates them.
//

public abstract class AdobeLogManager
{
    private final HashMap loggers = new HashMap();

    synchronized AdobeLogger getAdobeLogger (String name)
    {
	AdobeLogger logger = (AdobeLogger)loggers.get(name);
	// Synchronized lookup and insert, so concurrent callers for one name get the same instance.
	if (logger == null) {
	    logger = createAdobeLogger(name, null);
	    loggers.put(name, logger);
	}
	return logger;
    }

    protected abstract AdobeLogger createAdobeLogger (String name,String resourceBundleName);
}
