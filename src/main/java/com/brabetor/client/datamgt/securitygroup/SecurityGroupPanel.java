/*
 * Loads the records of many object types into one shared MoSet, shows one GroupPanel tab per
 * application area over that same set, and saves the set's pending changes on commit. The
 * constructor runs loadData before createLayout because every tab is built on the moSet field. The
 * status handler is created last, over the same set. When the extended model is initialised,
 * layout first adds rows for extended tables that have none and deletes rows whose table no longer
 * resolves, then builds that area's tab. Commit deletes reporting group language rows with an
 * empty name, validates, and either shows the messages and returns false or applies the set.
 */
package com.brabetor.client.datamgt.securitygroup;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.dataextract.DEGroupType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.dataextract.DEUserType;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.group.DataImportGroupType;
import com.brabetor.metamodel.di.group.DataImportUserType;
import com.brabetor.metamodel.extendedModel.ExtendedModelGroupType;
import com.brabetor.metamodel.extendedModel.ExtendedModelTableType;
import com.brabetor.metamodel.extendedModel.ExtendedModelUserType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.group.UDPGroupType;
import com.brabetor.metamodel.functions.treatment.group.UDPUserType;
import com.brabetor.metamodel.reporting.group.ReportingGroupLgType;
import com.brabetor.metamodel.reporting.group.ReportingGroupType;
import com.brabetor.metamodel.reporting.group.ReportingUserType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TTreatmentTypeType;
import com.brabetor.metamodel.webportal.group.WebPortalDashboardGroupType;
import com.brabetor.metamodel.webportal.group.WebPortalDashboardType;
import com.brabetor.metamodel.webportal.group.WebPortalDashboardUserType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.group.WorkflowGroupType;
import com.brabetor.metamodel.workflow.group.WorkflowUserType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

class SecurityGroupPanel extends AbstractJMoPanel {

    /**
     * Used for the queries, the locale, the description handler and the final applyChanges call.
     */
    private final MoAccess moAccess;

    /**
     * Only passed through unchanged to each GroupPanel; this class never reads it itself.
     */
    private final boolean isRightReadOnly;

    /**
     * Assigned by loadData, not declared final. All tabs and the status handler share this one
     * set, so edits made in any tab end up in a single commit.
     */
    private MoSet moSet;

    /**
     * Holds the moSet reference that existed when it was built, and checks the listed object types
     * each time commit runs.
     */
    private final MoSetStatusHandler statusHandler;

    /**
     * Order matters: createLayout passes moSet to every GroupPanel, so loadData must fill it
     * first. The status handler is built after both and captures the same set, so a later
     * reassignment of moSet would leave the handler checking the old one.
     */
    SecurityGroupPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        loadData();
        createLayout();

        // The types the status handler checks. Templates, processes, formats, treatment
        // definitions, languages and extended table rows are loaded but are not in this list.
        ObjectType[] objectTypes = {
                ReportingGroupType.INSTANCE, ReportingGroupLgType.INSTANCE, ReportingUserType.INSTANCE,
                WorkflowGroupType.INSTANCE, WorkflowUserType.INSTANCE, DataImportGroupType.INSTANCE,
                DataImportUserType.INSTANCE, UDPGroupType.INSTANCE, UDPUserType.INSTANCE,
                DEGroupType.INSTANCE, DEUserType.INSTANCE, ExtendedModelGroupType.INSTANCE, ExtendedModelUserType.INSTANCE,
                WebPortalDashboardGroupType.INSTANCE, WebPortalDashboardUserType.INSTANCE
        };
        statusHandler = new MoSetStatusHandler(moSet, objectTypes, false, moAccess.getDescriptionHandler());
    }

    /**
     * Runs every query in a single runQueries call and merges all the results into one MoSet built
     * with the user's locale.
     */
    @Override
    protected void loadData() {

        // Limits treatment definitions to the three complement-process types listed. Both the
        // definition query and its language query use this constraint, so they cover the same
        // treatments.
        Constraint treatmentTypeConstraint = Constraints.and(
                Constraints.in(TreatmentDefinitionType.TYPE, TTreatmentTypeType.COMPL_PROCESS_BASED_ON_BATCH_ID, TTreatmentTypeType.COMPL_PROCESS_BASED_ON_FREE_SQL_ID,
                        TTreatmentTypeType.COMPL_PROCESS_BASED_ON_STORED_PROC_ID));

        // The builder is asked to apply deletions after creations when the set is saved. Grouped
        // items such as templates, processes, formats, definitions and dashboards load only their
        // id, name and group columns. Template queries also skip additional constraints. Module
        // languages are restricted to the B_ONE module and load only their language code.
        moSet = MoSetBuilder.init(moAccess.getLocale()).applyDeletionsAfterCreations()
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(ExtendedModelGroupType.INSTANCE).selectAll(),
                        moAccess.startQuery(ExtendedModelUserType.INSTANCE).selectAll(),

                        moAccess.startQuery(ExtendedModelTableType.INSTANCE).selectAll(),

                        moAccess.startQuery(ReportingGroupType.INSTANCE).selectAll(),
                        moAccess.startQuery(ReportingGroupLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(ReportingUserType.INSTANCE).selectAll(),
                        moAccess.startQuery(RepTemplateType.INSTANCE).useAdditionalConstraints(false)
                                .select(RepTemplateType.ID).select(RepTemplateType.NAME).select(RepTemplateType.REPORTING_GROUP_ID),

                        moAccess.startQuery(WorkflowGroupType.INSTANCE).selectAll(),
                        moAccess.startQuery(WorkflowUserType.INSTANCE).selectAll(),
                        moAccess.startQuery(WFProcessType.INSTANCE).select(WFProcessType.ID).select(WFProcessType.NAME).select(WFProcessType.WF_GROUP_ID),

                        moAccess.startQuery(DataImportGroupType.INSTANCE).selectAll(),
                        moAccess.startQuery(DataImportUserType.INSTANCE).selectAll(),
                        moAccess.startQuery(DIFormatType.INSTANCE).select(DIFormatType.ID).select(DIFormatType.NAME).select(DIFormatType.DI_GROUP_ID),

                        moAccess.startQuery(UDPGroupType.INSTANCE).selectAll(),
                        moAccess.startQuery(UDPUserType.INSTANCE).selectAll(),
                        moAccess.startQuery(TreatmentDefinitionType.INSTANCE, treatmentTypeConstraint)
                                .select(TreatmentDefinitionType.ID).select(TreatmentDefinitionType.NAME).select(TreatmentDefinitionType.UDP_GROUP_ID),
                        moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE, Constraints.and(
                                Constraints.equal(TreatmentDefinitionLgType.ID, TreatmentDefinitionType.ID), treatmentTypeConstraint))
                                .select(TreatmentDefinitionLgType.ID).select(TreatmentDefinitionLgType.NAME)
                                .select(TreatmentDefinitionLgType.LANGUAGE_ISO_CODE),

                        moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
                        moAccess.startQuery(TechModuleLangType.INSTANCE, Constraints.equal(TechModuleLangType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE))
                                .select(TechModuleLangType.LANGUAGE_ISO_CODE),
                        moAccess.startQuery(TLanguageType.INSTANCE).selectAll(),
                        moAccess.startQuery(TLanguageLgType.INSTANCE).selectAll(),

                        moAccess.startQuery(DEGroupType.INSTANCE).selectAll(),
                        moAccess.startQuery(DEUserType.INSTANCE).selectAll(),
                        moAccess.startQuery(DETemplateType.INSTANCE)
                                .select(DETemplateType.ID).select(DETemplateType.NAME).select(DETemplateType.GROUP_ID),

                        moAccess.startQuery(WebPortalDashboardGroupType.INSTANCE).select(WebPortalDashboardGroupType.NAME),
                        moAccess.startQuery(WebPortalDashboardType.INSTANCE).select(WebPortalDashboardType.GROUP_ID).select(WebPortalDashboardType.NAME),
                        moAccess.startQuery(WebPortalDashboardUserType.INSTANCE).selectAll()
                )).getMoSet();
    }

    /**
     * Every tab gets its own GroupPanel for one group type. All of them share moSet, moAccess and
     * the read-only flag, so changes from any tab are saved together.
     */
    protected void createLayout() {

        setLayout(new BorderLayout());

        GuiTabbedPanelBuilder tabbedPanelBuilder = GuiTabbedPanelBuilder.initHorizontal()
                .add(ATRResource.getString("security.group.reporting"), IconsResource.getImageIcon("template.birt"),
                        new GroupPanel(moSet, moAccess, ReportingGroupType.INSTANCE, isRightReadOnly))
                .add(ATRResource.getString("security.group.di"), IconsResource.getImageIcon("dataImport"),
                        new GroupPanel(moSet, moAccess, DataImportGroupType.INSTANCE, isRightReadOnly))
                .add(ATRResource.getString("security.group.de"), IconsResource.getImageIcon("dataExtract"),
                        new GroupPanel(moSet, moAccess, DEGroupType.INSTANCE, isRightReadOnly))
                .add(ATRResource.getString("security.group.wf"), IconsResource.getImageIcon("workflowProcess"),
                        new GroupPanel(moSet, moAccess, WorkflowGroupType.INSTANCE, isRightReadOnly))
                .add(ATRResource.getString("security.group.udp"), IconsResource.getImageIcon("additionnalTreatment"),
                        new GroupPanel(moSet, moAccess, UDPGroupType.INSTANCE, isRightReadOnly))
                .add(ATRResource.getString("security.group.webportal.dashboards"),
                        new GroupPanel(moSet, moAccess, WebPortalDashboardGroupType.INSTANCE, isRightReadOnly));

        // The extended data tab exists only when the extended model is initialised.
        // Synchronisation runs before that tab's GroupPanel is created, so the panel sees the
        // added and deleted table rows.
        if (ExtendedModel.isInitialised()) {
            synchroniseExtendedData();
            tabbedPanelBuilder.add(ATRResource.getString("menu.extended.data"),
                    IconsResource.getImageIcon("blank.icon"), new GroupPanel(moSet, moAccess, ExtendedModelGroupType.INSTANCE, isRightReadOnly));
        }

        final JTabbedPane tabPanel = tabbedPanelBuilder.getPanel();
        tabPanel.setName("mainTabbedPane");

        add(tabPanel, BorderLayout.CENTER);
    }

    /**
     * Reconciles the extended table rows in moSet with the object types the repository currently
     * exposes. These creations, updates and deletions are made on moSet itself, so they become
     * pending changes that isModified reports and commit saves along with the user's edits.
     */
    private void synchroniseExtendedData() {
        // creates missing Managed objects
        for (ObjectType objectType : ExtendedModel.getObjectTypes(BrabetorTypesRepository.get())) {
            // The key is built from the table name alone, so each extended table has at most one
            // row. A table that already has a row is left unchanged.
            Key key = KeyBuilder.createSingle(ExtendedModelTableType.INSTANCE, objectType.getTableName());
            if (moSet.findMo(key) == null) {
                moSet.create(key);
                // Each newly created row is assigned to the shared group.
                moSet.update(key, ExtendedModelTableType.GROUP_ID, SecurityGroupUtils.SHARED_GROUP_ID);
            }
        }
        // deletes non existing data
        for (ManagedObject tableMo : moSet.getAll(ExtendedModelTableType.INSTANCE)) {
            // A row is kept only while its table name still maps to an object type. If the
            // repository no longer finds one, the row is deleted.
            String tableName = tableMo.get(ExtendedModelTableType.TABLE_NAME);
            if (BrabetorTypesRepository.get().findObjectTypeFromTable(tableName) == null) {
                moSet.delete(tableMo.getKey());
            }
        }
    }

    /**
     * Returns true as soon as the shared set holds any pending change. This includes changes made
     * automatically by synchroniseExtendedData, even if the user edited nothing.
     */
    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * Returns false after showing validation messages. Otherwise it returns whatever applyChanges
     * reports. Changes are applied only when the refreshed status handler has no messages.
     */
    @Override
    public boolean commit() {

        // Runs before validation, so reporting group language rows whose name was left empty are
        // deleted instead of being reported as errors.
        cleanEmptyLgs(ReportingGroupLgType.INSTANCE, ReportingGroupLgType.NAME);

        // get the messages to display

        statusHandler.refresh();

        // On messages, nothing is applied and moSet keeps its pending changes, so the user can
        // correct them and commit again. The dialog uses this panel as its parent and the generic
        // error title.
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this)
                    .withTitle(GUIResource.getGuiString("error")).get().showDialog();
            return false;
        }

        // no messages: we apply the changes
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
    }

    /**
     * Deletes every object of the given language type whose naming field is empty according to
     * StringUtils.isEmptyString. The type and field are parameters, although commit only passes
     * the reporting group language type and its NAME field.
     */
    private void cleanEmptyLgs(ObjectType lgGroupType, StringField lgNamingField) {
        // The matching objects are gathered first and deleted afterwards. The deletions stay
        // pending in moSet until applyChanges runs.
        MoList emptyLgs = moSet.getAll(lgGroupType, mo -> StringUtils.isEmptyString(mo.get(lgNamingField)));
        for (ManagedObject lgMo : emptyLgs) {
            moSet.delete(lgMo.getKey());
        }
    }


}
