/*
 * Edits one benchmark's generic typology values. The inherited panel shows one value combo per
 * typogen type. This subclass fills those combos from the benchmark's BenchmarkTypogen rows and
 * turns each combo change into a create, update or delete of the matching row in the MoSet. Edits
 * are ignored until initialiseSelection supplies a non-null benchmark id. Changes live only in the
 * MoSet, and isModified and commit both report false.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import com.brabetor.client.components.typologies.DynamicTypogensMoPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;

class BenchmarkFreeCharacPanel extends DynamicTypogensMoPanel {

	/**
	 * Null means no benchmark is being edited; in that case createOrUpdateTypogenMo returns
	 * without touching the MoSet.
	 */
	private Integer benchmarkId;

	BenchmarkFreeCharacPanel(MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess, boolean isRightReadOnly) {
		// Uses null read-only and hyperlink functors and accepts every typology through
		// MoFilter.ALL.
		super(moAccess, moSet, selectionHandler, 2, isRightReadOnly, ReadOnlyFunctor.NULL, LabelHyperLinkFunctor.NULL, MoFilter.ALL);

		createMainPanelLayout();

		// Any benchmark selection on the handler re-enables every value combo, including the
		// selection made inside getSelectedBenchmark.
		selectionHandler.addListener(
				BenchmarkType.INSTANCE,
				(MoSingleSelectionListener) mo -> forEachComboBox(
						(typogenTypeId, typoValueCombo) -> typoValueCombo.setEnabled(true)));

	}

	/**
	 * Stores the id first, so a null id also turns off later edits, then returns before selecting
	 * anything.
	 */
	void initialiseSelection(Integer benchmarkId) {
		this.benchmarkId = benchmarkId;
		if (benchmarkId == null)
			return;

		selectionHandler.select(moSet.getMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchmarkId)));

		// Loads all link rows for this benchmark once, and each combo's value is then looked up in
		// this list rather than in the MoSet.
		List<ManagedObject> benchTypogenMos = moSet
				.getAll(BenchmarkTypogenType.INSTANCE, new MoFieldFilter((Field) BenchmarkTypogenType.BENCH_ID, benchmarkId));

		forEachComboBox((typogenTypedId, typoValueCombo) -> {
			Integer valueId = getTypogenValueId(benchTypogenMos, typogenTypedId);
			setSelectedBenchTypogenMo(typogenTypedId, typoValueCombo, valueId);
		});

	}

	/**
	 * The key combines type id and value id. The combo shows whatever findMo returns for it, which
	 * covers types that have no stored value (typoValueId null).
	 */
	private void setSelectedBenchTypogenMo(Integer typogenTypeId, JComboBox typoValueCombo, Integer typoValueId) {
		Key key = KeyBuilder.init(TTypogenValueType.INSTANCE)
				.set((Field) TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId)
				.set((Field) TTypogenValueType.ID, typoValueId)
				.getKey();
		typoValueCombo.getModel().setSelectedItem(moSet.findMo(key));
	}

	private void createMainPanelLayout() {
		// Row 0 holds the typogens panel stretched horizontally. The glue in row 1 takes all extra
		// space, so the combos stay packed at the top left.
		add(typogensPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(Box.createGlue(), new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
		        0, 0));
	}

	@Override
	protected void loadData() {
		// nothing to do
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	@Override
	protected void createOrUpdateTypogenMo(ManagedObject typoValueMo, ManagedObject typogenTypeMo) {
		ManagedObject benchMo = getSelectedBenchmark();
		if (benchMo == null)
			return;

		Integer typogenTypeId = (Integer) typogenTypeMo.get((Field) TTypogenTypeType.ID);

		Key key = KeyBuilder.init(BenchmarkTypogenType.INSTANCE)
				.set((Field) BenchmarkTypogenType.BENCH_ID, (Integer) benchMo.get((Field) BenchmarkType.BENCH_ID))
				.set((Field) BenchmarkTypogenType.TYPOGEN_TYPE_ID, typogenTypeId)
				.getKey();

		ManagedObject benchTypogenMo = moSet.findMo(key);
		if (benchTypogenMo == null) {
			if (typoValueMo != null) {
				Integer typoValueId = (Integer) typoValueMo.get((Field) TTypogenValueType.ID);
				// The key carries only benchmark and type ids, so the value id has to be written
				// by a separate update after creation.
				moSet.create(key);
				moSet.update(key, (Field) BenchmarkTypogenType.TYPOGEN_VALUE_ID, typoValueId);
			}
		}
		else if (typoValueMo == null) {
			moSet.delete(key);
		}
		else {
			moSet.update(key, (Field) BenchmarkTypogenType.TYPOGEN_VALUE_ID, (Integer) typoValueMo.get((Field) TTypogenValueType.ID));
		}

	}

	private ManagedObject getSelectedBenchmark() {
		if (benchmarkId == null) {
			return null;
		}
		// Looking up the benchmark also selects it, which fires the re-enable listener registered
		// in the constructor.
		ManagedObject benchMo = moSet.getMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchmarkId));
		selectionHandler.select(benchMo);
		return benchMo;
	}

	private Integer getTypogenValueId(List<ManagedObject> benchTypogenMos, final Integer typogenTypedId) {
		MoList resultMos = MoUtils.filter(
				benchTypogenMos,
				(MoFilter) benchTypogenMo -> typogenTypedId
						.equals(benchTypogenMo.get((Field) BenchmarkTypogenType.TYPOGEN_TYPE_ID)));

		// No link row for this type gives a null value id, so the combo gets no stored value; with
		// several matches the first one is used.
		if (resultMos.isEmpty())
			return null;
		ManagedObject benchTypogenMo = resultMos.getFirstOrNull();
		return (Integer) benchTypogenMo.get((Field) BenchmarkTypogenType.TYPOGEN_VALUE_ID);
	}

}
