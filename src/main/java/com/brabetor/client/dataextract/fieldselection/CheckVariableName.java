/*
 * Listens for edits of a selected field's variable name and runs VariableChecker over the whole
 * set. On any result other than OK it clears the name and shows, in an error dialog titled with
 * the field's display name, the GUI message whose key that result carries.
 */
package com.brabetor.client.dataextract.fieldselection;

import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIResource;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;

import java.awt.Component;

public class CheckVariableName implements MoUpdateListener {
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final Component component;

    public CheckVariableName(MoSet moSet, MoDescriptionHandler descriptionHandler, Component component) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.component = component;
    }

    @Override
    public void moUpdated(ManagedObject mo, Field field, Object value) {
        // Edits to any other field are ignored, so the check runs only when the variable name
        // itself changes.
        if (!DEGfxFormatSelectedFieldType.VARIABLE_NAME.equals(field)) {
            return;
        }
        VariableChecker.Result check = VariableChecker.check(moSet, mo);
        // Every non-OK result is handled the same way, and the result only chooses the message
        // key.
        if (VariableChecker.Result.OK != check) {
            // Invalid name is cleared before the error is shown
            moSet.update(mo.getKey(), DEGfxFormatSelectedFieldType.VARIABLE_NAME, null);
            MessageDialog.showMessageErrorDialog(component, descriptionHandler.getName(DEGfxFormatSelectedFieldType.VARIABLE_NAME), GUIResource.getMessage(check.getKey(), new Object[0]));
        }
    }
}
