package com.brabetor.client.utils.recorder;

import java.awt.Component;

/**
 * Source of edited data for a recorder: reports pending changes, commits them, and gives the
 * component used as dialog parent.
 */
public interface DataChangedProvider
{

	/**
	 * Indique s'il y a des données modifiées
	 * @return <code>true</code> si des données ont été modifié, sinon <code>false</code> 
	 */
	boolean hasDataModified();

	/**
	 * Permet de commiter les modifications
	 * @return <code>true</code> si les modifications ont été prise en compte, sinon <code>false</code>
	 */
	boolean commitChanges();

	/**
	 * Retourne le component correspondant
	 * @return le component
	 */
	Component getComponent();
	
	
}
