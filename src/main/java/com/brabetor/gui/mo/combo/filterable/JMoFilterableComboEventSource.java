/*
 * Labels the reasons a filterable combo changes. REFRESH, SELECTED_FROM_MODEL and UPDATE report
 * that the text box needs updating; every other constant reports false.
 */
package com.brabetor.gui.mo.combo.filterable;

enum JMoFilterableComboEventSource {

    REFRESH(true),
    REFRESH_FILTER,
    REFRESH_ALL_ITEMS,
    SELECTED_FROM_MODEL(true),
    SELECTED_FROM_SELECTION_HANDLER,
    RESET,
    UPDATE(true),
    CREATE,
    DELETE;

    private final boolean requireTextBoxUpdate;

    JMoFilterableComboEventSource() {
        this.requireTextBoxUpdate = false;
    }

    JMoFilterableComboEventSource(boolean requireTextBoxUpdate) {
        this.requireTextBoxUpdate = requireTextBoxUpdate;
    }

    public boolean requireTextBoxUpdate() {
        return requireTextBoxUpdate;
    }

}
