/*
 * Declares what a filterable combo needs from its stringifier source: a stringifier per label key,
 * a tooltip stringifier, the default key, the key list, and the menu text and separator rule for
 * each key.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.mo.utils.MoStringifier;

import java.util.List;

public interface JMoFilterableComboStringifierProvider {

    MoStringifier get(String associatedLabelKey);

    MoStringifier getTooltipStringifier();

    String getDefaultKey();

    List<String> getAllKeys();

    boolean withSwitchStringification();

    boolean contains(String key);

    KeyGraphicalParametersProvider getDisplayableValueProvider();

    interface KeyGraphicalParametersProvider {

        String getDisplayableValue(String key);

        boolean addSeparator(String key);

    }
}
