package com.selnenia.oma.common.notificationnetwork;

import com.selnenia.oma.common.collaboration.INotification;

/**
 * A notification received from the network: an event name and its data.
 */
public class NotificationNetwork implements INotification
{
	private String eventName;
	private String notificationData;

	public NotificationNetwork(String eventName, String notificationData)
	{
		this.eventName = eventName;
		this.notificationData = notificationData;
	}

	public String getEventName()
	{
		return eventName;
	}

	public String getNotificationData()
	{
		return notificationData;
	}
}
