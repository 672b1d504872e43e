package com.adobe.logging;

import com.adobe.util.Peer;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

///////////////////////////////////////////////////////////////////////////////
//
//  AdobeLogger
//
//  A java.util.logging Logger that logs the messages of a MsgSet.
//

public abstract class AdobeLogger extends Logger
{
    // The log manager is the peer singleton AdobeLogManagerImpl.
    private static final AdobeLogManager manager =
	(AdobeLogManager)Peer.getSingleton(AdobeLogManager.class);

    protected AdobeLogger (String name,String resourceBundleName)
    {
	super (name, resourceBundleName);
    }

    public static AdobeLogger getAdobeLogger (Class cls)
    {
	return manager.getAdobeLogger(cls.getName());
    }

    public void log (Msg1 msg,Object arg)
    {
	log(null, msg, arg);
    }

    /**
     * Logs the message's id and text at its level, with arg as {0}.
     */
    public void log (Throwable thrown,Msg1 msg,Object arg)
    {
	if (!isLoggable(msg.level)) {
	    return;
	}
	LogRecord record = new LogRecord(msg.level, msg.id + " " + msg.text);
	record.setParameters(new Object[] { arg });
	record.setThrown(thrown);
	record.setLoggerName(getName());
	log(record);
    }
}
