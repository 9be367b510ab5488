/*
 * Hosts the benchmark characteristics panel in an internal frame, either for a new benchmark or
 * for an existing one, chosen by whether benchId is null. The constructor builds the panel through
 * BenchmarkCharacteristicsPanelBuilder and wraps the caller's commit callback, so that after a
 * commit the frame also retitles and renames itself from the saved benchmark. Modification checks,
 * commits and disposal are passed on to the panel.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.BenchmarkUtils;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.BenchmarkFrameType.OnCommitFunctor;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class BenchmarkCharacteristicsFrame
		extends ATRInternalFrame {
	private final BenchmarkCharacteristicsPanel characteristicsPanel;

	@FrameName
	public static String getFrameName(@FrameParameter("benchId") Integer benchId) {
		if (benchId == null) {
			return "newBenchmark";
		} else {
			return "BENCH_CHARAC_ACTION-" + benchId;
		}
	}

	@FrameBuilder
	public BenchmarkCharacteristicsFrame(@FrameParameter("benchId") Integer benchId,
										 @FrameParameter("onCommitFunctor") OnCommitFunctor onCommitFunctor) {
		super(TechUnitRightType.BENCHMARK_DATA);

		// Only Apply and Cancel are shown; OK and Close are hidden.
		getBtApply().setVisible(true);
		getBtCancel().setVisible(true);
		getBtOk().setVisible(false);
		getBtClose().setVisible(false);
		final String benchName;
		// A new benchmark has no stored name yet, so its title comes from a resource string. An
		// existing one takes its name from the benchmark object that the panel loaded.
		if (benchId == null) {
			BenchmarkCharacteristicsPanelBuilder builder = BenchmarkCharacteristicsPanelBuilder.initForNewBench(isGipsAlone(), moAccess,
					new ChangeFrameTitleOnCommitFunctor(onCommitFunctor));
			characteristicsPanel = builder
					.withRightReadOnly(isRightReadOnly)
					.get(CurrentDateProvider.DEFAULT);
			benchName = ATRResource.getString("BenchmarkIFrame.Title.NewBenchmark");
		} else {
			BenchmarkCharacteristicsPanelBuilder builder =
					BenchmarkCharacteristicsPanelBuilder.initWithBenchId(isGipsAlone(), moAccess,
							benchId,
							new ChangeFrameTitleOnCommitFunctor(onCommitFunctor));
			characteristicsPanel = builder
					.withRightReadOnly(isRightReadOnly)
					.get(CurrentDateProvider.DEFAULT);
			benchName = BenchmarkUtils.getBenchName(characteristicsPanel.getBenchMo(),
					moAccess.getDescriptionHandler());
		}

		getContentPane().add(characteristicsPanel, BorderLayout.CENTER);

		setFrameTitle(benchName);

		setFrameIcon(IconRepository.BENCHMARK_ICON);
		// The frame is sized to the maximum dimension before pack, with a floor of 830 by 500.
		setSize(JComponentUtils.MAX_DIMENSION);
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
		setMinimumSize(new Dimension(830, 500));
		pack();
		setHelpIDProvider(characteristicsPanel.getHelpIDProvider());
	}

	@Override
	public void dispose() {
		// The panel is released before the frame's own dispose runs.
		characteristicsPanel.dispose();
		super.dispose();
	}

	@Override
	protected boolean isModified() {
		return characteristicsPanel.isModified();
	}

	@Override
	protected boolean commit() {
		return characteristicsPanel.commit();
	}

	private void setFrameTitle(String benchName) {
		setTitle(ATRResource.getString("characteristics.label") + " - " + benchName);
	}

	private static String getBenchFrameName(ManagedObject benchMo) {
		return "BENCH_CHARAC_ACTION-" + benchMo.get(BenchmarkType.BENCH_ID);
	}

	/**
	 * Runs the caller's callback first, then sets the title from the committed benchmark's name
	 * and renames the frame with its id. A frame opened as "newBenchmark" therefore takes the same
	 * name format as one opened with an id.
	 */
	private class ChangeFrameTitleOnCommitFunctor implements OnCommitFunctor {
		private final OnCommitFunctor onCommitFunctor;

		private ChangeFrameTitleOnCommitFunctor(OnCommitFunctor onCommitFunctor) {
			this.onCommitFunctor = onCommitFunctor;
		}

		@Override
		public void run(ManagedObject benchMo) {
			//call original code.
			onCommitFunctor.run(benchMo);
			//do additional job
			setFrameTitle(benchMo.get(BenchmarkType.BENCH_NAME));
			setName(BenchmarkCharacteristicsFrame.getBenchFrameName(benchMo));
		}
	}

}
