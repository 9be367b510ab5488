/*
 * Declares the guise category typology: a static builder provides the object type, ID, code and
 * name fields and an LG_INSTANCE, field initializers create a -1 default row and twelve coded
 * categories with ids 1 to 12, and a static block then attaches "fr" and "en" labels to each
 * category by id. Only the default row is public; the category rows are visible within this
 * package.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TGuiseCategoryType {
    /**
     * Must stay first, because every field below, including the seeded rows, reads it during class
     * initialization.
     */
    private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TGuiseCategory", "T_GUISE_CATEGORY", "GUISE_CATEGORY_ID");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.<String>getExtNameField();

    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    /**
     * Uses the four-argument form, giving the placeholder two labels; the categories below pass a
     * code and a single label.
     */
    public static final MoTTypoType MO_DEFAULT = builder.addInitialMo(-1, "-", "-", "-");
    /**
     * Ids 1 to 12 run in declaration order; each returned object is kept so the static block can
     * read its id instead of repeating the number.
     */
    static final MoTTypoType MO_LD = builder.addInitialMo(1, "LD", "Local Deposit");
    static final MoTTypoType MO_LB = builder.addInitialMo(2, "LB", "Local Bonds");
    static final MoTTypoType MO_LS = builder.addInitialMo(3, "LS", "Local Shares");
    static final MoTTypoType MO_LMF = builder.addInitialMo(4, "LMF", "Local Mix Fund");
    static final MoTTypoType MO_LEM = builder.addInitialMo(5, "LEM", "Local Emerging Markets");
    static final MoTTypoType MO_LP = builder.addInitialMo(6, "LP", "Local Property");
    static final MoTTypoType MO_ID = builder.addInitialMo(7, "ID", "International Deposit");
    static final MoTTypoType MO_IB = builder.addInitialMo(8, "IB", "International Bonds");
    static final MoTTypoType MO_IS = builder.addInitialMo(9, "IS", "International Shares");
    static final MoTTypoType MO_IMF = builder.addInitialMo(10, "IMF", "International Mix Fund");
    static final MoTTypoType MO_IEM = builder.addInitialMo(11, "IEM", "International Emerging Markets");
    static final MoTTypoType MO_IP = builder.addInitialMo(12, "IP", "International Property");

    static {

        // Placed after all MO fields, so each getId reads an already created object; moved above
        // them, the fields would still be null and the first getId would throw.
        builder.addLgMo(MO_LD.getId(), "fr", "Local Deposit");
        builder.addLgMo(MO_LB.getId(), "fr", "Local Bonds");
        builder.addLgMo(MO_LS.getId(), "fr", "Local Shares");
        builder.addLgMo(MO_LMF.getId(), "fr", "Local Mix Fund");
        builder.addLgMo(MO_LEM.getId(), "fr", "Local Emerging Markets");
        builder.addLgMo(MO_LP.getId(), "fr", "Local Property");
        builder.addLgMo(MO_ID.getId(), "fr", "International Deposit");
        builder.addLgMo(MO_IB.getId(), "fr", "International Bonds");
        builder.addLgMo(MO_IS.getId(), "fr", "International Shares");
        builder.addLgMo(MO_IMF.getId(), "fr", "International Mix Fund");
        builder.addLgMo(MO_IEM.getId(), "fr", "International Emerging Markets");
        builder.addLgMo(MO_IP.getId(), "fr", "International Property");

        // The "en" labels repeat the "fr" strings exactly, giving each of the twelve ids one entry
        // per locale, 24 entries in all.
        builder.addLgMo(MO_LD.getId(), "en", "Local Deposit");
        builder.addLgMo(MO_LB.getId(), "en", "Local Bonds");
        builder.addLgMo(MO_LS.getId(), "en", "Local Shares");
        builder.addLgMo(MO_LMF.getId(), "en", "Local Mix Fund");
        builder.addLgMo(MO_LEM.getId(), "en", "Local Emerging Markets");
        builder.addLgMo(MO_LP.getId(), "en", "Local Property");
        builder.addLgMo(MO_ID.getId(), "en", "International Deposit");
        builder.addLgMo(MO_IB.getId(), "en", "International Bonds");
        builder.addLgMo(MO_IS.getId(), "en", "International Shares");
        builder.addLgMo(MO_IMF.getId(), "en", "International Mix Fund");
        builder.addLgMo(MO_IEM.getId(), "en", "International Emerging Markets");
        builder.addLgMo(MO_IP.getId(), "en", "International Property");

    }
}
