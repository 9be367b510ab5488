/*
 * Lists the display formats a filterable combo can use to turn a managed object into text. Each
 * format has a GUI label, which toString returns, and a fixed key for storing the choice as a
 * preference. A stored key maps back to its constant through a static lookup table. getStringifier
 * turns a constant into one of three caller-supplied MoStringifiers, or joins two of them for the
 * combined formats.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.GUIResource;

import java.util.HashMap;
import java.util.Map;

public enum StringifierType {

    DEFAULT(GUIResource.getGuiString("default"), "DEFAULT"),
    NAME(GUIResource.getGuiString("name"), "NAME"),
    CODE(GUIResource.getGuiString("code"), "CODE"),
    NAME_CODE(GUIResource.getGuiString("name.code"), "NAME_CODE"),
    CODE_NAME(GUIResource.getGuiString("code.name"), "CODE_NAME");

    private final String text;
    private final String preferenceValueKey;
    /**
     * Filled by the static block below, which runs after all constants exist. Each key equals its
     * constant's name, so a lookup must match that exact spelling and case.
     */
    private final static Map<String, StringifierType> stringifierTypeByValueKey = new HashMap<>();

    static {
        stringifierTypeByValueKey.put(DEFAULT.getPreferenceValueKey(), DEFAULT);
        stringifierTypeByValueKey.put(NAME.getPreferenceValueKey(), NAME);
        stringifierTypeByValueKey.put(CODE.getPreferenceValueKey(), CODE);
        stringifierTypeByValueKey.put(NAME_CODE.getPreferenceValueKey(), NAME_CODE);
        stringifierTypeByValueKey.put(CODE_NAME.getPreferenceValueKey(), CODE_NAME);
    }

    StringifierType(String text, String preferenceValueKey) {
        this.text = text;
        this.preferenceValueKey = preferenceValueKey;
    }

    @Override
    public String toString() {
        return text;
    }

    public String getPreferenceValueKey() {
        return preferenceValueKey;
    }

    /**
     * Returns null for a key that matches no constant; contains tells the two cases apart
     * beforehand.
     */
    public static StringifierType getStringifierType(String preferenceValueKey) {
        return stringifierTypeByValueKey.get(preferenceValueKey);
    }

    /**
     * DEFAULT returns defaultStringifier, as the default branch does. CODE_NAME and NAME_CODE wrap
     * the code and name stringifiers in the order their names give, so CODE_NAME for code X1 and
     * name Pump yields "X1 - Pump".
     */
    public static MoStringifier getStringifier(StringifierType stringifierType, MoStringifier defaultStringifier, MoStringifier codeStringifier, MoStringifier nameStringifier) {
        switch (stringifierType) {
            case CODE:
                return codeStringifier;
            case NAME:
                return nameStringifier;
            case CODE_NAME:
                return new NameCodeStringifier(codeStringifier, nameStringifier);
            case NAME_CODE:
                return new NameCodeStringifier(nameStringifier, codeStringifier);
            case DEFAULT:
                return defaultStringifier;
            default:
                return defaultStringifier;
        }
    }

    public static boolean contains(String storedKey) {
        return stringifierTypeByValueKey.containsKey(storedKey);
    }

    /**
     * Joins the output of two stringifiers for the same object with a spaced hyphen.
     */
    private static class NameCodeStringifier implements MoStringifier {

        private final MoStringifier firstStringifier;
        private final MoStringifier secondStringifier;

        private NameCodeStringifier(MoStringifier firstStringifier, MoStringifier secondStringifier) {
            this.firstStringifier = firstStringifier;
            this.secondStringifier = secondStringifier;
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            return firstStringifier.toString(mo, moSet) + " - " + secondStringifier.toString(mo, moSet);
        }

    }

}
