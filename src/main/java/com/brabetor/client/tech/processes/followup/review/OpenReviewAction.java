/*
 * Drives the open-review command for one treatment execution. updateState must run before the
 * action can do anything: it builds an OpenReviewVisitor for the execution and dispatches it over
 * the execution's treatment definition type. From the visitor's answer it sets this action's
 * enabled flag, the given button's enabled flag and the access level that getAccess reports.
 * actionPerformed then asks that same visitor to open the review and shows any exception in a
 * dialog.
 */
package com.brabetor.client.tech.processes.followup.review;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.tech.processes.utils.FrameProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.utils.AccessProvider;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.resources.IconsResource;

import javax.swing.JButton;

public class OpenReviewAction
        extends CustomAbstractAction
        implements AccessProvider
{

    /**
     * When true, the action and the button stay disabled whatever the execution's state.
     */
    private final boolean isRightReadOnly;
    private final MoAccess moAccess;
    /**
     * Null until the first updateState call with a non-null execution, and kept from the last such
     * call even after a null execution disables the action.
     */
    private OpenReviewVisitor openReviewVisitor;
    private Access access = Access.FULL;

    public OpenReviewAction(final MoAccess moAccess, final boolean isRightReadOnly)
    {
        putValue("ShortDescription", ATRResource.getStringWithEllipse("open.review"));
        putValue("LongDescription", ATRResource.getStringWithEllipse("open.review"));
        putValue("SmallIcon", IconsResource.getImageIcon("action.followup"));

        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;

        // Starts disabled until updateState has seen a finished, supported execution.
        setEnabled(false);
    }

    @Override
    public void actionPerformed()
    {
        try
        {
            if (openReviewVisitor == null)
                return;
            openReviewVisitor.open();
        }
        catch (final Exception e1)
        {
            ExceptionDialog.showException(e1);
        }
    }

    public void updateState(final ManagedObject treatmentExecMo, final JButton openReviewService)
    {
        if (treatmentExecMo != null)
        {
            final Integer treatmentDefId = treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID);
            final boolean isFinished = treatmentExecMo.get(TreatmentExecType.EXEC_END_DATE) != null;
            openReviewVisitor = new OpenReviewVisitor(treatmentExecMo, FrameProvider.REVIEW_FOLLOWUP);
            TreatmentDefinitionType.visit(treatmentDefId, openReviewVisitor);
            final boolean isSupported = openReviewVisitor.isSupported();
            // An unsupported definition type reports FULL access without asking the visitor.
            access = !isSupported ? Access.FULL : openReviewVisitor.getAccess(moAccess);

            setEnabled(!isRightReadOnly && isSupported && isFinished);
            openReviewService.setEnabled(!isRightReadOnly && isSupported && isFinished);
        }
        else
        {
            setEnabled(false);
            openReviewService.setEnabled(false);
        }
    }

    @Override
    public Access getAccess()
    {
        return access;
    }

}
