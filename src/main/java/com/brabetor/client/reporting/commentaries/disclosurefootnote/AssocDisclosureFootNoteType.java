/*
 * Defines the fields of AssocDisclosureFootNote, a row type flagged as not stored in the database.
 * A row combines a disclosure, its optional association with an entity, category data, validity
 * dates and a condition. The static block makes ID the key. It also registers a stringifier so
 * that the DISCLOSURE_ID field is rendered as the disclosure's full definition in the current
 * locale rather than as its number.
 */
package com.brabetor.client.reporting.commentaries.disclosurefootnote;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;

public class AssocDisclosureFootNoteType {
    /**
     * setNotInDatabase keeps this type out of persistence, so rows exist only in client MoSets.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AssocDisclosureFootNote").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Sole key field, registered in the static block; the manager fills it from its IdCreator.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

    /**
     * Limited to 20 characters; the manager fills it from the disclosure's external code.
     */
    public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").asString(20);

    public static final StringField SHORT_DEFINITION = FieldFactory.init(builder, "shortDefinition", "SHORT_DEFINITION").asText();

    /**
     * Rows built without a status get -1.
     */
    public static final LinkField STATUS_ID = FieldFactory.init(builder, "commentStatusId", "COMMENT_STATUS_ID").setDefaultValue(-1).asLink(TCommentStatusType.INSTANCE);

    public static final LinkField DISCLOSURE_ID = FieldFactory.init(builder, "disclosure", "DISCLOSURE_ID").asLink(CommentType.INSTANCE);

    /**
     * The manager puts -1 here on rows that are not tied to an association.
     */
    public static final LinkField DISCLOSURE_ASSOC_ID = FieldFactory.init(builder, "disclosureAssocId", "DISCLOSURE_ASSOC_ID").asLink(CommentAssocType.INSTANCE);

    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();

    /**
     * Both category links are soft links that may not be null, so every row needs a disclosure
     * whose category can be found.
     */
    public static final LinkField COMMENT_CATEGORY_TYPE_ID = FieldFactory.init(builder, "commentCategoryTypeId", "COMMENT_CATEGORY_TYPE_ID").setNullAllowed(false).asSoftLink(TCommentCategoryTypeType.INSTANCE);

    public static final LinkField COMMENT_CATEGORY_ID = FieldFactory.init(builder, "commentCategoryId", "COMMENT_CATEGORY_ID").setNullAllowed(false).asSoftLink(CommentCategoryType.INSTANCE);

    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    /**
     * The manager sets this true only on rows from the selected node's own associations, and false
     * on inherited and unassociated rows.
     */
    public static final BooleanField IS_DIRECT = FieldFactory.init(builder, "isDirect", "IS_DIRECT").asBoolean();

    /**
     * Null unless the association targets a share class.
     */
    public static final LinkField PORTF_SHARE_ID = FieldFactory.init(builder, "portfShareId", "PORTF_SHARE_ID").setNullAllowed(true).asLink(PortfolioShareClassType.INSTANCE);

    /**
     * Holds the association's condition XML as text.
     */
    public static final StringField CONDITION = FieldFactory.init(builder, "condition", "CONDITION").asText();

    static {
        builder.addKey(ID);

        FieldStringifiers.registerStringifier(DISCLOSURE_ID, new AssocMoStringifier());
    }

    private static class AssocMoStringifier implements MoStringifier {

        /**
         * Retrieve the full definition of the disclosure in the current locale language
         */
        @Override
        public String toString(ManagedObject assocMo, ReadOnlyMoSet moSet) {
            // Language rows are keyed by disclosure ID plus ISO language code, so a direct key
            // lookup finds the text.
            Key lgKey = KeyBuilder.init(CommentLgType.INSTANCE)
                    .set(CommentLgType.ID, assocMo.get(DISCLOSURE_ID))
                    .set(CommentLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage())
                    .getKey();
            ManagedObject lgMo = moSet.findMo(lgKey);
            // Returns an empty string when no text exists in the current language.
            if (lgMo == null) return "";
            else {
                return lgMo.get(CommentLgType.FULL_DEFINITION);
            }
        }
    }
}
