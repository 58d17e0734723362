package unnamed;

public class DependencyThreadHolder{
    /* The thread named "DependencyThread" that runs the runnable */
    public Thread thread = null;
    public Runnable runnable = null;

    /*
     * Constructor will take the handle to "run"  method
     */
    public DependencyThreadHolder(Runnable run){
        runnable  = run ;
    }

	 public void startThread(){ 
		if (thread == null){
			thread = new Thread(runnable,"DependencyThread");
			thread.start();
		}
	}
    /* Waits for the started thread to finish, then clears it
     */
    public void waitForThread(){
        if(thread != null){
           try{
           thread.join(); 
           }catch(InterruptedException ex){}
        }
        thread= null;
   }
}
