/*
 * Builds, from a field and optional stringifiers, the keyed stringifiers a filterable combo can
 * switch between, plus its tooltip stringifier. With the switch on, it registers NAME, CODE and
 * the two combined orders. A name or code stringifier that is not supplied is derived from the
 * naming or code field of the target type. A DEFAULT key is added when a main stringifier is given
 * or when the switch is off. The constructor fills the key list, the map and the default key once,
 * and the getters only read them.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JMoFilterableComboStringifierProviderImpl implements JMoFilterableComboStringifierProvider {

    /**
     * Keys come from StringifierType, so they are the same strings that StringificationManager
     * reads and saves through its listener.
     */
    private static final String DEFAULT = getPreferenceValueKey(StringifierType.DEFAULT);
    private static final String NAME = getPreferenceValueKey(StringifierType.NAME);
    private static final String CODE = getPreferenceValueKey(StringifierType.CODE);
    private static final String NAME_CODE = getPreferenceValueKey(StringifierType.NAME_CODE);
    private static final String CODE_NAME = getPreferenceValueKey(StringifierType.CODE_NAME);

    /**
     * Keys in order: NAME, CODE, NAME_CODE, CODE_NAME when the switch is on, followed by DEFAULT
     * if it is added; DEFAULT alone when the switch is off.
     */
    private final List<String> associatedLabelKeys = new ArrayList<>(4);
    private final MoStringifier tooltipStringifier;
    private final Map<String, MoStringifier> stringifiers = new HashMap<>(4);
    private final boolean withStringificationSwitch;
    /**
     * Not final because addDefaultKey replaces NAME with DEFAULT after the switch keys are set.
     */
    private String defaultKey;


    public JMoFilterableComboStringifierProviderImpl(Field field,
                                                     MoDescriptionHandler descriptionHandler,
                                                     MoStringifier moStringifier,
                                                     MoStringifier providedNameStringifier,
                                                     MoStringifier providedCodeStringifier,
                                                     MoStringifier tooltipStringifier,
                                                     boolean withStringificationSwitch,
                                                     boolean resolveLink) {
        // This type selects the DEFAULT stringifier and the tooltip fallback; for a link field
        // with resolveLink set, it is the link's target type.
        ObjectType objectType = getObjectType(field, resolveLink);
        this.withStringificationSwitch = withStringificationSwitch;
        if (withStringificationSwitch) {
            defaultKey = NAME;
            associatedLabelKeys.add(NAME);
            associatedLabelKeys.add(CODE);
            associatedLabelKeys.add(NAME_CODE);
            associatedLabelKeys.add(CODE_NAME);

            // A supplied name or code stringifier takes precedence; otherwise one is derived from
            // the naming or code field of the target type.
            MoStringifier nameStringifier = providedNameStringifier != null ? providedNameStringifier :
                                                              getDefaultNameStringifier(field, resolveLink, descriptionHandler);
            stringifiers.put(NAME, nameStringifier);
            MoStringifier codeStringifier = providedCodeStringifier != null ? providedCodeStringifier :
                                                              getDefaultCodeStringifier(field, resolveLink, descriptionHandler);
            stringifiers.put(CODE, codeStringifier);
            // The combined keys reuse the same two stringifiers in both orders, so NAME_CODE gives
            // the name then the code, and CODE_NAME gives the reverse.
            stringifiers.put(NAME_CODE, getStringifier(nameStringifier, codeStringifier));
            stringifiers.put(CODE_NAME, getStringifier(codeStringifier, nameStringifier));
        }

        // With the switch on and no main stringifier, DEFAULT is skipped and NAME stays the
        // default key; with the switch on and a moStringifier, there are five keys and DEFAULT
        // becomes the default.
        if (moStringifier != null || !withStringificationSwitch) {
            addDefaultKey(descriptionHandler, moStringifier, objectType);
        }

        MoStringifier defaultTooltipStringifier = getDefaultTooltipStringifier(descriptionHandler, moStringifier, tooltipStringifier, objectType);
        // When no tooltip source yields a stringifier, one that returns null is used instead, so
        // getTooltipStringifier never returns null.
        this.tooltipStringifier = defaultTooltipStringifier != null ? defaultTooltipStringifier :
                (mo, moSet) -> null;
    }

    private static String getPreferenceValueKey(StringifierType stringifierType) {
        return stringifierType.getPreferenceValueKey();
    }

    @Override
    public MoStringifier get(String associatedLabelKey) {
        return stringifiers.get(associatedLabelKey);
    }

    @Override
    public MoStringifier getTooltipStringifier() {
        return tooltipStringifier;
    }

    @Override
    public String getDefaultKey() {
        return defaultKey;
    }

    @Override
    public List<String> getAllKeys() {
        // Returns the internal list itself, not a copy; its order is the order in which the switch
        // menu lists the keys.
        return associatedLabelKeys;
    }

    @Override
    public boolean withSwitchStringification() {
        return withStringificationSwitch;
    }

    @Override
    public boolean contains(String key) {
        return associatedLabelKeys.contains(key);
    }

    @Override
    public KeyGraphicalParametersProvider getDisplayableValueProvider() {
        return new KeyGraphicalParametersProvider() {
            @Override
            public String getDisplayableValue(String key) {
                return StringifierType.getStringifierType(key).toString();
            }

            @Override
            public boolean addSeparator(String key) {
                // Only CODE gets a separator after it, so the menu shows NAME, CODE, a line, then
                // the two combined keys.
                return CODE.equals(key);
            }
        };
    }

    /**
     * Makes DEFAULT the default key and appends it after any switch keys; its stringifier is the
     * given one, or else the description handler's stringifier for the object type.
     */
    private void addDefaultKey(MoDescriptionHandler descriptionHandler,
                               MoStringifier moStringifier,
                               ObjectType objectType) {
        defaultKey = DEFAULT;
        associatedLabelKeys.add(DEFAULT);

        MoStringifier defaultStringifier = moStringifier != null ? moStringifier :
                                           descriptionHandler.getStringifier(objectType);
        stringifiers.put(DEFAULT, defaultStringifier);
    }

    /**
     * Fallback order: the explicit tooltip stringifier, then the main stringifier, then the
     * description handler's tooltip stringifier for the type.
     */
    private MoStringifier getDefaultTooltipStringifier(MoDescriptionHandler descriptionHandler,
                                                          MoStringifier moStringifier,
                                                          MoStringifier tooltipStringifier,
                                                          ObjectType objectType) {
        if (tooltipStringifier != null) {
            return tooltipStringifier;
        }
        if (moStringifier != null) {
            return moStringifier;
        }
        return descriptionHandler.getTooltipStringifier(objectType);
    }

    /**
     * The naming and code fields are always looked up on the target type, whatever resolveLink
     * says, because getTargetObjectType forces link resolution.
     */
    private MoStringifier getDefaultNameStringifier(Field field, boolean resolveLink, MoDescriptionHandler descriptionHandler) {
        return getStringifier(field, TypeStringifiers.getNamingField(getTargetObjectType(field)), resolveLink, descriptionHandler);
    }

    private MoStringifier getDefaultCodeStringifier(Field field, boolean resolveLink, MoDescriptionHandler descriptionHandler) {
        return getStringifier(field, TypeStringifiers.getCodeField(getTargetObjectType(field)), resolveLink, descriptionHandler);
    }

    private ObjectType getTargetObjectType(Field field) {
        return getObjectType(field, true);
    }

    /**
     * A non-link field, or a link field with resolveLink false, yields the field's own object
     * type.
     */
    private ObjectType getObjectType(Field field, boolean resolveLink) {
        ObjectType objectType;
        if ((field instanceof LinkField) && resolveLink) {
            objectType = ((LinkField) field).getTargetType();
        } else {
            objectType = field.getObjectType();
        }
        return objectType;
    }

    private MoStringifier getStringifier(Field field,
                                         StringField stringField,
                                         boolean resolveLink,
                                         MoDescriptionHandler descriptionHandler) {
        // For an unresolved link, the string field belongs to the target type, so
        // LinkMoStringifier follows the link from each object to its target before reading the
        // field; otherwise the description handler's stringifier for the string field is used
        // directly.
        if ((field instanceof LinkField) && !resolveLink) {
            return new LinkMoStringifier((LinkField) field, stringField);
        }
        return descriptionHandler.getStringifier((Field) stringField);
    }

    /**
     * Joins the outputs of two stringifiers with " - "; for example, a name Paris and a code 75
     * give "Paris - 75" for NAME_CODE and "75 - Paris" for CODE_NAME.
     */
    private MoStringifier getStringifier(MoStringifier first, MoStringifier second) {
        StringifierPair stringifierPair = new StringifierPair(first, second);
        MoStringifier actualFirst = stringifierPair.getFirst();
        MoStringifier actualSecond = stringifierPair.getSecond();
        return new MoStringifier() {
            @Override
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                StringBuilder moStringified = new StringBuilder();
                moStringified.append(actualFirst.toString(mo, moSet));
                moStringified.append(" - ").append(actualSecond.toString(mo, moSet));
                return moStringified.toString();
            }
        };
    }


    private static class StringifierPair {

        private final MoStringifier first;
        private final MoStringifier second;

        private StringifierPair(MoStringifier first, MoStringifier second) {
            this.first = first;
            this.second = second;
        }

        private MoStringifier getFirst() {
            return first;
        }

        private MoStringifier getSecond() {
            return second;
        }

    }
}
