/*
 * Describes the graphical format type, whose key is a link to a DETemplateType MO and which
 * belongs to a universe named by unique name. It also holds a timeout defaulting to 10, lock
 * state, and optional default formatter settings. The static block makes the universe name display
 * as the matching universe's text, and makes the format display as its linked template's text.
 */
package com.brabetor.interfaces.dataextract.model.format;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.getStringifier;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.interfaces.dataextract.model.universes.DEUniverseType;
import com.brabetor.metamodel.dataextract.DETemplateType;

/**
 * Graphical format, identified by a link to a {@link DETemplateType} MO
 */
public class DEGfxFormatType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEGfxFormat").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The key is itself a link, so each format is identified by the template it points to.
     */
    public static final LinkField ID = init(builder, "id", "FORMAT_ID").setNullAllowed(false).asLink(DETemplateType.INSTANCE);
    public static final IntegerField TIMEOUT = init(builder, "timeout", "TIMEOUT").setNullAllowed(false).setDefaultValue(10).asInteger();

    public static final StringField LOCK_NOTE = init(builder, "lockNote", "LOCK_NOTE").setNullAllowed(true).asString(255);
    /**
     * Unlike the other fields, no nullability is set here, so the builder's default applies.
     */
    public static final BooleanField IS_LOCKED = init(builder, "isLocked", "IS_LOCKED").asBoolean();

    /** full unique name of the universe the format belongs to */
    public static final StringField UNIVERSE_UNIQUE_NAME = init(builder, "universeUniqueName", "UNIVERSE_UNIQUE_NAME").setNullAllowed(false).asString(512);

    /** can be null */
    public static final LinkField DEFAULT_SETTING_ID = init(builder, "defaultSettingId", "DEFAULT_SETTING_ID").setNullAllowed(true).asLink(DEGfxFormatterSettingsType.INSTANCE);

    static {
        builder.addKey(ID);

        // Returns an empty string for a null format. Otherwise the universe is looked up by unique
        // name, and the first match, or null when none is found, is passed to the universe
        // stringifier, whose null handling decides the output.
        FieldStringifiers.registerStringifier(UNIVERSE_UNIQUE_NAME, new MoStringifier() {
            @Override
            public String toString(ManagedObject gfxFormatMo, ReadOnlyMoSet moSet) {
                if (gfxFormatMo == null) {
                    return "";
                }
                ManagedObject universeMo = moSet.find(DEUniverseType.INSTANCE, DEUniverseType.UNIQUE_NAME,
                        gfxFormatMo.get(UNIVERSE_UNIQUE_NAME)).getFirstOrNull();
                return getStringifier(DEUniverseType.INSTANCE).toString(universeMo, moSet);
            }
        });
        // A format's text is produced by following its ID link and applying the template type's
        // stringifier to the target.
        TypeStringifiers.registerStringifier(INSTANCE, new MoLinkStringifier(ID, TypeStringifiers.getStringifier(DETemplateType.INSTANCE)));
    }
}
