/*
 * Lets the user narrow external-performance results to one benchmark of the selected benchmark
 * lot. The combo offers only benchmarks that both appear in the current results and belong to the
 * selected lot. Choosing one triggers the shared results refresh, and accept then keeps only the
 * results that match that benchmark.
 */
package com.brabetor.client.totalreturn.externalperf.results.filter;

import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.param.BenchmarkLotCompoType;
import com.brabetor.metamodel.param.BenchmarkLotType;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class BenchmarkLotFilterPanel extends MoFilterPanel {

	private final JMoFilterableCombo benchCombo;

	BenchmarkLotFilterPanel(final MoSet moSet, final MoAccess moAccess, final RefreshFunctor resultsRefreshFunctor) {
		super(moSet, moAccess, resultsRefreshFunctor);
		// Built after super so that the moSet, handlers and refresh functor it uses are already
		// set; the call also adds the combo's panel to this panel.
		benchCombo = createBenchCombo();
	}

	private JMoFilterableCombo createBenchCombo() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
				false);
		final JMoFilterableCombo benchCombo = BenchmarkComboBoxBuilder.init(editorFactory).withMaximumWidth(400)
				.withMoFilter(new MoFilter() {
					@Override
					public boolean accept(final ManagedObject benchMo) {
						// The filter runs each time the combo refreshes, so it reads the lot
						// selected at that moment; with no lot selected, the combo lists nothing.
						if (selectedEntityMo == null) {
							return false;
						}
						// Lot benchmark display only the benchmarks in the results
						final Integer benchId = benchMo.get(BenchmarkType.BENCH_ID);
						if (!resultBenchmarkIds.contains(benchId)) {
							return false;
						}

						// A benchmark belongs to the lot when the moSet holds a lot composition
						// keyed by the lot id and the benchmark id.
						final Integer benchLotId = selectedEntityMo.get(BenchmarkLotType.BENCH_LOT_ID);
						final ManagedObject compoMo = moSet.findMo(
								KeyBuilder.init(BenchmarkLotCompoType.INSTANCE)
								.set(BenchmarkLotCompoType.BENCH_LOT_ID, benchLotId)
								.set(BenchmarkLotCompoType.BENCH_ID, benchId).getKey());
						return compoMo != null;
					}
				}).get();

		benchCombo.setName("benchComboForBenchLot");
		final JPanel benchPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(BenchmarkType.INSTANCE), benchCombo).getFilledPanel();

		add(benchPanel, BorderLayout.CENTER);

		// Each benchmark selection reruns the results filtering through the shared refresh
		// functor.
		selectionHandler.addListener(BenchmarkType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject shareMo) {
				resultsRefreshFunctor.refresh();
			}
		});

		return benchCombo;
	}

	@Override
	public boolean accept(final ManagedObject resultMo) {
		// Matching against the selected benchmark's BENCH_ID is delegated to the base-class
		// helper.
		return acceptForEntityMo(resultMo, BenchmarkType.INSTANCE, BenchmarkType.BENCH_ID, 2);
	}

	@Override
	public void refresh() {
		// Refreshing reapplies the MoFilter above, so the choices follow a changed lot or changed
		// results; the combo is then resized.
		benchCombo.refresh();
		benchCombo.resize();
	}

	@Override
	public void clear() {
		benchCombo.clearSelection();
	}

	@Override
	protected void setPanelEnabled(final boolean enabled) {
		benchCombo.setEnabled(enabled);
	}

	@Override
	protected boolean isFilterEnabled() {
		// The filter applies only while a benchmark is selected.
		return benchCombo.getSelectedItem() != null;
	}

}
