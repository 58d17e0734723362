package com.selnenia.oma.common.collaboration;

public interface ICollaborator
{
  //Dependent makes itself a dependent of the Collaborator in order
  //to receive notifications
  public void addDependent(IDependent dependent);   
  
  public void removeDependent(IDependent dependent);
  
  //Collaborator calls notify in order to send notifications to its dependents
  public void notify(INotification notification);
  	
}
