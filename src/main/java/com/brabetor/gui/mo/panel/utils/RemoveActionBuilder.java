/*
 * Builds a Swing action that deletes the selected managed objects of one object type. The action
 * listens to that type's selection. A single selection enables it unless the context is read-only
 * or the update functor refuses. A multiple selection enables it only when multiple deletions are
 * allowed. When run, it asks for confirmation unless that is turned off, then passes each selected
 * object to a MoFunctor: by default a DeleteMoFunctor on the MoSet, or the CheckAndDeleteMoFunctor
 * set up by withCheck.
 */
package com.brabetor.gui.mo.panel.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

public class RemoveActionBuilder {
    public static final String NAME = "RemoveButton";
    private final ObjectType objectType;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final boolean isRightReadOnly;
    private final Component parent;
    /**
     * Null until withCheck, withCustomMoFunctor or getRemoveAction sets it. cascadeDeleteOn needs
     * withCheck's functor here, so withCheck has to come first. A later withCustomMoFunctor
     * discards it together with its cascades.
     */
    private MoFunctor customMoFunctor;
    /**
     * Only governs enabling on multi-selection events; actionPerformed deletes every last-selected
     * object either way.
     */
    private boolean multipleDeletions = false;
    /**
     * A resource key, resolved through ATRResource when the action is built.
     */
    private String customKeyLabel;
    /**
     * A resource key, not the message text; it is resolved through ATRResource when confirming.
     */
    private String customConfirmationMessage;

    /**
     * Consulted only on single-selection events, where it can keep the action disabled for a given
     * object.
     */
    private JMoButton.Functor updateFunctor = JMoButton.Functor.NULL;
    private boolean withDeletionConfirmation = true;

    private RemoveActionBuilder(ObjectType objectType, MoSelectionHandler selectionHandler, MoSet moSet, boolean isRightReadOnly, Component parent) {
        this.objectType = objectType;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.isRightReadOnly = isRightReadOnly;
        this.parent = parent;
    }

    public static RemoveActionBuilder init(ObjectType objectType, MoPanelContext panelContext, Component parent) {
        return new RemoveActionBuilder(objectType, panelContext.getSelectionHandler(), panelContext.getMoSet(), panelContext.isReadOnly(), parent);
    }

    /**
     * Same as the panel-context variant, but takes the collaborators directly.
     */
    public static RemoveActionBuilder init(ObjectType objectType, MoSelectionHandler selectionHandler, MoSet moSet, boolean isRightReadOnly, Component parent) {
        return new RemoveActionBuilder(objectType, selectionHandler, moSet, isRightReadOnly, parent);
    }

    public RemoveActionBuilder withCheck(MoAccess moAccess, ObjectTypesRepository objectTypesRepository) {
        customMoFunctor = new CheckAndDeleteMoFunctor(moAccess, moSet, parent, objectTypesRepository);
        return this;
    }

    public RemoveActionBuilder withCustomMoFunctor(MoFunctor customMoFunctor) {
        this.customMoFunctor = customMoFunctor;
        return this;
    }

    public RemoveActionBuilder withCustomKeyLabel(String customKeyLabel) {
        this.customKeyLabel = customKeyLabel;
        return this;
    }

    public RemoveActionBuilder withCustomConfirmationMessage(String customConfirmationMessage) {
        this.customConfirmationMessage = customConfirmationMessage;
        return this;
    }

    public RemoveActionBuilder withMultipleDeletions() {
        multipleDeletions = true;
        return this;
    }

    public RemoveActionBuilder withNoDeletionConfirmation() {
        this.withDeletionConfirmation = false;
        return this;
    }

    /**
     * Defaults are written into the builder's own fields, so they persist for later calls. Each
     * call creates a new action that adds its own selection listener.
     */
    public RemoveAction getRemoveAction() {
        if (customMoFunctor == null) {
            customMoFunctor = new DeleteMoFunctor(moSet, true);
        }
        // A null or empty label falls back to the standard remove key.
        if (StringUtils.isEmpty(customKeyLabel)) {
            customKeyLabel = "button.Remove";
        }
        return new RemoveAction();
    }

    public RemoveActionBuilder cascadeDeleteOn(ObjectType targetObjectType, LinkField targetLinkField) {
        // Only a CheckAndDeleteMoFunctor can take cascade targets. Any other functor, or none yet,
        // raises InvalidCodeException.
        if (customMoFunctor instanceof CheckAndDeleteMoFunctor) {
            ((CheckAndDeleteMoFunctor) customMoFunctor).addCascadeDeleteOn(targetObjectType, targetLinkField);
        } else {
            throw new InvalidCodeException("'cascadeOn()' must be used with 'withCheck()' method.");
        }
        return this;
    }

    public RemoveActionBuilder withUpdateFunctor(JMoButton.Functor updateFunctor) {
        this.updateFunctor = updateFunctor;
        return this;
    }

    /**
     * As an inner class it reads the builder's fields. The label key is read at construction. The
     * update functor and the multi-deletion flag are read at each selection event. The
     * confirmation settings and the functor are read at each action.
     */
    public class RemoveAction extends CustomAbstractAction {
        RemoveAction() {
            super(
                    ActionInfoBuilder.init().withLabel(ATRResource.getString(customKeyLabel))
                            .withTooltip(ATRResource.getString(customKeyLabel))
                            .withHelpDescription(ATRResource.getString(customKeyLabel))
                            .withIcon(IconsResource.getImageIcon("button-delete")).get()
            );
            selectionHandler.addListener(objectType, new MoSelectionListener() {
                @Override
                public void moSelected(ManagedObject mo) {
                    // A null object disables the action.
                    setEnabled(mo != null && !isRightReadOnly && updateFunctor.shouldEnabled(mo));
                }

                @Override
                public void mosSelected(ManagedObject[] mos) {
                    // Example: with two objects selected, the action is enabled only if
                    // withMultipleDeletions was called. An empty array disables it.
                    setEnabled(multipleDeletions && mos != null && mos.length > 0 && !isRightReadOnly);
                }
            });
            // Starts disabled until a selection event arrives.
            setEnabled(false);
        }

        @Override
        public void actionPerformed() {
            // Works from the handler's last selection, not the event argument; nothing happens
            // when that selection is empty.
            ManagedObject[] selectedMos = selectionHandler.getLastSelectedMos(objectType);
            if (selectedMos == null || selectedMos.length == 0) return;
            if (withDeletionConfirmation) {
                String info;
                // The message is chosen in this order: the custom key first, then a plural text
                // for several objects, then a confirmation naming the object through the type's
                // stringifier, else a generic singular text.
                if (com.brabetor.core.util.StringUtils.isNotEmpty(customConfirmationMessage)) {
                    info = ATRResource.getString(customConfirmationMessage);
                } else {
                    if (selectedMos.length > 1) {
                        info = ATRResource.getString("do.you.really.want.to.delete.them");
                    } else {
                        MoStringifier stringifier = TypeStringifiers.getStringifier(objectType);
                        if (stringifier == null) {
                            info = ATRResource.getString("do.you.really.want.to.delete.it");
                        } else {
                            info = ATRResource.getMessage("msg.deletion.confirmation", stringifier.toString(selectedMos[0], moSet));
                        }
                    }
                }
                // OK_OPTION has the same value as YES_OPTION, so only Yes continues; No or closing
                // the dialog cancels.
                int option = JOptionPane.showConfirmDialog(parent, info, ATRResource.getString("Dialog.deletion"), JOptionPane.YES_NO_OPTION);
                if (option != JOptionPane.OK_OPTION) {
                    return;
                }
            }
            // Objects go to the functor in selection order. No exception is caught here, so a
            // failure on one object skips the rest.
            for (ManagedObject selectedMo : selectedMos) {
                customMoFunctor.accept(selectedMo);
            }
        }
    }

}
