/*
 * Internal frame that hosts the rule settings panel and adapts the standard button bar: OK and
 * Close are hidden, Apply is shown as Save, and Cancel takes Close's label. Modification tracking,
 * saving and initial selection are all delegated to the panel, so the frame itself holds no rule
 * state.
 */
package com.brabetor.client.checks.instrument.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * IFrame concernant les règles de contrôle de saisie.
 */
public class InstrumentCheckRuleFrame extends ATRInternalFrame {

    private final InstrumentDataCheckRulePanel panel;

    @FrameBuilder
    public InstrumentCheckRuleFrame() {
        // The no-argument constructor, marked as a frame builder, uses the fixed unit right and
        // screen code for rule settings.
        this(TechUnitRightType.INSTRUMENT_DATA_CHECKS_SETTING, ScreenCodesType.INSTRUMENT_CHECK_RULE);
    }

    public InstrumentCheckRuleFrame(final ManagedObject unitRightMo, final ManagedObject screenCodeMo) {
        super(unitRightMo, screenCodeMo);
        setTitle(ATRResource.getString("checks.data.rule.title"));
        setFrameIcon(IconsResource.getImageIcon("instrument.check.rule"));
        // Les boutons de cet internal frame
        getBtOk().setVisible(false);
        getBtClose().setVisible(false);
        // On passe l'apply à true à la place.
        getBtApply().setVisible(true);
        getBtApply().setText(ATRResource.getString("button.Save"));
        // On reprend le label pour le bouton cancel
        getBtCancel().setVisible(true);
        // Close's label is read here, after Close has been hidden, so that Cancel shows the same
        // text.
        getBtCancel().setText(this.getBtClose().getText());

        // moAccess and isRightReadOnly are inherited from the superclass, so the panel can only be
        // created after super has run.
        panel = new InstrumentDataCheckRulePanel(moAccess, isRightReadOnly);
        getContentPane().add(panel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(800, 280));
        pack();
    }

    @Override
    protected boolean isModified() {
        return panel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            return panel.commit();
        } catch (final Exception ex) { // NOSONAR
            ExceptionDialog.showException(ex);
            return false;
        }
    }

    /**
     * Route l'appel d'affichage à la fenêtre vers panel.
     */
    @FrameInit
    public void initialiseSelection(@FrameParameter(value = "ruleId") final Integer ruleId) {
        // The ruleId frame parameter is forwarded unchanged to the panel.
        panel.initialiseSelection(ruleId);
    }

}
