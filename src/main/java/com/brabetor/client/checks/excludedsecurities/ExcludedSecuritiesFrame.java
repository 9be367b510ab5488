/*
 * Opens an internal frame that shows a read-only list of excluded securities, needing the
 * instrument data right. Only the Close button stays visible, and isModified and commit both
 * always return false, so there is nothing to save.
 */
package com.brabetor.client.checks.excludedsecurities;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ExcludedSecuritiesFrame extends ATRInternalFrame {

    @FrameBuilder
    public ExcludedSecuritiesFrame() {
        // The right type passed to the superclass is the same one ViewExcludedSecuritiesAction
        // checks before it enables itself.
        super(TechUnitRightType.INSTRUMENT_DATA);
        getBtClose().setVisible(true);
        getBtCancel().setVisible(false);
        getBtOk().setVisible(false);
        getContentPane().add(new ExcludedSecuritiesPanel(moAccess), BorderLayout.CENTER);
        setTitle(ATRResource.getString("instrument.excluded.title"));
        setFrameIcon(IconRepository.INSTRUMENT_ICON);

        // The same 600x530 size is used as the starting, minimum and preferred size, so pack()
        // keeps it, and the maximum is left open.
        final Dimension dimension = new Dimension(600, 530);
        setSize(dimension);
        setMinimumSize(dimension);
        setPreferredSize(dimension);
        setMaximumSize(JComponentUtils.MAX_DIMENSION);

        pack();
    }

    /**
     * The content never changes, so the frame never reports unsaved changes.
     */
    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }
}
