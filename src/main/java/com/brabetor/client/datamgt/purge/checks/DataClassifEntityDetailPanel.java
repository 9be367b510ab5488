/*
 * Lets the user pick the entity a data classification check runs on, using four radio buttons: all
 * portfolios, one portfolio, all indexes or one index. Each radio callback stores the entity type
 * and either an "all" constant or null in the shared fields. Null means the id is read later from
 * the selection handler's last selected portfolio or index. getEntityId resolves that state.
 * setEntity works the other way, selecting the matching radio and combo item for a given id under
 * the type currently held.
 */
package com.brabetor.client.datamgt.purge.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.index.IndexComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Panel allowing setting entity detail for Data Classification control checker
 * <p>
 * Contains Radio button chooser of entity type and panel for each entity type (currently Portfolio and Index).
 * Allows retrieving currently selected entity type (index / portfolio) as well as its selected id.
 */
class DataClassifEntityDetailPanel extends JPanel implements DataEntityDetail {
    /** Source of all entities */
    private final MoSet moSet;
    /** entity selection handler */
    private final MoSelectionHandler selectionHandler;
    /** entity type of currently selected entity, 1 for portfolio or 4 for index */
    private int entityTypeId = TEntityTypeType.PORTFOLIO;
    /**
     *  currently selected entity id, {@link PortfolioType} or {@link CompositeIndexType} depending on
     *  {@link #entityTypeId}
     */
    private Integer entityId = PortfolioType.ALL_PORTFOLIOS_ID;

    /** Combo box supporting portfolio selection */
    private final JMoFilterableCombo ptfComboBox;
    /** Combo box supporting index selection */
    private final JMoFilterableCombo indexComboBox;

    /** Radio button panel with portfolio selection and index selection */
    private final GUIGridRadioButtonPanelBuilder radioButtonPanelBuilder;

    /**
     * Create panel allowing entity detail (id) setting
     */
    DataClassifEntityDetailPanel(MoSet moSet, JMoEditorFactory editorFactory, MoAccess moAccess,
            MoSelectionHandler selectionHandler) {
        super();
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;

        // An unfiltered portfolio panel on the same selection handler; the listener at the end of
        // the constructor toggles its portfolio and view-config buttons.
        PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);

        // Keeps only portfolios whose PORTFOLIO_TYPE is not GIPS_COMPOSITE, so the
        // single-portfolio combo never offers composites.
        NotFilter ptfTypeReal = new NotFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE));
        PortfolioPanel portfoliosPanel =
                PortfolioComboBoxBuilder.init(editorFactory).withMoFilter(ptfTypeReal).get(moAccess, selectionHandler);
        // Kept as a field so setEntity can select a portfolio item directly.
        ptfComboBox = portfoliosPanel.getCombo();
        indexComboBox = IndexComboBoxBuilder.init(editorFactory).get();

        GUIGridRadioButtonPanelBuilder.RadioSelection allPortfolioRadioSelection = isSelected -> {
            // A deselection event changes nothing, because the callback of the newly selected
            // radio sets both fields itself.
            if (isSelected) {
                entityTypeId = TEntityTypeType.PORTFOLIO;
                entityId = PortfolioType.ALL_PORTFOLIOS_ID;
            }
        };
        EntityRadioSelection portfRadioSelection = new EntityRadioSelection((AbstractEntityPanel) portfoliosPanel,
                isSelected -> {
            if (isSelected) {
                entityTypeId = TEntityTypeType.PORTFOLIO;
                // A null id marks that the real id comes from the combo selection when getEntityId
                // is called, so later combo changes need no callback.
                entityId = null;
            }
        });

        JPanel indexesPanel = GUIGridPanelBuilder.init().add(indexComboBox).getFilledPanel();
        EntityRadioSelection indexRadioSelection = new EntityRadioSelection(indexesPanel, isSelected -> {
            if (isSelected) {
                entityTypeId = TEntityTypeType.INDEX;
                // Same rule as the portfolio radio: null defers the id to the last selected index.
                entityId = null;
            }
        });
        GUIGridRadioButtonPanelBuilder.RadioSelection allIndexesRadioSelection = isSelected -> {
            if (isSelected) {
                entityTypeId = TEntityTypeType.INDEX;
                entityId = CompositeIndexType.ALL_INDICES_ID_5;
            }
        };

        // Rows are added in the order all portfolios, one portfolio, all indexes, one index;
        // setEntity addresses the buttons by these positions 0 to 3.
        radioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory)
                .addRadioButton(ATRResource.getString("AllPortfolios"), allPortfolioRadioSelection)
                .newRow()
                .addRadioButton(moAccess.getDescriptionHandler().getName(PortfolioType.INSTANCE), portfoliosPanel,
                        portfRadioSelection)
                .newRow()
                .addRadioButton(ATRResource.getString("AllIndexes"), allIndexesRadioSelection)
                .newRow()
                .addRadioButton(moAccess.getDescriptionHandler().getName(CompositeIndexType.INSTANCE), indexesPanel,
                        indexRadioSelection);

        // Starts disabled while the fields hold the all-portfolios default.
        indexComboBox.setEnabled(false);
        // Enables the two buttons of portfolioPanel only while a portfolio is selected; a null mo
        // means the selection was cleared.
        selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) mo -> {
            portfolioPanel.getPortfolioButton().setEnabled(mo != null);
            portfolioPanel.getViewConfigButton().setEnabled(mo != null);
        });

        setLayout(new BorderLayout());
        // WEST keeps the radio panel at its preferred width instead of stretching it across the
        // panel.
        add(radioButtonPanelBuilder.getPanel(0), BorderLayout.WEST);
    }

    /** {@inheritDoc} */
    @Override
    public Integer getEntityTypeId() {
        return entityTypeId;
    }

    /** {@inheritDoc} */
    @Override
    public JPanel getPanel() {
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public Integer getEntityId() {
        // Example: after the one-index radio, entityTypeId is INDEX and entityId is null, so the
        // id of the last selected CompositeIndexType mo is returned, or null if none was chosen.
        // After the all-indexes radio, ALL_INDICES_ID_5 is returned as is.
        if (entityId == null) {
            // selection combo
            if (TEntityTypeType.PORTFOLIO == entityTypeId) {
                ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                if (lastSelectedMo != null) {
                    return lastSelectedMo.get(PortfolioType.ID);
                }
                return null;
            }
            // Reached for index type only.
            ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
            if (lastSelectedMo != null) {
                return lastSelectedMo.get(CompositeIndexType.ID);
            }
            return null;
        }
        // "All" constant
        return entityId;
    }

    /** {@inheritDoc} */
    @Override
    public void setEntity(Integer entityId) {
        // The branch follows the type last set by a radio callback (portfolio on a new panel), not
        // the kind of id passed in.
        if (TEntityTypeType.PORTFOLIO == entityTypeId) {
            // Calling equals on the constant also copes with a null entityId.
            if (PortfolioType.ALL_PORTFOLIOS_ID.equals(entityId)) {
                radioButtonPanelBuilder.getRadioButton(0).setSelected(true);
            } else {
                // An id that is not in moSet leaves the radios and the combo unchanged.
                ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, entityId));
                if (mo != null) {
                    radioButtonPanelBuilder.getRadioButton(1).setSelected(true);
                    ptfComboBox.setSelectedItem(mo);
                }
            }
        } else {
            if (CompositeIndexType.ALL_INDICES_ID_5.equals(entityId)) {
                radioButtonPanelBuilder.getRadioButton(2).setSelected(true);
            } else {
                // Here the one-index radio is selected whatever the lookup returns, and the combo
                // receives the found mo, which is null for an id that is not in moSet.
                ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, entityId));
                radioButtonPanelBuilder.getRadioButton(3).setSelected(true);
                indexComboBox.setSelectedItem(mo);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTreatmentDefId() {
        // No treatment definition applies to this entity chooser, so this always returns null.
        return null;
    }
}
