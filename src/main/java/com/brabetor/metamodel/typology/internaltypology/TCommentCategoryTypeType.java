/*
 * Defines the comment-category typology with four codes, each exposed as a public
 * MoTInternalTypology. visit dispatches a raw category id to exactly one callback of
 * CommentCategoryTypeVisitor, so callers can branch on category without comparing ids themselves.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TCommentCategoryTypeType {

    /**
     * Unlike the other typology types here, this builder is given only the type name.
     */
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TCommentCategoryType");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID  = builder.getIdField();
    public static final StringField EXT_CODE  = builder.getExtCodeField();

    private final static int DISCLOSURE = 1;
    private final static int FOOTNOTE = 2;
    private final static int GIPS_DISCLOSURE = 3;
    private final static int COMMENT = 4;

    public static final MoTInternalTypology MO_DISCLOSURE = new MoTInternalTypology(builder, DISCLOSURE, "disclosure");
    public static final MoTInternalTypology MO_FOOTNOTE = new MoTInternalTypology(builder, FOOTNOTE, "footnote");
    public static final MoTInternalTypology  MO_GIPS_DISCLOSURE = new MoTInternalTypology(builder, GIPS_DISCLOSURE, "gipsDisclosure");
    public static final MoTInternalTypology  MO_COMMENT = new MoTInternalTypology(builder, COMMENT, "comment");

    /**
     * The id must not be null, because switching on an Integer unboxes it. Any id outside 1 to 4,
     * such as 0 or 5, reaches visitUnknown. For example, 3 calls visiCompositeDisclosure.
     */
    public static void visit(Integer commentCategoryTypeId, CommentCategoryTypeVisitor visitor) {
        switch (commentCategoryTypeId) {
            case DISCLOSURE:
                visitor.visitDisclosure();
                break;
            case FOOTNOTE:
                visitor.visitFootnote();
                break;
            case GIPS_DISCLOSURE:
                visitor.visiCompositeDisclosure();
                break;
            case COMMENT:
                visitor.visitComment();
                break;
            default:
                visitor.visitUnknown();
        }
    }

    /**
     * Each visit call invokes exactly one of these methods, so an implementation can record a
     * result in each and read it afterwards.
     */
    public interface CommentCategoryTypeVisitor {
        void visitDisclosure();

        void visitFootnote();

        void visiCompositeDisclosure();

        void visitComment();

        void visitUnknown();
    }
}
