/*
 * Edits which entity groups a user or group is associated with, through a dual-table panel. moSet
 * holds all entity groups plus all user-group associations and receives every add or remove made
 * in the tables. commitMoSet holds only the associations and is what gets sent to the server.
 * Callers call refresh to set the user context before editing. commit then replays association
 * creates and deletes from moSet into commitMoSet, rekeyed with the user id it is given. The keys
 * in moSet were built from whatever userId was current when each edit was made, and that may be
 * null for a new user.
 */
package com.brabetor.framework.baas.client.panel;

import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.LabelledItemPanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class EntityGroupAssocPanel extends LabelledItemPanel {

    private final MoAccess moAccess;
    /**
     * True unless the connection mode says the entity set is managed manually; it is passed to the
     * dual table as its read-only flag.
     */
    private final boolean isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    private MoSet moSet;
    private MoSet commitMoSet;

    private JMoDualTablePanel jMoDualTablePanel;

    /**
     * These are set only by refresh and are read at call time by the functor and the table filter,
     * so they must be set before the tables are used.
     */
    private Integer userId;
    private Integer userTechEntityId;
    private boolean isGroup = false;

    public EntityGroupAssocPanel(MoAccess moAccess, UserConnectionMode userConnectionMode) {
        this.moAccess = moAccess;
        descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
        isRightReadOnly = !userConnectionMode.isEntitySetManuallyManaged();
        loadData();
        createLayout();
    }

    public void refresh(Integer userId, Integer userTechEntityId, boolean isGroup) {
        this.userId = userId;
        this.isGroup = isGroup;
        this.userTechEntityId = userTechEntityId;
        jMoDualTablePanel.refreshTables();
    }

    /**
     * Deletes every association of the current user from moSet, for example after its tech entity
     * changed and those groups no longer pass the table filter. The deletes stay pending until
     * commit.
     */
    public void userTypeOrTechEntityHasChanged() {
        List<ManagedObject> userGroupAssocMos = moSet.find(EntityUserGroupAssocType.INSTANCE, EntityUserGroupAssocType.USER_ID, userId);
        for (ManagedObject userGroupAssocMo : userGroupAssocMos) {
           moSet.delete(userGroupAssocMo.getKey());
        }
    }

    /**
     * Nothing is sent when moSet has no changes. Once applied, both sets are rebased, so a later
     * commit sends only the changes made after it.
     */
    public void commit(Integer userId) {
        if (moSet.containsChanges()) {
            // This must run before applyChanges, because commitMoSet itself is never changed by
            // the table edits.
            impactMoSetChangesToCommitMoSetBecausePreviousUserIdIsNullInCreationMode(userId);
            // If applying fails, neither set is rebased, so the pending changes in moSet remain.
            if (moAccess.applyChanges(commitMoSet, AuditCommentFunctor.DEFAULT)) {
                moSet.rebase();
                commitMoSet.rebase();
            }
        }
    }

    private void impactMoSetChangesToCommitMoSetBecausePreviousUserIdIsNullInCreationMode(Integer userId) {
        moSet.safeVisitChanges(new ChangeSetVisitor() {
            @Override
            public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                // Entity group objects also live in moSet; only association changes are copied.
                if (!EntityUserGroupAssocType.INSTANCE.equals(moKey.getObjectType())) {
                    return;
                }
                commitMoSet.create(createKey(moKey));
            }

            @Override
            public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception { }

            @Override
            public void visitDelete(Key moKey) throws Exception {
                if (!EntityUserGroupAssocType.INSTANCE.equals(moKey.getObjectType())) {
                    return;
                }
                commitMoSet.delete(createKey(moKey));
            }

            // The group id is kept and the user id is replaced with the commit argument. For
            // example, a change recorded as (group 7, user null) becomes (group 7, user 42) for
            // commit(42).
            private Key createKey(Key changedMoKey) {
                return KeyBuilder.init(EntityUserGroupAssocType.INSTANCE)
                        .set(EntityUserGroupAssocType.GROUP_ID, changedMoKey.getValue(EntityUserGroupAssocType.GROUP_ID))
                        .set(EntityUserGroupAssocType.USER_ID, userId).getKey();
            }
        });
    }

    private void createLayout() {
        addItem(null, createDualJMoTablePanel());
    }

    private JPanel createDualJMoTablePanel() {
        // The functor shares this moSet, so adds and removes in the tables become pending changes
        // in it.
        jMoDualTablePanel = JMoDualTablePanelBuilder.init(EntityGroupType.INSTANCE, selectionHandler, descriptionHandler, moSet, isRightReadOnly)
                .setSingleFunctor(new EntityGroupDualTableFunctor(moSet))
                .get();
        jMoDualTablePanel.setMinimumSize(new java.awt.Dimension(100, 100));
        jMoDualTablePanel.setPreferredSize(new java.awt.Dimension(200, 240));
        return jMoDualTablePanel;
    }

    private void loadData() {
        List<ManagedObject> entityGroupMos = moAccess.startQuery(EntityGroupType.INSTANCE).selectAll().execute();
        List<ManagedObject> entityGroupAssocMos = moAccess.startQuery(EntityUserGroupAssocType.INSTANCE).selectAll().execute();
        List<ManagedObject> mos =  new ArrayList<>();
        mos.addAll(entityGroupMos);
        mos.addAll(entityGroupAssocMos);
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(mos).getMoSet();
        // commitMoSet starts from the same loaded associations, so deletes replayed into it find
        // an existing object.
        commitMoSet = MoSetBuilder.init(moAccess.getLocale()).addAll(entityGroupAssocMos).getMoSet();
    }

    private class EntityGroupDualTableFunctor implements JMoDualTablePanel.DualTableFunctor {

        private final MoSet moSet;

        private EntityGroupDualTableFunctor(MoSet moSet) {
            this.moSet = moSet;
        }

        @Override
        public ObjectType getLeadingObjectType() {
            return null;
        }

        @Override
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            builder.addColumn(EntityGroupType.EXT_NAME);
            builder.addColumn(EntityGroupType.EXT_CODE);
        }

        @Override
        public boolean isAssociated(ManagedObject entityGroupType) {
            return moSet.contains(createEntityUserGroupAssocKey(entityGroupType));
        }

        @Override
        public void addMo(ManagedObject entityGroupMo) {
             moSet.create(createEntityUserGroupAssocKey(entityGroupMo));
        }

        @Override
        public void removeMo(ManagedObject entityGroupMo) {
            moSet.delete(createEntityUserGroupAssocKey(entityGroupMo));
        }

        @Override
        public MoFilter getSourceAdditionalFilter() {
            return createTableFilter();
        }

        @Override
        public MoFilter getDestinationAdditionalFilter() {
            return createTableFilter();
        }

        private Key createEntityUserGroupAssocKey(ManagedObject entityGroupMo) {
            return KeyBuilder.init(EntityUserGroupAssocType.INSTANCE)
                    .set(EntityUserGroupAssocType.GROUP_ID, entityGroupMo.get(EntityGroupType.ID))
                    .set(EntityUserGroupAssocType.USER_ID, userId)
                    .getKey();
        }

        /**
         * Used for both tables. When isGroup is true, every row is rejected. Otherwise only groups
         * whose TECH_ENTITY_ID equals userTechEntityId pass. The fields are read on each accept,
         * so values set by refresh take effect without rebuilding the filter.
         */
        private MoFilter createTableFilter() {
            return new MoFilter() {
                @Override
                public boolean accept(ManagedObject entityGroupMo) {
                    MoFilter techEntityFilter =  new AndFilter(
                            new MoFieldFilter(EntityGroupType.TECH_ENTITY_ID, userTechEntityId));
                    return !isGroup && techEntityFilter.accept(entityGroupMo);
                }
            };
        }
    }
}
