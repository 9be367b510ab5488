/*
 * Lets a user pick a portfolio and an instrument-classification segmentation, shows that
 * segmentation's groups as a tree, and edits the portfolio's parameter object for the selected
 * group, which flags the group as diversified (with a currency) or as lever. Every widget works on
 * one shared moSet and one selectionHandler. Selecting a group in the tree finds or creates its
 * parameter object, keyed by portfolio, segment and group, and the checkboxes and currency combo
 * edit that object. Changing the portfolio or segmentation first asks whether to save or discard
 * pending edits, then reloads the segmentation objects and re-roots the tree. Parameters whose two
 * flags are both false are deleted before any change detection or save.
 */
package com.brabetor.client.eqafia.params;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.functions.params.SegmentationParamDiversifiedCheck;
import com.brabetor.checks.functions.params.SegmentationParamUniqueLeverCheck;
import com.brabetor.client.impact.impact.MoSetImpactVisitor;
import com.brabetor.client.impact.impact.ResultImpactDialog;
import com.brabetor.client.utils.classification.UdGroupSorter;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.strictlyLesserThan;

/**
 * reload must run before commit or isModified is useful, because moSet, statusProvider,
 * hierarchyManager and moTree are only assigned during reload.
 */
public class SegmentationAssignmentPanel extends AbstractJMoPanel implements ClassifParamPanelLoader
{
    /**
     * Each look has a leaf variant and a parent variant. UdGroupRenderer picks the variant from
     * the leaf flag and the lever or diversified look from the group's parameter flags.
     */
    private static final ImageIcon GROUP_ICON = IconsResource.getImageIcon("group");
    private static final ImageIcon GROUP_LEVER_ICON = IconsResource.getImageIcon("group-lever");
    private static final ImageIcon GROUP_DIVERSIFIED_ICON = IconsResource.getImageIcon("group-diversified");
    private static final ImageIcon GROUP_PARENT_ICON = IconsResource.getImageIcon("group-parent");
    private static final ImageIcon GROUP_PARENT_LEVER_ICON = IconsResource.getImageIcon("group-parent-lever");
    private static final ImageIcon GROUP_PARENT_DIVERSIFIED_ICON = IconsResource.getImageIcon("group-parent-diversified");
    
    /**
     * These object types are replaced whenever the selected segmentation or portfolio changes. The
     * placeholder root replaces only UdGroupType.
     */
    private static final ObjectType[] SEGM_OBJECT_TYPES = {UdGroupType.INSTANCE, UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE, AttrUdgroupParamType.INSTANCE};
    
    private @NotNull final MoAccess moAccess;
    /**
     * Replaced on each reload, so listeners registered on the previous handler no longer receive
     * the new panel's selections.
     */
    private @NotNull MoSelectionHandler selectionHandler;
    /**
     * When true, no parameter object is created or deleted, currency changes are ignored and every
     * editor stays disabled.
     */
    private final boolean isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Null before the first loadData and after reset; isModified and checkModifications then
     * report no changes.
     */
    private @Nullable MoSet moSet;
    /**
     * Created in reload and covers only AttrUdgroupParamType objects. Both the custom checks and
     * commit go through it.
     */
    private @Nullable MoSetStatusHandler statusProvider;
    private DefaultHierarchyManager hierarchyManager;
    private DefaultMoTreeModel defaultMoTreeModel;
    private JMoTree moTree;
    /**
     * Set by checkModifications when the user chose to save but commit returned false. The
     * selection functor then skips reloading, so the edits stay in moSet.
     */
    private boolean pendingEditsKept;
    
    
    /**
     * Only stores dependencies. Components, data and listeners are built later by reload.
     */
    public SegmentationAssignmentPanel(@NotNull final MoAccess moAccess, final boolean isRightReadOnly)
    {
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
    }

    /**
     * Loads only what stays fixed across selections. Groups, hierarchy rows and parameters are
     * fetched per selection by resetSegmentationObjectTypes.
     */
    protected void loadData()
    {
        // Cached currency and portfolio-config typologies are combined with two query batches. The
        // first batch returns portfolios filtered by the GIPS constraint, their attribution links,
        // the lever-type instruments with their currency, and instrument references. The second
        // batch returns non-external instrument-classification segments with their labels in the
        // locale's language. The lever instruments are what the currency combo's filter,
        // getInstrId and getCurrencyMo search.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                    .addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE))
                    .addAll(moAccess.runQueries(moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                            .select(PortfolioType.NAME)
                            .select(PortfolioType.CODE),
                            
                            moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, and(equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID),
                                    PortfolioConstraints.getAttribWithoutGipsConstraint()))
                            .select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                            .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                            .select(ATTRLinkAttrPtfBenchType.SEGMENT_ID),
                            
                            moAccess.startQuery(ATTRInstrumentType.INSTANCE, and(equal(ATTRInstrumentType.INSTR_TYPE_ID, TInstrumentTypeType.LEVER_INSTR_TYPE_ID),
                                    equal(ATTRInstrumentType.INSTR_TYPE_ID, TInstrumentTypeType.ID),
                                    equal(TInstrumentTypeType.SYS_INSTR_TYPE_ID, 20)))
                            .select(ATTRInstrumentType.NAME)
                            .select(ATTRInstrumentType.CURRENCY_ID),
                            
                            moAccess.startQuery(ATTRInstrRefType.INSTANCE, strictlyLesserThan(new ValueOperand(InstrumentType.ALL_INSTRUMENTS_ID, ATTRInstrRefType.ID)))
                            .select(ATTRInstrRefType.NAME)))
                    .addAll(moAccess.runQueries(moAccess.startQuery(UdSegmentType.INSTANCE, and(UdSegmentType.getIsNotExternalConstraint(),
                            equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID)))
                            .select(UdSegmentType.ID)
                            .select(UdSegmentType.EXT_NAME),
                            
                            moAccess.startQuery(UdSegmentLgType.INSTANCE, and(equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
                                    equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()),
                                    UdSegmentType.getIsNotExternalConstraint(),
                                    equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID)))
                            .selectAll()))
                    .getMoSet();
    }

    /**
     * Must run after createLayout, since the diversified check receives hierarchyManager, which
     * createSegmentationTree assigns. safeRefresh then evaluates the checks on the freshly loaded
     * data.
     */
    private void addCustomChecks()
    {
        statusProvider.addCheck(new SegmentationParamUniqueLeverCheck());
        statusProvider.addCheck(new SegmentationParamDiversifiedCheck(hierarchyManager));
        statusProvider.safeRefresh();
    }
    
    /**
     * The selection panel sits on the top row and stretches horizontally only. The split pane
     * below spans two columns and takes all extra space.
     */
    protected void createLayout()
    {
        add(createSegmentationSelectionPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        
        // Resize weight 1 sends all extra width to the tree on the left, while the properties side
        // keeps its size from the 500-pixel divider.
        final JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal().setLeft(createSegmentationTree()).setRight(new JScrollPane(createPropertiesPanel())).setDividerLocation(500).
                setResizeWeight(1).getSplitPane();
        splitPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Classification")));
        
        add(splitPane, new GridBagConstraints(0, 1, 2, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Built on moSet, which holds the portfolios and segments from loadData. The functor runs
     * after every selection change in that panel.
     */
    private SegmentationSelectionPanelBuilder.SegmentationSelectionPanel createSegmentationSelectionPanel()
    {
        return SegmentationSelectionPanelBuilder.init(moSet, descriptionHandler, false).
                withAfterSelectionFunctor(selectionHandler, () ->
                {
                    ManagedObject selectedSegmentMo = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
                    ManagedObject selectedPortfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                    // Runs before anything is replaced, so the user first decides what happens to
                    // the previous selection's edits.
                    checkModifications();
                    // If either selection is missing, or a requested save was refused, the tree
                    // keeps showing the previous segmentation.
                    if (null != selectedSegmentMo && null != selectedPortfMo && !pendingEditsKept)
                    {
                        resetSegmentationObjectTypes(selectedSegmentMo, selectedPortfMo);
                        // hierarchyManager is only assigned once createSegmentationTree has run.
                        if (hierarchyManager != null)
                        {
                            // The hierarchy is re-rooted on the segment's root group, whose key
                            // equals the segment ID (see getRootUdGroup). allTreeChanged then
                            // redraws the whole tree.
                            hierarchyManager.init(getRootUdGroup(selectedSegmentMo));
                            hierarchyManager.reset();
                            defaultMoTreeModel.allTreeChanged();
                        }
                    }
                }).get();
    }

    /**
     * Clears the flag first, so a refusal from an earlier call cannot block a later selection.
     */
    void checkModifications()
    {
        pendingEditsKept = false;
        if (moSet == null)
        {
            return;
        }
        // Cleanup runs before containsChanges, so parameters whose flags were both cleared to
        // false are removed first and the check sees the result.
        deleteEmptyParams();
        if (!moSet.containsChanges())
        {
            return;
        }
        
        int ret = JOptionPane.showConfirmDialog(this, 
                ATRResource.getString("answer.message.doYouWantToSaveModif"),
                ATRResource.getString("answer.message.title"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (ret == JOptionPane.YES_OPTION)
        {
            // The commit may still refuse, through failed checks or a cancelled impact dialog. The
            // pending edits are then kept and the following reset is skipped.
            pendingEditsKept = !commit();
        }
        else
        {
            moSet.rebase();
        }
    }

    /**
     * Each UdGroup is linked to its child groups through UdHierarchy rows (ANCESTOR_ID to
     * GROUP_ID), sorted by UdGroupSorter. Until a segmentation is selected, the tree is rooted on
     * the placeholder group.
     */
    private JPanel createSegmentationTree()
    {
        hierarchyManager = (DefaultHierarchyManager) HierarchyManagerBuilder.init(moSet).
                declare(UdGroupType.ID, UdGroupType.ID, UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID).
                registerSorter(UdGroupType.INSTANCE, new UdGroupSorter(moSet)).
                get(getRootUdGroup(null));
        defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);
        
        final JMoTreeBuilder jMoTreeBuilder = JMoTreeBuilder.init(defaultMoTreeModel, moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);
        jMoTreeBuilder.useObjectTypeRenderer(UdGroupType.INSTANCE, new UdGroupRenderer());
        
        final JMoTreePanel treePanel = jMoTreeBuilder.getTreePanel();
        treePanel.setName("treePanel");
        moTree = treePanel.getTree();
        // The root is hidden and handles are shown, so the root's child groups appear as the
        // top-level nodes.
        moTree.setRootVisible(false);
        moTree.setShowsRootHandles(true);
        return treePanel;
    }

    /**
     * Uses the selected portfolio's parameter for each group. When both flags are true,
     * diversified takes precedence over lever for both icon and colour.
     */
    private class UdGroupRenderer implements JMoTreeBuilder.ItemRenderer
    {
        @Override
        public ImageIcon getIcon(final ManagedObject groupMo, final boolean selected, final boolean expanded, final boolean leaf)
        {
            ManagedObject paramMo = findParamMo(groupMo);
            if (paramMo != null)
            {
                // Boolean.TRUE.equals treats a null flag the same as false.
                if (Boolean.TRUE.equals(paramMo.get(AttrUdgroupParamType.IS_DIVERSIFIED)))
                {
                    return leaf ? GROUP_DIVERSIFIED_ICON : GROUP_PARENT_DIVERSIFIED_ICON;
                }
                else if (Boolean.TRUE.equals(paramMo.get(AttrUdgroupParamType.IS_LEVER)))
                {
                    return leaf ? GROUP_LEVER_ICON : GROUP_PARENT_LEVER_ICON;
                }
            }
            return leaf ? GROUP_ICON : GROUP_PARENT_ICON;
        }

        @Override
        public @Nullable Font getFont(final Font defaultFont, final ManagedObject groupMo, final boolean selected, final boolean expanded, final boolean leaf)
        {
            // Returns null for every group, so no font override is supplied.
            return null;
        }

        @Override
        public Color getTextColor(final ManagedObject groupMo, final boolean selected, final boolean expanded, final boolean leaf)
        {
            ManagedObject paramMo = findParamMo(groupMo);
            if (paramMo != null)
            {
                if (Boolean.TRUE.equals(paramMo.get(AttrUdgroupParamType.IS_DIVERSIFIED)))
                {
                    return Color.PINK.darker();
                }
                else if (Boolean.TRUE.equals(paramMo.get(AttrUdgroupParamType.IS_LEVER)))
                {
                    return Color.GREEN.darker();
                }
            }
            // The selection colour applies only to unflagged groups; flagged groups keep their
            // colour even when selected.
            if (selected)
            {
                return Color.WHITE;
            }
            return Color.BLACK;
        }
    }

    /**
     * The editors come from one factory bound to moSet and selectionHandler, so they show and edit
     * whichever AttrUdgroupParamType object is currently selected.
     */
    private @NotNull JPanel createPropertiesPanel()
    {
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        final JMoComboBox currencyCombo = createCurrencyCombo(editorFactory);
        final JMoCheckBox diversifiedChk = (JMoCheckBox) editorFactory.getEditor(AttrUdgroupParamType.IS_DIVERSIFIED);
        final JMoCheckBox leverChk = (JMoCheckBox) editorFactory.getEditor(AttrUdgroupParamType.IS_LEVER);
        
        // Wires the mutual enabling between the two checkboxes and the combo before they are
        // placed in the panel.
        addPropertiesPanelListeners(currencyCombo, diversifiedChk, leverChk);
        
        final JPanel propertiesPanel = new JPanel(new GridBagLayout());
        propertiesPanel.add(diversifiedChk, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // The left inset of 25 pixels indents the currency combo under the diversified checkbox it
        // depends on.
        propertiesPanel.add(currencyCombo, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 25, 5, 5), 0, 0));
        propertiesPanel.add(leverChk, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // The glue takes all remaining height, so the editors stay at the top.
        propertiesPanel.add(Box.createGlue(), new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        propertiesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("properties")));
        return propertiesPanel;
    }

    /**
     * Offers the empty entry plus only those currencies that have a loaded lever instrument. A
     * choice in the combo becomes a TCurrencyType selection in selectionHandler, and the listener
     * in addPropertiesPanelListeners turns it into the parameter's ATINS_ID.
     */
    private JMoComboBox createCurrencyCombo(@NotNull final JMoEditorFactory editorFactory)
    {
        final JMoComboBox currencyCombo = editorFactory
                .getSelectionComboBox(TCurrencyType.ID, currencyMo -> currencyMo == null || isTechnicalCurrency(currencyMo), true,
                        new SelectionChange.Default(TCurrencyType.INSTANCE, selectionHandler));
        // The natural width is clamped to 80–250 pixels. For example, 300 becomes 250, 60 becomes
        // 80, and 150 stays 150.
        int width = currencyCombo.adjustSize().width;
        width = Math.min(width, 250);
        width = Math.max(width, 80);
        final Dimension computedSize = new Dimension(width, 20);
        currencyCombo.setMinimumSize(computedSize);
        currencyCombo.setPreferredSize(computedSize);
        // Starts disabled. Only the diversified checkbox listener enables it.
        currencyCombo.setEnabled(false);
        return currencyCombo;
    }
    
    /**
     * Selecting a tree group selects its parameter, creating it if missing, so the property
     * editors bind to it. With no parameter (read-only mode or no portfolio selected), the
     * parameter selection is cleared instead.
     */
    private void addSelectionPanelListeners()
    {
        selectionHandler.addListener(UdGroupType.INSTANCE, (MoSingleSelectionListener) groupMo -> {
            final ManagedObject paramMo = getOrCreateParamMo(groupMo);
            if (paramMo == null)
            {
                selectionHandler.clearSelection(AttrUdgroupParamType.INSTANCE);
            }
            else
            {
                selectionHandler.select(paramMo);
            }
        });   
    }

    private void addPropertiesPanelListeners(@NotNull final JMoComboBox currencyCombo, @NotNull final JMoCheckBox diversifiedChk, @NotNull final JMoCheckBox leverChk)
    {
        // Stores the ID of the first lever instrument in the chosen currency. Choosing no
        // currency, or a currency with no such instrument, stores null.
        selectionHandler.addListener(TCurrencyType.INSTANCE, (MoSingleSelectionListener) currencyMo -> {
            if (isRightReadOnly)
            {
                return;
            }
            // The target is the parameter of the last selected group. If that group has no
            // parameter yet, nothing is written.
            final ManagedObject paramMo = findParamMo(selectionHandler.getLastSelectedMo(UdGroupType.INSTANCE));
            if (paramMo != null)
            {
                moSet.update(paramMo.getKey(), AttrUdgroupParamType.ATINS_ID, getInstrId(currencyMo));
            }
        });
        
        // Shows the group's stored currency, or clears the combo when there is no parameter or the
        // stored instrument is not loaded.
        selectionHandler.addListener(UdGroupType.INSTANCE, (MoSingleSelectionListener) groupMo -> {
            ManagedObject currencyMo = null;
            final ManagedObject paramMo = findParamMo(groupMo);
            if (paramMo != null)
            {
                currencyMo = getCurrencyMo(paramMo.get(AttrUdgroupParamType.ATINS_ID));
            }
            currencyCombo.setSelectedItem(currencyMo);
        });
        
        // The currency is enabled only while diversified is checked, and lever only while it is
        // unchecked. The repaint refreshes the renderer's icons and colours.
        diversifiedChk.addItemListener(e -> {
            currencyCombo.setEnabled(diversifiedChk.isSelected() && !isRightReadOnly);
            leverChk.setEnabled(!diversifiedChk.isSelected() && !isRightReadOnly);
            moTree.repaint();
        });
        
        // Mirrors the diversified rule: while lever is checked, diversified cannot be checked.
        leverChk.addItemListener(e -> {
            diversifiedChk.setEnabled(!leverChk.isSelected() && !isRightReadOnly);
            moTree.repaint();
        });
        
        // Recomputes both checkboxes whenever the selected parameter changes. A null parameter
        // disables both.
        selectionHandler.addListener(AttrUdgroupParamType.INSTANCE, (MoSingleSelectionListener) paramMo ->
        {
            leverChk.setEnabled(isLeverEnabled(paramMo) && !isRightReadOnly);
            diversifiedChk.setEnabled(isDiversifiedEnabled(paramMo) && !isRightReadOnly);
        });
    }
    
    /**
     * An already-lever parameter stays enabled so it can be unchecked, and a diversified one
     * blocks lever. For example, if group A is lever for portfolio 7 and group B is unflagged, B's
     * lever box is disabled. Only parameters currently in moSet are counted, meaning those loaded
     * for the selected segmentation and portfolio plus any created since.
     */
    private boolean isLeverEnabled(@Nullable final ManagedObject paramMo)
    {
        if (paramMo == null)
        {
            return false;
        }
        if (Boolean.TRUE.equals(paramMo.get(AttrUdgroupParamType.IS_LEVER)))
        {
            return true;
        }
        else if (Boolean.TRUE.equals(paramMo.get(AttrUdgroupParamType.IS_DIVERSIFIED)))
        {
            return false;
        }
        // Any other lever parameter of the same portfolio blocks this one, so at most one lever
        // can be set through this editor.
        MoList paramMos = moSet.find(AttrUdgroupParamType.INSTANCE, AttrUdgroupParamType.ATPTF_ID, paramMo.get(AttrUdgroupParamType.ATPTF_ID));
        for (ManagedObject param : paramMos)
        {
            if (Boolean.TRUE.equals(param.get(AttrUdgroupParamType.IS_LEVER)))
            {
                return false;
            }
        }
        return checkHierarchy(paramMo);
    }
    
    /**
     * Stays enabled while already diversified. Otherwise it requires that the parameter is not
     * lever and that no ancestor or descendant group is flagged. Unlike lever, several groups may
     * be diversified as long as they are in separate branches.
     */
    private boolean isDiversifiedEnabled(@Nullable final ManagedObject paramMo)
    {
        return paramMo != null && (Boolean.TRUE.equals(paramMo.get(AttrUdgroupParamType.IS_DIVERSIFIED)) || 
                !Boolean.TRUE.equals(paramMo.get(AttrUdgroupParamType.IS_LEVER)) && checkHierarchy(paramMo));
    }
    
    // True when no ancestor or descendant group of the param's group is already lever or diversified
    private boolean checkHierarchy(@NotNull final ManagedObject paramMo)
    {
        // A one-element array lets the lambda record its result, because captured locals must be
        // effectively final.
        final boolean[] state = {true};
        final Integer portfId = paramMo.get(AttrUdgroupParamType.ATPTF_ID);
        final ManagedObject groupMo = MoLinkUtils.findTargetMo(paramMo, AttrUdgroupParamType.USER_DEFINED_GROUP_ID, moSet);
        final Predicate<HierarchyManager.Node> nodePredicate = node ->
        {
            // Looks up parameters by the checked parameter's own portfolio ID, not by the current
            // portfolio selection.
            final ManagedObject nodeMo = findParamMo(node.getMo(), portfId);
            if (nodeMo != null && (Boolean.TRUE.equals(nodeMo.get(AttrUdgroupParamType.IS_LEVER)) || Boolean.TRUE.equals(nodeMo.get(AttrUdgroupParamType.IS_DIVERSIFIED))))
            {
                // The first flagged node clears the state, and returning false reports that node
                // to the walk.
                state[0] = false;
                return false;
            }
            return true;
        };
        hierarchyManager.processParents(hierarchyManager.findNode(groupMo.getKey()), nodePredicate);
        // Descendants are only walked when no ancestor was flagged.
        if (state[0])
        {
            hierarchyManager.processChildren(hierarchyManager.findNode(groupMo.getKey()), nodePredicate);
        }
        return state[0];
    }
    
    /**
     * Only looks up the parameter and never creates one; the portfolio is passed explicitly rather
     * than read from the selection.
     */
    private ManagedObject findParamMo(@NotNull final ManagedObject groupMo, final Integer portfId)
    {
        final Key parentParamKey = KeyBuilder.init(AttrUdgroupParamType.INSTANCE).set(AttrUdgroupParamType.ATPTF_ID, portfId).
                set(AttrUdgroupParamType.UD_SEGMENT_ID, groupMo.get(UdGroupType.UD_SEGMENT_ID)).
                set(AttrUdgroupParamType.USER_DEFINED_GROUP_ID, groupMo.get(UdGroupType.ID)).getKey();
        return moSet.findMo(parentParamKey);
    }

    /**
     * Maps an instrument ID to its currency through the instrument's CURRENCY_ID link. Returns
     * null for a null ID or an instrument absent from moSet.
     */
    private @Nullable ManagedObject getCurrencyMo(@Nullable final Integer instrId)
    {
        if (instrId == null)
        {
            return null;
        }
        MoList instruments = moSet.find(ATTRInstrumentType.INSTANCE, ATTRInstrumentType.ID, instrId);
        if (instruments.isEmpty())
        {
            return null;
        }
        final ManagedObject instrMo = instruments.getFirstOrNull();
        return MoLinkUtils.findTargetMo(instrMo, ATTRInstrumentType.CURRENCY_ID, moSet);
    }

    /**
     * The inverse of getCurrencyMo. When several lever instruments share the currency, the first
     * one found is used, so a currency always maps to the same instrument within one load.
     */
    private @Nullable Integer getInstrId(@Nullable final ManagedObject currencyMo)
    {
        if (currencyMo == null)
        {
            return null;
        }
        MoList instruments = moSet.find(ATTRInstrumentType.INSTANCE, ATTRInstrumentType.CURRENCY_ID, currencyMo.get(TCurrencyType.ID));
        if (instruments.isEmpty())
        {
            return null;
        }
        final ManagedObject instrMo = instruments.getFirstOrNull();
        return instrMo.get(ATTRInstrumentType.ID);
    }

    /**
     * Scans all loaded lever instruments for each currency the combo tests, returning at the first
     * match.
     */
    private boolean isTechnicalCurrency(@NotNull final ManagedObject currencyMo)
    {
        final List<ManagedObject> attrInstrs = moSet.getAll(ATTRInstrumentType.INSTANCE);
        for (final ManagedObject instrMo : attrInstrs)
        {
            if (currencyMo.get(TCurrencyType.ID).equals(instrMo.get(ATTRInstrumentType.CURRENCY_ID)))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * First empties all four segmentation types, then reloads them for the segment: its groups and
     * their labels, hierarchy rows whose ancestor belongs to the segment, and the parameters for
     * this portfolio and segment.
     */
    private void resetSegmentationObjectTypes(@Nullable final ManagedObject selectedSegmentMo, @NotNull final ManagedObject selectedPortfMo)
    {
        moSet.reset(SEGM_OBJECT_TYPES,  Collections.emptyList());
        if (selectedSegmentMo != null)
        {
            final Integer segmentId = selectedSegmentMo.get(UdSegmentType.ID);
            final Integer portfId = selectedPortfMo.get(PortfolioType.ID);
            List<ManagedObject> segmentationMos = moAccess.runQueries(moAccess.startQuery(UdGroupType.INSTANCE, equal(UdGroupType.UD_SEGMENT_ID, segmentId)).selectAll(),
                    moAccess.startQuery(UdGroupLgType.INSTANCE, and(equal(UdGroupType.UD_SEGMENT_ID, segmentId),equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID)))
                    .selectAll(),
                    moAccess.startQuery(UdHierarchyType.INSTANCE, and(equal(UdGroupType.UD_SEGMENT_ID, segmentId),equal(UdHierarchyType.ANCESTOR_ID, UdGroupType.ID)))
                    .selectAll(),
                    moAccess.startQuery(AttrUdgroupParamType.INSTANCE, and(equal(AttrUdgroupParamType.ATPTF_ID, portfId), equal(AttrUdgroupParamType.UD_SEGMENT_ID, segmentId)))
                    .selectAll()
                    );
            moSet.reset(SEGM_OBJECT_TYPES, segmentationMos);
        }
    }
    
    /**
     * Returns null when no group is given or no portfolio has been selected yet.
     */
    private @Nullable Key findParamMoKey(@Nullable final ManagedObject groupMo)
    {
        if (groupMo == null)
        {
            return null;
        }
        final ManagedObject selectedPtfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (selectedPtfMo == null)
        {
            return null;
        }
        return getParamGroupKey(groupMo, selectedPtfMo);
    }

    /**
     * The key is the triple portfolio, segment, group. For example, portfolio 7 and group 15 of
     * segment 3 give the key (7, 3, 15).
     */
    private Key getParamGroupKey(@NotNull final ManagedObject groupMo, @NotNull final ManagedObject portfMo)
    {
        return KeyBuilder.init(AttrUdgroupParamType.INSTANCE).
                set(AttrUdgroupParamType.ATPTF_ID, portfMo.get(PortfolioType.ID)).
                set(AttrUdgroupParamType.UD_SEGMENT_ID, groupMo.get(UdGroupType.UD_SEGMENT_ID)).
                set(AttrUdgroupParamType.USER_DEFINED_GROUP_ID, groupMo.get(UdGroupType.ID)).getKey();
    }

    /**
     * Never creates a parameter, so the renderer shows plain icons for groups that have none.
     */
    private @Nullable ManagedObject findParamMo(final ManagedObject groupMo)
    {
        final Key paramKey = findParamMoKey(groupMo);
        if (paramKey == null)
        {
            return null;
        }
        return moSet.findMo(paramKey);
    }
    
    /**
     * In read-only mode this returns null even when a parameter exists, so selecting a group
     * clears the parameter selection and the editors stay disabled. A new parameter has only its
     * key set; the editors fill in the flags.
     */
    private @Nullable ManagedObject getOrCreateParamMo(final ManagedObject groupMo)
    {
        if (isRightReadOnly)
        {
            return null;
        }
        final Key paramKey = findParamMoKey(groupMo);
        if (paramKey == null)
        {
            return null;
        }
        ManagedObject paramMo = moSet.findMo(paramKey);
        if (paramMo != null)
        {
            return paramMo;
        }
        // Created through moSet, so the new object counts as a change until commit or cleanup.
        paramMo = moSet.create(paramKey);
        return paramMo;
    }

    private ManagedObject getRootUdGroup(@Nullable final ManagedObject selectedSegmentMo)
    {
        if (selectedSegmentMo == null)
        {
            // Placeholder root while no segmentation is selected
            ManagedObject mo = ManagedObjectBuilder.init(UdGroupType.INSTANCE).set(UdGroupType.ID, -10).set(UdGroupType.EXT_NAME, "no segmentation").getMo();
            // Replaces every UdGroup in moSet, leaving the placeholder as the only group.
            moSet.reset(new ObjectType[]{UdGroupType.INSTANCE}, Collections.singletonList(mo));
            return mo;
        }
        // A segment's root group is looked up by the segment ID; null if that group is not loaded.
        return moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, selectedSegmentMo.get(UdSegmentType.ID)));
    }

    /**
     * Shares the cleanup step with checkModifications, so calling it may delete parameters from
     * moSet.
     */
    @Override
    public boolean isModified()
    {
        if (moSet == null)
        {
            return false;
        }
        deleteEmptyParams();
        return moSet.containsChanges();
    }

    /**
     * After this, isModified reports false and reload is needed before the panel is used again.
     */
    @Override
    public void reset()
    {
        removeAll();
        moSet = null;
    }

    /**
     * Order matters: the new handler must exist before createLayout binds widgets to it, and
     * addCustomChecks needs the hierarchyManager created during createLayout.
     */
    @Override
    public void reload()
    {
        removeAll();
        selectionHandler = new MoSelectionHandler();
        loadData();
        statusProvider = new MoSetStatusHandler(moSet, new ObjectType[]{AttrUdgroupParamType.INSTANCE}, descriptionHandler);
        createLayout();
        addCustomChecks();
        addSelectionPanelListeners();
    }

    /**
     * Any failed check shows its messages and refuses the save. Otherwise the impact dialog
     * applies moSet's changes, and its result decides the return value, which checkModifications
     * relies on.
     */
    @Override
    public boolean commit()
    {
        statusProvider.refresh();
        if (statusProvider.hasMessages())
        {
            JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), moAccess.getDescriptionHandler(), this).
                    withTitle(ATRResource.getString("segm.param.error")).get().showDialog();
            return false;
        }
        return ResultImpactDialog.init(moAccess, this, ResultImpactDialog.applyChangesFunctor(moAccess, moSet), ResultImpactDialog.Mode.SCREEN_DATA_CHANGES).
                withImpactRetriever(new MoSetImpactVisitor(moSet)).showDialog(false);
        
    }
    
    /**
     * Only parameters whose two flags are both explicitly false are deleted. A parameter with a
     * null flag is kept, and nothing is deleted in read-only mode.
     */
    private void deleteEmptyParams()
    {
        if (isRightReadOnly)
        {
            return;
        }
        final List<ManagedObject> params = moSet.getAll(AttrUdgroupParamType.INSTANCE);
        for (final ManagedObject paramMo : params)
        {
            if (Boolean.FALSE.equals(paramMo.get(AttrUdgroupParamType.IS_DIVERSIFIED)) && Boolean.FALSE.equals(paramMo.get(AttrUdgroupParamType.IS_LEVER)))
            {
                moSet.delete(paramMo.getKey());
            }
        }
    }
}
