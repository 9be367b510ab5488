/*
 * Lays out a benchmark combo box with an optional button that opens the characteristics of the
 * benchmark last selected through the selection handler. setEnabled toggles both the combo and the
 * button, and the button's own setEnabled refuses to turn on while the characteristics action is
 * disabled.
 */
package com.brabetor.client.components.benchmark;

import com.brabetor.client.actions.benchmark.BenchmarkCharacteristicsAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Panel gathering filterable combo-box listing available Benchmarks and action
 * button associated with it.
 */
public class BenchmarkPanel extends AbstractEntityPanel {

	private final boolean withShortcut;
	private JMoFrameButton viewBenchmarkBtn;

	protected BenchmarkPanel(JMoFilterableCombo benchmarkCombo, MoAccess moAccess, MoSelectionHandler selectionHandler,
			boolean withShortcut) {
		super(benchmarkCombo, moAccess, selectionHandler);
		this.withShortcut = withShortcut;
		// createLayout must run here because it assigns viewBenchmarkBtn, which setEnabled
		// dereferences.
		createLayout();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Enabling the panel only requests enabling the button; the overridden button setEnabled
		// still yields false while the action is disabled.
		combo.setEnabled(enabled);
		viewBenchmarkBtn.setEnabled(enabled);
	}

	@Override
	public void createLayout() {
		setLayout(new BorderLayout());
		// The button is created and stored in viewBenchmarkBtn even when withShortcut is false, so
		// setEnabled can reach it either way.
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init().add(combo, new Insets(0, 5, 0, 5))
				.addWithCondition(withShortcut, createViewBenchmarkCharacteristicsButton(), new Insets(0, 5, 0, 5));
		JPanel filledPanel = builder.insertGlue().getFilledPanel();
		add(filledPanel, BorderLayout.CENTER);
	}

	private JMoFrameButton createViewBenchmarkCharacteristicsButton() {
		BenchmarkCharacteristicsAction benchmarkCharacAction = BenchmarkCharacteristicsAction.Builder.initialise(moAccess, this,
				new BenchmarkCharacteristicsAction.BenchmarkCharacteristicsFunctor() {

					@Override
					public ManagedObject getBenchmarkMo() {
						// The benchmark is looked up each time the action asks for it, so it
						// follows the latest selection rather than the one at construction.
						return selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
					}
				}).withNoLabel().getAction();
		// The button can only be enabled while the characteristics action is
		// enabled.
		viewBenchmarkBtn = new JMoFrameButton(benchmarkCharacAction, BenchmarkType.INSTANCE,
				selectionHandler) {
			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled && benchmarkCharacAction.isEnabled());
			}
		};
		viewBenchmarkBtn.setName("viewBenchmarkBtn");
		viewBenchmarkBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		viewBenchmarkBtn.setEnabled(false);
		return viewBenchmarkBtn;
	}

}
