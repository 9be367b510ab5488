package com.brabetor.client.utils.recorder;

/**
 * Strategy deciding, before an action such as closing, whether pending changes are saved; a true
 * result means the caller must abort that action.
 */
public interface DataChangedRecorder
{

	/**
	 * Demande d'enregistrement des données
	 * @param frame la frame
	 * @return <code>true</code> si l'action doit etre annule, sinon <code>false</code>
	 */
	boolean record(DataChangedProvider frame);
	
}
