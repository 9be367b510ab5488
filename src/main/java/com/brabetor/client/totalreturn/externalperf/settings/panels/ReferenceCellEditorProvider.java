/*
 * Builds a combo box for picking a total return setting's reference object. The last selected
 * setting's REF_ENTITY_TYPE_ID is mapped to an object type, the factory lists every object of that
 * type, and the setting's current REF_ID is preselected. getEditor must run before getEditorValue,
 * because it stores the combo in the editor field that getCurrentEditor and getEditorValue read.
 * updateValue then writes the chosen id back into REF_ID. Benchmarks are shown by name and ordered
 * by BenchmarkComparator.
 */
package com.brabetor.client.totalreturn.externalperf.settings.panels;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.JComponent;

/**
 Cell editor selecting the reference object of a total return setting
 */
public class ReferenceCellEditorProvider extends AbstractCellEditorProvider {

    /**
     * Returns the combo from the most recent getEditor call that got past its null checks; an
     * early null return leaves the previous combo in place.
     */
    @Override protected JComponent getCurrentEditor() {

        return editor;
    }

    private JMoComboBox editor;

    public MoStringifier getValueStringifier(MoDescriptionHandler handler) {

        // Cell display of the stored value uses the handler's REF_ID stringifier, not the combo's
        // stringifier.
        return handler.getStringifier(TotalReturnSettingType.REF_ID);
    }

    @Override public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler) {

        // Null means no tooltip stringifier specific to this column.
        return null;
    }

    public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {

        JMoEditorFactory factory = new JMoEditorFactory(moSet, isolatedSelectionHandler, handler, false);

        ManagedObject settingMo = isolatedSelectionHandler.getLastSelectedMo(TotalReturnSettingType.INSTANCE);

        if (settingMo == null) {
            return null;
        }

        // A setting with no reference entity type gets no editor.
        Integer entityTypeId = settingMo.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID);
        if (entityTypeId == null) {
            return null;
        }
        ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        // Entity types that have no mapped object type also yield no editor.
        if (objectType == null) {
            return null;
        }

        // comparator and stringifier only for benchmark
        MoFilter filter = MoFilter.ALL;

        MoStringifier stringifier = null;
        MoComparableProvider comparableProvider = null;
        // Only benchmarks (entity type BENCHMARK) get a name stringifier and custom ordering; other types
        // keep the factory defaults.
        if (TEntityTypeType.BENCHMARK == entityTypeId.intValue()) {
            stringifier = new MoStringifier() {
                public String toString(ManagedObject benchMo, ReadOnlyMoSet moSet) {
                    if (benchMo == null) {
                        return "";
                    }
                    return benchMo.get(BenchmarkType.BENCH_NAME);
                }
            };
            comparableProvider = new MoComparableProvider() {
                public Comparable get(ManagedObject benchMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
                    return new MoComparable(benchMo, new BenchmarkComparator());
                }
            };
        }
        // Whether the combo offers an empty choice follows REF_ID's nullability in the metamodel;
        // stringifier and comparableProvider stay null for non-benchmarks.
        editor = factory.getSelectionComboBox(objectType.getIdField(), filter, TotalReturnSettingType.REF_ID.isNullAllowed(),
                SelectionChange.NULL, stringifier, comparableProvider);
        // The provider itself listens for focus changes on each new combo.
        editor.addFocusListener(this);

        // entity type BENCHMARK_IN_PORTF_SHARE never takes a reference; otherwise only when candidates exist
        if (TEntityTypeType.BENCHMARK_IN_PORTF_SHARE == entityTypeId.intValue()) {
            editor.setEnabled(false);
        } else {
            // The combo is enabled only if the MoSet holds at least one object of the mapped type.
            editor.setEnabled(!moSet.getAll(objectType, filter).isEmpty());
        }

        Integer referenceId = settingMo.get(TotalReturnSettingType.REF_ID);
        if (referenceId != null) {
            // The stored id is looked up under the mapped object type, and whatever findMo returns
            // is passed to the combo as the selection.
            ManagedObject referenceMo = moSet.findMo(KeyBuilder.createSingle(objectType, referenceId));
            editor.setSelectedItem(referenceMo);
        }
        return editor;
    }

    public Object getEditorValue() {
        ManagedObject refMo = (ManagedObject) editor.getSelectedItem();
        if (refMo == null) {
            return null;
        }
        // The id is read from the selected object's own type, so it matches the key form used for
        // preselection.
        return refMo.get(refMo.getObjectType().getIdField());
    }

    public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
        // The value is cast to Integer, so it must be the id returned by getEditorValue or null.
        moSet.update(currentMo.getKey(), TotalReturnSettingType.REF_ID, (Integer) value);
    }

    public void editionStopped(Component editor) {
        if (editor != null) {
            // Only the component passed in is hidden, not necessarily the stored combo.
            editor.setVisible(false);
        }
    }

    /**
     * Orders null first, then the ALL_BENCHMARKS_ID entry, then the rest by BENCH_NAME via
     * Utils.compare; e.g. benchmarks "Zeta", the all-benchmarks entry and "Alpha" sort as
     * all-benchmarks, "Alpha", "Zeta".
     */
    private static class BenchmarkComparator implements Comparator<ManagedObject> {

        public int compare(ManagedObject benchMo1, ManagedObject benchMo2) {
            if (benchMo1 == null) {
                return -1;
            }
            if (benchMo2 == null) {
                return 1;
            }
            if (BenchmarkType.ALL_BENCHMARKS_ID.equals(benchMo1.get(BenchmarkType.BENCH_ID))) {
                return -1;
            }
            if (BenchmarkType.ALL_BENCHMARKS_ID.equals(benchMo2.get(BenchmarkType.BENCH_ID))) {
                return 1;
            }
            return Utils.compare((Comparable) benchMo1.get(BenchmarkType.BENCH_NAME), (Comparable) benchMo2.get(BenchmarkType.BENCH_NAME));
        }
    }
}
