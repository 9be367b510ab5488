/*
 * Defines, through ObjectTypeBuilder, an object type named Share that is marked as not in the
 * database. It has an integer key, links to the inspection result, inspection result detail, UD
 * group, portfolio share class and inspection status types, plus a name and a message text. Static
 * initializers register the fields on the shared builder in declaration order, and the static
 * block then adds the key and the naming field.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.control;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.typology.TInspectionStatusType;

/**
 * Share type.
 */
class InspectionShareType {

    /**
     * The builder must be declared first, because every field initializer below registers its
     * field on it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Share").setNotInDatabase();

    static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * ID is the only field that disallows nulls and the only key, and it is public while the other
     * fields are package-private.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    static final LinkField RESULT_ID = FieldFactory.init(builder, "resultId", "RESULT_ID").asLink(InspectionResultType.INSTANCE);

    /**
     * The second argument here is UD_SEGMENT_ID, not a detail-style label, so any code matching on
     * that label must use UD_SEGMENT_ID.
     */
    static final LinkField DETAIL_ID = FieldFactory.init(builder, "detailId", "UD_SEGMENT_ID").asLink(InspectionResultDetailType.INSTANCE);

    static final LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "GROUP_ID").asLink(UdGroupType.INSTANCE);

    static final LinkField SHARE_ID = FieldFactory.init(builder, "shareId", "SHARE_ID").asLink(PortfolioShareClassType.INSTANCE);

    /**
     * NAME is limited to 255 characters, while MESSAGE uses asText with no length given.
     */
    static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(255);

    static final LinkField STATUS_ID = FieldFactory.init(builder, "status", "STATUS_ID").asLink(TInspectionStatusType.INSTANCE);

    static final StringField MESSAGE = FieldFactory.init(builder, "message", "MESSAGE").asText();

    static {
        // The key and naming field are set in this block, which runs after all the field
        // initializers above, so both fields already exist.
        builder.addKey(ID);

        TypeStringifiers.setNamingField(builder, NAME);
    }
}
