/*
 * Checks that AdobeLogger delivers messages to the java.util.logging logger named after a class,
 * with level names such as ERROR, INFO, TRACE, DEBUG and WARN. A Capture handler replaces parent
 * handlers on that logger, so the test reads back each LogRecord's message, level and throwable.
 * Catalog messages from UtilMsg are formatted with their code prefix, and FINE-or-lower records
 * are prefixed with the calling class and method. The last test covers the service Level's string
 * and int parsing and its mapping to JDK levels.
 */
package com.adobe.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.adobe.service.logging.Level;
import com.adobe.util.UtilMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class AdobeLoggerTest {

    static class Capture extends Handler {
        final List records = new ArrayList();
        public void publish(LogRecord r) { records.add(r); }
        public void flush() { }
        public void close() { }
    }

    /**
     * Turns off parent handlers, so records go only to the returned Capture and not to the
     * console. Each test passes its own nested class, so captures never mix.
     */
    static Capture capture(Class cls) {
        Logger jul = Logger.getLogger(cls.getName());
        jul.setUseParentHandlers(false);
        Capture c = new Capture();
        jul.addHandler(c);
        return c;
    }

    static class Routed { }

    @Test
    void messagesReachTheJBossLoggerAtTheirLevel() {
        Capture c = capture(Routed.class);
        AdobeLogger logger = AdobeLogger.getAdobeLogger(Routed.class);
        // getAdobeLogger hands back the same logger on each call for a class.
        assertSame(logger, AdobeLogger.getAdobeLogger(Routed.class));

        Exception e = new Exception("boom");
        // A catalog message with an exception is logged at ERROR, with its code prefix, the
        // argument filled in and the throwable attached.
        logger.log(e, UtilMsg.AN_UNEXPECTED_EXCEPTION_WHILE, "reading");
        logger.log(UtilMsg.THREAD_APPARENTLY_HUNG, "t1");
        assertEquals(2, c.records.size());
        LogRecord error = (LogRecord) c.records.get(0);
        assertEquals("UTIL001 Unexpected exception while reading", error.getMessage());
        assertEquals("ERROR", error.getLevel().getName());
        assertSame(e, error.getThrown());
        LogRecord info = (LogRecord) c.records.get(1);
        assertEquals("UTIL501 Thread apparently hung: t1", info.getMessage());
        assertEquals(java.util.logging.Level.INFO, info.getLevel());
    }

    static class Banded { }

    @Test
    void eachLevelBandGoesToItsOwnMethodAndOffLevelsAreDropped() {
        Capture c = capture(Banded.class);
        // ALL lets the FINEST record through; otherwise the logger's inherited level would drop
        // it.
        Logger.getLogger(Banded.class.getName()).setLevel(java.util.logging.Level.ALL);
        AdobeLogger logger = AdobeLogger.getAdobeLogger(Banded.class);
        logger.finest("a {0}");
        // Parameters fill {0} and {1} while {x} stays literal, and "a {0}" without parameters is
        // left unformatted.
        logger.log(java.util.logging.Level.FINE, "b {0} {1} {x}", new Object[] { "x", "y" });
        logger.warning("c");
        logger.severe("d");
        String[] expect = { "TRACE", "DEBUG", "WARN", "ERROR" };
        assertEquals(4, c.records.size());
        for (int i = 0; i < expect.length; i++) {
            assertEquals(expect[i], ((LogRecord) c.records.get(i)).getLevel().getName());
        }
        // FINE and below carry the source class and method
        String source = AdobeLoggerTest.class.getName()
                + ".eachLevelBandGoesToItsOwnMethodAndOffLevelsAreDropped ";
        assertEquals(source + "a {0}", ((LogRecord) c.records.get(0)).getMessage());
        assertEquals(source + "b x y {x}", ((LogRecord) c.records.get(1)).getMessage());
        assertEquals("c", ((LogRecord) c.records.get(2)).getMessage());

        // At WARNING, the INFO catalog message and the fine record are dropped, leaving only "f".
        Logger.getLogger(Banded.class.getName()).setLevel(java.util.logging.Level.WARNING);
        c.records.clear();
        logger.log(UtilMsg.THREAD_APPARENTLY_HUNG, "t1");
        logger.fine("e");
        logger.warning("f");
        assertEquals(1, c.records.size());
    }

    @Test
    void serviceLevelConversions() {
        // Names match regardless of case, and an unknown name or null falls back to NOTICE.
        assertSame(Level.DEBUG, Level.toLevel("debug"));
        assertSame(Level.NOTICE, Level.toLevel("nonsense"));
        assertSame(Level.NOTICE, Level.toLevel(null));
        assertSame(Level.WARN, Level.toLevel(Level.WARN_INT));
        assertSame(Level.DEBUG, Level.toLevel(8));
        // A level's toString parses back to the same level.
        assertSame(Level.OFF, Level.toLevel(Level.OFF.toString()));
        // jdkLevel maps CRITICAL to SEVERE and DEBUG to FINE.
        assertEquals(java.util.logging.Level.SEVERE, Level.CRITICAL.jdkLevel());
        assertEquals(java.util.logging.Level.FINE, Level.DEBUG.jdkLevel());
    }
}
