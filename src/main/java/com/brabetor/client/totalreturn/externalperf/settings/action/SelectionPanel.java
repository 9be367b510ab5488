/*
 * Contract for a panel that exposes the selected entity, its id and its entity type, and lets
 * callers set its border and name.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.core.mo.ManagedObject;

import javax.swing.JPanel;
import javax.swing.border.Border;

public interface SelectionPanel {

    ManagedObject getSelectedEntityMo();

    Integer getSelectedEntityId();

    Integer getSelectedEntityTypeId();

    void setBorder(Border border);

    JPanel getPanel();

    void setName(String name);
}
