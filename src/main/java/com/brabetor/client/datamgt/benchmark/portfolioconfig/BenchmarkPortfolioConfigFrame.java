/*
 * Builds a close-only internal frame, gated by the benchmark-data right, that shows the portfolio
 * configuration links of one benchmark in a BenchmarkPortfolioConfigPanel. Nothing is edited here,
 * so the frame reports no changes and its commit succeeds without doing any work.
 */
package com.brabetor.client.datamgt.benchmark.portfolioconfig;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.BenchmarkUtils;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Internal frame for benchmark portfolio configuration
 */
public class BenchmarkPortfolioConfigFrame extends ATRInternalFrame
{
    /**
     * Constructor
     *
     * @param benchMo benchmark object
     */
    public BenchmarkPortfolioConfigFrame(final ManagedObject benchMo)
    {
        super(TechUnitRightType.BENCHMARK_DATA);

        // Apply, Cancel and OK are hidden because the panel has nothing to save; only Close stays
        // visible.
        getBtApply().setVisible(false);
        getBtCancel().setVisible(false);
        getBtOk().setVisible(false);
        getBtClose().setVisible(true);

        // moAccess and isRightReadOnly are inherited from ATRInternalFrame; the panel gets only
        // the benchmark's id, not the object.
        final BenchmarkPortfolioConfigPanel portfolioConfigPanel = new BenchmarkPortfolioConfigPanel(benchMo.get(BenchmarkType.BENCH_ID), moAccess, isRightReadOnly);
        portfolioConfigPanel.setName("MAIN");
        getContentPane().add(portfolioConfigPanel, BorderLayout.CENTER);

        // The title is the localized "key.Portfolios" text, a dash, then the benchmark name as the
        // description handler renders it.
        setTitle(ATRResource.getString("key." + "Portfolios") + " - " + BenchmarkUtils.getBenchName(benchMo, moAccess.getDescriptionHandler()) );
        setFrameIcon(IconRepository.STANDARD_PORTFOLIO_ICON);

        // The preferred size is set as well, so pack() keeps the frame at 800 by 600 instead of
        // resizing it to the panel's own preferred size.
        final Dimension dimension = new Dimension(800, 600);
        setSize(dimension);
        setPreferredSize(dimension);
        pack();
    }

    @Override
    protected boolean isModified()
    {
        return false;
    }

    @Override
    protected boolean commit()
    {
        return true;
    }
}
