/*
 * Defines the comment category type and creates its fixed rows when the class loads. The type is
 * mapped to its own table with an integer key, a code, a category-type link, an optional frequency
 * link and a character limit. Fields are built in order on one shared builder. The static block
 * then sets the key, index, naming field, frequency filter, audit data and functional key before
 * constructing one row per A and B constant. Each row carries only an id and a code of the form
 * "4.A.n" or "4.B.n", and CommentCategoryLgType links its language texts to these ids.
 */
package com.brabetor.metamodel.comments;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.OnlyCommentPeriodsFilter;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;

public class CommentCategoryType {

    // Builder
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CommentCategory").setTableName("GIPS_DISCLOSURE_CATEGORY");

    // Mot instance
    public static final ObjectType INSTANCE = builder.getObjectType();

    // Constant ID
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    // Category code
    public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").setAsUnique(false).asString(40);

    // Type of Comment.
    public static final LinkField COMMENT_CATEGORY_TYPE_ID = FieldFactory.init(builder, "commentCategoryTypeId", "COMMENT_CATEGORY_TYPE_ID").setNullAllowed(false).setDefaultValue(TCommentCategoryTypeType.MO_GIPS_DISCLOSURE.getId()).asSoftLink(
            TCommentCategoryTypeType.INSTANCE);

    // Frequency of the comment
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").setNullAllowed(true).asLink(TFrequencyType.INSTANCE, "FK_GIPS_DISC_FREQ");

    // Maximum number of character
    public static final IntegerField MAX_CHARACTERS = FieldFactory.init(builder, "maxCharacters", "MAX_CHARACTERS").asInteger();

    // **********************************************
    // ******** Standard fields
    // **********************************************
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").setAuditable(false).asCreationDate();
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();
    /**
     * Both tech-user links have -1 as their default value and, like the two dates, are left out of
     * auditing; MoCommentCategoryType assigns neither.
     */
    public static final LinkField TECH_USER = FieldFactory.init(builder, "techUser", "TECH_GUID").setAuditable(false).setDefaultValue(-1).asLink(TechUserType.INSTANCE);
    public static final LinkField TECH_USER_MODIF = FieldFactory.init(builder, "techUserModif", "TECH_USER_MODIF").setAuditable(false).setDefaultValue(-1).asLink(TechUserType.INSTANCE);


    /**
     * Category ids 1 to 35, each paired in the static block with the code "4.A." followed by the
     * same number; for example, A12 = 12 gives "4.A.12".
     */
    static final int A1 = 1;
    static final int A2 = 2;
    static final int A3 = 3;
    static final int A4 = 4;
    static final int A5 = 5;
    static final int A6 = 6;
    static final int A7 = 7;
    static final int A8 = 8;
    static final int A9 = 9;
    static final int A10 = 10;
    static final int A11 = 11;
    static final int A12 = 12;
    static final int A13 = 13;
    static final int A14 = 14;
    static final int A15 = 15;
    static final int A16 = 16;
    static final int A17 = 17;
    static final int A18 = 18;
    static final int A19 = 19;
    static final int A20 = 20;
    static final int A21 = 21;
    static final int A22 = 22;
    static final int A23 = 23;
    static final int A24 = 24;
    static final int A25 = 25;
    static final int A26 = 26;
    static final int A27 = 27;
    static final int A28 = 28;
    static final int A29 = 29;
    static final int A30 = 30;
    static final int A31 = 31;
    static final int A32 = 32;
    static final int A33 = 33;
    static final int A34 = 34;
    static final int A35 = 35;

    /**
     * These ids start at 101, so they do not overlap the A range 1 to 35. The code suffix is the
     * value minus 100; for example, B3 = 103 gives "4.B.3".
     */
    static final int B1 = 101;
    static final int B2 = 102;
    static final int B3 = 103;
    static final int B4 = 104;
    static final int B5 = 105;
    static final int B6 = 106;
    static final int B7 = 107;
    static final int B8 = 108;

    /**
     * Final reference to the row with id 1, assigned once in the static block.
     */
    static final MoCommentCategoryType MO_A1;

    static {

        // ID alone is the primary key, so every A and B constant must have a distinct value. The
        // index is created from that key, so it must follow addKey.
        builder.addKey(ID);
        builder.createIndexFromPk();


        // EXT_CODE is set as the naming field for stringifying categories, so a category can be
        // shown by a code such as "4.A.7" rather than by its number 7.
        TypeStringifiers.setNamingField(builder, EXT_CODE);

        // Attaches OnlyCommentPeriodsFilter to the frequency link, limiting the values offered for
        // FREQUENCY_ID to whatever that filter lets through.
        LinkFieldFilters.register(FREQUENCY_ID, new OnlyCommentPeriodsFilter());

        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());

        // EXT_CODE is also registered as the functional key, a code-based identity alongside the
        // integer ID.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{EXT_CODE});


        // Only the first row is kept in a field; the rest are created without a reference being
        // stored in this class.
        MO_A1 = new MoCommentCategoryType(A1, "4.A.1");
        new MoCommentCategoryType(A2, "4.A.2");
        new MoCommentCategoryType(A3, "4.A.3");
        new MoCommentCategoryType(A4, "4.A.4");
        new MoCommentCategoryType(A5, "4.A.5");
        new MoCommentCategoryType(A6, "4.A.6");
        new MoCommentCategoryType(A7, "4.A.7");
        new MoCommentCategoryType(A8, "4.A.8");
        new MoCommentCategoryType(A9, "4.A.9");
        new MoCommentCategoryType(A10, "4.A.10");
        new MoCommentCategoryType(A11, "4.A.11");
        new MoCommentCategoryType(A12, "4.A.12");
        new MoCommentCategoryType(A13, "4.A.13");
        new MoCommentCategoryType(A14, "4.A.14");
        new MoCommentCategoryType(A15, "4.A.15");
        new MoCommentCategoryType(A16, "4.A.16");
        new MoCommentCategoryType(A17, "4.A.17");
        new MoCommentCategoryType(A18, "4.A.18");
        new MoCommentCategoryType(A19, "4.A.19");
        new MoCommentCategoryType(A20, "4.A.20");
        new MoCommentCategoryType(A21, "4.A.21");
        new MoCommentCategoryType(A22, "4.A.22");
        new MoCommentCategoryType(A23, "4.A.23");
        new MoCommentCategoryType(A24, "4.A.24");
        new MoCommentCategoryType(A25, "4.A.25");
        new MoCommentCategoryType(A26, "4.A.26");
        new MoCommentCategoryType(A27, "4.A.27");
        new MoCommentCategoryType(A28, "4.A.28");
        new MoCommentCategoryType(A29, "4.A.29");
        new MoCommentCategoryType(A30, "4.A.30");
        new MoCommentCategoryType(A31, "4.A.31");
        new MoCommentCategoryType(A32, "4.A.32");
        new MoCommentCategoryType(A33, "4.A.33");
        new MoCommentCategoryType(A34, "4.A.34");
        new MoCommentCategoryType(A35, "4.A.35");

        new MoCommentCategoryType(B1, "4.B.1");
        new MoCommentCategoryType(B2, "4.B.2");
        new MoCommentCategoryType(B3, "4.B.3");
        new MoCommentCategoryType(B4, "4.B.4");
        new MoCommentCategoryType(B5, "4.B.5");
        new MoCommentCategoryType(B6, "4.B.6");
        new MoCommentCategoryType(B7, "4.B.7");
        new MoCommentCategoryType(B8, "4.B.8");

    }

    /**
     * Row of this type that sets its id and code and adds itself to the builder when constructed;
     * COMMENT_CATEGORY_TYPE_ID, FREQUENCY_ID and MAX_CHARACTERS are not set here.
     */
    public static class MoCommentCategoryType extends WritableManagedObject {

        public MoCommentCategoryType(Integer id, String extCode) {
            super(INSTANCE);

            set(ID, id);
            set(EXT_CODE, extCode);

            // The add call comes last, so the builder receives a row with both id and code already
            // set.
            builder.add(this);

        }
    }


}
