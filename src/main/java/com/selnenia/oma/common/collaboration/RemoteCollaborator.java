package com.selnenia.oma.common.collaboration;

import unnamed.DependencyThreadHolder;

/**
 * A background thread registers, then forwards each received index to the dependents as a
 * notification until waitForNotification returns -1.
 */
public abstract class RemoteCollaborator extends Collaborator implements Runnable
{
	private int notificationId = -1;
	private boolean registered = false;	//set once the thread's registerForNotification has returned
	private DependencyThreadHolder threadHolder = null;

    public RemoteCollaborator()
    {
    	threadHolder = new DependencyThreadHolder(this);
    }
	
	public void addDependent(IDependent dependent) 
	{
		// Holding the holder lock keeps adding and thread start from interleaving with a removal
		// that stops the thread.
		synchronized(threadHolder)
		{
			super.addDependent(dependent);		//prior method will block and prevent simultaneous entry into section
			threadHolder.startThread();
		}
	}
	
	//when the last dependent is removed, stop the waitForNotification loop
	public void removeDependent(IDependent dependent) 
	{
		synchronized(threadHolder)
		{
			boolean sizeZero=false;
			synchronized(m_vDependents)
			{
				super.removeDependent(dependent);
				if(m_vDependents.size()==0)
				{
					sizeZero=true;
				}
			}
			
			// Waits until run has registered so notificationId is valid before stopping. It skips
			// waiting when the holder has no thread.
			if(sizeZero)
			{
				synchronized(this)	//the id is known only once the thread has registered
				{
					while(!registered && threadHolder.thread != null)
					{
						try { wait(); } catch(InterruptedException e) {}
					}
					// Reset so a later thread must register again before a removal proceeds.
					registered = false;
				}
				stopWaitNotification(notificationId);
				threadHolder.waitForThread();	//prior method will block and prevent simultaneous entry into section
			}	
		}
		
  	}

	public void run()
	{
		synchronized(this)
		{
			try
			{
				notificationId = registerForNotification();
			}
			finally
			{
				// Set in finally so a waiting removal wakes even if registration throws.
				registered = true;
				notifyAll();
			}
		}
		
		// A negative id means registration failed, and the thread ends without waiting.
		if(notificationId >=0)
		{
			boolean bContinue = true;
		
			while(bContinue)
			{
				//the following will block on the wait
				int index = waitForNotification(notificationId);
				
				// -1 is the only exit, so waitForNotification must return it after
				// stopWaitNotification.
				if(index!=-1)
				{
					INotification notification = createNotification(index);
					
					//notify all dependents
					notify(notification);
				}
				else
				{
					bContinue = false;
				}
				
			}
		}
	}
	
	/*
	 * perform any operations needed for registering for notifications 
	 */
	public abstract int registerForNotification();
	
	/*
	 * stop waiting for notification
	 */
	public abstract void stopWaitNotification(int notificationId);
	
	/*
	 * returns index of the notification received
	 */
	public abstract int waitForNotification(int notificationId);
	
	/**
	 * Maps a received index to a notification. Called on the background thread.
	 */
	public abstract INotification createNotification(int index);
	
}
