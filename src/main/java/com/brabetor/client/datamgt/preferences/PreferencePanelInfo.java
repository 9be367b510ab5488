/*
 * Contract for a preference page: title, toolbar icon, and apply to store values.
 */
package com.brabetor.client.datamgt.preferences;

import javax.swing.Icon;

public interface PreferencePanelInfo {

    String getTitle();

    Icon getIcon();
    void apply();


}
