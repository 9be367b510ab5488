/*
 * Builds the internal frame that hosts the composite strategy management panel, using the rights
 * and screen code passed to the superclass. The frame forwards its modified and commit checks to
 * the panel. The apply button is relabelled Save and cancel is the only way to close the frame.
 * Any exception raised while committing is shown to the user instead of being thrown.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class CompositeStrategyManagementFrame extends ATRInternalFrame {

    private final CompositeStrategyManagementPanel panel;

    @FrameBuilder
    public CompositeStrategyManagementFrame() {
        // The no-argument constructor, used by the frame builder, always opens the frame with the
        // composite strategy right and screen code.
        this(TechUnitRightType.GIPS_COMPOSITE_STRATEGY, ScreenCodesType.GIPS_COMPOSITE_STRATEGY);
    }

    public CompositeStrategyManagementFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        setTitle(ATRResource.getString("gips.composite.strategy.management"));
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        getBtClose().setVisible(false);
        getBtCancel().setVisible(true);

        getBtApply().setText(ATRResource.getString("button.Save"));
        // Cancel takes the close button's label, since the close button itself is hidden.
        getBtCancel().setText(getBtClose().getText());
        setFrameIcon(IconsResource.getImageIcon("gips.composite.strategy.management"));

        // moAccess and isRightReadOnly are inherited fields, so this line only works after super
        // has run.
        panel = new CompositeStrategyManagementPanel(moAccess, isRightReadOnly);

        getContentPane().add(panel, BorderLayout.CENTER);
        pack();
        setHelpIDProvider(panel.getHelpIDProvider());
        // This runs after pack, so pack sizes the frame from the panel's own preferred size; the
        // 1000x630 size only affects later layout passes.
        setPreferredSize(new Dimension(1000, 630));
    }

    @Override
    protected boolean isModified() {
        return panel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            return panel.commit();
        } catch (final Exception ex) {
            ExceptionDialog.showException(ex);
        }
        return false;
    }

}
