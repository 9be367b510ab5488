/*
 * Static helpers for the launcher panels. They prefix component names by date mode, test a period
 * id against a fixed value, read an id from the last selected object of a field's type, and read a
 * numeric limit from a parameter object.
 */
package com.brabetor.client.panels.launcher;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.misc.ATTRParamType;

public class LauncherUtils {

    public static String nameOf(String generic, DateMode dateMode) {
        // For example, nameOf("calendarCombo", MULTI_DATES) gives "MD_calendarCombo", and any
        // other mode, null included, gives "SD_calendarCombo".
        return dateMode == DateMode.MULTI_DATES ? "MD_" + generic : "SD_" + generic;
    }

    public static boolean isAdHoc(Integer periodId) {
        // The null check must come first, because comparing with the int literal unboxes periodId;
        // a null id gives false.
        return periodId != null && 117 == periodId;
    }

    public static Integer getId(IntegerField idField, MoSelectionHandler selectionHandler) {
        ManagedObject mo = selectionHandler.getLastSelectedMo(idField.getObjectType());
        // When nothing of the field's object type is selected, the result is null rather than a
        // field value.
        if (mo == null) {
            return null;
        }
        return mo.get(idField);
    }

    static int getDateLimits(ReadOnlyMoSet moSet) {
        final ManagedObject moCondition = moSet.findMo(
                KeyBuilder.createSingle(ATTRParamType.INSTANCE, ATTRParamType.MO_MULTI_DATE_MAX_CALC_WARNING.getParamName()));
        // Without the parameter object the result is 20, the same fallback handed to
        // IntegerUtils.get.
        if (moCondition == null) return 20;

        return IntegerUtils.get(
                moCondition.get(ATTRParamType.ATTR_VALUE),
                20
        );
    }
}
