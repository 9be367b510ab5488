/*
 * Builds a read-only dashboard that shows, for a chosen date, the results of instrument check
 * templates as a tree of folder, template, rule type and rule lines. On construction the panel
 * loads folders, templates, rule types and category types into one shared MoSet, then builds the
 * tree table over it. Pressing View runs a read operation for the date, turns its templates,
 * results and per-rule issue counts into in-memory lines of the nested graphical type, swaps them
 * into the MoSet and rebuilds the hierarchy from their parent links. A selection listener maps
 * each selected line back to the real template or rule, so the toolbar and popup actions can act
 * on it.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.instrument.settings.actions.InstrumentCheckTemplateOpenAction;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.hierarchy.StringifierSorter;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.checks.operations.ReadInstrumentCheckRulesOperationContext;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckCategoryTypeType;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckRuleTypeType;
import com.brabetor.metamodel.instrument.checks.utils.RuleIdAndTemplateResultId;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckTemplateResultType;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Read-only panel. Its state comes alive only after the first View: until then the graphical lists
 * are null and the tree holds only the root.
 */
public class InstrumentCheckResultsDashboardPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;

    /**
     * Shared store of real and graphical objects. The hierarchy manager, tree table, stringifiers,
     * selection listener and Excel export all resolve links against this one set, so it must hold
     * every link target before the tree renders.
     */
    private MoSet moSet;

    private JTreeTableScrollPane treeTable;

    private DefaultHierarchyManager hierarchyManager;

    private final MoSelectionHandler selectionHandler;

    /**
     * Static, so the counter is shared by all instances and never reset; each line built in any
     * view gets a fresh key, and ids keep growing across views.
     */
    private static int currentLineId = 0;

    private GUIDateComboBox dateComboBox;

    /**
     * Lines held back from the tree: templates without a result for the date, and folders used
     * only by such templates. Shown only when the show-all checkbox is ticked.
     */
    private MoList graphicalMosNotDisplayed;

    /**
     * Lines shown after each View: templates with a result, their rule type and rule lines, and
     * every folder on the path to them.
     */
    private MoList graphicalMosDisplayed;

    private JCheckBox showAllTemplatesCheckBox;


    /**
     * Order matters: the table and hierarchy are built over moSet, so loadData must fill it first,
     * and the listener is attached once the selection handler exists.
     */
    InstrumentCheckResultsDashboardPanel(MoAccess moAccess){
        super();
        this.moAccess = moAccess;
        selectionHandler = new MoSelectionHandler();

        loadData();
        createLayout();
        initListeners();
    }

    /**
     * The dashboard edits nothing, so it never reports changes and has nothing to commit.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    /**
     * Templates are read with only name and folder, enough for the stringifiers and folder lookup;
     * rule and category types come from their initial objects, not from a query, and are the
     * targets of RULE_TYPE_ID links and the static/dynamic label.
     */
    @Override
    protected void loadData() {
        moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(moAccess.startQuery(FolderType.INSTANCE).selectAll().execute())
                .addAll(moAccess.startQuery(InstrumentCheckTemplateType.INSTANCE)
                        .select(InstrumentCheckTemplateType.NAME)
                        .select(InstrumentCheckTemplateType.FOLDER_ID)
                        .execute())
                .addAll(TInstrumentCheckRuleTypeType.INSTANCE.getInitialMos())
                .addAll(TInstrumentCheckCategoryTypeType.INSTANCE.getInitialMos())
                .getMoSet();
    }

    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());
        add(createSelectionPanel(), BorderLayout.NORTH);
        add(createTablePanel(), BorderLayout.CENTER);
    }

    HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.INSTRUMENT_DATA_CHECKS.getModuleName());
    }

    private void initListeners() {
        // Translates a selected dashboard line into a selection of the real object. A template
        // line selects its template; a rule line selects its rule and then walks PARENT_ID twice
        // (rule, rule type, template) to select the owning template; folder and rule type lines
        // clear both. A null selection clears only the template selection.
        selectionHandler.addListener(GraphicalInstrumentCheckResultsDashboardType.INSTANCE, (MoSingleSelectionListener) mo -> {

            ManagedObject graphicalTemplateMo = null;
            if (mo != null) {
                if (mo.get(GraphicalInstrumentCheckResultsDashboardType.TEMPLATE_ID) != null) {
                    graphicalTemplateMo = mo;
                }
                // Rule lines always sit two levels under a template line, as built by
                // createGraphicalRuleMos, which is why two parent hops reach the template.
                if (mo.get(GraphicalInstrumentCheckResultsDashboardType.RULE_ID) != null) {
                    ManagedObject ruleMo = MoLinkUtils.findTargetMo(mo, GraphicalInstrumentCheckResultsDashboardType.RULE_ID, moSet);
                    selectionHandler.select(ruleMo);
                    ManagedObject graphicalRuleTypeMo = MoLinkUtils.findTargetMo(mo, GraphicalInstrumentCheckResultsDashboardType.PARENT_ID, moSet);
                    graphicalTemplateMo = MoLinkUtils.findTargetMo(graphicalRuleTypeMo, GraphicalInstrumentCheckResultsDashboardType.PARENT_ID, moSet);
                } else {
                    selectionHandler.clearSelection(InstrumentCheckRuleXmlType.INSTANCE);
                }
            }
            if (graphicalTemplateMo != null) {
                ManagedObject targetMo = MoLinkUtils.findTargetMo(graphicalTemplateMo, GraphicalInstrumentCheckResultsDashboardType.TEMPLATE_ID, moSet);
                selectionHandler.select(targetMo);
            } else {
                selectionHandler.clearSelection(InstrumentCheckTemplateType.INSTANCE);
            }

        });
    }


    private JPanel createSelectionPanel() {
        //create view button
        JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        viewButton.setEnabled(false);
        viewButton.setName("viewButton");
        //create date combo
        dateComboBox = new GUIDateComboBox();
        dateComboBox.setName("date");
        // View stays disabled until the combo holds a non-null date, so view is never called with
        // a null date from here.
        dateComboBox.addActionListener(e -> viewButton.setEnabled(dateComboBox.getDate() != null));
        //view button listener
        viewButton.addActionListener(e -> view(dateComboBox.getDate()));

        return GUIGridPanelBuilder.init().addWithResourceLabel("Date", dateComboBox)
                .add(GUIGridPanelBuilder.initAnchorRight()
                        .add(viewButton)
                        .getFilledPanel())
                .getFilledPanel(ATRResource.getString("Selection"));
    }


    private JPanel createTablePanel() {
        MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
        // Root-level lines are ordered by the type stringifier; lines below are ordered by the
        // custom sorter, and the tree is built from the root returned by createRootAssociations.
        hierarchyManager = (DefaultHierarchyManager) HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, GraphicalInstrumentCheckResultsDashboardType.ID)
                .registerSorter(HierarchyRootType.INSTANCE, StringifierSorter.init(moSet, TypeStringifiers.getStringifier(GraphicalInstrumentCheckResultsDashboardType.INSTANCE)))
                .declare(GraphicalInstrumentCheckResultsDashboardType.ID, GraphicalInstrumentCheckResultsDashboardType.PARENT_ID)
                .registerSorter(GraphicalInstrumentCheckResultsDashboardType.INSTANCE, new HierarchyManagerBuilder.Sorter() {
                    @Override
                    public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
                        Arrays.sort(nodes, this::compareNode);
                    }

                    // Order: folder lines before any other line; two rule type lines by rule type
                    // id; everything else by displayed text, case-insensitive, null text first.
                    // Example: folder "Zeta" precedes template "Alpha", while templates "beta" and
                    // "Alpha" sort as Alpha, beta.
                    int compareNode(HierarchyManager.Node node1, HierarchyManager.Node node2) {
                        MoStringifier stringifier = TypeStringifiers.getStringifier(GraphicalInstrumentCheckResultsDashboardType.INSTANCE);
                        ManagedObject mo1 = node1.getMo();
                        ManagedObject mo2 = node2.getMo();
                        if (mo1.get(GraphicalInstrumentCheckResultsDashboardType.FOLDER_ID) != null && mo2.get(GraphicalInstrumentCheckResultsDashboardType.FOLDER_ID) == null) {
                            return -1;
                        }
                        if (mo1.get(GraphicalInstrumentCheckResultsDashboardType.FOLDER_ID) == null && mo2.get(GraphicalInstrumentCheckResultsDashboardType.FOLDER_ID) != null) {
                            return 1;
                        }
                        if (mo1.get(GraphicalInstrumentCheckResultsDashboardType.RULE_TYPE_ID) != null && mo2.get(GraphicalInstrumentCheckResultsDashboardType.RULE_TYPE_ID) != null) {
                            return mo1.get(GraphicalInstrumentCheckResultsDashboardType.RULE_TYPE_ID).compareTo(mo2.get(GraphicalInstrumentCheckResultsDashboardType.RULE_TYPE_ID));
                        }

                        String string1 = getStringFromNode(node1, stringifier);
                        String string2 = getStringFromNode(node2, stringifier);

                        if (string1 == null) {
                            return string2 == null ? 0 : -1;
                        } else if (string2 == null) {
                            return 1;
                        }

                        return string1.compareToIgnoreCase(string2);
                    }

                    @Override
                    public void clearCache() {
                        // nothing to cache
                    }

                    // Text comes from the stringifier registered for the graphical type, so it
                    // matches the label shown in the ID column.
                    String getStringFromNode(Object o1, MoStringifier stringifier) {
                        ManagedObject mo1 = ((HierarchyManager.Node) o1).getMo();
                        return stringifier.toString(mo1, moSet);
                    }
                })
                .get(createRootAssociations());

        treeTable = JMoTreeTableBuilder
                .init(moSet, hierarchyManager, GraphicalInstrumentCheckResultsDashboardType.INSTANCE, false, descriptionHandler, selectionHandler)
                .useObjectTypeRenderer(GraphicalInstrumentCheckResultsDashboardType.INSTANCE, new InstrumentCheckResultsDashboardItemRenderer())
                .addColumn(GraphicalInstrumentCheckResultsDashboardType.ID)
                .addIconColumn(ATRResource.getString("status"), ATRResource.getString("status"), new IconConverter() {
                    // Only template lines get a status icon: IS_OK true shows the active icon,
                    // false the warning icon, and null (template never run for the date) the
                    // not-launched icon. Folder, rule type and rule lines get none.
                    @Override
                    public ImageIcon toIcon(ManagedObject mo) {
                        if (mo.get(GraphicalInstrumentCheckResultsDashboardType.TEMPLATE_ID) != null) {
                            Boolean isOk = mo.get(GraphicalInstrumentCheckResultsDashboardType.IS_OK);
                            if (isOk != null) {
                                return isOk ? IconsResource.getImageIcon("icon.activate") : IconsResource.getImageIcon("warning.icon");
                            }
                            return IconsResource.getImageIcon("icon.notLaunched");
                        }
                        return null;
                    }

                    @Override
                    public MoStringifier getStringifier() {
                        // Text counterpart of the icon, following the same three cases and
                        // returning null for non-template lines.
                        return (mo, moSet) -> {
                            if (mo.get(GraphicalInstrumentCheckResultsDashboardType.TEMPLATE_ID) != null) {
                                Boolean isOk = mo.get(GraphicalInstrumentCheckResultsDashboardType.IS_OK);
                                if (isOk != null) {
                                    return isOk ? ATRResource.getString("Ok") : ATRResource.getString("warning");
                                }
                                return ATRResource.getString("check.not.launched");
                            }
                            return null;
                        };
                    }
                })
                .setCurrentColumnAlign(SwingConstants.CENTER)
                .addColumn(GraphicalInstrumentCheckResultsDashboardType.CHECKED_INSTRUMENTS_COUNT)
                .addColumn(GraphicalInstrumentCheckResultsDashboardType.ISSUES_NUMBER)
                .addColumn(GraphicalInstrumentCheckResultsDashboardType.LAST_EXECUTION_DATE)
                .setCurrentColumnAlign(SwingConstants.CENTER)
                .getTreeTableWithFixedLeft();

        JMoTreeTable rightTable = treeTable.getRightTable();
        final JMoTreeTable leftTable = treeTable.getLeftTable();

        // Column widths in the fixed left table and in the right table; the last right column is
        // addressed by count so it follows the number of added columns.
        TableUtils.resizeColumn(leftTable, 0, 300);
        TableUtils.resizeColumn(rightTable, 1, 125);
        TableUtils.resizeColumn(rightTable, rightTable.getColumnCount() - 1, 125);

        Action templateAction = InstrumentCheckTemplateOpenAction.create(selectionHandler, moAccess);
        // The date is read lazily through the supplier, so the action uses whatever date the combo
        // holds when it runs, which may differ from the last viewed date.
        Action templateResultsAction = InstrumentCheckTemplateResultsOpenAction.create(selectionHandler, moAccess, () -> dateComboBox.getDate());

        showAllTemplatesCheckBox = new JCheckBox(ATRResource.getString("instrumentCheckResultsDashboard.showAllTemplates"));
        showAllTemplatesCheckBox.setName("showAllTemplates");
        // Disabled until the first View, since before that both graphical lists are null and there
        // is nothing to toggle.
        showAllTemplatesCheckBox.setEnabled(false);
        showAllTemplatesCheckBox.setSelected(false);
        showAllTemplatesCheckBox.addActionListener(e -> {
            // Rebuilds the visible lines from scratch: always the displayed list, plus the
            // held-back list when ticked. Both lists come from the last View, so toggling never
            // re-runs the read operation.
            MoList graphicalMosToDisplay = new MoList();
            if (graphicalMosDisplayed != null)
                graphicalMosToDisplay.addAll(graphicalMosDisplayed);
            if (showAllTemplatesCheckBox.isSelected() && graphicalMosNotDisplayed != null) {
                graphicalMosToDisplay.addAll(graphicalMosNotDisplayed);
            }
            moSet.reset(GraphicalInstrumentCheckResultsDashboardType.INSTANCE, graphicalMosToDisplay);
            // Root associations must be rebuilt after the reset because root membership depends on
            // which lines now have a null PARENT_ID.
            hierarchyManager.init(createRootAssociations());
            hierarchyManager.reset();
            treeTable.getRightTable().revalidate();
            treeTable.getLeftTable().revalidate();
            expandPathToTemplateLevel(graphicalMosToDisplay);
        });

        // create toolbar
        JToolBar toolBar = createToolBar(templateAction, templateResultsAction, showAllTemplatesCheckBox);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(treeTable, BorderLayout.CENTER);

        setPopUpMenu(templateAction, templateResultsAction);

        return panel;
    }

    private JToolBar createToolBar(Action templateAction, Action templateResultsAction, JCheckBox showAllTemplatesCheckBox) {
        // Starts from the tree table's own toolbar and appends the template actions and the
        // checkbox.
        JToolBar toolBar = treeTable.getDefaultTreeToolBar();
        toolBar.addSeparator();

        toolBar.add(templateAction).setName("templateSettingButton");
        toolBar.add(templateResultsAction).setName("templateResultsButton");
        toolBar.addSeparator();
        toolBar.add(showAllTemplatesCheckBox);
        return toolBar;
    }

    private void setPopUpMenu(Action templateAction, Action templateResultsAction) {
        // One popup menu, with expand entries, both template actions and Excel export over moSet,
        // is shared by the right and left tables so right-clicking either side gives the same
        // menu.
        JMoPopupMenu popUpMenu = JMoPopupMenu.getExpandTreeTablePopupMenu(treeTable.getRightTable(),
                null, null, GraphicalInstrumentCheckResultsDashboardType.INSTANCE, null);
        popUpMenu.addSeparator();
        popUpMenu.add(templateAction);
        popUpMenu.add(templateResultsAction);
        popUpMenu.addSeparator();

        ExcelSupportBuilder.addExcelSupportToJMo(treeTable, popUpMenu, false, moSet);

        treeTable.getRightTable().setPopupMenu(popUpMenu);
        treeTable.getLeftTable().setPopupMenu(popUpMenu);
    }

    /**
     * Replaces any previous root with a single new root, then links every graphical line whose
     * PARENT_ID is null to it, replacing all earlier associations. Lines with a parent hang from
     * it through the PARENT_ID declaration, so only top-level lines, folders with no parent
     * folder, need associations. Must be re-run after every change to the graphical lines.
     */
    private ManagedObject createRootAssociations() {
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        // init root
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        List<ManagedObject> moToAdd = new ArrayList<>();
        List<ManagedObject> nodeMos = moSet.getAll(GraphicalInstrumentCheckResultsDashboardType.INSTANCE,
                new IsNullFilter(GraphicalInstrumentCheckResultsDashboardType.PARENT_ID));
        for (ManagedObject nodeMo : nodeMos) {
            ManagedObject associationMo = HierarchyAssocType.createAssociation(nodeMo.get(GraphicalInstrumentCheckResultsDashboardType.ID), rootMo);
            moToAdd.add(associationMo);
        }
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);

        return rootMo;
    }


    private void view(Date date) {
        // A new view holds back templates without results again, so the checkbox is reset to
        // unticked to match what will be shown.
        showAllTemplatesCheckBox.setSelected(false);
        showAllTemplatesCheckBox.setEnabled(true);
        // run operation
        ReadInstrumentCheckRulesOperationContext readRulesOperationContext = new ReadInstrumentCheckRulesOperationContext(date, new MoOperationErrorCallbackDialog(this));
        // Results are read right after runOperation returns; errors are reported through the
        // dialog bound to this panel.
        moAccess.runOperation(readRulesOperationContext);
        // get results
        MoList ruleMos = readRulesOperationContext.getRuleMos();
        MoList templateMos = readRulesOperationContext.getTemplateMos();
        MoList templateResultMos = readRulesOperationContext.getTemplateResultMos();
        Map<Integer, Integer> resultsNumberByTemplateResultId = readRulesOperationContext.getResultsNumberByTemplateResultId();
        HashMap<RuleIdAndTemplateResultId, Integer> resultsNumberByRuleIdAndTemplateResultId = readRulesOperationContext.getResultsNumberByRuleIdAndTemplateResultId();
        // create graphical objects
        createGraphicalMos(templateResultMos, templateMos, ruleMos, resultsNumberByTemplateResultId, resultsNumberByRuleIdAndTemplateResultId);
        // reset JMo Set
        moSet.reset(GraphicalInstrumentCheckResultsDashboardType.INSTANCE, graphicalMosDisplayed);
        moSet.reset(InstrumentCheckRuleXmlType.INSTANCE, ruleMos);
        // reset hierarchy manager
        hierarchyManager.init(createRootAssociations());
        hierarchyManager.reset();
        // expand nodes
        expandPathToTemplateLevel(graphicalMosDisplayed);
    }

    /**
     * Making each template line visible expands every folder above it, so the tree opens down to
     * template level while rule type and rule lines stay collapsed.
     */
    private void expandPathToTemplateLevel(MoList graphicalMos) {
        for (ManagedObject graphicalMo : graphicalMos) {
            if (graphicalMo.get(GraphicalInstrumentCheckResultsDashboardType.TEMPLATE_ID) != null)
                treeTable.getLeftTable().getTree().ensureVisible(graphicalMo.getKey());
        }
        treeTable.updateUI();
    }

    /**
     * Rebuilds both graphical lists from scratch for one View. For each template it finds the
     * result with a matching template id, gets or builds its folder line, then builds the template
     * line; templates with a result go to the displayed list together with their rule lines, the
     * others to the held-back list.
     */
    private void createGraphicalMos(MoList templateResultMos,
                                    MoList templateMos,
                                    MoList ruleMos,
                                    Map<Integer, Integer> resultsNumberByTemplateResultId,
                                    Map<RuleIdAndTemplateResultId, Integer> resultsNumberByRuleIdAndTemplateResultId) {
        graphicalMosDisplayed = new MoList();
        graphicalMosNotDisplayed = new MoList();
        MoList allFolderMos = moSet.getAll(FolderType.INSTANCE);
        for (ManagedObject templateMo : templateMos) {
            Integer templateId = templateMo.get(InstrumentCheckTemplateType.ID);
            ManagedObject templateResultMo = templateResultMos.findMo(InstrumentCheckTemplateResultType.TEMPLATE_ID, templateId);
            Integer folderId = templateMo.get(InstrumentCheckTemplateType.FOLDER_ID);

            // A template with a result forces its folder chain into the displayed list; one
            // without a result builds missing folders in the held-back list.
            Integer parentId = getGraphicalFolderId(allFolderMos, folderId, templateResultMo == null ? false : true);

            // The folder line is built before the template id is taken, so the template's id is
            // the latest counter value when createGraphicalRuleMos runs; keep this order.
            ManagedObjectBuilder graphicalTemplateMoBuilder = ManagedObjectBuilder.init(KeyBuilder.createSingle(GraphicalInstrumentCheckResultsDashboardType.INSTANCE, ++currentLineId))
                    .set(GraphicalInstrumentCheckResultsDashboardType.PARENT_ID, parentId)
                    .set(GraphicalInstrumentCheckResultsDashboardType.TEMPLATE_ID, templateId);

            if (templateResultMo != null) {
                Integer templateResultId = templateResultMo.get(InstrumentCheckTemplateResultType.ID);
                // Missing count means no issues. Example: result id 12 mapped to 4 gives 4 issues,
                // IS_OK false and the warning status; no entry gives 0 issues and IS_OK true.
                int issuesNumber = resultsNumberByTemplateResultId.get(templateResultId) == null ? 0 : resultsNumberByTemplateResultId.get(templateResultId);
                ManagedObject graphicalTemplateMo = graphicalTemplateMoBuilder
                        .set(GraphicalInstrumentCheckResultsDashboardType.CHECKED_INSTRUMENTS_COUNT, templateResultMo.get(InstrumentCheckTemplateResultType.CHECKED_INSTRUMENTS_COUNT))
                        .set(GraphicalInstrumentCheckResultsDashboardType.ISSUES_NUMBER, issuesNumber)
                        .set(GraphicalInstrumentCheckResultsDashboardType.LAST_EXECUTION_DATE, templateResultMo.get(InstrumentCheckTemplateResultType.RUNNING_DATE))
                        .set(GraphicalInstrumentCheckResultsDashboardType.IS_OK, issuesNumber == 0 ? true : false)
                        .getMo();
                graphicalMosDisplayed.add(graphicalTemplateMo);
                // rules are created only if the template has a result
                createGraphicalRuleMos(templateResultMo, ruleMos, resultsNumberByRuleIdAndTemplateResultId);
            } else {
                // Held-back template lines carry only parent and template links, so IS_OK stays
                // null and the status reads not launched when shown.
                graphicalMosNotDisplayed.add(graphicalTemplateMoBuilder.getMo());
            }

        }
    }

    /**
     * Returns the id of the single graphical line for a folder within the current view, reusing
     * one already built (displayed list first, then held-back) or building it after its parent
     * chain so the parent id exists first. Example: folder B in root folder A, template T1 in B
     * without result builds A (n+1) and B (n+2, parent n+1) held back, then T1 (n+3); a later
     * template in B with a result promotes B and A. Each folder id passed in, and each of its
     * ancestors, must be among the folders loaded by loadData, since the found folder is read
     * directly.
     */
    private Integer getGraphicalFolderId(MoList allFolderMos, Integer folderId, boolean isDisplay) {
        ManagedObject graphicalFolderMo = graphicalMosDisplayed.findMo(GraphicalInstrumentCheckResultsDashboardType.FOLDER_ID, folderId);
        if (graphicalFolderMo == null) {
            graphicalFolderMo = graphicalMosNotDisplayed.findMo(GraphicalInstrumentCheckResultsDashboardType.FOLDER_ID, folderId);
            // A folder first built for a template without a result is promoted here when a later
            // template in it has one; its ancestor folder lines are promoted with it, so the
            // whole chain moves between the lists.
            if (isDisplay && graphicalFolderMo != null) {
                graphicalMosDisplayed.add(graphicalFolderMo);
                graphicalMosNotDisplayed.remove(graphicalFolderMo.getKey());
                ManagedObject promotedFolderMo = allFolderMos.findMo(FolderType.ID, folderId);
                Integer parentFolderId = promotedFolderMo.get(FolderType.PARENT_ID);
                if (parentFolderId != null) {
                    getGraphicalFolderId(allFolderMos, parentFolderId, true);
                }
            }
        }

        // Reached only when no line exists yet for this folder in either list; a folder found in
        // the displayed list is reused as it is even when isDisplay is false.
        if (graphicalFolderMo == null) {
            ManagedObject folderMo = allFolderMos.findMo(FolderType.ID, folderId);
            Integer parentId = folderMo.get(FolderType.PARENT_ID);
            Integer graphicalParentId = null;
            if (parentId != null) {
                // Ancestors get the same isDisplay flag, so a newly built chain lands wholly in
                // one list.
                graphicalParentId = getGraphicalFolderId(allFolderMos, parentId, isDisplay);
            }
            int graphicalId = ++currentLineId;
            graphicalFolderMo = ManagedObjectBuilder.init(KeyBuilder.createSingle(GraphicalInstrumentCheckResultsDashboardType.INSTANCE, graphicalId))
                    .set(GraphicalInstrumentCheckResultsDashboardType.FOLDER_ID, folderId)
                    .set(GraphicalInstrumentCheckResultsDashboardType.PARENT_ID, graphicalParentId)
                    .getMo();
            if (isDisplay) {
                graphicalMosDisplayed.add(graphicalFolderMo);
            } else {
                graphicalMosNotDisplayed.add(graphicalFolderMo);
            }
        }
        return graphicalFolderMo.get(GraphicalInstrumentCheckResultsDashboardType.ID);
    }


    private void createGraphicalRuleMos(ManagedObject templateResultMo, MoList ruleMos, Map<RuleIdAndTemplateResultId, Integer> resultsNumberByRuleIdAndTemplateId) {
        // Relies on the caller having just built the template line with ++currentLineId, so the
        // current counter value is that line's id and becomes the parent of the rule type lines.
        Integer graphicalTemplateLineId = currentLineId;
        Integer checkedInstrumentsCount = templateResultMo.get(InstrumentCheckTemplateResultType.CHECKED_INSTRUMENTS_COUNT);
        Integer templateResultId = templateResultMo.get(InstrumentCheckTemplateResultType.ID);

        Map<Integer, Integer> issueCountByRuleType = new HashMap<>();
        MultiValuesHashMap<Integer, Integer> ruleIdsByRuleTypeIds = new MultiValuesHashMap<>();
        // Groups every rule by rule type and sums, per rule type, the issue counts of rules that
        // have an entry for this template result; only types with at least one such rule get an
        // entry. Example: rules 7 and 8 of type 2 with counts 3 and 0 give type 2 a total of 3.
        for (ManagedObject ruleMo : ruleMos) {
            Integer ruleId = ruleMo.get(InstrumentCheckRuleXmlType.ID);
            Integer ruleTypeId = ruleMo.get(InstrumentCheckRuleXmlType.RULE_TYPE_ID);
            ruleIdsByRuleTypeIds.add(ruleTypeId, ruleId);
            Integer ruleResultNumber = resultsNumberByRuleIdAndTemplateId.get(new RuleIdAndTemplateResultId(ruleId, templateResultId));
            if (ruleResultNumber != null) {
                issueCountByRuleType.put(ruleTypeId, IntegerUtils.add(IntegerUtils.getInt(issueCountByRuleType.get(ruleTypeId)), ruleResultNumber));
            }
        }

        // Walks rule types in their initial order and builds a line only for types that had a
        // result entry; the sorter later orders these lines by rule type id.
        for (ManagedObject ruleTypeMo : TInstrumentCheckRuleTypeType.INSTANCE.getInitialMos()) {
            Integer ruleTypeId = ruleTypeMo.get(TInstrumentCheckRuleTypeType.ID);
            Integer issueNumber = issueCountByRuleType.get(ruleTypeId);
            if (issueNumber != null) {
                int ruleTypeLineId = ++currentLineId;
                ManagedObject graphicalRuleTypeMo = ManagedObjectBuilder.init(KeyBuilder.createSingle(GraphicalInstrumentCheckResultsDashboardType.INSTANCE, ruleTypeLineId))
                        .set(GraphicalInstrumentCheckResultsDashboardType.PARENT_ID, graphicalTemplateLineId)
                        .set(GraphicalInstrumentCheckResultsDashboardType.RULE_TYPE_ID, ruleTypeId)
                        .set(GraphicalInstrumentCheckResultsDashboardType.CHECKED_INSTRUMENTS_COUNT, checkedInstrumentsCount)
                        .set(GraphicalInstrumentCheckResultsDashboardType.ISSUES_NUMBER, issueNumber)
                        .getMo();
                graphicalMosDisplayed.add(graphicalRuleTypeMo);

                // Rule ids that have a result entry for this template result, across all rule
                // types.
                List<Integer> ruleIds = resultsNumberByRuleIdAndTemplateId.keySet()
                        .stream()
                        .filter(ruleIdAndTemplateId -> IntegerUtils.equals(ruleIdAndTemplateId.getTemplateResultId(), templateResultId))
                        .map(RuleIdAndTemplateResultId::getRuleId)
                        .collect(Collectors.toList());

                // Keeps the rules of this rule type that have a result entry for this template
                // result; in the example above both rules 7 and 8 get lines, with 3 and 0 issues.
                MoList filteredRuleMos = ruleMos.filter(new AndFilter(
                        new InMoFilter(InstrumentCheckRuleXmlType.ID, ruleIds),
                        new MoFieldFilter(InstrumentCheckRuleXmlType.RULE_TYPE_ID, ruleTypeId),
                        new InMoFilter(InstrumentCheckRuleXmlType.ID, ruleIdsByRuleTypeIds.get(ruleTypeId))));

                for (ManagedObject filteredRuleMo : filteredRuleMos) {
                    Integer ruleId = filteredRuleMo.get(InstrumentCheckRuleXmlType.ID);
                    // Each rule line gets the template's checked count and its own issue count
                    // from the map; the filter guarantees an entry exists.
                    ManagedObject graphicalRuleMo = ManagedObjectBuilder.init(KeyBuilder.createSingle(GraphicalInstrumentCheckResultsDashboardType.INSTANCE, ++currentLineId))
                            .set(GraphicalInstrumentCheckResultsDashboardType.PARENT_ID, ruleTypeLineId)
                            .set(GraphicalInstrumentCheckResultsDashboardType.RULE_ID, ruleId)
                            .set(GraphicalInstrumentCheckResultsDashboardType.CHECKED_INSTRUMENTS_COUNT, checkedInstrumentsCount)
                            .set(GraphicalInstrumentCheckResultsDashboardType.ISSUES_NUMBER, resultsNumberByRuleIdAndTemplateId.get(new RuleIdAndTemplateResultId(ruleId, templateResultId)))
                            .getMo();
                    graphicalMosDisplayed.add(graphicalRuleMo);
                }
            }
        }
    }

    /**
     * Nested class for ObjectType
     */
    static class GraphicalInstrumentCheckResultsDashboardType {

        /**
         * In-memory type, never stored, describing one dashboard line. Which link is set says what
         * the line is: FOLDER_ID for a folder, TEMPLATE_ID for a template, RULE_TYPE_ID for a rule
         * type group, RULE_ID for a rule.
         */
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GraphicalInstrumentCheckResultsDashboard").setNotInDatabase();

        // the object type
        static final ObjectType INSTANCE = builder.getObjectType();

        /**
         * Line id drawn from currentLineId and used as the key; PARENT_ID links point at it.
         */
        static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

        // It is the id of the parent line (graphical mo). If null, this mo will be at the root level
        static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asLink(INSTANCE);
        // It is the id of the folder related to the line (graphical mo)
        static final LinkField FOLDER_ID = FieldFactory.init(builder, "folderId", "FOLDER_ID").setNullAllowed(false).asLink(FolderType.INSTANCE);
        // It is the id of the template related to the line (graphical mo)
        public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").asLink(InstrumentCheckTemplateType.INSTANCE);
        // It is the id of the rule type related to the line (graphical mo)
        static final LinkField RULE_TYPE_ID = FieldFactory.init(builder, "ruleTypeId", "RULE_TYPE_ID").asLink(TInstrumentCheckRuleTypeType.INSTANCE);
        // It is the id of the rule related to the line (graphical mo)
        public static final LinkField RULE_ID = FieldFactory.init(builder, "ruleId", "RULE_ID").asLink(InstrumentCheckRuleXmlType.INSTANCE);

        /**
         * Set only on template lines that have a result: true when the issue count is 0. Null
         * elsewhere, which the status column reads as not launched.
         */
        static final BooleanField IS_OK = FieldFactory.init(builder, "isOK", "IS_OK").setNullAllowed(true).asBoolean();
        static final Field CHECKED_INSTRUMENTS_COUNT = FieldFactory.init(builder, "checkedInstrumentsCount", "CHECKED_INSTRUMENTS_COUNT").setNullAllowed(false).asInteger();
        static final IntegerField ISSUES_NUMBER = FieldFactory.init(builder, "issuesNumber", "ISSUES_NUMBER").setNullAllowed(false).asInteger();
        static final DateField LAST_EXECUTION_DATE = FieldFactory.init(builder, "lastExecutionDate", "LAST_EXECUTION_DATE").setNullAllowed(true).asDateTime();

        static {
            // Registering one stringifier for both the ID field and the whole type makes the ID
            // column, the root sorter and the custom sorter all show and compare the same label.
            builder.addKey(ID);

            //custom stringifier for ID
            MoStringifier stringifier = (mo, moSet) -> {
                // Chooses the label by the first non-null link in the order folder, template, rule
                // type, rule; a line with none of the first three is treated as a rule line.
                if (mo == null) {
                    return "";
                } else if (mo.get(FOLDER_ID) != null) {
                    ManagedObject targetMo = MoLinkUtils.findTargetMo(mo, FOLDER_ID, moSet);
                    return TypeStringifiers.getStringifier(FolderType.INSTANCE).toString(targetMo, moSet);
                } else if (mo.get(TEMPLATE_ID) != null) {
                    ManagedObject targetMo = MoLinkUtils.findTargetMo(mo, TEMPLATE_ID, moSet);
                    return TypeStringifiers.getStringifier(InstrumentCheckTemplateType.INSTANCE).toString(targetMo, moSet);
                } else if (mo.get(RULE_TYPE_ID) != null) {
                    ManagedObject targetMo = MoLinkUtils.findTargetMo(mo, RULE_TYPE_ID, moSet);
                    MoStringifier categoryTypeStringifier = TypeStringifiers.getStringifier(TInstrumentCheckCategoryTypeType.INSTANCE);
                    // Rule type labels are prefixed with the static or dynamic category picked
                    // from the rule type's IS_STATIC flag, joined with " - " to the rule type
                    // name.
                    boolean isStatic = targetMo.get(TInstrumentCheckRuleTypeType.IS_STATIC);
                    MoTInternalTypology categoryMo = isStatic ? TInstrumentCheckCategoryTypeType.MO_STATIC : TInstrumentCheckCategoryTypeType.MO_DYNAMIC;
                    return categoryTypeStringifier.toString(categoryMo, moSet) + " - " + TypeStringifiers.getStringifier(TInstrumentCheckRuleTypeType.INSTANCE).toString(targetMo, moSet);
                }
                ManagedObject targetMo = MoLinkUtils.findTargetMo(mo, RULE_ID, moSet);
                return TypeStringifiers.getStringifier(InstrumentCheckRuleXmlType.INSTANCE).toString(targetMo, moSet);
            };

            FieldStringifiers.registerStringifier(ID, stringifier);
            TypeStringifiers.registerStringifier(INSTANCE, stringifier);
        }
    }

    /**
     * Folder and rule type lines are grouping nodes and get open or closed group icons by
     * expansion state; template lines get the template icon and all other lines the rule icon.
     */
    static class InstrumentCheckResultsDashboardItemRenderer implements JMoTreeBuilder.ItemRenderer {

        @Override
        public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            if (managedObject.get(GraphicalInstrumentCheckResultsDashboardType.FOLDER_ID) != null ||
                    managedObject.get(GraphicalInstrumentCheckResultsDashboardType.RULE_TYPE_ID) != null) {
                if (expanded) {
                    return IconRepository.OPEN_GROUP_ICON;
                } else {
                    return IconRepository.CLOSED_GROUP_ICON;
                }
            } else if (managedObject.get(GraphicalInstrumentCheckResultsDashboardType.TEMPLATE_ID) != null) {
                return IconsResource.getImageIcon("instrument.check.template");
            } else {
                return IconsResource.getImageIcon("instrument.check.rule");
            }
        }


        @Override
        public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            // Returns null for font and text colour, setting no value of its own for any line.
            return null;
        }


        @Override
        public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }
    }
}
