/*
 * Lets the user pick a set of benchmarks or composite indexes in a two-table chooser, with filters
 * on code, name and currency. The constructor maps the entity type id to an object type and
 * rejects any type other than those two. It then copies currencies, currency-language objects and
 * the entities into a private set and builds the layout. The inner functor keeps the chosen
 * entities and supplies one filter that reads the text fields and combo box each time it runs. Key
 * releases and combo actions refresh both tables so that filter is applied again, and
 * getSelectedEntityMos reads the functor's selection.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action.benchmarkindex;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

class BenchmarkIndexMultiSelectionPanel extends JPanel {
    /**
     * Holds both currency types and the entities of objectType; both the currency combo filter and
     * the dual table read from this set, not from the read-only input.
     */
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final JTextField entityCodeTextField = new JTextField();
    private final JTextField entityNameTextField = new JTextField();
    /**
     * Assigned only in createLayout, which the constructor always reaches unless it throws, so
     * getSelectedEntityMos can rely on it after construction.
     */
    private BenchmarkIndexMultiSelectionPanel.EntityDualTableFunctor dualTableFunctor;
    private final ObjectType objectType;
    private final MoSelectionHandler selectionHandler;
    private final JMoEditorFactory editorFactory;
    /**
     * Built in initialiseEntityCurrencyComboBox, which has to run before the filter panel and the
     * action listener in createLayout use it.
     */
    private JMoComboBox entityCurrencyComboBox;

    /**
     * entityTypeId must resolve to the benchmark or composite index object type; otherwise
     * InvalidCodeException is thrown before descriptionHandler, moSet or the layout are set.
     */
    BenchmarkIndexMultiSelectionPanel(ReadOnlyMoSet readOnlyMoSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, JMoEditorFactory editorFactory, int entityTypeId) {
        this.selectionHandler = selectionHandler;
        this.editorFactory = editorFactory;
        this.objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        if(!BenchmarkType.INSTANCE.equals(this.objectType) && !CompositeIndexType.INSTANCE.equals(this.objectType)) {
            throw new InvalidCodeException("Wrong entity type id : " + entityTypeId);
        } else {
            this.setLayout(new BorderLayout());
            this.descriptionHandler = descriptionHandler;
            // moSet and descriptionHandler must be set before createLayout, because the layout,
            // the combo filter and the table columns all read them.
            this.moSet = this.createMoSet(readOnlyMoSet);
            this.createLayout();
        }
    }

    private MoSet createMoSet(ReadOnlyMoSet readOnlyMoSet) {
        MoList entityMos = readOnlyMoSet.getAll(this.objectType);
        // The builder uses the read-only set's current locale, so descriptions from this copy
        // follow the same locale.
        return MoSetBuilder.init(readOnlyMoSet.getCurrentLocale()).addAll(readOnlyMoSet.getAll(TCurrencyType.INSTANCE)).addAll(readOnlyMoSet.getAll(TCurrencyLgType.INSTANCE)).addAll(entityMos).getMoSet();
    }

    private void createLayout() {
        // Component names are prefixed with the object type name, so a benchmark panel and an
        // index panel get distinct names for the same fields.
        this.initialiseFilterTextField(this.entityCodeTextField, this.objectType.getName() + "entityCodeTextField");
        this.initialiseFilterTextField(this.entityNameTextField, this.objectType.getName() + "entityNameTextField");
        this.initialiseEntityCurrencyComboBox();
        // The functor must exist before the dual table is built, since it is passed in as the
        // table's single functor.
        this.dualTableFunctor = new BenchmarkIndexMultiSelectionPanel.EntityDualTableFunctor();
        final JMoDualTablePanel dualTable = JMoDualTablePanelBuilder.init(this.objectType, this.selectionHandler, this.descriptionHandler, this.moSet, false).setSingleFunctor(this.dualTableFunctor).setListLabel(this.getListLabel(this.objectType)).get();
        dualTable.setPreferredSize(new Dimension(200, 200));
        dualTable.setMaximumSize(new Dimension(200, 200));
        dualTable.getSourceTable().setName(this.objectType.getName() + "sourceTable");
        dualTable.getDestinationTable().setName(this.objectType.getName() + "destinationTable");
        dualTable.getAddButton().setName(this.objectType.getName()+"addButtonName");
        dualTable.getRemoveButton().setName(this.objectType.getName()+"removeButtonName");
        // Each filter row is labelled with the description handler's name for the matching entity
        // field, so the labels change with the object type.
        JPanel filterPanel = GUIGridPanelBuilder.init().add(this.descriptionHandler.getName(this.getEntityCodeField()), this.entityCodeTextField).newRow().add(this.descriptionHandler.getName(this.getEntityNameField()), this.entityNameTextField).newRow().add(this.descriptionHandler.getName(this.getEntityCurrencyField()), this.entityCurrencyComboBox).getFilledPanel();
        filterPanel.setBorder(new TitledBorder(ATRResource.getString("standard.filter")));
        // One listener is shared by both text fields; every key release refreshes both tables so
        // fieldsFilter re-reads the current text.
        KeyListener listener = new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                dualTable.refreshTables();
            }
        };
        this.entityCodeTextField.addKeyListener(listener);
        this.entityNameTextField.addKeyListener(listener);
        // Changing the currency selection refreshes both tables in the same way, so the currency
        // check uses the new selection.
        this.entityCurrencyComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dualTable.refreshTables();
            }
        });
        this.add(filterPanel, "North");
        this.add(dualTable, "Center");
    }

    private String getListLabel(ObjectType objectType) {
        // Chooses the list label by object type; the empty-string branch can't be reached because
        // the constructor rejects every other type.
        return CompositeIndexType.INSTANCE.equals(objectType)? ATRResource.getString("Indexes"):(BenchmarkType.INSTANCE.equals(objectType)? ATRResource.getString("Benchmarks"):"");
    }

    private IntegerField getEntityIdField() {
        // Like the three getters below, returns the benchmark field when objectType is the
        // benchmark type and the composite index field otherwise, which the constructor guard
        // limits to composite indexes.
        return BenchmarkType.INSTANCE.equals(this.objectType)? BenchmarkType.BENCH_ID: CompositeIndexType.ID;
    }

    private StringField getEntityCodeField() {
        return BenchmarkType.INSTANCE.equals(this.objectType)? BenchmarkType.BENCH_CODE: CompositeIndexType.INDEX_CODE;
    }

    private StringField getEntityNameField() {
        return BenchmarkType.INSTANCE.equals(this.objectType)? BenchmarkType.BENCH_NAME: CompositeIndexType.INDEX_NAME;
    }

    private LinkField getEntityCurrencyField() {
        return BenchmarkType.INSTANCE.equals(this.objectType)? BenchmarkType.CURRENCY_ID: CompositeIndexType.CURRENCY_ID;
    }

    private void initialiseFilterTextField(JTextField textField, String name) {
        textField.setName(name);
        // Sets a fixed preferred width of 250 while keeping the field's own preferred height.
        textField.setPreferredSize(new Dimension(250, textField.getPreferredSize().height));
    }

    private void initialiseEntityCurrencyComboBox() {
        // Only offers currencies used by at least one of the loaded entities
        MoFilter moFilter = new MoFilter() {
            public boolean accept(ManagedObject currencyMo) {
                // Runs for every candidate currency: collects all entity ids, fetches the entities
                // with those ids, gathers their currency ids and tests this currency's ID. For
                // example, if the entities use currencies 1 and 2, currency 3 is left out.
                Set<Integer> entityIds = BenchmarkIndexMultiSelectionPanel.this.moSet.getAll(BenchmarkIndexMultiSelectionPanel.this.objectType).getUniqueValues(BenchmarkIndexMultiSelectionPanel.this.getEntityIdField());
                MoList entityMos = BenchmarkIndexMultiSelectionPanel.this.moSet.getAll(BenchmarkIndexMultiSelectionPanel.this.objectType, new InMoFilter(BenchmarkIndexMultiSelectionPanel.this.getEntityIdField(), entityIds));
                Set<Integer> currencyIds = entityMos.getUniqueValues(BenchmarkIndexMultiSelectionPanel.this.getEntityCurrencyField());
                return currencyIds.contains(currencyMo.get(TCurrencyType.ID));
            }
        };
        this.entityCurrencyComboBox = this.editorFactory.getSelectionComboBox(TCurrencyType.ID, moFilter, true, null);
        this.entityCurrencyComboBox.setName(this.objectType.getName() + "entityCurrencyComboBox");
    }

    /**
     * Wraps the current selection in a new MoList; since the selection is a HashSet, the order is
     * not the order of selection, and the list is empty when nothing was chosen.
     */
    public MoList getSelectedEntityMos() {
        return new MoList(this.dualTableFunctor.seletedEntityMos);
    }

    private class EntityDualTableFunctor implements JMoDualTablePanel.DualTableFunctor {
        /**
         * Set semantics collapse duplicates, so adding the same entity twice keeps one entry and a
         * single remove drops it.
         */
        private final Set<ManagedObject> seletedEntityMos;
        private final MoFilter fieldsFilter;

        private EntityDualTableFunctor() {
            this.seletedEntityMos = new HashSet();
            // An entity passes only if the name, code and currency checks all pass; evaluation
            // stops at the first one that fails.
            this.fieldsFilter = new MoFilter() {
                public boolean accept(ManagedObject entityMo) {
                    return EntityDualTableFunctor.this.acceptMo(entityMo, BenchmarkIndexMultiSelectionPanel.this.getEntityNameField(), BenchmarkIndexMultiSelectionPanel.this.entityNameTextField) && EntityDualTableFunctor.this.acceptMo(entityMo, BenchmarkIndexMultiSelectionPanel.this.getEntityCodeField(), BenchmarkIndexMultiSelectionPanel.this.entityCodeTextField) && EntityDualTableFunctor.this.acceptMo(entityMo, BenchmarkIndexMultiSelectionPanel.this.getEntityCurrencyField(), BenchmarkIndexMultiSelectionPanel.this.entityCurrencyComboBox);
                }
            };
        }

        public ObjectType getLeadingObjectType() {
            return BenchmarkIndexMultiSelectionPanel.this.objectType;
        }

        public boolean isAssociated(ManagedObject mo) {
            // Membership depends on the equals and hashCode of ManagedObject.
            return this.seletedEntityMos.contains(mo);
        }

        public void addMo(ManagedObject mo) {
            this.seletedEntityMos.add(mo);
        }

        public void removeMo(ManagedObject mo) {
            this.seletedEntityMos.remove(mo);
        }

        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            // The left and right tables get the same three columns, code, name and currency;
            // isLeftTable is not used.
            builder.addColumn(BenchmarkIndexMultiSelectionPanel.this.descriptionHandler.getName(BenchmarkIndexMultiSelectionPanel.this.getEntityCodeField()), BenchmarkIndexMultiSelectionPanel.this.getEntityCodeField()).addColumn(BenchmarkIndexMultiSelectionPanel.this.descriptionHandler.getName(BenchmarkIndexMultiSelectionPanel.this.getEntityNameField()), BenchmarkIndexMultiSelectionPanel.this.getEntityNameField()).addColumn(BenchmarkIndexMultiSelectionPanel.this.descriptionHandler.getName(BenchmarkIndexMultiSelectionPanel.this.getEntityCurrencyField()), BenchmarkIndexMultiSelectionPanel.this.getEntityCurrencyField());
        }

        public MoFilter getSourceAdditionalFilter() {
            // The same filter is returned for the destination, so filtering also hides selected
            // entities that no longer match, without removing them from the selection.
            return this.fieldsFilter;
        }

        public MoFilter getDestinationAdditionalFilter() {
            return this.fieldsFilter;
        }

        /**
         * Matches a case-insensitive substring: an empty filter text accepts every entity, an
         * entity with an empty value is rejected once text is entered, and "abc" matches a value
         * "XABCD".
         */
        private boolean acceptMo(ManagedObject entityMo, StringField field, JTextField textField) {
            if(entityMo == null) {
                return false;
            } else {
                String expectedText = textField.getText();
                if(StringUtils.isEmptyString(expectedText)) {
                    return true;
                } else {
                    String value = entityMo.get(field);
                    if(StringUtils.isEmptyString(value)) {
                        return false;
                    } else {
                        return value.toUpperCase().contains(expectedText.toUpperCase());
                    }
                }
            }
        }

        /**
         * No selected currency accepts every entity; otherwise the selected currency's ID must
         * equal the entity's currency link value, compared through IntegerUtils.equals.
         */
        private boolean acceptMo(ManagedObject entityMo, LinkField field, JMoComboBox comboBox) {
            if(entityMo == null) {
                return false;
            } else {
                ManagedObject currencyMo = (ManagedObject)comboBox.getSelectedItem();
                return currencyMo == null?true:IntegerUtils.equals(currencyMo.get(TCurrencyType.ID), entityMo.get(field));
            }
        }
    }
}
