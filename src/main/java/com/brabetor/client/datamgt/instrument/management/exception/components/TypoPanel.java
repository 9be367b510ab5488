/*
 * Lets the user choose a typology category and then a value within it. The category combo is built
 * from the classification definition of the context's object set. When the shared selection
 * handler reports a new typology description selection, the listener builds a fresh value combo
 * for that category through TypologyValueComboBoxFactory and swaps it into a placeholder panel.
 * Until the first selection, the value slot shows a disabled empty combo. Callers read the chosen
 * category, the chosen value and the value's typology id through the public getters.
 */
package com.brabetor.client.datamgt.instrument.management.exception.components;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.classification.JMoTypoDescrComboBoxBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.segmentation.CategoryDescription;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class TypoPanel extends JPanel {
    private final JMoEditorFactory editorFactory;
    private final MoPanelContext panelContext;
    /**
     * Holds whichever value combo is current, so it can be replaced without rebuilding the
     * surrounding grid.
     */
    private JPanel typoValueComboPanel;
    private JMoComboBox typoDescrCombo;
    private JMoComboBox typoValueCombo;
    /**
     * Set only by the selection listener, and null until a category has been selected.
     */
    private CategoryDescription categoryDescription;

    public TypoPanel(MoPanelContext panelContext) {
        this.panelContext = panelContext;
        this.editorFactory = new JMoEditorFactory(panelContext);
        // createLayout must run first, because the listener writes into typoValueComboPanel, which
        // createLayout creates.
        createLayout();
        initListeners();
    }

    public void initListeners() {

        panelContext.getSelectionHandler()
        .addListener(TypologyDescriptionType.INSTANCE, (MoSingleSelectionListener) typoDescrMo -> {
            // A cleared selection rebuilds nothing, so the previously built value combo and
            // category description stay in place.
            if(typoDescrMo == null) {
                revalidate();
                return;
            }
            TypologyValueComboBoxFactory typologyValueComboBoxFactory = new TypologyValueComboBoxFactory(panelContext);
            this.categoryDescription = CategoryDescription.initialise(typoDescrMo, panelContext.getMoSet(), panelContext.getMoAccess());
            typoValueCombo = typologyValueComboBoxFactory.create(categoryDescription);
            // Removing everything first keeps exactly one combo in the grid cell, replacing either
            // the disabled placeholder or an earlier value combo.
            typoValueComboPanel.removeAll();
            typoValueComboPanel.add(typoValueCombo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            Dimension preferredSize = typoValueCombo.adjustSize();
            JComponentUtils.resizeComponent(typoValueCombo, preferredSize);
            revalidate();
        });
    }

    public ManagedObject getSelectedCategory() {
        return (ManagedObject) typoDescrCombo.getSelectedItem();
    }

    /**
     * Empty when no category has been chosen yet, when nothing is selected, or when the selection
     * is not a managed object.
     */
    public Optional<ManagedObject> getSelectedValue() {
        boolean typoValueHasValue = typoValueCombo != null && typoValueCombo.getSelectedItem() != null;
        if(typoValueHasValue && typoValueCombo.getSelectedItem() instanceof ManagedObject) {
            return Optional.of((ManagedObject) typoValueCombo.getSelectedItem());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Requires a category to have been selected, because categoryDescription is only set by the
     * listener. The key field read from typoMo depends on typoDescrId.
     */
    public Integer getTypologieId(ManagedObject typoMo, Integer typoDescrId) {
        return typoMo.get(this.categoryDescription.getTypoKeyField(typoDescrId));
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        // Must exist before the placeholder is added to it and before the builder wraps it.
        typoValueComboPanel = new JPanel(new GridBagLayout());
        createEmptyTypoValueCombo();
        createTypoDescrCombo();
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();

        JPanel typoPanel = builder.add(ATRResource.getString("Category"), typoDescrCombo)
                .add(ATRResource.getString("value.label"), GUIGridPanelBuilder.getFilledPanelAfterComponent(typoValueComboPanel))
                .getFilledPanel();
        typoPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("value")));

        add(typoPanel, BorderLayout.CENTER);
    }

    private void createEmptyTypoValueCombo() {
        JComboBox emptyCombo = new JComboBox();
        emptyCombo.setName("typoValueCombo");
        emptyCombo.setEnabled(false);//defaultDisabled
        typoValueComboPanel.add(emptyCombo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        JComponentUtils.resizeComponent(emptyCombo, new Dimension(80, 20));

    }

    private void createTypoDescrCombo() {
        MoSet moSet = panelContext.getMoSet();
        ClassificationDefinition classificationDefinition = ClassificationDefinition.create(moSet);
        typoDescrCombo = JMoTypoDescrComboBoxBuilder
                .initWith(editorFactory, panelContext.getSelectionHandler(), moSet, classificationDefinition)
                .withName("typoDescrCombo")
                .getComboBox();
    }
}
