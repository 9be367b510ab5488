package com.brabetor.gui.task;

import com.brabetor.LocaleManager;

import java.util.Date;

/**
 * Class TimeTask
 * 
 *
 */
public class TimeTask extends LoopTask {

    /** wait delay : Default is one minute */
    public static int waitDelay = 60*1000;
	
	/** date */
	private final Date date = new Date();	
	
	/** Locale manager */
	private final LocaleManager localeManager = LocaleManager.getInstance();
		
	/**
	 * Reused buffer cleared each pass, so the message holds only the current time.
	 */
	private final StringBuffer message = new StringBuffer();
	
	/** stopper */
	private final Stopper stopper;
	
	/**
	 * Constructor TimeTask
	 * @param stopper
	 */
	public TimeTask(final Stopper stopper) {
		super();
		
		this.stopper = stopper;
		// Read at construction; later changes to the static affect only new tasks.
		setWaitDelay(waitDelay);
	}
	
	/**
	 * @see LoopTask#loop()
	 */
	@Override
	public boolean loop() {	
		//update date	
		this.date.setTime(System.currentTimeMillis());				
		
		//update task message
		message.delete(0, message.length());
		// Because setMessage skips equal strings, listeners are notified only when the formatted
		// time text changes.
		message.append(localeManager.formatDateTime(date));
		setMessage(message.toString());
		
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
