/*
 * Builds a two-tab Swing panel, with a strategies tab and a rules tab, over one MoSet that is
 * loaded once in the constructor, and keeps both tabs in step as associations and rules change.
 * The constructor loads data, sets up the status checks, builds the layout and then registers the
 * listeners; the listeners need both tab panels to exist already. Listeners and callbacks share
 * the lockChangeMoSet flag, so the MoSet updates they make themselves do not set off validation
 * again. Association dates are checked against the composite's locking date and against
 * start-before-end. commit validates, applies the strategy definition, turns changed rule XML
 * objects into rule objects that carry an XML string plus audit rows, and then calls applyChanges
 * with a key-type filter.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.gips.settings.strategy.model.GraphicalCompositeStrategyAssocType;
import com.brabetor.client.composites.gips.settings.strategy.utils.CompositeStrategyUtils;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.dialogs.MessageTableDialog;
import com.brabetor.client.help.HelpedTabbedPane;
import com.brabetor.client.help.HelpedTabbedPaneBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MessageHandler;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Callback;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.functions.BooleanAccessor;
import com.brabetor.gips.CompositeStrategySettingUtils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.interfaces.composites.operations.gips.strategy.LoadCompositeStrategyRuleOperationContext;
import com.brabetor.metamodel.audit.AuditMoSetChangeVisitor;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.TStrategyAssocGroupType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.GipsCompositeConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;

public class CompositeStrategyManagementPanel extends AbstractJMoPanel {
    /**
     * Runs the checks added in the constructor on commit and is handed to both tab panels. It only
     * sees CompositeStrategyRuleXmlType objects.
     */
    private final MoSetStatusHandler statusProvider;
    /**
     * Gives each composite its locking date. A start date that is cleared, or any association date
     * before that locking date, is rejected and reset.
     */
    private final DataLockingManager dataLockingManager;
    private RulesTabPanel rulesTabPanel;
    private StrategiesTabPanel strategiesTabPanel;
    /**
     * Context of the strategies tab. It is built from panelContext but has its own selection
     * handler, so a composite selected there is read separately from the rules tab's selection;
     * the delete callback depends on this.
     */
    private MoPanelContext strategiesPanelContext;
    private final MoPanelContext panelContext;
    /**
     * Guard against re-entry, shared with StrategiesTabPanel. It is set to true around updates the
     * code makes itself, and both update listeners skip their work while it is true. Every
     * setData(true) here is paired with a setData(false) after the update.
     */
    private final BooleanAccessor lockChangeMoSet;
    /**
     * Assigned in createLayout from the tabbed pane. getHelpIDProvider reads it only when a help
     * ID is requested.
     */
    private HelpContextIDProvider helpContextIDProvider;

    /**
     * Order matters. panelContext and its MoSet must exist before the status handler.
     * lockChangeMoSet and dataLockingManager must be set before createLayout, which passes them
     * into the tab panels. initListeners comes last because its listeners call methods on the tab
     * panels.
     */
    CompositeStrategyManagementPanel(MoAccess moAccess, boolean isRightReadOnly) {
        super();
        this.panelContext = MoPanelContextBuilder.init(moAccess, loadData(moAccess))
                .withMoSelectionHandler(new MoSelectionHandler()).withReadOnly(isRightReadOnly).getPanelContext();
        MoSet moSet = this.panelContext.getMoSet();
        Map<ObjectType, MoFilter> filterByObjectType = new HashMap<>();
        // Limits checking to rule XML objects that were created or updated in this session. Rules
        // loaded unchanged from storage are not checked again at commit.
        filterByObjectType.put(CompositeStrategyRuleXmlType.INSTANCE,  mo -> moSet.isNew(mo.getKey()) || moSet.isUpdated(mo.getKey()));
        this.statusProvider = new MoSetStatusHandler(moSet, new ObjectType[]{CompositeStrategyRuleXmlType.INSTANCE}, false, this.panelContext.getDescriptionHandler(), filterByObjectType, false);
        this.statusProvider.addCheck(new UniqueStrategyRuleCodeNameCheck(moSet));
        this.statusProvider.addCheck(new StrategyRuleNotEmptyMoCheck());
        this.statusProvider.addCheck(new StrategyMASCheck());
        this.statusProvider.addCheck(new StrategyDuplicateRuleMoCheck(moSet));
        this.lockChangeMoSet = new BooleanAccessor(false);
        this.dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(this.panelContext.getMoAccess());
        this.createLayout();
        this.initListeners();
    }

    /**
     * Registers three listeners. Edits to real associations are validated and update the tree.
     * Edits to the graphical association copy are validated and copied onto the real association.
     * Selecting a rule refreshes the rules tab's association table.
     */
    private void initListeners() {
        MoSet moSet = this.panelContext.getMoSet();

        moSet.addUpdateChangeListener(CompositeStrategyAssocType.INSTANCE, this.getUpdateAssocOnRuleTabListener(moSet));

        // Fires for edits made on GraphicalCompositeStrategyAssocType rows. Only start and end
        // date edits are handled, and only when the lock flag is off.
        moSet.addUpdateChangeListener(GraphicalCompositeStrategyAssocType.INSTANCE, (mo, graphicalField, value) -> {

            if (!this.lockChangeMoSet.get() && (GraphicalCompositeStrategyAssocType.START_DATE.equals(graphicalField) || GraphicalCompositeStrategyAssocType.END_DATE.equals(graphicalField))) {
                Date startDate = mo.get(GraphicalCompositeStrategyAssocType.START_DATE);
                Date endDate = mo.get(GraphicalCompositeStrategyAssocType.END_DATE);
                // getDate() can be null when the composite has no locking date; in that case only
                // the start-before-end rule applies below.
                Date lockingDate = this.dataLockingManager.getCompositeEntityLockingDate(mo.get(GraphicalCompositeStrategyAssocType.COMPOSITE_ID)).getDate();
                Object updatedValue = value;
                // && binds tighter than ||. So the edit is rejected when a locking date exists and
                // either the start date was cleared or the new value falls before the locking
                // date. Example: with a locking date of 31 Dec, setting start to 15 Dec resets
                // start to 31 Dec, while setting end to 15 Dec clears the end date.
                if (lockingDate != null && (value == null && GraphicalCompositeStrategyAssocType.START_DATE.equals(graphicalField) || DateUtils.isBefore((Date) value, lockingDate))) {
                    MessageDialog.showMessageDialog(this, Message.error("msg.check.strategyAssoc.error.lockingDate").set("LOCKING_DATE", lockingDate));
                    // The reset is written back under the lock so that this listener does not
                    // handle its own update.
                    this.lockChangeMoSet.setData(true);
                    updatedValue = this.getDefaultDate(graphicalField, lockingDate);
                    moSet.update(mo.getKey(), graphicalField, updatedValue);
                    this.lockChangeMoSet.setData(false);
                } else {
                    // Uses !before, so a start date equal to the end date is rejected as well as
                    // one after it.
                    boolean endDateIsBeforeBeginDate = startDate != null && endDate != null && !startDate.before(endDate);
                    if (endDateIsBeforeBeginDate) {
                        MessageDialog.showMessageDialog(this, Message.error("msg.endDateMustBeAfterBeginDate"));
                        this.lockChangeMoSet.setData(true);
                        // lockingDate may be null on this branch. A rejected start date then
                        // becomes null, and a rejected end date always becomes null.
                        updatedValue = this.getDefaultDate(graphicalField, lockingDate);
                        moSet.update(mo.getKey(), graphicalField, updatedValue);
                        this.lockChangeMoSet.setData(false);
                    }
                }
                // Copies the accepted or reset value onto the CompositeStrategyAssocType object
                // with the same ID. The lock keeps the association listener from validating again
                // and refreshing the tree; only the rules tab is refreshed.
                Field field = GraphicalCompositeStrategyAssocType.START_DATE.equals(graphicalField) ? CompositeStrategyAssocType.START_DATE : CompositeStrategyAssocType.END_DATE;
                Key key = KeyBuilder.createSingle(CompositeStrategyAssocType.INSTANCE, mo.get(GraphicalCompositeStrategyAssocType.ID));
                this.lockChangeMoSet.setData(true);
                moSet.update(key, field, updatedValue);
                this.rulesTabPanel.refresh();
                this.lockChangeMoSet.setData(false);
            }
        });
        // When the selected rule changes, the association table shown for it is rebuilt.
        this.panelContext.getSelectionHandler().addListener(CompositeStrategyRuleXmlType.INSTANCE, (MoSingleSelectionListener) ruleXmlMo -> {
            this.rulesTabPanel.refreshAssociationTable();
        });
    }

    /**
     * Listener for edits to real association objects, typically made in the rules tab. Date edits
     * get the same locking-date and start-before-end checks as the graphical copy, but the reset
     * is written to the association itself. The strategies tree is then refreshed.
     */
    @NotNull
    private MoUpdateListener getUpdateAssocOnRuleTabListener(MoSet moSet) {
        return (strategyAssocMo, field, value) -> {
            Key ruleXmlKey = KeyBuilder.createSingle(CompositeStrategyRuleXmlType.INSTANCE, strategyAssocMo.get(CompositeStrategyAssocType.RULE_ID));
            ManagedObject ruleXmlMo = moSet.findMo(ruleXmlKey);
            // The event is ignored if the linked rule XML object is not in the MoSet or RULE_ID is
            // -1. Updates made under the lock are ignored too.
            boolean isRuleIdSet = ruleXmlMo != null && (strategyAssocMo.get(CompositeStrategyAssocType.RULE_ID)) != -1;
            if (isRuleIdSet && !this.lockChangeMoSet.get()) {
                // CRITERION rule associations take part only once a GROUP_ID is set. All other rule
                // types are always treated as grouped.
                boolean isGroupIdSet = !IntegerUtils.equals(ruleXmlMo.get(CompositeStrategyRuleXmlType.TYPE), TStrategyRuleTypeType.CRITERION) || strategyAssocMo.get(CompositeStrategyAssocType.GROUP_ID) != null;
                if (isGroupIdSet) {
                    // Only date fields are checked. Changes to any other field of a grouped
                    // association still reach the tree refresh below.
                    if (CompositeStrategyAssocType.START_DATE.equals(field) || CompositeStrategyAssocType.END_DATE.equals(field)) {
                        Date startDate = strategyAssocMo.get(CompositeStrategyAssocType.START_DATE);
                        Date endDate = strategyAssocMo.get(CompositeStrategyAssocType.END_DATE);
                        Date lockingDate = this.dataLockingManager.getCompositeEntityLockingDate(strategyAssocMo.get(CompositeStrategyAssocType.COMPOSITE_ID)).getDate();
                        // Same rejection rule as the graphical listener. With a locking date of 30
                        // Jun, clearing START_DATE puts 30 Jun back, and an END_DATE of 1 Jun is
                        // cleared.
                        if (lockingDate != null && (value == null && CompositeStrategyAssocType.START_DATE.equals(field) || DateUtils.isBefore((Date) value, lockingDate))) {
                            MessageDialog.showMessageDialog(this, Message.error("msg.check.strategyAssoc.error.lockingDate").set("LOCKING_DATE", lockingDate));
                            this.lockChangeMoSet.setData(true);
                            moSet.update(strategyAssocMo.getKey(), field, this.getDefaultDate(field, lockingDate));
                            this.lockChangeMoSet.setData(false);
                        } else {
                            boolean endDateIsBeforeBeginDate = startDate != null && endDate != null && !startDate.before(endDate);
                            if (endDateIsBeforeBeginDate) {
                                MessageDialog.showMessageDialog(this, Message.error("msg.endDateMustBeAfterBeginDate"));
                                this.lockChangeMoSet.setData(true);
                                moSet.update(strategyAssocMo.getKey(), field, this.getDefaultDate(field, lockingDate));
                                this.lockChangeMoSet.setData(false);
                            }
                        }
                    }
                    // Runs for every accepted change on a grouped association, including date
                    // changes that were reset above.
                    this.strategiesTabPanel.refreshTree();
                }
            }
        };
    }

    /**
     * Returns the locking date for either kind of start date field and null for every other field.
     * So a rejected start snaps to the locking date, which may itself be null, and a rejected end
     * is cleared.
     */
    private Date getDefaultDate(Field dateField, Date lockingDate) {
        return !CompositeStrategyAssocType.START_DATE.equals(dateField) && !GraphicalCompositeStrategyAssocType.START_DATE.equals(dateField) ? null : lockingDate;
    }

    /**
     * The rule callbacks are lambdas that look up strategiesTabPanel only when they run. That is
     * why RulesTabPanel can receive them before the strategies panel is built. Adding a rule
     * refreshes the criterion table and the MAS/SCF combo boxes; deleting one refreshes the tree
     * and the combo boxes.
     */
    protected void createLayout() {
        this.setLayout(new BorderLayout());
        Callback addRuleCallback = () -> {
            this.strategiesTabPanel.refreshCriterionTable();
            this.strategiesTabPanel.refreshMasScfComboBoxes();
        };
        Callback deleteRuleCallback = () -> {
            this.strategiesTabPanel.refreshTree();
            this.strategiesTabPanel.refreshMasScfComboBoxes();
        };
        this.rulesTabPanel = new RulesTabPanel(this.panelContext, this.statusProvider, addRuleCallback, deleteRuleCallback, this.getAddAssocRulesTabCallback(), this.getDeleteAssocRulesTabCallback(), this.dataLockingManager);
        // The strategies tab gets its own selection handler, so choosing a composite there does
        // not change selections read by the rules tab callbacks.
        MoPanelContext byCompositePanelContext = this.panelContext.cloneBuilder().withMoSelectionHandler(new MoSelectionHandler()).getPanelContext();
        this.strategiesPanelContext = byCompositePanelContext;
        this.strategiesTabPanel = new StrategiesTabPanel(byCompositePanelContext, this.statusProvider, this.lockChangeMoSet, this.dataLockingManager);

        HelpedTabbedPane helpedTabbedPane = HelpedTabbedPaneBuilder.initHorizontal(HelpModule.COMPOSITE.getModuleName())
                .add(ATRResource.getString("compositeStrategyManagement.strategies.tab"), this.strategiesTabPanel, "Strategies")
                .add(ATRResource.getString("compositeStrategyManagement.rules.tab"), this.rulesTabPanel, "Rules")
                .getHelpedTabbedPane();
        JTabbedPane tabbedPane = helpedTabbedPane.getTabbedPane();
        tabbedPane.setName("tabGroup");
        // When the strategies tab asks for a rule, the panel switches to the Rules tab and selects
        // that rule there.
        this.strategiesTabPanel.setRuleSelectionConsumer(mo -> {
            tabbedPane.setSelectedComponent(this.rulesTabPanel);
            this.rulesTabPanel.selectRule(mo);
        });
        this.helpContextIDProvider = helpedTabbedPane.getHelpContextIDProvider();
        // "Center" is the BorderLayout.CENTER constraint, so the tabs fill the panel.
        this.add(tabbedPane, "Center");
    }

    /**
     * Creates one association between the last selected rule and each selected composite, all or
     * nothing. Every association is built first, collecting errors. If any error is reported, a
     * dialog lists them and nothing is added to the MoSet.
     */
    private Callback getAddAssocRulesTabCallback() {
        return () -> {
            ManagedObject ruleXmlMo = this.panelContext.getSelectionHandler().getLastSelectedMo(CompositeStrategyRuleXmlType.INSTANCE);
            ManagedObject[] compositeMos = this.panelContext.getSelectionHandler().getLastSelectedMos(PortfolioType.INSTANCE);
            // With no composite selection the callback does nothing.
            if (compositeMos == null) {
                return;
            }
            MoList assocMos = new MoList();
            MessageHandler messageHandler = new MessageHandler();
            for (ManagedObject compositeMo : compositeMos) {
                ManagedObject assocMo = this.createStrategyAssocMo(ruleXmlMo, messageHandler, compositeMo);
                assocMos.add(assocMo);
            }
            if (messageHandler.hasErrors()) {
                new MessageTableDialog(messageHandler.getMessages(), this.panelContext.getMoSet(), this.panelContext.getDescriptionHandler(), null, MessageTableDialog.Option.OK, this).showDialog();
            } else {
                // Created under the lock so the association listener does not run once per field.
                // Both tabs are refreshed once at the end instead.
                this.lockChangeMoSet.setData(true);
                assocMos.forEach(assocMo -> {
                    Key key = assocMo.getKey();
                    this.panelContext.getMoSet().create(key);
                    // Copies every non-key field of the prepared object into the newly created
                    // MoSet entry.
                    for (Field field : CompositeStrategyAssocType.INSTANCE.getFieldsWithoutKeyFields()) {
                        this.panelContext.getMoSet().update(key, field, assocMo.get(field));
                        ManagedObject associatedRuleXmlMo = this.panelContext.getMoSet().find(CompositeStrategyRuleXmlType.INSTANCE, CompositeStrategyRuleXmlType.ID, assocMo.get(CompositeStrategyAssocType.RULE_ID)).getFirstOrNull();
                        this.strategiesTabPanel.selectValueOnMasAndScfComboBox(associatedRuleXmlMo);
                    }
                });
                this.rulesTabPanel.refresh();
                this.strategiesTabPanel.refreshTree();
                this.lockChangeMoSet.setData(false);
            }
        };
    }

    /**
     * Builds an association with the next ID for the type, the composite ID and the rule ID. For a
     * rule type outside RULES_WITH_UNICITY, it sets group 1 and uses the composite's locking date
     * as the start date, which may be null. For a unicity type it leaves group and dates unset and
     * runs the MAS/SCF unicity check, which reports into messageHandler. The object is returned
     * either way; the caller decides whether to use it.
     */
    private ManagedObject createStrategyAssocMo(ManagedObject ruleXmlMo, MessageHandler messageHandler, ManagedObject compositeMo) {
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(CompositeStrategyAssocType.INSTANCE);
        managedObjectBuilder.set(CompositeStrategyAssocType.ID, this.panelContext.getMoAccess().getNextId(CompositeStrategyAssocType.INSTANCE));
        Integer compositeId = compositeMo.get(PortfolioType.ID);
        managedObjectBuilder.set(CompositeStrategyAssocType.COMPOSITE_ID, compositeId);
        managedObjectBuilder.set(CompositeStrategyAssocType.RULE_ID, ruleXmlMo.get(CompositeStrategyRuleXmlType.ID));
        Integer ruleTypeId = ruleXmlMo.get(CompositeStrategyRuleXmlType.TYPE);
        Date lockingDate = this.getLockingDate(compositeId);
        if (!TStrategyRuleTypeType.RULES_WITH_UNICITY.contains(ruleTypeId)) {
            managedObjectBuilder.set(CompositeStrategyAssocType.GROUP_ID, 1);
            managedObjectBuilder.set(CompositeStrategyAssocType.START_DATE, lockingDate);
        } else {
            CompositeStrategyUtils.checkMasAndScfUnicity(compositeMo, ruleTypeId, messageHandler,
                    this.panelContext);
        }
        return managedObjectBuilder.getMo();
    }

    /**
     * Deletes the associations selected in the rules tab, all or nothing. For CRITERION rules
     * only, an association whose start date is null or before the composite's locking date blocks
     * the whole deletion. Example: with a locking date of 30 Jun, a start of 1 Jan is blocked and
     * a start of 1 Jul is allowed.
     */
    @NotNull
    private Callback getDeleteAssocRulesTabCallback() {
        return () -> {
            ManagedObject[] assocMos = this.panelContext.getSelectionHandler().getLastSelectedMos(CompositeStrategyAssocType.INSTANCE);
            if (assocMos != null) {
                MessageHandler messageHandler = new MessageHandler();
                for (ManagedObject assocMo : assocMos) {
                    ManagedObject ruleMo = MoLinkUtils.findTargetMo(assocMo, CompositeStrategyAssocType.RULE_ID, this.panelContext.getMoSet());
                    if (IntegerUtils.equals(TStrategyRuleTypeType.CRITERION, ruleMo.get(CompositeStrategyRuleType.TYPE_ID))) {
                        Integer compositeId = assocMo.get(CompositeStrategyAssocType.COMPOSITE_ID);
                        Date lockingDate = this.getLockingDate(compositeId);
                        if (lockingDate != null) {
                            Date assocStartDate = assocMo.get(CompositeStrategyAssocType.START_DATE);
                            if (assocStartDate == null || DateUtils.isBefore(assocStartDate, lockingDate)) {
                                messageHandler.addMessage(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId),
                                        Message.error("msg.check.strategyAssoc.error.lockingDate").set("LOCKING_DATE", lockingDate));

                            }
                        }
                    }
                }
                if (messageHandler.hasErrors()) {
                    new MessageTableDialog(messageHandler.getMessages(), this.panelContext.getMoSet(), this.panelContext.getDescriptionHandler(), null, MessageTableDialog.Option.OK, this).showDialog();
                } else {
                    // The rule is looked up before the delete while the association still carries
                    // its link. If the affected composite is the one selected in the strategies
                    // tab and the rule is a unicity type, its MAS/SCF combo selection is cleared
                    // under the lock.
                    for (ManagedObject assocMo : assocMos) {
                        Integer compositeImpactedId = assocMo.get(CompositeStrategyAssocType.COMPOSITE_ID);
                        ManagedObject ruleMo = MoLinkUtils.findTargetMo(assocMo, CompositeStrategyAssocType.RULE_ID, this.panelContext.getMoSet());
                        this.panelContext.getMoSet().delete(assocMo.getKey());
                        ManagedObject compositeSelectedMo = this.strategiesPanelContext.getSelectionHandler().getLastSelectedMo(PortfolioType.INSTANCE);
                        Integer compositeSelectedId = compositeSelectedMo != null ? compositeSelectedMo.get(PortfolioType.ID) : null;
                        if (IntegerUtils.equals(compositeImpactedId, compositeSelectedId) && TStrategyRuleTypeType.RULES_WITH_UNICITY.contains(ruleMo.get(CompositeStrategyRuleType.TYPE_ID))) {
                            this.lockChangeMoSet.setData(true);
                            this.strategiesTabPanel.unselectMasAndScfComboBox(ruleMo);
                            this.lockChangeMoSet.setData(false);
                        }
                    }
                    this.strategiesTabPanel.refreshTree();
                }
            }
        };
    }

    /**
     * Returns null when the composite has no locking date. Callers treat null as "no restriction"
     * or store it as a null start date.
     */
    private Date getLockingDate(Integer compositeId) {
        return this.dataLockingManager.getCompositeEntityLockingDate(compositeId).getDate();
    }

    /**
     * Edits to the strategy definition in the strategies tab count as changes even when the MoSet
     * itself has none.
     */
    public boolean isModified() {
        return this.panelContext.getMoSet().containsChanges() || this.strategiesTabPanel.isDefinitionStrategyModified();
    }

    /**
     * Returns false when nothing changed, when the checks report messages, or when saving throws.
     * Otherwise it returns the result of applyChanges. The steps must run in order: the definition
     * is applied first, then rule XML objects are converted into rule objects and audit rows so
     * that applyChanges finds them in the MoSet.
     */
    public boolean commit() {
        if (!this.isModified()) {
            return false;
        }
        // refresh re-runs the checks on the current MoSet state before hasMessages is read.
        this.statusProvider.refresh();
        if (this.statusProvider.hasMessages()) {
            JMoStatusTableDialog.init(this.panelContext.getMoSet(), this.statusProvider.getReportMessages(), this.panelContext.getDescriptionHandler(), this).get().showDialog();
            // refresh on ui
            this.rulesTabPanel.refresh();
            this.strategiesTabPanel.refresh();
            return false;
        } else {
            try {
                // 1. apply strategy definition
                if (this.strategiesTabPanel.isDefinitionStrategyModified()) {
                    this.strategiesTabPanel.commitDefinitionStrategy();
                }
                // 2. mo set : create xml string for current mos
                this.updateMoSetWithXml();
                // 3. save mo into bd
                // call apply changes
                boolean applyChanges = this.panelContext.getMoAccess().applyChanges(this.panelContext.getMoSet(), AuditCommentFunctor.DEFAULT, this::strategyObjectTypesFilter, CompositeStrategyRuleXmlType.INSTANCE);
                if (applyChanges) {
                    // On success, the AuditType objects are reset from audit rows read again
                    // through CompositeStrategyUtils.getAuditMos, and the rules tab is redrawn.
                    this.panelContext.getMoSet().reset(AuditType.INSTANCE, CompositeStrategyUtils.getAuditMos(this.panelContext.getMoAccess()));
                    this.rulesTabPanel.refresh();
                }
                return applyChanges;
            } catch (Exception ex) {
                // Any failure in the three steps is shown to the user and reported as an
                // unsuccessful commit.
                ExceptionDialog.showException(ex);
                return false;
            }
        }
    }

    public MoSet getMoSet() {
        return this.panelContext.getMoSet();
    }


    /**
     * Returns a provider whose help ID comes from the tabbed pane's provider, looked up on each
     * call, so it follows the current tab. The module is always COMPOSITE.
     */
    public HelpContextIDProvider getHelpIDProvider() {
        return new HelpContextIDProvider() {
            @Override
            public String getCurrentHelpID(String currentScreenCode) {
                return CompositeStrategyManagementPanel.this.helpContextIDProvider.getCurrentHelpID(currentScreenCode);
            }

            public String getModule() {
                return HelpModule.COMPOSITE.getModuleName();
            }
        };
    }

    /**
     * Accepts keys of exactly five object types. CompositeStrategyRuleXmlType is not among them;
     * its changes reach applyChanges as CompositeStrategyRuleType objects made in
     * updateMoSetWithXml.
     */
    private boolean strategyObjectTypesFilter(Key moKey) {
        return Objects.equals(moKey.getObjectType(), PortfolioType.INSTANCE) ||
                Objects.equals(moKey.getObjectType(), GipsHistoricCharacType.INSTANCE) ||
                Objects.equals(moKey.getObjectType(), AuditType.INSTANCE) ||
                Objects.equals(moKey.getObjectType(), CompositeStrategyRuleType.INSTANCE) ||
                Objects.equals(moKey.getObjectType(), CompositeStrategyAssocType.INSTANCE);
    }

    /**
     * Mirrors each change to a rule XML object onto a CompositeStrategyRuleType with the same ID.
     * Creations are collected during the visit and added to the MoSet afterwards. Updates are
     * written at once and their keys kept for auditing. Deletions delete the matching rule object.
     * Code, name, type and the generated XML are copied each time.
     */
    private void updateMoSetWithXml() throws Exception {
        List<Key> keys = new ArrayList<>();
        MoList mos = new MoList();
        // update Mo set with  xml mos
        this.panelContext.getMoSet().visitChanges(new ChangeSetVisitor() {
            @Override
            public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                if (CompositeStrategyRuleXmlType.INSTANCE.equals(moKey.getObjectType())) {
                    ManagedObject ruleXmlMo = CompositeStrategyManagementPanel.this.panelContext.getMoSet().getMo(moKey);
                    String xml = CompositeStrategyManagementPanel.this.moToXml(ruleXmlMo);
                    Key key = KeyBuilder.createSingle(CompositeStrategyRuleType.INSTANCE, ruleXmlMo.get(CompositeStrategyRuleXmlType.ID));
                    mos.add(ManagedObjectBuilder.init(key)
                            .set(CompositeStrategyRuleType.CODE, ruleXmlMo.get(CompositeStrategyRuleXmlType.CODE))
                            .set(CompositeStrategyRuleType.NAME, ruleXmlMo.get(CompositeStrategyRuleXmlType.NAME))
                            .set(CompositeStrategyRuleType.TYPE_ID, ruleXmlMo.get(CompositeStrategyRuleXmlType.TYPE))
                            .set(CompositeStrategyRuleType.XML, xml).getMo());
                }
            }

            @Override
            public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                if (CompositeStrategyRuleXmlType.INSTANCE.equals(moKey.getObjectType())) {
                    ManagedObject ruleXmlMo = CompositeStrategyManagementPanel.this.panelContext.getMoSet().getMo(moKey);
                    String xml = CompositeStrategyManagementPanel.this.moToXml(ruleXmlMo);
                    Key key = KeyBuilder.createSingle(CompositeStrategyRuleType.INSTANCE, ruleXmlMo.get(CompositeStrategyRuleXmlType.ID));
                    CompositeStrategyManagementPanel.this.panelContext.getMoSet().update(key, CompositeStrategyRuleType.CODE, ruleXmlMo.get(CompositeStrategyRuleXmlType.CODE));
                    CompositeStrategyManagementPanel.this.panelContext.getMoSet().update(key, CompositeStrategyRuleType.NAME, ruleXmlMo.get(CompositeStrategyRuleXmlType.NAME));
                    CompositeStrategyManagementPanel.this.panelContext.getMoSet().update(key, CompositeStrategyRuleType.TYPE_ID, ruleXmlMo.get(CompositeStrategyRuleXmlType.TYPE));
                    CompositeStrategyManagementPanel.this.panelContext.getMoSet().update(key, CompositeStrategyRuleType.XML, xml);
                    keys.add(key);
                }
            }

            @Override
            public void visitDelete(Key moKey) throws Exception {
                if (CompositeStrategyRuleXmlType.INSTANCE.equals(moKey.getObjectType())) {
                    // The rule object to delete is keyed by the ID value taken from the deleted
                    // XML object's key.
                    CompositeStrategyManagementPanel.this.panelContext.getMoSet().delete(KeyBuilder.createSingle(CompositeStrategyRuleType.INSTANCE, moKey.getValue(CompositeStrategyRuleXmlType.ID)));
                }
            }
        });
        // add the created rule mos to the mo set
        for (ManagedObject managedObject : mos) {
            this.panelContext.getMoSet().create(managedObject.getKey());
            for (Field field : managedObject.getObjectType().getFieldsWithoutKeyFields()) {
                this.panelContext.getMoSet().update(managedObject.getKey(), field, managedObject.get(field));
            }
        }
        // Only updated rules are audited here, because only visitUpdate adds to keys.
        this.auditXmlType(keys);
    }

    /**
     * Collects audit objects from the MoSet's changes, excluding CompositeStrategyRuleType. For
     * each updated rule ID it fetches the matching audit objects and creates them in the MoSet,
     * copying every non-key AuditType field.
     */
    private void auditXmlType(List<Key> keys) {
        MoSet moSet = this.panelContext.getMoSet();
        AuditMoSetChangeVisitor changeSetVisitor = AuditMoSetChangeVisitor.Builder.init(this.panelContext.getDescriptionHandler()).exclude(CompositeStrategyRuleType.INSTANCE).get();
        moSet.safeVisitChanges(changeSetVisitor);
        for (Key key : keys) {
            List<ManagedObject> auditMos = changeSetVisitor.getAuditMos(moSet, this.panelContext.getMoAccess(), key.getValue(CompositeStrategyRuleType.ID), 110);
            for (ManagedObject auditMo : auditMos) {
                moSet.create(auditMo.getKey());
                List<Field> audittedField = AuditType.INSTANCE.getFieldsWithoutKeyFields();
                for (Field fieldToUpdate : audittedField) {
                    moSet.update(auditMo.getKey(), fieldToUpdate, auditMo.get(fieldToUpdate));
                }
            }
        }
    }

    /**
     * Serialises a rule XML object into the XML string for its rule type. Each field value is
     * supplied by the transcoder below.
     */
    private String moToXml(ManagedObject ruleXmlMo) {
        Integer typeId = ruleXmlMo.get(CompositeStrategyRuleXmlType.TYPE);
        return CompositeStrategySettingUtils.moToXml(typeId, getTranscoder(ruleXmlMo));
    }

    @NotNull
    private Function<Field, Object> getTranscoder(ManagedObject ruleXmlMo) {
        return (Field field) -> {
            Object value = null;
            if (field instanceof LinkField) {
                ManagedObject mo = MoLinkUtils.findTargetMo(ruleXmlMo, (LinkField) field, this.panelContext.getMoSet());
                if (mo != null) {
                    StringField codeField = TypeStringifiers.getCodeField(mo.getObjectType());
                    if (codeField == null) {
                        codeField = TypeStringifiers.getNamingField(mo.getObjectType());
                    }
                    value = mo.get(codeField);
                }
            } else {
                value = ruleXmlMo.get(field);
            }
            return value;
        };
    }

    /**
     * Loads everything both tabs read into one MoSet. That covers the rules from the load
     * operation, fixed typologies, cached currencies, firm names, composites, associations,
     * historic strategy descriptions, portfolio-type typogen rows with their language rows, and
     * audit objects.
     */
    private MoSet loadData(MoAccess moAccess) {
        LoadCompositeStrategyRuleOperationContext context = new LoadCompositeStrategyRuleOperationContext(MoOperationErrorCallback.NULL);
        moAccess.runOperation(context);
        // Typogen types must be loaded first, because their IDs restrict the language-row query on
        // the next line.
        MoList typogenTypeMos = moAccess.startQuery(TTypogenTypeType.INSTANCE, Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO)).selectAll().execute();
        MoList typogenTypeLgMos = moAccess.startQuery(TTypogenTypeLgType.INSTANCE, Constraints.in(TTypogenTypeLgType.ID, typogenTypeMos.getUniqueValues(TTypogenTypeType.ID))).selectAll().execute();
        return MoSetBuilder.init(moAccess.getLocale())
                .addAll(context.getResults())
                .addAll(TStrategyRuleTypeType.INSTANCE.getInitialMos())
                .addAll(TStrategyAssocGroupType.INSTANCE.getInitialMos())
                .addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE))
                .addAll(TMasRefDateType.INSTANCE.getInitialMos())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(GipsFirmType.INSTANCE).select(GipsFirmType.NAME),
                        moAccess.startQuery(GipsCompositeType.INSTANCE, GipsCompositeConstraints.get()).selectAll(),
                        moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(PortfolioConstraints.getAllCompositePortfolios(), Constraints.equal(GipsCompositeType.ID, PortfolioType.ID), Constraints.equal(GipsCompositeType.IS_ADMINISTRATIVE, false),
                                Constraints.notIn(GipsCompositeType.ID, getCompositeOfCompositeIds(moAccess)),
                                Constraints.notIn(GipsCompositeType.ID, getPooledFundCompositeIds(moAccess))))
                                .select(PortfolioType.NAME)
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.IS_ALIVE)
                                .select(PortfolioType.STRATEGY_DESCRIPTION),
                        moAccess.startQuery(CompositeStrategyAssocType.INSTANCE).selectAll(),
                        moAccess.startQuery(GipsHistoricCharacType.INSTANCE, Constraints.and(Constraints.equal(GipsHistoricCharacType.CHARAC_ID, TGipsHistoricCharacTypeType.MO_PTF_STRATEGY_DESC.getId()), Constraints.equal(GipsHistoricCharacType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO))).selectAll()
                ))
                .addAll(typogenTypeMos)
                .addAll(typogenTypeLgMos)
                .addAll(CompositeStrategyUtils.getAuditMos(moAccess))
                .getMoSet();
    }

    /**
     * Returns every ID that some composite names as PARENT_COMPOSITE_PORTF_ID, which is every
     * composite that has a child composite.
     */
    private Set<Integer> getCompositeOfCompositeIds(MoAccess moAccess) {
        return moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.isNotNull(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID)).select(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID).execute().getUniqueValues(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
    }

    /**
     * Returns the IDs of composites whose POOLED_FUND_TYPE is not null.
     */
    private Set<Integer> getPooledFundCompositeIds(MoAccess moAccess) {
        return moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.isNotNull(GipsCompositeType.POOLED_FUND_TYPE)).select(GipsCompositeType.ID).execute().getUniqueValues(GipsCompositeType.ID);
    }

}
