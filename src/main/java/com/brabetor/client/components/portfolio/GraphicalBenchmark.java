/*
 * Builds a benchmark combo, an open-benchmark button and a refresh button for editing a benchmark
 * link field of some entity type. The combo lists lightweight GraphicalBenchmark MOs kept in a
 * local MoSet, separate from the shared moSet, and driven by its own selection handler. Two
 * listeners keep the two in step: selecting an entity selects its benchmark in the combo, and a
 * choice in the combo writes its BENCH_ID back into the entity's field in moSet. An id with no
 * matching Benchmark MO is treated as restricted: it appears as an id-only placeholder and
 * disables the open button. The refresh functor re-queries benchmarks and rebuilds both sets.
 */
package com.brabetor.client.components.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.benchmark.BenchmarkUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class GraphicalBenchmark {

	private final JMoFilterableCombo benchmarkCombobox;
	private final JButton openBenchmarkFrameButton;
	private final JMoButton refreshBmkListButton;
	
	public GraphicalBenchmark(MoSet moSet, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler, MoAccess moAccess,
			JMoEditorFactory editorFactory, JPanel parentPanel, boolean isRightReadOnly, LinkField benchmarkField, ReadOnlyFunctor readOnlyFunctor) {
		
		// Seeds a separate set with the GraphicalBenchmark MOs found in moSet, so that combo
		// resets and placeholder additions happen there rather than in the shared set.
		MoSet localMoSet = MoSetBuilder.init().addAll(moSet.getAll(GraphicalBenchmarkType.INSTANCE)).getMoSet();

		// The combo must exist before the listeners and the refresh functor use it, and this call
		// also creates the localSelectionHandler that initListeners subscribes to.
		benchmarkCombobox = initBenchmarkCombobox(descriptionHandler, isRightReadOnly, localMoSet, readOnlyFunctor);
		openBenchmarkFrameButton = BenchmarkUtils.createOpenBenchmarkFrameButton(benchmarkField, editorFactory, selectionHandler, moSet, moAccess, parentPanel);

		MoFunctor functor = getMoFunctor(moSet, localMoSet, moAccess);
		refreshBmkListButton = BenchmarkUtils.refreshBmkListButton(editorFactory, GraphicalBenchmarkType.INSTANCE, functor);
		initListeners(moSet, selectionHandler, benchmarkField, localMoSet);
	}

	public JMoFilterableCombo getBenchmarkCombobox() {
		return benchmarkCombobox;
	}

	public JButton getOpenBenchmarkFrameButton() {
		return openBenchmarkFrameButton;
	}

	public JMoButton getRefreshBmkListButton() {
		return refreshBmkListButton;
	}

	public static class GraphicalBenchmarkType {

		/**
		 * Declares an MO type used only for combo entries; BENCH_ID becomes its key, so
		 * KeyBuilder.createSingle on a benchmark id finds the matching entry.
		 */
		static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GraphicalBenchmark");

		public static final ObjectType INSTANCE = builder.getObjectType();

		public static final IntegerField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(false).asInteger();
		public static final StringField BENCH_NAME = FieldFactory.init(builder, "benchName", "BENCH_NAME").setNullAllowed(false).asString(80);
		public static final StringField BENCH_CODE = FieldFactory.init(builder, "benchCode", "BENCH_CODE").asString(40);

		static {
			// Runs once at class load, after the fields above exist, so the key and the display
			// stringifier apply to every GraphicalBenchmark MO.
			builder.addKey(BENCH_ID);
			TypeStringifiers.registerStringifier(INSTANCE, new BenchmarkMoStringifier());
		}

		private static class BenchmarkMoStringifier implements MoStringifier {

			@Override
			public String toString(ManagedObject benchmarkMo, ReadOnlyMoSet moSet) {
				// The checks run in order: the all-benchmarks id shows the undefined label even
				// when a name is present, and an entry with an id but no name, such as a
				// restricted placeholder, shows the restricted label with its id, e.g. id 42 gives
				// the label followed by " [42]".
				if (benchmarkMo == null) {
					return "";
				} else if (BenchmarkType.ALL_BENCHMARKS_ID.equals(benchmarkMo.get(GraphicalBenchmarkType.BENCH_ID))) {
					return BenchmarkType.MO_UNDEFINED.getName();
				} else if (benchmarkMo.get(BENCH_NAME) == null && benchmarkMo.get(BENCH_ID) != null) {
					return ATRResource.getString("group.management.restricted") + " [" + benchmarkMo.get(BENCH_ID) + "]";
				} else {
					return benchmarkMo.get(BENCH_NAME);
				}
			}
		}
	}

	/**
	 * Static, so each new GraphicalBenchmark replaces it in initBenchmarkCombobox; initListeners
	 * must run after that call to register on the handler just created.
	 */
	private static MoSelectionHandler localSelectionHandler = null;

	/**
	 * Returns every non-restricted benchmark as a combo entry, plus id-only placeholders for
	 * whichever of the portfolio's BENCH_ID, GIPS_BENCH_ID, LOM_BENCH_ID and its default share
	 * class's BENCHMARK_ID have no Benchmark MO in moSet.
	 */
	public static MoList getRestrictedOrNotGraphicalBenchmarkList(Integer portfolioId, MoSet moSet) {

		MoList graphicalBenchmarkMoList = new MoList();
		ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));

		ManagedObject portfolioShareMo = moSet.getAll(PortfolioShareClassType.INSTANCE,
				new AndFilter(new MoFieldFilter(PortfolioShareClassType.IS_DEFAULT, true),
						new MoFieldFilter(PortfolioShareClassType.PORTF_ID, portfolioId)))
				.getFirstOrNull();

		// When the portfolio is not in moSet, the result can hold at most the share-class
		// placeholder.
		if (portfolioMo != null) {
			graphicalBenchmarkMoList.addAll(getAllNonRestrictedGraphicalBenchmarkMos(moSet));
			add(graphicalBenchmarkMoList, createGraphicalBenchmarkMo(portfolioMo, PortfolioType.BENCH_ID, moSet));
			add(graphicalBenchmarkMoList, createGraphicalBenchmarkMo(portfolioMo, PortfolioType.GIPS_BENCH_ID, moSet));
			add(graphicalBenchmarkMoList, createGraphicalBenchmarkMo(portfolioMo, PortfolioType.LOM_BENCH_ID, moSet));
		}

		if (portfolioShareMo != null) {
			add(graphicalBenchmarkMoList, createGraphicalBenchmarkMo(portfolioShareMo, PortfolioShareClassType.BENCHMARK_ID, moSet));
		}
		return graphicalBenchmarkMoList;
	}

	/**
	 * Skips the null that createGraphicalBenchmarkMo returns for unset or visible benchmarks.
	 */
	private static void add(MoList graphicalBenchmarkMoList, ManagedObject graphicalBenchmarkMo) {
		if (graphicalBenchmarkMo != null) {
			graphicalBenchmarkMoList.add(graphicalBenchmarkMo);
		}
	}

	private static MoList getAllNonRestrictedGraphicalBenchmarkMos(MoSet moSet) {
		MoList graphicalBenchmarkMoList = new MoList();
		// The all-benchmarks pseudo entry is left out of the list.
		MoList benchmarkMoList = moSet.getAll(BenchmarkType.INSTANCE, new NotFilter(new MoFieldFilter(BenchmarkType.BENCH_ID, BenchmarkType.ALL_BENCHMARKS_ID)));

		for (ManagedObject benchmarkMo : benchmarkMoList) {
			ManagedObjectBuilder builder = ManagedObjectBuilder.init(GraphicalBenchmarkType.INSTANCE)
					.set(GraphicalBenchmarkType.BENCH_ID, benchmarkMo.get(BenchmarkType.BENCH_ID))
					.set(GraphicalBenchmarkType.BENCH_CODE, benchmarkMo.get(BenchmarkType.BENCH_CODE))
					.set(GraphicalBenchmarkType.BENCH_NAME, benchmarkMo.get(BenchmarkType.BENCH_NAME));
			ManagedObject graphicalBenchmarkMo = builder.getMo();
			if (graphicalBenchmarkMo != null) {
				graphicalBenchmarkMoList.add(graphicalBenchmarkMo);
			}
		}

		return graphicalBenchmarkMoList;
	}

	/**
	 * Return a graphical benchmark MO only if the benchmark is set but missing from the MoSet (object is restricted)
	 */
	private static ManagedObject createGraphicalBenchmarkMo(ManagedObject portfolioMo, LinkField benchmarkField, MoSet moSet) {
		// For example, a field holding 42 with no Benchmark 42 in moSet yields an entry carrying
		// only BENCH_ID 42; a null id or a benchmark that is found yields null.
		Integer benchId = portfolioMo.get(benchmarkField);
		ManagedObject benchmarkMo = moSet.find(BenchmarkType.INSTANCE, BenchmarkType.BENCH_ID, benchId).getFirstOrNull();
		ManagedObject graphicalBenchmarkMo = null;
		if (benchId != null && benchmarkMo == null) {
			ManagedObjectBuilder builder = ManagedObjectBuilder.init(GraphicalBenchmarkType.INSTANCE);
			builder.set(GraphicalBenchmarkType.BENCH_ID, benchId);
			graphicalBenchmarkMo = builder.getMo();
		}
		return graphicalBenchmarkMo;
	}

	private JMoFilterableCombo initBenchmarkCombobox(MoDescriptionHandler descriptionHandler, boolean isRightReadOnly, MoSet localMoSet,
			ReadOnlyFunctor readOnlyFunctor) {
		// The combo reports its choices to this fresh handler, which is kept apart from the shared
		// one so that the listener below can translate a choice into a field update.
		localSelectionHandler = new MoSelectionHandler();
		JMoEditorFactory comboboxEditorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, isRightReadOnly);
		comboboxEditorFactory.setReadOnlyFunctor(readOnlyFunctor);
		// allowNull lets the combo be emptied, and the second listener turns that into a null
		// write on the entity's field.
		return comboboxEditorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(GraphicalBenchmarkType.BENCH_ID).allowNull());
	}

	private void initListeners(MoSet moSet, MoSelectionHandler selectionHandler, LinkField benchmarkField, MoSet localMoSet) {

		// When an entity is selected, its related graphical benchmark is selected in the combo box
		selectionHandler.addListener(benchmarkField.getObjectType(), new MoSelectionListener() {

			public void moSelected(ManagedObject mo) {
				// Reset graphical benchmark combo box
				if (mo != null) {
					Integer benchId = mo.get(benchmarkField);

					if (benchId != null) {
						ManagedObject graphicalBenchmarkMo = localMoSet.findMo(KeyBuilder.createSingle(GraphicalBenchmarkType.INSTANCE, benchId));
						// An id missing from the local set gets a restricted placeholder so it
						// is shown instead of the previous selection.
						if (graphicalBenchmarkMo == null) {
							graphicalBenchmarkMo = ManagedObjectBuilder.init(GraphicalBenchmarkType.INSTANCE).set(GraphicalBenchmarkType.BENCH_ID, benchId).getMo();
							MoList graphicalBenchMoList = new MoList();
							graphicalBenchMoList.addAll(localMoSet.getAll(GraphicalBenchmarkType.INSTANCE));
							graphicalBenchMoList.add(graphicalBenchmarkMo);
							// Replaces the local set's GraphicalBenchmark contents with the old
							// entries plus the placeholder, and refresh makes the combo list it
							// before it is selected below.
							localMoSet.reset(new ObjectType[] { GraphicalBenchmarkType.INSTANCE }, graphicalBenchMoList);
							benchmarkCombobox.refresh();
						}
						if (graphicalBenchmarkMo != null) {
							benchmarkCombobox.setSelectedItem(graphicalBenchmarkMo);
							benchmarkCombobox.setEnabled(true);
						} 
						// Update the button depending on authorizations on benchmark
						manageRestrictedAccess(benchId, moSet);
					} else {
						// A null id clears the combo, and the open button keeps whatever state it
						// had.
						benchmarkCombobox.clearSelection();
					}
				}
			}

			public void mosSelected(ManagedObject[] mos) {
				// A multi-selection is handled as a selection of ManagedObject.NULL rather than of
				// any of the given MOs.
				moSelected(ManagedObject.NULL);
			}
		});

		// When a graphical benchmark is selected, it is set for the selected entity
		localSelectionHandler.addListener(GraphicalBenchmarkType.INSTANCE, new MoSelectionListener() {

			public void moSelected(ManagedObject mo) {
				// The target entity is read when the choice is made, so the write goes to the
				// entity of the field's type that was last selected.
				ManagedObject entityMo = selectionHandler.getLastSelectedMo(benchmarkField.getObjectType());
				if (mo != null) {
					Integer benchId = mo.get(GraphicalBenchmarkType.BENCH_ID);
					// The write goes into the shared moSet, so the entity there carries the chosen
					// benchmark id.
					moSet.update(entityMo.getKey(), benchmarkField, benchId);
					// Update the button depending on restricted or not access
					manageRestrictedAccess(benchId, moSet);
				} else {
					// An emptied combo clears the entity's field and leaves the open button as it
					// was.
					moSet.update(entityMo.getKey(), benchmarkField, null);
				}
			}

			public void mosSelected(ManagedObject[] mos) {
				moSelected(ManagedObject.NULL);
			}
		});
	}

	private void manageRestrictedAccess(Integer benchId, MoSet moSet) {
		// A benchmark counts as accessible only if a Benchmark MO with that key is in the shared
		// set; for example, a placeholder id 42 with no such MO gives false and disables the
		// button.
		boolean isNotRestricted = moSet.contains(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));
		openBenchmarkFrameButton.setEnabled(isNotRestricted);
	}

	private MoFunctor getMoFunctor(MoSet moSet, MoSet localMoSet, MoAccess moAccess) {
		// The MO passed in, when non-null, is appended to the rebuilt list and reselected, so the
		// current choice survives the refresh.
		return (mo) -> {
			ManagedObject graphicalBenchmarkMoAlreadySelected = mo;
			// Read all non restricted benchmark MOs
			List<ManagedObject> benchMos = moAccess.startQuery(BenchmarkType.INSTANCE).select(BenchmarkType.BENCH_ID).select(BenchmarkType.BENCH_NAME)
					.select(BenchmarkType.BENCH_CODE).execute();
			MoList graphicalBenchMoList = new MoList();
			for (ManagedObject benchMo : benchMos) {
				if (!BenchmarkType.ALL_BENCHMARKS_ID.equals(benchMo.get(BenchmarkType.BENCH_ID))) {
					ManagedObjectBuilder builder = ManagedObjectBuilder.init(GraphicalBenchmarkType.INSTANCE);
					graphicalBenchMoList.add(builder.set(GraphicalBenchmarkType.BENCH_ID, benchMo.get(BenchmarkType.BENCH_ID))
							.set(GraphicalBenchmarkType.BENCH_NAME, benchMo.get(BenchmarkType.BENCH_NAME))
							.set(GraphicalBenchmarkType.BENCH_CODE, benchMo.get(BenchmarkType.BENCH_CODE)).getMo());
				}
			}
			// The shared set gets the raw query result, including any all-benchmarks row, so later
			// manageRestrictedAccess checks use the freshly read visibility.
			moSet.reset(new ObjectType[] { BenchmarkType.INSTANCE }, benchMos);
			if (graphicalBenchmarkMoAlreadySelected != null) {
				graphicalBenchMoList.add(graphicalBenchmarkMoAlreadySelected);
				benchmarkCombobox.setSelectedItem(graphicalBenchmarkMoAlreadySelected);
			}
			// Rebuilds the combo's entries from the query result, minus the all-benchmarks row,
			// plus any reselected entry.
			localMoSet.reset(new ObjectType[] { GraphicalBenchmarkType.INSTANCE }, graphicalBenchMoList);
			// refresh reloads the entries from the local set, and updateUI then repaints the combo
			// with them.
			benchmarkCombobox.refresh();
			benchmarkCombobox.updateUI();
		};
	}
}
