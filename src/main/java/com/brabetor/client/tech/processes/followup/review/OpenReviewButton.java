/*
 * Icon-only button that owns its own OpenReviewAction and forwards to it. updateState passes the
 * execution together with this button, so the action can enable or disable both at once, and
 * getAccess reports the access the action last computed.
 */
package com.brabetor.client.tech.processes.followup.review;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.utils.JAccessButton;
import com.brabetor.resources.IconsResource;

public class OpenReviewButton
        extends JAccessButton
{

    private final OpenReviewAction openReviewAction;

    public OpenReviewButton(final MoAccess moAccess, final boolean isRightReadOnly)
    {
        super("", IconsResource.getImageIcon("action.followup"));
        openReviewAction = new OpenReviewAction(moAccess, isRightReadOnly);
        setAction(openReviewAction);

        setToolTipText(ATRResource.getStringWithEllipse("open.review"));
        // Clears any label so the button shows only its icon, and starts disabled to match the
        // action.
        setText("");
        setEnabled(false);
        setName("resultButton");
    }

    public void updateState(final ManagedObject treatmentExecMo)
    {
        openReviewAction.updateState(treatmentExecMo, this);
    }

    @Override
    public Access getAccess()
    {
        return openReviewAction.getAccess();
    }

}
