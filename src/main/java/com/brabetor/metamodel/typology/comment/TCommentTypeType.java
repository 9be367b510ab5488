/*
 * Declares the metamodel type for table T_COMMENT_TYPE, keyed on COMMENT_TYPE_ID with a unique
 * code, plus a nullable link FREQUENCY_ID to TFrequencyType. Every constant is built from one
 * TypologyTypeBuilder in declaration order. The static block runs after all of them, attaches a
 * filter to the link and adds an initial object with id -1 whose frequency link is also -1.
 */
package com.brabetor.metamodel.typology.comment;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.metamodel.typology.LgObjectType;
import com.brabetor.metamodel.typology.OnlyCommentPeriodsFilter;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TypologyTypeBuilder;

/**
 * table : T_COMMENT_TYPE
 */
public class TCommentTypeType {
    /**
     * Declared first because every constant below reads from this builder during class
     * initialization; moving it lower would leave it null when they run.
     */
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TCommentType", "T_COMMENT_TYPE",
            "COMMENT_TYPE_ID", false, true, TypologyTypeBuilder.initCodeNameLength(40, 40));
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance(80);

    /**
     * Reference to the {@link ObjectType} {@link TFrequencyType}
     */
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID")
            .setNullAllowed(true)
            .asLink(TFrequencyType.INSTANCE);

    static {
        // Safe here because static blocks run after the field initializers above, so FREQUENCY_ID
        // is already built; LinkFieldFilters ties OnlyCommentPeriodsFilter to that link.
        LinkFieldFilters.register(FREQUENCY_ID, new OnlyCommentPeriodsFilter());
        // Add Initial MO
        builder.addInitialMo(-1, "-", "-", "-").with((Field) FREQUENCY_ID, -1);
    }
}
