/*
 * Wraps another MoFunctor and hands a managed object on to it only after the user confirms removal
 * in a dialog shown over the given parent component.
 */
package com.brabetor.client.di.transco;

import com.brabetor.client.dialogs.RemoveConfirmationDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;

import javax.swing.JComponent;

/**
 * Asks for confirmation before passing the mo on to the wrapped functor.
 */
class ConfirmationDeletion implements MoFunctor {
    private final MoFunctor functor;
    private final JComponent parent;
    private final MoDescriptionHandler descriptionHandler;

    ConfirmationDeletion(MoFunctor functor, JComponent parent, MoDescriptionHandler descriptionHandler) {
        this.functor = functor;
        this.parent = parent;
        this.descriptionHandler = descriptionHandler;
    }

    @Override
    public void accept(ManagedObject mo) {
        boolean sure = RemoveConfirmationDialog.requestConfirmation(parent, mo.getObjectType(), descriptionHandler);
        // If the user declines, the method returns and the wrapped functor never receives the
        // object.
        if (!sure) {
            return;
        }

        functor.accept(mo);
    }
}
