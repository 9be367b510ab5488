/*
 * Provides a Swing panel that edits the source of one indicator type object: the user picks a
 * table, then a numeric column of that table. The chosen column is written as "TABLE.COLUMN" into
 * the SOURCE field, and the table's flag into the TYPE field, of that object in the external
 * MoSet. Table and field choices are in-memory objects built once into a private MoSet. Both
 * combos share one MoSelectionHandler, and a FieldMoFilter limits the field combo to the chosen
 * table. select must be given the edited object before combo choices can write anything back; a
 * null object disables the panel.
 */
package com.brabetor.client.datamgt.typology;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.EditorPanelRepository;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.internaltypology.TIndicatorFlagType;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

/**
 * Permet de stocker la source d'un indicator type mo
 * 
 */
public class SourceIndicatorPanel extends EditorPanelRepository.SpecificEditor {
    
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Receives every edit, keyed by the selected indicator type object.
     */
    private final MoSet externalMoSet;
    /**
     * Holds the generated table and field indicator objects; it is filled once by createData and
     * is the only place the select helpers look up keys.
     */
    private MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    /**
     * The object whose SOURCE and TYPE the combos update; null while nothing is selected.
     */
    private ManagedObject selectedIndicatorTypeMo;
    private JMoComboBox fieldCombo;
    private JMoComboBox tableCombo;
    
    /**
     * createData has to run before createLayout, because the editor factory and both combos are
     * built on moSet.
     */
    public SourceIndicatorPanel(MoDescriptionHandler pDescriptionHandler, MoSet pExternalMoSet) {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.descriptionHandler = pDescriptionHandler;
        this.externalMoSet = pExternalMoSet;
        selectionHandler = new MoSelectionHandler();
        createData();
        createLayout();
        // Stays disabled until select receives a non-null object.
        JComponentUtils.enableAllComponents(false, this);
        // Selections forced through selectionHandler in select are shown in the combos through
        // these listeners.
        selectionHandler.addListener(FieldIndicatorType.INSTANCE, (MoSingleSelectionListener) mo -> fieldCombo.setSelectedItem(mo));
        selectionHandler.addListener(TableIndicatorType.INSTANCE, (MoSingleSelectionListener) mo -> {
            tableCombo.clearSelection();
            tableCombo.setSelectedItem(mo);
        });
    }
    
    /**
     * Maps the stored TYPE flag to a table: 1 gives the key rates table, 2 the instrument
     * indicators table, 0 the quote table, and -1 the free indicators table. Any other flag leaves
     * the combos as they were.
     */
    @Override
    public void select(ManagedObject selectedMo) {
        this.selectedIndicatorTypeMo = selectedMo;
        if(selectedIndicatorTypeMo == null) {
            tableCombo.clearSelection();
            fieldCombo.clearSelection();
            JComponentUtils.enableAllComponents(false, this);
            return;
        }
        JComponentUtils.enableAllComponents(true, this);
        String source = selectedIndicatorTypeMo.get(TIndicatorTypeType.SOURCE);
        Integer type = selectedIndicatorTypeMo.get(TIndicatorTypeType.TYPE);
        switch(type) {
        case 1:
        case 2:
        case 0:
            // "QUOTE.PRICE" becomes ["QUOTE", "PRICE"]. A source with no dot gives a single
            // element, and selectFieldIndicator then fails on index 1. A null source selects the
            // table of the stored type and no field.
            String[] sourceSplit = source == null ? new String[] {tableNameOfType(type)} : source.split("\\.");
            selectTableIndicator(sourceSplit);
            if(source == null) {
                selectionHandler.clearSelection(FieldIndicatorType.INSTANCE);
                fieldCombo.clearSelection();
            } else {
                selectFieldIndicator(sourceSplit);
            }
            break;
        // The free indicators table is created without field entries, so the field combo offers
        // nothing for it.
        case -1:
            selectExternalIndicator();
            break;
        }
    }
    
    /**
     * Every value other than 1 or 2, including 0, resolves to the quote table.
     */
    private String tableNameOfType(int pType) {
        switch(pType) {
        case 1:
            return KeyRatesType.INSTANCE.getTableName();
        case 2:
            return InstrumentIndicatorsType.INSTANCE.getTableName();
        default:
            return QuoteType.INSTANCE.getTableName();
        }
    }

    /**
     * Looks the pair up by the composite key of FieldIndicatorType. For source "T.C" the key is
     * table "T", column "C". A pair not generated by createData falls back to the free indicators
     * table.
     */
    private void selectFieldIndicator(String[] pFormulaSplit) {
        Key fieldKey = KeyBuilder.init(FieldIndicatorType.INSTANCE)
                .set(FieldIndicatorType.TABLE_NAME, pFormulaSplit[0])
                .set(FieldIndicatorType.COLUMN_NAME, pFormulaSplit[1]).getKey();
        ManagedObject fieldIndicatorMo = moSet.findMo(fieldKey);
        if(fieldIndicatorMo == null) {
            selectExternalIndicator();
        } else {
            selectionHandler.forceSelect(fieldIndicatorMo);
        }
    }

    /**
     * Only the first part of the split is used, matched against the TABLE_NAME key.
     */
    private void selectTableIndicator(String[] pSourceSplit) {
        Key tableKey = KeyBuilder.createSingle(TableIndicatorType.INSTANCE, pSourceSplit[0]);
        ManagedObject tableIndicatorMo = moSet.findMo(tableKey);
        if(tableIndicatorMo == null) {
            selectExternalIndicator();
        } else {
            selectionHandler.forceSelect(tableIndicatorMo);
        }
    }

    /**
     * createData always adds the free indicators table, so this lookup finds it.
     */
    private void selectExternalIndicator() {
        Key key = KeyBuilder.createSingle(TableIndicatorType.INSTANCE, InstrFreeIndicatorsType.INSTANCE.getTableName());
        selectionHandler.forceSelect(moSet.findMo(key));
    }
    
    /**
     * The flags -1, 1, 2 and 0 match the cases in select and tableNameOfType. Only the last three
     * tables get field entries.
     */
    private void createData() {
        this.moSet = MoSetBuilder.init()
                .addAll(createTableIndicatorMo(InstrFreeIndicatorsType.INSTANCE, -1))
                .addAll(createTableAndFieldIndicatorMo(KeyRatesType.INSTANCE, 1))
                .addAll(createTableAndFieldIndicatorMo(InstrumentIndicatorsType.INSTANCE, 2))
                .addAll(createTableAndFieldIndicatorMo(QuoteType.INSTANCE, 0))
                .getMoSet();
    }

    /**
     * The field combo is created first because the table combo's callback calls fieldCombo. Both
     * share fieldFilter, so choosing a table narrows the fields. On screen the order is table,
     * label, field.
     */
    private void createLayout() {
        FieldMoFilter fieldFilter = new FieldMoFilter();
        JMoEditorFactory editorFactory = new JMoEditorFactory(this.moSet, selectionHandler, descriptionHandler, false);
        createFieldCombo(fieldFilter, editorFactory);
        createTableCombo(fieldFilter, editorFactory);
        add(tableCombo);
        add(new JLabel(" " + ATRResource.getString("indicator.field") + " "));
        add(fieldCombo);
    }

    private void createTableCombo(FieldMoFilter pFieldFilter, JMoEditorFactory pEditorFactory) {
        // A null table clears the filter, SOURCE and the field selection. For the free indicators
        // table the field selection is cleared as well. In both non-null cases SOURCE is reset, so
        // a later field choice has to write it again. The filter is then narrowed, and the table's
        // flag is copied into TYPE.
        tableCombo = pEditorFactory.getSelectionComboBox(TableIndicatorType.NAME, MoFilter.ALL, false, tableIndicatorMo -> {
            if(tableIndicatorMo == null) {
                pFieldFilter.clear();
                updateSource(null);
                selectionHandler.clearSelection(FieldIndicatorType.INSTANCE);
            } else {
                if(InstrFreeIndicatorsType.INSTANCE.getTableName().equals(tableIndicatorMo.get(TableIndicatorType.TABLE_NAME))) {
                    selectionHandler.clearSelection(FieldIndicatorType.INSTANCE);
                    fieldCombo.clearSelection();
                }
                updateSource(null);
                pFieldFilter.setTableIndicator(tableIndicatorMo.get(TableIndicatorType.TABLE_NAME));
                selectionHandler.select(tableIndicatorMo);
                this.externalMoSet.update(selectedIndicatorTypeMo.getKey(), TIndicatorTypeType.TYPE, tableIndicatorMo.get(TableIndicatorType.TYPE));
            }
            // Reapplies the filter so the field list matches the table just chosen.
            fieldCombo.refresh();
        });
        tableCombo.setAutoResize();
        tableCombo.resize();
        tableCombo.setName("tableCombo");
    }

    private void createFieldCombo(FieldMoFilter pFieldFilter, JMoEditorFactory pEditorFactory) {
        // Both branches amount to passing the chosen field, or null, to updateSource.
        fieldCombo = pEditorFactory.getSelectionComboBox(FieldIndicatorType.NAME, pFieldFilter, false, fieldIndicatorMo -> {
            if(fieldIndicatorMo == null) {
                updateSource(null);
            } else {
                updateSource(fieldIndicatorMo);
            }
        });
        fieldCombo.setMinComboWidth(160);
        fieldCombo.setAutoResize();
        fieldCombo.resize();
        fieldCombo.setName("fieldCombo");
    }
    
    /**
     * Starts from the table entry, then adds one field entry for each DoubleField that is not a
     * key field. Newlines in display names become spaces so the combo shows one line. SOURCE is
     * built from the field's own table and column name, for example table "T" and column "C" give
     * "T.C", which is the form select splits on the dot.
     */
    private List<ManagedObject> createTableAndFieldIndicatorMo(ObjectType pIndicatorObjectType, int pIndicatorFlagType) {
        List<ManagedObject> mos = createTableIndicatorMo(pIndicatorObjectType, pIndicatorFlagType);
        for(Field field : pIndicatorObjectType.getFieldsWithoutKeyFields()) {
            if(field instanceof DoubleField) {
                mos.add(ManagedObjectBuilder.init(FieldIndicatorType.INSTANCE)
                        .set(FieldIndicatorType.NAME, descriptionHandler.getName(field).replaceAll("\n", " "))
                        .set(FieldIndicatorType.COLUMN_NAME, field.getColumnName())
                        .set(FieldIndicatorType.TABLE_NAME, field.getObjectType().getTableName())
                        .set(FieldIndicatorType.SOURCE, field.getObjectType().getTableName() + "." + field.getColumnName())
                        .getMo());
            }
        }
        return mos;
    }

    /**
     * Returns a mutable list so createTableAndFieldIndicatorMo can append field entries.
     */
    private List<ManagedObject> createTableIndicatorMo(ObjectType pIndicatorObjectType, int pIndicatorFlagType) {
        List<ManagedObject> mos = new ArrayList<>();
        mos.add(ManagedObjectBuilder.init(TableIndicatorType.INSTANCE)
                .set(TableIndicatorType.NAME, descriptionHandler.getName(pIndicatorObjectType))
                .set(TableIndicatorType.TABLE_NAME, pIndicatorObjectType.getTableName())
                .set(TableIndicatorType.TYPE, pIndicatorFlagType)
                .getMo());
        return mos;
    }
    
    /**
     * A null field writes a null SOURCE. With no selected object the panel is disabled and nothing
     * is written.
     */
    private void updateSource(ManagedObject fieldIndicatorMo) {
        String source = null;
        if(fieldIndicatorMo != null) {
            source = fieldIndicatorMo.get(FieldIndicatorType.SOURCE);
        }
        if(selectedIndicatorTypeMo == null) {
            JComponentUtils.enableAllComponents(false, this);
        } else {
            JComponentUtils.enableAllComponents(true, this);
            this.externalMoSet.update(selectedIndicatorTypeMo.getKey(), TIndicatorTypeType.SOURCE, source);
        }
    }

    /**
     * An in-memory type, not stored in the database, keyed by TABLE_NAME. TYPE is a soft link to
     * TIndicatorFlagType and holds the flag that the table callback copies into the edited
     * object's TYPE.
     */
    static class TableIndicatorType {
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("tableIndicator").setNotInDatabase();
        static final ObjectType INSTANCE = builder.getObjectType();
        static final StringField NAME = FieldFactory.init(builder, "name").setNullAllowed(false).asString();
        static final StringField TABLE_NAME = FieldFactory.init(builder, "tableName").setNullAllowed(false).asString();
        static final LinkField TYPE = FieldFactory.init(builder, "type").setNullAllowed(false).asSoftLink(TIndicatorFlagType.INSTANCE);
        static {
            builder.addKey(TABLE_NAME);
            TypeStringifiers.setNamingField(builder, NAME);
        }
    }
    
    /**
     * Keyed by table and column together, the same pair that selectFieldIndicator builds from a
     * source string.
     */
    static class FieldIndicatorType {
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("fieldIndicator").setNotInDatabase();
        static final ObjectType INSTANCE = builder.getObjectType();
        static final StringField NAME = FieldFactory.init(builder, "name").asString();
        static final StringField TABLE_NAME = FieldFactory.init(builder, "tableName").asString();
        static final StringField COLUMN_NAME = FieldFactory.init(builder, "columnName").asString();
        static final StringField SOURCE = FieldFactory.init(builder, "source").asString();
        static {
            builder.addKey(TABLE_NAME);
            builder.addKey(COLUMN_NAME);
            TypeStringifiers.setNamingField(builder, NAME);
        }
    }
    
    /**
     * Accepts only field entries whose TABLE_NAME equals the table last set by the table combo's
     * callback.
     */
    private static class FieldMoFilter implements MoFilter {

        private String tableName;

        @Override
        public boolean accept(ManagedObject mo) {
            return StringUtils.equals(tableName, mo.get(FieldIndicatorType.TABLE_NAME));
        }
        
        void setTableIndicator(String pTableName) {
            this.tableName = pTableName;
        }
        
        public void clear() {
            tableName = null;
        }
        
    }
    
}
