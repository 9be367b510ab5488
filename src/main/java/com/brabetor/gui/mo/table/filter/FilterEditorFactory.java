/*
 * Builds the per-column filter editor, a comparator combo beside a parameter editor, and turns the
 * chosen comparator and the entered parameters into a MoFilter. FilterFactory keeps a one-object
 * MoSet whose single object, of the parameter fields' object type, holds the values the user
 * types. The editor built for the selected comparator edits that object, and getMoFilter later
 * reads it back by key. getFilterPanel must run before getMoFilter, because only the combo's
 * listener sets the comparator.
 */
package com.brabetor.gui.mo.table.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.filter.operations.ComparatorFactory;
import com.brabetor.gui.mo.table.filter.operations.ComparatorsRepository;
import com.brabetor.gui.mo.table.filter.operations.TableValueAccessor;
import com.brabetor.gui.mo.utils.JComboUtils;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class FilterEditorFactory {


    /**
     * Static entry point that passes its arguments unchanged to the FilterFactory constructor.
     */
    public static FilterFactory create(final Field firstField, final Field secondField, final Column column, final TableValueAccessor tableValueAccessor, MoDescriptionHandler descriptionHandler) {
        return new FilterFactory(firstField, secondField, column, tableValueAccessor, descriptionHandler);
    }


    public static class FilterFactory {

        private final Field firstField;

        private final Field secondField;

        private final TableValueAccessor tableValueAccessor;

        private final MoDescriptionHandler descriptionHandler;

        private final Column column;

        /**
         * Set only by the comparator combo's listener, so it stays null and getMoFilter fails
         * until getFilterPanel has selected an item.
         */
        private ComparatorFactory comparatorFactory;

        /**
         * Holds exactly one object, keyed by id 1, whose fields store the filter parameters
         * entered in the editor.
         */
        private final MoSet localMoSet;

        /**
         * Container whose content is removed and rebuilt each time another comparator is picked.
         */
        private final JPanel paramEditorPanel;

        /**
         * Replaced on every getComparatorCombo call; getFilterPanel relies on it pointing at the
         * combo it has just added.
         */
        private JComboBox comparatorCombo;

        /**
         * Key of the single parameter object; it must match the id 1 set on that object below.
         */
        private final Key key;

        FilterFactory(final Field firstField, final Field secondField, final Column column, final TableValueAccessor tableValueAccessor, final MoDescriptionHandler descriptionHandler) {
            
            this.column = column;
            this.firstField = firstField;
            this.secondField = secondField;
            this.tableValueAccessor = tableValueAccessor;
            this.descriptionHandler = descriptionHandler;


            // The parameter object type must declare an id field, which is set to 1 so the object
            // can be found again by key.
            Field idField = firstField.getObjectType().getIdField();

            ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(firstField.getObjectType());

            key = KeyBuilder.createSingle(firstField.getObjectType(), 1);
            ManagedObject firstMo = moBuilder.set(idField, 1).getMo();
            localMoSet = MoSetBuilder.init().add(firstMo).getMoSet();

            paramEditorPanel = new JPanel(new BorderLayout());

        }

        @Override
        public String toString() {
            // Newlines in headers become spaces so the label fits one combo row, e.g. group
            // "Price\nEUR" and name "Net" give "Price EUR / Net".
            String name = column.getName().replace("\n", " ");
            if (StringUtils.isEmptyString(column.getGroupName())) {
                return name;
            } else {
                return column.getGroupName().replace("\n", " ") + " / " + name;
            }

        }

        public MoFilter getMoFilter() {

            // Reads the parameter object as the editor last left it, so the filter reflects the
            // values currently entered.
            ManagedObject paramMO = localMoSet.findMo(key);
            return comparatorFactory.getMoFilter(firstField, secondField, paramMO, tableValueAccessor);

        }

        public JPanel getFilterPanel(int i) {

            GUIGridPanelBuilder gridPanelBuilder = GUIGridPanelBuilder.init();
            gridPanelBuilder.add(getComparatorCombo(i)).add(paramEditorPanel);

            JPanel result = gridPanelBuilder.getFilledPanel();
            JComboUtils.resize(comparatorCombo);

            // JComboBox fires an action event on setSelectedIndex even when that index is already
            // selected, so this runs the listener and sets up the first comparator and its editor;
            // an empty comparator list makes it throw IllegalArgumentException.
            comparatorCombo.setSelectedIndex(0);
            return result;
        }

        /**
         * Offers only the comparators the repository supports for the first parameter field;
         * picking one stores it and rebuilds the parameter editor on the shared local MoSet.
         */
        JComboBox getComparatorCombo(int i) {

            List<ComparatorFactory> comparators = ComparatorsRepository.getSupportedComparators(firstField);
            Object[] tmp = comparators.toArray();

            comparatorCombo = new JComboBox(tmp);

            comparatorCombo.addActionListener(e -> {
                comparatorFactory = (ComparatorFactory) comparatorCombo.getSelectedItem();

                paramEditorPanel.removeAll();

                // A fresh handler and editor factory per selection, both bound to the same
                // localMoSet, so every comparator's editor works on the same parameter object.
                MoSelectionHandler moSelectionHandler = new MoSelectionHandler();
                JMoEditorFactory moEditorFactory = new JMoEditorFactory(localMoSet, moSelectionHandler, descriptionHandler, false);

                paramEditorPanel.add(comparatorFactory.getEditor(firstField, secondField, moEditorFactory, i), BorderLayout.CENTER);

                // Selects the single parameter object in the handler the new editor was built
                // with, so the editor works on that object.
                moSelectionHandler.forceSelect(localMoSet.getMo(key));
                
                // Lays out the swapped-in editor; without it the panel keeps its old layout.
                paramEditorPanel.revalidate();

            });
            // Names the combo after the filter row number, e.g. comparator1.
            comparatorCombo.setName("comparator" + i);
            return comparatorCombo;
        }


    }


}
