/*
 * Builds the Swing panel that edits one security group: the group's id and name at the top,
 * optionally followed by a show/hide table, and below that a tabbed pane holding two dual tables,
 * one for users and one for entities. Each dual table runs through an interceptor that reads the
 * selected group when it is needed, through a supplier over the selection handler. The interceptor
 * writes the change into the shared MoSet and then passes the group object to the consumer. An
 * entity belongs to one group through a link field, and it is released by setting that field back
 * to the shared group id. A user belongs to a group through separate association objects, which
 * are created and deleted; the shared group is left unchanged in both cases.
 */
package com.brabetor.client.datamgt.securitygroup;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.lg.LgTableBuilder;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

/**
 * Panel is package-private and assembled entirely in its constructor; the parts it builds keep
 * using the fields below, so the fields must be set before the builders run.
 */
class GroupEditionPanel extends JPanel {

    private final GroupObjectTypeInfo groupObjectTypeInfo;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Passed to every JMoEditorFactory and to the show/hide table; the factories use it for the
     * name editor and for both dual tables.
     */
    private final boolean isRightReadOnly;
    /**
     * Receives the group object after each add or remove in either dual table, and receives null
     * when no group was selected at the time.
     */
    private final Consumer<ManagedObject> consumer;

    GroupEditionPanel(GroupObjectTypeInfo groupObjectTypeInfo, MoSet moSet, MoSelectionHandler selectionHandler,
                      MoDescriptionHandler descriptionHandler, boolean isRightReadOnly,
                      Consumer<ManagedObject> consumer) {
        super(new BorderLayout());
        this.groupObjectTypeInfo = groupObjectTypeInfo;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.isRightReadOnly = isRightReadOnly;
        this.consumer = consumer;
        // The field assignments above must come before these two calls, because both builders read
        // the fields.
        add(createEditionCharacteristicsGroupPanel(), BorderLayout.NORTH);
        add(createDualtablePanels(), BorderLayout.CENTER);
    }

    /**
     * Shows the group id through a JMoLabel and the group name through an editor from the factory,
     * laid out in two grid rows. The titled border joins the group type's display name with the
     * localized characteristics label.
     */
    private JPanel createEditionCharacteristicsGroupPanel() {
        // Group characteristics panel creation
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
            isRightReadOnly);
        JMoLabel idLabel = new JMoLabel(groupObjectTypeInfo.getGroupIdField(), moSet, descriptionHandler,
            selectionHandler, false);
        JPanel characPanel = GUIGridPanelBuilder.init()
            .add(descriptionHandler.getName(groupObjectTypeInfo.getGroupIdField()), idLabel)
            .newRow()
            .add(editorFactory, groupObjectTypeInfo.getGroupNameField())
            .getFilledPanel();
        characPanel.setBorder(BorderFactory.createTitledBorder(
            descriptionHandler.getName(groupObjectTypeInfo.getGroupType()) + " " + ATRResource.getString(
                "characteristics.label")));

        // Only group types that have an Lg group type get the extra table, which sits below the
        // characteristics and is toggled through getWithShowHide on this panel.
        if (groupObjectTypeInfo.getLgGroupType() == null)
            return characPanel;
        else {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(characPanel, BorderLayout.NORTH);
            JPanel lgTable = LgTableBuilder.init(groupObjectTypeInfo.getGroupType(), moSet, selectionHandler,
                descriptionHandler, isRightReadOnly).getWithShowHide(this);
            panel.add(lgTable, BorderLayout.CENTER);
            return panel;
        }
    }

    /**
     * Both tabs share one supplier, so every lookup of the group goes back to the selection
     * handler and always sees the group most recently selected for the group type.
     */
    private JTabbedPane createDualtablePanels() {

        //Panels creation
        Supplier<ManagedObject> selectedGroupMoSupplier = () -> selectionHandler.getLastSelectedMo(
            groupObjectTypeInfo.getGroupType());
        JMoDualTablePanel dualTablePanelByUser = createDualTablePanelByUser(selectedGroupMoSupplier);
        JMoDualTablePanel dualTablePanelByEntity = createDualTablePanelByEntity(selectedGroupMoSupplier);

        // Panels integration in JTabbedPane
        JTabbedPane tabbedPane = GuiTabbedPanelBuilder.initHorizontal()
            .add(descriptionHandler.getName(TechUserType.INSTANCE), dualTablePanelByUser)
            .add(descriptionHandler.getName(groupObjectTypeInfo.getEntityObjectType()), dualTablePanelByEntity)
            .getPanel();
        // The names set on the two panels come from the entity type's name and from the group
        // info's name, so each dual table carries a fixed name that other code can look up.
        ObjectType entityObjectType = groupObjectTypeInfo.getEntityObjectType();
        dualTablePanelByEntity.setName(entityObjectType.getName()+"_dualTable");
        dualTablePanelByUser.setName(groupObjectTypeInfo.getName()+"_dualTable");
        return tabbedPane;
    }


    /**
     * The entity interceptor also gets this panel as parent, because it opens confirmation dialogs
     * over it when an entity already belongs to another group.
     */
    private JMoDualTablePanel createDualTablePanelByEntity(Supplier<ManagedObject> selectedGroupMoSupplier) {
        //Dual table creation functor creation
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
            isRightReadOnly);
        ObjectType entityObjectType = groupObjectTypeInfo.getEntityObjectType();

        EntityDualTableFunctor entityDualTableFunctor = new EntityDualTableFunctor(groupObjectTypeInfo,
            descriptionHandler, moSet, consumer, selectedGroupMoSupplier, this);
        return editorFactory.getJMoDualTablePanel(entityObjectType, entityDualTableFunctor);
    }

    private JMoDualTablePanel createDualTablePanelByUser(Supplier<ManagedObject> selectedGroupMoSupplier) {
        //Dual table creation functor creation
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
            isRightReadOnly);
        GroupUserDualTableFunctor groupUserDualTableFunctor = new GroupUserDualTableFunctor(groupObjectTypeInfo,
            descriptionHandler, moSet, consumer, selectedGroupMoSupplier);
        JMoDualTablePanel dualTablePanelByUser = editorFactory.getJMoDualTablePanel(TechUserType.INSTANCE,
            groupUserDualTableFunctor);
        // Column 0 is the user/group icon column that GroupUserDualTableFunctor.addColumns adds
        // first, so both tables size that column as an icon column.
        TableUtils.resizeIconColumn(dualTablePanelByUser.getSourceTable(), 0);
        TableUtils.resizeIconColumn(dualTablePanelByUser.getDestinationTable(), 0);
        return dualTablePanelByUser;
    }

    /**
     * Renderer parameters for the entity column of the left table: only the font style depends on
     * the entity, and the other style parts return null or false.
     */
    private static class SecurityGroupParameters implements RendererParameters {


        private final LinkField entityGroupIdField;

        private SecurityGroupParameters(LinkField entityGroupIdField) {
            this.entityGroupIdField = entityGroupIdField;
        }


        @Override
        public Style getStyle(final ManagedObject entityMo) {
            return new Style() {
                @Override
                public Color getForegroundColor(boolean selected) {
                    return null;
                }

                @Override
                public Color getBackgroundColor() {
                    return null;
                }

                @Override
                public int getFontStyle() {
                    // Reads the entity's group link. An entity that is still in the shared group
                    // is drawn plain, and one assigned to any other group is drawn bold, so
                    // already assigned entities stand out.
                    Integer entityGroupId = entityMo.get(entityGroupIdField);
                    if (IntegerUtils.equals(entityGroupId, SecurityGroupUtils.SHARED_GROUP_ID))
                        return Font.PLAIN;
                    else
                        return Font.BOLD;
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
                    return false;
                }
            };
        }
    }

    /**
     * Interceptor for the entity tab: assigning an entity writes the selected group's id into the
     * entity's group link field, and removing it writes the shared group id back. The result is
     * that each entity is in exactly one group at any time.
     */
    private static class EntityDualTableFunctor implements JMoDualTablePanel.AddRemoveInterceptor {
        private final GroupObjectTypeInfo groupObjectTypeInfo;
        private final MoDescriptionHandler descriptionHandler;
        private final MoSet moSet;
        private final Consumer<ManagedObject> consumer;
        private final Supplier<ManagedObject> selectedGroupMo;
        private final Component parent;

        private EntityDualTableFunctor(GroupObjectTypeInfo groupObjectTypeInfo,
                                       MoDescriptionHandler descriptionHandler, MoSet moSet,
                                       Consumer<ManagedObject> consumer, Supplier<ManagedObject> selectedGroupMo,
                                       Component parent) {
            this.groupObjectTypeInfo = groupObjectTypeInfo;
            this.descriptionHandler = descriptionHandler;
            this.moSet = moSet;
            this.consumer = consumer;
            this.selectedGroupMo = selectedGroupMo;
            this.parent = parent;
        }


        @Override
        public ObjectType getLeadingObjectType() {
            // The group type is the leading type, so the dual table follows the selection of
            // groups rather than of entities.
            return groupObjectTypeInfo.getGroupType();
        }

        @Override
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            ObjectType entityObjectType = groupObjectTypeInfo.getEntityObjectType();
            // Only the left table gets the styled column with a tooltip; the right table gets a
            // plain name column.
            if (isLeftTable) {
                LinkField entityGroupIdField = groupObjectTypeInfo.getEntityGroupIdField();
                builder.addColorColumn(descriptionHandler.getName(entityObjectType),
                        TypeStringifiers.getStringifier(entityObjectType), new SecurityGroupParameters(
                            entityGroupIdField)).setCurrentColumnToolTip((entityMo, moSet) -> {
                    Integer entityGroupId = entityMo.get(entityGroupIdField);
                    final String entityName = TypeStringifiers.getStringifier(entityObjectType).toString(entityMo, moSet);
                    // For an entity in the shared group the tooltip is only its name. For any
                    // other group, the tooltip looks up the linked group object in the MoSet and
                    // shows the localized message with both names, in bold HTML.
                    if (IntegerUtils.equals(entityGroupId, SecurityGroupUtils.SHARED_GROUP_ID)) {
                        return entityName;
                    }

                    MoStringifier groupStringifier = TypeStringifiers.getStringifier(groupObjectTypeInfo.getGroupType());
                    ManagedObject groupMo = MoLinkUtils.findTargetMo(entityMo, entityGroupIdField, moSet);
                    String groupName = groupStringifier.toString(groupMo, moSet);
                    final String tooltip = ATRResource.getMessage("security.group.affected",
                        new Object[]{entityName, groupName});
                    return "<html><b>" + tooltip + "</b></html>";
                });
            } else
                builder.addColumn(descriptionHandler.getName(entityObjectType),
                        TypeStringifiers.getStringifier(entityObjectType));
        }

        @Override
        public boolean isAssociated(ManagedObject entityMo) {
            ManagedObject groupMo = selectedGroupMo.get();
            if(groupMo==null){return false;}
            return Utils.equals(groupMo.get(groupObjectTypeInfo.getGroupIdField()), entityMo.get(groupObjectTypeInfo.getEntityGroupIdField()));
        }

        @Override
        public void addMo(ManagedObject entityMo) {
            ManagedObject groupMo = selectedGroupMo.get();
            if (groupMo == null)
                return;

            LinkField entityGroupIdField = groupObjectTypeInfo.getEntityGroupIdField();
            Integer entityGroupId = entityMo.get(entityGroupIdField);
            boolean confirmed = true;
            // The id passed here comes from the entity's own link, so an entity whose link holds
            // any id other than the shared one triggers the confirmation.
            if (isAlreadyAffected(entityGroupId)) {
                String entityName = TypeStringifiers.getStringifier(groupObjectTypeInfo.getEntityObjectType()).toString(
                    entityMo, moSet);
                MoStringifier groupStringifier = TypeStringifiers.getStringifier(groupObjectTypeInfo.getGroupType());
                ManagedObject affectedGroupMo = MoLinkUtils.findTargetMo(entityMo, entityGroupIdField, moSet);
                String groupName = groupStringifier.toString(affectedGroupMo, moSet);

                String message = ATRResource.getMessage("entity.already.affected.to.security.group",
                    new Object[]{entityName, groupName});
                confirmed = MessageDialog.showConfirmDialog(parent, message);
            }
            // When the user declines, the entity keeps its link, but the consumer is still called
            // below with the selected group.
            if (confirmed) {
                moSet.update(entityMo.getKey(), entityGroupIdField, groupMo.get(groupObjectTypeInfo.getGroupIdField()));
            }
            consumer.accept(groupMo);
        }

        /**
         * Counts every id other than the shared group id as already assigned. Comparing with
         * IntegerUtils.equals means a null id also counts as assigned, unless IntegerUtils treats
         * null as equal to the shared id.
         */
        private boolean isAlreadyAffected(Integer groupId) {
            return !IntegerUtils.equals(groupId, SecurityGroupUtils.SHARED_GROUP_ID);
        }

        @Override
        public void addMos(ManagedObject[] entityMos) {
            ManagedObject groupMo = selectedGroupMo.get();
            if (groupMo == null)
                return;
            if (entityMos == null || entityMos.length == 0)
                return;
            else if (entityMos.length == 1)
                addMo(entityMos[0]);
            else {
                // collect the entities which already have a security group
                Set<Key> alreadyAffectedEntityMoKeys = new HashSet<>();
                for (ManagedObject entityMo : entityMos) {
                    Integer entityGroupId = entityMo.get(groupObjectTypeInfo.getEntityGroupIdField());
                    // Because these entities are in the shared group, addMo assigns them straight
                    // away with no dialog.
                    if (!isAlreadyAffected(entityGroupId))
                        addMo(entityMo);
                    else
                        alreadyAffectedEntityMoKeys.add(entityMo.getKey());
                }

                // When every entity was in the shared group, addMo has already handled them all,
                // so there is nothing left to confirm.
                if (alreadyAffectedEntityMoKeys.isEmpty()) {
                    return;
                }

                JPanel panel = new JPanel(new BorderLayout());
                JLabel message1 = new JLabel(ATRResource.getString("entities.already.affected.to.security.group.1"));
                message1.setName("message1");
                panel.add(message1, BorderLayout.NORTH);

                ObjectType entityObjectType = groupObjectTypeInfo.getEntityObjectType();
                // The warning table has its own MoSelectionHandler, so selecting rows in it does
                // not change the main selection. Its filter keeps only the collected keys, and it
                // shows the entity name next to its current group link.
                JMoTable entityTable = JMoTableBuilder.init(entityObjectType, moSet, new MoSelectionHandler(),
                    descriptionHandler, MoStatusProvider.NULL, false).addColumn(descriptionHandler.getName(entityObjectType),
                    TypeStringifiers.getStringifier(entityObjectType)).addColumn(
                    groupObjectTypeInfo.getEntityGroupIdField()).setFilter((mo) -> {
                    return alreadyAffectedEntityMoKeys.contains(mo.getKey());
                }).getTable();
                panel.add(new JScrollPane(entityTable), BorderLayout.CENTER);
                JLabel message2 = new JLabel(ATRResource.getString("entities.already.affected.to.security.group.2"));
                message2.setName("message2");
                panel.add(message2, BorderLayout.SOUTH);
                JOptionPane jOptionPane = new JOptionPane(panel, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
                JDialog dialog = jOptionPane.createDialog(parent,"AAAAAA");
                JComponentUtils.resizeComponent(panel, new Dimension(50, 50));
                dialog.setVisible(true);
                dialog.pack();
                // The dialog is modal, so setVisible returns only after the user answers. Any
                // answer other than YES, including closing the window, leaves the collected
                // entities unchanged and skips the consumer.
                Object returnValue = jOptionPane.getValue();
                if (!Integer.valueOf(JOptionPane.YES_OPTION).equals(returnValue))
                    return;


                // On YES, all collected entities are moved to the selected group, and the consumer
                // is called once for the whole batch.
                for (Key alreadyAffectedEntityMoKey : alreadyAffectedEntityMoKeys) {
                    moSet.update(alreadyAffectedEntityMoKey, groupObjectTypeInfo.getEntityGroupIdField(), groupMo.get(groupObjectTypeInfo.getGroupIdField()));
                }
                consumer.accept(groupMo);
            }
        }

        @Override
        public void removeMo(ManagedObject entityMo) {
            moSet.update(entityMo.getKey(), groupObjectTypeInfo.getEntityGroupIdField(), SecurityGroupUtils.SHARED_GROUP_ID);
            consumer.accept(selectedGroupMo.get());
        }

        @Override
        public void removeMos(ManagedObject[] entityMos) {
            for (ManagedObject mo : entityMos) {
                removeMo(mo);
            }
        }
    }


    /**
     * Interceptor for the user tab: a user's membership is stored as association objects of the
     * assoc type, each carrying a user id and a group id. Adding creates one of these objects and
     * removing deletes the matching ones.
     */
    private static class GroupUserDualTableFunctor implements JMoDualTablePanel.DualTableFunctor {
        private final GroupObjectTypeInfo groupObjectTypeInfo;
        private final MoDescriptionHandler descriptionHandler;
        private final MoSet moSet;
        private final Consumer<ManagedObject> consumer;
        private final Supplier<ManagedObject> selectedGroupMo;

        private GroupUserDualTableFunctor(GroupObjectTypeInfo groupObjectTypeInfo,
                                          MoDescriptionHandler descriptionHandler, MoSet moSet,
                                          Consumer<ManagedObject> consumer, Supplier<ManagedObject> selectedGroupMo) {
            this.groupObjectTypeInfo = groupObjectTypeInfo;
            this.descriptionHandler = descriptionHandler;
            this.moSet = moSet;
            this.consumer = consumer;
            this.selectedGroupMo = selectedGroupMo;
        }

        @Override
        public ObjectType getLeadingObjectType() {
            return groupObjectTypeInfo.getGroupType();
        }

        @Override
        public boolean isAssociated(ManagedObject userMo) {

            ManagedObject groupMo = selectedGroupMo.get();
            if ( groupMo != null && SecurityGroupUtils.SHARED_GROUP_ID.equals(groupMo.get(groupObjectTypeInfo.getGroupIdField())))
                return true;

            MoList all = getAssociationMos(userMo);
            return !all.isEmpty();
        }

        /**
         * Returns the association objects that hold both the selected group's id and the user's
         * TechUserType.ID. With no group selected, it returns an empty list.
         */
        private MoList getAssociationMos(ManagedObject userMo) {
            MoSet moSet1 = this.moSet;
            ManagedObject groupMo = selectedGroupMo.get();
            if (groupMo == null)
                return MoList.empty();

            final Integer selectedGroupId = groupMo.get(groupObjectTypeInfo.getGroupIdField());

            final Integer currentUserId = userMo.get(TechUserType.ID);
            return moSet1.getAll(groupObjectTypeInfo.getAssocType(), (assocMo) -> {
                final Integer groupId = assocMo.get(groupObjectTypeInfo.getAssocGroupIdField());
                final Integer userId = assocMo.get(groupObjectTypeInfo.getAssocUserIdField());
                // The ids are compared by calling equals on values read from the association
                // object, so both the group id and the user id must be set on every association
                // object.
                return groupId.equals(selectedGroupId) && userId.equals(currentUserId);
            });
        }

        @Override
        public void addMo(ManagedObject userMo) {

            ManagedObject groupMo = selectedGroupMo.get();
            if (groupMo == null)
                return;

            if (SecurityGroupUtils.SHARED_GROUP_ID.equals(groupMo.get(groupObjectTypeInfo.getGroupIdField())))
                return;

            final Integer selectedGroupId = groupMo.get(groupObjectTypeInfo.getGroupIdField());
            final Integer currentUserId = userMo.get(TechUserType.ID);

            final Key key = KeyBuilder.init(groupObjectTypeInfo.getAssocType())
                .set(groupObjectTypeInfo.getAssocUserIdField(), currentUserId)
                .set(groupObjectTypeInfo.getAssocGroupIdField(), selectedGroupId)
                .getKey();

            // Only the key is given to create, so the association object carries just the user id
            // and the group id.
            moSet.create(key);

            consumer.accept(groupMo);
        }

        @Override
        public void removeMo(ManagedObject userMo) {
            ManagedObject groupMo = selectedGroupMo.get();
            if (groupMo != null
                && SecurityGroupUtils.SHARED_GROUP_ID.equals(groupMo.get(groupObjectTypeInfo.getGroupIdField())))
                return;

            MoList all = getAssociationMos(userMo);
            // Every matching association object is deleted, so if the user had several links to
            // the same group, all of them go.
            for (ManagedObject assocMo : all) {
                moSet.delete(assocMo.getKey());
            }
            consumer.accept(groupMo);
        }

        @Override
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            builder.addIconColumn("", new IconConverter() {
                @Override
                public ImageIcon toIcon(ManagedObject userMo) {
                    // Users flagged IS_GROUP get the group icon and all others get the "personal"
                    // icon. Boolean.TRUE.equals makes a null flag count as a plain user.
                    return Boolean.TRUE.equals(userMo.get(TechUserType.IS_GROUP)) ? IconRepository.USER_GROUP :
                        IconsResource.getImageIcon("personal");

                }

                @Override
                public MoStringifier getStringifier() {
                    // The icon column gives the IS_GROUP stringifier, so the column also has a
                    // text value taken from that flag, not from the icon.
                    return descriptionHandler.getStringifier(TechUserType.IS_GROUP);
                }
            }).sortOnNextColumn()
                .addColumn(descriptionHandler.getName(TechUserType.INSTANCE),
                    descriptionHandler.getStringifier(TechUserType.INSTANCE));
        }

    }
}
