/*
 * Numbers tree nodes after the user confirms in a yes/no dialog. Both the enabling rule and the
 * numbering work come from an ActionFunctor. The functor's isEnabled is consulted in
 * specificallyEnabled and again in isEnabled. Its process runs only on a Yes answer.
 */
package com.brabetor.client.classification.mo.actions.edition;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.ActionFunctor;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class NumberNodeAction extends MoAction {

    private final ActionFunctor actionFunctor;
    private final Component parent;

    public NumberNodeAction(MoSelectionHandler selectionHandler, Access access, ActionFunctor actionFunctor, Component parent) {
        // No object type is passed, so this action is not tied to one kind of managed object.
        super(null, selectionHandler, access);
        this.actionFunctor = actionFunctor;
        this.parent = parent;
        putValue(NAME, ATRResource.getString("NumberNodeAction.name"));
        putValue(SMALL_ICON, IconsResource.getImageIcon("number"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("NumberNodeAction.shortDescription"));
        // The accelerator comes from a resource string. KeyStroke.getKeyStroke returns null if
        // that string is not a valid key description.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(ATRResource.getString("NumberNodeAction.acceleratorKey")));
    }

    @Override
    protected boolean specificallyEnabled() {
        return actionFunctor.isEnabled();
    }

    @Override
    public boolean isEnabled() {
        // Both the inherited state and the functor must allow the action. A disabled functor turns
        // it off even when the base would enable it.
        return super.isEnabled() && actionFunctor.isEnabled();
    }

    @Override
    public void actionPerformed() {

        // showConfirmDialog returns YES_OPTION, NO_OPTION or CLOSED_OPTION. Closing the dialog
        // therefore counts as a refusal.
        int choice = JOptionPane.showConfirmDialog(parent,
                ATRResource.getString("NumberNodeAction.confirm.label"),
                ATRResource.getString("NumberNodeAction.confirm.title"),
                JOptionPane.YES_NO_OPTION);

        // Only an explicit Yes triggers the numbering.
        if (choice == JOptionPane.YES_OPTION) {
            actionFunctor.process();
        }
    }
}
