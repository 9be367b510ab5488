/*
 * Fluent builder that collects optional settings for a filterable benchmark combo box and, on
 * get(), applies only those that were set to a fresh JMoFilterableComboBuilder before handing it
 * to the editor factory. The combo is keyed either on the benchmark name field or on a link field
 * given through withResolveLink. It always gets the benchmark stringification switch and a
 * name-based comparable provider, followed by any provider passed to withComparableProvider. The
 * two-argument get wraps the combo in a BenchmarkPanel, whose shortcut button can be turned off
 * with withoutShortcut.
 */
package com.brabetor.client.components.benchmark;

import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;

public class BenchmarkComboBoxBuilder {

	/**
	 * Shared by all builders; it shows a dash for the all-benchmarks entry.
	 */
	private final static BenchConfigMoStringifier defaultBenchmarkStringifier = new BenchConfigMoStringifier();

	private final JMoEditorFactory editorFactory;
	private MoSelectionHandler selectionHandler;
	private MoFilter benchmarkMoFilter;
	private boolean withDefaultBenchmarkStringifier = false;
	private MoStringifier nameStringifier;
	private MoStringifier codeStringifier;
	private MoComparableProvider moComparableProvider;
	private String benchmarkComboBoxName;
	private Integer comboMaximumWidth;
	private boolean withShortcut = true;
	/**
	 * field and resolveField are set together by withResolveLink, and field is read only when
	 * resolveField is true.
	 */
	private LinkField field;
	private boolean resolveField = false;

	private BenchmarkComboBoxBuilder(JMoEditorFactory jMoEditorFactory) {
		editorFactory = jMoEditorFactory;
	}

	public static BenchmarkComboBoxBuilder init(JMoEditorFactory jMoEditorFactory) {
		return new BenchmarkComboBoxBuilder(jMoEditorFactory);
	}

	public BenchmarkComboBoxBuilder withSelectionHandler(MoSelectionHandler selectionHandler) {
		this.selectionHandler = selectionHandler;
		return this;
	}

	public BenchmarkComboBoxBuilder withMoFilter(MoFilter benchmarkMoFilter) {
		this.benchmarkMoFilter = benchmarkMoFilter;
		return this;
	}

	public BenchmarkComboBoxBuilder withDefaultBenchmarkStringifier() {
		this.withDefaultBenchmarkStringifier = true;
		return this;
	}

	public BenchmarkComboBoxBuilder withResolveLink(LinkField fieldToResolve) {
		this.field = fieldToResolve;
		this.resolveField = true;
		return this;
	}

	public JMoFilterableCombo get() {
		JMoFilterableComboBuilder builder;
		// resolveField is always true in this branch, so the link field is passed with that flag
		// set.
		if (resolveField) {
			builder = JMoFilterableComboBuilder.initWith(field, resolveField);
		} else {
			builder = JMoFilterableComboBuilder.initWith((Field) BenchmarkType.BENCH_NAME);
		}
		// The default sort key is the benchmark's name; a provider from withComparableProvider is
		// set later in this method, after this one.
		builder.withMoComparableProvider(new MoComparableProvider() {

			@Override
			public Comparable get(ManagedObject benchMo, ReadOnlyMoSet moSet, MoDescriptionHandler moDescriptionHandler) {
				return (Comparable) benchMo.get(BenchmarkType.BENCH_NAME);
			}
		});
		builder.withStringificationSwitch(EntityStringificationSwitchListener.forBenchmark());
		if (selectionHandler != null) {
			builder.withSelectionHandler(selectionHandler);
		}

		if (benchmarkMoFilter != null) {
			builder.withMoFilter(benchmarkMoFilter);
		}

		// The default stringifier, the name stringifier and the code stringifier are separate
		// builder settings, each applied only when it was configured.
		if (withDefaultBenchmarkStringifier) {
			builder.withStringifier(defaultBenchmarkStringifier);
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

		if (benchmarkComboBoxName != null) {
			builder.withName(benchmarkComboBoxName);
		}

		if (comboMaximumWidth != null) {
			builder.withMaximumWidth(comboMaximumWidth);
		}

		// Each call starts a new JMoFilterableComboBuilder from the settings current at that time.
		return editorFactory.getFilterableComboBox(builder);
	}

	/**
	 * The selection handler passed here goes to the panel and is independent of the one stored by
	 * withSelectionHandler, which only reaches the combo.
	 */
	public BenchmarkPanel get(MoAccess moAccess, MoSelectionHandler selectionHandler) {
		return new BenchmarkPanel(get(), moAccess, selectionHandler, withShortcut);
	}

	public BenchmarkComboBoxBuilder withNameStringifier(MoStringifier nameStringifier) {
		this.nameStringifier = nameStringifier;
		return this;
	}

	public BenchmarkComboBoxBuilder withCodeStringifier(MoStringifier codeStringifier) {
		this.codeStringifier = codeStringifier;
		return this;
	}

	public BenchmarkComboBoxBuilder withComparableProvider(MoComparableProvider moComparableProvider) {
		this.moComparableProvider = moComparableProvider;
		return this;
	}

	public BenchmarkComboBoxBuilder withName(String benchmarkComboBoxName) {
		this.benchmarkComboBoxName = benchmarkComboBoxName;
		return this;
	}

	public BenchmarkComboBoxBuilder withMaximumWidth(Integer comboMaximumWidth) {
		this.comboMaximumWidth = comboMaximumWidth;
		return this;
	}

	public BenchmarkComboBoxBuilder withoutShortcut() {
		this.withShortcut = false;
		return this;
	}
}
