package com.brabetor.client.datamgt.purge.checks;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.YieldCurveType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel of yield curve choice.
 *
 * This choice is fetched (among the other) in the MoSet
 */
class DataYieldCurvePanel extends JPanel implements DataEntityDetail {
    /** Factory of widgets dedicated to search and select mo */
    private final JMoEditorFactory editorFactory;

    /** Set of mos available for selection */
    private final MoSet moSet;
    /** Class managing current selection of choices */
    private final MoSelectionHandler selectionHandler;
    /** Object providing name and description of entities */
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Create panel allowing yield curve selection
     * @param moSet set of data ({@link YieldCurveType})
     * @param selectionHandler handler of current selection choices
     * @param descriptionHandler to retreive display description of entities
     */
    DataYieldCurvePanel(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
        super();
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        // The factory shares this panel's moSet and selection handler, so combo picks are reported
        // through selectionHandler and read back in getEntityId.
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        createLayout();
    }

    /**
     * Build layout
     */
    private void createLayout() {
        JMoFilterableCombo yieldCurveCombo = editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(YieldCurveType.NAME));
        // Layout
        setLayout(new GridBagLayout());
        // Label in column 0 keeps its size; the combo in column 1 takes all horizontal growth
        // (weightx 1.0).
        add(new JLabel(descriptionHandler.getName(YieldCurveType.INSTANCE)),
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 0, 5, 5), 0, 0));

        add(yieldCurveCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    /** {@inheritDoc} */
    @Override
    public Integer getEntityId() {
        // Reads the handler's last selection rather than the combo, so a selection forced through
        // setEntity is seen too.
        ManagedObject yieldCurveMo = selectionHandler.getLastSelectedMo(YieldCurveType.INSTANCE);
        if (yieldCurveMo == null) {
            return null;
        }
        return yieldCurveMo.get(YieldCurveType.ID);
    }

    /** {@inheritDoc} */
    @Override
    public Integer getEntityTypeId() {
        // Fixed type id for yield curves; portfolio and index panels use 1 and 4.
        return 48;
    }

    /** {@inheritDoc} */
    @Override
    public JPanel getPanel() {
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public void setEntity(Integer entityId) {
        // An unknown id gives a null mo, which is passed on to forceSelect unchanged.
        ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, entityId));
        selectionHandler.forceSelect(mo);
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTreatmentDefId() {
        return null;
    }
}
