package com.adobe.jmx;

import javax.management.Notification;

public class Notifier extends NotifierType
{
	public Notifier(DynamicImpl source, String type)
	{
		super(source, type);
	}

	Class getNotificationClass()
	{
		return Notification.class;
	}

	/**
	 * Sends a notification of this notifier's type with the given message and user data.
	 */
	public void fire(String message, Object userData)
	{
		Notification n = new Notification(getNotificationType(), source,
			source.getNextEventSeqNumber(), currentTime(), message);
		n.setUserData(userData);
		source.sendNotification(n);
	}
}
