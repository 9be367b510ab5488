/*
 * Declares the metamodel object type for classification audit records stored in table
 * CLASSIF_AUDIT. Static initializers run top to bottom: the builder first, then each field
 * registered on it, then the static block that adds the key, the indexes and the display
 * stringifiers of the three text columns. The static helpers build and read back the text kept in
 * those columns: "descrId-valueId" keys, labelled typology values, and periods written as
 * "begin-end". stringifiedPeriod writes the period format that formatPeriod turns into a localized
 * phrase.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.resources.properties.KeyWordsProvider;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.stringifier.DateStringifier;
import com.brabetor.metamodel.segmentation.auditstringifiers.ClassifChangesValueStringifier;
import com.brabetor.metamodel.segmentation.auditstringifiers.NewValueStringifier;
import com.brabetor.metamodel.segmentation.auditstringifiers.OldValueStringifier;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.Date;
import java.util.Locale;

public class ClassifAuditType {
    /**
     * Must stay above the field declarations, since each FieldFactory.init call registers its
     * field on this builder while the class initializes.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ClassifAudit").setTableName("CLASSIF_AUDIT");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    /**
     * Null is allowed here, so an audit row need not point to a segment.
     */
    public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "segmentId", "UD_SEGMENT_ID").setNullAllowed(true).asSoftLink(UdSegmentType.INSTANCE);
    public static final LinkField UD_GROUP_ID = FieldFactory.init(builder, "groupId", "UD_GROUP_ID").asSoftLink(UdGroupType.INSTANCE);
    public static final LinkField CLASSIF_CHANGES_TYPE_ID = FieldFactory.init(builder, "classifChangesTypeId", "CLASSIF_CHANGES_TYPE_ID").setNullAllowed(false).asSoftLink(TClassifChangesTypeType.INSTANCE);
    public static final StringField CLASSIF_CHANGES_VALUE = FieldFactory.init(builder, "classifChangesValue", "CLASSIF_CHANGES_VALUE").asString(255);
    public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(120);
    public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(120);
    public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asCreationDate();

    static {
        // Runs after addKey, so ID is already the key when the primary-key index is built.
        builder.addKey(ID);
        builder.createIndexFromPk();

        builder.createIndex("IDX_CLASSIF_AUDIT_SEGM_ID").add(UD_SEGMENT_ID);
        // Each text column gets its own stringifier, used when the stored text is rendered.
        FieldStringifiers.registerStringifier(CLASSIF_CHANGES_VALUE, new ClassifChangesValueStringifier());
        FieldStringifiers.registerStringifier(OLD_VALUE, new OldValueStringifier());
        FieldStringifiers.registerStringifier(NEW_VALUE, new NewValueStringifier());
    }


    /**
     * Returns an empty string when either id is null or no managed object matches the key built
     * from them. Otherwise the value is stringified and trimmed, then prefixed by the value type's
     * name when the definition knows that type; for the name "Sector" and the value "Energy", the
     * result is "Sector (Energy)", and without a type only " (Energy)" is returned.
     */
    public static String formatTypologyGroupKeys(Integer typoDescrId, Integer typoValueId, ReadOnlyMoSet readOnlyMoSet, MoDescriptionHandler descriptionHandler) {
        if (typoDescrId == null || typoValueId == null) {
            return "";
        }

        ClassificationDefinition classificationDefinition = ClassificationDefinition.create(readOnlyMoSet);
        Key typologyKey = classificationDefinition.createKey(typoDescrId, typoValueId, readOnlyMoSet);
        ManagedObject typoValueMo = readOnlyMoSet.findMo(typologyKey);
        if (typoValueMo == null) {
            return "";
        }
        MoStringifier valueStringifier = classificationDefinition.getValueStringifier(typoDescrId);
        String typologyValue = valueStringifier.toString(typoValueMo, readOnlyMoSet).trim();
        ObjectType valueType = classificationDefinition.getValueType(typoDescrId);
        if (valueType == null) {
            return typologyValue == null ? "" : " (" + typologyValue + ")";
        }
        String typoName = descriptionHandler.getName(valueType);
        return typoName + (typologyValue == null ? "" : " (" + typologyValue + ")");
    }

    /**
     * Joins the two ids with a dash, for example 12 and 345 give "12-345"; both must be non-null,
     * because toString is called on each.
     */
    public static String stringifiedTypologyGroupKeys(Integer typoDescrId, Integer typoId) {
        return typoDescrId.toString() + "-" + typoId.toString();
    }


    public static String formatPeriod(String stringifiedOldPeriod, Locale locale) {
        if (stringifiedOldPeriod == null || "".equals(stringifiedOldPeriod)) {
            return "";
        }
        // String.split drops trailing empty strings, so "d1-" (no end date) yields one element and
        // "-" (neither date) yields none, which returns an empty string. This holds provided the
        // formatted dates contain no dash themselves.
        String[] stringPeriod = stringifiedOldPeriod.split("-");
        if (stringPeriod == null || stringPeriod.length == 0) {
            return "";
        }
        DateStringifier dateStringifier = new DateStringifier();
        if (stringPeriod.length == 1) {
            //Seule la date de début
            Date beginDate = DateUtils.parse(stringPeriod[0]);
            return KeyWordsProvider.getString("From", locale) + " " + dateStringifier.toString(beginDate);
        } else {
            //Les deux sont la date de début et la date de fin
            Date beginDate = DateUtils.parse(stringPeriod[0]);
            Date endDate = DateUtils.parse(stringPeriod[1]);
            // A begin date equal to DateUtils.MIN_DATE means the segment has no real start, so
            // only the end date is shown, as "Until <end>".
            if (DateUtils.MIN_DATE.equals(beginDate)) {
                //Date de début est la date minimale alors la sémantique du segment change en ne sert qu'à la date de fin
                return KeyWordsProvider.getString("Until", locale) + " " + dateStringifier.toString(endDate);
            } else {
                return KeyWordsProvider.getString("From", locale) + " " + dateStringifier.toString(beginDate) + " " + KeyWordsProvider.getString("To", locale) + " " + dateStringifier.toString(endDate);
            }

        }
    }

    /**
     * Génération d'un format commun pour la date de début et la date de fin d'un segment 'stringifié'
     */
    public static String stringifiedPeriod(Date beginDate, Date endDate) {
        // A null date becomes an empty side of the dash, which formatPeriod handles through
        // split's removal of trailing empty strings.
        String stringBeginDate = beginDate == null ? "" : DateUtils.format(beginDate);
        String stringEndDate = endDate == null ? "" : DateUtils.format(endDate);
        return stringBeginDate + "-" + stringEndDate;
    }

}
