/*
 * Dialog for creating or editing a portfolio composition. It wraps an EditPortfolioCompoPanel, and
 * that panel does the editing and committing. The two static factories differ only in the row they
 * pass: initForCreation passes null and initForEdition passes the selected row. Both resolve the
 * parent frame from any component. The constructor stores its collaborators and then builds the
 * layout, and accept hands ATRDialog the panel's commit result.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.dialog;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.ApplyPortfolioCompoFunctor;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.EditPortfolioCompoPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

public class EditPortfolioCompoDialog extends ATRDialog {

    private final boolean allowedBeginDateEdition;

    private final MoFilter ptfCompoValidatorFilter;

    private final DataLockingContext dataLockingContext;

    private final MoSet mainMoSet;

    private final MoAccess moAccess;

    private final Frame parentFrame;

    private final ManagedObject selectedPtfCompoMo;

    private final ApplyPortfolioCompoFunctor applyPortfolioCompoFunctor;

    /**
     * Not final because createLayout creates it after the constructor has assigned the other
     * fields; accept relies on it being set.
     */
    private EditPortfolioCompoPanel editPortfolioCompoPanel;

    /**
     * Passes a null row so the panel starts without an existing composition.
     */
    public static EditPortfolioCompoDialog initForCreation(ApplyPortfolioCompoFunctor applyPortfolioCompoFunctor,
            boolean allowedBeginDateEdition, MoFilter ptfCompoValidatorFilter, String dialogTitle,
            DataLockingContext dataLockingContext, MoSet mainMoSet, MoAccess moAccess, Component parent) {
        return new EditPortfolioCompoDialog(null, applyPortfolioCompoFunctor, allowedBeginDateEdition,
                ptfCompoValidatorFilter, dialogTitle, dataLockingContext, mainMoSet, moAccess,
                JComponentUtils.getParentFrameForComponent(parent));
    }

    public static EditPortfolioCompoDialog initForEdition(ManagedObject selectedPtfCompoMo,
            ApplyPortfolioCompoFunctor applyPortfolioCompoFunctor, boolean allowedBeginDateEdition,
            MoFilter ptfCompoValidatorFilter, String dialogTitle, DataLockingContext dataLockingContext,
            MoSet mainMoSet, MoAccess moAccess, Component parent) {
        return new EditPortfolioCompoDialog(selectedPtfCompoMo, applyPortfolioCompoFunctor, allowedBeginDateEdition,
                ptfCompoValidatorFilter, dialogTitle, dataLockingContext, mainMoSet, moAccess,
                JComponentUtils.getParentFrameForComponent(parent));
    }

    public void display() {
        setVisible(true);
    }

    public EditPortfolioCompoDialog(ManagedObject selectedPtfCompoMo,
            ApplyPortfolioCompoFunctor applyPortfolioCompoFunctor, boolean allowedBeginDateEdition,
            MoFilter ptfCompoValidatorFilter, String dialogTitle, DataLockingContext dataLockingContext,
            MoSet mainMoSet, MoAccess moAccess, Frame parentFrame) {
        // The super call must come first. createLayout runs only after every field is assigned,
        // because it reads them all.
        super(parentFrame, dialogTitle, true);

        this.selectedPtfCompoMo = selectedPtfCompoMo;
        this.applyPortfolioCompoFunctor = applyPortfolioCompoFunctor;
        this.allowedBeginDateEdition = allowedBeginDateEdition;
        this.ptfCompoValidatorFilter = ptfCompoValidatorFilter;
        this.dataLockingContext = dataLockingContext;
        this.mainMoSet = mainMoSet;
        this.moAccess = moAccess;
        this.parentFrame = parentFrame;

        createLayout();
    }

    @Override
    protected boolean accept() {
        // The OK button's outcome is whatever the panel's commit returns, so the dialog's
        // acceptance follows the panel's own checks and apply step.
        return editPortfolioCompoPanel.commit();
    }

    private void createLayout() {
        // The panel receives every collaborator, including the validator filter and locking
        // context, so the rules for begin-date editing and locks apply inside it.
        editPortfolioCompoPanel = new EditPortfolioCompoPanel(selectedPtfCompoMo, allowedBeginDateEdition,
                mainMoSet, applyPortfolioCompoFunctor, dataLockingContext, ptfCompoValidatorFilter, moAccess);
        getMainContainer().add(editPortfolioCompoPanel, BorderLayout.CENTER);

        // buttons
        btOk.setText(ATRResource.getString("Apply"));

        btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
        btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));

        // The dialog is packed after the panel and button texts are set, so its size fits the
        // final content.
        pack();
        setResizable(true);

        // Swing places the dialog relative to the resolved parent frame.
        setLocationRelativeTo(parentFrame);
    }

}
