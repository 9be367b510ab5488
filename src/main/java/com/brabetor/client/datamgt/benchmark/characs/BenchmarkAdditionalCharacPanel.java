/*
 * Builds a grid of labelled editors for a benchmark's free fields: three free-date fields, three
 * free-numeric fields and five free characteristic fields, each group in its own titled sub-panel.
 * The constructor sets up a label source and an editor factory over the shared MoSet. createLayout
 * then calls the three create methods, which use those two fields to produce one label and one
 * editor per field. The read-only flag given to the constructor reaches every editor through the
 * factory.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.repository.DrimHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

final class BenchmarkAdditionalCharacPanel extends JPanel {
	/**
	 * Supplies each free field's label text through getFreeLabel, built for the benchmark type.
	 */
	private final DrimHandler drimHandler;
	/**
	 * Creates every label and editor in the panel and carries the read-only flag, so all editors
	 * share it.
	 */
	private final JMoEditorFactory editorFactory;

	BenchmarkAdditionalCharacPanel(MoSet moSet, MoDescriptionHandler descriptionHandler,
								   MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
		super(new GridBagLayout());
		this.drimHandler = new DrimHandler(moSet, descriptionHandler, BenchmarkType.INSTANCE);
		this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
		// Runs last because the create methods read both fields set above.
		createLayout();
	}

	private void createLayout() {
		// The date group sits at column 0, row 0, and the numeric group sits under it at row 1.
		// The characteristic group at column 1 spans both rows, so its five rows stand beside the
		// two three-row groups.
		add(createFreeDatePanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
		add(createFreeNumPanel(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
		add(createFreeCharacPanel(), new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		// The sub-panels have zero weights, so the glue on row 2, spanning three columns with
		// weights 1.0, takes all spare space and keeps the groups packed at the top left when the
		// panel grows.
		add(Box.createGlue(), new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
	}

	private JPanel createFreeDatePanel() {
		// Each row pairs a field's label, whose text comes from the label source, with its editor;
		// resizeAllComboBox is applied before the filled panel is taken.
		final JPanel freeDatePanel = GUIGridPanelBuilder.init()
				.add(editorFactory.getLabel(drimHandler.getFreeLabel(BenchmarkType.FREE_DATE_1), BenchmarkType.FREE_DATE_1))
				.add(editorFactory.getEditor(BenchmarkType.FREE_DATE_1, false))
				.newRow()
				.add(editorFactory.getLabel(drimHandler.getFreeLabel(BenchmarkType.FREE_DATE_2), BenchmarkType.FREE_DATE_2))
				.add(editorFactory.getEditor(BenchmarkType.FREE_DATE_2, false))
				.newRow()
				.add(editorFactory.getLabel(drimHandler.getFreeLabel(BenchmarkType.FREE_DATE_3), BenchmarkType.FREE_DATE_3))
				.add(editorFactory.getEditor(BenchmarkType.FREE_DATE_3, false))
				.resizeAllComboBox()
				.getFilledPanel();
		// The heading is looked up in the resources by key.
		freeDatePanel.setBorder(new TitledBorder(ATRResource.getString("freeDate")));
		return freeDatePanel;
	}

	private JPanel createFreeCharacPanel() {
		final JPanel freeCharacPanel = GUIGridPanelBuilder.init()
				.add(editorFactory.getLabel(drimHandler.getFreeLabel(BenchmarkType.FREE_CARAC_1), BenchmarkType.FREE_CARAC_1))
				.add(editorFactory.getEditor(BenchmarkType.FREE_CARAC_1, false))
				.newRow()
				.add(editorFactory.getLabel(drimHandler.getFreeLabel(BenchmarkType.FREE_CARAC_2), BenchmarkType.FREE_CARAC_2))
				.add(editorFactory.getEditor(BenchmarkType.FREE_CARAC_2, false))
				.newRow()
				.add(editorFactory.getLabel(drimHandler.getFreeLabel(BenchmarkType.FREE_CARAC_3), BenchmarkType.FREE_CARAC_3))
				.add(editorFactory.getEditor(BenchmarkType.FREE_CARAC_3, false))
				.newRow()
				.add(editorFactory.getLabel(drimHandler.getFreeLabel(BenchmarkType.FREE_CARAC_4), BenchmarkType.FREE_CARAC_4))
				.add(editorFactory.getEditor(BenchmarkType.FREE_CARAC_4, false))
				.newRow()
				.add(editorFactory.getLabel(drimHandler.getFreeLabel(BenchmarkType.FREE_CARAC_5), BenchmarkType.FREE_CARAC_5))
				.add(editorFactory.getEditor(BenchmarkType.FREE_CARAC_5, false))
				.resizeAllComboBox()
				.getFilledPanel();
		freeCharacPanel.setBorder(new TitledBorder(ATRResource.getString("freeCarac")));
		return freeCharacPanel;
	}

	private JPanel createFreeNumPanel() {
		final JPanel freeNumPanel = GUIGridPanelBuilder.init()
				.add(editorFactory.getLabel(drimHandler.getFreeLabel(BenchmarkType.FREE_NUM_1), BenchmarkType.FREE_NUM_1))
				.add(editorFactory.getEditor(BenchmarkType.FREE_NUM_1, false))
				.newRow()
				.add(editorFactory.getLabel(drimHandler.getFreeLabel(BenchmarkType.FREE_NUM_2), BenchmarkType.FREE_NUM_2))
				.add(editorFactory.getEditor(BenchmarkType.FREE_NUM_2, false))
				.newRow()
				.add(editorFactory.getLabel(drimHandler.getFreeLabel(BenchmarkType.FREE_NUM_3), BenchmarkType.FREE_NUM_3))
				.add(editorFactory.getEditor(BenchmarkType.FREE_NUM_3, false))
				.resizeAllComboBox()
				.getFilledPanel();
		freeNumPanel.setBorder(new TitledBorder(ATRResource.getString("freeNum")));
		return freeNumPanel;
	}
}
