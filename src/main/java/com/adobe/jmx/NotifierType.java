package com.adobe.jmx;

/**
 * A kind of notification sent by a DynamicImpl. Creating one adds it to
 * its source, whose MBeanInfo then lists the notification class and type.
 */
public abstract class NotifierType
{
	protected NotifierType(DynamicImpl source, String type)
	{
		this.source = source;
		this.type = type;
		source.addNotifier(this);
	}

	public String getNotificationType()
	{
		return type;
	}

	abstract Class getNotificationClass();

	static long currentTime()
	{
		return System.currentTimeMillis();
	}

	protected final DynamicImpl source;
	private final String type;
}
