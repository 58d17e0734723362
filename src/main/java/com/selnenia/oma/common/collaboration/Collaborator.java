package com.selnenia.oma.common.collaboration;

import java.util.Vector;

/**
 * Dependents are held in registration order and notified in that order.
 */
public class Collaborator  implements ICollaborator
{
	//these should all be available to all collaborator sub-classes
  	public Vector			m_vDependents	= new Vector();

 	
	/**
	 * Matches by identity, not equals, so adding the same object twice is ignored.
	 */
	public  void addDependent(IDependent dependent) 
	{
		// Vector is implemented using a growable array 
		//   and is synchronized.  However, they do not 
		//   belong together.
		synchronized(m_vDependents)
		{
	    	for(int i=0; i < m_vDependents.size(); i++) 
	    	{
	      		if(dependent == m_vDependents.elementAt(i))
	    		{
	    	  		return;
	            }
	      	}
	    	m_vDependents.addElement(dependent);
		}
    }
  	
    public  void removeDependent(IDependent dependent) 
    {
    	synchronized(m_vDependents)
    	{
	    	// Since add refuses duplicates, at most one entry matches.
	    	for(int i=0; i < m_vDependents.size(); i++) 
	    	{
		        if(dependent == m_vDependents.elementAt(i))
		        {
		        	m_vDependents.removeElementAt(i);
	        	}
	      	}
    	}
  	}

  	/**
  	 * The list lock is held during every callback, so other threads adding or removing dependents
  	 * wait until notification ends.
  	 */
  	public  void notify(INotification notification)
  	{
  		synchronized(m_vDependents)
  		{
	    	for(int i=0; i < m_vDependents.size(); i++) 
	    	{
	    		((IDependent)m_vDependents.elementAt(i)).handleNotification(this, notification);
	    	}
  		}
  	}
}
