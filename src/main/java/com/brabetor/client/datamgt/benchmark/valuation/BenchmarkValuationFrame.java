/*
 * Hosts a ViewBmkValuationPanel in a close-only internal frame and passes benchmark selection and
 * result requests straight through to it. Both constructors run the same createFrame step after
 * the base frame is set up: one with a caller-given right and screen code, the other with the
 * benchmark-data right and ScreenCodesType.NULL.
 */
package com.brabetor.client.datamgt.benchmark.valuation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

/**
 * Internal frame for calling {@link ViewBmkValuationPanel}
 */
public class BenchmarkValuationFrame extends ATRInternalFrame
{

    /**
     * Created in createFrame; the public methods below call it, so they rely on a constructor
     * having finished.
     */
    private ViewBmkValuationPanel benchmarkValuationPanel;

    public BenchmarkValuationFrame(final ManagedObject unitRightMo, final ManagedObject codeMo)
    {
        super(unitRightMo, codeMo);

        createFrame();
    }

    public BenchmarkValuationFrame()
    {
        super(TechUnitRightType.BENCHMARK_DATA, ScreenCodesType.NULL);

        createFrame();
    }

    /**
     * moAccess is inherited from the base frame and is usable here because the super call has
     * already run.
     */
    private void createFrame()
    {
        getBtApply().setVisible(false);
        getBtCancel().setVisible(false);
        getBtOk().setVisible(false);
        getBtClose().setVisible(true);

        benchmarkValuationPanel = new ViewBmkValuationPanel(moAccess);

        getContentPane().add(benchmarkValuationPanel, BorderLayout.CENTER);

        setFrameIcon(IconsResource.getImageIcon("action.bench-valo"));

        setTitle(ATRResource.getString("key." + "Valorisation"));

        // Size, preferred size and minimum size are all 800 by 600, so pack() keeps that size.
        final Dimension dimension = new Dimension(800, 600);
        setSize(dimension);
        setPreferredSize(dimension);
        setMinimumSize(dimension);
        pack();
    }

    /**
     * View valuation results of given benchmark and given dates
     * @param benchMo benchmark to view
     * @param startDate start date
     * @param endDate   end date
     */
    public void viewBenchmarkValuationResults(final ManagedObject benchMo, final Date startDate, final Date endDate)
    {
        // Delegates the benchmark and the date range unchanged to the panel.
        benchmarkValuationPanel.viewResult(benchMo, startDate, endDate);
    }

    /**
     * Select given <code>benchMo</code> in the valuation panel
     * @param benchMo     selected benchmark
     */
    public void selectBenchmark(final ManagedObject benchMo)
    {
        // The panel is given only the benchmark's key, not the object itself.
        benchmarkValuationPanel.selectBenchmark(benchMo.getKey());
    }

    @Override
    protected boolean isModified()
    {
        // No state is edited in this frame, so it never reports changes.
        return false;
    }

    @Override
    protected boolean commit()
    {
        return false;
    }
}
