package com.adobe.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.jboss.logging.Logger;

///////////////////////////////////////////////////////////////////////////////
//
//  AdobeLoggerImpl
//  An AdobeLogger that forwards java.util.logging records to a JBoss Logger.
//

final class AdobeLoggerImpl extends AdobeLoggerImplBase
{
    // The JBoss logger that receives all output.
    final Logger delegate;

    AdobeLoggerImpl (String name,String resourceBundleName)
    {
        super (name, resourceBundleName);
	delegate = Logger.getLogger(name);
    }

    /**
     * Levels above _INFO are always reported loggable, whatever the delegate's configuration.
     */
    public boolean checkLoggable(java.util.logging.Level level) {
	int lev = level.intValue();
	// The thresholds are tested in ascending order, so each branch covers only the band above the
	// previous one.
	if (lev <= _FINEST)
	    return delegate.isTraceEnabled();
	if (lev <= _FINE)
	    return delegate.isDebugEnabled();
	if (lev <= _INFO)
	    return delegate.isInfoEnabled();
	return true;
    }

    /**
    * Log a LogRecord.
    * <p>
    * Formats the message with its parameters and, for FINE and lower
    * levels, prefixes it with the source class and method name.
    * @param record the LogRecord to be published
    */
    protected void logImpl (LogRecord record)
    {
        String msg = fastFormat (record.getMessage(), record.getParameters());
        Level l = record.getLevel();
	String mthdName = record.getSourceMethodName();
	// The class and method prefix applies only at FINE and below and only when a method name is
	// present. A null class name prints as "null".
	if (l.intValue()<=_FINE && mthdName!=null) {
	    msg = new StringBuffer()
		.append(record.getSourceClassName()).append('.')
		.append(mthdName).append(' ').append(msg)
		.toString();
	}
	logImpl(l,msg,record.getThrown());
    }

    // Maps the JDK level onto the matching JBoss logger method.
    private void logImpl (java.util.logging.Level level, String msg,
				Throwable thrown)
    {
	// The bands match checkLoggable, with one more split: up to _WARNING goes to warn and anything
	// above goes to error.
	int lev = level.intValue();
	if (lev <= _FINEST) {
	    if (thrown!=null) {
		delegate.trace(msg,thrown);
	    } else {
		delegate.trace(msg);
	    }
	    return;
	}
	if (lev <= _FINE) {
	    if (thrown!=null) {
		delegate.debug(msg,thrown);
	    } else {
		delegate.debug(msg);
	    }
	    return;
	}
	if (lev <= _INFO) {
	    if (thrown!=null) {
		delegate.info(msg,thrown);
	    } else {
		delegate.info(msg);
	    }
	    return;
	}
	if (lev <= _WARNING) {
	    if (thrown!=null) {
		delegate.warn(msg,thrown);
	    } else {
		delegate.warn(msg);
	    }
	    return;
	}
	if (thrown!=null) {
	    delegate.error(msg,thrown);
	} else {
	    delegate.error(msg);
	}
    }
}
