package com.brabetor.gui.mo.wizard;

/**
 * Jedes Panel kann sich die NavigationsListener Implementierung besorgen und
 * damit die Navigationsaktionen stoppen bzw. freischalten.
 *
 */
public interface WizardNavigation {

    /**
     * No-op implementation used until a real wizard is attached.
     */
    WizardNavigation NULL = new WizardNavigation() {
        @Override
        public void setNextAllowed(final boolean nextIsAllowed) {
            // NOP
        }

        @Override
        public void setPreviousAllowed(final boolean previousIsAllowed) {
            // NOP
        }

        @Override
        public void setEndAllowed(final boolean endIsAllowed) {
            // NOP
        }
    };

    void setNextAllowed(final boolean nextIsAllowed);

    void setPreviousAllowed(final boolean nextIsAllowed);

    void setEndAllowed(final boolean endIsAllowed);

}
