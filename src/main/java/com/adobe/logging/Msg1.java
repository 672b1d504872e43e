package com.adobe.logging;

import java.util.logging.Level;

/**
 * A message with one parameter: its id, the level it is logged at and
 * its text, in which the parameter fills {0}.
 */
public class Msg1 {

    final String id;
    final Level level;
    final String text;

    public Msg1 (String id, Level level, String text)
    {
	this.id = id;
	this.level = level;
	this.text = text;
    }
}
