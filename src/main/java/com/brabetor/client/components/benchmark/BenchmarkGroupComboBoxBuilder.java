/*
 * Fluent builder for a filterable combo box over benchmark lots, keyed on the lot name field.
 * Options left unset are skipped in get(), so the JMoFilterableComboBuilder keeps its own defaults
 * for them, and the configured builder is then handed to the editor factory. The two-argument get
 * wraps the resulting combo in a BenchmarkGroupPanel, with or without its characteristics shortcut
 * button.
 */
package com.brabetor.client.components.benchmark;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.param.BenchmarkLotType;

public class BenchmarkGroupComboBoxBuilder {

	private final JMoEditorFactory editorFactory;
	private MoSelectionHandler selectionHandler;
	private MoFilter benchmarkMoFilter;
	private MoStringifier nameStringifier;
	private MoStringifier codeStringifier;
	private MoComparableProvider moComparableProvider;
	private String benchmarkLotComboBoxName;
	private Integer comboMaximumWidth;
	/**
	 * True by default; only withoutShortcut clears it, and the panel reads it when it lays itself
	 * out in its constructor.
	 */
	private boolean withShortcut = true;

	private BenchmarkGroupComboBoxBuilder(JMoEditorFactory editorFactory) {
		this.editorFactory = editorFactory;
	}

	public static BenchmarkGroupComboBoxBuilder init(JMoEditorFactory editorFactory) {
		return new BenchmarkGroupComboBoxBuilder(editorFactory);
	}

	public BenchmarkGroupComboBoxBuilder withSelectionHandler(MoSelectionHandler selectionHandler) {
		this.selectionHandler = selectionHandler;
		return this;
	}

	public BenchmarkGroupComboBoxBuilder withMoFilter(MoFilter benchmarkMoFilter) {
		this.benchmarkMoFilter = benchmarkMoFilter;
		return this;
	}

	/**
	 * Unlike the single-benchmark builder, no comparable provider, stringifier or stringification
	 * switch is set unless one was configured here.
	 */
	public JMoFilterableCombo get() {
		// The cast passes NAME to initWith as a plain Field.
		JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith((Field) BenchmarkLotType.NAME);

		if (selectionHandler != null) {
			builder.withSelectionHandler(selectionHandler);
		}

		if (benchmarkMoFilter != null) {
			builder.withMoFilter(benchmarkMoFilter);
		}

		if (nameStringifier != null) {
			builder.withNameStringifier(nameStringifier);
		}

		if (codeStringifier != null) {
			builder.withCodeStringifier(codeStringifier);
		}

		if (moComparableProvider != null) {
			builder.withMoComparableProvider(moComparableProvider);
		}

		if (benchmarkLotComboBoxName != null) {
			builder.withName(benchmarkLotComboBoxName);
		}

		if (comboMaximumWidth != null) {
			builder.withMaximumWidth(comboMaximumWidth);
		}

		// A new JMoFilterableComboBuilder is made on every call, so each call builds from the
		// settings current at that time.
		return editorFactory.getFilterableComboBox(builder);
	}

	/**
	 * The selection handler given here is used by the panel and its button, separately from any
	 * handler set through withSelectionHandler for the combo.
	 */
	public BenchmarkGroupPanel get(MoAccess moAccess, MoSelectionHandler selectionHandler) {
		return new BenchmarkGroupPanel(get(), moAccess, selectionHandler, withShortcut);
	}

	public BenchmarkGroupComboBoxBuilder withNameStringifier(MoStringifier nameStringifier) {
		this.nameStringifier = nameStringifier;
		return this;
	}

	public BenchmarkGroupComboBoxBuilder withCodeStringifier(MoStringifier codeStringifier) {
		this.codeStringifier = codeStringifier;
		return this;
	}

	public BenchmarkGroupComboBoxBuilder withComparableProvider(MoComparableProvider moComparableProvider) {
		this.moComparableProvider = moComparableProvider;
		return this;
	}

	public BenchmarkGroupComboBoxBuilder withName(String benchmarkLotComboBoxName) {
		this.benchmarkLotComboBoxName = benchmarkLotComboBoxName;
		return this;
	}

	public BenchmarkGroupComboBoxBuilder withMaximumWidth(Integer comboMaximumWidth) {
		this.comboMaximumWidth = comboMaximumWidth;
		return this;
	}

	public BenchmarkGroupComboBoxBuilder withoutShortcut() {
		this.withShortcut = false;
		return this;
	}
}
