/*
 * Swing panel for editing external transcodifications, in which a filterable list of transcos sits
 * on the left and a detail editor on the right switches cards by the selected transco's type.
 * Every transco-related row is loaded into one shared MoSet, which the table, the editors, the
 * three type-specific sub-panels and the status checks all read and write. Static transco data is
 * rebuilt in memory as synthetic StaticTranscoInputType rows from association and input rows.
 * Committing first runs the checks, then rewrites format XML that refers to renamed transcos, then
 * applies the shared set's changes.
 */
package com.brabetor.client.di.transco;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.checks.DIExternalTranscoCheck;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.di.DICompositeTranscoType;
import com.brabetor.metamodel.di.DIDynamicTranscoInputType;
import com.brabetor.metamodel.di.DIDynamicTranscoType;
import com.brabetor.metamodel.di.DIExternalTranscoAssocType;
import com.brabetor.metamodel.di.DIExternalTranscoInputType;
import com.brabetor.metamodel.di.DIExternalTranscoType;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.TExternalTranscoTypeLgType;
import com.brabetor.metamodel.di.TExternalTranscoTypeType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

class DITranscodificationPanel extends AbstractJMoPanel {

    /**
     * Card names are used both when the cards are added and when they are shown, so each pair of
     * strings must stay identical.
     */
    private static final String STATIC = "STATIC";
    private static final String DYNAMIC = "DYNAMIC";
    private static final String COMPOSITE = "COMPOSITE";
    private static final String EMPTY = "EMPTY";

    private final MoAccess moAccess;
    /**
     * Not final because loadData assigns it after construction has begun; every editor, table and
     * sub-panel is built on this same instance.
     */
    private MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    /**
     * Runs the registered checks over the listed object types; commit refuses to save while it
     * reports messages.
     */
    private final MoSetStatusHandler statusProvider;

    private JMoEditorFactory editorFactory;

    private JMoTable transcoList;

    /**
     * Both layout fields are assigned in createTranscoDetailsPanel and stay null until
     * createLayout has run, which is why showCharacPanel must not be reached before then.
     */
    private CardLayout cardLayout;
    private JPanel contextualPanel;

    /**
     * Computed once from the unit right object and handed to the editor factory, the table and
     * each sub-panel, so the read-only state cannot change while the panel lives.
     */
    private final boolean rightReadOnly;

    DITranscodificationPanel(MoAccess moAccess, ManagedObject unitRightMo) {
        super();
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = moAccess.isRightReadOnly(unitRightMo);
        // Data must be loaded before the status handler is built, because that handler wraps
        // moSet.
        loadData();
        this.statusProvider = new MoSetStatusHandler(moSet, new ObjectType[] {
                DIExternalTranscoType.INSTANCE, DIExternalTranscoAssocType.INSTANCE,
                DIExternalTranscoInputType.INSTANCE, DIDynamicTranscoInputType.INSTANCE,
                DICompositeTranscoType.INSTANCE }, descriptionHandler);
        this.statusProvider.addCheck(new DIExternalTranscoCheck());
        // The layout comes after the status handler because the transco table is built with it,
        // and before the selection listener so that the card layout exists when that listener
        // runs.
        createLayout();
        this.selectionHandler.addListener(DIExternalTranscoType.INSTANCE, (MoSingleSelectionListener) transcoMo -> showCharacPanel());
        // Selecting the first row after the listener is registered lets the detail card match the
        // initial selection.
        TableUtils.selectFirstLine(transcoList);
        // The composite-row listener is attached last, once moSet and all sub-panels exist.
        addListener();
    }

    /**
     * Reads the last selected transco rather than taking a parameter, so the same method serves
     * both the selection listener and the create action callback.
     */
    private void showCharacPanel() {
        ManagedObject transcoMo = selectionHandler.getLastSelectedMo(DIExternalTranscoType.INSTANCE);
        // With no selection, the blank card is shown and no type dispatch happens.
        if (transcoMo == null) {
            cardLayout.show(contextualPanel, EMPTY);
            return;
        }
        TExternalTranscoTypeType.TypeVisitor typeVisitor = new TExternalTranscoTypeType.TypeVisitor() {

            @Override
            public void visitStaticTransco() {
                cardLayout.show(contextualPanel, STATIC);
            }

            @Override
            public void visitDynamicTransco() {
                cardLayout.show(contextualPanel, DYNAMIC);
                // The dynamic row shares its key value with the transco ID, so it is found by
                // building a single key from that ID and selected so that the dynamic sub-panel's
                // editors bind to it; if no such row exists, the selection is left unchanged.
                ManagedObject dynamicTranscoMo = moSet
                        .findMo(KeyBuilder.createSingle(DIDynamicTranscoType.INSTANCE, transcoMo.get(DIExternalTranscoType.ID)));
                if (dynamicTranscoMo != null) {
                    selectionHandler.forceSelect(dynamicTranscoMo);
                }
            }

            @Override
            public void visitCompositeTransco() {
                cardLayout.show(contextualPanel, COMPOSITE);
            }

            @Override
            public void visitUnknownTransco() {
                cardLayout.show(contextualPanel, EMPTY);
            }
        };
        // Dispatches on the integer TYPE value; any value the visitor does not recognise lands in
        // visitUnknownTransco and shows the blank card.
        TExternalTranscoTypeType.visit(typeVisitor, transcoMo.get(DIExternalTranscoType.TYPE));

    }

    @Override
    protected void createLayout() {
        // The factory must exist before either side is built, because both the characteristics
        // editors and the list toolbar buttons come from it.
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // A weight of 0.3 gives the left list 30% of any extra width when the split is resized,
        // while the divider starts at 200 pixels.
        split.setResizeWeight(0.3);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);
        // The right side is built before the left, which also creates the card layout used later
        // by showCharacPanel.
        JScrollPane scroll = new JScrollPane(createTranscoCharacteristicsPanel());
        scroll.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(DIExternalTranscoType.INSTANCE)));
        split.add(scroll, JSplitPane.RIGHT);
        split.add(createTranscoListPanel(), JSplitPane.LEFT);
        split.setDividerLocation(200);
        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
    }

    @Override
    protected void loadData() {
        // All rows of the ten listed types are fetched in one query batch with no constraints, so
        // the panel works on a full in-memory copy of these tables.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(TExternalTranscoTypeType.INSTANCE).selectAll(),
                        moAccess.startQuery(TExternalTranscoTypeLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(DIExternalTranscoType.INSTANCE).selectAll(),
                        moAccess.startQuery(DIExternalTranscoAssocType.INSTANCE).selectAll(),
                        moAccess.startQuery(DIExternalTranscoInputType.INSTANCE).selectAll(),
                        moAccess.startQuery(DIDynamicTranscoType.INSTANCE).selectAll(),
                        moAccess.startQuery(DIDynamicTranscoInputType.INSTANCE).selectAll(),
                        moAccess.startQuery(DICompositeTranscoType.INSTANCE).selectAll(),
                        moAccess.startQuery(TExternalCodeTypeType.INSTANCE).selectAll(), moAccess.startQuery(TExternalCodeTypeLgType.INSTANCE).selectAll()))
                .getMoSet();
        // The synthetic static rows are not queried; they are derived from the association and
        // input rows just loaded and put into the set under their own type.
        moSet.reset(StaticTranscoInputType.INSTANCE, createStaticTranscoMos());
    }

    /**
     * Merges association rows and their ordered input rows into one flat row per association for
     * the static editor.
     */
    private MoList createStaticTranscoMos() {
        MoList assocMos = moSet.getAll(DIExternalTranscoAssocType.INSTANCE);
        Map<Integer, ManagedObjectBuilder> staticBuilderByAssocTransco = new HashMap<>();
        for (ManagedObject assocMo : assocMos) {
            Integer assocId = assocMo.get(DIExternalTranscoAssocType.ID);
            // Each builder is keyed by the association ID, so the synthetic row and its
            // association share an identifier, which the delete action relies on.
            ManagedObjectBuilder builder = ManagedObjectBuilder.init(StaticTranscoInputType.INSTANCE, KeyBuilder.createSingle(StaticTranscoInputType.INSTANCE, assocId))
                    .set(StaticTranscoInputType.TRANSCO_ID, assocMo.<Integer> get(DIExternalTranscoAssocType.EXTERNAL_TRANSCO_ID))
                    .set(StaticTranscoInputType.INTERNAL_CODE, assocMo.<String> get(DIExternalTranscoAssocType.INTERNAL_CODE));
            staticBuilderByAssocTransco.put(assocId, builder);
        }
        MoList sortedStaticTranscoMos = new MoList();
        // Input rows fill the external-code columns of their association's builder; for example,
        // an input with ORDER 0 sets external code field 1 and ORDER 2 sets field 3.
        for (ManagedObject inputMo : moSet.getAll(DIExternalTranscoInputType.INSTANCE)) {
            int order = inputMo.<Integer> get(DIExternalTranscoInputType.ORDER);
            ManagedObjectBuilder managedObjectBuilder = staticBuilderByAssocTransco.get(inputMo.get(DIExternalTranscoInputType.TRANSCO_ASSOC_ID));
            managedObjectBuilder.set(StaticTranscoInputType.getExternalCodeField(order + 1), inputMo.<String> get(DIExternalTranscoInputType.EXTERNAL_CODE));
            // The builder's object is added once per input row, so an association with no input
            // rows never reaches the returned list.
            sortedStaticTranscoMos.add(managedObjectBuilder.getMo());
        }
        return sortedStaticTranscoMos;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean commit() {
        // On failed checks nothing is written and the caller gets false.
        boolean isOk = checkStatus();
        if (!isOk) {
            return false;
        }
        // Format rewriting runs before the main apply so that the initial transco names can still
        // be read from moSet; its own applyChanges call saves the formats before the transco
        // changes themselves are applied.
        updateImpactedFormats();
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, StaticTranscoInputType.INSTANCE);
    }

    /**
     * For each transco whose NAME changed, finds stored formats whose XML names it as the TRANSCO
     * source parameter and replaces the old name with the new one.
     */
    private void updateImpactedFormats() {
        MoList transcoMos = moSet.getAll(DIExternalTranscoType.INSTANCE);
        for (ManagedObject transcoMo : transcoMos) {
            if (moSet.isUpdated(transcoMo.getKey(), DIExternalTranscoType.NAME)) {
                // get old transco name
                String initialTranscoName = moSet.getInitialValue(transcoMo.getKey(), DIExternalTranscoType.NAME);
                // Both single- and double-quoted attribute forms are matched; with parameter name
                // P and old name OLD, these are P='OLD' and P="OLD".
                String initialXmlTranscoValueWithQuote = SourceParametersType.TRANSCO.getName() + "='" + initialTranscoName + "'";
                String initialXmlTranscoValueWithDoubleQuotes = SourceParametersType.TRANSCO.getName() + "=\"" + initialTranscoName + "\"";

                // We put all formats getting the old transco name in a local MoSet
                // get all formats corresponding with old transCoName
                MoSet localMoSet = MoSetBuilder.init(moAccess.getLocale())
                        .addAll(moAccess.runQueries(
                                moAccess.startQuery(DIFormatType.INSTANCE,
                                        Constraints.or(Constraints.like(DIFormatType.XML, "%" + initialXmlTranscoValueWithQuote + "%"),
                                                Constraints.like(DIFormatType.XML, "%" + initialXmlTranscoValueWithDoubleQuotes + "%")))
                                        .select(DIFormatType.XML)))
                        .getMoSet();
                // The query selects only the XML field, so the local set holds just enough of each
                // format to update and save that field.
                MoList impactedFormatMos = localMoSet.getAll(DIFormatType.INSTANCE);
                if (impactedFormatMos.isNotEmpty()) {
                    String updatedTranscoName = transcoMo.get(DIExternalTranscoType.NAME);
                    String updatedXmlTranscoValueWithQuote = SourceParametersType.TRANSCO.getName() + "='" + updatedTranscoName + "'";
                    String updatedXmlTranscoValueWithDoubleQuotes = SourceParametersType.TRANSCO.getName() + "=\"" + updatedTranscoName + "\"";
                    for (ManagedObject formatMo : impactedFormatMos) {
                        String currentXml = formatMo.get(DIFormatType.XML);
                        // Plain text replacement of the full attribute text, so P='OLD' becomes
                        // P='NEW' while an unrelated P='OLDER' is left unchanged because the
                        // closing quote is part of the match.
                        String updatedXml = currentXml.replace(initialXmlTranscoValueWithQuote, updatedXmlTranscoValueWithQuote)
                                .replace(initialXmlTranscoValueWithDoubleQuotes, updatedXmlTranscoValueWithDoubleQuotes);
                        localMoSet.update(formatMo.getKey(), DIFormatType.XML, updatedXml);
                    }
                    moAccess.applyChanges(localMoSet, AuditCommentFunctor.DEFAULT, StaticTranscoInputType.INSTANCE);
                }
            }
        }
    }

    /**
     * Lets outside code select a row by type and ID; a null ID is ignored, and the row is looked
     * up with getMo rather than findMo.
     */
    void selectEntity(ObjectType objectType, Integer id) {
        if (id == null) {
            return;
        }
        ManagedObject mo = moSet.getMo(KeyBuilder.createSingle(objectType, id));
        selectionHandler.select(mo);
    }

    private void addListener() {
        // Only changes to a composite row's child transco trigger a recount, and the recount
        // targets the parent named by that row's COMPOSITE_TRANSCO_ID.
        MoUpdateListener inputCountChangeListener = (MoUpdateListener) (compoMo, field, value) -> {
            if (DICompositeTranscoType.CHILD_TRANSCO_ID.equals(field)) {
                updateInputCount(compoMo.get(DICompositeTranscoType.COMPOSITE_TRANSCO_ID));
            }
        };
        moSet.addUpdateChangeListener(DICompositeTranscoType.INSTANCE, inputCountChangeListener);
    }

    private void updateInputCount(Integer compositeTranscoId) {
        // If the parent transco is not in the set, the count is left untouched.
        ManagedObject parentTranscoMo = moSet.findMo(KeyBuilder.createSingle(DIExternalTranscoType.INSTANCE, compositeTranscoId));
        if (parentTranscoMo == null) {
            return;
        }
        CompositeTranscoUtils.updateParentInputCount(parentTranscoMo, moSet);
    }

    private boolean checkStatus() {
        // The checks are rerun on every commit so that they reflect the current edits; any message
        // opens the status dialog and blocks the commit.
        statusProvider.refresh();
        if (statusProvider.hasMessages()) {
            JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), descriptionHandler, this).get().showDialog();
            return false;
        }
        return true;
    }

    private JPanel createTranscoListPanel() {
        // The same filter instance is given to the table and to the search field, so typing
        // narrows the rows by transco name.
        MoTableNameRowFilter rowFilter = MoTableNameRowFilter.initSimpleNameFilter(DIExternalTranscoType.NAME);

        // Column 0 is an icon derived from the transco type with an empty header; sorting is set
        // on the next column, the name.
        this.transcoList = JMoTableBuilder
                .init(DIExternalTranscoType.INSTANCE, moSet, selectionHandler, descriptionHandler, statusProvider, rightReadOnly)
                .addIconColumn("", new IconConverter() {
                    @Override
                    public ImageIcon toIcon(ManagedObject mo) {
                        if (mo == null) {
                            return null;
                        }
                        Integer transcoType = mo.get(DIExternalTranscoType.TYPE);
                        IconTranscoTypeVisitor visitor = new IconTranscoTypeVisitor();
                        TExternalTranscoTypeType.visit(visitor, transcoType);
                        return visitor.getIcon();
                    }

                    @Override
                    public MoStringifier getStringifier() {
                        return descriptionHandler.getStringifier(DIExternalTranscoType.TYPE);
                    }
                }, false).sortOnNextColumn().addColumn(DIExternalTranscoType.NAME).setFilter(rowFilter).getTable();

        transcoList.setName("transcoList");
        // Index 0 is the icon column added first above.
        TableUtils.resizeIconColumn(transcoList, 0);
        JPanel transcoListPanel = new JPanel(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.add(createNewTranscoButton());
        toolBar.add(createDeleteTranscoButton());
        toolBar.addSeparator();
        toolBar.add(createFilterTextField(transcoList, rowFilter));
        transcoListPanel.add(toolBar, BorderLayout.NORTH);
        transcoListPanel.add(new JScrollPane(transcoList), BorderLayout.CENTER);
        return transcoListPanel;
    }

    private Component createFilterTextField(JMoTable jMoTable, MoTableNameRowFilter rowFilter) {
        SearchTextField filter = new SearchTextField();
        // Each refresh turns the current text into a contains filter on the name and then redraws
        // the table.
        filter.setRefreshFunctor(() -> {
            rowFilter.updateContainsFilter(filter.getText());
            jMoTable.refresh();
        });
        filter.setName("filterDynamicTextField");
        filter.setHintText(ATRResource.getString("name") + "...");
        return filter;
    }

    private JButton createNewTranscoButton() {
        // Passes showCharacPanel as a callback so the matching detail card can be shown for the
        // transco the action works on.
        CreateNewTranscoAction createNewTranscoAction = new CreateNewTranscoAction(moSet, moAccess, rightReadOnly, this, DITranscodificationPanel.this::showCharacPanel);
        // The action starts disabled; the button built from it by the editor factory wraps this
        // action.
        createNewTranscoAction.setEnabled(false);
        JButton newFormatButton = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(createNewTranscoAction).withLabel("")
                .withIcon(IconsResource.getImageIcon("add")).withTooltip(ATRResource.getString("button.New") + "..."));
        newFormatButton.setName("addTranscoButton");
        return newFormatButton;
    }

    private JMoButton createDeleteTranscoButton() {
        // Deletion cascades by type before the transco row itself is deleted, so that no child
        // rows of the deleted transco stay in the set.
        ConfirmationDeletion functor = new ConfirmationDeletion(mo -> {
            ManagedObject transcoMo = mo;
            Integer transcoId = transcoMo.get(DIExternalTranscoType.ID);
            TExternalTranscoTypeType.TypeVisitor typeVisitor = new TExternalTranscoTypeType.TypeVisitor() {

                @Override
                public void visitStaticTransco() {
                    // For a static transco, every association's input rows, the association and
                    // the synthetic static row keyed by the association ID are all removed.
                    MoList assocMos = moSet.find(DIExternalTranscoAssocType.INSTANCE, DIExternalTranscoAssocType.EXTERNAL_TRANSCO_ID,
                            transcoId);
                    for (ManagedObject assocMo : assocMos) {
                        Integer assocId = assocMo.get(DIExternalTranscoAssocType.ID);
                        MoList inputMos = moSet.find(DIExternalTranscoInputType.INSTANCE, DIExternalTranscoInputType.TRANSCO_ASSOC_ID,
                                assocId);
                        for (ManagedObject inputMo : inputMos) {
                            moSet.delete(inputMo.getKey());
                        }
                        moSet.delete(assocMo.getKey());
                        moSet.delete(KeyBuilder.createSingle(StaticTranscoInputType.INSTANCE, assocId));
                    }
                }

                @Override
                public void visitDynamicTransco() {
                    ManagedObject dynMo = moSet.findMo(KeyBuilder.createSingle(DIDynamicTranscoType.INSTANCE, transcoId));
                    // Dynamic input rows are matched through the dynamic row's
                    // EXTERNAL_TRANSCO_ID, and then the dynamic row is removed.
                    MoList inputMos = moSet.find(DIDynamicTranscoInputType.INSTANCE, DIDynamicTranscoInputType.DYNAMIC_TRANSCO_ID,
                            dynMo.<Integer> get(DIDynamicTranscoType.EXTERNAL_TRANSCO_ID));
                    for (ManagedObject inputMo : inputMos) {
                        moSet.delete(inputMo.getKey());
                    }
                    moSet.delete(dynMo.getKey());
                }

                @Override
                public void visitCompositeTransco() {
                    // Only the link rows in which this transco is the composite parent are
                    // removed; links where it is a child cannot exist here because such transcos
                    // cannot be deleted.
                    MoList compositeMos = moSet.find(DICompositeTranscoType.INSTANCE, DICompositeTranscoType.COMPOSITE_TRANSCO_ID,
                            transcoId);
                    for (ManagedObject compositeMo : compositeMos) {
                        moSet.delete(compositeMo.getKey());
                    }

                }

                @Override
                public void visitUnknownTransco() {
                    // nothing
                }
            };
            TExternalTranscoTypeType.visit(typeVisitor, transcoMo.get(DIExternalTranscoType.TYPE));
            moSet.delete(transcoMo.getKey());
        }, this, descriptionHandler);

        // Deletion is allowed only with a selection and only when no composite row names this
        // transco as its child, which keeps composites from pointing at a missing transco.
        JMoButton.Functor updateFunctor = transcoMo -> {
            if (transcoMo == null) {
                return false;
            }
            return !moSet.hasObjects(DICompositeTranscoType.INSTANCE, DICompositeTranscoType.CHILD_TRANSCO_ID,
                    transcoMo.get(DIExternalTranscoType.ID));
        };
        JMoButton deleteExternalTranscoButton = editorFactory.getJMoButton(IconsResource.getImageIcon("button-delete"),
                new ObjectType[] { DIExternalTranscoType.INSTANCE }, selectionHandler, functor, updateFunctor);
        deleteExternalTranscoButton.setToolTipText(ATRResource.getString("button.Remove"));
        deleteExternalTranscoButton.setName("deletTranscoButton");
        return deleteExternalTranscoButton;
    }

    private JPanel createTranscoCharacteristicsPanel() {
        JComponent name = editorFactory.getEditor(DIExternalTranscoType.NAME, false);
        // The type editor takes an extra boolean flag, unlike the name editor.
        JComponent type = editorFactory.getEditor(DIExternalTranscoType.TYPE, false, true);

        JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(DIExternalTranscoType.NAME), name).newRow()
                .add(descriptionHandler.getName(DIExternalTranscoType.TYPE), type).newRow()
                .getFilledPanel();

        // Both editors are given the same 200 by 20 size so the two grid rows line up.
        JComponentUtils.resizeComponent(name, new Dimension(200, 20));
        JComponentUtils.resizeComponent(type, new Dimension(200, 20));
        JPanel characPanel = new JPanel(new BorderLayout());
        characPanel.add(panel, BorderLayout.NORTH);
        characPanel.add(createTranscoDetailsPanel(), BorderLayout.CENTER);
        return characPanel;
    }

    private JPanel createTranscoDetailsPanel() {
        // Creates the card layout that showCharacPanel switches, with one card per transco type
        // plus a blank one.
        this.cardLayout = new CardLayout();
        this.contextualPanel = new JPanel(cardLayout);
        contextualPanel.add(new StaticTranscoPanel(moSet, selectionHandler, descriptionHandler, rightReadOnly, moAccess), STATIC);
        contextualPanel.add(new DynamicTranscoPanel(moSet, selectionHandler, descriptionHandler, rightReadOnly, moAccess), DYNAMIC);
        // The composite sub-panel, unlike the static and dynamic ones, is built without moAccess.
        contextualPanel.add(new CompositeTranscoPanel(moSet, selectionHandler, descriptionHandler, rightReadOnly), COMPOSITE);
        contextualPanel.add(new JPanel(), EMPTY);
        // The blank card is shown until a selection chooses another.
        cardLayout.show(contextualPanel, EMPTY);
        contextualPanel.setName("transcoDetails");
        return contextualPanel;
    }

    public HelpContextIDProvider getHelpIDProvider() {
        // The help context is tied to the data import module's name.
        return new ScreenBasedHelpContext(HelpModule.DATA_IMPORT.getModuleName());
    }

    /**
     * Maps a transco type to its list icon; a new instance is made for each rendered cell, so no
     * state carries over between rows.
     */
    private static class IconTranscoTypeVisitor implements TExternalTranscoTypeType.TypeVisitor {

        private ImageIcon icon;

        IconTranscoTypeVisitor() {
            // Starts with the blank icon, which is what unknown types keep, since
            // visitUnknownTransco changes nothing.
            this.icon = IconsResource.getImageIcon("blank.icon");
        }

        @Override
        public void visitStaticTransco() {
            this.icon = IconsResource.getImageIcon("transco");
        }

        @Override
        public void visitDynamicTransco() {
            this.icon = IconsResource.getImageIcon("workflowProcessInstanceDyn");
        }


        @Override
        public void visitCompositeTransco() {
            this.icon = IconsResource.getImageIcon("transcoComposite");
        }

        @Override
        public void visitUnknownTransco() {
            // nothing
        }

        public ImageIcon getIcon() {
            return icon;
        }
    }

}
