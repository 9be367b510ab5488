/*
 * Builds, once at construction, a temporary ObjectType with one field per TTypogenTypeType MO of
 * the given entity type, sorted by each MO's display string. Each field's column name is the
 * TYPOGEN prefix plus the type id. Each field carries its source MO and display name as additional
 * data and, when its characteristic links to a value type, a KeyProvider. For entity type 3 only,
 * construction also fills two TreeMaps of class menu entries keyed by ORDER. Later getters read
 * the finished type, and the map getters return the live internal maps.
 */
package com.brabetor.client.utils.typologies;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.externalperf.filters.xml.XmlExpertFilterParser;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.KeyProvider;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class TypogenTypeManager {

    /**
     * Additional-data key under which every created field keeps its source typogen MO;
     * getTypogenCharac(classId) reads it back to filter fields by class and indicator.
     */
    public static final KeyInfo<ManagedObject> TYPOGEN_MO = TypeKeyInfoGenerator.createKey();

    /**
     * Additional-data key holding each field's display string, which TypogenFieldNameProvider
     * returns as the field's name.
     */
    public static final KeyInfo<String> TYPOGEN_NAME = TypeKeyInfoGenerator.createKey();

    private final ObjectType typogenType;

    /**
     * Top-level class entries keyed by their ORDER value, so iteration runs in ascending ORDER;
     * two classes with the same ORDER overwrite each other.
     */
    private final Map<Integer, TypogenClass> instrumentTypogenClasses = new TreeMap<>();

    /**
     * Parent class id mapped to that parent's sub-classes, each inner map also keyed and sorted by
     * ORDER.
     */
    private final Map<Integer, Map<Integer, TypogenClass>> instrumentTypogenInterClasses = new TreeMap<>();

    /**
     * Defaults to true; when false, getTypogenCharac(classId) drops fields whose MO has an
     * INDICATOR_TYPE_ID.
     */
    private boolean handleDynamicCharac = true;

    public TypogenTypeManager(ReadOnlyMoSet moSet, int entityTypeId) {
        typogenType = createTypogenType(moSet, entityTypeId);
    }

    public Collection<Field> getFields() {
        return typogenType.getFields();
    }

    /**
     * Rebuilds the column name exactly as createTypogenType did, so the lookup matches the field
     * created for that id.
     */
    public Field getField(Integer typogenTypeId) {
        return typogenType.findFieldForColumn(getColumnName(typogenTypeId));
    }

    public ObjectType getTypogenType() {
        return typogenType;
    }

    public Field[] getTypogenCharac() {
        return typogenType.getFieldsWithoutKeyFields().toArray(new Field[typogenType.getFieldsWithoutKeyFields().size()]);
    }

    /** @return the fields belonging to the given typogen class */
    public Field[] getTypogenCharac(Integer classId) {
        List<Field> fields = new ArrayList<Field>();
        typogenType.getFieldsWithoutKeyFields().forEach(field -> {
            ManagedObject typogenMo = TYPOGEN_MO.getAdditionalData(field);
            // A field is kept when its MO's TYPOGEN_CLASS_ID equals classId, and either dynamic
            // characteristics are allowed or INDICATOR_TYPE_ID is null. For example, with classId
            // 5 and the flag false, a class-5 field with an indicator id is skipped.
            if(IntegerUtils.equals(classId, typogenMo.get(TTypogenTypeType.TYPOGEN_CLASS_ID)) &&
                (handleDynamicCharac || typogenMo.get(TTypogenTypeType.INDICATOR_TYPE_ID) == null)) {
                fields.add(field);
            }
        }
        );
        return fields.toArray(new Field[fields.size()]);
    }

    public FieldNameProvider getFieldNameProvider(MoDescriptionHandler descriptionHandler) {
        return new TypogenFieldNameProvider(descriptionHandler);
    }

    public Map<Integer, TypogenClass> getInstrumentTypogenClasses() {
        return instrumentTypogenClasses;
    }

    public Map<Integer, Map<Integer, TypogenClass>> getInstrumentTypogenInterClasses() {
        return instrumentTypogenInterClasses;
    }

    private ObjectType createTypogenType(ReadOnlyMoSet moSet, int entityTypeId) {
        ObjectTypeBuilder builder = new ObjectTypeBuilder("typogenTmpType");
        MoList typogenMos = moSet.getAll(TTypogenTypeType.INSTANCE, new MoFieldFilter(TTypogenTypeType.ENTITY_TYPE_ID, entityTypeId));
        // sort
        final MoStringifier moStringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);
        // Sorting before the loop makes fields get added to the builder in display-name order;
        // each comparison stringifies both MOs again.
        typogenMos.sort((Comparator<ManagedObject>) (mo1, mo2) -> {
            String name1 = moStringifier.toString(mo1, moSet);
            String name2 = moStringifier.toString(mo2, moSet);
            return Utils.compare(name1, name2);
        });
        final MoStringifier typogenClassStringifier = TypeStringifiers.getStringifier(TTypogenClassType.INSTANCE);
        for (ManagedObject typogenMo : typogenMos) {
            Integer typogenTypeId = typogenMo.get(TTypogenTypeType.ID);
            // The characteristic chosen from CHARAC_TYPE_ID decides what kind of field is created
            // and which object type, if any, its values link to.
            TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic = TTypogenCharacteristicType.TypogenCharacteristic.fromId(typogenMo.get(TTypogenTypeType.CHARAC_TYPE_ID));
            Field field = typogenCharacteristic.createField(builder, getColumnName(typogenTypeId), typogenTypeId);
            field.registerAdditionalData(TYPOGEN_MO, typogenMo);
            field.registerAdditionalData(TYPOGEN_NAME, moStringifier.toString(typogenMo, moSet));
            registerLinkKeyProvider(typogenTypeId, field, typogenCharacteristic.getValueObjectType());
            // For every other entity type both class maps stay empty.
            if (3 == entityTypeId) {
                orderInstrumentTypogenClass(typogenMo, typogenClassStringifier, moSet);
            }
        }
        return builder.getObjectType();
    }

    @NotNull
    private String getColumnName(Integer typogenTypeId) {
        // For typogenTypeId 42 this yields the prefix followed by "42"; a null id would give the
        // prefix followed by "null" by string concatenation.
        return XmlExpertFilterParser.XmlFieldPrefix.TYPOGEN.getPrefix() + typogenTypeId;
    }

    /**
     * Registers a KeyProvider that turns a filter operand into the key of the linked value MO;
     * without a value object type no provider is registered.
     */
    private void registerLinkKeyProvider(final Integer id, Field field, ObjectType valueObjectType) {
        if(valueObjectType != null) {
            if(TTypogenValueType.INSTANCE.equals(valueObjectType)) {
                // TTypogenValueType keys are composite, so the typogen type id captured here is
                // set alongside the operand as the value id.
                field.registerAdditionalData(KeyProvider.KEY_PROVIDER, (KeyProvider) operand -> KeyBuilder.init(TTypogenValueType.INSTANCE)
                        .set(TTypogenValueType.TYPOGEN_TYPE_ID, id)
                        .set(TTypogenValueType.ID, operand)
                        .getKey());
            } else {
                // Other value types are keyed by their id field alone, filled with the operand.
                field.registerAdditionalData(KeyProvider.KEY_PROVIDER, (KeyProvider) operand -> KeyBuilder.init(valueObjectType)
                        .set(valueObjectType.getIdField(), operand)
                        .getKey());
            }
        }
    }

    /**
     * Looks up the type's class among instrument classes; a class absent from the set leaves both
     * menu maps unchanged for this type.
     */
    private void orderInstrumentTypogenClass(ManagedObject typogenMo, MoStringifier typogenClassStringifier, ReadOnlyMoSet moSet) {
        Integer typogenClassId = typogenMo.get(TTypogenTypeType.TYPOGEN_CLASS_ID);
        ManagedObject typogenClassMo = moSet.findMo(
                KeyBuilder.init(TTypogenClassType.INSTANCE)
                        .set(TTypogenClassType.ID, typogenClassId)
                        .set(TTypogenClassType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT)
                        .getKey());
        if (typogenClassMo != null) {
            Integer parentId = typogenClassMo.get(TTypogenClassType.PARENT_CLASS);
            TypogenClass value = new TypogenClass(typogenClassId, parentId, typogenClassStringifier.toString(typogenClassMo, moSet));
            // A class without a parent goes straight into the top-level map; a class with a parent
            // goes into its parent's sub-map.
            if (parentId == null) {
                // parent menu
                instrumentTypogenClasses.put(typogenClassMo.get(TTypogenClassType.ORDER), value);
            } else {
                // sub menu
                Map<Integer, TypogenClass> instrumentTypogenSubMenuClassMap = instrumentTypogenInterClasses.computeIfAbsent(parentId, k -> new TreeMap<>());
                // computeIfAbsent creates the parent's sorted sub-map the first time one of its
                // children is seen.
                instrumentTypogenSubMenuClassMap.put(typogenClassMo.get(TTypogenClassType.ORDER), value);
                // the parent must also be referenced in the main menu
                ManagedObject typogenClassParentMo = moSet.findMo(
                        KeyBuilder.init(TTypogenClassType.INSTANCE)
                                .set(TTypogenClassType.ID, parentId)
                                .set(TTypogenClassType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT)
                                .getKey());
                // When present in the set, the parent is added with its own ORDER even if none of
                // its types reference it directly, so its sub-menu has a parent entry.
                if (typogenClassParentMo != null) {
                    // This runs once per type of each child class, each time replacing the entry
                    // at the parent's ORDER with a freshly built TypogenClass.
                    instrumentTypogenClasses.put(typogenClassParentMo.get(TTypogenClassType.ORDER), new TypogenClass(parentId, typogenClassParentMo.get(TTypogenClassType.PARENT_CLASS), typogenClassStringifier.toString(typogenClassParentMo, moSet)));
                }
            }
        }
    }

    /**
     * Fields were built at construction, so this only changes the result of later
     * getTypogenCharac(classId) calls.
     */
    public void setHandleDynamicCharac(boolean handleDynamicCharac) {
        this.handleDynamicCharac = handleDynamicCharac;
    }

    /**
     * Names fields from their registered display string, and gives no extra filter.
     */
    private static class TypogenFieldNameProvider implements FieldNameProvider {

        private final MoDescriptionHandler descriptionHandler;

        private TypogenFieldNameProvider(MoDescriptionHandler descriptionHandler) {
            this.descriptionHandler = descriptionHandler;
        }

        @Override
        public String getLocalizedName(Field field, boolean isForCategoryMenu) {
            // isForCategoryMenu is ignored; the same name is returned in every context.
            return TYPOGEN_NAME.getAdditionalData(field);
        }

        public MoStringifier getStringifier(ObjectType objectType, LinkField field) {
            // Picks the stringifier by object type alone; the link field plays no part.
            return descriptionHandler.getStringifier(objectType);
        }

        public MoFilter getSpecificFilter(ObjectType objectType, LinkField field) {
            // Returning null adds no type-specific filter.
            return null;
        }
    }

    /**
     * Immutable menu entry of class id, parent id and display name, built from a TTypogenClassType
     * MO.
     */
    public static class TypogenClass {
        private final Integer id;
        private final Integer parentId;
        private final String name;

        TypogenClass(Integer id, Integer parentId, String name) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
        }

        public Integer getId() {
            return id;
        }

        public Integer getParentId() {
            return parentId;
        }

        public String getName() {
            return name;
        }

        public boolean isRatingsClass() {
            // True only for a parent id of -2; top-level entries have a null parent and so return
            // false.
            return IntegerUtils.equals(Integer.valueOf(-2), parentId);
        }
    }

}
