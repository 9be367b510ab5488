/*
 * An icon-only access button that owns an OpenResultAction. It passes selection updates to the
 * action and reports the action's access level as its own.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.utils.JAccessButton;
import com.brabetor.resources.IconsResource;

public class OpenResultButton extends JAccessButton
{
    private final OpenResultAction openResultAction;

    public OpenResultButton(MoAccess moAccess, boolean isRightReadOnly) {
        super("", IconsResource.getImageIcon("result.default"));
        this.openResultAction = new OpenResultAction(moAccess, isRightReadOnly);
        // Text is cleared after setAction so the button stays icon-only. The tooltip carries the
        // label.
        setAction(openResultAction);
        setToolTipText(
                ATRResource.getStringWithEllipse("view.results"));
        setText("");
        setEnabled(false);
        setName("resultButton");
    }

    public void updateState(ManagedObject treatmentExecMo, Integer templateTypeId) {
        openResultAction.updateState(treatmentExecMo, templateTypeId, this);
    }

    @Override
    public Access getAccess() {
        return openResultAction.getAccess();
    }
}
