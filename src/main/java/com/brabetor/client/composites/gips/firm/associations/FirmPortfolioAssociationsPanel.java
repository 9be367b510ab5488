/*
 * Edits the links between GIPS firms and their associations for one firm chosen in a combo box.
 * loadData fills one shared object set with cached currency data, every firm except the all-firms
 * entry, and all association rows. The selection combo and the association edition tables both
 * work on that set and share one selection handler, whose firm listener refreshes the tables.
 * Saving applies the set's pending changes through an impact trigger dialog, and selectFirm lets
 * the hosting frame preselect a firm by id.
 */
package com.brabetor.client.composites.gips.firm.associations;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.composites.gips.firm.associations.impact.FirmPortfolioAssocImpactRetriever;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Edits the associations of a selected GIPS firm.
 *
 */
class FirmPortfolioAssociationsPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final boolean isReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;

    private MoSet mainMoSet;
    private AssociationEditionTablesPanel associationEditionPanel;
    private JMoFilterableCombo firmCombo;

    FirmPortfolioAssociationsPanel(MoAccess moAccess, boolean isReadOnly) {
        this.moAccess = moAccess;
        this.isReadOnly = isReadOnly;
        descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();

        // Data is loaded before the layout because both the combo's editor factory and the edition
        // tables are built on mainMoSet.
        loadData();

        createLayout();
        // Registered after createLayout, since refreshTables calls the edition panel that
        // createLayout creates.
        selectionHandler.addListener(GipsFirmType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject firmMo) {
                refreshTables();
            }
        });
    }

    protected void createLayout() {
        setLayout(new BorderLayout());

        add(createSelectionPanel(), BorderLayout.NORTH);
        add(createEditionPanel(), BorderLayout.CENTER);
    }

    private AssociationEditionTablesPanel createEditionPanel() {
        associationEditionPanel = new AssociationEditionTablesPanel(mainMoSet, moAccess, selectionHandler, isReadOnly);
        return associationEditionPanel;
    }

    private JPanel createSelectionPanel() {
        JMoEditorFactory factory = new JMoEditorFactory(mainMoSet, selectionHandler, descriptionHandler, false);

        GipsFirmPanel gipsFirmPanel = GipsFirmComboBoxBuilder.init(factory)
                .withSelectionHandler(selectionHandler)
                .get(moAccess, mainMoSet, selectionHandler);
        this.firmCombo = gipsFirmPanel.getCombo();

        JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(GipsFirmType.INSTANCE), gipsFirmPanel)
                .getFilledPanel();

        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("gips.firm.selection")));
        JComponentUtils.resizeComponent(this.firmCombo, new Dimension(250, 20));
        return panel;
    }

    private void refreshTables() {
        associationEditionPanel.refresh();
    }

    @Override
    protected void loadData() {
        // Only name, code, composite type and type are selected for firms, and the firm whose id
        // equals ALL_FIRMS is left out, so it cannot be chosen in the combo or found by
        // selectFirm.
        mainMoSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(
                        TCurrencyType.INSTANCE,
                        TCurrencyLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(GipsFirmType.INSTANCE, Constraints.notEqual(GipsFirmType.ID, GipsFirmType.ALL_FIRMS))
                                .select(GipsFirmType.NAME).select(GipsFirmType.CODE).select(GipsFirmType.COMPOSITE_TYPE_ID).select(GipsFirmType.TYPE_ID),
                        moAccess.startQuery(GipsFirmAssocType.INSTANCE).selectAll()))
                .getMoSet();
    }

    @Override
    public boolean isModified() {
        // Any unsaved change held by the shared set counts, so edits made through the tables on
        // that set are seen here.
        return mainMoSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // The commit runs inside a result impact trigger dialog in screen data change mode, with
        // an impact retriever that reads the same set; the dialog's outcome is what this method
        // returns.
        return ResultImpactTriggerDialog.init(moAccess, this, new CommitFunctor() {
            @Override
            public boolean launchCommit() throws Exception {
                return moAccess.applyChanges(mainMoSet, new AuditCommentFunctor() {

                    @Override
                    public void onCancelWithoutSaving() {

                    }

                    @Override
                    public void onSave() {
                        // After a save, the edition panel's audit cache is cleared; cancelling
                        // without saving does nothing.
                        associationEditionPanel.clearAuditCache();
                    }
                });
            }
        }, IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
                .withImpactRetriever(new FirmPortfolioAssocImpactRetriever(mainMoSet))
                .showDialog(false);
    }

    public void selectFirm(Integer firmId) {
        // The firm is looked up by key in the loaded set; an unknown id, including the all-firms
        // id excluded by loadData, leaves the selection unchanged.
        ManagedObject firmMo = mainMoSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
        if (firmMo == null) {
            return;
        }
        // Besides updating the combo, the firm is forced into the shared selection handler, which
        // is the one the constructor's refresh listener is registered on.
        firmCombo.setSelectedItem(firmMo);
        selectionHandler.forceSelect(firmMo);
    }
}
