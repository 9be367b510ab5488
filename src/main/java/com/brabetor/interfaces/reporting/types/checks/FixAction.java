/*
 * Serializable action with an error type that runs against a MoAccess and reports whether it was
 * executed.
 */
package com.brabetor.interfaces.reporting.types.checks;

import com.brabetor.core.mo.MoAccess;

import java.io.Serializable;

public interface FixAction extends Serializable {

	public int getErrorType();

	public void run(MoAccess moAccess);

	public boolean wasExecuted();

}
