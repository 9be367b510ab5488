/*
 * Lets a view hand out a State that can restore itself or be applied to a
 * SummaryRestitutionPanelBuilder. State.NULL does nothing for either call.
 */
package com.brabetor.gui.restitution;

public interface SummaryRestitutionStateProvider {
    State getCurrentState();

    public interface State {
        State NULL = new State() {
            public void restore() {}

            public void apply(SummaryRestitutionPanelBuilder builder) {}
        };

        void restore();

        void apply(SummaryRestitutionPanelBuilder builder);
    }
}
