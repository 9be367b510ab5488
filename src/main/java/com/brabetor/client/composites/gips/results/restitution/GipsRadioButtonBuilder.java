/*
 * Builds a selector of three radio buttons: firm, composite and composite lot. Each is paired with
 * a panel holding a filterable combo. build() creates the panels and buttons and must run before
 * any getter returns non-null components. Selecting a button records which entity kind is in view
 * in viewOptions. It then refreshes an optional currency combo and clears the selection of all
 * three combos, so a choice from the previous mode does not remain.
 */
package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.composite.CompositeComboBoxBuilder;
import com.brabetor.client.components.composite.CompositeGroupComboBoxBuilder;
import com.brabetor.client.components.composite.CompositeGroupPanel;
import com.brabetor.client.components.composite.CompositePanel;
import com.brabetor.client.components.entities.OptionsUtils.Options;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder.RadioSelection;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class GipsRadioButtonBuilder {

    private final MoDescriptionHandler descriptionHandler;
    private final JMoEditorFactory editorFactory;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private JMoComboBox currencyComboBox;
    private JMoFilterableCombo firmCombo;
    private JMoFilterableCombo gipsCompoCombo;
    private JMoFilterableCombo gipsCompoGroupCombo;
    /**
     * Defaults to FIRM to match the firm radio button, which build() selects initially.
     */
    private Options viewOptions = Options.FIRM;

    private JRadioButton firmRadioButton;
    private JRadioButton compositeRadioButton;
    private JRadioButton compositeGroupRadioButton;

    private GipsFirmPanel firmPanel;
    private CompositePanel compositePanel;
    private CompositeGroupPanel compositeGroupPanel;

    public GipsRadioButtonBuilder(final MoSet moSet, final MoSelectionHandler selectionHandler, final MoAccess moAccess,
            final JMoEditorFactory editorFactory) {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        descriptionHandler = moAccess.getDescriptionHandler();
        this.editorFactory = editorFactory;
    }

    public GipsRadioButtonBuilder build() {
        // The firm panel must exist before createFirmRadioSelection is evaluated below, because
        // that method reads the firmPanel field. createFirmPanel also sets firmCombo.
        firmPanel = createFirmPanel();
        compositePanel = CompositeComboBoxBuilder.init(editorFactory)
                .withStringificationSwitch(EntityStringificationSwitchListener.forComposite())
                .withMoFilter(new GipsCompositeMoFilter()).get(moAccess, selectionHandler, moSet);
        gipsCompoCombo = compositePanel.getCombo();
        gipsCompoCombo.setName("GipsCompo");
        compositeGroupPanel = CompositeGroupComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
        gipsCompoGroupCombo = compositeGroupPanel.getCombo();
        gipsCompoGroupCombo.setName("GipsCompoGroup");
        // Buttons are added in the order firm, composite, composite lot. The getRadioButton
        // indexes 0, 1 and 2 below depend on this order.
        final GUIGridRadioButtonPanelBuilder radioButtonBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory)
                .addRadioButton(descriptionHandler.getName(GipsFirmType.INSTANCE), firmPanel, createFirmRadioSelection()).newRow()
                .addRadioButton(descriptionHandler.getName(GipsCompositeType.INSTANCE),
                        GUIGridPanelBuilder.init().add(compositePanel).getFilledPanel(),
                        new EntityRadioSelection(compositePanel, new RadioSelection() {
                            @Override
                            public void select(final boolean isSelected) {
                                // Selection callbacks run only after build(), so the three combos
                                // that clearComboSelection touches are already assigned.
                                viewOptions = Options.COMPOSITE;
                                if (currencyComboBox != null) {
                                    currencyComboBox.refresh();
                                }
                                clearComboSelection();
                            }
                        }))
                .newRow().addRadioButton(descriptionHandler.getName(CompositeLotType.INSTANCE), compositeGroupPanel,
                        new EntityRadioSelection(compositeGroupPanel, new RadioSelection() {
                            @Override
                            public void select(final boolean isSelected) {
                                viewOptions = Options.COMPOSITE_LOT;
                                if (currencyComboBox != null) {
                                    currencyComboBox.refresh();
                                }
                                clearComboSelection();
                            }
                        }));

        // Marks the firm button selected at start, in line with the initial viewOptions value.
        firmRadioButton = radioButtonBuilder.getRadioButton(0);
        firmRadioButton.setSelected(true);
        firmRadioButton.setName("firmRadio");
        compositeRadioButton = radioButtonBuilder.getRadioButton(1);
        compositeRadioButton.setName("compositeRadio");
        compositeGroupRadioButton = radioButtonBuilder.getRadioButton(2);
        compositeGroupRadioButton.setName("compositeGroupRadio");
        return this;
    }

    public JPanel getCompositePanel() {
        return compositePanel;
    }

    public JPanel getCompositeGroupPanel() {
        return compositeGroupPanel;
    }

    public JPanel getFirmPanel() {
        return firmPanel;
    }

    public JRadioButton getFirmRadioButton() {
        return firmRadioButton;
    }

    public JRadioButton getCompositeRadioButton() {
        return compositeRadioButton;
    }

    public JRadioButton getCompositeGroupRadioButton() {
        return compositeGroupRadioButton;
    }

    public Options getViewOptions() {
        return viewOptions;
    }

    public JMoFilterableCombo getFirmCombo() {
        return firmCombo;
    }

    public JMoFilterableCombo getCompositeCombo() {
        return gipsCompoCombo;
    }

    public JMoFilterableCombo getGipsCompoGroupCombo() {
        return gipsCompoGroupCombo;
    }

    /**
     * Call only after build(), since the three combo fields are assigned there.
     */
    public void resizeAllCombobox(final Dimension dimension) {
        JComponentUtils.resizeComponent(firmCombo, dimension);
        JComponentUtils.resizeComponent(gipsCompoCombo, dimension);
        JComponentUtils.resizeComponent(gipsCompoGroupCombo, dimension);
    }

    /**
     * Optional. Each selection callback checks for null before refreshing, so without it a mode
     * switch only updates viewOptions and clears the combos.
     */
    public void setCurrencyComboBox(final JMoComboBox currencyComboBox) {
        this.currencyComboBox = currencyComboBox;
    }

    private EntityRadioSelection createFirmRadioSelection() {
        return new EntityRadioSelection(firmPanel, new RadioSelection() {

            @Override
            public void select(final boolean isSelected) {
                viewOptions = Options.FIRM;
                if (currencyComboBox != null) {
                    currencyComboBox.refresh();
                }
                clearComboSelection();
            }

        });
    }

    /**
     * The firm combo is filtered with a NotInMoFilter on the firm ID field against
     * GipsFirmType.ALL_FIRMS. Besides returning the panel, this method stores its combo in
     * firmCombo.
     */
    private GipsFirmPanel createFirmPanel() {
        final GipsFirmPanel gipsFirmPanel = GipsFirmComboBoxBuilder.init(editorFactory)
                .withMoFilter(new NotInMoFilter(GipsFirmType.ID, GipsFirmType.ALL_FIRMS)).withName("Firm")
                .get(moAccess, moSet, selectionHandler);
        firmCombo = gipsFirmPanel.getCombo();
        return gipsFirmPanel;
    }

    /**
     * Accepts a composite only when moSet holds a portfolio keyed by the composite's ID. A null
     * object is rejected.
     */
    private class GipsCompositeMoFilter implements MoFilter {
        @Override
        public boolean accept(final ManagedObject compoMo) {
            // The composite id is used directly as the portfolio key, so the two must share an id
            // value.
            return compoMo != null && moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, compoMo
                    .<Integer> get(GipsCompositeType.ID))) != null;
        }
    }

    /**
     * Clears all three combos together, whichever mode was chosen, so only the newly selected
     * mode's combo gets a fresh choice.
     */
    private void clearComboSelection() {
        firmCombo.setSelectedItem(null);
        gipsCompoCombo.setSelectedItem(null);
        gipsCompoGroupCombo.setSelectedItem(null);
    }

}
