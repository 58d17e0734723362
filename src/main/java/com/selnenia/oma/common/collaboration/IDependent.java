package com.selnenia.oma.common.collaboration;

public interface IDependent
{
	
	/*
	 * paramaters for handleNotification
	 * value of the current state of notification as initiated by the collaborator, 
	 * or a pointer to the collaborator object that gives access to the state. 
	 * 
	 * For most applications, the presumption will be that, unlike it does in the Observer-Subject pattern 
	 * (which implies one observer per observable), the collaborator in Collaborator-Dependent (which implies many dependent to one collaborator) 
	 * will make its state available to all of its dependents. Therefore, the amount of information actually sent to dependents will be minimal because 
	 * the whole object being observed is finally made available. That is a decided contrast to heavyweight models 
	 * (e.g., driver-based systems such as standard traffic mapping functions).
	 */
	public void handleNotification(ICollaborator collaborator, INotification notification);
	
}
