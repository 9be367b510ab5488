/*
 * Lets the user pick either a benchmark or a composite index: an entity-type combo switches a card
 * panel between a benchmark combo and an index combo. The constructor builds a reduced MoSet of
 * candidates, which can be limited to entities already referenced by total-return settings, and
 * feeds it to a private editor factory that backs both entity combos. It preselects the entity of
 * the last selected setting from the caller's selection handler, then forwards later benchmark or
 * index selections from its own handler to the builder's selection functor. The getters read the
 * current mode and the matching combo to report the chosen object, id or entity type id.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action.benchmarkindex;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.index.IndexComboBoxBuilder;
import com.brabetor.client.totalreturn.externalperf.settings.action.SelectionPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel displaying two combo boxes to choose a benchmark / index which is demanded by the passed
 * selection functors.
 */
public class BenchmarkIndexSelectionPanel extends JPanel implements SelectionPanel {

	/**
	 * Built over the reduced candidate set from createMoSet, not over moSet; all three combos are
	 * created from it, so the constructor must assign it first.
	 */
	private final JMoEditorFactory editorFactory;
	private final JMoFilterableCombo benchmarkCombo, indexCombo;
	/**
	 * entityCardLayout and entityPanel are set by createEntityPanel, which runs after
	 * createEntityTypeCombo; the type combo's listener uses them, so that listener must not fire
	 * before the panel exists.
	 */
	private CardLayout entityCardLayout;
	private JPanel entityPanel;
	/**
	 * Assigned inside createEntityTypeCombo, not in the constructor; the getters read the current
	 * mode from it.
	 */
	private JComboBox entityTypeComboBox;
	/**
	 * The full, unfiltered set, used to build the candidate set and to resolve the preselected
	 * entity by key.
	 */
	private final MoSet moSet;

	@Override
	public ManagedObject getSelectedEntityMo() {
		// Type id BENCHMARK returns the benchmark combo's choice, INDEX the index combo's choice,
		// and any other id returns null.
		final BenchmarkIndexSelectionMode benchmarkIndexSelectionMode = (BenchmarkIndexSelectionMode) entityTypeComboBox.getSelectedItem();
		switch (benchmarkIndexSelectionMode.getEntityTypeId()) {
		case TEntityTypeType.BENCHMARK:
			return benchmarkCombo.getSelectedItem();
		case TEntityTypeType.INDEX:
			return indexCombo.getSelectedItem();
		default:
			return null;
		}
	}

	/**
	 * Returns null when no mode or no entity is selected; otherwise the benchmark's BENCH_ID or
	 * the index's ID, depending on the mode.
	 */
	@Override
	public Integer getSelectedEntityId() {
		final BenchmarkIndexSelectionMode benchmarkIndexSelectionMode = (BenchmarkIndexSelectionMode) entityTypeComboBox.getSelectedItem();
		if (benchmarkIndexSelectionMode == null) {
			return null;
		}
		switch (benchmarkIndexSelectionMode.getEntityTypeId()) {

		case TEntityTypeType.BENCHMARK: {
			final ManagedObject benchmarkMo = benchmarkCombo.getSelectedItem();
			if (benchmarkMo == null) {
				return null;
			}
			return benchmarkMo.get(BenchmarkType.BENCH_ID);
		}

		case TEntityTypeType.INDEX: {
			final ManagedObject indexMo = indexCombo.getSelectedItem();
			if (indexMo == null) {
				return null;
			}
			return indexMo.get(CompositeIndexType.ID);
		}

		default:
			return null;
		}

	}

	@Override
	public Integer getSelectedEntityTypeId() {
		if (entityTypeComboBox == null) {
			return null;
		}
		// Yields the type id of the selected mode, such as TEntityTypeType.BENCHMARK.
		return ((BenchmarkIndexSelectionMode) entityTypeComboBox.getSelectedItem()).getEntityTypeId();
	}

	@Override
	public JPanel getPanel() {
		return this;
	}

	/**
	 * The functor defaults to SelectionFunctor.NULL and the settings-only restriction to off, so
	 * get() works right after init.
	 */
	public static class Builder {
		private final MoSet moSet;
		private final MoDescriptionHandler descriptionHandler;
		private final MoSelectionHandler selectionHandler;
		private NewBenchmarkIndexSettingAction.SelectionFunctor selectionFunctor = NewBenchmarkIndexSettingAction.SelectionFunctor.NULL;
		private boolean showOnlyEntitiesInSettings;

		Builder(final MoSet moSet,
				final MoDescriptionHandler descriptionHandler,
				final MoSelectionHandler selectionHandler) {
			this.moSet = moSet;
			this.descriptionHandler = descriptionHandler;
			this.selectionHandler = selectionHandler;
		}

		/**
		 * Takes the selection handler before the description handler, the reverse of the
		 * constructor's order, and swaps them when delegating.
		 */
		public static Builder init(final MoSet moSet,
				final MoSelectionHandler selectionHandler,
				final MoDescriptionHandler descriptionHandler) {
			return new Builder(moSet, descriptionHandler, selectionHandler);
		}

		Builder withBenchmarkIndexSelectionFunctor(final NewBenchmarkIndexSettingAction.SelectionFunctor selectionFunctor) {
			this.selectionFunctor = selectionFunctor;
			return this;
		}

		/**
		 * Limits the offer to benchmarks and indices that some total-return setting already
		 * references; see getEntityFilter.
		 */
		public Builder showOnlyEntitiesInSettings() {
			showOnlyEntitiesInSettings = true;
			return this;
		}

		public BenchmarkIndexSelectionPanel get() {
			return new BenchmarkIndexSelectionPanel(moSet, descriptionHandler, selectionHandler, selectionFunctor, showOnlyEntitiesInSettings);
		}
	}

	/**
	 * Constructs the panel.
	 * 
	 * @param moSet the set providing benchmarks, indices and settings.
	 * @param descriptionHandler handler for stringification.
	 * @param externalSelectionHandler for initial selection of benchmark / index.
	 * @param selectionFunctor for benchmark and index selection events.
	 * @param showOnlyEntitiesInSettings whether only entities used in settings are offered.
	 */
	@SuppressWarnings("unchecked")
	private BenchmarkIndexSelectionPanel(final MoSet moSet, // NOPMD SUppressWarnings Too many parameters
			final MoDescriptionHandler descriptionHandler,
			final MoSelectionHandler externalSelectionHandler,
			final NewBenchmarkIndexSettingAction.SelectionFunctor selectionFunctor,
			final boolean showOnlyEntitiesInSettings) {
		this.moSet = moSet;
		setLayout(new BorderLayout());

		// Separate from externalSelectionHandler: the entity combos report their selections here,
		// and the listeners below forward them to selectionFunctor.
		final MoSelectionHandler selectionHandler = new MoSelectionHandler();
		editorFactory = new JMoEditorFactory(createMoSet(showOnlyEntitiesInSettings),
											selectionHandler,
											descriptionHandler,
											false);
		// The entity combos must exist before createEntityPanel adds benchmarkCombo and indexCombo
		// as cards.
		final JComboBox entityTypeCombo = createEntityTypeCombo();
		benchmarkCombo = createBenchmarkCombo();
		indexCombo = createIndexCombo();
		final JPanel panel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(TEntityTypeType.INSTANCE),
					entityTypeCombo)
				.newRow()
				.add(new JLabel(ATRResource.getMessage("Name")))
				.add(createEntityPanel())
				.getFilledPanel();

		JComponentUtils.resizeComponent(entityTypeCombo, new Dimension(100, 20));
		JComponentUtils.resizeComponent(benchmarkCombo, new Dimension(300, 20));
		JComponentUtils.resizeComponent(indexCombo, new Dimension(300, 20));

		add(panel, BorderLayout.CENTER);

		// Preselection comes from the last TotalReturnSetting selected in the caller's handler;
		// with no handler, no such setting, or another entity type, nothing is preselected.
		ManagedObject settingMo = null;
		if (externalSelectionHandler != null) {
			settingMo = externalSelectionHandler.getLastSelectedMo(TotalReturnSettingType.INSTANCE);
		}
		if (settingMo != null && IntegerUtils.equals(TEntityTypeType.BENCHMARK, settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID))) {
			entityTypeComboBox.setSelectedItem(BenchmarkIndexSelectionMode.BENCHMARK);
			// Looked up in the full moSet by the setting's ENTITY_ID: a setting with
			// ENTITY_TYPE_ID BENCHMARK and ENTITY_ID 12 selects benchmark 12 and passes it to
			// benchmarkSelected directly.
			final ManagedObject benchmarkMo = moSet.getMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, settingMo.get(TotalReturnSettingType.ENTITY_ID)));
			benchmarkCombo.setSelectedItem(benchmarkMo);
			selectionFunctor.benchmarkSelected(benchmarkMo);
		} else if (settingMo != null && IntegerUtils.equals(TEntityTypeType.INDEX, settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID))) {
			entityTypeComboBox.setSelectedItem(BenchmarkIndexSelectionMode.INDEX);
			final ManagedObject indexMo = moSet.getMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, settingMo.get(TotalReturnSettingType.ENTITY_ID)));
			indexCombo.setSelectedItem(indexMo);
			selectionFunctor.indexSelected(indexMo);
		}

		// Registered only after the preselection, which the direct functor calls above already
		// reported.
		selectionHandler.addListener(BenchmarkType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject benchmarkMo) {
				selectionFunctor.benchmarkSelected(benchmarkMo);
			}
		});
		selectionHandler.addListener(CompositeIndexType.INSTANCE, new MoSingleSelectionListener() {

			@Override
			public void moSelected(final ManagedObject indexMo) {
				selectionFunctor.indexSelected(indexMo);
			}
		});

		setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Entity.Selection")));

	}
	



	/**
	 * Copies into a new MoSet, in moSet's locale, the benchmarks and indices that pass
	 * getEntityFilter, first as fetched and then again by looking up their collected ids; no
	 * settings are copied into it.
	 */
	private MoSet createMoSet(final boolean showOnlyEntitiesInSettings) {
		final MoList benchmarkMos = moSet.getAll(BenchmarkType.INSTANCE, getEntityFilter(TEntityTypeType.BENCHMARK, moSet, showOnlyEntitiesInSettings));
		final MoList indexMos = moSet.getAll(CompositeIndexType.INSTANCE, getEntityFilter(TEntityTypeType.INDEX, moSet, showOnlyEntitiesInSettings));
		final Set<Integer> filteredBenchmarkIds = benchmarkMos.getUniqueValues(BenchmarkType.BENCH_ID);
		final Set<Integer> filteredIndexIds = indexMos.getUniqueValues(CompositeIndexType.ID);
		return MoSetBuilder.init(moSet.getCurrentLocale())
				.addAll(benchmarkMos)
				.addAll(indexMos)
				.addAll(moSet.getAll(BenchmarkType.INSTANCE, new InMoFilter<Integer>(BenchmarkType.BENCH_ID, filteredBenchmarkIds)))
				.addAll(moSet.getAll(CompositeIndexType.INSTANCE, new InMoFilter<Integer>(CompositeIndexType.ID, filteredIndexIds)))
				.getMoSet();
	}

	/**
	 * With the flag off every entity passes. With it on, an entity passes only if its id is the
	 * ENTITY_ID of a setting with the matching ENTITY_TYPE_ID: settings pointing at benchmarks 7
	 * and 9 admit just those two. Any other type id yields MoFilter.NONE.
	 */
	private MoFilter getEntityFilter(final Integer entityTypeId,
			final ReadOnlyMoSet readOnlyMoSet,
			final boolean showOnlySharesInSettings) {
		MoFilter entityFilter = MoFilter.ALL;
		if (showOnlySharesInSettings) {
			if (IntegerUtils.equals(TEntityTypeType.BENCHMARK, entityTypeId)) {
				final Set<Integer> benchmarkIdsInSettings = readOnlyMoSet.getAll(TotalReturnSettingType.INSTANCE,
						new MoFieldFilter<Integer>(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK))
						.getUniqueValues(TotalReturnSettingType.ENTITY_ID);
				entityFilter = new AndFilter(entityFilter, new InMoFilter<Integer>(BenchmarkType.BENCH_ID, benchmarkIdsInSettings));
			} else if (IntegerUtils.equals(TEntityTypeType.INDEX, entityTypeId)) {
				final Set<Integer> indexIdsInSettings = readOnlyMoSet.getAll(TotalReturnSettingType.INSTANCE,
						new MoFieldFilter<Integer>(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.INDEX))
						.getUniqueValues(TotalReturnSettingType.ENTITY_ID);
				entityFilter = new AndFilter(entityFilter, new InMoFilter<Integer>(CompositeIndexType.ID, indexIdsInSettings));
			} else {
				entityFilter = MoFilter.NONE;
			}
		}
		return entityFilter;
	}

	/**
	 * Hides index ids -1 and CompositeIndexType.ALL_INDICES_ID_5 on top of the candidate set of
	 * editorFactory.
	 */
	private JMoFilterableCombo createIndexCombo() {
		return IndexComboBoxBuilder.init(editorFactory).withMoFilter(new NotInMoFilter<Integer>(CompositeIndexType.ID,
				new Integer[] { -1, CompositeIndexType.ALL_INDICES_ID_5 })).get();
	}

	/**
	 * Creates the Combobox for the benchmarks.
	 * 
	 * @return the combobox
	 */
	private JMoFilterableCombo createBenchmarkCombo() {
		// Hides BenchmarkType.ALL_BENCHMARKS_ID from the list.
		return BenchmarkComboBoxBuilder.init(editorFactory).withMoFilter(new NotInMoFilter<Integer>(BenchmarkType.BENCH_ID,
				new Integer[] { BenchmarkType.ALL_BENCHMARKS_ID })).get();
	}

	/**
	 * Creates the Combobox for choosing the entity type (benchmark/index).
	 * 
	 * @return the combobox
	 */
	private JComboBox createEntityTypeCombo() {
		entityTypeComboBox = editorFactory.getJComboBox(new DefaultComboBoxModel(new Object[]{BenchmarkIndexSelectionMode.BENCHMARK,
				BenchmarkIndexSelectionMode.INDEX}));
		// Card keys are the enum names also used in createEntityPanel, so both places must agree.
		entityTypeComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final BenchmarkIndexSelectionMode benchmarkIndexSelectionMode = (BenchmarkIndexSelectionMode) entityTypeComboBox.getSelectedItem();
				switch (benchmarkIndexSelectionMode.getEntityTypeId()) {
					case TEntityTypeType.BENCHMARK:
						entityCardLayout.show(entityPanel, BenchmarkIndexSelectionMode.BENCHMARK.name());
						break;
					case TEntityTypeType.INDEX:
						entityCardLayout.show(entityPanel, BenchmarkIndexSelectionMode.INDEX.name());
						break;
					default:
						break;
				}
			}
		});
		entityTypeComboBox.setName("entityTypeCombo"); //NON-NLS
		return entityTypeComboBox;
	}

	/**
	 * Creates the panel which contains the cards (benchmark/index).
	 * 
	 * @return the panel
	 */
	private JPanel createEntityPanel() {
		entityPanel = new JPanel();
		entityCardLayout = new CardLayout();
		entityPanel.setLayout(entityCardLayout);
		// CardLayout shows the first added card, the benchmark combo, until the type combo's
		// listener switches it.
		entityPanel.add(BenchmarkIndexSelectionMode.BENCHMARK.name(), benchmarkCombo);
		entityPanel.add(BenchmarkIndexSelectionMode.INDEX.name(), indexCombo);
		return entityPanel;
	}

}
