/*
 * Shows, in an internal frame guarded by the benchmark-data right, the composites linked to one
 * benchmark. The constructor hides the apply, cancel and OK buttons, places a
 * BenchmarkCompositeLinksPanel for the benchmark's ID in the centre and titles the frame with the
 * benchmark's name.
 */
package com.brabetor.client.datamgt.benchmark.compositelinks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.BenchmarkUtils;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.Dimension;

public class BenchmarkCompositeLinksFrame extends ATRInternalFrame {
    public BenchmarkCompositeLinksFrame(ManagedObject benchMo) {
        super(TechUnitRightType.BENCHMARK_DATA);

        // Only Close stays visible, because the frame has nothing of its own to apply or save.
        getBtApply().setVisible(false);
        getBtCancel().setVisible(false);
        getBtOk().setVisible(false);
        getBtClose().setVisible(true);

        BenchmarkCompositeLinksPanel compositeConfigPanel = new BenchmarkCompositeLinksPanel(benchMo.get(BenchmarkType.BENCH_ID), moAccess, isRightReadOnly);
        getContentPane().add(compositeConfigPanel, "Center");

        setTitle(ATRResource.getString("composites") + " - " + BenchmarkUtils.getBenchName(benchMo, moAccess.getDescriptionHandler()));
        setFrameIcon(IconRepository.GIPS_COMPOSITE_ICON);

        Dimension dimension = new Dimension(800, 600);
        setSize(dimension);
        setPreferredSize(dimension);
        pack();
    }

    /**
     * Never reports pending edits, and commit below returns true without doing any work.
     */
    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return true;
    }
}
