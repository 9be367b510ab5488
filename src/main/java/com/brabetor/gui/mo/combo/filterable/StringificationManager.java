/*
 * Holds the current stringification key and stringifier for a filterable combo, and renders
 * objects with it, and with a fixed tooltip stringifier, against one MoSet. The start key comes
 * from the listener's stored preference when it names a known StringifierType, or else from the
 * provider. setStringifier switches keys, passes the new stringifier to each registered functor,
 * then saves the key through the listener.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;

import java.util.ArrayList;
import java.util.List;

public class StringificationManager {

    private final StringificationSwitchListener listener;
    private final JMoFilterableComboStringifierProvider stringifierProvider;
    private final MoSet moSet;
    /**
     * Le JMoFilterableComboTextFieldEditor a besoin du stringifier pour rafraichir le texte avec la valeur à afficher sélectionné à l'ouverture du popup.
     * Le changement du stringifier ne se fait pas forcément depuis le
     * gestionnaire du popup, il faut donc tenir au courant l'éditeur de la
     * valeur à afficher.
     */
    private final List<StringificationSwitchFunctor> functors = new ArrayList<>();

    private final MoStringifier tooltipStringifier;
    private MoStringifier currentStringifier;
    private String currentKey;

    StringificationManager(StringificationSwitchListener listener,
                           JMoFilterableComboStringifierProvider stringifierProvider,
                           MoSet moSet) {
        // A null listener becomes StringificationSwitchListener.NULL, which saves nothing and
        // reads null, so later calls need no null checks.
        this.listener = getStringificationSwitchListener(listener);
        this.stringifierProvider = stringifierProvider;
        this.moSet = moSet;

        // The constructor neither calls the functors nor saves the key, since no functors are
        // registered yet.
        currentKey = getDefaultKey();
        currentStringifier = stringifierProvider.get(currentKey);

        tooltipStringifier = stringifierProvider.getTooltipStringifier();
    }

    public void addStringificationSwitchFunctor(StringificationSwitchFunctor functor) {
        functors.add(functor);
    }

    void setStringifierToDefault() {
        setStringifier(getDefaultKey());
    }

    void setStringifier(String key) {
        // Keys unknown to the provider are ignored: nothing changes, no functor is called and
        // nothing is saved.
        if (!stringifierProvider.contains(key)) {
            return;
        }
        currentKey = key;
        currentStringifier = stringifierProvider.get(key);

        for (StringificationSwitchFunctor functor : functors) {
            functor.onStringificationChange(currentStringifier);
        }

        // Saved last, after every functor has received the new stringifier.
        listener.saveStringifierType(currentKey);
    }

    String getCurrentKey() {
        return currentKey;
    }

    String stringify(ManagedObject mo) {
        return currentStringifier.toString(mo, moSet);
    }

    String stringifyTooltip(ManagedObject mo) {
        return tooltipStringifier.toString(mo, moSet);
    }

    List<String> getAllAssociatedLabelKeys() {
        return stringifierProvider.getAllKeys();
    }

    JMoFilterableComboStringifierProvider.KeyGraphicalParametersProvider getKeyDisplayableValueProvider() {
        return stringifierProvider.getDisplayableValueProvider();
    }

    MoSet getMoSet() {
        return moSet;
    }

    boolean withSwitchStringification() {
        return stringifierProvider.withSwitchStringification();
    }

    /**
     * A stored DEFAULT maps to the provider's default key (NAME when the switch is on with no main
     * stringifier); any other stored key known to StringifierType is passed back through
     * getStringifierType; a null or unknown key uses the provider's default.
     */
    private String getDefaultKey() {
        String storedKey = listener.readStringifierType();
        if (StringifierType.DEFAULT.getPreferenceValueKey().equals(storedKey)) {
            return stringifierProvider.getDefaultKey();
        }
        if (storedKey != null && StringifierType.contains(storedKey)) {
            return StringifierType.getStringifierType(storedKey).getPreferenceValueKey();
        }
        return stringifierProvider.getDefaultKey();
    }

    private static StringificationSwitchListener getStringificationSwitchListener(StringificationSwitchListener listener) {
        return listener == null ? StringificationSwitchListener.NULL : listener;
    }
}
