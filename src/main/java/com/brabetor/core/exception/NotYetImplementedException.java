/*
 * Unchecked exception marking functionality that is not implemented. The optional functionality
 * name is put in front of a fixed notice text.
 */
package com.brabetor.core.exception;

public class NotYetImplementedException extends RuntimeException {

	public NotYetImplementedException() {
		super("Functionnality Not Yet Implemented !!!\n A vous de jouer !");
	}
	
	public NotYetImplementedException(String functionnality) {
		super(functionnality + " Not Yet Implemented !!!\n A vous de jouer !");
	}
}
