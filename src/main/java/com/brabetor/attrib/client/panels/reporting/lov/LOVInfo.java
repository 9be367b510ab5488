/*
 * Holds a prompt name together with its LOV object, its combo box and the LOVHelper that serves
 * it. equals and hashCode compare the name, the LOV object and the combo but not the helper, so
 * two instances that differ only in helper are equal.
 */
package com.brabetor.attrib.client.panels.reporting.lov;

import com.brabetor.core.mo.ManagedObject;

import javax.swing.JComboBox;

public class LOVInfo {
    private final String promptName;
    private final ManagedObject lovMo;
    private final JComboBox lovComboBox;
    private final LOVHelper lovHelper;

    public LOVInfo(final String promptName, final ManagedObject lovMo, final JComboBox lovComboBox, final LOVHelper lovHelper) {
        this.promptName = promptName;
        this.lovMo = lovMo;
        this.lovComboBox = lovComboBox;
        this.lovHelper = lovHelper;
    }

    public LOVHelper getLovHelper() {
        return lovHelper;
    }

    public String getPromptName() {
        return promptName;
    }

    public ManagedObject getLovMo() {
        return lovMo;
    }

    public JComboBox getLovComboBox() {
        return lovComboBox;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof LOVInfo)) return false;

        final LOVInfo lovInfo = (LOVInfo) o;

        if (promptName != null ? !promptName.equals(lovInfo.promptName) : lovInfo.promptName != null) return false;
        if (lovComboBox != null ? !lovComboBox.equals(lovInfo.lovComboBox) : lovInfo.lovComboBox != null) return false;
        if (lovMo != null ? !lovMo.equals(lovInfo.lovMo) : lovInfo.lovMo != null) return false;

        return true;
    }

    /**
     * Uses the same three fields as equals, so equal instances share a hash.
     */
    @Override
    public int hashCode() {
        int result = promptName != null ? promptName.hashCode() : 0;
        result = 31 * result + (lovMo != null ? lovMo.hashCode() : 0);
        result = 31 * result + (lovComboBox != null ? lovComboBox.hashCode() : 0);
        return result;
    }
}
