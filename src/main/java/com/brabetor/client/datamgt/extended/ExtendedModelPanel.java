/*
 * Lists the extended-model object types the current user may see and edits the rows of the type
 * picked from that list. The constructor runs in a set order: findExtendedObjectTypes filters the
 * types, loadData wraps each type in an ExtendedObjectType row and parses the XML views,
 * createLayout builds a filterable list on the left and an edition panel on the right, and a
 * selection listener swaps a DynamicTablePanel into that edition panel. currentMo and
 * currentDynamicTablePanel hold the selection and its editor, and isModified and commit delegate
 * to that editor.
 */
package com.brabetor.client.datamgt.extended;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.dynamic.DynamicTablePanel;
import com.brabetor.client.components.dynamic.View;
import com.brabetor.client.components.dynamic.ViewManagement;
import com.brabetor.client.components.dynamic.ViewParser;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoList;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.datamgt.ws.AdministrationService;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.extendedModel.ExtendedModelTableType;
import com.brabetor.metamodel.extendedModel.ExtendedModelUserType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.wservices.ServiceProxyFactory;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

class ExtendedModelPanel extends AbstractJMoPanel {
    /**
     * In-memory row type used only to feed the left-hand list; each row carries one real
     * ObjectType as a blob, keyed by table name and labelled by its display name.
     */
    private static class ExtendedObjectType {

        private static final ObjectTypeBuilder builder = ObjectTypeBuilder.init("ExtendedObjectType");

        static final ObjectType INSTANCE = builder.getObjectType();

        static final BlobField<ObjectType> OBJECT_TYPE = FieldFactory.init(builder,"OBJECT_TYPE","OBJECT_TYPE").asBlob(ObjectType.class);

        static final StringField TABLE_NAME = FieldFactory.init(builder,"TABLE_NAME","TABLE_NAME").asString(200);

        static final StringField NAME = FieldFactory.init(builder,"name","NAME").asString(255);

        static {
            // Keying on TABLE_NAME lets isSameMo compare selections by table, so two rows built
            // for the same table count as the same selection.
            builder.addKey(TABLE_NAME);
            TypeStringifiers.setNamingField(builder, NAME);
        }
    }

    private final ObjectTypesRepository objectTypesRepository;

    private final MoAccess moAccess;

    /**
     * Supplies the XML view definitions; by default a web-service call, replaceable through the
     * four-argument constructor so the panel can run without the service.
     */
    private final Supplier<String> xmlViewProvider;

    private final List<ObjectType> authorizedObjectTypes;

    private final MoDescriptionHandler descriptionHandler;

    private final MoSelectionHandler selectionHandler;

    private final JPanel editionPanel = new JPanel(new BorderLayout());

    private MoSet moSet;

    private DynamicTablePanel currentDynamicTablePanel;

    private ManagedObject currentMo;

    /**
     * Built in loadData and read by the selection listener, so it must exist before any selection
     * happens.
     */
    private ViewManagement viewManagement;

    ExtendedModelPanel(ObjectTypesRepository objectTypesRepository, MoAccess moAccess, boolean isRightReadOnly) {
        // The service is fetched lazily inside the supplier, so nothing is called until loadData
        // runs.
        this(objectTypesRepository, moAccess, isRightReadOnly, ()-> {
            AdministrationService administrationService = ServiceProxyFactory.getProxyInstance(AdministrationService.class);
            return administrationService.getExtendedModelViews();
        });
    }

    ExtendedModelPanel(ObjectTypesRepository objectTypesRepository, MoAccess moAccess, boolean isRightReadOnly, Supplier<String> xmlViewProvider) {
        this.objectTypesRepository = objectTypesRepository;
        this.moAccess = moAccess;
        this.xmlViewProvider = xmlViewProvider;
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();

        // Must run before loadData, which iterates this list; loadData must run before
        // createLayout, which hands moSet to the list.
        this.authorizedObjectTypes = findExtendedObjectTypes(moAccess, objectTypesRepository);

        loadData();
        createLayout();
        selectionHandler.addListener(ExtendedObjectType.INSTANCE, (MoSingleSelectionListener) mo -> {
            // Guards against re-entry: when a cancelled or failed save re-selects currentMo, the
            // listener fires again with the same key and returns here without prompting twice.
            if (isSameMo(mo)) {
                return;
            }
            if (currentDynamicTablePanel != null && currentDynamicTablePanel.isModified()) {
                int choice = JOptionPane.showConfirmDialog(this, ATRResource.getString("answer.message.doYouWantToSaveModif"),
                        ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                // Cancel keeps the current editor and pushes the selection back onto currentMo, so
                // the list does not show a type that is not being edited.
                if (choice == JOptionPane.CANCEL_OPTION) {
                    // modif en cours et annulation
                    selectionHandler.select(currentMo);
                    return;
                }
                // Choosing No skips this block, and the pending edits are dropped when the editor
                // is removed below.
                if (choice == JOptionPane.YES_OPTION) {
                    // enregistre l'objet en cours d'édition
                    if (!currentDynamicTablePanel.commit()) {
                        // la sauvegarde n'a pas pu aboutir, l'objet reste sélectionné
                        selectionHandler.select(currentMo);
                        return;
                    }
                    currentDynamicTablePanel = null;
                }
            }

            // The old editor is discarded in every non-returning path, including a null selection,
            // which leaves the right side empty.
            editionPanel.removeAll();
            currentDynamicTablePanel = null;
            if (mo != null) {
                ObjectType objectType = mo.get(ExtendedObjectType.OBJECT_TYPE);
                DynamicTablePanel.Builder builder = DynamicTablePanel.init(objectType, moAccess, isRightReadOnly);
                // A missing view is not an error; the builder then uses its own default
                // presentation of the type.
                View view = viewManagement.get(objectType);
                if (view != null) {
                    builder.withView(view);
                }

                currentDynamicTablePanel = builder.get(this);
                editionPanel.add(currentDynamicTablePanel, BorderLayout.CENTER);
            }
            currentMo = mo;

            // Both calls are needed because children were removed and added at run time; without
            // them the old editor could stay painted.
            editionPanel.repaint();
            editionPanel.revalidate();
        });

    }

    /**
     * Two null selections match, a null and a non-null never do, and otherwise equality rests only
     * on the TABLE_NAME key.
     */
    private boolean isSameMo(ManagedObject mo) {
        if(mo == null &&currentMo == null) {
                return true;
        }
        if(mo == null || currentMo == null) {
            return false;
        }
        return mo.getKey().equals(currentMo.getKey());
    }

    @Override
    protected void loadData() {
        // Rebuilds the whole list from authorizedObjectTypes, so a type appears at most once per
        // authorized entry and in the order ExtendedModel returns them.
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());

        for (ObjectType objectType : authorizedObjectTypes) {
            ManagedObject extObjectTypeMo = ManagedObjectBuilder.init(ExtendedObjectType.INSTANCE)
                    .set(ExtendedObjectType.NAME, descriptionHandler.getName(objectType))
                    .set(ExtendedObjectType.TABLE_NAME, objectType.getTableName())
                    .set(ExtendedObjectType.OBJECT_TYPE, objectType)
                    .getMo();
            moSetBuilder.add(extObjectTypeMo);
        }
        viewManagement = ViewParser.parse(xmlViewProvider.get(), objectTypesRepository);
        this.moSet = moSetBuilder.getMoSet();
    }

    /**
     * The secured technical entity sees every extended type through AuthorizedTable.ALL; any other
     * entity is checked table by table against the restriction data loaded once in
     * AuthorizedTableImpl.
     */
    private List<ObjectType> findExtendedObjectTypes(MoAccess moAccess, ObjectTypesRepository objectTypesRepository) {
        AuthorizedTable authorizedTable = AuthorizedTable.ALL;
        if (!TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(moAccess.getTechEntityId())) {
            authorizedTable = new AuthorizedTableImpl(moAccess);
        }
        List<ObjectType> extendedObjectType = new ArrayList<>();
        for (ObjectType objectType : ExtendedModel.getObjectTypes(objectTypesRepository)) {
            if (!authorizedTable.isAllowed(objectType)) {
                continue;
            }
            extendedObjectType.add(objectType);
        }

        return extendedObjectType;
    }

    protected void createLayout() {
        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                .setLeft(createObjectTypeListPanel())
                .setRight(editionPanel)
                .getSplitPane();
        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);

    }

    private JPanel createObjectTypeListPanel() {
        JTextField filterField = new JTextField();
        filterField.setName("filterField");

        JMoList moList = JMoList.init(ExtendedObjectType.INSTANCE, moSet, descriptionHandler, selectionHandler)
                .withFilter((extObjectTypeMo) -> {
                    String expectedText = filterField.getText();
                    if (StringUtils.isEmptyString(expectedText)) {
                        return true;
                    }
                    ObjectType extObjectType = extObjectTypeMo.get(ExtendedObjectType.OBJECT_TYPE);
                    String value = descriptionHandler.getName(extObjectType);
                    if (StringUtils.isEmptyString(value)) {
                        return false;
                    }
                    // The match is a case-insensitive substring, so typing "port" keeps a type
                    // named "Portfolio".
                    return value.toUpperCase().contains(expectedText.toUpperCase());
                }).get();

        // Refreshing on key release, after the text field has updated, makes the filter read the
        // text that includes the last key pressed.
        filterField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                moList.refresh();
            }
        });

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(GUIGridPanelBuilder.init().add(ATRResource.getString("Filter"),filterField).getFilledPanel(), BorderLayout.NORTH) ;
        panel.add(new JScrollPane(moList), BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("TypologiesFrame.list.panel.title")));

        return panel;
    }

    @Override
    public boolean isModified() {
        // With no type selected there is nothing to lose, so the panel reports no modification.
        if (currentDynamicTablePanel != null) {
            return currentDynamicTablePanel.isModified();
        }
        return false;
    }

    @Override
    public boolean commit() {
        // Commit succeeds trivially when no editor is open; otherwise the editor's result decides
        // whether the caller may proceed.
        if (currentDynamicTablePanel != null) {
            return currentDynamicTablePanel.commit();
        }
        return true;
    }


    /**
     * Strategy for deciding which extended tables appear; ALL accepts every type without any
     * query.
     */
    private interface AuthorizedTable {
        AuthorizedTable ALL = (objectType)->true;
        boolean isAllowed(ObjectType objectType);
    }

    /**
     * Loads, in one batch of queries, every table restriction, the user rows whose USER_ID is this
     * user, and the user rows whose USER_ID equals a TECH_GROUP_ID recorded for this user in
     * TechUserType. isAllowed then answers from that in-memory set only.
     */
    private static class AuthorizedTableImpl implements AuthorizedTable {
        private final MoSet moSet;

        private final int userId;

        private AuthorizedTableImpl(MoAccess moAccess) {
            this.userId = moAccess.getUserId();
            this.moSet = MoSetBuilder.init()
                    .addAll(moAccess.runQueries(
                            moAccess.startQuery(ExtendedModelTableType.INSTANCE).selectAll(),
                            moAccess.startQuery(ExtendedModelUserType.INSTANCE, Constraints.equal(ExtendedModelUserType.USER_ID, userId)).selectAll(),
                            moAccess.startQuery(ExtendedModelUserType.INSTANCE, Constraints
                                    .and(Constraints.equal(TechUserType.ID, userId), Constraints.equal(TechUserType.TECH_GROUP_ID, ExtendedModelUserType.USER_ID)))
                                    .selectAll()
                    )).getMoSet();
        }

        @Override
        public boolean isAllowed(ObjectType objectType) {
            // A table passes if it has no restriction row; otherwise its restriction gives a
            // GROUP_ID, and the table passes when the set holds a row for this user and that
            // group, or any loaded user row for that group, which covers access granted through
            // the user's groups.
            String tableName = objectType.getTableName();
            if (isShared(objectType)) {
                return true;
            }

            // getMo cannot miss here, because isShared has just found a restriction row for this
            // same key.
            ManagedObject tableMo = moSet.getMo(KeyBuilder.createSingle(ExtendedModelTableType.INSTANCE,tableName));
            Integer groupId = tableMo.get(ExtendedModelTableType.GROUP_ID);

            Key key = KeyBuilder.init(ExtendedModelUserType.INSTANCE).set(ExtendedModelUserType.USER_ID, userId).set(ExtendedModelUserType.GROUP_ID, groupId).getKey();
            if (moSet.findMo(key) != null) {
                return true;
            }

            return moSet.hasObjects(ExtendedModelUserType.INSTANCE, ExtendedModelUserType.GROUP_ID, groupId);
        }

        // a table without a restriction entry is available to everyone
        private boolean isShared(ObjectType objectType) {
            String tableName = objectType.getTableName();

            // The lookup key is built from the table name alone, matching how restriction rows are
            // keyed in ExtendedModelTableType.
            return moSet.findMo(KeyBuilder.createSingle(ExtendedModelTableType.INSTANCE,tableName)) == null;
        }
    }
}
