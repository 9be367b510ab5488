/*
 * Declares the ATTR_INSTRUMENT_TYPOGEN object type, which holds a dated value per instrument
 * release, typogen type and data provider, valid from BEGIN_DATE up to an optional END_DATE. The
 * static block fixes the key and index, registers audit and value-column metadata, and hands the
 * foreign key to the instrument to a post-init callback. The filter builders and the constraint
 * builder select rows valid at a given date, the filters over managed objects and the constraint
 * for queries. KeyWithoutBeginDate groups rows that differ only by begin date.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.TypogenLinkValueKey;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.instrument.audit.AttrInstrumentTypogenAuditInfo;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class AttrInstrumentTypogenType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttrInstrumentTypogen").setTableName("ATTR_INSTRUMENT_TYPOGEN");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField ATINS_ID = FieldFactory.init(builder, "atinsId", "ATINS_ID").asSoftLink(ATTRInstrumentType.INSTANCE);
    public static final IntegerField RELEASE_NUMBER = FieldFactory.init(builder, "release", "ATINS_RELEASE_NUMBER").setNullAllowed(false).asInteger();
    /**
     * Part of the key, so it may not be null; a row given no begin date gets DateUtils.MIN_DATE
     * and counts as valid from the earliest date.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "ATINS_BEGIN_DATE").setNullAllowed(false).setDefaultValue(DateUtils.MIN_DATE).asDate();
    /**
     * A null end date leaves the period open, and every date test below accepts it as still valid.
     */
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "ATINS_END_DATE").setNullAllowed(true).asDate();
    public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").asLink(TTypogenTypeType.INSTANCE);
    /**
     * LINK_VALUE and the other value columns are all nullable; FieldValue below tells generic
     * typogen code which column holds each kind of value.
     */
    public static final IntegerField LINK_VALUE = FieldFactory.init(builder, "linkValue", "LINK_VALUE").setNullAllowed(true).asInteger();
    public static final IntegerField INTEGER_VALUE = FieldFactory.init(builder, "integerValue", "INTEGER_VALUE").setNullAllowed(true).asInteger();
    public static final LinkField SOURCE_ID = FieldFactory.init(builder, "sourceId", "SOURCE_ID").asLink(TDataProviderType.INSTANCE);
    public static final StringField STRING_VALUE = FieldFactory.init(builder, "stringValue", "STRING_VALUE").setNullAllowed(true).asString(255);
    public static final DateField DATE_VALUE = FieldFactory.init(builder, "dateValue", "DATE_VALUE").setNullAllowed(true).asDate();
    public static final DoubleField DOUBLE_VALUE = FieldFactory.init(builder, "doubleValue", "DOUBLE_VALUE").setNullAllowed(true).asDouble();

    static{
        // The key is instrument id, release, typogen type, source and begin date, so one
        // characteristic from one provider can have several rows only if their begin dates differ.
        builder.addKey(ATINS_ID);
        builder.addKey(RELEASE_NUMBER);
        builder.addKey(TYPOGEN_TYPE_ID);
        builder.addKey(SOURCE_ID);
        builder.addKey(BEGIN_DATE);

        builder.createIndexFromPk();

        INSTANCE.registerAdditionalData(AuditInfo.ID, new AttrInstrumentTypogenAuditInfo());
        INSTANCE.registerAdditionalData(TTypogenCharacteristicType.FieldValue.ID, new FieldValue());

        // Pairs ATINS_ID with the instrument ID and RELEASE_NUMBER with its release number, so the
        // two columns together reference one instrument release; it is built in a callback given
        // to postInit rather than directly here.
        builder.postInit(() -> builder.createForeignKey("FK_ATTR_INSTRUMENT")
                .add(ATINS_ID, ATTRInstrumentType.ID)
                .add(RELEASE_NUMBER, ATTRInstrumentType.RELEASE_NUMBER)
        );

        // Tells link-value handling that LINK_VALUE holds the id of a typogen value of the type in
        // TYPOGEN_TYPE_ID, looked up in TTypogenValueType unless the characteristic calls its
        // value object type external.
        INSTANCE.registerAdditionalData(TypogenLinkValueKey.ID, new TypogenLinkValueKey() {
            public ObjectType getTypogenValueLinkObjectType() {
                return TTypogenValueType.INSTANCE;
            }

            public boolean isExternalTypogenValueObjectType(ObjectType objectType) {
                return TTypogenCharacteristicType.TypogenCharacteristic.isExternalTypogenValueObjectType(objectType);
            }

            public LinkField getTypogenTypeIdField() {
                return TYPOGEN_TYPE_ID;
            }

            public IntegerField getTypogenValueIdField() {
                return LINK_VALUE;
            }

            public LinkField getTypogenCharacTypeIdField() {
                return TTypogenTypeType.CHARAC_TYPE_ID;
            }

            public Integer getTypogenCharacTypeIdFromValueObjectType(ObjectType objectType) {
                return TTypogenCharacteristicType.TypogenCharacteristic.fromValueObjectType(objectType).getId();
            }
        });
    }

    @NotNull
    public static Constraint getAttrInstrumentTypogenConstraint(Date instrumentDate) {
        return Constraints.and(
                Constraints.lesserThan(BEGIN_DATE, instrumentDate),
                Constraints.or(
                        Constraints.strictlyGreaterThan(END_DATE, instrumentDate),
                        Constraints.isNull(END_DATE)
                )
        );
    }

    @NotNull
    public static AndFilter getAttrInstrumentTypogenFilter(Integer characTypeId, Date instrumentDate, Integer releaseNumber) {
        return new AndFilter(new MoFieldFilter(TYPOGEN_TYPE_ID, characTypeId), getAttrInstrumentTypogenFilter(releaseNumber, instrumentDate));
    }

    @NotNull
    public static AndFilter getAttrInstrumentTypogenFilter(Integer characTypeId, Date instrumentDate, Integer atinsId, Integer releaseNumber, int sourceId) {
        return new AndFilter(
                new MoFieldFilter(TYPOGEN_TYPE_ID, characTypeId),
                new MoFieldFilter(ATINS_ID, atinsId),
                new MoFieldFilter(RELEASE_NUMBER, releaseNumber),
                new MoFieldFilter(SOURCE_ID, sourceId),
                getAttrInstrumentTypogenFilter(instrumentDate));
    }

    @NotNull
    public static AndFilter getAttrInstrumentTypogenFilter(Integer releaseNumber, Date instDate) {
        return new AndFilter(
                new MoFieldFilter(RELEASE_NUMBER, releaseNumber),
                getAttrInstrumentTypogenFilter(instDate));
    }

    @NotNull
    public static AndFilter getAttrInstrumentTypogenFilter(Date instDate) {
        return new AndFilter(
                new LesserThanFilter(BEGIN_DATE, instDate),
                new OrFilter(
                        new StrictlyGreaterThanFilter(END_DATE, instDate),
                        new IsNullFilter(END_DATE)
                )
        );
    }

    public static class FieldValue implements TTypogenCharacteristicType.FieldValue {
        @Override
        public Field getLinkField() {
            return LINK_VALUE;
        }

        @Override
        public Field getIntegerField() {
            return INTEGER_VALUE;
        }

        @Override
        public Field getStringField() {
            return STRING_VALUE;
        }

        @Override
        public Field getDoubleField() {
            return DOUBLE_VALUE;
        }

        @Override
        public Field getDateField() {
            return DATE_VALUE;
        }
    }

    /**
     * Identifies a row by instrument id, release, source and typogen type, ignoring BEGIN_DATE, so
     * successive validity periods of one characteristic share a key; equals and hashCode let it
     * serve as a hash key to gather them.
     */
    public static class KeyWithoutBeginDate {
        final Integer instrumentId;
        final Integer releaseNumber;
        final Integer sourceId;
        final Integer typogenTypeId;

        /**
         * Copies the four values out of the managed object, so later changes to the object leave
         * the key unchanged.
         */
        public KeyWithoutBeginDate(ManagedObject mo) {
            this.instrumentId = mo.get(ATINS_ID);
            this.releaseNumber = mo.get(RELEASE_NUMBER);
            this.sourceId = mo.get(SOURCE_ID);
            this.typogenTypeId = mo.get(TYPOGEN_TYPE_ID);
        }

        public Integer getTypogenTypedId() {
            return typogenTypeId;
        }

        public Integer getInstrumentId() {
            return instrumentId;
        }

        public Integer getSourceId() {
            return sourceId;
        }

        public Integer getReleaseNumber() {
            return releaseNumber;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            KeyWithoutBeginDate that = (KeyWithoutBeginDate) o;

            // Two keys match when all four fields are equal; the begin date plays no part.
            if (!instrumentId.equals(that.instrumentId)) return false;
            if (!releaseNumber.equals(that.releaseNumber)) return false;
            if (!sourceId.equals(that.sourceId)) return false;
            return typogenTypeId.equals(that.typogenTypeId);
        }

        @Override
        public int hashCode() {
            // Combines the same four fields as equals by multiplying by 31, so equal keys hash
            // alike; with all four equal to 1 the result is ((1*31+1)*31+1)*31+1 = 30784.
            int result = instrumentId.hashCode();
            result = 31 * result + releaseNumber.hashCode();
            result = 31 * result + sourceId.hashCode();
            result = 31 * result + typogenTypeId.hashCode();
            return result;
        }
    }


}
