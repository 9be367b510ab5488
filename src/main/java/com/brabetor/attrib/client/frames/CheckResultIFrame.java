/*
 * Builds a read-only internal frame that shows check results through a CheckResultMainPanel and
 * offers a single close button. The constructor works out read-only status from five review
 * rights, builds the panel, trims the command bar, and opens the benchmark tab when the frame was
 * opened for the benchmark consistency right. Callers then pass a selection through
 * initialiseSelection, which forwards it unchanged to the panel. Nothing is edited here, so
 * isModified and commit both report false.
 */
package com.brabetor.attrib.client.frames;

import com.brabetor.attrib.client.panels.check.CheckResultMainPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.repository.checks.ControlPhase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class CheckResultIFrame extends ATRInternalFrame {

    private final CheckResultMainPanel panel;

    public CheckResultIFrame(String titleKey, ControlPhase controlPhase, ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // The frame is read-only as soon as any one of the five review rights is read-only, and
        // editable only when all five are writable.
        isRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.REVIEW_PTF_CHECK)
                || moAccess.isRightReadOnly(TechUnitRightType.REVIEW_INDEX_CHECK)
                || moAccess.isRightReadOnly(TechUnitRightType.REVIEW_BENCHMARK_CONSISTENCY_CHECK)
                || moAccess.isRightReadOnly(TechUnitRightType.REVIEW_BENCHMARK_CHECK)
                || moAccess.isRightReadOnly(TechUnitRightType.REVIEW_GIPS_CHECK);
        panel = new CheckResultMainPanel(controlPhase, moAccess);
        btCancel.setText(getBtClose().getText());
        btClose.setVisible(true);
        // Clearing the command panel drops every inherited button, so btClose ends up as the only
        // one shown.
        pnCommand.removeAll();
        pnCommand.add(btClose);

        // The id stored on the unit right object decides the tab, so the starting tab depends on
        // which right opened the frame.
        if (TechUnitRightType.REVIEW_BENCHMARK_CONSISTENCY_CHECK.getId().equals(unitRightMo.get(TechUnitRightType.ID))) {
            panel.selectBenchmarkTab();
        }

        setTitle(ATRResource.getString(titleKey) + " - " + ATRResource.getString("Restitution"));
        getContentPane().add(panel, BorderLayout.CENTER);

        setFrameIcon(IconsResource.getImageIcon("results.check"));
        setMinimumSize(new Dimension(600, 280));
        setPreferredSize(new Dimension(800, 630));
        pack();
    }

    @Override
    protected boolean isModified() {
        // The frame holds no editable state, so there is never anything to warn about on close.
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }

    public void initialiseSelection(Integer entityId, Integer entityTypeId, Date beginDate, Date endDate, Integer treatmentDefId) {
        panel.initialiseSelection(entityId, entityTypeId, beginDate, endDate, treatmentDefId);
    }
}
