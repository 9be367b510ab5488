/*
 * Reports whether a panel has pending edits and commits them, with a boolean result; NULL always
 * answers false to both.
 */
package com.brabetor.gui.mo.panel;

public interface EditablePanel {
    EditablePanel NULL = new EditablePanel() {

        @Override
        public boolean isModified() {
            return false;
        }

        @Override
        public boolean commit() {
            return false;
        }
    };

    boolean isModified();

    boolean commit();
}
