package com.brabetor.gui.task;

/**
 * Class LoopTask
 * 
 * 
 */
public abstract class LoopTask extends Task {

	/** wait delay */
	private long waitDelay = 1000;
	
	/**
	 * 
	 * @param waitDelay
	 */
	public void setWaitDelay(long waitDelay){
		// Negative delays become 0, meaning no pause between passes.
		if(waitDelay < 0){
			waitDelay = 0;
		}
		this.waitDelay = waitDelay;
	}
	
    /**
     * The loop method to implement,
     * return true to run again, false to stop...
     * @return
     */
    public abstract boolean loop();
    
    /**
     * Called when the task is finished
     */
    public abstract void finished();
    
    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
    	// Listeners get taskRun only after the loop and finished() have completed.
    	this._loop();
    	super.run();
    }

    /**
     * Runs loop() until it returns false, ignoring interruptions, then calls finished().
     */
    private void _loop(){
    	try {
	    	do{
	    		try {
					// An interrupt during loop() or sleep restarts this loop instead of ending it,
					// so only loop() returning false or an unchecked exception stops the task.
					while(loop()){
							Thread.sleep(this.waitDelay);
					}
					break;
				} catch (InterruptedException e) {}
	    	}while(true);
    	} finally{
    		// Runs even when loop() throws, so the stopper is always notified.
    		finished();
    	}
    }

 

}
