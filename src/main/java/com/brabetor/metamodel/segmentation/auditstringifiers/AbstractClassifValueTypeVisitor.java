/*
 * Builds the display text for the old or new value of one classification audit record by visiting
 * the record's change type, whose visit call (shown at the stringifiers) dispatches to one of the
 * visit methods here. Subclasses choose which audit column holds the value and which keyword keys
 * describe the status in hierarchy and special bucket changes. Each visit method writes the shared
 * value field, which starts as "" and stays "" when a visit returns early or does nothing, so
 * callers read getValue only after the visit. Related objects are looked up in moSet, and
 * localized words come from KeyWordsProvider in moSet's current locale.
 */
package com.brabetor.metamodel.segmentation.auditstringifiers;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.resources.properties.KeyWordsProvider;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.TClassifChangesTypeType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TCurrencyType;

/**
 * Stringifies the old or new value of a classification audit record, depending on the value field of the subclass.
 */
abstract class AbstractClassifValueTypeVisitor implements TClassifChangesTypeType.ChangeTypeVisitor {

    /**
     * Audit record being stringified; every visit reads its columns.
     */
    private final ManagedObject mo;
    private final ReadOnlyMoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Result of the visit; empty until a visit assigns it.
     */
    private String value = "";
    /**
     * Built once from moSet in the constructor and used only by the typology group visit, to build
     * lookup keys and pick value stringifiers.
     */
    private final ClassificationDefinition classificationDefinition;

    AbstractClassifValueTypeVisitor(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler) {
        this.mo = mo;
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        classificationDefinition = ClassificationDefinition.create(moSet);
    }

    /**
     * Keyword key appended after the field name in a special bucket change.
     */
    abstract String getSpecialBucketStatus();

    /**
     * Audit column holding the value to show, while CLASSIF_CHANGES_VALUE holds what changed: a
     * column name, a typology descriptor id or a group identification, depending on the change
     * type.
     */
    abstract StringField getValueField();

    /**
     * Keyword key that ends the text of a hierarchy change.
     */
    abstract String getSmallCapsStatus();

    /**
     * @return Current value af ClassifAudit.
     */
    public String getValue() {
        return value;
    }

    @Override
    public void visit(TClassifChangesTypeType.FieldChangeType fieldChangeType) {
        // The raw stored value is kept unless the tech entity lookup below finds a row.
        value = mo.get(getValueField());

        // When the changed column is the tech entity id, the stored value is an id, so it is
        // replaced by that entity's display text; if no entity with that id exists, the raw id
        // stays.
        if (StringUtils.equals(mo.get(ClassifAuditType.CLASSIF_CHANGES_VALUE), UdSegmentType.TECH_ENTITY_ID.getColumnName())) {
            ManagedObject techEntityMo = moSet.findMo(KeyBuilder.createSingle(TechEntityType.INSTANCE, IntegerUtils.getInteger(value)));
            if (techEntityMo != null) {
                value = TypeStringifiers.getStringifier(TechEntityType.INSTANCE).toString(techEntityMo, moSet);
            }
        }

    }

    @Override
    public void visit(TClassifChangesTypeType.LanguageChangeType fieldChangeType) {
        value = mo.get(getValueField());
    }

    @Override
    public void visit(TClassifChangesTypeType.HierarchyChangeType hierarchyChangeType) {
        // The value column holds the child group's id as text.
        Integer childGroupId = IntegerUtils.getInteger(mo.get(getValueField()));
        if (childGroupId == null) {
            //we do not have to stringify missing data
            return;
        }

        ManagedObject childGroupMo = moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, childGroupId));
        String identification;
        // A missing group falls back on the identification stored in the audit record, and if that
        // is empty on "<name>=<id>", for example "...=42" for id 42.
        if (childGroupMo == null) {  //group is already deleted
            //we try to read it from audit record
            identification = mo.get(ClassifAuditType.CLASSIF_CHANGES_VALUE);
            if (StringUtils.isEmptyString(identification)) {
                identification = descriptionHandler.getName(ClassifAuditType.ID) + "=" + childGroupId.toString();
            }
        } else {
            MoStringifier groupStringifier = descriptionHandler.getStringifier(childGroupMo.getObjectType());
            identification = groupStringifier.toString(childGroupMo, moSet);
        }
        // Result is the localized "childBucket" word, the quoted identification and the localized
        // status word, for example childBucket-text 'G1' smallCapsCreated-text.
        value = KeyWordsProvider.getString("childBucket", moSet.getCurrentLocale()) + " '" + identification + "' "
                + KeyWordsProvider.getString(getSmallCapsStatus(), moSet.getCurrentLocale());
    }

    @Override
    public void visit(TClassifChangesTypeType.TypoGroupChangeType typoGroupChangeType) {
        // Both the descriptor id and the value id are needed to build the key; if either is null
        // or no row matches, value stays "".
        Integer typoDescrId = IntegerUtils.getInteger(mo.get(ClassifAuditType.CLASSIF_CHANGES_VALUE));
        Integer typoValueId = IntegerUtils.getInteger(mo.get(getValueField()));
        if (typoDescrId == null || typoValueId == null) {
            return;
        }

        ManagedObject typoValueMo = moSet.findMo(classificationDefinition.createKey(typoDescrId, typoValueId, moSet));
        if (typoValueMo == null) {
            return;
        }
        // Which stringifier is used depends on the descriptor id, since each descriptor has its
        // own value type.
        MoStringifier valueStringifier = classificationDefinition.getValueStringifier(typoDescrId);
        value = valueStringifier.toString(typoValueMo, moSet).trim();
    }

    @Override
    public void visit(TClassifChangesTypeType.BucketCreationChangeType bucketCreationChangeType) {
        //Does not make any sense here
    }

    @Override
    public void visit(TClassifChangesTypeType.BucketDeletionChangeType bucketDeletionChangeType) {
        //Does not make any sense here
    }

    @Override
    public void visit(TClassifChangesTypeType.SpecialBucketChangeType specialBucketChangeType) {
        // The value column holds a column name of UdSegmentType; an unknown column leaves value
        // "".
        String columnName = mo.get(getValueField());
        Field field = UdSegmentType.INSTANCE.findFieldForColumn(columnName);
        if (field == null) {
            //we do not have this column anymore
            return;
        }
        value = descriptionHandler.getName(field) + " " + KeyWordsProvider.getString(getSpecialBucketStatus(), moSet.getCurrentLocale());
    }

    @Override
    public void visit(TClassifChangesTypeType.ClassifLanguageChangeType classifLanguageChangeType) {
        value = mo.get(getValueField());
    }

    @Override
    public void visit(TClassifChangesTypeType.TimeLineChangeType typologyGroupTimeLineChangeType) {
        String stringifiedNewPeriod = mo.get(getValueField());
        // The stored period text is turned into display text in the current locale by
        // ClassifAuditType.
        value = ClassifAuditType.formatPeriod(stringifiedNewPeriod, moSet.getCurrentLocale());
    }

    @Override
    public void visit(TClassifChangesTypeType.UdGroupClassifChangeType udGroupClassifChangeType) {
        String stringifiedCurrencyId = mo.get(getValueField());

        // An empty currency id yields "" without any lookup.
        if (StringUtils.isEmptyString(stringifiedCurrencyId)) {
            value = "";
            return;
        }

        try {
            Integer currencyId = Integer.valueOf(stringifiedCurrencyId);
            ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
            value = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE).toString(currencyMo, moSet);
        } catch (NumberFormatException e) {
            value = "";
            throw new InvalidDataException(
                Message.error("msg.audifClassif.invalidValue")
                    .set("VALUE", stringifiedCurrencyId)
                    .set("COLUMN", getValueField().getColumnName())
                    .set("TABLE", ClassifAuditType.INSTANCE.getTableName()));
        }
    }
}
