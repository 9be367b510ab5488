/*
 * Shows a read-only production view for workflow tasks: a filter panel across the top and a
 * ProductionsPanel below it, both fed from one MoSet loaded once at construction. The constructor
 * runs loadData, then derives the user hierarchy from the loaded set, then builds the layout, and
 * each step needs the one before it. Changing a filter calls back into the productions panel to
 * rebuild it. The inner icon provider sorts users by that hierarchy, so both child panels mark
 * managers, team members and other users the same way.
 */
package com.brabetor.attrib.client.panels.workflow.productionline;

import com.brabetor.attrib.client.panels.workflow.ProductionDateRange;
import com.brabetor.attrib.client.panels.workflow.WorkflowUtils;
import com.brabetor.attrib.client.panels.workflow.tasklist.UserTaskFilterPanel;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.workflow.operations.tasklist.TUserTaskExecStatusType;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskListContext;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeLgType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TTaskCategoryType;
import com.brabetor.metamodel.workflow.TTaskExecStatusLgType;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;
import com.brabetor.metamodel.workflow.TTaskNoteTypeLgType;
import com.brabetor.metamodel.workflow.TTaskNoteTypeType;
import com.brabetor.metamodel.workflow.WFPhaseLgType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessTemplateLgType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskLgType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.ImageIcon;

class WorkflowProductionsPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final CurrentDateProvider dateProvider;
    private final UserTaskListContext.EntityType entityType;
    private final ProductionDateRange productionDateRange;

    private final MoDescriptionHandler descriptionHandler;
    private MoSet moSet;
    /**
     * Ids returned by WorkflowUtils.getUserHierarchy for the loaded set; the icon provider reads
     * them to decide team membership and manager status.
     */
    private final Set<Integer> userIds;

    private UserIconProviderImpl userIconProvider;
    private ProductionsPanel productionsPanel;

    WorkflowProductionsPanel(MoAccess moAccess, CurrentDateProvider dateProvider,
                             UserTaskListContext.EntityType entityType, ProductionDateRange productionDateRange) {
        this.moAccess = moAccess;
        this.dateProvider = dateProvider;
        this.entityType = entityType;
        this.productionDateRange = productionDateRange;
        this.descriptionHandler = moAccess.getDescriptionHandler();

        // loadData must run first, because both the hierarchy lookup and createLayout read moSet,
        // which is null until then.
        loadData();
        userIds = WorkflowUtils.getUserHierarchy(moAccess, moSet);
        createLayout();
    }

    @Override
    protected void loadData() {
        // Combines cached lookup types with fresh queries for users, tasks, phases, processes,
        // templates and treatments. It then adds the fixed initial MOs of the task category and
        // user task status types. The user query keeps only rows whose IS_GROUP is not true, so
        // groups do not appear among the users.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TTaskExecStatusType.INSTANCE, TTaskExecStatusLgType.INSTANCE,
                        TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE,
                        TProcessTemplateTypeType.INSTANCE, TProcessTemplateTypeLgType.INSTANCE,
                        TTaskNoteTypeType.INSTANCE, TTaskNoteTypeLgType.INSTANCE))
                .addAll(moAccess.runQueries(moAccess.startQuery(TechUserType.INSTANCE,
                                Constraints.and(Constraints.notEqual(TechUserType.IS_GROUP, true))).selectAll(),
                        moAccess.startQuery(WFTaskType.INSTANCE).selectAll(),
                        moAccess.startQuery(WFTaskLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(WFPhaseType.INSTANCE).selectAll(),
                        moAccess.startQuery(WFPhaseLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(WFProcessType.INSTANCE).selectAll(),
                        moAccess.startQuery(WFProcessTemplateType.INSTANCE).selectAll(),
                        moAccess.startQuery(WFProcessTemplateLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(TreatmentParameterType.INSTANCE).selectAll(),
                        moAccess.startQuery(TreatmentDefinitionType.INSTANCE).selectAll(),
                        moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE).selectAll()
                ))
                .addAll(TTaskCategoryType.INSTANCE.getInitialMos())
                .addAll(TUserTaskExecStatusType.INSTANCE.getInitialMos())
                .getMoSet();
    }

    protected void createLayout() {
        // Created before the filter panel because the filter panel and the productions panel are
        // both handed this same instance.
        userIconProvider = new UserIconProviderImpl();

        // The filter panel is built before productionsPanel because the productions panel takes it
        // as a constructor argument.
        final UserTaskFilterPanel filterPanel = createFilterPanel();
        productionsPanel = new ProductionsPanel(moSet, filterPanel, descriptionHandler,
                userIconProvider, dateProvider, moAccess, entityType, productionDateRange);

        setLayout(new BorderLayout());
        add(filterPanel, BorderLayout.NORTH);
        add(productionsPanel, BorderLayout.CENTER);
    }

    private UserTaskFilterPanel createFilterPanel() {
        // The refresh callback exists before productionsPanel is assigned, so it checks for null
        // and does nothing until the productions panel is in place.
        return new UserTaskFilterPanel(() -> {
            if (productionsPanel != null) {
                productionsPanel.rebuildPanel();
            }
        }, moSet, new MoSelectionHandler(), descriptionHandler, userIconProvider,
                UserTaskFilterPanel.UserIdsContainer.ALL, false, true);
    }

    /**
     * Nothing on this panel is edited, so it reports no changes and commit has nothing to save.
     */
    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return true;
    }

    private class UserIconProviderImpl implements UserIconProvider {

        /**
         * Checks run in order: a null id gets the empty icon, then manager status wins over
         * membership. A user who is a manager and also in userIds gets MANAGER rather than
         * PERSONAL, and anyone else gets USER.
         */
        @Override
        public ImageIcon getUserIcon(Integer userId) {
            if (userId == null) {
                return IconRepository.EMPTY_ICON;
            }
            if (WorkflowUtils.isManager(userId, userIds, moAccess)) {
                return MANAGER;
            }
            if (userIds.contains(userId)) {
                return PERSONAL;
            }
            return USER;
        }

        @Override
        public boolean isInTeam(Integer userId) {
            // A null id counts as outside the team instead of being looked up in the set.
            return userId != null && userIds.contains(userId);
        }
    }

}
