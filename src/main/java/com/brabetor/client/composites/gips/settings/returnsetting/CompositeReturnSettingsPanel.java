/*
 * A Swing panel for editing composite return settings, each stored as a code, a name and an XML
 * value, through an editable table of per-setting detail objects. loadData reads the stored
 * settings and the fee categories, turns each setting's XML into a detail object, and puts both
 * kinds and the lookup lists into one MoSet. The table, the listeners and the toolbar actions all
 * share that set. Edits touch only the detail objects; commit runs the detail checks, warns when
 * changed settings are used by composites, writes the detail changes back onto the stored
 * settings, applies them and rebuilds the detail objects. Listeners keep the fee fields in step
 * with the gross and net methods and mirror the detail selection onto the stored setting.
 */
package com.brabetor.client.composites.gips.settings.returnsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.composite.CompositeReturnSettingsAssociationsAction;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.ExcludeMoFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gips.CompositeReturnSettingUtils;
import com.brabetor.gui.DefaultParentProvider;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.CompositeReturnSettingXmlType;
import com.brabetor.metamodel.gips.TCompositeGrossNetMethodType;
import com.brabetor.metamodel.gips.TGipsReturnTypeType;
import com.brabetor.metamodel.typology.TFeeCategoryLgType;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TFeesMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

public class CompositeReturnSettingsPanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    /**
     * Shared by the table, the link combo editors, the panel context and the associations action,
     * so a selection made through one is visible to the others.
     */
    private final MoSelectionHandler selectionHandler;
    private final boolean isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Assigned in createLayout before the toolbar is built, because the toolbar actions take its
     * table.
     */
    private JMoTablePanel tablePanel;
    /**
     * Holds the stored settings, their detail objects, the fee categories and the typology lists;
     * assigned by loadData.
     */
    private MoSet moSet;
    /**
     * Runs CompositeReturnSettingDetailMoCheck over the detail objects; commit refreshes it before
     * anything is saved.
     */
    private MoSetStatusHandler statusProvider;

    /**
     * Order matters: loadData must fill moSet before createLayout builds the table and status
     * handler on it, and initListeners registers on that same set.
     */
    CompositeReturnSettingsPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        loadData();
        createLayout();
        initListeners();
    }

    /**
     * Must run after loadData, since both listeners are attached to or read moSet.
     */
    private void initListeners() {
        // Whenever the gross or net method of a detail object changes, the fee fields are kept in
        // step with the fee column editors, which accept values only when gross is 1 or net is 2.
        this.moSet.addUpdateChangeListener(CompositeReturnSettingXmlType.INSTANCE, (mo, field, value) -> {
            if (field.equals(CompositeReturnSettingXmlType.GROSS_METHOD) || field.equals(CompositeReturnSettingXmlType.NET_METHOD)) {
                Integer grossMethod = mo.get(CompositeReturnSettingXmlType.GROSS_METHOD);
                Integer netMethod = mo.get(CompositeReturnSettingXmlType.NET_METHOD);
                Integer feeMethod = mo.get(CompositeReturnSettingXmlType.FEE_METHODOLOGY);
                // Example: gross 0 and net 0 clears both fee fields; gross 1 with no fee
                // methodology yet sets methodology to 2 and category to -1; an existing
                // methodology is left unchanged.
                if (!IntegerUtils.equals(grossMethod, 1) && !IntegerUtils.equals(netMethod, 2)) {
                    this.moSet.update(mo.getKey(), CompositeReturnSettingXmlType.FEE_METHODOLOGY, null);
                    this.moSet.update(mo.getKey(), CompositeReturnSettingXmlType.FEE_CATEGORY, null);
                } else if (feeMethod == null) {
                    this.moSet.update(mo.getKey(), CompositeReturnSettingXmlType.FEE_METHODOLOGY, 2);
                    this.moSet.update(mo.getKey(), CompositeReturnSettingXmlType.FEE_CATEGORY, -1);
                }
            }
        });
        // Mirrors the table selection onto the stored setting linked by ID, so listeners on
        // CompositeReturnSettingType follow the table; clearing the table selection clears the
        // stored one too.
        this.selectionHandler.addListener(CompositeReturnSettingXmlType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo != null) {
                ManagedObject compositeReturnSettingMo = MoLinkUtils.findTargetMo(mo, CompositeReturnSettingXmlType.ID, this.moSet);
                if (compositeReturnSettingMo != null) {
                    this.selectionHandler.forceSelect(compositeReturnSettingMo);
                }
            } else {
                this.selectionHandler.clearSelection(CompositeReturnSettingType.INSTANCE);
            }
        });
    }

    protected void loadData() {
        // Each query selects every row of its type, with no constraint.
        List<ManagedObject> compositeReturnSettingMos = this.moAccess.runQueries(new MoQuery[]{this.moAccess.startQuery(CompositeReturnSettingType.INSTANCE).selectAll()});
        List<ManagedObject> feeCategoryMos = this.moAccess.runQueries(new MoQuery[]{this.moAccess.startQuery(TFeeCategoryType.INSTANCE).selectAll()});
        List<ManagedObject> feeCategoryLgMos = this.moAccess.runQueries(new MoQuery[]{this.moAccess.startQuery(TFeeCategoryLgType.INSTANCE).selectAll()});
        // Detail objects are built from the stored XML, and the loaded fee categories are passed
        // to the conversion.
        MoList settingDetailMos = createCompositeReturnSettingDetailMos(compositeReturnSettingMos, new MoList(feeCategoryMos));
        // The typology initial objects sit in the same set so the link columns and combos can
        // offer their choices.
        this.moSet = MoSetBuilder.init(this.moAccess.getLocale()).addAll(compositeReturnSettingMos).addAll(settingDetailMos).addAll(TGipsReturnTypeType.INSTANCE.getInitialMos()).addAll(TCompositeGrossNetMethodType.INSTANCE.getInitialMos()).addAll(TFeesMethodologyType.INSTANCE.getInitialMos()).addAll(TStatisticsExcessReturnGeometricType.INSTANCE.getInitialMos()).addAll(TLogarithmicReturnSerieType.INSTANCE.getInitialMos()).addAll(feeCategoryMos).addAll(feeCategoryLgMos).getMoSet();
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        // Checks are registered only for the detail type, so messages come from the rows edited in
        // the table.
        this.statusProvider = new MoSetStatusHandler(this.moSet, new ObjectType[]{CompositeReturnSettingXmlType.INSTANCE}, true, this.descriptionHandler);
        this.statusProvider.addCheck(new CompositeReturnSettingDetailMoCheck());
        // Only the return type column uses the custom combo editor; the fee columns use providers
        // that become read-only depending on the gross and net methods.
        DefaultCellEditorProvider returnTypeCellEditorProvider = new LinkFieldCellEditorProvider(this.moSet, this.selectionHandler, this.descriptionHandler, CompositeReturnSettingXmlType.RETURN_TYPE);
        // Column order fixes the indices used by resizeColumn below: 0 name, 1 code, 2 return
        // type, 3 gross, 4 net, 5 fee methodology, 6 fee category, 7 excess return, 8 return
        // series, 9 default. The gross column hides the net-down choice and the net column hides
        // the gross-up choice.
        JMoTable table = JMoTableBuilder.init(CompositeReturnSettingXmlType.INSTANCE, this.moSet, this.selectionHandler, this.descriptionHandler, this.statusProvider, this.isRightReadOnly).addEditableColumn(CompositeReturnSettingXmlType.NAME).addEditableColumn(CompositeReturnSettingXmlType.CODE).addEditableColumn(CompositeReturnSettingXmlType.RETURN_TYPE, returnTypeCellEditorProvider).addEditableColumn(CompositeReturnSettingXmlType.GROSS_METHOD, new ExcludeMoFilter(TCompositeGrossNetMethodType.MO_NET_DOWN)).addEditableColumn(CompositeReturnSettingXmlType.NET_METHOD, new ExcludeMoFilter(TCompositeGrossNetMethodType.MO_GROSS_UP)).addEditableColumn(CompositeReturnSettingXmlType.FEE_METHODOLOGY, getCellEditorProviderForFeeMethodAndCategory(CompositeReturnSettingXmlType.FEE_METHODOLOGY)).addEditableColumn(CompositeReturnSettingXmlType.FEE_CATEGORY, getCellEditorProviderForFeeMethodAndCategory(CompositeReturnSettingXmlType.FEE_CATEGORY)).addEditableColumn(CompositeReturnSettingXmlType.EXCESS_RETURN_METHOD).addEditableColumn(CompositeReturnSettingXmlType.RETURN_SERIES_METHOD).addEditableColumn(CompositeReturnSettingXmlType.IS_DEFAULT).getTable();
        this.tablePanel = new JMoTablePanel(table, this.descriptionHandler, DefaultParentProvider.INSTANCE, null, false, null, false);
        // Widths follow the column order above, so adding or reordering a column means updating
        // these indices.
        TableUtils.resizeColumn(table, 0, 190);
        TableUtils.resizeColumn(table, 1, 100);
        TableUtils.resizeColumn(table, 2, 35);
        TableUtils.resizeColumn(table, 3, 50);
        TableUtils.resizeColumn(table, 4, 60);
        TableUtils.resizeColumn(table, 5, 100);
        TableUtils.resizeColumn(table, 6, 50);
        TableUtils.resizeColumn(table, 7, 55);
        TableUtils.resizeColumn(table, 8, 50);
        TableUtils.resizeColumn(table, 9, 15);
        // Built only after tablePanel is set, because its actions need the table.
        add(createToolBarAndPopupMenu(), "North");
        add(this.tablePanel, BorderLayout.CENTER);
    }

    /**
     * Delegates to moSet with an empty type array; detail edits count as changes before they are
     * written to the stored settings.
     */
    public boolean isModified() {
        return this.moSet.containsChanges(new ObjectType[0]);
    }

    /**
     * Returns true only when changes were applied. It returns false without saving when nothing
     * changed, when the checks report messages (shown in a status dialog), when the user declines
     * the usage warning, or when any step throws, in which case the exception is shown.
     */
    public boolean commit() {
        if (!isModified()) {
            return false;
        }
        try {
            // Checks are re-run on the current state before deciding, so rows edited since the
            // last refresh are validated too.
            this.statusProvider.refresh();
            if (this.statusProvider.hasMessages()) {
                JMoStatusTableDialog.init(this.moSet, this.statusProvider.getReportMessages(), this.descriptionHandler, this).get().showDialog();
                // After the dialog closes the table is refreshed and nothing is saved.
                this.tablePanel.getTable().refresh();
                return false;
            }
            boolean allowModification = showWarning();
            if (!allowModification) {
                return false;
            }
            // Must run after validation and the warning and before applyChanges: it copies the
            // detail changes onto the stored setting objects and queues the association deletions
            // that applyChanges then applies.
            updateMoSetWithXmlSettings();
            boolean changesApplied = this.moAccess.applyChanges(this.moSet, AuditCommentFunctor.DEFAULT, new ObjectType[]{CompositeReturnSettingXmlType.INSTANCE});
            if (changesApplied) {
                MoList feeCategoryMos = this.moSet.getAll(TFeeCategoryType.INSTANCE);
                // After a successful save the detail objects are rebuilt from the stored settings,
                // so they again match what the stored XML holds.
                this.moSet.reset(CompositeReturnSettingXmlType.INSTANCE, createCompositeReturnSettingDetailMos(this.moSet.getAll(CompositeReturnSettingType.INSTANCE), feeCategoryMos));
            }
            return changesApplied;
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

    /**
     * Asks for confirmation only when an updated setting is in use; returns true when no warning
     * is needed or the user picks Yes.
     */
    private boolean showWarning() {
        List<Integer> settingIds = new ArrayList<>();
        // Creates and deletes are ignored; only updates to detail objects are considered.
        this.moSet.safeVisitChanges(new ChangeSetVisitor() {
            public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
            }

            public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                if (CompositeReturnSettingXmlType.INSTANCE.equals(moKey.getObjectType())) {
                    fieldValues.safeApplyOnFields((field, value, oldValue) -> {
                        // Changes to name, code or default flag never trigger the warning; any
                        // other changed field adds the ID once per field, so the same ID can
                        // appear several times.
                        if (!CompositeReturnSettingXmlType.NAME.equals(field) && !CompositeReturnSettingXmlType.CODE.equals(field) && !CompositeReturnSettingXmlType.IS_DEFAULT.equals(field)) {
                            Integer settingId = moKey.getValue(CompositeReturnSettingXmlType.ID);
                            settingIds.add(settingId);
                        }
                    });
                }
            }

            public void visitDelete(Key moKey) throws Exception {
            }
        });
        // Keyed by the setting object, so repeated IDs collapse into one message per setting.
        Map<ManagedObject, ReportMessage> reportMessages = new HashMap<>();
        for (Integer settingId : settingIds) {
            Key settingKey = KeyBuilder.createSingle(CompositeReturnSettingXmlType.INSTANCE, settingId);
            ManagedObject settingMo = this.moSet.getMo(settingKey);
            MoList assocWithCompositeMos = getAssociatedCompositeMos(this.moAccess, settingMo);
            if (assocWithCompositeMos.isNotEmpty()) {
                // Example: a setting used by three composites yields one warning with NB_COMPOSITE
                // set to 3.
                ReportMessage reportMessage = new ReportMessage(settingKey, null, Message.warning("gips.composite.return.setting.warning.used.by.composite").set("NB_COMPOSITE", assocWithCompositeMos.size()));
                reportMessages.put(settingMo, reportMessage);
            }
        }
        boolean allowModification = true;
        if (!reportMessages.isEmpty()) {
            JPanel panel = ComponentProvider.getWarningPanel(reportMessages, this.descriptionHandler);
            // -1 and 0 are the JOptionPane PLAIN_MESSAGE and YES_NO_OPTION values; the warning
            // icon is supplied explicitly instead.
            JOptionPane optionPane = new JOptionPane(panel, -1, 0, UIManager.getIcon("OptionPane.warningIcon"));
            JDialog dialog = optionPane.createDialog(this, ATRResource.getString("setting.modification"));
            dialog.setVisible(true);
            dialog.dispose();
            // 0 is YES_OPTION; choosing No or closing the dialog leaves another value, which
            // blocks the save.
            allowModification = Integer.valueOf(0).equals(optionPane.getValue());
        }
        return allowModification;
    }

    /**
     * Produces one detail object per stored setting, in input order, from its ID, code, name and
     * XML; an empty input gives an empty list.
     */
    private MoList createCompositeReturnSettingDetailMos(List<ManagedObject> compositeReturnSettingMos, MoList feeCategoryMos) {
        MoList settingDetailMos = new MoList();
        for (ManagedObject compositeReturnSettingMo : compositeReturnSettingMos) {
            settingDetailMos.add(CompositeReturnSettingUtils.xmlToXmlMo(compositeReturnSettingMo.get(CompositeReturnSettingType.ID).intValue(), compositeReturnSettingMo.get(CompositeReturnSettingType.CODE), compositeReturnSettingMo.get(CompositeReturnSettingType.NAME), compositeReturnSettingMo.get(CompositeReturnSettingType.XML), feeCategoryMos));
        }
        return settingDetailMos;
    }

    private JToolBar createToolBarAndPopupMenu() {
        JMoPopupMenu popupMenu = new JMoPopupMenu();
        JToolBar toolBar = new JToolBar();
        // Each action is added to both the toolbar and the popup, so the two share one Action and
        // its enabled state.
        AbstractAction action = ComponentProvider.getAddAction(this.moSet, this.moAccess, this.tablePanel.getTable(), this.isRightReadOnly);
        toolBar.add(action).setName("newSettingButton");
        popupMenu.add(action);
        MoPanelContext panelContext = MoPanelContextBuilder.createFullPanelContext(this.moAccess, this.moSet, this.selectionHandler, this.descriptionHandler, this.isRightReadOnly);
        AbstractAction deleteAction = ComponentProvider.getDeleteAction(this, this.tablePanel.getTable(), panelContext);
        toolBar.add(deleteAction).setName("deleteSettingButton");
        popupMenu.add(deleteAction);
        // The functor resolves the setting each time it is called: the last selected detail object
        // is mapped by ID to its stored setting.
        AbstractAction associationsAction = ComponentProvider.getAssociationsAction(this.moAccess, new CompositeReturnSettingsAssociationsAction.SettingFunctor() {
            public ManagedObject getSettingMo() {
                ManagedObject settingDetailsMo = CompositeReturnSettingsPanel.this.selectionHandler.getLastSelectedMo(CompositeReturnSettingXmlType.INSTANCE);
                return MoLinkUtils.findTargetMo(settingDetailsMo, CompositeReturnSettingXmlType.ID, CompositeReturnSettingsPanel.this.moSet);
            }
        });
        toolBar.addSeparator();
        toolBar.add(associationsAction).setName("viewAssociationsBtn");
        popupMenu.addSeparator();
        popupMenu.add(associationsAction);
        // The popup built above is attached to the table, giving the same three actions on
        // right-click.
        this.tablePanel.getTable().setPopupMenu(popupMenu);
        return toolBar;
    }

    /**
     * Turns pending detail changes into changes on the stored setting type: a create adds a stored
     * setting with the same ID, an update rewrites its code, name and whole XML, and a delete
     * removes it. Exceptions propagate to commit, which shows them and returns false.
     */
    private void updateMoSetWithXmlSettings() throws Exception {
        List<Integer> settingIds = new ArrayList<>();
        this.moSet.visitChanges(new ChangeSetVisitor() {
            public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                if (CompositeReturnSettingXmlType.INSTANCE.equals(moKey.getObjectType())) {
                    ManagedObject detailSettingMo = CompositeReturnSettingsPanel.this.moSet.getMo(moKey);
                    String xml = CompositeReturnSettingUtils.moToXml(detailSettingMo, CompositeReturnSettingsPanel.this.moSet);
                    // The stored setting takes the detail's ID, so the two stay linked by ID after
                    // saving.
                    Key key = KeyBuilder.init(CompositeReturnSettingType.INSTANCE).set(CompositeReturnSettingType.ID, detailSettingMo.get(CompositeReturnSettingXmlType.ID)).getKey();
                    CompositeReturnSettingsPanel.this.moSet.create(key);
                    CompositeReturnSettingsPanel.this.moSet.update(key, CompositeReturnSettingType.CODE, detailSettingMo.get(CompositeReturnSettingXmlType.CODE));
                    CompositeReturnSettingsPanel.this.moSet.update(key, CompositeReturnSettingType.NAME, detailSettingMo.get(CompositeReturnSettingXmlType.NAME));
                    CompositeReturnSettingsPanel.this.moSet.update(key, CompositeReturnSettingType.XML, xml);
                }
            }

            public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                if (CompositeReturnSettingXmlType.INSTANCE.equals(moKey.getObjectType())) {
                    Integer id = moKey.getValue(CompositeReturnSettingXmlType.ID);
                    Key key = KeyBuilder.createSingle(CompositeReturnSettingType.INSTANCE, id);
                    ManagedObject detailSettingMo = CompositeReturnSettingsPanel.this.moSet.getMo(moKey);
                    // The whole XML is regenerated from the detail object even when only one field
                    // changed.
                    String xml = CompositeReturnSettingUtils.moToXml(detailSettingMo, CompositeReturnSettingsPanel.this.moSet);
                    CompositeReturnSettingsPanel.this.moSet.update(key, CompositeReturnSettingType.CODE, detailSettingMo.get(CompositeReturnSettingXmlType.CODE));
                    CompositeReturnSettingsPanel.this.moSet.update(key, CompositeReturnSettingType.NAME, detailSettingMo.get(CompositeReturnSettingXmlType.NAME));
                    CompositeReturnSettingsPanel.this.moSet.update(key, CompositeReturnSettingType.XML, xml);
                }
            }

            public void visitDelete(Key moKey) throws Exception {
                if (CompositeReturnSettingXmlType.INSTANCE.equals(moKey.getObjectType())) {
                    Integer id = moKey.getValue(CompositeReturnSettingXmlType.ID);
                    // IDs of deleted settings are kept so their composite associations can be
                    // removed below.
                    settingIds.add(id);
                    CompositeReturnSettingsPanel.this.moSet.delete(KeyBuilder.createSingle(CompositeReturnSettingType.INSTANCE, id));
                }
            }
        });
        // Association rows for the deleted settings are queried, put into moSet by reset and then
        // each marked deleted, so applying the changes also removes them.
        MoList assocWithCompositeMos = this.moAccess.startQuery(CompositeReturnSettingAssocType.INSTANCE, Constraints.in(CompositeReturnSettingAssocType.SETTING_ID, settingIds)).select(CompositeReturnSettingAssocType.COMPOSITE_ID).select(CompositeReturnSettingAssocType.SETTING_ID).execute();
        this.moSet.reset(CompositeReturnSettingAssocType.INSTANCE, assocWithCompositeMos);
        for (ManagedObject assocWithCompositeMo : assocWithCompositeMos) {
            this.moSet.delete(assocWithCompositeMo.getKey());
        }
    }

    /**
     * Shared by the fee methodology and fee category columns. A cell is editable only when the
     * gross method is 1 or the net method is 2, the same condition the update listener uses to
     * fill the fee fields. Example: gross 0 and net 2 is editable; gross 0 and net 0 is read-only.
     */
    private DefaultCellEditorProvider getCellEditorProviderForFeeMethodAndCategory(LinkField field) {
        DefaultCellEditorProvider cellEditorProviderForFeeMethod = new DefaultCellEditorProvider(field, false);
        cellEditorProviderForFeeMethod.setReadOnlyProvider(mo -> {
            int grossMethod = mo.get(CompositeReturnSettingXmlType.GROSS_METHOD).intValue();
            int netMethod = mo.get(CompositeReturnSettingXmlType.NET_METHOD).intValue();
            return (1 == grossMethod || 2 == netMethod) ? false : true;
        });
        return cellEditorProviderForFeeMethod;
    }

    /**
     * Maps a stored setting to its detail object by ID and selects that row; does nothing for null
     * or when no detail object has that ID.
     */
    void selectSetting(ManagedObject settingMo) {
        if (settingMo != null) {
            ManagedObject detailMo = this.moSet.find(CompositeReturnSettingXmlType.INSTANCE, CompositeReturnSettingXmlType.ID, settingMo.get(CompositeReturnSettingType.ID)).getFirstOrNull();
            if (detailMo != null) {
                this.selectionHandler.select(detailMo);
            }
        }
    }

    /**
     * Reads the ID through the detail type's ID field, so callers pass a detail object; returns
     * that setting's association rows with composite and setting IDs, empty when no composite uses
     * it.
     */
    static MoList getAssociatedCompositeMos(MoAccess moAccess, ManagedObject settingToDeleteMo) {
        return moAccess.startQuery(CompositeReturnSettingAssocType.INSTANCE, Constraints.equal(CompositeReturnSettingAssocType.SETTING_ID, settingToDeleteMo.get(CompositeReturnSettingXmlType.ID))).select(CompositeReturnSettingAssocType.COMPOSITE_ID).select(CompositeReturnSettingAssocType.SETTING_ID).execute();
    }

    /**
     * Every instance points at the composite help module's screen-based context.
     */
    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.COMPOSITE.getModuleName());
    }

    /**
     * Edits a link field with one combo box, built once and reused for every edit of the column.
     */
    private static class LinkFieldCellEditorProvider extends DefaultCellEditorProvider {
        private final JMoComboBox comboBox;

        private LinkFieldCellEditorProvider(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, LinkField linkField) {
            super(linkField);
            // The combo lists the linked objects found in moSet and labels them with the field's
            // stringifier.
            MoLinkComboModel linkComboModel = MoLinkComboModelBuilder.init(linkField, moSet, descriptionHandler, selectionHandler).withStringifier(FieldStringifiers.getStringifier(linkField), false, false).getMoLinkComboModel();
            this.comboBox = new JMoComboBox(linkField, linkComboModel, moSet, selectionHandler);
        }

        /**
         * The arguments are unused: the combo was bound to the set and selection handler at
         * construction, and the same instance is returned every time.
         */
        @Override
        public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler descriptionHandler) {
            // The focus listener is removed before being added, so the provider stays registered
            // only once across edit starts.
            this.comboBox.removeFocusListener(this);
            this.comboBox.addFocusListener(this);
            return this.comboBox;
        }

        protected JComponent getCurrentEditor() {
            return this.comboBox;
        }

        /**
         * Returns the chosen object's ID as the cell value rather than the object itself, and null
         * when nothing is chosen.
         */
        public Object getEditorValue() {
            ManagedObject selectedItem = (ManagedObject) this.comboBox.getSelectedItem();
            if (selectedItem == null) {
                return null;
            }
            return selectedItem.getKey().getValue(selectedItem.getObjectType().getIdField());
        }

        /**
         * Makes the shared combo visible again when an edit ends.
         */
        public void editionStopped(Component editor) {
            this.comboBox.setVisible(true);
        }
    }

    /**
     * Validates each detail object: incompatible gross and net methods, and settings whose content
     * duplicates another setting.
     */
    private static class CompositeReturnSettingDetailMoCheck extends AbstractMoCheck {
        private CompositeReturnSettingDetailMoCheck() {
            super(CompositeReturnSettingXmlType.INSTANCE);
        }

        @Override
        public void process(ManagedObject currentMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
            Integer grossMethod = currentMo.get(CompositeReturnSettingXmlType.GROSS_METHOD);
            Integer netMethod = currentMo.get(CompositeReturnSettingXmlType.NET_METHOD);
            // Reports an error on the net method field when both gross and net are non-zero;
            // example: gross 1 and net 2 fails, while gross 0 and net 2 passes.
            if (IntegerUtils.notEquals(grossMethod, 0) && IntegerUtils.notEquals(netMethod, 0)) {
                report.addMessage(currentMo.getKey(), CompositeReturnSettingXmlType.NET_METHOD, Message.error("msg.gips.composite.return.setting.returnMethodsIncompatible").setLgEntity("VALUE", TCompositeGrossNetMethodType.MO_AGGREGATE.getKey()));
            }
            // Two settings count as duplicates when every field matches except ID, name, code and
            // default flag.
            MoList duplicateSettingMos = moSet.getAll(CompositeReturnSettingXmlType.INSTANCE, mo -> {
                for (Field field : mo.getObjectType().getFields()) {
                    if (!Objects.equals(field, CompositeReturnSettingXmlType.ID) && !Objects.equals(field, CompositeReturnSettingXmlType.NAME) && !Objects.equals(field, CompositeReturnSettingXmlType.CODE) && !Objects.equals(field, CompositeReturnSettingXmlType.IS_DEFAULT) && !Objects.equals(mo.get(field), currentMo.get(field))) {
                        return false;
                    }
                }
                return true;
            });
            // The current object matches itself, so more than one match means another setting has
            // the same content; each duplicate gets its own error when it is checked.
            if (duplicateSettingMos.size() > 1) {
                report.addMessage(currentMo.getKey(), null, Message.error("msg.gips.composite.return.setting.duplicateSetting"));
            }
        }
    }
}
