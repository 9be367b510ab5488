package com.brabetor.attrib.client.panels.reporting.generation.wizard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.wizard.DisposeCallback;
import com.brabetor.gui.mo.wizard.JMoWizardStepFollower;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Dialog that holds an instance of {@link GenerationWizard}.
 */
public class GenerationWizardDialog extends JDialog implements DisposeCallback {

    /** We reference a wizard object. */
    GenerationWizard generationWizard;

    public GenerationWizardDialog(MoAccess moAccess, ManagedObject lastTemplateMo, Frame parent) {
        super(parent);
        MoSelectionHandler selectionHandler = new MoSelectionHandler();
        if (lastTemplateMo != null) {
            // we initially select the template MO that was passed to this class.
            selectionHandler.select(lastTemplateMo);
        }
        create(moAccess, selectionHandler);
    }

    private void create(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        setTitle(ATRResource.getString("GenerationWizard"));

        // This is the preferred wizard size handed to the wizard, 850 by 400 pixels.
        final Dimension spreado = new Dimension(850, 400);

        // This is our wizard. All context data is in there.
        generationWizard = new GenerationWizard(moAccess, selectionHandler, spreado);

        // Component that displays the steps of the wizard.
        JMoWizardStepFollower follower = new JMoWizardStepFollower(generationWizard);

        // This dialog is notified when the wizard is disposed.
        generationWizard.setDisposeCallback(this);

        // Layout and pack come before start so the first step is shown in a sized dialog.
        getContentPane().add(follower, BorderLayout.CENTER);
        pack();
        generationWizard.start();
    }

    /**
     * Dispose dialog and assure the created generation key of the underlying {@link #generationWizard} is reset to {@code null} if
     * dispose was caused by cancelling the wizard.
     * @param cancel {@code true} if this is indeed caused by cancelling the {@link #generationWizard}, otherwise {@code false}.
     */
    public void disposeCalled(boolean cancel) {
        // Only a cancel should reset the MO key.
        if (cancel) {
            // Clearing the key makes isCanceled true even if a generation MO was already created
            // in the context.
            GenerationWizardContext context = (GenerationWizardContext) generationWizard.getContext();
            context.setGenerationMokey(null);
        }
        dispose();
    }

    /**
     * Gets the {@link Key} of the created {@link RepGenerationType Generation MO}.
     * @return the {@link Key} of the created {@link RepGenerationType Generation MO}, or {@code null} if no MO was created.
     */
    Key getCreatedGenerationKey() {
        GenerationWizardContext context = (GenerationWizardContext) generationWizard.getContext();
        return context.getCreatedGenerationKey();
    }

    /**
     * Delegate call to {@link #generationWizard} and simply commits changes already done in context of wizard.
     */
    public void commit() {
        // Just passes on the call to the wizard context to commit the created objects.
        generationWizard.getContext().commit();
    }

    /**
     * Checks if this {@link GenerationWizard} is canceled.
     * @return {@code true} if there was no created generation MO, otherwise {@code false}.
     */
    public boolean isCanceled() {
        // Cancelled means no generation key, either because none was ever set or because the
        // cancel cleared it.
        return getCreatedGenerationKey() == null;
    }
}
