package com.selnenia.oma.common.collaboration;

//marker interface
public interface INotification
{
	
}
