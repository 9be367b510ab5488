/*
 * Wraps a tree panel with the object set and hierarchy manager it displays, so callers can rebuild
 * the tree or select a check template without holding those three references themselves. Both
 * operations pass the stored references to static helpers on
 * InstrumentCheckTemplateTreePanelBuilder.
 */
package com.brabetor.client.checks.instrument;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateXmlType;

public class InstrumentCheckTemplateTreePanelDecorator {

    private final MoSet moSet;
    private final HierarchyManager hierarchyManager;
    private final JMoTreePanel treePanel;

    /**
     * Package-private, so only code in this package creates it; the three references are stored as
     * given and never replaced.
     */
    InstrumentCheckTemplateTreePanelDecorator(MoSet moSet, HierarchyManager hierarchyManager, JMoTreePanel treePanel) {
        this.moSet = moSet;
        this.hierarchyManager = hierarchyManager;
        this.treePanel = treePanel;
    }

    public JMoTreePanel getTreePanel() {
        return treePanel;
    }

    public void refreshTree() {
        InstrumentCheckTemplateTreePanelBuilder.refreshTree(moSet, hierarchyManager, treePanel);
    }

    public void selectTemplate(Integer templateId) {
        // The raw id is wrapped into a single-value key of the template object type, because the
        // select helper looks nodes up by Key rather than by id.
        Key key = KeyBuilder.createSingle(InstrumentCheckTemplateXmlType.INSTANCE, templateId);
        InstrumentCheckTemplateTreePanelBuilder.selectInTree(treePanel, key);
    }

}
