/*
 * A text-less results button driven by OpenResultAction, whose access rights it delegates to that
 * action.
 */
package com.brabetor.attrib.client.panels.check.returnconsistency;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.utils.JAccessButton;
import com.brabetor.resources.IconsResource;

public class OpenResultButton extends JAccessButton {
    private final OpenResultAction openResultAction;

    public OpenResultButton(OpenResultAction viewResultAction) {
        super("", IconsResource.getImageIcon("result.default"));
        this.openResultAction = viewResultAction;
        // Swing's setAction copies the action's properties onto the button, so the text is cleared
        // afterwards to keep an icon-only button that shows only its tooltip.
        setAction(viewResultAction);
        setToolTipText(ATRResource.getStringWithEllipse("view.results"));
        setText("");
        setEnabled(false);
        setName("resultButton");
    }

    @Override
    public Access getAccess() {
        return openResultAction.getAccess();
    }
}
