/*
 * Defines the metamodel of an in-memory (not database-backed) aggregated benchmark row, which
 * describes either one instrument or one group of a benchmark at a date, together with its weight
 * as a percentage. Each static field is created on one shared builder. The static block then
 * declares ID as the key. It also registers a stringifier for both ID and the type, which shows a
 * row by its instrument name or its group name.
 */
package com.brabetor.interfaces.eqafia.operations;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.segmentation.UdGroupType;

/**
 * Meta-modèle Aggregated Benchmark Data (non stocké en base).
 *
 */
public class AggregatedBenchmarkDataType {

    /**
     * Shared by every field initializer below; each FieldFactory.init call adds its field to this
     * builder.
     */
    private static final ObjectTypeBuilder builder =
        new ObjectTypeBuilder("AggregatedBenchmarkData").setNotInDatabase();
    /**
     * Must stay above PARENT_ID. Static initializers run in textual order, and PARENT_ID links
     * back to this type, so declaring INSTANCE later would hand null to asLink.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();


    public static final IntegerField ID =
        FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false)
            .asInteger();

    /**
     * Self-link to another row of this same type, so rows can form a tree; null marks a row with
     * no parent.
     */
    public static final LinkField PARENT_ID =
        FieldFactory.init(builder, "parentId", "PARENT_ID")
            .setNullAllowed(true)
            .asLink(INSTANCE);

    public static final LinkField BMK_ID =
        FieldFactory.init(builder, "bmkId", "BMK_ID")
            .asLink(BenchmarkType.INSTANCE);

    public static final DateField DATE =
        FieldFactory.init(builder, "date", "DATE")
            .setNullAllowed(false)
            .asDate();

    public static final LinkField INSTR_ID =
        FieldFactory.init(builder, "instrId", "INSTR_ID")
            .setNullAllowed(true)
            .asLink(InstrumentType.INSTANCE);

    public static final LinkField GROUP_ID =
        FieldFactory.init(builder, "groupId", "GROUP_ID")
            .asLink(UdGroupType.INSTANCE);

    public static final StringField INSTR_CODE =
        FieldFactory.init(builder, "instrCode", "INSTR_CODE")
            .asString();

    public static final StringField GROUP_CODE =
        FieldFactory.init(builder, "groupCode", "GROUP_CODE")
            .asString();

    public static final StringField INSTR_NAME =
        FieldFactory.init(builder, "instrName", "INSTR_NAME")
            .setNullAllowed(true)
            .asString(255);

    public static final StringField GROUP_NAME =
        FieldFactory.init(builder, "groupName", "GROUP_NAME")
            .setNullAllowed(true)
            .asString(255);

    public static final IntegerField GROUP_ORDER =
        FieldFactory.init(builder, "groupOrder", "GROUP_ORDER")
            .setNullAllowed(true)
            .asInteger();

    public static final DoubleField WEIGHT =
        FieldFactory.init(builder, "weight", "WEIGHT")
            .asDouble(DoubleFormat.PERCENT);


    static {
        builder.addKey(ID);
        // The static block runs after every field above is initialized, so ID and INSTANCE are set
        // here. Registering the same label logic for the ID field and for the type makes a link to
        // a row and the row itself show the same text.
        FieldStringifiers.registerStringifier(ID, new Stringifier());
        TypeStringifiers.registerStringifier(INSTANCE, new Stringifier());
    }

    private static class Stringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject aggBmkMo, ReadOnlyMoSet moSet) {
            // A missing row renders as an empty string instead of failing.
            if (aggBmkMo == null) {
                return "";
            }
            // An instrument row is recognized by a non-null INSTR_ID. For example, a row with
            // INSTR_ID set and INSTR_NAME "Bond A" yields "Bond A", while a row without an
            // instrument yields its GROUP_NAME, which may itself be null.
            if (aggBmkMo.get(INSTR_ID) != null) {
                return aggBmkMo.get(INSTR_NAME);
            } else {
                return aggBmkMo.get(GROUP_NAME);
            }
        }
    }

}
