package com.brabetor.core.util;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BooleanUtils {

    public static final KeyInfo<Boolean> FALSE_AS_NULL = TypeKeyInfoGenerator.createKey();

    /**
     * Matching is done after trim and lowercase, so " YES " counts as true.
     */
    private static final Set<String> TRUE_VALUES = new HashSet<>(Arrays.asList("true", "1", "yes"));
    private static final Set<String> FALSE_VALUES = new HashSet<>(Arrays.asList("false", "0", "no"));

    /**
     * @param booleanValue la chaine à évaluer
     *
     * @return Boolean.TRUE si la chaine représente un booleen vrai (1, true, yes). Boolean.FALSE si "false", "0" ou "no". Null dans les autres cas.
     */
    @Deprecated
    public static Boolean getBoolean(String booleanValue) {
        // Returns null for empty input or any unrecognised text, such as "maybe", unlike
        // getBooleanValue.
        if (StringUtils.isEmptyString(booleanValue)) {
            return null;
        }

        String trimedValue = booleanValue.trim().toLowerCase();
        if (TRUE_VALUES.contains(trimedValue)) {
            return Boolean.TRUE;
        }

        if (FALSE_VALUES.contains(trimedValue)) {
            return Boolean.FALSE;
        }

        return null;
    }

    public static boolean getBoolean(double value) {
        // True within a tolerance of 0.01 of 1.0, so 0.995 gives true and 0.98 gives false.
        return DoubleUtils.equals(Double.valueOf(value), Double.valueOf(1.0), 0.01);
    }

    /**
     * @param booleanValue la chaine à évaluer
     *
     * @return <code>true</code> si la chaine représente un booleen vrai (1, true, yes). <code>false</code> dans les autres cas<br/>
     * Cette méthode est identique à {@link #getBooleanValue(String, boolean)} avec defaultValue = <code>false</code>
     */
    public static boolean getBooleanValue(String booleanValue) {
        return getBooleanValue(booleanValue, false);
    }

    public static boolean getBoolean(Boolean booleanObject) {
        return getBoolean(booleanObject, false);
    }

    public static boolean getBoolean(Boolean booleanObject, boolean defaultValue) {
        if (booleanObject == null) {
            return defaultValue;
        }
        return booleanObject;
    }

    public static boolean isFalseAsNull(BooleanField field) {
        return Boolean.TRUE.equals(FALSE_AS_NULL.getAdditionalData(field));
    }

    /**
     * @return true si la condition est false ou NULL
     */
    public static boolean isFalseOrNull(Boolean nullableCondition) {
        return !Boolean.TRUE.equals(nullableCondition);
    }

    public static boolean getBoolean(Integer integerObject) {
        // Only exactly 1 is true; null, 0 and 2 are false.
        return integerObject != null && integerObject.intValue() == 1;
    }

    public static Integer getInteger(Boolean aBoolean) {
        if (aBoolean == null) {
            return null;
        }
        return aBoolean ? 1 : 0;
    }

    /**
     * Ordering is null < false < true.
     */
    public static int compare(Boolean val1, Boolean val2) {
        if (val1 == null && val2 == null) {
            return 0;
        }
        if (val1 == null) {
            return -1;
        }
        if (val2 == null) {
            return 1;
        }

        if (val1.equals(val2)) {
            return 0;
        }

        if (Boolean.TRUE.equals(val1)) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * @param booleanValue la chaine à évaluer
     * @param defaultValue la valeur renvoyée si la chaine est vide
     *
     * @return <ul>
     * <li><b>defaultValue</b> si la chaine est vide</li>
     * <li><b>true</b> si la chaine représente un booleen vrai (1, true, yes)</li>
     * <li><b>false</b> dans les autres cas</li>
     * </ul>
     * .
     */
    public static boolean getBooleanValue(String booleanValue, boolean defaultValue) {
        if (StringUtils.isEmptyString(booleanValue)) {
            return defaultValue;
        }

        String trimedValue = booleanValue.trim().toLowerCase();
        // Any non-empty text outside the true set, including "maybe", gives false rather than the
        // default.
        return TRUE_VALUES.contains(trimedValue);
    }
}
