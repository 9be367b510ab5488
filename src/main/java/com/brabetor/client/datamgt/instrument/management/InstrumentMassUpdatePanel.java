/*
 * Lets the user filter instruments, edit them in a table and commit the edits as dated versions of
 * their typology property records. A search loads instruments and their reference rows into the
 * shared moSet. Listeners registered at construction record the instrument id behind each changed
 * instrument or property, and the row renderer reads that same set to colour those rows. On
 * commit, created records and changed property records are rewritten to records that begin on the
 * date chosen in the date combo box, superseded records are closed on that date, and an event
 * generator runs so that rules fire. Choosing another table model rebuilds the table in place.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.InstrumentShortcut;
import com.brabetor.client.checks.instrument.edition.InstrumentEventGenerator;
import com.brabetor.client.checks.instrument.edition.InstrumentMassEditAction;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.instrument.InstrumentClientUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.DefaultJMoTableCellRenderer;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

/**
 * Panel en vue des modifications en masse sur les instruments
 */
class InstrumentMassUpdatePanel extends AbstractInstrumentFilterPanel {
    /**
     * Identifiant du modèle affiché dans le panneau des instruments correspondant, à modifier si l'utilisateur change
     */
    private Integer currentModelId;

    /**
     * Panneau contenant les instruments. Nécessaire pour procéder à la construction d'un nouveau tableau si un nouveau modèle est choisit
     */
    private JPanel instrumentsPanel;

    /**
     * Built in createLayout before the table panel, because createInstrumentTablePanel asks it for
     * the current model id; it also rebuilds the table when the user picks another model.
     */
    private TableModelChangesListener tableModelChangesListener;

    /**
     * Permet de garder la trace des instruments dont les valeurs on été modifié, et de colorer ainsi le fond des lignes correspondantes
     */
    private final Set<Integer> modifiedInstrumentIds = new HashSet<>();

    /**
     * @param moAccess           gestion du cache local des instances
     * @param moSelectionHandler le lanceur d'événement
     * @param isRightReadOnly    indique si l'utilisateur n'a que les droits en lecture de l'écran sous la forme d'un flag
     */
    InstrumentMassUpdatePanel(MoAccess moAccess, MoSelectionHandler moSelectionHandler, boolean isRightReadOnly) {
        super(true, moAccess, moSelectionHandler, isRightReadOnly);
        // Layout is built before the listeners are registered; both use inherited state such as
        // moSet and moPanelContext.
        createLayout();
        initListeners();
    }

    @Override
    public boolean isModified() {
        // Reports whatever changes the shared moSet holds as a whole, independently of
        // modifiedInstrumentIds.
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        try {
            // The chosen date becomes the begin date of every record written below and the end
            // date of each record it supersedes.
            Date dateToApply = dateStandardComboBox.getDate();
            // Suspension globale des MoListeners
            moSet.pauseListeners();
            // Pour tout ATTRInstrumentTypogen modifié, on s'assure que la propriété de type est à jour pour déclenchement des règles, ce
            // sont ces propriétés qui sont à historiser
            final ArrayList<Key> typogenKeysToUpdate = new ArrayList<>();
            // Maps each target key to the field values to write on it; if two changes resolve to
            // an equal key, the one visited later replaces the earlier values.
            final Map<Key, FieldValueSet> typogenKeysToCreate = new HashMap<>();
            moSet.safeVisitChanges(new ChangeSetVisitor() {
                // A created record is re-keyed with the chosen date as its begin date, whatever
                // begin date it had, and the other key parts are copied from it. Its values move
                // to that key and its own creation is cancelled, so only the re-keyed record is
                // created below.
                @Override
                public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                    // Calcul de la clef de la nouvelle ATTRInstrumentTypogen
                    Key updatedKey = KeyBuilder.init(AttrInstrumentTypogenType.INSTANCE)
                                               .set(AttrInstrumentTypogenType.ATINS_ID,
                                                    moKey.getValue(AttrInstrumentTypogenType.ATINS_ID))
                                               .set(AttrInstrumentTypogenType.RELEASE_NUMBER,
                                                    moKey.getValue(AttrInstrumentTypogenType.RELEASE_NUMBER))
                                               .set(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID,
                                                    moKey.getValue(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID))
                                               .set(AttrInstrumentTypogenType.SOURCE_ID,
                                                    moKey.getValue(AttrInstrumentTypogenType.SOURCE_ID))
                                               .set(AttrInstrumentTypogenType.BEGIN_DATE, dateToApply)
                                               .getKey();

                    // Ajout de l'ATTRInstrumentTypogen à créer
                    typogenKeysToCreate.put(updatedKey, fieldValues);
                    // Les valeurs sont modifiées sur la nouvelle propriété ci-dessus, on va annuler les modifications sur le MO en
                    // création
                    moSet.cancelAllChanges(moKey);
                }

                // Only property record changes are handled; updates on other types are left as
                // they stand in moSet. Example: a record beginning on D1, edited with chosen date
                // D2 different from D1, yields a new key beginning on D2 that receives the values,
                // and the D1 record is queued to be closed. If D2 equals D1, the values are
                // re-applied on the same key and nothing is queued.
                @Override
                public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                    if (AttrInstrumentTypogenType.INSTANCE.equals(moKey.getObjectType())) {
                        Key updatedKey = moKey;
                        // Si la date de mise à jour correspond à la date de début de propriété, on utilise alors la clef du MO courant
                        if (DateUtils.notEquals(moKey.getValue(AttrInstrumentTypogenType.BEGIN_DATE), dateToApply)) {
                            // dans le cas contraire, il faudra créer l'ATTRInstrumentTypogen avec la clef modifiée
                            updatedKey = KeyBuilder.init(AttrInstrumentTypogenType.INSTANCE)
                                                   .set(AttrInstrumentTypogenType.ATINS_ID,
                                                        moKey.getValue(AttrInstrumentTypogenType.ATINS_ID))
                                                   .set(AttrInstrumentTypogenType.RELEASE_NUMBER,
                                                        moKey.getValue(AttrInstrumentTypogenType.RELEASE_NUMBER))
                                                   .set(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID,
                                                        moKey.getValue(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID))
                                                   .set(AttrInstrumentTypogenType.SOURCE_ID,
                                                        moKey.getValue(AttrInstrumentTypogenType.SOURCE_ID))
                                                   .set(AttrInstrumentTypogenType.BEGIN_DATE, dateToApply)
                                                   .getKey();
                        }
                        // Ajout de l'ATTRInstrumentTypogen à créer
                        typogenKeysToCreate.put(updatedKey, fieldValues);
                        // Ajout de l'ATTRInstrumentTypogen à rebaser
                        if (updatedKey != moKey) {
                            // Reference comparison is enough here: updatedKey is the same object
                            // as moKey only when no new key was built.
                            typogenKeysToUpdate.add(moKey);
                        }
                    }
                }

                @Override
                public void visitDelete(Key moKey) throws Exception {
                    // Deletions are not committed from this screen; the pending change is
                    // discarded.
                    moSet.cancelAllChanges(moKey);
                }
            });

            // Création ou mise à jour des propriétés
            typogenKeysToCreate.forEach((typogenKey, fieldValues) -> {
                // The target may already exist, for example when the chosen date equals the
                // record's own begin date, so it is created only when missing.
                if (!moSet.contains(typogenKey)) {
                    moSet.create(typogenKey);
                }
                // Replays each changed field onto the target key; the old value passed to the
                // lambda is not used.
                fieldValues.safeApplyOnFields((field, value, oldValue) -> {
                    moSet.update(typogenKey, field, value);
                });
            });

            // Runs after the new records are in place: each superseded record gets the chosen date
            // as its end date and is then rebased.
            for (Key key : typogenKeysToUpdate) {
                moSet.update(key, AttrInstrumentTypogenType.END_DATE, dateToApply);
                moSet.rebase(key);
            }

            // Générateur d'évènements pour déclenchement des règles
            new InstrumentEventGenerator(moPanelContext).process(this);
        } catch (Exception e) {
            // A failure in the visit, the rewrites or the event generation is shown to the user
            // and reported as false. Listeners are still resumed in the finally block, and
            // modifiedInstrumentIds is kept, so the changed rows stay highlighted.
            ExceptionDialog.showException(e);
            return false;
        } finally {
            // Relance des MoListeners
            moSet.resumeListeners();
        }
        // Reached only on success: the highlights are dropped and the table repainted so the
        // renderer stops colouring those rows.
        modifiedInstrumentIds.clear();
        repaint();
        return true;
    }

    @Override
    protected void createLayout() {
        super.createLayout();

        // Starts on the default model of the instruments table; the listener below replaces this
        // id when the user picks another model.
        currentModelId = TechWrapper.getInstance().getDefaultTableModelInstance(ATTRInstrumentTableType.INSTANCE);
        tableModelChangesListener = new TableModelChangesListener() {
            @Override
            public Integer getCurrentModelId() {
                return currentModelId;
            }

            @Override
            public void newModelSelected(ObjectType tableType, Integer modelId) {
                currentModelId = modelId;
                // removeAll also detaches labelCounts, so it is added back under the fresh table;
                // revalidate on the whole panel makes Swing lay out the new children.
                instrumentsPanel.removeAll();
                instrumentsPanel.add(createInstrumentTablePanel(), BorderLayout.CENTER);
                instrumentsPanel.add(labelCounts, BorderLayout.SOUTH);
                InstrumentMassUpdatePanel.this.revalidate();
            }
        };

        // The listener above must exist before createInstrumentsPanel runs, since building the
        // table reads its current model id.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moPanelContext);
        setLayout(new BorderLayout());
        add(createSelectionPanel(editorFactory), BorderLayout.NORTH);
        add(createInstrumentsPanel(), BorderLayout.CENTER);
    }

    @Override
    void preLoadData() {
        // Loads lookup data once: table models, the typology types for the instrument entity,
        // their labels in the user's language, and all third parties and benchmarks.
        MoList tableModelMos = InstrumentClientUtils.loadTableModelMos(ATTRInstrumentTableType.INSTANCE.getName(), moAccess);
        MoList typogenTypeMos = moAccess.startQuery(TTypogenTypeType.INSTANCE,
                                                    Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))
                                        .selectAll()
                                        .execute();
        // Must follow the type query, because its ids restrict the labels to instrument types; the
        // locale's language code selects the translation.
        MoList typogenTypeLgMos = moAccess.startQuery(TTypogenTypeLgType.INSTANCE,
                                                      Constraints.and(Constraints.in(TTypogenTypeLgType.ID,
                                                                                     typogenTypeMos.getUniqueValues(TTypogenTypeType.ID)),
                                                                      Constraints.equal(TTypogenTypeLgType.LANGUAGE_ISO_CODE,
                                                                                        moAccess.getLocale().getLanguage())))
                                          .selectAll()
                                          .execute();

        // Everything is stored in the inherited preLoadedMos collection.
        preLoadedMos.addAll(tableModelMos);
        preLoadedMos.addAll(typogenTypeMos);
        preLoadedMos.addAll(typogenTypeLgMos);
        preLoadedMos.addAll(moAccess.startQuery(ThirdPartyType.INSTANCE).selectAll().execute());
        preLoadedMos.addAll(moAccess.startQuery(BenchmarkType.INSTANCE).selectAll().execute());
    }

    @Override
    void launchSearch(Constraint constraints, boolean fromSearch) {
        // A real search runs the parent search first, then loads the reference rows of every
        // instrument now in moSet and replaces moSet's reference rows with them.
        if (fromSearch) {
            super.launchSearch(constraints, true);
            List<Integer> instrumentIds = moSet.getAll(ATTRInstrumentType.INSTANCE).getValues(ATTRInstrumentType.ID);
            MoList instrRefMos = moAccess.startQuery(ATTRInstrRefType.INSTANCE,
                                                     Constraints.in(ATTRInstrRefType.ID, instrumentIds))
                                         .selectAll()
                                         .execute();
            moSet.reset(ATTRInstrRefType.INSTANCE, instrRefMos);
        } else {
            // Otherwise the result is cleared: the counts are reset and the instrument list is
            // emptied.
            labelCounts.clear();
            moSet.reset(ATTRInstrumentType.INSTANCE, new MoList());
        }
        // Highlights refer to the previous result, so they are dropped in both branches.
        modifiedInstrumentIds.clear();
    }

    HelpContextIDProvider getHelpIDProvider() {
        // Help for this screen is tied to the instrument characteristics module.
        return new ScreenBasedHelpContext(HelpModule.INSTRUMENT_CHARACTERISTICS.getModuleName());
    }

    /**
     * Initialise les listeners
     */
    private void initListeners() {
        // Chaque modification d'un instrument ajoute l'id correspondant à la liste des modifications, utilisée par le CellRenderer
        moSet.addUpdateChangeListener(ATTRInstrumentType.INSTANCE,
                                      (mo, field, value) -> modifiedInstrumentIds.add(mo.get(ATTRInstrumentType.ID)));
        // Creations and updates of property records are attributed to their instrument through
        // ATINS_ID, so a row is highlighted even when only one of its properties changed.
        moSet.addCreationChangeListener(AttrInstrumentTypogenType.INSTANCE,
                                        mo -> modifiedInstrumentIds.add(mo.get(AttrInstrumentTypogenType.ATINS_ID)));
        moSet.addUpdateChangeListener(AttrInstrumentTypogenType.INSTANCE,
                                      (mo, field, value) -> modifiedInstrumentIds.add(mo.get(AttrInstrumentTypogenType.ATINS_ID)));
    }

    private JPanel createSelectionPanel(JMoEditorFactory editorFactory) {
        // Wraps the inherited filter panel in a single grid row under a titled border.
        JPanel selectionPanel = GUIGridPanelBuilder.init().add(createFilterPanel(editorFactory)).newRow().getFilledPanel();
        selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("instrumentMassUpdate.selectionPanel")));
        return selectionPanel;
    }

    private JComponent createInstrumentsPanel() {
        // Kept in a field so that newModelSelected can swap its table; labelCounts sits below the
        // table.
        instrumentsPanel = new JPanel(new BorderLayout());
        instrumentsPanel.add(createInstrumentTablePanel(), BorderLayout.CENTER);
        instrumentsPanel.add(labelCounts, BorderLayout.SOUTH);
        instrumentsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("instrumentMassUpdate.instruments")));
        return instrumentsPanel;
    }

    @NotNull
    private JPanel createInstrumentTablePanel() {
        // Built again on every model change, so the toolbar, actions, menu items and renderer are
        // recreated as well; the mass edit action is tied to the model id current at that moment.
        final JPanel instrumentTablePanel = new JPanel(new BorderLayout());

        final JToolBar toolBar = new JToolBar();

        InstrumentMassEditAction massEditionAction = new InstrumentMassEditAction(
                moPanelContext.getSelectionHandler(), moPanelContext, this,
                tableModelChangesListener.getCurrentModelId());
        CustomAbstractAction openInstrumentAction = createOpenInstrumentAction();

        // The same two action instances appear in the toolbar and as the first two entries of the
        // table's context menu.
        toolBar.add(massEditionAction).setName("massCheckRuleEditionButton");
        toolBar.add(openInstrumentAction);

        instrumentTablePanel.add(toolBar, BorderLayout.NORTH);
        // The renderer receives the panel's own set rather than a copy, so ids added by the
        // listeners or cleared on commit take effect at the next repaint.
        JMoTablePanel moTable = TableModelBuilderFactory
                .initTable(ATTRInstrumentTableType.INSTANCE, TechWrapper.getInstance(), currentModelId,
                           tableModelChangesListener, moPanelContext.getSelectionHandler(), moPanelContext.getMoSet(),
                           moPanelContext.getMoAccess())
                .enableMultiSelection()
                .addMenuItem(0, massEditionAction)
                .addMenuItem(1, openInstrumentAction)
                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                .withTableCellRenderer(new CellRenderer(modifiedInstrumentIds))
                .withAllColumnFilterable()
                .getJMoTablePanel();
        instrumentTablePanel.add(moTable, BorderLayout.CENTER);
        return instrumentTablePanel;
    }

    private CustomAbstractAction createOpenInstrumentAction() {
        InstrumentShortcut instrumentShortcut = new InstrumentShortcut(moAccess);
        instrumentShortcut.setEnabledListener(moPanelContext.getSelectionHandler());
        // Disabled at creation; after that, its enabled state follows the selection handler passed
        // above.
        instrumentShortcut.setEnabled(false);
        return instrumentShortcut;
    }

    /**
     * Renderer de cellules pour coloration du fond des lignes modifiées
     */
    private static class CellRenderer extends DefaultJMoTableCellRenderer {

        /**
         * The same set the panel fills and clears; it is read on every cell paint.
         */
        private final Set<Integer> modifiedInstrumentIds;

        CellRenderer(Set<Integer> modifiedInstrumentIds) {
            super(MoStatusProvider.NULL);
            this.modifiedInstrumentIds = modifiedInstrumentIds;
        }

        @Override
        protected void updateTableCellRendererComponent(ManagedObject managedObject, Component component, boolean isSelected,
                                                        boolean hasFocus) {
            // Colours depend only on selection and on whether the row's instrument id is in the
            // set. A listed row gets the error background, in its selected or unselected form,
            // while the foreground always stays the default one.
            Color backgroundColor = isSelected ? colorProvider.getSelectedBgColor() : colorProvider.getDefaultBgColor();
            Integer instrumentId = managedObject.get(ATTRInstrumentType.ID);
            if (modifiedInstrumentIds.contains(instrumentId)) {
                backgroundColor = isSelected ? colorProvider.getSelectedErrorBgColor() : colorProvider.getErrorBgColor();
            }

            Color foregroundColor = isSelected ? colorProvider.getSelectedFgColor() : colorProvider.getDefaultFgColor();

            component.setBackground(backgroundColor);
            component.setForeground(foregroundColor);
        }
    }

}
