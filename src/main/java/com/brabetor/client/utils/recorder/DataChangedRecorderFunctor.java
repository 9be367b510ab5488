package com.brabetor.client.utils.recorder;

/**
 * Callback a CancelChangedRecorder delegates to; same contract as record, where true cancels the
 * action.
 */
public interface DataChangedRecorderFunctor
{

	/**
	 * run
	 * @param frame la frame
	 * @return <code>true</code> si l'action doit etre annule, sinon <code>false</code>
	 */
	boolean run(DataChangedProvider frame);
	
}
