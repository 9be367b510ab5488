/*
 * Edits one asset class lot and the portfolios, configurations and groups it is composed of,
 * inside a Swing panel. The constructor copies the needed objects from the caller's set into a
 * private working set and either loads the given lot or creates a new one. Selecting the lot turns
 * its stored composition rows into in-memory association rows for a dual table: source rows on the
 * left stand for portfolios, destination rows on the right for assignments. OK converts
 * destination rows back into composition rows, validates them and only then propagates the working
 * set to the caller's set. Cancel unregisters the listeners and closes the window without
 * propagating anything.
 */
package com.brabetor.client.datamgt.lots;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.GroupSelectionPanel;
import com.brabetor.client.classification.UdGroupSelectionDialog;
import com.brabetor.client.components.ATRPanel;
import com.brabetor.client.utils.classification.UdGroupSorter;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.util.ids.IdCreator;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.event.DialogDismissEvent;
import com.brabetor.gui.event.DialogDismissListener;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.param.AssetClassLotCompoType;
import com.brabetor.metamodel.param.AssetClassLotType;
import com.brabetor.metamodel.param.GroupUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import static com.brabetor.core.mo.KeyBuilder.createSingle;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

/**
 * All user edits go to localMoSet; the caller's moSet is written only in commit, so closing the
 * window any other way leaves it untouched.
 */
class LotAssetClassPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final MoSelectionHandler externalSelectionHandler;

    private final MoSelectionHandler selectionHandler;
    /**
     * Caller's shared set; written only in commit through propagateChanges and
     * refreshUdGroupInMoSet.
     */
    private final MoSet moSet;
    /**
     * Working copy holding the edited lot, the portfolio, entity, configuration and group objects,
     * and the transient Assoc rows; isModified reports its pending changes.
     */
    private final MoSet localMoSet;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSetStatusHandler statusHandler;
    /**
     * Supplies IDs for Assoc rows, which are never stored; one creator per panel keeps IDs unique
     * across every rebuild and every added row.
     */
    private final IdCreator idCreator = new IdCreator();
    private JMoTextField txtLotName;
    /**
     * The lot object inside localMoSet, either copied from the caller's lot or newly created;
     * commit later finds the same key in moSet.
     */
    private final ManagedObject selectedLotMo;
    /**
     * True when no lot was passed in; Cancel then clears the caller's lot selection, since the new
     * lot never reaches moSet.
     */
    private final boolean isCreationMode;
    private JMoDualTablePanel dualTablePanel;

	// Number of associated (destination) entries per portfolio; 0 means the portfolio is only a source
	private final Map<Integer,Integer> portfolioWithSource = new TreeMap<>();
	/**
	 * Kept in a field so cleanListeners can remove exactly this instance.
	 */
	private MoSingleSelectionListener assetClassLotSelectionListener;

    private MoUpdateListener assocUpdateListener;

    /**
     * In-memory type for the dual table rows. A row with IS_SOURCE true is a portfolio offered on
     * the left; a row with IS_SOURCE false is an assignment of portfolio, configuration and group
     * on the right, which commit turns into a composition row.
     */
    public static class AssocType {
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Assoc").setTableName("ASSOC").setNotInDatabase();

        public static final ObjectType INSTANCE = builder.getObjectType();

        public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
        static final BooleanField IS_SOURCE = FieldFactory.init(builder, "isSource", "IS_SOURCE").asBoolean();
        public static final LinkField UD_GROUP_ID = FieldFactory.init(builder, "udGroupId", "USER_DEFINED_GROUP_ID").asLink(UdGroupType.INSTANCE);
        public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID").asLink(UdGroupType.INSTANCE);
        /**
         * New rows start with configuration 1 unless a value is set explicitly.
         */
        public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID").setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);
        public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTF_ID").asLink(PortfolioType.INSTANCE);
        /**
         * False when the row's portfolio is not in localMoSet; such rows are drawn grey and
         * italic, their configuration is read-only, and they get no classification button.
         */
        static final BooleanField IS_PTF_VISIBLE = FieldFactory.init(builder, "isPtfVisible", "IS_PTF_VISIBLE").asBoolean();

        static {
            builder.addKey(ID);
            FieldStringifiers.registerStringifier(PORTFOLIO_ID, new AssocMoStringifier());
        }

        /**
         * Looks up the portfolio by the row's PORTFOLIO_ID; when it is absent the cell shows the
         * restricted label followed by the raw ID, for example "<label> [42]".
         */
        private static class AssocMoStringifier implements MoStringifier {
            @Override
            public String toString(ManagedObject assocMo, ReadOnlyMoSet moSet) {
                Key key = createSingle(PortfolioType.INSTANCE, assocMo.get(AssocType.PORTFOLIO_ID));
                ManagedObject ptfMo = moSet.findMo(key);
                if (ptfMo == null) {
                    return ATRResource.getString("group.management.restricted") + " [" + assocMo.get(AssocType.PORTFOLIO_ID) + "]";
                }
                return ptfMo.get(PortfolioType.NAME);
            }
        }
    }

    /**
     * Builds the working set first, then the lot, the status handler and the layout, because the
     * layout and the listeners all read localMoSet and selectedLotMo.
     */
    LotAssetClassPanel(MoAccess moAccess, MoSelectionHandler externalSelectionHandler,
                       MoSet moSet, ManagedObject externalSelectedLotMo) {
        this.moAccess = moAccess;
        this.externalSelectionHandler = externalSelectionHandler;
        selectionHandler = new MoSelectionHandler();
        this.moSet = moSet;
        this.descriptionHandler = moAccess.getDescriptionHandler();

        // The lot type itself is not copied, so the working set holds only the lot being edited.
        localMoSet = MoSetBuilder.init(this.moAccess.getLocale())
            .addAll(moSet.getAll(AssetClassLotCompoType.INSTANCE))
            .addAll(moSet.getAll(PortfolioType.INSTANCE))
            .addAll(moSet.getAll(TechEntityType.INSTANCE))
            .addAll(moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE))
            .addAll(moSet.getAll(UdGroupType.INSTANCE))
            .addAll(moSet.getAll(UdGroupLgType.INSTANCE))
            .addAll(moSet.getAll(TPortfConfigType.INSTANCE))
            .addAll(moSet.getAll(TPortfConfigLgType.INSTANCE))
            .getMoSet();

        // Edit mode: the lot type is reset to one fresh object with the caller's key, its entity
        // and name are copied over, and rebase makes those copied values the starting state, so
        // isModified stays false until the user edits something.
        if (externalSelectedLotMo != null) {
            Key lotKey = externalSelectedLotMo.getKey();
            localMoSet.reset(AssetClassLotType.INSTANCE, MoList.singleton(localMoSet.create(lotKey)));
            localMoSet.update(lotKey, AssetClassLotType.TECH_ENTITY_ID,
                              externalSelectedLotMo.get(AssetClassLotType.TECH_ENTITY_ID));
            localMoSet.update(lotKey, AssetClassLotType.NAME,
                              externalSelectedLotMo.get(AssetClassLotType.NAME));
            localMoSet.rebase(lotKey);

            selectedLotMo = localMoSet.findMo(lotKey);
            isCreationMode = false;
        } else {
            // Creation mode: the new lot takes the next ID from moAccess and the current tech
            // entity. It is not rebased, so its creation counts as a pending change that OK will
            // commit.
            Integer newId = moAccess.getNextId(AssetClassLotType.INSTANCE);
            Key lotCreatedKey = KeyBuilder.createSingle(AssetClassLotType.INSTANCE, newId);
            localMoSet.create(lotCreatedKey);
            localMoSet.update(lotCreatedKey, AssetClassLotType.TECH_ENTITY_ID,
                    moAccess.getTechEntityId());
            selectedLotMo = localMoSet.findMo(lotCreatedKey);
            isCreationMode = true;
        }

        // Validates only lot and composition objects; commit calls refresh on it after building
        // the composition rows.
        statusHandler = new MoSetStatusHandler(
            localMoSet, new ObjectType[]{AssetClassLotType.INSTANCE, AssetClassLotCompoType.INSTANCE},
            false, this.descriptionHandler);

        // Listeners are registered before the lot is force-selected, so the selection listener
        // that builds the association rows is in place when that selection is made.
        createLayout();
        initialiseListeners();
        selectionHandler.forceSelect(selectedLotMo);
    }

    private void initialiseListeners() {
	    // Each selection of a lot rebuilds all Assoc rows from the stored composition rows, which
	    // discards any unsaved table edits.
	    assetClassLotSelectionListener = mo -> recomputeInitialAssocMos();
        selectionHandler.addListener(AssetClassLotType.INSTANCE, assetClassLotSelectionListener);

        // When a row's configuration changes, the first link row matching both its portfolio and
        // the new configuration supplies a SEGMENT_ID. That ID becomes the row's group and
        // segment, after the group is loaded locally. If no link row matches, group and segment
        // keep their old values.
        assocUpdateListener = (mo, field, value) -> {
	        if (AssocType.PORTF_CONFIG_ID.equals(field)) {
		        List<ManagedObject> configMos = localMoSet.getAll(
			        ATTRLinkAttrPtfBenchType.INSTANCE,
			        new AndFilter(
				        new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, mo.get(AssocType.PORTFOLIO_ID)),
				        new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, mo.get(AssocType.PORTF_CONFIG_ID)))
		        );
		        if (!configMos.isEmpty()) {
			        ManagedObject configMo = configMos.get(0);
			        Integer segmentId = configMo.get(ATTRLinkAttrPtfBenchType.SEGMENT_ID);
			        addGroupMosFromSelectedConfig(segmentId);
			        localMoSet.update(mo.getKey(), AssocType.UD_GROUP_ID, segmentId);
			        localMoSet.update(mo.getKey(), AssocType.UD_SEGMENT_ID, segmentId);
		        }

	        }
        };
        localMoSet.addUpdateChangeListener(AssocType.INSTANCE, assocUpdateListener);

    }

    /**
     * Undoes the registrations made by the tables, initialiseListeners and the editor factory;
     * only the Cancel button calls it.
     */
    private void cleanListeners() {
        dualTablePanel.getSourceTable().unregisterListeners();
        dualTablePanel.getDestinationTable().unregisterListeners();

        localMoSet.removeChangeListener(AssocType.INSTANCE, assocUpdateListener);
        localMoSet.removeChangeListener(AssetClassLotType.INSTANCE, txtLotName);

        selectionHandler.removeListener(AssetClassLotType.INSTANCE, txtLotName);
        selectionHandler.removeListener(AssetClassLotType.INSTANCE, assetClassLotSelectionListener);
    }

    /**
     * A null group ID does nothing. Otherwise it fetches the group and its label rows in the
     * locale's language, appends every group and label already held locally, and resets both types
     * with the combined list, so the local groups stay and the fetched one is added.
     */
    private void addGroupMosFromSelectedConfig(Integer groupId) {
        if (groupId == null) {
            return;
        }
        List<ManagedObject> mos = moAccess.runQueries(
                moAccess.startQuery(UdGroupType.INSTANCE,
			            equal(UdGroupType.ID, groupId)
		            )
	                .selectAll(),
                moAccess.startQuery(UdGroupLgType.INSTANCE,
		            and(
				            equal(UdGroupLgType.UD_GROUP_ID, groupId),
				            equal(UdGroupLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())
		            )
	            ).
		            selectAll()
				            );
        mos.addAll(localMoSet.getAll(UdGroupType.INSTANCE));
        mos.addAll(localMoSet.getAll(UdGroupLgType.INSTANCE));

        localMoSet.reset(new ObjectType[]{UdGroupType.INSTANCE, UdGroupLgType.INSTANCE}, mos);
    }

    /**
     * Name and entity editors at the top, association tables in the centre, OK and Cancel at the
     * bottom.
     */
    protected void createLayout() {
        this.setName("GroupCreationPanel");
        this.setLayout(new BorderLayout());

        this.add(createCharacPanel(), BorderLayout.NORTH);

        this.add(createAssociationTablePanel(), BorderLayout.CENTER);

        this.add(createCommandPanel(), BorderLayout.SOUTH);
    }

    /**
     * Editors for the lot's name and tech entity, both bound to selectionHandler so they follow
     * the selected lot.
     */
    private JPanel createCharacPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);

	    txtLotName = editorFactory.getJMoTextField(AssetClassLotType.NAME,
                localMoSet, selectionHandler, descriptionHandler, false);
        txtLotName.setName("txtLotName");

        JMoComboBox techEntityComboBox = editorFactory.getSelectionComboBox(
			        TechEntityType.NAME,
		            MoFilter.ALL,
		            false,
                    mo -> {
                        // A null choice is ignored, so the lot keeps its entity when the combo is
                        // cleared.
                        if (selectedLotMo != null && mo != null) {
                            localMoSet.update(selectedLotMo.getKey(), AssetClassLotType.TECH_ENTITY_ID,
                                    mo.get(TechEntityType.ID));
                        }
                    }
            );
        techEntityComboBox.setName("techEntityComboBox");

        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        guiGridPanelBuilder
                .add(new JLabel(descriptionHandler.getName(TechEntityType.INSTANCE))).add(techEntityComboBox).newRow()
                .add(editorFactory.getLabel(AssetClassLotType.NAME)).add(txtLotName, 4);

        // Fixed 250 by 20 size keeps the name field from shrinking in the grid.
        txtLotName.setPreferredSize(new Dimension(250, 20));
        txtLotName.setMinimumSize(new Dimension(250, 20));

        // Preselects the entity the lot already links to, if it is in the working set.
        if (selectedLotMo != null) {
            ManagedObject entityMo = MoLinkUtils.findTargetMo(selectedLotMo, AssetClassLotType.TECH_ENTITY_ID, localMoSet);
            if (entityMo != null) {
                techEntityComboBox.setSelectedItem(entityMo);
            }
        }

        return guiGridPanelBuilder.getFilledPanel();
    }

    private ATRPanel createCommandPanel() {
        JButton btAccept = new JButton(ATRResource.getString("button.Ok"));
        btAccept.setIcon(IconsResource.getImageIcon("button.ok.icon"));
        // commit closes the window only when validation passes, so on errors the panel stays open
        // with its edits.
        btAccept.addActionListener(e -> {
            // Without changes, OK just closes the panel.
            if (isModified()) {
                commit();
            } else {
                closePanel();
            }
        });

        JButton btCancel = new JButton(ATRResource.getString("button.Cancel"));
        btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
        // Discards the working set, which was never propagated, and removes the listeners before
        // the window closes.
        btCancel.addActionListener(e -> {
            cleanListeners();
            if (isCreationMode) {
                externalSelectionHandler.clearSelection(AssetClassLotType.INSTANCE);
            }
            closePanel();
        });

        ATRPanel pnCommand = new ATRPanel(new FlowLayout(FlowLayout.RIGHT));
        pnCommand.add(btAccept, null);
        pnCommand.add(btCancel, null);
        return pnCommand;
    }

    /**
     * Builds the dual table of Assoc rows with AssocFunctor supplying columns and the add and
     * remove behaviour.
     */
    private JPanel createAssociationTablePanel() {
        dualTablePanel = JMoDualTablePanelBuilder.init(
            AssocType.INSTANCE, selectionHandler, descriptionHandler, localMoSet, false)
            .setSingleFunctor(new AssocFunctor())
		    .setRemoveButtonUpdateFunctor(assocMo -> Boolean.TRUE.equals(assocMo.get(AssocType.IS_PTF_VISIBLE)))
	    .get();

	    // Column index 3 is the fourth destination column, the classification button after
	    // portfolio, configuration and group.
	    TableUtils.resizeIconColumn(dualTablePanel.getDestinationTable(), 3);

        JCheckBox filterSelectedPortfolios =
            new JCheckBox(ATRResource.getString("Lots.filterAffectedPortfolio"));

        JPanel btnPanel = GUIGridPanelBuilder.init()
                .add(filterSelectedPortfolios)
                .getFilledPanel();

        // Toggling the box refreshes the tables so HasSourceFilter is applied again with the new
        // state.
        filterSelectedPortfolios.addActionListener(e -> dualTablePanel.refreshTables());

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(dualTablePanel, BorderLayout.CENTER);
        panel.add(btnPanel, BorderLayout.SOUTH);

        // The filter is set only on the source table; destination rows are never hidden by it.
        dualTablePanel.getSourceTable().setExternalFilter(
            new HasSourceFilter(filterSelectedPortfolios));
        return panel;
    }

    @Override
    public boolean isModified() {
        return localMoSet.containsChanges();
    }

    /**
     * Composition rows are rebuilt before validation so the status handler checks what would be
     * saved. On any message the dialog is shown, false is returned and nothing reaches moSet.
     * Otherwise changes and groups are copied to moSet, the lot is reselected there by its key and
     * the window closes.
     */
    @Override
    public boolean commit() {
        updateAssetClassLotCompoMos();

        statusHandler.refresh();
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog.init(
                localMoSet, statusHandler.getReportMessages(), descriptionHandler, this).get().showDialog();
            return false;
        }

        MoSetUtils.propagateChanges(localMoSet, moSet);
        refreshUdGroupInMoSet();
        externalSelectionHandler.forceSelect(moSet.findMo(selectedLotMo.getKey()));
        closePanel();

        return true;
    }

    /**
     * Replaces all group and label rows of moSet with the local ones, which include groups fetched
     * while editing.
     */
    private void refreshUdGroupInMoSet() {
        MoList mos = localMoSet.getAll(UdGroupType.INSTANCE);
        mos.addAll(localMoSet.getAll(UdGroupLgType.INSTANCE));

        moSet.reset(new ObjectType[]{UdGroupType.INSTANCE, UdGroupLgType.INSTANCE}, mos);
    }

    /**
     * Compares destination rows with the lot's stored composition rows by their full key of group,
     * lot, configuration and portfolio. Example: stored rows for portfolios 10 and 20, destination
     * rows for 20 and 30 with equal configuration and group: 20 is kept, 30 is created, 10 is
     * deleted. A row whose group changed has a new key, so its old row is deleted and a new one
     * created.
     */
    private void updateAssetClassLotCompoMos() {
        Integer assetClassLotId = selectedLotMo.get(AssetClassLotType.ID);
        List<ManagedObject> previousCompoMos = localMoSet.getAll(AssetClassLotCompoType.INSTANCE,
            new MoFieldFilter(AssetClassLotCompoType.ASSET_CLASS_LOT_ID, assetClassLotId));
        List<ManagedObject> assocMos = localMoSet.getAll(AssocType.INSTANCE,
            new MoFieldFilter(AssocType.IS_SOURCE, Boolean.FALSE));

        for (ManagedObject assocMo : assocMos) {
            Integer udGroupId = assocMo.get(AssocType.UD_GROUP_ID);
            Key compoKey = KeyBuilder.init(AssetClassLotCompoType.INSTANCE)
                .set(AssetClassLotCompoType.UD_GROUP_ID, udGroupId)
                .set(AssetClassLotCompoType.ASSET_CLASS_LOT_ID, assetClassLotId)
                .set(AssetClassLotCompoType.PORTF_CONFIG_ID,
                     assocMo.get(AssocType.PORTF_CONFIG_ID))
                .set(AssetClassLotCompoType.PORTFOLIO_ID, assocMo.get(AssocType.PORTFOLIO_ID))
                .getKey();

            ManagedObject compoMo = localMoSet.findMo(compoKey);
            if (compoMo == null) {
                localMoSet.create(compoKey);
            } else {
                previousCompoMos.remove(compoMo);
            }
        }

        for (ManagedObject previousCompoMo : previousCompoMos) {
            localMoSet.delete(previousCompoMo.getKey());
        }
    }

    /**
     * Without an enclosing window nothing is closed.
     */
    private void closePanel() {
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.dispose();
        }
    }

    /**
     * Rebuilds every Assoc row. Each portfolio except ALL_PORTFOLIOS_ID that passes the component
     * filter gets one source row and a count of 0. Each composition row of the lot then gets a
     * destination row and raises its portfolio's count; a portfolio with two composition rows ends
     * at 2.
     */
    private void recomputeInitialAssocMos() {
        List<ManagedObject> ptfMos = localMoSet.getAll(PortfolioType.INSTANCE,
		        new NotFilter(new MoFieldFilter(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID)));
        MoList moList = MoUtils.filter(ptfMos, GroupUtils.getComponentFilter(AssetClassLotCompoType.INSTANCE));

        portfolioWithSource.clear();

	    List<ManagedObject> assocMos = new ArrayList<>();
        for (ManagedObject ptfMo : moList) {
            Integer portfolioId = ptfMo.get(PortfolioType.ID);

            ManagedObject assocMo = ManagedObjectBuilder.init(AssocType.INSTANCE)
	            .set(AssocType.ID, idCreator.nextId())
                .set(AssocType.PORTFOLIO_ID, portfolioId)
                .set(AssocType.IS_SOURCE, Boolean.TRUE)
	            .set(AssocType.IS_PTF_VISIBLE, Boolean.TRUE)
	            .getMo();

            assocMos.add(assocMo);
            portfolioWithSource.put(portfolioId, 0);
        }

        List<ManagedObject> existingCompoMos = localMoSet.getAll(AssetClassLotCompoType.INSTANCE,
            new MoFieldFilter(AssetClassLotCompoType.ASSET_CLASS_LOT_ID,
                              selectedLotMo.get(AssetClassLotType.ID)));
        for (ManagedObject existingCompoMo : existingCompoMos) {
            // A null portfolio here marks the row as not visible.
            ManagedObject ptfMo = MoLinkUtils.findTargetMo(existingCompoMo, AssetClassLotCompoType.PORTFOLIO_ID, localMoSet);
            ManagedObject groupMo = localMoSet.findMo(
                createSingle(UdGroupType.INSTANCE, existingCompoMo.get(AssetClassLotCompoType.UD_GROUP_ID)));

            Integer portfolioId = existingCompoMo.get(AssetClassLotCompoType.PORTFOLIO_ID);
            ManagedObject assocMo = ManagedObjectBuilder.init(AssocType.INSTANCE)
	            .set(AssocType.ID, idCreator.nextId())
                .set(AssocType.PORTFOLIO_ID, portfolioId)
	            .set(AssocType.PORTF_CONFIG_ID, existingCompoMo.get(AssetClassLotCompoType.PORTF_CONFIG_ID))
                .set(AssocType.UD_GROUP_ID, existingCompoMo.get(AssetClassLotCompoType.UD_GROUP_ID))
                .set(AssocType.UD_SEGMENT_ID, groupMo != null ? groupMo.get(UdGroupType.UD_SEGMENT_ID)
                    : existingCompoMo.get(AssetClassLotCompoType.UD_GROUP_ID))
                .set(AssocType.IS_SOURCE, Boolean.FALSE)
	            .set(AssocType.IS_PTF_VISIBLE, ptfMo != null)
	            .getMo();
            assocMos.add(assocMo);

	        Integer assocCount = portfolioWithSource.get(portfolioId);
            // A portfolio with composition rows but no source row starts from null and so gets a
            // count of 1.
            portfolioWithSource.put(portfolioId, assocCount == null ? 1 : assocCount + 1);
        }

        // Replaces all previous Assoc rows, source and destination alike.
        localMoSet.reset(new ObjectType[]{AssocType.INSTANCE}, assocMos);
    }

    /**
     * Tells the dual table which rows go left or right and what adding, removing and editing a row
     * does.
     */
    private class AssocFunctor implements JMoDualTablePanel.DualTableFunctor {
        public ObjectType getLeadingObjectType() {
            return AssocType.INSTANCE;
        }

        /**
         * Left table shows only the portfolio. Right table shows a coloured portfolio, sorted by
         * portfolio then configuration, an editable configuration, the group, and a classification
         * button.
         */
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            if (isLeftTable) {
                builder.addColumn(ATRResource.getString("Lots.portfolio"), AssocType.PORTFOLIO_ID);
            } else {
                ReadOnlyProviderImpl readOnlyProvider = new ReadOnlyProviderImpl();

                builder.sortOnNextColumn().addColorColumn(ATRResource.getString("Lots.portfolio"), AssocType.PORTFOLIO_ID,
			        new VisiblePortfolioRenderer());

                builder.setCurrentColumnComparableProvider(
			        new MoComparableProviderImpl(AssocType.PORTFOLIO_ID, AssocType.PORTF_CONFIG_ID));

                // The configuration editor offers only configurations linked to the selected row's
                // portfolio and is locked for rows whose portfolio is not visible.
                DefaultCellEditorProvider provider = new DefaultCellEditorProvider(AssocType.PORTF_CONFIG_ID,
			            new PtfConfigFilter());
                provider.setReadOnlyProvider(readOnlyProvider);
                builder.addEditableColumn(ATRResource.getString("Lots.configuration"),
                                          AssocType.PORTF_CONFIG_ID, provider);

                builder.addColumn(ATRResource.getString("Lots.assetClass"), AssocType.UD_GROUP_ID);

                builder.addButtonColumn("", descriptionHandler.getName(UdSegmentType.INSTANCE),
			        new ChangeClassifActionConverter());
            }
        }

        private class VisiblePortfolioRenderer implements RendererParameters {
            @Override
            public Style getStyle(ManagedObject assocMo) {
                return new VisiblePortfolioStyle(assocMo);
            }
        }

        /**
         * Only an explicit FALSE counts as associated, so rows with IS_SOURCE unset stay on the
         * left.
         */
        public boolean isAssociated(ManagedObject mo) {
            return Boolean.FALSE.equals(mo.get(AssocType.IS_SOURCE));
        }
        /**
         * Prefers the portfolio's default link row, then any first link row; with no link row for
         * the portfolio nothing is added. The source row is not changed, so the same portfolio can
         * be added again.
         */
        public void addMo(ManagedObject assocMo) {
            Integer ptfId = assocMo.get(AssocType.PORTFOLIO_ID);

            List<ManagedObject> configMos = localMoSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                    new AndFilter(
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, ptfId),
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE))
                );
            if (!configMos.isEmpty()) {
                ManagedObject configMo = configMos.get(0);
                createAssocFromConfig(ptfId, configMo);
            } else {
                configMos = localMoSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, ptfId));
                if (!configMos.isEmpty()) {
                    ManagedObject configMo = configMos.get(0);
                    createAssocFromConfig(ptfId, configMo);
                }
            }
        }

        /**
         * Creates a destination row with a fresh ID whose group and segment both come from the
         * link row's SEGMENT_ID, loading that group first. The raised count takes the portfolio
         * out of the left table while the filter box is checked.
         */
        private void createAssocFromConfig(Integer ptfId, ManagedObject configMo) {
            Integer configId = configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
            Integer classifId = configMo.get(ATTRLinkAttrPtfBenchType.SEGMENT_ID);
            addGroupMosFromSelectedConfig(classifId);

            Key key = createSingle(AssocType.INSTANCE, idCreator.nextId());
            localMoSet.create(key);
            localMoSet.update(key, AssocType.IS_SOURCE, Boolean.FALSE);
            localMoSet.update(key, AssocType.IS_PTF_VISIBLE, Boolean.TRUE);
            localMoSet.update(key, AssocType.PORTFOLIO_ID, ptfId);
            localMoSet.update(key, AssocType.PORTF_CONFIG_ID, configId);
            localMoSet.update(key, AssocType.UD_GROUP_ID, classifId);
            localMoSet.update(key, AssocType.UD_SEGMENT_ID, classifId);

            Integer assocCount = portfolioWithSource.get(ptfId);
            portfolioWithSource.put(ptfId, assocCount == null ? 1 : assocCount + 1);
        }

        /**
         * Reads the portfolio from the stored row by key before deleting it. A missing count
         * becomes 0; when the count falls back to 0 the portfolio shows again under the filter.
         */
        public void removeMo(ManagedObject mo) {
            Integer portfolioId = localMoSet.getMo(mo.getKey()).get(AssocType.PORTFOLIO_ID);
            if (null != portfolioId) {
	            Integer assocCount = portfolioWithSource.get(portfolioId);
                portfolioWithSource.put(portfolioId, assocCount == null ? 0 : assocCount - 1);
            }

            localMoSet.delete(mo.getKey());
        }

        /**
         * Accepts a configuration only if a link row joins it to the portfolio of the last
         * selected destination row; with no selection nothing is offered.
         */
        private class PtfConfigFilter implements MoFilter {
            @Override
            public boolean accept(ManagedObject configMo) {
                ManagedObject assocMo = dualTablePanel.getDestinationSelectionHandler()
                    .getLastSelectedMo(AssocType.INSTANCE);
                if (assocMo == null) {
                    return false;
                }

                return localMoSet.hasObjects(ATTRLinkAttrPtfBenchType.INSTANCE,
                        new AndFilter(
                            new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID,
                                              assocMo.get(AssocType.PORTFOLIO_ID)),
                            new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID,
                                              configMo.get(TPortfConfigType.ID)))
                );
            }
        }

        private class ReadOnlyProviderImpl implements ReadOnlyProvider {
            @Override
            public boolean isReadOnly(ManagedObject assocMo) {
                return Boolean.FALSE.equals(assocMo.get(AssocType.IS_PTF_VISIBLE));
            }
        }

        /**
         * Returns null when the root group is not in the given set; otherwise builds a tree from
         * hierarchy rows linking groups to ancestors, sorted by UdGroupSorter.
         */
        private HierarchyManager createClassifHierarchy(Integer rootUdGroupId, MoSet moSet) {
            Key rootUdGroupKey = createSingle(UdGroupType.INSTANCE, rootUdGroupId);
            ManagedObject rootUdGroupMo = moSet.findMo(rootUdGroupKey);
            if (rootUdGroupMo == null) {
                return null;
            }

            return HierarchyManagerBuilder
                .init(moSet)
                .declare(UdGroupType.ID, UdGroupType.ID, UdHierarchyType.ANCESTOR_ID,
                         UdHierarchyType.GROUP_ID)
                .registerSorter(UdGroupType.INSTANCE, new UdGroupSorter(moSet))
                    .get(rootUdGroupMo);
        }

        private class ChangeClassifActionConverter implements ActionConverter {
            /**
             * Loads the hierarchy, groups and labels of the row's segment into a separate set,
             * then shows a group picker with the current group preselected. The flag is read as
             * soon as showSummaryDialog returns, so changes apply only if the dialog was dismissed
             * without cancelling by then.
             */
            public void process(ManagedObject mo) {
                MoSetBuilder moSetBuilder = MoSetBuilder.init(localMoSet.getCurrentLocale());
                List<ManagedObject> mos = moAccess.runQueries(
                        moAccess.startQuery(UdHierarchyType.INSTANCE,
                            and(
                                equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
                                equal(UdGroupType.UD_SEGMENT_ID, mo.get(AssocType.UD_SEGMENT_ID))
                            )
                            ).selectAll(),
                        moAccess.startQuery(UdGroupType.INSTANCE,
                            equal(UdGroupType.UD_SEGMENT_ID, mo.get(AssocType.UD_SEGMENT_ID))
                            ).
                            selectAll(),
                        moAccess.startQuery(UdGroupLgType.INSTANCE,
                            and(
                                equal(UdGroupLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()),
                                equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID),
                                equal(UdGroupType.UD_SEGMENT_ID, mo.get(AssocType.UD_SEGMENT_ID)))
                        ).
                            selectAll()
                                    );
                moSetBuilder.addAll(mos);
                MoSet externalMoSet = moSetBuilder.getMoSet();
                GroupSelectionPanel panel = new GroupSelectionPanel(null,
                    createClassifHierarchy(mo.get(AssocType.UD_SEGMENT_ID), externalMoSet),
                        descriptionHandler, selectionHandler, externalMoSet);

                panel.selectGroup(mo.get(AssocType.UD_GROUP_ID));

                UdGroupSelectionDialog dialog = new UdGroupSelectionDialog(LotAssetClassPanel.this, ATRResource.getString("Lots.SelectLot"), false);
                dialog.addContent(panel);
                boolean[] continueCommit = {false};
                dialog.addDialogDismissListener(new UdGroupSelectionDialogDismissListener(continueCommit));
                dialog.showSummaryDialog(400, 400);
                if (!continueCommit[0]) {
                    return;
                }

                // The picker shares selectionHandler, so its chosen group is read from there. With
                // no selection the row's group and segment are both cleared.
                ManagedObject selectedGroupMo = selectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
                if (selectedGroupMo != null) {
                    Integer newGroupId = selectedGroupMo.get(UdGroupType.ID);
                    addGroupMosFromSelectedConfig(newGroupId);
                    localMoSet.update(mo.getKey(), AssocType.UD_GROUP_ID, newGroupId);
                    localMoSet.update(mo.getKey(), AssocType.UD_SEGMENT_ID,
                        selectedGroupMo.get(UdGroupType.UD_SEGMENT_ID));
                } else {
                    localMoSet.update(mo.getKey(), AssocType.UD_GROUP_ID, null);
                    localMoSet.update(mo.getKey(), AssocType.UD_SEGMENT_ID, null);
                }
            }

                public boolean hasAction(ManagedObject mo) {
                    return Boolean.TRUE.equals(mo.get(AssocType.IS_PTF_VISIBLE));
                }

                /**
                 * Enabled only for visible rows with a segment that is neither null nor -1.
                 */
                public boolean isEnabled(ManagedObject mo) {
                    return Boolean.TRUE.equals(mo.get(AssocType.IS_PTF_VISIBLE)) &&
                        mo.get(AssocType.UD_SEGMENT_ID) != null &&
                        mo.get(AssocType.UD_SEGMENT_ID) != -1;
                }

                public boolean isVisible(ManagedObject mo) {
                return Boolean.TRUE.equals(mo.get(AssocType.IS_PTF_VISIBLE));
                }

                public String getToolTip(ManagedObject mo) {
                    return descriptionHandler.getName(UdSegmentType.INSTANCE);
                }

                /**
                 * Icon only where hasAction holds, that is, for visible rows.
                 */
                public ImageIcon toIcon(ManagedObject mo) {
                    if (hasAction(mo)) {
                        return IconsResource.getImageIcon("ClassificationSmall");
                    } else {
                        return null;
                    }
                }

                public MoStringifier getStringifier() {
                    return MoStringifier.NULL;
                }

            }
        }

    /**
     * Selected cells are white; rows with IS_PTF_VISIBLE false are grey italic; all others black
     * plain.
     */
    private static class VisiblePortfolioStyle implements Style {
        private final ManagedObject assocMo;

        private VisiblePortfolioStyle(ManagedObject assocMo) {
            this.assocMo = assocMo;
        }

        @Override
        public Color getForegroundColor(boolean selected) {
            if (selected) {
                return Color.WHITE;
            }

            if (Boolean.FALSE.equals(assocMo.get(AssocType.IS_PTF_VISIBLE))) {
                return Color.GRAY;
            }

            return Color.BLACK;
        }

        @Override
        public Color getBackgroundColor() {
            return null;
        }

        @Override
        public int getFontStyle() {
            if (Boolean.FALSE.equals(assocMo.get(AssocType.IS_PTF_VISIBLE))) {
                return Font.ITALIC;
            }

            return Font.PLAIN;
        }

        @Override
        public Color getSelectedBackgroundColor() {
            return null;
        }

        @Override
        public Border getCellSelectionBorder() {
            return null;
        }

        @Override
        public boolean isFullyFilled() {
            return true;
        }
    }

    /**
     * The one-element array is a mutable flag shared with the process method that opened the
     * dialog; it becomes true on any dismissal not marked as cancelled.
     */
    private static class UdGroupSelectionDialogDismissListener implements DialogDismissListener {
        private final boolean[] continueCommit;

        private UdGroupSelectionDialogDismissListener(boolean[] continueCommit) {
            this.continueCommit = continueCommit;
        }

        @Override
        public void dialogDismissed(DialogDismissEvent evt) {
            if (evt.isCancelled()) {
                return;
            }
            continueCommit[0] = true;
        }
    }

    /**
     * With the box checked only portfolios whose count is exactly 0 stay on the left; a missing
     * count also hides the row. Unchecked, every row is accepted.
     */
    private class HasSourceFilter implements MoFilter {
	    private final JCheckBox filterSelectedPortfolios;

        private HasSourceFilter(JCheckBox filterSelectedPortfolios) {
	        this.filterSelectedPortfolios = filterSelectedPortfolios;
        }

        @Override
        public boolean accept(ManagedObject mo) {
            if (filterSelectedPortfolios.isSelected()) {
                return assocOfPortfolioHasSource(mo);
            }

            return true;
        }

	    private boolean assocOfPortfolioHasSource(ManagedObject mo) {
		    Integer portfolioId = portfolioWithSource.get(mo.get(AssocType.PORTFOLIO_ID));
		    return new Integer(0).equals(portfolioId);
	    }
    }

}
