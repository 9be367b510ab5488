/*
 * Helpers for data-extract prompts: repairing their list-of-values links and default values,
 * picking the next order number, and building display names. checkLOVIdAndDefaultValues walks
 * every prompt that has an LOV code and resolves the code to exactly one LOV. It refreshes the
 * stored LOV ID and drops default values that the LOV rejects. When the code matches zero or
 * several LOVs, it clears the prompt's link instead. isAllowedValueInLov both tests a value and
 * appends each rejected one to the shared report buffer, which feeds the second of up to two
 * warning dialogs shown after the loop.
 */
package com.brabetor.client.dataextract.prompt;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxSubQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class DEPromptUtils {

    /**
     * Changes are written to moSet during the loop, while problems are collected in two buffers
     * and shown only after every prompt is processed, one dialog per non-empty buffer.
     */
    public static void checkLOVIdAndDefaultValues(MoSet moSet, LOVHelper lovHelper, Component parentComponent) {
        final MoList lovPromptMos = moSet.getAll(DEGfxPromptType.INSTANCE, new IsNotNullFilter(DEGfxPromptType.LIST_OF_VALUE_CODE));
        StringBuilder incorrectLOVIds = new StringBuilder();
        StringBuilder incorrectValues = new StringBuilder();
        for (ManagedObject promptMo : lovPromptMos) {
            final String lovCode = promptMo.get(DEGfxPromptType.LIST_OF_VALUE_CODE);

            final MoList managedObjects = moSet.find(RepListOfValueType.INSTANCE, RepListOfValueType.CODE, lovCode);
            // Exactly one LOV must match the code; zero or several matches go to the else branch.
            if (managedObjects.size() == 1) {
                final Integer lovId = managedObjects.get(0).get(RepListOfValueType.ID);
                final Integer promptLovId = promptMo.get(DEGfxPromptType.LIST_OF_VALUE_ID);
                // The stored ID is rewritten only when it differs, e.g. stored null and resolved
                // 12 gives an update, while stored 12 and resolved 12 gives none.
                if (IntegerUtils.notEquals(lovId, promptLovId))
                    moSet.update(promptMo.getKey(), DEGfxPromptType.LIST_OF_VALUE_ID, lovId);

                boolean isMultiValues = Boolean.TRUE.equals(promptMo.get(DEGfxPromptType.IS_MULTI_VALUES));
                Object defaultValue = promptMo.get(DEGfxPromptType.DEFAULT_VALUE);
                // With no default there is nothing to validate, but the LOV ID update above still
                // stands.
                if (defaultValue == null)
                    continue;

                if (isMultiValues) {
                    // Multi-value defaults are String arrays and keep only allowed entries, e.g.
                    // {A, X, B} with X rejected becomes {A, B}; if every entry is rejected, the
                    // default becomes null rather than an empty array.
                    String[] multiDefaultValues = (String[]) defaultValue;
                    List<String> allowedDefaultValues = new ArrayList<>();
                    for (String value : multiDefaultValues) {
                        if (isAllowedValueInLov(lovHelper, incorrectValues, promptMo, lovId, value)) {
                            allowedDefaultValues.add(value);
                        }
                    }
                    if (allowedDefaultValues.isEmpty()) {
                        moSet.update(promptMo.getKey(), DEGfxPromptType.DEFAULT_VALUE, null);
                    } else {
                        moSet.update(promptMo.getKey(), DEGfxPromptType.DEFAULT_VALUE, allowedDefaultValues.toArray(new String[0]));
                    }
                } else {
                    // A single-value default is cast to String, and a rejected value clears the
                    // default.
                    final String lovValueIsAlwaysAString = (String) defaultValue;
                    if (!isAllowedValueInLov(lovHelper, incorrectValues, promptMo, lovId, lovValueIsAlwaysAString)) {
                        moSet.update(promptMo.getKey(), DEGfxPromptType.DEFAULT_VALUE, null);
                    }
                }
            } else { // Not found or not unique
                // Reports the prompt name and code, then clears the default, ID and code, so the
                // IsNotNullFilter query above no longer picks this prompt up on a later call.
                incorrectLOVIds.append("\n     ").append(promptMo.get(DEGfxPromptType.NAME)).append(" - ").append(promptMo.get(DEGfxPromptType.LIST_OF_VALUE_CODE));
                moSet.update(promptMo.getKey(), DEGfxPromptType.DEFAULT_VALUE, null);
                moSet.update(promptMo.getKey(), DEGfxPromptType.LIST_OF_VALUE_ID, null);
                moSet.update(promptMo.getKey(), DEGfxPromptType.LIST_OF_VALUE_CODE, null);
            }

        }
        if (!incorrectLOVIds.toString().isEmpty()) {
            String message = Message.warning("msg.data.extract.prompt.lov.invalid").set("VALUES", incorrectLOVIds).toString();
            JOptionPane.showMessageDialog(parentComponent, message, ATRResource.getMessage("answer.message.title"), JOptionPane.INFORMATION_MESSAGE);
        }
        if (!incorrectValues.toString().isEmpty()) {
            String message = Message.warning("msg.data.extract.prompt.lov.invalid.value").set("VALUES", incorrectValues).toString();
            JOptionPane.showMessageDialog(parentComponent, message, ATRResource.getMessage("answer.message.title"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private static boolean isAllowedValueInLov(LOVHelper lovHelper, StringBuilder incorrectValues, ManagedObject promptMo, Integer lovId, String defaultValue) {
        // Empty strings count as allowed and are neither checked against the LOV nor reported.
        if (StringUtils.isEmptyString(defaultValue)) return true;
        if (lovHelper.isAllowedValue(lovId, defaultValue)) {
            return true;
        } else {
            incorrectValues.append("\n     ").append(promptMo.get(DEGfxPromptType.NAME)).append(" - ").append(defaultValue);
            return false;
        }
    }

    /**
     * Returns one more than the largest integerField value among all objects of objectType, or 1
     * when findMax gives null, e.g. orders 1, 2, 5 give 6.
     */
    public static int getNextValue(final ObjectType objectType, final IntegerField integerField, final MoSet moSet) {
        final MoList prompts = moSet.getAll(objectType);
        final Integer maxOrder = prompts.findMax(integerField);
        if (maxOrder == null) {
            return 1;
        } else {
            return maxOrder + 1;
        }
    }

    public static String getDisplayName(final ManagedObject promptMo, final ReadOnlyMoSet moSet) {
        // A name like S2_Country splits into sub-query order 2 and base name Country, giving the
        // sub-query's name, a dash and Country.
        final Pattern pattern = Pattern.compile("^S([0-9]+)_(.*)");
        final String promptName = promptMo.getName();
        final Matcher matcher = pattern.matcher(promptName);
        // Names that do not match the pattern are returned unchanged, as are names whose order
        // matches no sub-query.
        if (!matcher.matches()) {
            return promptName;
        }
        final String subQueryOrder = matcher.group(1);
        final String promptInitialName = matcher.group(2);
        final MoList subQueryMos = moSet.find(DEGfxSubQueryType.INSTANCE, DEGfxSubQueryType.ORDER, Integer.parseInt(subQueryOrder));
        // If several sub-queries share the order, the first one is used.
        final ManagedObject subQueryMo = subQueryMos.getFirstOrNull();
        if (subQueryMo == null) {
            return promptName;
        }
        return subQueryMo.get(DEGfxSubQueryType.NAME) + " - " + promptInitialName;
    }
}
