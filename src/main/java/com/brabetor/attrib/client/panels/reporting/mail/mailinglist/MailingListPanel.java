/*
 * Edits mailing lists and the actors linked to each, working on one in-memory object set. That set
 * holds all lists, all list-actor links, and each actor's last name, first name and email. The
 * left side lists the mailing lists with new and delete buttons. The right side edits the selected
 * list's name and description and links or unlinks actors through a dual table. The association
 * functor behind that table creates or deletes link objects keyed by list id and actor id. All
 * parts share one selection handler, so the last selected list drives the right side. Edits stay
 * in the set until commit validates and applies them; a listener keeps the set in step with
 * outside actor changes.
 */
package com.brabetor.attrib.client.panels.reporting.mail.mailinglist;

import com.brabetor.attrib.client.panels.reporting.action.ReportingOpenFrameAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ConfirmationDeletion;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.listeners.triggers.MoDeletionTrigger;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.DualJMoPopupMenu;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailingListType;
import com.brabetor.metamodel.reporting.delivery.RepMailingListActorsType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class MailingListPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final boolean isRightReadOnly;
    private final MoSetStatusHandler statusProvider;
    private MoSet moSet;
    private final ChangesListener listener;
    private JMoEditorFactory editorFactory;
    private final MoDescriptionHandler descriptionHandler;

    public MailingListPanel(MoAccess moAccess,
                            MoSelectionHandler moSelectionHandler,
                            boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.selectionHandler = moSelectionHandler;
        this.isRightReadOnly = isRightReadOnly;
        descriptionHandler = this.moAccess.getDescriptionHandler();

        // loadData must run first because moSet stays null until it does. The status handler, the
        // layout and the triggers are all built over it.
        loadData();

        // Only mailing lists and their actor links are checked for status; actors are loaded for
        // display but not checked here.
        statusProvider = new MoSetStatusHandler(moSet,
                                                new ObjectType[]{RepDeliveryMailingListType.INSTANCE,
                                                                 RepMailingListActorsType.INSTANCE},
                                                descriptionHandler);

        // createLayout needs statusProvider for the list table, so it follows the status handler.
        // The changes listener is registered last, and dispose unregisters it.
        createLayout();
        registerTriggers();
        listener = new ChangesListener();
        moAccess.registerChangesListener(listener);
    }

    private void registerTriggers() {
        // When a list is deleted from the set, every link whose MAILING_LIST_ID equals the deleted
        // key's ID is deleted with it. For example, deleting list 7 removes links (7,12) and
        // (7,13), so no link is left pointing at a missing list.
        moSet.addDeletionChangeListener(RepDeliveryMailingListType.INSTANCE, new MoDeletionTrigger() {
            public void moDeleted(Key mailingListKey) {
                MoSetUtils.deleteAllMos(RepMailingListActorsType.INSTANCE,
                                        (Field) RepMailingListActorsType.MAILING_LIST_ID,
                                        mailingListKey.getValue((Field) RepDeliveryMailingListType.ID),
                                        moSet);
            }
        });
    }

    @Override
    protected void loadData() {
        // The three queries run in one call. Actors are fetched with only last name, first name
        // and email selected, the same three columns the dual table shows.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(moAccess.startQuery(RepDeliveryMailingListType.INSTANCE).selectAll(),
                                            moAccess.startQuery(RepMailingListActorsType.INSTANCE).selectAll(),
                                            moAccess.startQuery(ActorsType.INSTANCE)
                                                    .select((Field) ActorsType.LAST_NAME)
                                                    .select((Field) ActorsType.FIRST_NAME)
                                                    .select((Field) ActorsType.EMAIL)
                ))
                .getMoSet();
    }

    protected void createLayout() {
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // A resize weight of 0.4 gives the left side 40% of any extra width, and the divider
        // starts 250 pixels from the left.
        split.setResizeWeight(0.4);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);
        // The factory is created before either side is built, because the right-side editors and
        // the toolbar buttons all come from it.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        split.add(createMailingListCharacteristicsPanel(), JSplitPane.RIGHT);
        split.add(createMailingListPanel(), JSplitPane.LEFT);

        split.setDividerLocation(250);

        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
    }

    private JPanel createMailingListPanel() {
        // The list table has a single NAME column, and sortOnNextColumn is called just before that
        // column is added.
        JMoTable mailingListTable = JMoTableBuilder.init(RepDeliveryMailingListType.INSTANCE,
                                                         moSet,
                                                         selectionHandler,
                                                         descriptionHandler,
                                                         statusProvider,
                                                         false)
                .sortOnNextColumn()
                .addColumn((Field) RepDeliveryMailingListType.NAME)
                .getTable();

        JPanel mailingListListPanel = new JPanel(new BorderLayout());

        JToolBar toolBar = new JToolBar();
        toolBar.add(createNewMailingListButton());
        toolBar.add(createDeleteMailingListButton());
        mailingListListPanel.add(toolBar, BorderLayout.NORTH);

        mailingListListPanel.add(new JScrollPane(mailingListTable), BorderLayout.CENTER);

        // Selecting the first row while building the panel lets the right side start on a list
        // instead of being empty.
        TableUtils.selectFirstLine(mailingListTable);
        return mailingListListPanel;
    }

    private JPanel createMailingListCharacteristicsPanel() {
        // The description editor gets a fixed 150 by 50 minimum and preferred size, so its grid
        // row keeps the same height.
        JComponent description = editorFactory.getEditor((Field) RepDeliveryMailingListType.DESCRIPTION);
        description.setMinimumSize(new Dimension(150, 50));
        description.setPreferredSize(new Dimension(150, 50));

        // The dual table over actors asks the functor whether each actor is linked to the selected
        // list and calls it to add or remove links. Each of its two tables gets its own popup menu
        // instance.
        JMoDualTablePanel dualTablePanel = JMoDualTablePanelBuilder.init(ActorsType.INSTANCE,
                                                                         selectionHandler,
                                                                         descriptionHandler,
                                                                         moSet,
                                                                         isRightReadOnly)
                .setSingleFunctor(new MailingListActorsAssociationFunctor(moSet, selectionHandler))
                .setSourcePopupMenu(new ActorsPopupMenu())
                .setDestinationPopupMenu(new ActorsPopupMenu())
                .get();

        JPanel jPanel = new JPanel(new BorderLayout());
        GUIGridPanelBuilder guiGridPanelBuilder =
                GUIGridPanelBuilder.init()
                        .add(editorFactory, (Field) RepDeliveryMailingListType.NAME).newRow()
                        .add(editorFactory.getLabel((Field) RepDeliveryMailingListType.DESCRIPTION)).add(description).newRow();

        jPanel.add(guiGridPanelBuilder.getPanel(), BorderLayout.NORTH);
        jPanel.add(dualTablePanel, BorderLayout.CENTER);
        jPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("MailingList.management")));
        return jPanel;
    }

    private JButton createNewMailingListButton() {
        // The action works on this panel's set and selection handler, so a new list appears in the
        // table and becomes the selected one.
        CreateNewMailingListAction action = new CreateNewMailingListAction(this, moSet, moAccess, selectionHandler);
        JButton createButton = editorFactory.getJButton(
                           JButtonBuilder
                                   .init()
                                   .withAbstractAction(action));
        createButton.setName("createButton");
        return createButton;
    }

    private JMoButton createDeleteMailingListButton() {
        // The confirmation wraps the actual deletion from the set, and CheckAndDeleteMoFunctor
        // wraps both with a check against the type repository.
        ConfirmationDeletion functor = new ConfirmationDeletion(new DeleteMoFunctor(moSet), this, descriptionHandler);
        CheckAndDeleteMoFunctor deleteFunctor = new CheckAndDeleteMoFunctor(moAccess,
                                                                            functor,
                                                                            this,
                                                                            BrabetorTypesRepository.get());
        // Links from list-actor objects through MAILING_LIST_ID are not treated as blocking,
        // because the deletion trigger registered above removes those links itself.
        deleteFunctor.ignoreLink(RepMailingListActorsType.MAILING_LIST_ID);

        return editorFactory.getJMoButton(
                JMoButtonBuilder.initWithObjectType(RepDeliveryMailingListType.INSTANCE)
                        .withSelectionHandler(selectionHandler)
                        .withActionFunctor(deleteFunctor)
                        .withIcon(IconsResource.getImageIcon("button-delete"))
                        .withTooltip(ATRResource.getString("button.Remove"))
                        .withName("Delete"));
    }

    @Override
    public boolean isModified() {
        // The panel counts as modified whenever the set holds pending changes, whether to lists or
        // to links.
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // The status is refreshed first so that it reflects the latest edits. If any messages
        // remain, the dialog lists them, nothing is applied, and false tells the frame the commit
        // did not go through.
        statusProvider.refresh();
        if (statusProvider.hasMessages()) {
            JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), descriptionHandler, this).get()
                    .showDialog();
            return false;
        }
        else {
            // With no messages, the result of applying the set with the default audit comment is
            // returned.
            return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
        }
    }

    /**
     * Only the changes listener is released here; the set and the components stay as they are.
     */
    public void dispose() {
        moAccess.unregisterChangesListener(listener);
    }

    public void selectEntity(ObjectType objectType, Integer id) {
        ManagedObject mo;
        // The key is built from the given type and id. Any exception from the lookup or the
        // selection is swallowed, so an id that cannot be found or selected leaves the current
        // selection unchanged.
        try {
            mo = moSet.getMo(KeyBuilder.createSingle(objectType, id));
            selectionHandler.select(mo);
        }
        catch (Exception ignore) {
            //nothing to do
        }
    }

    /**
     * Links actors to the list currently selected in the handler. Every method reads the last
     * selected mailing list, so what the dual table shows and edits follows the left table. With
     * no list selected, isAssociated returns false and addMo and removeMo do nothing.
     */
    private static class MailingListActorsAssociationFunctor implements JMoDualTablePanel.DualTableFunctor {

        private final MoSet moSet;
        private final MoSelectionHandler selectionHandler;

        MailingListActorsAssociationFunctor(MoSet moSet, MoSelectionHandler selectionHandler) {
            this.moSet = moSet;
            this.selectionHandler = selectionHandler;
        }

        public ObjectType getLeadingObjectType() {
            return RepDeliveryMailingListType.INSTANCE;
        }

        public boolean isAssociated(final ManagedObject actorMo) {
            final ManagedObject selectedMailingListMo = selectionHandler.getLastSelectedMo(RepDeliveryMailingListType.INSTANCE);
            if (selectedMailingListMo == null) {
                return false;
            }
            // A link matches only when its actor id equals the actor's ID and its list id equals
            // the selected list's ID. For example, with list 7 and actor 12, link (7,12) matches,
            // while (7,13) and (8,12) do not.
            MoFilter filter = new MoFilter() {
                @Override
                public boolean accept(ManagedObject assocMo) {
                    return Utils.equals(assocMo.get((Field) RepMailingListActorsType.ACTORS_ID),
                                        actorMo.get((Field) ActorsType.ID)) &&
                            Utils.equals(assocMo.get((Field) RepMailingListActorsType.MAILING_LIST_ID),
                                         selectedMailingListMo.get((Field) RepDeliveryMailingListType.ID));
                }
            };
            List<ManagedObject> assocs = moSet.getAll(RepMailingListActorsType.INSTANCE, filter);
            return !assocs.isEmpty();
        }

        public void addMo(ManagedObject actorMo) {
            ManagedObject selectedMailingListMo = selectionHandler.getLastSelectedMo(RepDeliveryMailingListType.INSTANCE);
            if (selectedMailingListMo == null) {
                return;
            }
            // Only the key is built for the new link, from the selected list's id and the actor's
            // id; no other field is set.
            moSet.create(createAssocKey(actorMo, selectedMailingListMo));
        }

        public void removeMo(ManagedObject actorMo) {
            ManagedObject selectedMailingListMo = selectionHandler.getLastSelectedMo(RepDeliveryMailingListType.INSTANCE);
            if (selectedMailingListMo == null) {
                return;
            }
            // Removal deletes by the same two-field key, so only the one link for this list and
            // actor pair is removed.
            moSet.delete(createAssocKey(actorMo, selectedMailingListMo));
        }

        /**
         * Both tables get the same three columns, whatever isLeftTable is.
         */
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            builder.addColumn((Field) ActorsType.LAST_NAME)
                    .addColumn((Field) ActorsType.FIRST_NAME)
                    .addColumn((Field) ActorsType.EMAIL)
            ;
        }

        private Key createAssocKey(ManagedObject actorMo, ManagedObject selectedMailingListMo) {
            return KeyBuilder.init(RepMailingListActorsType.INSTANCE)
                    .set((Field) RepMailingListActorsType.MAILING_LIST_ID,
                         (Integer) selectedMailingListMo.get((Field) RepDeliveryMailingListType.ID))
                    .set((Field) RepMailingListActorsType.ACTORS_ID, (Integer) actorMo.get((Field) ActorsType.ID))
                    .getKey();
        }
    }

    /**
     * Keeps the set in step with outside changes. It passes only changes whose key is of the actor
     * type to the set, then removes links that point to deleted actors.
     */
    private class ChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {

        private final Set<ObjectType> requestedObjectTypes = new HashSet<>();

        private ChangesListener() {
            requestedObjectTypes.add(ActorsType.INSTANCE);
        }

        public void changesOccured(Changes changes) {
            // The set is rebased first so that it holds the outside changes. Then every link whose
            // ACTORS_ID matches a deleted actor's ID is deleted; deleting actor 12, for example,
            // removes links (7,12) and (8,12). revalidate then lays the panel out again.
            moSet.rebase(changes);

            deleteActors(changes.getDeleteKeys(ActorsType.INSTANCE));
            revalidate();
        }

        private void deleteActors(Collection<Key> deleteKeys) {
            // An empty collection skips the lookups entirely.
            if (deleteKeys.isEmpty()) {
                return;
            }

            for (Key key : deleteKeys) {
                MoList list = moSet.find(RepMailingListActorsType.INSTANCE,
                                         (Field) RepMailingListActorsType.ACTORS_ID,
                                         (Integer) key.getValue((Field) ActorsType.ID));
                for (ManagedObject mo : list) {
                    moSet.delete(mo.getKey());
                }
            }
        }

        public MoChangesListener.ChangesFilter getFilter() {
            return this;
        }

        /**
         * Only changes whose key has the actor type pass this filter, since the type set is filled
         * with ActorsType alone in the constructor.
         */
        public boolean shouldPropagate(Key key, ManagedObject initialMo) {
            return requestedObjectTypes.contains(key.getObjectType());
        }
    }

    /**
     * A popup menu with a single entry that opens the actors frame, using the actors right, for
     * the actor the menu was shown on.
     */
    private class ActorsPopupMenu extends DualJMoPopupMenu {

        private final ReportingOpenFrameAction openActors;

        private ActorsPopupMenu() {
            openActors = new ReportingOpenFrameAction(ActorsType.INSTANCE,
                                                      ActorsType.ID,
                                                      selectionHandler,
                                                      IconsResource.getImageIcon("actors"),
                                                      moAccess,
                                                      TechUnitRightType.ACTORS);
            add(openActors);
        }

        /**
         * The clicked actor and this panel's set are handed to the open action; the false flag is
         * passed as given.
         */
        public void setSelectedMo(ManagedObject mo) {
            openActors.setSelectedMo(mo, false, moSet);
        }
    }
}
