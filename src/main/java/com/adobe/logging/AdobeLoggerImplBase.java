/*
 * Base for the concrete loggers. isLoggable and log(LogRecord) both defer to checkLoggable, and
 * only records that pass are handed to logImpl. The integer constants hold the numeric values of
 * four standard levels. fastFormat substitutes numbered placeholders by plain string scanning.
 */
package com.adobe.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;

///////////////////////////////////////////////////////////////////////////////
//
//  AdobeLoggerImplBase
//  Routes the java.util.logging entry points to checkLoggable and logImpl.
//

abstract class AdobeLoggerImplBase extends AdobeLogger
{
    static final int _FINEST = Level.FINEST.intValue();
    static final int _FINE = Level.FINE.intValue();
    static final int _INFO = Level.INFO.intValue();
    static final int _WARNING = Level.WARNING.intValue();

    AdobeLoggerImplBase (String name,String resourceBundleName)
    {
        super (name, resourceBundleName);
    }

    public abstract boolean checkLoggable (Level level);

    protected abstract void logImpl (LogRecord record);

    public boolean isLoggable (Level level)
    {
	return checkLoggable(level);
    }

    public void log (LogRecord record)
    {
	if (checkLoggable(record.getLevel())) {
	    logImpl(record);
	}
    }

    /**
     * Fills {0}, {1}, ... with the parameters; other text is kept as it is.
     */
    static String fastFormat (String msg,Object[] params)
    {
	// With nothing to substitute, the text comes back unchanged, null included.
	if (msg == null || params == null || params.length == 0) {
	    return msg;
	}
	StringBuffer buf = new StringBuffer();
	int pos = 0;
	int open;
	// Example: "a {1} {x} {0" with params [p, q] gives "a q {x} {0". {1} is filled. {x} is not a
	// number, so it is copied. The unclosed brace ends the loop, and the rest is appended as is.
	while ((open = msg.indexOf('{', pos)) >= 0) {
	    int close = msg.indexOf('}', open);
	    if (close < 0) {
		break;
	    }
	    buf.append(msg.substring(pos, open));
	    String index = msg.substring(open + 1, close);
	    int i = -1;
	    try {
		i = Integer.parseInt(index);
	    } catch (NumberFormatException e) {
		// not a parameter reference
	    }
	    // Negative or out-of-range indices, such as {-1} or {5} with two params, keep the
	    // placeholder text.
	    if (i >= 0 && i < params.length) {
		buf.append(params[i]);
	    } else {
		buf.append(msg.substring(open, close + 1));
	    }
	    pos = close + 1;
	}
	buf.append(msg.substring(pos));
	return buf.toString();
    }
}
