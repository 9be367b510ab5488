/*
 * Backs the result button. It starts disabled with a default icon. updateState, called for each
 * selected execution, builds an OpenResultsVisitor through TreatmentDefinitionType.visit, and from
 * it sets the enabled state, the access level and the icon on both the action and the given
 * button. actionPerformed opens the results through the last visitor built and shows any exception
 * in an ExceptionDialog.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.tech.processes.utils.FrameProviderFactory;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.icons.TreatmentIconsRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.utils.AccessProvider;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.taskFunctor.BrabetorTaskFunctorRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class OpenResultAction extends CustomAbstractAction implements
        AccessProvider
{

    /**
     * When true, the action and the button stay disabled whatever the visitor supports.
     */
    private final boolean isRightReadOnly;
    private final MoAccess moAccess;
    private OpenResultsVisitor openResultsVisitor;
    /**
     * FULL until a supported execution is selected, and reset to FULL whenever the visitor does
     * not support the definition.
     */
    private Access access = Access.FULL;

    public OpenResultAction(MoAccess moAccess, boolean isRightReadOnly) {
        putValue(Action.SHORT_DESCRIPTION,
                ATRResource.getStringWithEllipse("view.results"));
        putValue(Action.LONG_DESCRIPTION,
                ATRResource.getStringWithEllipse("view.results"));
        putValue(Action.SMALL_ICON,
                IconsResource.getImageIcon("result.default"));

        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        setEnabled(false);
    }

    /**
     * Returns quietly if no execution has been selected yet, because no visitor exists.
     */
    public void actionPerformed() {
        try {
            if (openResultsVisitor == null) {
                return;
            }
            openResultsVisitor.open();
        } catch (Exception e1) {
            ExceptionDialog.showException(e1);
        }
    }

    /**
     * The icon is chosen in steps: the default results icon, then the treatment-type icon if a
     * compliant task functor exists, then the visitor's icon when templateTypeId is null, and
     * finally EMPTY_ICON if the result is null. Example: the process panel passes null, so the
     * visitor's icon always decides there.
     */
    public void updateState(ManagedObject treatmentExecMo,
            Integer templateTypeId, JButton openResultButton) {
        ImageIcon icon = IconRepository.DEFAULT_RESULTS;

        if (treatmentExecMo != null) {

            Integer treatmentDefId = treatmentExecMo
                    .get(TreatmentExecType.TREATMENT_DEF_ID);

            TaskFunctor taskFunctor = BrabetorTaskFunctorRepository
                    .getTreatmentTypeCompliant(treatmentDefId, templateTypeId);

            if (taskFunctor != null) {
                icon = TreatmentIconsRepository
                        .getResultIcon(taskFunctor.getTreatmentType());
            }

            openResultsVisitor = new OpenResultsVisitor(treatmentExecMo,
                    new FrameProviderFactory(), moAccess);

            TreatmentDefinitionType.visit(treatmentDefId, openResultsVisitor);

            boolean isSupported = openResultsVisitor.isSupported();

            access = !isSupported ? Access.FULL : openResultsVisitor
                    .getAccess(moAccess);

            if(templateTypeId==null) {
                icon = openResultsVisitor.getResultIcon();
            }

            setEnabled(!isRightReadOnly && isSupported);

            // The button's own enabled flag is set as well as the action's, so both agree.
            openResultButton.setEnabled(!isRightReadOnly && isSupported);
        } else {
            setEnabled(false);
            openResultButton.setEnabled(false);
        }

        ImageIcon currentIcon = icon == null ? IconRepository.EMPTY_ICON : icon;
        putValue(Action.SMALL_ICON, currentIcon);
        openResultButton.setIcon(currentIcon);
    }

    @Override
    public Access getAccess() {
        return access;
    }
}
