/*
 * Persists, for each kind of entity, which stringifier the user picked in a filterable combo. Each
 * factory binds one fixed preference key, and the private constructor means only these five keys
 * exist. saveStringifierType and readStringifierType both pass that key to UserPreferencesManager,
 * so a value saved through forShare() is read back only by a listener also made with forShare().
 */
package com.brabetor.client.utils.params;

import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchListener;

@SuppressWarnings({"WeakerAccess"})
public class EntityStringificationSwitchListener implements StringificationSwitchListener {
    private final String keyPreferrence;

    public static EntityStringificationSwitchListener forComposite() {
        return new EntityStringificationSwitchListener("GIPS_COMPOSITE");
    }

    public static EntityStringificationSwitchListener forShare() {
        return new EntityStringificationSwitchListener("SHARE");
    }

    public static EntityStringificationSwitchListener forPortfolio() {
        return new EntityStringificationSwitchListener("PORTFOLIO");
    }

    public static EntityStringificationSwitchListener forIndex() {
        return new EntityStringificationSwitchListener("INDEX");
    }

    public static EntityStringificationSwitchListener forBenchmark() {
        return new EntityStringificationSwitchListener("BENCHMARK");
    }

    private EntityStringificationSwitchListener(String keyPreferrence) {
        this.keyPreferrence = keyPreferrence;
    }

    public void saveStringifierType(String currentKey) {
        UserPreferencesManager.saveStringifierType(keyPreferrence, currentKey);
    }


    public String readStringifierType() {
        return UserPreferencesManager.getStringifierType(keyPreferrence);
    }
}
