/*
 * Wraps another MoFunctor so that each managed object is passed to it only after the user confirms
 * removal in a dialog worded for that object's type.
 */
package com.brabetor.client.dialogs;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;

import javax.swing.JComponent;

public class ConfirmationDeletion implements MoFunctor{

	private final MoFunctor functor;
	private final JComponent parent;
	private final MoDescriptionHandler descriptionHandler;
	
	public ConfirmationDeletion(final MoFunctor functor, final JComponent parent, final MoDescriptionHandler descriptionHandler) {
		this.functor = functor;
		this.parent = parent;
		this.descriptionHandler = descriptionHandler;
	}

	public void accept(final ManagedObject mo) {
		// The user is asked once per object; declining drops that object silently, and the wrapped
		// functor is never called for it.
		final boolean sure = RemoveConfirmationDialog.requestConfirmation(parent, mo.getObjectType(), descriptionHandler);
		if(!sure){
			return;
		}
		functor.accept(mo);	
	}
	
}
