package com.adobe.logging;

import java.util.logging.Level;

/**
 * <code>MsgSet</code> is the base of the classes that define a
 * package's messages; it names the levels those messages are logged at.
 *
 * @see         Msg1
 */
public abstract class MsgSet {

    public static final Level SEVERE = Level.SEVERE;

    public static final Level INFO = Level.INFO;

}
