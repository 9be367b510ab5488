package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.attrib.client.panels.reporting.JDialogWindowAdapter;
import com.brabetor.attrib.client.panels.reporting.ReportingMainPanel;
import com.brabetor.attrib.client.panels.reporting.generation.wizard.GenerationWizardDialog;
import com.brabetor.attrib.client.panels.reporting.utils.ReportingPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.icon.OverlayIcon;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Generation creation action.
 * 
 */
public class AddGenerationAction extends MoOpenFrameAction {

    /** MoAccess. */
    private final MoAccess moAccess;
    /** MoSelectionHandler. */
    private final MoSelectionHandler selectionHandler;
    /** Reporting panel. */
    private final ReportingMainPanel reportingMainPanel;

    /**
     * constructor
     * 
     * @param moAccess
     *            MOAccess
     * @param selectionHandler
     *            MoSelectionHandler
     * @param reportingMainPanel
     *            panneau
     */
    public AddGenerationAction(final MoAccess moAccess, final MoSelectionHandler selectionHandler,
            final ReportingMainPanel reportingMainPanel) {
        super();
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.reportingMainPanel = reportingMainPanel;

        /* Initialisation de l'action. */
        putValue(NAME, ATRResource.getStringWithEllipse("reporter.generation.create"));
        putValue(SMALL_ICON,
		 new OverlayIcon(IconsResource.getImageIcon("generation"), new ImageIcon[] { IconsResource
                .getImageIcon("new") }));
        putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("reporter.generation.create"));
        putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("reporter.generation.create"));

        // The action is enabled for users holding either the expert or the standard generation
        // right; one of the two is enough.
        AccessFactory accessFactory = AccessFactory.init(moAccess, moAccess.getLocale());
        /* Initialisation des droits. */
        this.changeAccess(accessFactory.or(
                accessFactory.accessible(TechUnitRightType.GENERATION_EXPERT),
                accessFactory.accessible(TechUnitRightType.GENERATION_STANDARD)));
    }

    /**
     * Appui sur le bouton.
     */
    @Override
    public void actionPerformed() {
        ManagedObject lastTemplateMo =
                selectionHandler.getLastSelectedMo(RepTemplateType.INSTANCE);
        // No template selected: the button does nothing and shows no message.
        if (lastTemplateMo == null) {
            return;
        }

        /* Si ce n'est pas un modele Birt ou Vrs, on affiche un message. */
        if (!isBirtOrVrsTemplate(lastTemplateMo)) {
            // Only Birt and Vrs templates can start the wizard; any other template type gets the
            // deprecation error instead.
            MessageDialog.showMessageErrorDialog(reportingMainPanel,
                    ATRResource.getString("error"), ATRResource.getString("bo.deprecated"));
            return;
        }

        // The wizard needs the owning Frame; this cast assumes the panel's root is a Frame,
        // otherwise it throws ClassCastException.
        Frame frame = (Frame) SwingUtilities.getRoot(reportingMainPanel);
        /*
         * Instanciation de l'assistant de creation de generation.
         */
        GenerationWizardDialog dialog =
                new GenerationWizardDialog(moAccess, lastTemplateMo, frame);

        dialog.setLocationRelativeTo(reportingMainPanel);
        // Must be modal so that setVisible below blocks until the wizard closes and the cancel
        // checks read final state.
        dialog.setModal(true);

        /*
         * On veut savoir si on appuie sur Annuler, donc on attache un WindowListener.
         */
        JDialogWindowAdapter windowAdapter = new JDialogWindowAdapter();
        // Closing with the window button is not seen by the dialog's own cancel flag, so the
        // adapter records it separately.
        dialog.addWindowListener(windowAdapter);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        dialog.setVisible(true); /* Attention l'affichage est bloquant. */

        /*
         * Si l'operation n'a pas ete annulee, on valide l'assistant.
         */
        try {
            // Either flag means the user cancelled, so nothing is committed.
            if (dialog.isCanceled() || windowAdapter.isCanceled()) {
                return;
            }
            // Commit runs only after the dialog is closed; any failure is reported on the
            // reporting panel rather than thrown.
            dialog.commit();
        } catch (final Exception ex) {
            ReportingPanelUtils.processOperationError(reportingMainPanel, ex);
        }
    }

    /**
     * Indique si le modele selectionne est de type Birt ou Vrs.
     * 
     * @param repTemplateMo
     *            MO du modele
     * @return true si le modele selectionne est de type Birt ou Vrs
     */
    private boolean isBirtOrVrsTemplate(final ManagedObject repTemplateMo) {
        // Compares the template type id from both sides so a null id simply yields false.
        return TTemplateTypeType.MO_BIRT.getId().equals(
                repTemplateMo.get((Field) RepTemplateType.TEMPLATE_TYPE_ID))
                || TTemplateTypeType.MO_VRS.getId().equals(
                        repTemplateMo.get((Field) RepTemplateType.TEMPLATE_TYPE_ID));
    }
}
