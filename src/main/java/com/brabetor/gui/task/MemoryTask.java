package com.brabetor.gui.task;

/**
 * Class MemoryTask
 * 
 * 
 */
public class MemoryTask extends LoopTask {

    private final Stopper stopper;

    /** wait delay : Default is 30 secondes*/
    public static long waitDelay = 30 * 1000;

    /**
     * Constructor MemoryTask
     * 
     * @param stopper
     */
    public MemoryTask(Stopper stopper) {
        super();
        // The static value is read at construction; changing it later affects only tasks created
        // afterwards.
        setWaitDelay(waitDelay);
        this.stopper = stopper;
    }
	
	/**
	 * @see LoopTask#loop()
	 */
	@Override
	public boolean loop() {	
		// Pings listeners with no new progress or message, so they can refresh on each pass.
		fireTaskProgress();
		
		//return true to loop again, false to stop
		return !stopper.shouldStop();
	}

	/**
	 * @see LoopTask#finished()
	 */
	@Override
	public void finished() {
		stopper.finished();
	}

}
