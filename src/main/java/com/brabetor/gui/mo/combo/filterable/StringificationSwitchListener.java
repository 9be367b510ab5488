package com.brabetor.gui.mo.combo.filterable;

/**
 * Lets the combo owner save and restore the chosen stringifier key; readStringifierType may return
 * null when nothing is stored.
 */
public interface StringificationSwitchListener {

    /**
     * Permet d'externaliser la gestion d'un stringifier spécifique par le type de combo
     */
    StringificationSwitchListener NULL = new StringificationSwitchListener() {
        @Override
        public void saveStringifierType(String currentKey) { }

        @Override
        public String readStringifierType() {
            return null;
        }
    };

    void saveStringifierType(String currentKey);

    String readStringifierType();

}
