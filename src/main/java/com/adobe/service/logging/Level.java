/*
 * Defines a closed set of service logging levels, each tying a name, an integer and a
 * java.util.logging.Level together. The constants are the only instances, since the constructor is
 * private. The two toLevel methods turn a name or an integer back into one of those shared
 * constants and never return null. Names that don't match fall back to NOTICE, and unknown
 * integers fall back to DEBUG.
 */
package com.adobe.service.logging;

/**
 * Service logging levels.  Each level has a name (usable with
 * <code>toLevel(String)</code>), an integer value (usable with
 * <code>toLevel(int)</code>) and a corresponding
 * <code>java.util.logging.Level</code>.
 */


public class Level
{
    /**
     * Smaller values are more severe: FATAL is 0 and DEBUG is 7. OFF and ALL take the int
     * extremes, so they lie above and below every real level.
     */
    public static final int	OFF_INT =		Integer.MAX_VALUE;
    public static final int	FATAL_INT =		0;
    public static final int	ALERT_INT =		1;
    public static final int	CRITICAL_INT =		2;
    public static final int	ERROR_INT =		3;
    public static final int	WARN_INT =		4;
    public static final int	NOTICE_INT =		5;
    public static final int	INFO_INT =		6;
    public static final int	DEBUG_INT =		7;
    public static final int	ALL_INT =		Integer.MIN_VALUE;

    //----

    private static String OFF_STR      = "OFF";
    /**
     * These strings are declared above the Level constants, so static initialization assigns them
     * first. If they were moved below, the constants would be built with null names.
     */
    private static String FATAL_STR    = "FATAL";
    private static String ALERT_STR    = "ALERT";
    private static String CRITICAL_STR = "CRITICAL";
    private static String ERROR_STR    = "ERROR";
    private static String WARN_STR     = "WARN";
    private static String NOTICE_STR   = "NOTICE";
    private static String INFO_STR     = "INFO";
    private static String DEBUG_STR    = "DEBUG";
    private static String ALL_STR      = "ALL";

    //----

    public static final Level OFF =
			new Level    (OFF_INT, OFF_STR,
				      java.util.logging.Level.OFF);
    /**
     * Several levels share one JDK level. FATAL, ALERT, CRITICAL and ERROR all map to SEVERE, and
     * NOTICE and INFO both map to INFO, so jdkLevel() cannot be mapped back to a single Level.
     */
    public static final Level FATAL =
			new Level    (FATAL_INT,FATAL_STR,
				      java.util.logging.Level.SEVERE);
    public static final Level ALERT =
			new Level    (ALERT_INT,ALERT_STR,
			              java.util.logging.Level.SEVERE);
    public static final Level CRITICAL =
			new Level    (CRITICAL_INT,CRITICAL_STR,
				      java.util.logging.Level.SEVERE);
    public static final Level ERROR =
			new Level    (ERROR_INT,ERROR_STR,
				      java.util.logging.Level.SEVERE);
    public static final Level WARN =
			new Level    (WARN_INT,WARN_STR,
				      java.util.logging.Level.WARNING);
    public static final Level NOTICE =
			new Level    (NOTICE_INT,NOTICE_STR,
				      java.util.logging.Level.INFO);
    public static final Level INFO =
			new Level    (INFO_INT,INFO_STR,
				      java.util.logging.Level.INFO);
    public static final Level DEBUG =
			new Level    (DEBUG_INT,DEBUG_STR,
				      java.util.logging.Level.FINE);
    public static final Level ALL =
			new Level    (ALL_INT,ALL_STR,
				      java.util.logging.Level.ALL);

    //----

    private final String	name;
    private final int		value;
    private final java.util.logging.Level jdkLevel;
   
    private Level (int value,String name,java.util.logging.Level jdkLevel)
    {
        this.value = value;
	this.name = name;
	this.jdkLevel = jdkLevel;
    }

    //----

    // Unknown or null names map to NOTICE.
    public static Level toLevel (String sArg)
    {
	Level defaultLevel = NOTICE;

	if (sArg == null) {
	    return defaultLevel;
	}
	// Matching ignores case, so "warn" returns WARN. An unmatched name such as "TRACE" reaches the
	// NOTICE default.
	String   stringVal = sArg.toUpperCase();

	if (stringVal.equals(OFF_STR))	      return OFF;
	if (stringVal.equals(FATAL_STR))      return FATAL;
	if (stringVal.equals(ALERT_STR))      return ALERT;
	if (stringVal.equals(CRITICAL_STR))   return CRITICAL;
	if (stringVal.equals(ERROR_STR))      return ERROR;
	if (stringVal.equals(WARN_STR))	      return WARN;
	if (stringVal.equals(NOTICE_STR))     return NOTICE;
	if (stringVal.equals(INFO_STR))	      return INFO;
	if (stringVal.equals(DEBUG_STR))      return DEBUG;
	if (stringVal.equals(ALL_STR))        return ALL;
	return defaultLevel;
    }

    // Unknown values map to DEBUG.
    public static Level toLevel (int i)
    {
	// For example, toLevel(4) returns WARN, while 8 or -1 match no case and return DEBUG.
	switch (i) {
	    case OFF_INT:	    return OFF;
	    case FATAL_INT:	    return FATAL;
	    case ALERT_INT:	    return ALERT;
	    case CRITICAL_INT:	    return CRITICAL;
	    case ERROR_INT:	    return ERROR;
	    case WARN_INT:	    return WARN;
	    case NOTICE_INT:	    return NOTICE;
	    case INFO_INT:	    return INFO;
	    case DEBUG_INT:	    return DEBUG;
	    case ALL_INT:	    return ALL;
	    default:

			    return DEBUG;
	}
    }

    // Accessors

    public final String getName()
    {
	return this.name;
    }

    /**
     * Returns the same string as getName(), so toLevel(level.toString()) gives back the same
     * constant.
     */
    public final String toString()
    {
	return this.name;
    }

    public final int intValue()
    {
	return this.value;
    }

    public final java.util.logging.Level jdkLevel()
    {
	return this.jdkLevel;
    }
}
