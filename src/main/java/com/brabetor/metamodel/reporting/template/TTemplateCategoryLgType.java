/*
 * Declares the per-language name and description table for template categories and seeds it with
 * 22 rows, a French and an English name for each of 11 category ids: -1 and -1000 to -1009. Fields
 * are built on a shared builder before the static block sets the (category id, language) key and
 * creates the rows. Each row registers itself through builder.add in its constructor.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TTemplateCategoryLgType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "TTemplateCategoryLg").setTableName("T_TEMPLATE_CATEGORY_LG");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Link to TTemplateCategoryType kept in column TEMPLATE_CATEGORY_ID; the seeded rows set it
     * from literal integers rather than from category objects.
     */
    public static final LinkField ID = FieldFactory.init(builder, "id",
            "TEMPLATE_CATEGORY_ID").asLink(TTemplateCategoryType.INSTANCE);

    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(
            builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

    /**
     * Up to 255 characters, wider than the 80 allowed for prompt type labels.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name",
            "TEMPLATE_CATEGORY_NAME").setNullAllowed(false).asString(255);

    /**
     * Optional long text; the seeding constructor never sets it, so none of the 22 seeded rows has
     * a description.
     */
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description",
            "TEMPLATE_CATEGORY_DESCRIPTION").setNullAllowed(true).asText();

    static {
        builder.addKey(ID);
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.createIndexFromPk();
        // Rows come in pairs sharing a category id and differing only by language, so every (id,
        // iso code) key in the list is unique.
        new MoTTemplateCategoryLgType(-1, "-", "fr");
        new MoTTemplateCategoryLgType(-1, "-", "en");
        new MoTTemplateCategoryLgType(-1000, "Attribution action", "fr");
        new MoTTemplateCategoryLgType(-1000, "Equity attribution", "en");
        new MoTTemplateCategoryLgType(-1001, "Attribution taux", "fr");
        new MoTTemplateCategoryLgType(-1001, "Fixed income attribution", "en");
        new MoTTemplateCategoryLgType(-1002, "Résultats Composite", "fr");
        new MoTTemplateCategoryLgType(-1002, "Composite Results", "en");
        new MoTTemplateCategoryLgType(-1003, "Contrôles Composite", "fr");
        new MoTTemplateCategoryLgType(-1003, "Composite Controls", "en");
        new MoTTemplateCategoryLgType(-1004, "Rapports Portefeuille", "fr");
        new MoTTemplateCategoryLgType(-1004, "Portfolio Reports", "en");
        new MoTTemplateCategoryLgType(-1005, "Rapports Part", "fr");
        new MoTTemplateCategoryLgType(-1005, "Share Reports", "en");
        new MoTTemplateCategoryLgType(-1006, "Rapports Benchmark", "fr");
        new MoTTemplateCategoryLgType(-1006, "Benchmark Reports", "en");
        new MoTTemplateCategoryLgType(-1007, "Rapports Entité d'Investissement", "fr");
        new MoTTemplateCategoryLgType(-1007, "Firm Reports", "en");
        new MoTTemplateCategoryLgType(-1008, "Rapports Composite", "fr");
        new MoTTemplateCategoryLgType(-1008, "Composite Reports", "en");
        new MoTTemplateCategoryLgType(-1009, "Rapports Indice", "fr");
        new MoTTemplateCategoryLgType(-1009, "Index Reports", "en");
    }

    static class MoTTemplateCategoryLgType extends WritableManagedObject {
        /**
         * Package-private, so rows can be created only from this package; it fills ID, NAME and
         * language, then hands the row to builder.add, which works because INSTANCE and builder
         * are declared before the static block.
         */
        MoTTemplateCategoryLgType(Integer id, String name, String isoCode) {
            super(INSTANCE);
            set(ID, id);
            set(NAME, name);
            set(LANGUAGE_ISO_CODE, isoCode);
            builder.add(this);
        }
    }
}
