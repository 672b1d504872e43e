/*
 * Sends JMX attribute-change notifications from a DynamicImpl source. Each typed fire overload
 * boxes its values and supplies a type label, then hands off to the five-argument fire. That
 * method stamps the notification with the source's next sequence number and currentTime(), then
 * sends it through the same source.
 */
package com.adobe.jmx;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;

public class AttributeChangeNotifier extends NotifierType
{
	public AttributeChangeNotifier(DynamicImpl source)
	{
		super(source, AttributeChangeNotification.ATTRIBUTE_CHANGE);
	}

	Class getNotificationClass()
	{
		return AttributeChangeNotification.class;
	}

	public void fire(String attributeName, String oldValue, String newValue)
	{
		fire(attributeName, "String", oldValue, newValue, null);
	}

	public void fire(String attributeName, int oldValue, int newValue)
	{
		fire(attributeName, "Integer", new Integer(oldValue), new Integer(newValue),
			null);
	}

	public void fire(String attributeName, long oldValue, long newValue)
	{
		fire(attributeName, "Long", new Long(oldValue), new Long(newValue), null);
	}

	public void fire(String attributeName, boolean oldValue, boolean newValue)
	{
		fire(attributeName, "Boolean", new Boolean(oldValue), new Boolean(newValue),
			null);
	}

	public void fire(String attributeName, Object oldValue, Object newValue)
	{
		// Takes the simple class name of oldValue, or of newValue when oldValue is null, e.g.
		// "java.lang.Double" becomes "Double".
		String type = (oldValue != null ? oldValue : newValue).getClass().getName();
		// At least one of oldValue and newValue must be non-null, or the getClass call above
		// throws NullPointerException.
		type = type.substring(type.lastIndexOf('.') + 1);
		fire(attributeName, type, oldValue, newValue, null);
	}

	public void fire(String attributeName, String attributeType, Object oldValue,
		Object newValue, String message)
	{
		// Each notification takes a fresh sequence number from the source, so every call advances
		// the source's counter.
		Notification n = new AttributeChangeNotification(source, source
			.getNextEventSeqNumber(), currentTime(), message, attributeName,
			attributeType, oldValue, newValue);
		source.sendNotification(n);
	}
}
