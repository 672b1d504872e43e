package com.adobe.util;

import com.adobe.logging.Msg1;
import com.adobe.logging.MsgSet;

/**
 * <code>UtilMsg</code> defines the exception messages for the
 * com.adobe.util package.
 *
 * @see         Msg
 * @see         AdobeLogger
 */
public abstract class UtilMsg extends MsgSet {

    /**
     * Callers pass one string, which fills {0}, e.g. "getting encoded KeyPass".
     */
    public static final Msg1 AN_UNEXPECTED_EXCEPTION_WHILE =
	new Msg1("UTIL001", SEVERE, 
		 "Unexpected exception while {0}");

    public static final Msg1 THREAD_APPARENTLY_HUNG =
	new Msg1("UTIL501", INFO, 
		 "Thread apparently hung: {0}");

}
