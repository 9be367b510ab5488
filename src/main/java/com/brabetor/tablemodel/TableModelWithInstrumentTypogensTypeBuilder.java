/*
 * Builds an object type that describes the typogen columns of instrument table models.
 * initInstrumentTypogen creates one integer field per instrument typogen type on this builder and
 * records it by type. registerTypogensColums then registers each recorded field as a dynamic table
 * column, with its values and header taken from ATTRInstrumentTableColumnsProvider and keyed by
 * the typogen type id. The static builders instead create one field named after a type's code and
 * register it at once, without recording it. initInstrumentTypogen must run before
 * registerTypogensColums, because the latter only walks fields already in the map.
 */
package com.brabetor.tablemodel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.utils.TableModelColumnBuilder;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableColumnsProvider;

import java.util.HashMap;
import java.util.Map;

public class TableModelWithInstrumentTypogensTypeBuilder extends ObjectTypeBuilder {

    /**
     * Maps each typogen type to the integer field that addInstrumentTypogen created for it. Being
     * a HashMap, it gives registerTypogensColums its entries in no fixed order, and adding the
     * same type twice keeps only the later field here.
     */
    private final Map<MoTTypoType, IntegerField> mappedField = new HashMap<>();

    public TableModelWithInstrumentTypogensTypeBuilder(String dbTableName) {
        super(dbTableName);
        // Set straight after super, so the flag is in place before any field is added to this
        // builder.
        setNotInDatabase();
    }

    /**
     * Works like buildTypogenColumnField but yields a date field. The type's code serves as both
     * field name and column name. The field is not stored in mappedField, so getTypogenField
     * returns null for this type unless initInstrumentTypogen also added it.
     */
    public static DateField buildTypogenColumnDateField(MoTTypoType typogenType, TableModelWithInstrumentTypogensTypeBuilder typogens) {
        String code = typogenType.getCode();
        DateField instrTypogenField = FieldFactory.init(typogens, code, code).asDate();
        registerDynamicTypogen(typogenType.getId(), instrTypogenField);
        return instrTypogenField;
    }

    /**
     * Creates an integer field on the given builder, named by the type's code, and registers its
     * dynamic column at once; the caller keeps the returned field.
     */
    public static IntegerField buildTypogenColumnField(MoTTypoType typogenType, TableModelWithInstrumentTypogensTypeBuilder typogens) {
        String code = typogenType.getCode();
        IntegerField instrTypogenField = FieldFactory.init(typogens, code, code).asInteger();
        registerDynamicTypogen(typogenType.getId(), instrTypogenField);
        return instrTypogenField;
    }

    /**
     * Returns null for any type that initInstrumentTypogen did not add, which means every type
     * before that method has run.
     */
    public IntegerField getTypogenField(MoTTypoType type) {
        return mappedField.get(type);
    }

    /**
     * Registers the field as a dynamic column whose values come from the provider's typogen
     * accessor for this id, called with -1 as its first argument, and whose header comes from a
     * stringifier keyed by the same id. It returns the column builder so that
     * registerTypogensColums can add tags.
     */
    private static TableModelColumnBuilder registerDynamicTypogen(Integer typogenTypeId, Field typogenTypeField) {
        return TableModels.registerDynamicColumn(typogenTypeField,
                        ATTRInstrumentTableColumnsProvider.getTypogenValueAccessor(-1, typogenTypeId))
                .registerHeaderStringifier(new ATTRInstrumentTableColumnsProvider.TypogenHeaderStringifier(typogenTypeId));
    }

    /**
     * Creates the field on this builder, then records it under the type; the caller chooses both
     * the field name and the column name.
     */
    private void addInstrumentTypogen(MoTTypoType moTTypogenTypeType, String fieldName, String columName) {
        IntegerField type = FieldFactory.init(this, fieldName, columName).asInteger();
        mappedField.put(moTTypogenTypeType, type);
    }

    /**
     * Registers a column for every recorded field and gives each the same tags. With an empty map,
     * as before initInstrumentTypogen, nothing is registered, and a second call registers every
     * column again.
     */
    public TableModelWithInstrumentTypogensTypeBuilder registerTypogensColums(Tag... tags) {
        for (Map.Entry<MoTTypoType, IntegerField> key : mappedField.entrySet()) {
            TableModelColumnBuilder registerDynamicTypogen = registerDynamicTypogen(key.getKey().getId(), key.getValue());
            registerDynamicTypogen.addTag(tags);
        }
        return this;
    }

    /**
     * Adds 31 integer fields, one per instrument typogen type, and returns this for chaining, e.g.
     * new
     * TableModelWithInstrumentTypogensTypeBuilder(name).initInstrumentTypogen().registerTypogensColums(tags).
     * A second call creates the fields again and replaces the map values.
     */
    public TableModelWithInstrumentTypogensTypeBuilder initInstrumentTypogen() {
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE, "maturityClassTypeId", "MATURITY_CLASS_TYPE_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_DURATION_CLASS_TYPE, "durationClassTypeId", "DURATION_CLASS_TYPE_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_MODIF_DURATION_CLASS_TYPE, "modifDurClassTypeId", "MODIF_DUR_CLASS_TYPE_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_MSCI_IND_SECTOR, "msciIndustrialSectorId", "MSCI_INDUSTRIAL_SECTOR_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_STOXX_SECTORS, "stoxxSectorsId", "STOXX_SECTORS_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_SBF_INDUSTRIAL_SECTOR, "sbfIndustrialSectorId", "SBF_INDUSTRIAL_SECTOR_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_FTSE_SECTORS, "ftseSectorsId", "FTSE_SECTORS_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_UD_INDUSTRIAL_SECTORS, "udIndustrialSectorId", "UD_INDUSTRIAL_SECTOR_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_SP_RATING, "spRtgId", "SP_RTG_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_MOOD_RATING, "moodRtgId", "MOOD_RTG_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_FITCH_RATING, "fitchRtgId", "FITCH_RTG_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_UD_RATING, "udRtgId", "UD_RTG_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_UD1_RATING, "ud1RtgId", "UD1_RTG_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_UD2_RATING, "ud2RtgId", "UD2_RTG_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_UD3_RATING, "ud3RtgId", "UD3_RTG_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_UD4_RATING, "ud4RtgId", "UD4_RTG_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_01, "udClassif1Id", "UD_CLASSIF_1_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_02, "udClassif2Id", "UD_CLASSIF_2_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_03, "udClassif3Id", "UD_CLASSIF_3_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_04, "udClassif4Id", "UD_CLASSIF_4_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_05, "udClassif5Id", "UD_CLASSIF_5_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_06, "udClassif6Id", "UD_CLASSIF_6_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_07, "udClassif7Id", "UD_CLASSIF_7_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_08, "udClassif8Id", "UD_CLASSIF_8_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_09, "udClassif9Id", "UD_CLASSIF_9_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_10, "udClassif10Id", "UD_CLASSIF_10_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_11, "udClassif11Id", "UD_CLASSIF_11_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_12, "udClassif12Id", "UD_CLASSIF_12_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_13, "udClassif13Id", "UD_CLASSIF_13_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTR_UD_CLASSIF_14, "udClassif14Id", "UD_CLASSIF_14_ID");
        addInstrumentTypogen(TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE, "firstCallDate", "INSTRUMENT_FIRST_CALL_DATE_ID");
        return this;
    }
}
