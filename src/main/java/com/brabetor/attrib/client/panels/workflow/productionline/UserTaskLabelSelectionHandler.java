/*
 * Defines the selection contract for production-line views: handlers take clicks on tasks and
 * lines and report the current block panel, line, task and portfolio MO.
 */
package com.brabetor.attrib.client.panels.workflow.productionline;

import com.brabetor.core.mo.ManagedObject;

interface UserTaskLabelSelectionHandler {

    void userTaskClicked(UserTaskLabel userTaskLabel, ProductionLine productionLine,
                         ProductionBlockPanel productionBlockPanel);

    void lineClicked(ProductionBlockPanel productionBlockPanel, ProductionLine productionLine);

    void clearSelection();

    ProductionBlockPanel getSelectedProductionBlockPanel();

    ProductionLine getSelectedProductionLine();

    UserTaskLabel getSelectedTask();

    ManagedObject getSelectedPortfMo();

    interface Listener {
        /**
         * UserTaskLabel.setSelected passes null here when a task is unselected.
         */
        void userTaskSelected(UserTaskLabel userTaskLabel);
        void lineSelected(ProductionLine productionLine);
    }
}
