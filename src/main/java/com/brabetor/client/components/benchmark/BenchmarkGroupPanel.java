/*
 * Lays out a benchmark-lot combo box in a border layout, with an optional button beside it that
 * opens lot characteristics through EntityGroupCharacteristicsAction. The combo, object access and
 * selection handler come from AbstractEntityPanel, and the layout is built once from the
 * constructor.
 */
package com.brabetor.client.components.benchmark;

import com.brabetor.client.actions.EntityGroupCharacteristicsAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.param.BenchmarkLotType;

import java.awt.BorderLayout;
import java.awt.Insets;

public class BenchmarkGroupPanel extends AbstractEntityPanel {

	private final boolean withShortcut;

	BenchmarkGroupPanel(JMoFilterableCombo benchmarkGroupCombo, MoAccess moAccess, MoSelectionHandler selectionHandler,
			boolean withShortcut) {
		super(benchmarkGroupCombo, moAccess, selectionHandler);
		// withShortcut must be assigned before createLayout runs, since the layout reads it to
		// decide whether to add the button.
		this.withShortcut = withShortcut;
		createLayout();
	}

	@Override
	public void createLayout() {
		setLayout(new BorderLayout());
		// The button is built before addWithCondition is called, so it exists even when the
		// shortcut is off; only adding it to the panel depends on the flag.
		add(GUIGridPanelBuilder.init().add(combo, new Insets(0, 5, 0, 5))
				.addWithCondition(withShortcut, createViewBenchmarkGroupCharacteristicsButton(), new Insets(0, 5, 0, 5)).getFilledPanel(),
				BorderLayout.CENTER);
	}

	private JMoFrameButton createViewBenchmarkGroupCharacteristicsButton() {
		JMoFrameButton viewBenchmarkGroupBtn = new JMoFrameButton(
				new EntityGroupCharacteristicsAction(moAccess, 15), BenchmarkLotType.INSTANCE,
				selectionHandler);
		viewBenchmarkGroupBtn.setName("viewBenchmarkGroupBtn");
		viewBenchmarkGroupBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		viewBenchmarkGroupBtn.setEnabled(false);
		return viewBenchmarkGroupBtn;
	}

}
