/*
 * Produces the column header text for a selected-field object of a graphical extract format. In
 * header mode it gives the user's overriding column name if one is set, otherwise the name of the
 * referenced field found in the set. In tooltip mode it shows the original name, or a resource
 * message combining override and original when both exist.
 */
package com.brabetor.interfaces.dataextract.model.format;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.dataextract.model.universes.DEFieldType;

public class ColumnNameStringifier implements MoStringifier {

    private final boolean forToolTip;

    public ColumnNameStringifier(boolean forToolTip) {
        this.forToolTip = forToolTip;
    }

    @Override
    public String toString(ManagedObject gfxFormatSelectedFieldMo, ReadOnlyMoSet moSet) {
        // A missing object yields an empty header rather than an error.
        if (gfxFormatSelectedFieldMo == null) {
            return "";
        }
        if (forToolTip) {
            return toTootipString(gfxFormatSelectedFieldMo, moSet);
        }
        // An override counts only when the column name is non-empty, so an empty string falls back
        // to the original name.
        if (hasHeaderOverrided(gfxFormatSelectedFieldMo)) {
            return getOverridedName(gfxFormatSelectedFieldMo);
        }
        return getOriginalName(gfxFormatSelectedFieldMo, moSet);
    }

    private String getOverridedName(ManagedObject gfxFormatSelectedFieldMo) {
        return gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.COLUMN_NAME);
    }

    private boolean hasHeaderOverrided(ManagedObject gfxFormatSelectedFieldMo) {
        return StringUtils.isNotEmpty(getOverridedName(gfxFormatSelectedFieldMo));
    }

    public static String getOriginalName(ManagedObject gfxFormatSelectedFieldMo, ReadOnlyMoSet moSet) {
        // Takes the first field whose unique name matches and renders it with the stringifier
        // registered for the field type; with no match, a user formula shows its unique name as is
        // and anything else is wrapped, e.g. "abc" becomes "??abc??".
        ManagedObject fieldMo = moSet.find(DEFieldType.INSTANCE, DEFieldType.UNIQUE_NAME, gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME)).getFirstOrNull();
        if (fieldMo == null) { //User formula case
            Boolean isFormula = gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.IS_USER_FORMULA);
            if (Boolean.TRUE.equals(isFormula)) {
                return gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME);
            }
            return "??" + gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME) + "??";
        }

        MoStringifier stringifier = TypeStringifiers.getStringifier(DEFieldType.INSTANCE);
        return stringifier.toString(fieldMo, moSet);
    }

    private String toTootipString(ManagedObject gfxFormatSelectedFieldMo, ReadOnlyMoSet moSet) {
        String originalName = getOriginalName(gfxFormatSelectedFieldMo, moSet);
        // The message "override.vs.original" receives the override as argument 0 and the original
        // name as argument 1.
        return hasHeaderOverrided(gfxFormatSelectedFieldMo) ? ATRResource.getMessage("override.vs.original", new Object[]{getOverridedName(gfxFormatSelectedFieldMo), originalName}) : originalName;
    }
}
