/*
 * Lets a user start a benchmark valuation batch for a benchmark, for all benchmarks or for a
 * portfolio over a date range, with the choices held in a LaunchBmkValuationPanel. The frame
 * framework can build it through the no-argument @FrameBuilder constructor and preset the panel
 * through @FrameInit. On execute, the selection is validated, possibly after a confirmation
 * dialog, and only then passed to DataMgtBatchWrapper together with the current user id.
 */
package com.brabetor.client.datamgt.benchmark.valuation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRPanel;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.JOptionPane;

/** Internal frame for calling {@link LaunchBmkValuationPanel}
 */

public class LaunchBmkValuationIFrame extends LaunchInternalFrame
{

	/**
	 * Field initializers run after the base constructor returns, so the inherited moAccess is
	 * already set when the panel is built.
	 */
	private final LaunchBmkValuationPanel pnBmkValuation = new LaunchBmkValuationPanel(moAccess);

	@FrameBuilder
	public LaunchBmkValuationIFrame() 
	{
		this(TechUnitRightType.LAUNCH_BENCHMARK_VALO, ScreenCodesType.IMPORT_PRECALCUL_BMK_VALUATION_RUN);
	}

	public LaunchBmkValuationIFrame(final ManagedObject unitRight, final ManagedObject codeMo)
	{
		super(unitRight, codeMo);

		setTitle(ATRResource.getString("BenchmarkValuation"));

		final ATRPanel contentPane = new ATRPanel(new BorderLayout());
		contentPane.add(pnBmkValuation, BorderLayout.CENTER);

		getContentPane().add(contentPane, BorderLayout.CENTER);

		setFrameIcon(IconsResource.getImageIcon("action_treatment"));
		setName(LaunchBmkValuationIFrame.class.getName());
		// A fixed 700 by 260 window that can be neither maximized nor resized.
		setPreferredSize(new Dimension(700, 260));
		setMaximizable(false);
		setResizable(false);

		pack();

		// Help lookups for this frame are delegated to the panel.
		setHelpIDProvider(pnBmkValuation.getHelpIDProvider());
	}

	/**
	 * Receives the named frame parameters benchId, beginDate and endDate and hands them to the
	 * panel as its initial selection.
	 */
	@FrameInit
	public void initialiseSelection(@FrameParameter("benchId") final int benchId,
									@FrameParameter("beginDate") final Date beginDate,
									@FrameParameter("endDate") final Date endDate)
	{
		pnBmkValuation.initialiseSelection(benchId, beginDate, endDate);
	}

	@Override
	protected boolean execute()
	{
		// && short-circuits: when validateBmk fails, the date check and the launch are skipped.
		// Returns true only when the batch was started.
		if (validateBmk() && validateEffectDate())
		{
         	return launchBenchmarkValorization();
		}

        return false;
	}

	private boolean launchBenchmarkValorization()
	{
		try
		{
            final int entityId = pnBmkValuation.getSelectedEntity();
            final int entityTypeId = pnBmkValuation.getSelectedEntityType();

            // The final argument is the panel's lot flag, passed through unchanged.
            DataMgtBatchWrapper.getInstance()
					.launchBenchmarkValorization(entityId, entityTypeId, pnBmkValuation.getSelectedBeginDate(),
							pnBmkValuation.getSelectedEndDate(), moAccess.getUserId(), pnBmkValuation.isLot());
            return true;
		}
		catch (Exception ex)
		{
			// Any exception raised while reading the selection or starting the batch is shown in a
			// dialog and reported as a failed execute.
			ExceptionDialog.showException(ex);
            return false;
		}

	}

	private boolean validateEffectDate()
	{
		final Date date = pnBmkValuation.getSelectedBeginDate();

		// Shows a message and fails when the panel has no begin date.
		if (date == null) 
		{
			JOptionPane.showMessageDialog(this, ATRResource.getString("BmkValuationDialog.Message.NoEmptyEffectDate"));
			return false;
		}

		return true;
	}

	private boolean validateBmk()
	{

		boolean isOk = true;

		// Checks run in order: begin date present, end not before begin, then the entity rules;
		// the first failing date check shows its message and returns false.
		if (pnBmkValuation.getSelectedBeginDate() == null) 
		{
			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"));
			return false;
		}

		if (DateUtils.isBefore(pnBmkValuation.getSelectedEndDate(), pnBmkValuation.getSelectedBeginDate())) 
		{
			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"));
			return false;
		}

        final int entityId = pnBmkValuation.getSelectedEntity();
        final int entityTypeId = pnBmkValuation.getSelectedEntityType();

        // Example: type BENCHMARK with id 0 fails without a message; with ALL_BENCHMARKS_ID the
        // result is the answer to the all-benchmarks confirmation; any other benchmark id keeps
        // isOk true.
        if (entityTypeId == TEntityTypeType.BENCHMARK)
		{
			if (entityId == 0) 
			{
				return false;
			}

			if (BenchmarkType.ALL_BENCHMARKS_ID.equals(entityId)) 
			{
                isOk = showConfirmAllBenchmark();
			}

		}
		if (entityTypeId == TEntityTypeType.PORTFOLIO)
		{
			// No portfolio chosen; returns false without a message.
			if (entityId == 0)
			{
				return false;
			}

            // Portfolio runs with a chosen portfolio always ask for confirmation; other entity
            // types pass without a dialog.
            isOk = showConfirmOnPortfolio();
		}

		return isOk;
	}

	private boolean showConfirmAllBenchmark()
	{
        boolean isOk = false;
		// Only an explicit Yes counts; No, or closing the dialog, leaves isOk false and stops the
		// run.
		final int choice = JOptionPane.showConfirmDialog(this, ATRResource.getString("BmkValuationDialog.Message.AllBenchmark"),
				ATRResource.getString("label.warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (choice == JOptionPane.YES_OPTION)
		{

			isOk = true;
		}

		return isOk;
	}

	private boolean showConfirmOnPortfolio()
	{
        boolean isOk = false;
		// As in showConfirmAllBenchmark, any answer except Yes, including closing the dialog,
		// cancels the portfolio run.
		final int choice = JOptionPane.showConfirmDialog(this, ATRResource.getString("BmkValuationDialog.Message.OnPortfolio"), ATRResource.getString("label.warning"), JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (choice == JOptionPane.YES_OPTION)
		{
			isOk = true;
		}

		return isOk;
	}

}
