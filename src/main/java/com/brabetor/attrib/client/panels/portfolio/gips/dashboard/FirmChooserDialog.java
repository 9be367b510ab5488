/*
 * Builds the modal dialog that starts creating a GIPS composite: the user picks a firm, a
 * portfolio manager when the firm is LOM, strategy options for strategy firms, and an entity group
 * when the current tech entity is group based. Every choice goes through one shared
 * MoSelectionHandler, whose listeners show or hide parts of the form. On OK, accept() reads the
 * last selections back from that handler and opens either a standard composite frame or a
 * pooled-fund creation frame.
 */
package com.brabetor.attrib.client.panels.portfolio.gips.dashboard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PortfolioFrameCompositeType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Dialog whose OK path opens another frame rather than returning a value to its caller.
 */
class FirmChooserDialog extends ATRDialog {

    /**
     * Shared by every combo in the dialog, so accept() can read each choice by type without
     * holding references to the combos.
     */
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private JPanel portfolioManagerPanel;
    private JMoFilterableCombo portfolioManagerCombo;
    private JMoEditorFactory editorFactory;
    private StrategyFirmOptions strategyFirmOptions;

    /**
     * The calls run in a fixed order: firms are loaded into moSet before the combos read it, and
     * the layout builds the panels and combos before addListener registers lambdas that use them.
     */
    FirmChooserDialog(MoSet moSet, MoAccess moAccess, Component parent) {
        super(JComponentUtils.getParentFrameForComponent(parent), ATRResource.getString("new.gipsCompositePtf"), true);

        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();

        resetFirms();
        JPanel chooserPanel = createLayout();
        addListener();

        getMainContainer().add(chooserPanel);

        btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
        btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));

        JComponentUtils.resizeComponent(this, new Dimension(325, 300));
        pack();
        setResizable(false);

        setLocationRelativeTo(parent);
    }

    /**
     * Replaces every firm in moSet with those whose ID is not ALL_FIRMS; the firm combo also
     * filters that ID out.
     */
    private void resetFirms() {
        moSet.reset(GipsFirmType.INSTANCE, moAccess.startQuery(GipsFirmType.INSTANCE,
                Constraints.notEqual(GipsFirmType.ID, GipsFirmType.ALL_FIRMS)).selectAll().execute());
    }

    private void addListener() {
        // A LOM firm shows the portfolio manager section; any other firm hides it and clears the
        // manager selection, so accept() cannot pick up a manager chosen for an earlier firm.
        selectionHandler.addListener(GipsFirmType.INSTANCE, (MoSingleSelectionListener) firmMo -> {
            boolean portfolioManagerVisible = GipsFirmType.isFirmLom(firmMo);
            portfolioManagerPanel.setVisible(portfolioManagerVisible);
            if (!portfolioManagerVisible) {
                portfolioManagerCombo.clearSelection();
            }

            // Strategy options are enabled only for a strategy firm that is not also LOM; a LOM
            // firm always goes through the manager path.
            boolean isStrategyFirm = GipsFirmType.isStrategyFirm(firmMo) &&
                    !GipsFirmType.isFirmLom(firmMo);
            strategyFirmOptions.firmSelectionChanged(isStrategyFirm);
        });

        // Marks the manager combo as in error while it is empty; the same error background is set
        // at creation, before any selection exists.
        selectionHandler.addListener(PortfolioManagerType.INSTANCE, (MoSingleSelectionListener) portfolioManagerMo -> {
            if (portfolioManagerMo != null) {
                portfolioManagerCombo.setBackground(Color.WHITE);
            } else {
                portfolioManagerCombo.setBackground(GUIUtils.ERROR_BACKGROUND);
            }
        });
    }

    private JPanel createLayout() {
        // Kept in a field because createCompositeOptions() builds the manager combo from this same
        // factory, so it must be assigned first.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        JMoFilterableCombo firmComboBox = GipsFirmComboBoxBuilder.init(editorFactory).withMoFilter(new NotInMoFilter
                (GipsFirmType.ID, GipsFirmType.ALL_FIRMS)).getJMoFilteredCombo();

        createCompositeOptions();

        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        builder
                .insertSeparator(ATRResource.getString("gips.firm.selection"), 10).newRow().add(firmComboBox)
                .newRow().add(portfolioManagerPanel, new Insets(0, 0, 0, 0))
                .newRow().add(strategyFirmOptions.getPanel());

        // The entity group section is added only when the current tech entity is group based;
        // otherwise no entity group is selected and accept() passes null.
        if (isEntityGroupBased()) {
            builder.newRow().insertSeparator(moAccess.getDescriptionHandler().getName(EntityGroupType.INSTANCE), 10)
                    .add(createEntityGroupComboBox());
        }

        JPanel chooserPanel = builder.getFilledPanel();
        chooserPanel.setPreferredSize(new Dimension(200, 130));
        chooserPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        return chooserPanel;
    }

    /**
     * Builds the manager section and the strategy options; the manager section starts hidden and
     * only a LOM firm selection shows it.
     */
    private void createCompositeOptions() {
        JMoFilterableComboBuilder portfolioManagerComboBuilder = JMoFilterableComboBuilder.initWith(PortfolioManagerType.ID);
        portfolioManagerCombo = editorFactory.getFilterableComboBox(portfolioManagerComboBuilder);
        portfolioManagerCombo.setBackground(GUIUtils.ERROR_BACKGROUND);
        portfolioManagerPanel = GUIGridPanelBuilder.init()
                .insertSeparator(moAccess.getDescriptionHandler().getName(PortfolioManagerType.INSTANCE), 10)
                .newRow().add(portfolioManagerCombo).getFilledPanel();
        portfolioManagerPanel.setName("portfolioManagerPanel");

        strategyFirmOptions = new StrategyFirmOptions(selectionHandler, moAccess);

        portfolioManagerPanel.setVisible(false);
    }

    @Override
    public boolean isCancelled() {
        return true;
    }

    /**
     * Checks the selections in order, each failure showing the dialog again and returning false: a
     * firm is always required, a LOM firm also needs a manager, and the pooled-fund option needs
     * an underlying portfolio.
     */
    @Override
    protected boolean accept() {
        ManagedObject firmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
        if (firmMo == null) {
            setVisible(true);
            return false;
        }

        Integer portfolioManagerId = null;
        boolean firmLom = GipsFirmType.isFirmLom(firmMo);

        if (firmLom) {
            ManagedObject portfolioManagerMo = selectionHandler.getLastSelectedMo(PortfolioManagerType.INSTANCE);

            if (portfolioManagerMo == null) {
                setVisible(true);
                return false;
            } else {
                portfolioManagerId = portfolioManagerMo.get(PortfolioManagerType.ID);
            }
        }

        if (strategyFirmOptions.isPooledFund() && strategyFirmOptions.getPooledFundPortfolioMo() == null) {
            setVisible(true);
            return false;
        }

        // The entity group is optional; without a selection its ID stays null.
        ManagedObject entityGroupMo = selectionHandler.getLastSelectedMo(EntityGroupType.INSTANCE);
        Integer entityGroupId = entityGroupMo != null ? (Integer) entityGroupMo.get(EntityGroupType.ID) : null;

        // LOM firms and the standard and administrative options open a composite frame; the
        // remaining case, a pooled fund, opens the dedicated creation frame with the chosen fund
        // type and underlying portfolio.
        if (firmLom || strategyFirmOptions.isStandard() || strategyFirmOptions.isAdministrative()) {
            FrameManager.open(PortfolioFrameCompositeType.frameMo(firmMo.get(GipsFirmType.ID),
                    portfolioManagerId, strategyFirmOptions.isAdministrative(), null, entityGroupId,
                    Integer.valueOf(2), null));
        } else {
            FrameManager.open(new PooledFundCompositeCreationIFrame(strategyFirmOptions.getPooledFundTypeId(),
                    strategyFirmOptions.getPooledFundPortfolioMo(), firmMo, entityGroupId));
        }

        return true;
    }

    /**
     * Uses its own factory over the same moSet and selection handler, so this combo's choice can
     * still be read in accept().
     */
    private JMoComboBox createEntityGroupComboBox() {
        JMoEditorFactory myEditorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        JMoComboBox entityGroupComboBox = myEditorFactory.getSelectionComboBox(EntityGroupType.EXT_NAME,
                MoFilter.ALL, false, new SelectionChange.Default(EntityGroupType.INSTANCE, selectionHandler));

        // Preselects the first entity group when the set holds any; with none, the combo stays
        // empty.
        if (!moSet.getAll(EntityGroupType.INSTANCE).isEmpty()) {
            entityGroupComboBox.setSelectedIndex(0);
        }

        return entityGroupComboBox;
    }

    /**
     * Looks up the current tech entity in moSet by its ID, and its group-based flag decides
     * whether the entity group section appears.
     */
    private boolean isEntityGroupBased() {
        ManagedObject techEntityMo = moSet.findMo(KeyBuilder.createSingle(TechEntityType.INSTANCE,
                moAccess.getTechEntityId()));

        return TechEntityType.isGroupBased(techEntityMo);
    }
}
