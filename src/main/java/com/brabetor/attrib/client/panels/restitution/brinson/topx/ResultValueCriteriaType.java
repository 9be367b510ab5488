/*
 * Builds an in-memory catalogue of result-value criteria. Each row ties one numeric result field,
 * by name, to the object type that owns it, to an optional table-model type and to a result-value
 * category. The static block creates every row when the class loads, through the two register
 * helpers. Their per-field constructor numbers the rows from one shared counter and adds each row
 * to the type's builder. getSupportedObjectTypes later reads the rows back to list the distinct
 * owner types, and the registered stringifier turns a row into the localized name of its field.
 * Field initializers run before the static block, so INSTANCE and all five fields exist before any
 * row is built.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.tablemodel.BrabetorTableModelTypeRepository;
import com.brabetor.tablemodel.restitution.equity.EquityAttributionTableType;
import com.brabetor.tablemodel.restitution.keyrates.AttxKeyRatesTableType;
import com.brabetor.tablemodel.restitution.spread.AttxPerfEffectsTableType;

import java.util.ArrayList;
import java.util.List;

/**
 * @startuml
 * hide members
 * hide methods
 * Class ResultValueCriteriaType
 * ResultValueCriteriaType::INSTANCE "static" *-- ObjectType <font color=blue><size:30><b>ResultValueCriteriaType</b></size></font><br/>fieldName <b>String</b> <size:12>"FIELD_NAME"</size><br/>objectTypeName <b>String</b> <size:12>"OBJECT_TYPE_NAME"</size><br/>tableModelObjectTypeName <b>String</b> <size:12>"TABLE_MODEL_OBJECT_TYPE_NAME"</size><br/>resultValueCategory Link to <size:16><b>ResultValueCategoryType<br/>[id]</b></size> <size:12>"RESULT_VALUE_CATEGORY"</size><br/><b><u><size:12>[Main key]</size> </u></b>id (int) <size:12>"ID"</size><br/>
 * MoList "use" <-- ResultValueCriteriaType
 * MoResultValueCriteriaType -up-|> WritableManagedObject
 * MoResultValueCriteriaType : MoResultValueCriteriaType(Field,Integer,String,String)
 * MoResultValueCriteriaType : idCounter (static)
 * ResultValueCriteriaType o.. MoResultValueCriteriaType : > All registered
 * ResultValueCriteriaType o- "static" MoResultValueCriteriaType : < FIELD_NAME
 * ResultValueCriteriaType o- "static" MoResultValueCriteriaType : < OBJECT_TYPE_NAME
 * ResultValueCriteriaType o- "static" MoResultValueCriteriaType : < TABLE_MODEL_OBJECT_TYPE_NAME
 * ResultValueCriteriaType.MoResultValueCriteriaType o- "static" ResultValueCriteriaType::INSTANCE : add
 * @enduml
 */
public class ResultValueCriteriaType {
    /**
     * Builder shared by the field declarations, the static block and every row constructor. The
     * type it builds is marked as not in the database, so its rows are the ones registered below.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ResultValueCriteria").setNotInDatabase();

    /**
     * Name of the result field as given by Field.getName. The stringifier uses it with the owner
     * type names to find the Field again.
     */
    final static StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString();

    /**
     * Name looked up in BrabetorTypesRepository. For direct registrations it is the field's own
     * type; for table-model registrations it is the underlying type of the table model.
     */
    final static StringField OBJECT_TYPE_NAME = FieldFactory.init(builder, "objectTypeName", "OBJECT_TYPE_NAME").asString();

    /**
     * Set only by table-model registrations and null for direct ones. The stringifier falls back
     * to this type when the OBJECT_TYPE_NAME type has no field of that name.
     */
    final static StringField TABLE_MODEL_OBJECT_TYPE_NAME = FieldFactory.init(builder, "tableModelObjectTypeName", "TABLE_MODEL_OBJECT_TYPE_NAME").asString();

    /**
     * Holds the id of a ResultValueCategoryType row, such as MO_WEIGHT, and groups the field with
     * the others of its category.
     */
    final static LinkField RESULT_VALUE_CATEGORY = FieldFactory.init(builder, "resultValueCategory", "RESULT_VALUE_CATEGORY").asLink(ResultValueCategoryType.INSTANCE);

    /**
     * Non-null key, filled from the row counter, so IDs follow registration order.
     */
    private final static IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /**
     * Taken after all five fields are declared and before the static block runs, so it is already
     * set when each row calls super(INSTANCE).
     */
    public final static ObjectType INSTANCE = builder.getObjectType();

    /**
     * Iterates on the ResultValueCriteriaType's MoList to get the list of supported ObjectTypes, i.e. the ObjectTypes which
     * have registered fields for which we will have resultValues. Note that registering a new field in registerFieldCriteria()
     * or in registerFieldCriteriaFromTableModel() methods below is sufficient for it to be used when asking for the resultValues.
     * @return the distinct supported ObjectTypes
     */
    public static List<ObjectType> getSupportedObjectTypes() {
        // Each criterion's OBJECT_TYPE_NAME is looked up here, so that name must be registered in
        // BrabetorTypesRepository.
        ObjectTypesRepository repository = BrabetorTypesRepository.get();
        // A list rather than a set, so the result keeps the order in which each type first appears
        // among the rows.
        List<ObjectType> supportedObjectTypes = new ArrayList<>();
        // Calling this static method first initializes the class, so the rows from the static
        // block are all registered before they are read here.
        MoList initialMos = ResultValueCriteriaType.INSTANCE.getInitialMos();
        for (ManagedObject initialMo : initialMos) {
            String supportedObjectTypeName = initialMo.get(ResultValueCriteriaType.OBJECT_TYPE_NAME);
            ObjectType supportedObjectType = repository.getObjectType(supportedObjectTypeName);
            // Many fields share one owner type, so repeats are dropped. For example, the six
            // direct weight fields all name the AttrPerfEffectsType owner, which is added once.
            if (!supportedObjectTypes.contains(supportedObjectType)) {
                supportedObjectTypes.add(supportedObjectType);
            }
        }
        return supportedObjectTypes;
    }

    static {
        // ID becomes the key before any row is created below.
        builder.addKey(ID);

        // All wanted croisements between field and categories.
        registerFieldCriteria(new DoubleField[]{
            AttrPerfEffectsType.PORTF_WEIGHTING,
            AttrPerfEffectsType.PORTF_BEGIN_WEIGHTING,
            AttrPerfEffectsType.PORTF_END_WEIGHTING,
            AttrPerfEffectsType.PORTF_REL_WEIGHTING,
            AttrPerfEffectsType.PORTF_HEDGED_REL_WEIGHT_IN_CCY_SECTOR,
            AttrPerfEffectsType.EXCESS_WEIGHT
        }, ResultValueCategoryType.MO_WEIGHT.getId());

        // IDs keep counting across groups. The six direct weight fields above get 0 to 5, and
        // these seven table-model fields get 6 to 12.
        registerFieldCriteriaFromTableModel(new DoubleField[]{
            AttxPerfEffectsTableType.PTF_WEIGHT,
            AttxPerfEffectsTableType.PTF_BEGIN_WEIGHT,
            AttxPerfEffectsTableType.PTF_END_WEIGHT,
            AttxPerfEffectsTableType.PTF_ADJUSTED_WEIGHT,
            AttxKeyRatesTableType.PTF_WEIGHT,
            AttxKeyRatesTableType.PTF_BEGIN_WEIGHT,
            AttxKeyRatesTableType.PTF_END_WEIGHT
        }, ResultValueCategoryType.MO_WEIGHT.getId());

        // Each call tags its whole group with one category id. Registration order, not category,
        // decides the IDs and so the comparator order.
        registerFieldCriteria(new DoubleField[]{
            AttrPerfEffectsType.PORTF_PERF,
            AttrPerfEffectsType.PORTF_INSTR_PERF,
            AttrPerfEffectsType.PORTF_PERF_BUY_HOLD,
            AttrPerfEffectsType.PORTF_PERF_BUY_HOLD_INSTR,
            AttrPerfEffectsType.PORTF_PERF_CURRENCY,
            AttrPerfEffectsType.PORTF_SPOT_RETURN,
            AttrPerfEffectsType.PORTF_FORWARD_PREMIUM,
            AttrPerfEffectsType.PORTF_CURRENCY_SURPRISE,
            AttrPerfEffectsType.PORTF_EXPECT_HEDGED_RETURN,
            AttrPerfEffectsType.PORTF_RESIDUAL_CCY_RETURN,
            AttrPerfEffectsType.INCOME_RETURN,
            AttrPerfEffectsType.CAPITAL_RETURN
        }, ResultValueCategoryType.MO_RETURN.getId());

        registerFieldCriteriaFromTableModel(new DoubleField[]{
            AttxPerfEffectsTableType.PTF_PERF,
            AttxKeyRatesTableType.PTF_RETURN
        }, ResultValueCategoryType.MO_RETURN.getId());

        registerFieldCriteria(new DoubleField[]{
            AttrPerfEffectsType.PORTF_CONTRIB,
            AttrPerfEffectsType.PORTF_INSTR_CONTRIB,
            AttrPerfEffectsType.PORTF_REL_CONTRIB,
            AttrPerfEffectsType.PORTF_INSTR_REL_CONTRIB,
            AttrPerfEffectsType.PORTF_CURRENCY_CONTRIB,
            AttrPerfEffectsType.PORTF_HEDGED_CURRENCY_CONTRIB,
            AttrPerfEffectsType.PORTF_SPOT_CONTRIB,
            AttrPerfEffectsType.PORTF_FWD_PREMIUM_CONTRIB,
            AttrPerfEffectsType.PORTF_CCY_SURPRISE_CONTRIB,
            AttrPerfEffectsType.PORTF_EXPECT_HEDGED_CONTRIB,
            AttrPerfEffectsType.PORTF_RESIDUAL_CCY_CONTRIB,
            AttrPerfEffectsType.INCOME_CONTRIB,
            AttrPerfEffectsType.CAPITAL_CONTRIB
        }, ResultValueCategoryType.MO_CONTRIB.getId());

        registerFieldCriteriaFromTableModel(new DoubleField[]{
            AttxPerfEffectsTableType.PTF_CONTRIB,
            AttxKeyRatesTableType.PTF_CONTRIB,
            AttxKeyRatesTableType.PTF_INCOME_CONTRIB,
            AttxKeyRatesTableType.PTF_CAPITAL_CONTRIB
        }, ResultValueCategoryType.MO_CONTRIB.getId());

        registerFieldCriteria(new DoubleField[]{
            AttrPerfEffectsType.EXCESS_RETURN_ABS,
            AttrPerfEffectsType.ASSET_ALLOCATION_ABS,
            AttrPerfEffectsType.STOCK_PICKING_ABS,
            AttrPerfEffectsType.INTERACTION_ABS,
            AttrPerfEffectsType.CURRENCY_EFFECT_ABS
        }, ResultValueCategoryType.MO_EFFECT_ABS.getId());

        // For these table-model rows, the stringifier uses TABLE_MODEL_OBJECT_TYPE_NAME when the
        // underlying type has no field of the same name.
        registerFieldCriteriaFromTableModel(new DoubleField[]{
            AttxPerfEffectsTableType.PTF_CURRENCY_EFFECT,
            AttxPerfEffectsTableType.PTF_GOV_CARRY,
            AttxPerfEffectsTableType.PTF_GOV_ROLLDOWN,
            AttxPerfEffectsTableType.PTF_SPREAD_CARRY,
            AttxPerfEffectsTableType.PTF_INFLAT_CARRY,
            AttxPerfEffectsTableType.PTF_SHIFT,
            AttxPerfEffectsTableType.PTF_CURVE_EFFECT,
            AttxPerfEffectsTableType.PTF_SPRD_SWAP,
            AttxPerfEffectsTableType.PTF_SPRD_SYST,
            AttxPerfEffectsTableType.PTF_SPRD_SPEC,
            AttxPerfEffectsTableType.TRADING_EFFECT,
            AttxPerfEffectsTableType.PTF_VALO_EFFECT,
            AttxPerfEffectsTableType.PTF_UNDECOMPOSED_EFFECT,
            AttxKeyRatesTableType.PTF_GOV_CARRY,
            AttxKeyRatesTableType.PTF_CREDIT_CARRY,
            AttxKeyRatesTableType.PTF_SWAP_CARRY,
            AttxKeyRatesTableType.PTF_INFLATION_CARRY,
            AttxKeyRatesTableType.PTF_CURRENCY_RETURN,
            AttxKeyRatesTableType.PTF_GLOBAL_CURVE_EFFECT,
            AttxKeyRatesTableType.PTF_DURATION_EFFECT,
            AttxKeyRatesTableType.PTF_CURVE_EFFECT,
            AttxKeyRatesTableType.PTF_GOV_SPREAD_EFFECT,
            AttxKeyRatesTableType.PTF_LOAS_SPREAD_EFFECT,
            AttxKeyRatesTableType.PTF_SWAP_SPREAD_EFFECT,
            AttxKeyRatesTableType.PTF_EXP_INFLATION_CHANGE,
            AttxKeyRatesTableType.PTF_VALUATION_EFFECT,
            AttxKeyRatesTableType.PTF_TRADING_EFFECT,
            AttxKeyRatesTableType.PTF_MODEL_RESIDUAL
        }, ResultValueCategoryType.MO_PTF_EFFECT.getId());

        registerFieldCriteria(new DoubleField[]{
            AttrPerfEffectsType.EXCESS_RETURN,
            AttrPerfEffectsType.ASSET_ALLOCATION,
            AttrPerfEffectsType.STOCK_PICKING,
            AttrPerfEffectsType.INTERACTION,
            AttrPerfEffectsType.CURRENCY_EFFECT
        }, ResultValueCategoryType.MO_EFFECT_REL.getId());

        registerFieldCriteria(new DoubleField[]{
            AttrPerfEffectsType.ASSET_ALLOCATION_HIERA,
            AttrPerfEffectsType.STOCK_PICKING_HIERA,
            AttrPerfEffectsType.INTERACTION_HIERA,
            AttrPerfEffectsType.CURRENCY_EFFECT_HIERA
        }, ResultValueCategoryType.MO_EFFECT_HIER.getId());

        registerFieldCriteria(new DoubleField[]{
            AttrPerfEffectsType.AVG_BEGIN_MARKET_VALUE,
            AttrPerfEffectsType.AVG_TURNOVER_BEGIN_MARKET_VALUE,
            AttrPerfEffectsType.BEGIN_MARKET_VALUE,
            AttrPerfEffectsType.END_MARKET_VALUE,
            AttrPerfEffectsType.SELL_TRANSACTIONS,
            AttrPerfEffectsType.INCOME_TRANSACTIONS,
            AttrPerfEffectsType.PURCHASE_TRANSACTIONS,
            AttrPerfEffectsType.OTHER_TRANSACTIONS,
            AttrPerfEffectsType.TRANSFER_TRANSACTIONS,
            AttrPerfEffectsType.PROFIT_AND_LOSS
        }, ResultValueCategoryType.MO_VALUATION.getId());

        // One category can mix both kinds of registration: MO_INDICATORS gets these three direct
        // fields and the ten table-model fields registered next.
        registerFieldCriteria(new DoubleField[]{
            AttrPerfEffectsType.PORTF_MODIFIED_DURATION,
            AttrPerfEffectsType.PORTF_BEGIN_MODIFIED_DURATION,
            AttrPerfEffectsType.PORTF_END_MODIFIED_DURATION
        }, ResultValueCategoryType.MO_INDICATORS.getId());

        registerFieldCriteriaFromTableModel(new DoubleField[]{
            AttxKeyRatesTableType.PTF_BEGIN_YIELD_TO_WORST,
            AttxKeyRatesTableType.PTF_BEGIN_OAD,
            AttxKeyRatesTableType.PTF_BEGIN_OAC,
            AttxKeyRatesTableType.PTF_BEGIN_OASD,
            AttxKeyRatesTableType.PTF_BEGIN_OAS,
            AttxKeyRatesTableType.PTF_BEGIN_LOAS,
            AttxKeyRatesTableType.PTF_END_YIELD_TO_WORST,
            AttxKeyRatesTableType.PTF_END_OAD,
            AttxKeyRatesTableType.PTF_END_OAS,
            AttxKeyRatesTableType.PTF_END_LOAS
        }, ResultValueCategoryType.MO_INDICATORS.getId());

        registerFieldCriteriaFromTableModel(new DoubleField[]{
            AttxPerfEffectsTableType.DIFF_CURRENCY_EFFECT,
            AttxPerfEffectsTableType.DIFF_GOV_CARRY,
            AttxPerfEffectsTableType.DIFF_GOV_ROLLDOWN,
            AttxPerfEffectsTableType.DIFF_SPREAD_CARRY,
            AttxPerfEffectsTableType.DIFF_INFLAT_CARRY,
            AttxPerfEffectsTableType.DIFF_SHIFT_EFFECT,
            AttxPerfEffectsTableType.DIFF_CURVE_EFFECT,
            AttxPerfEffectsTableType.DIFF_SPRD_SWAP,
            AttxPerfEffectsTableType.DIFF_SPRD_SYST,
            AttxPerfEffectsTableType.DIFF_SPRD_SPEC,
            AttxPerfEffectsTableType.DIFF_VALO_EFFECT,
            AttxPerfEffectsTableType.DIFF_UNDECOMPOSED_EFFECT,
            AttxKeyRatesTableType.DIFF_GOV_CARRY,
            AttxKeyRatesTableType.DIFF_CREDIT_CARRY,
            AttxKeyRatesTableType.DIFF_SWAP_CARRY,
            AttxKeyRatesTableType.DIFF_INFLATION_CARRY,
            AttxKeyRatesTableType.DIFF_CURRENCY_RETURN,
            AttxKeyRatesTableType.DIFF_GLOBAL_CURVE_EFFECT,
            AttxKeyRatesTableType.DIFF_TOTAL_DURATION_EFFECT,
            AttxKeyRatesTableType.DIFF_CURVE_EFFECT,
            AttxKeyRatesTableType.DIFF_GOV_SPREAD_EFFECT,
            AttxKeyRatesTableType.DIFF_LOAS_SPREAD_EFFECT,
            AttxKeyRatesTableType.DIFF_SWAP_SPREAD_EFFECT,
            AttxKeyRatesTableType.DIFF_EXP_INFLATION_CHANGE,
            AttxKeyRatesTableType.DIFF_PUBLISHED_VALO_EFFECT,
            AttxKeyRatesTableType.DIFF_VALUATION_EFFECT,
            AttxKeyRatesTableType.DIFF_TRADING_EFFECT,
            AttxKeyRatesTableType.DIFF_MODEL_RESIDUAL
        }, ResultValueCategoryType.MO_DIFF_EFFECT.getId());

        // The fifteen free value columns all go to MO_OTHER.
        registerFieldCriteriaFromTableModel(new DoubleField[]{
            EquityAttributionTableType.FREE_VALUE_1,
            EquityAttributionTableType.FREE_VALUE_2,
            EquityAttributionTableType.FREE_VALUE_3,
            EquityAttributionTableType.FREE_VALUE_4,
            EquityAttributionTableType.FREE_VALUE_5,
            EquityAttributionTableType.FREE_VALUE_6,
            EquityAttributionTableType.FREE_VALUE_7,
            EquityAttributionTableType.FREE_VALUE_8,
            EquityAttributionTableType.FREE_VALUE_9,
            EquityAttributionTableType.FREE_VALUE_10,
            EquityAttributionTableType.FREE_VALUE_11,
            EquityAttributionTableType.FREE_VALUE_12,
            EquityAttributionTableType.FREE_VALUE_13,
            EquityAttributionTableType.FREE_VALUE_14,
            EquityAttributionTableType.FREE_VALUE_15
        }, ResultValueCategoryType.MO_OTHER.getId());

        // Shows a criterion as its field's localized name, looking the field up first on the owner
        // type and then on the table-model type.
        TypeStringifiers.registerStringifier(INSTANCE, (value, moSet) -> {
            // A null row renders as an empty string.
            if (value == null) {
                return "";
            }
            // The description handler follows the locale of the MoSet being rendered, so names
            // come out in that language.
            MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
            // Direct fields resolve here; for table-model rows this is the underlying type.
            ObjectType objectType = BrabetorTypesRepository.get().getObjectType(value.get(OBJECT_TYPE_NAME));
            // hasField checks by name. If the underlying type has no such field, the field exists
            // only on the table-model type.
            if (!objectType.hasField(value.get(FIELD_NAME))) {
                objectType = BrabetorTableModelTypeRepository.get().getObjectType(value.get(TABLE_MODEL_OBJECT_TYPE_NAME));
            }
            // Line breaks in the localized name become spaces, which gives a one-line label.
            return StringUtils.replace(descriptionHandler.getName(objectType.getField(value.get(FIELD_NAME))), "\n", " ");
        });

        // Compares rows by ID, so sorted rows follow registration order.
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
    }

    /**
     * Direct registration: the owner is the field's own type, and the table-model name is null.
     * Nothing checks for duplicates, so a field registered twice would get two rows with distinct
     * IDs.
     */
    private static void registerFieldCriteria(Field[] fields, Integer resultValueCategoryId) {
        for (Field field : fields) {
            new MoResultValueCriteriaType(field, resultValueCategoryId, field.getObjectType().getName(), null);
        }
    }

    private static void registerFieldCriteriaFromTableModel(Field[] fields, Integer resultValueCategoryId) {
        for (Field field : fields) {
            ObjectType fieldObjectType = field.getObjectType();
            // The owner name is the underlying type of the field's table-model type, and the
            // table-model type keeps its own name. This lets the stringifier try both types.
            new MoResultValueCriteriaType(field, resultValueCategoryId, TableModels.getUnderlyingType(fieldObjectType).getName(), fieldObjectType.getName());
        }
    }

    /**
     * One criterion row. Building a row registers it, so the callers drop the new instances and
     * keep no reference.
     */
    static class MoResultValueCriteriaType extends WritableManagedObject {

        /**
         * Shared by all rows and never reset; the post-increment gives the first row 0. Rows are
         * created from the static block, which class initialization runs once.
         */
        private static int idCounter = 0;

        /**
         * resultValueCategoryId is stored directly as the link value, and tableModelObjectTypeName
         * may be null.
         */
        MoResultValueCriteriaType(Field field, Integer resultValueCategoryId, String objectTypeName, String tableModelObjectTypeName) {
            super(INSTANCE);
            set(ID, idCounter ++);
            set(FIELD_NAME, field.getName());
            set(OBJECT_TYPE_NAME, objectTypeName);
            set(TABLE_MODEL_OBJECT_TYPE_NAME, tableModelObjectTypeName);
            set(RESULT_VALUE_CATEGORY, resultValueCategoryId);
            // Adds the row to the type being built. This is how registered rows reach
            // INSTANCE.getInitialMos.
            builder.add(this);
        }
    }


}
