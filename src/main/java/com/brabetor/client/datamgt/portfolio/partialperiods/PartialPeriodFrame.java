/*
 * Internal frame hosting a PartialPeriodPanel for the current rights and screen code. The OK and
 * Close buttons are taken out of the command panel; Apply is shown as Save and Cancel takes
 * Close's label. The frame delegates isModified and commit to the panel.
 */
package com.brabetor.client.datamgt.portfolio.partialperiods;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class PartialPeriodFrame extends ATRInternalFrame {

    private final PartialPeriodPanel panel;

    @FrameBuilder
    public PartialPeriodFrame() {
        // The annotated no-argument constructor uses a fixed unit right and screen code.
        this(TechUnitRightType.PORTFOLIO_PARTIAL_PERIOD, ScreenCodesType.PORTFOLIO_PARTIAL_PERIOD);
    }

    public PartialPeriodFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super(unitRightMo, screenCodeMo);

        pnCommand.remove(getBtOk());
        pnCommand.remove(getBtClose());

        getBtApply().setVisible(true);
        getBtApply().setText(ATRResource.getString("button.Save"));
        getBtCancel().setVisible(true);
        // Close has only been removed from the panel, so its text is still available to copy.
        getBtCancel().setText(getBtClose().getText());

        // moAccess and isRightReadOnly come from the superclass, which sets them in its
        // constructor.
        panel = new PartialPeriodPanel(moAccess, isRightReadOnly);
        getContentPane().add(panel, BorderLayout.CENTER);

        setFrameIcon(IconsResource.getImageIcon("total.return.portfolio.period"));
        setTitle(ATRResource.getString("menus.partial.period"));

        setMinimumSize(new Dimension(400, 300));
        setPreferredSize(new Dimension(600, 400));

        pack();
    }

    @Override
    protected boolean isModified() {
        return panel.isModified();
    }

    @Override
    protected boolean commit() {
        return panel.commit();
    }

}
