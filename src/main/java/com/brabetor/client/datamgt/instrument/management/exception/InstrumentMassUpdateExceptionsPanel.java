package com.brabetor.client.datamgt.instrument.management.exception;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.SelectedEntity;
import com.brabetor.client.components.instrument.filterPanel.InstrumentFilterPanel;
import com.brabetor.client.datamgt.instrument.management.exception.checker.InstrumentExceptionDateOverlapCheck;
import com.brabetor.client.datamgt.instrument.management.exception.stringifier.PtfClassificationOverrideStringifier;
import com.brabetor.client.help.HelpedTabbedPane;
import com.brabetor.client.help.HelpedTabbedPaneBuilder;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.instrument.InstrumentClientUtils;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.BeginDateShouldBeBeforeEndDateCheck;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentAllCharacteristicsAndExceptionsOperationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TThirdPartRoleType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.utils.Entity;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

/**
 * Panneau de séléction des instruments pour la mise à jour des exceptions
 * d'instruments
 */
class InstrumentMassUpdateExceptionsPanel extends AbstractJMoPanel {
    private final MoPanelContext panelContext;
    //Panel de sélection
    private JButton searchButton;
    private JButton addExceptionButton;
    //Panel des résultats
    private Integer currentModelId;
    private JPanel instrumentsPanel;
    private TableModelChangesListener tableModelChangesListener;
    private GUIDateComboBox dateComboBox;
    private AlertLabel labelCounts;
    private final MassUpdateComponantFactory componentFactory;
    private EntitiesChoicePanel perimeterPanel;
    private MassUpdateContext massUpdateContext;
    private JTabbedPane tabbedPane;
    private JPanel exceptionsTablePanel;
    private MoSetStatusHandler statusHandler;
    private JMoCheckBox fundInfundCheckbox;
    private HelpContextIDProvider helpContextIDProvider;

    /**
     * Constructeur
     *
     * @param moAccess          MoAccess
     * @param moSelectionHandler Catalogueur de données observables
     *                           centralisant la sélection courante dans les différentes parties
     */
    InstrumentMassUpdateExceptionsPanel(MoAccess moAccess, MoSelectionHandler moSelectionHandler) {
    	// on met à jour le MoAccess avec le filtrage souhaité
    	moAccess.useFiltering(ATTRInstrumentType.INSTANCE);
    	
        //chargement des données
        MoSet moSet = loadData(moAccess);

        // crée un panelcontext qui est un model destiné aux jmoTable
        panelContext =
                MoPanelContextBuilder.init(moAccess, moSet).withMoSelectionHandler(moSelectionHandler).withReadOnly(false)
                                     .getPanelContext();
        // The factory takes this panel and the context, so panelContext must be built first; the
        // status handler is created before createLayout because the exceptions table panel is
        // built from it.
        componentFactory = new MassUpdateComponantFactory(this, panelContext);
        // Must run before createLayout: createExceptionsTablePanel receives statusHandler, which
        // would otherwise still be null.
        initMoSetStatusHandler();

        //Déclaration de l'interface
        createLayout();
        //Création des listeners
        initListeners();
    }

    /**
     * @return Le PanelContext associé au panel
     */
    public MoPanelContext getPanelContext() {
        return panelContext;
    }

    /**
     * @return Vrai si le panel a été modifié
     */
    @Override
    public boolean isModified() {
        return panelContext.getMoSet().containsChanges();
    }

    /**
     * Permet de stocker les informations saisies dans le MoSet.
     *
     * @return True si la sauvegarde s'est faite correctement & False sinon.
     */
    @Override
    public boolean commit() {
        // on vérifie que les données soient valides avec le statusHandler
        // on utilise pour cela une table dialog mais juste pour récupérer les erreurs
        // (ou juste les warnings)
        statusHandler.refresh();
        // Warnings alone still open the status dialog, but only errors block the commit; the
        // dialog is non-modal so the save continues right after it is shown when there are only
        // warnings.
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog.init(panelContext.getMoSet(),
                                      statusHandler.getReportMessages(),
                                      panelContext.getDescriptionHandler(),
                                      this)
                                .withSpecificStringifier(PtfClassificationOverrideType.INSTANCE,
                                                         new PtfClassificationOverrideStringifier(panelContext))
                                .setModal(false).get()
                                .showDialog();
            // With at least one error nothing is sent to the database and the method returns
            // false.
            if (statusHandler.hasAtLeastOneError()) {
                this.repaint();
                return false;
            }
        }

        //s'il y a des modifications à sauvegarder
        if (isModified()) {
            //Callback exécuté à la fin de la sauvegarde en base de données
            AuditCommentFunctor auditComment = () -> {
                // Reloads the audit objects with the ones already in the MoSet so they are no
                // longer counted as changes, then repaints the exceptions table to show them.
                panelContext.getMoSet()
                            .reset(new ObjectType[] { AuditType.INSTANCE }, panelContext.getMoSet().getAll(AuditType.INSTANCE));
                exceptionsTablePanel.repaint();
            };
            //Commit
            boolean applyChanges = panelContext.getMoAccess()
                                               .applyChanges(panelContext.getMoSet(), auditComment);
            //Vérification de l'enregistrement
            if (applyChanges) {
                // applyChanges returning true is the success path: the callback is run directly
                // and commit reports true; when it returns false the method falls through and
                // returns false.
                auditComment.onSave();
                return true;
            }
        }
        // Also reached when there is nothing to save, so false means either no changes or a save
        // that did not go through.
        return false;
    }

    /**
     * Retourne l'identifiant de contexte d'aide pour savoir quel écran d'aide on
     * doit afficher.
     *
     * @return L'Helpcontextid associé au panel
     */
    HelpContextIDProvider getHelpIDProvider() {
        return new HelpContextIDProvider() {
            @Override
            public String getCurrentHelpID(String currentScreenCode) {
                // Delegates lazily: helpContextIDProvider is only set once
                // createInstrumentsAndExceptionsPanel has run, so this provider can be created
                // earlier but must not be queried before the layout exists.
                return helpContextIDProvider.getCurrentHelpID(currentScreenCode);
            }

            @Override
            public String getModule() {
                return HelpModule.INSTRUMENT_CHARACTERISTICS.getModuleName();
            }
        };
    }

    /**
     * Construit l'interface du panneau
     */
    protected void createLayout() {
        //      Message d'information sur les résultats
        labelCounts = componentFactory.createLabelCount();

        // Relies on massUpdateContext, which is only created by launchSearch; the button is
        // expected to be usable only after a search has filled the instrument table and a
        // selection exists.
        final Runnable addExceptionRunnable = () -> {
            final MoList selectedInstruments = new MoList(
                    panelContext.getSelectionHandler().getLastSelectedMos(ATTRInstrumentType.INSTANCE));
            massUpdateContext.setSelectedInstrument(selectedInstruments);
            ATRDialog dialog = new InstrumentMassUpdateExceptionDialog(massUpdateContext, componentFactory, panelContext, this);
            // The exceptions tab is brought to front only when the dialog was confirmed, so a
            // cancelled dialog leaves the user on the instruments tab.
            dialog.addDialogDismissListener(event -> {
                if (!event.isCancelled()) {
                    tabbedPane.setSelectedComponent(exceptionsTablePanel);
                }
            });
            dialog.setVisible(true);
        };
        addExceptionButton = componentFactory.createAddExceptionButton(addExceptionRunnable);
        // Must be set before createInstrumentsAndExceptionsPanel runs, since the first instrument
        // table is built from this model id.
        currentModelId = TechWrapper.getInstance()
                                    .getDefaultTableModelInstance(ATTRInstrumentTableType.INSTANCE);
        // Created before the split pane so the instrument table receives a non-null listener;
        // choosing another model rebuilds the whole table and re-adds the same counter label at
        // the bottom.
        tableModelChangesListener = new TableModelChangesListener() {
            @Override
            public Integer getCurrentModelId() {
                return currentModelId;
            }

            @Override
            public void newModelSelected(ObjectType tableType, Integer modelId) {
                currentModelId = modelId;
                instrumentsPanel.removeAll();
                instrumentsPanel.add(componentFactory.createInstrumentTablePanel(addExceptionButton,
                                                                                 currentModelId,
                                                                                 tableModelChangesListener),
                                     BorderLayout.CENTER);
                instrumentsPanel.add(labelCounts, BorderLayout.SOUTH);
                // Needed after removeAll and add so Swing lays out the new table; without it the
                // old area stays until the next resize.
                revalidate();
            }
        };
        setLayout(new BorderLayout());

        // Order matters: createSelectionPanel creates searchButton and dateComboBox, and the
        // bottom part needs addExceptionButton and labelCounts already created above.
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical().setTop(createSelectionPanel())
                                                   .setBottom(createInstrumentsAndExceptionsPanel()).setDividerLocation(280)
                                                   .getSplitPane();
        add(splitPane, BorderLayout.CENTER);
    }

    // on récupére toutes les données qui seront utiles
    private MoSet loadData(MoAccess moAccess) {
        // les table model
        MoList tableModelMos = InstrumentClientUtils
                .loadTableModelMos(ATTRInstrumentTableType.INSTANCE.getName(), moAccess);
        // les catégories de typologie
        MoList typogenTypeMos = moAccess
                .startQuery(TTypogenTypeType.INSTANCE,
                            Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.INSTRUMENT)))
                .selectAll().execute();
        // les labels des catégories de typologie
        MoList typogenTypeLgMos = moAccess
                .startQuery(TTypogenTypeLgType.INSTANCE,
                            Constraints.and(
                                    Constraints
                                            .in(TTypogenTypeLgType.ID, typogenTypeMos.getUniqueValues(TTypogenTypeType.ID)),
                                    Constraints.equal(TTypogenTypeLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())))
                .selectAll().execute();

        // All queries are gathered in one MoSet shared by the tables, the filter and the dialogs;
        // the typologies in cache are added last.
        return MoSetBuilder.init(moAccess.getLocale()).addAll(tableModelMos).addAll(typogenTypeMos).addAll(typogenTypeLgMos)
                           // tous les types d'entité
                           .addAll(TEntityTypeType.INSTANCE.getInitialMos())
                           .addAll(moAccess.runQueries(
                                   // tous les tiers de type client
                                   moAccess.startQuery(ThirdPartyType.INSTANCE,
                                                       Constraints.equal(ThirdPartyType.THIRD_PART_ROLE_ID,
                                                                         TThirdPartRoleType.MO_CLIENT.getId())
                                                      ).select(ThirdPartyType.CODE).select(ThirdPartyType.NAME),
                                   // toutes les portfolios pas les gipsPortfolios
                                   moAccess.startQuery(PortfolioType.INSTANCE,
                                                       PortfolioConstraints.getWithoutGipsConstraint(false)
                                                      ).select(PortfolioType.CODE).select(PortfolioType.NAME),
                                   // les lots
                                   moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME),
                                   // les classes de typo
                                   moAccess
                                           .startQuery(TTypogenClassType.INSTANCE,
                                                       Constraints
                                                               .equal(TTypogenClassType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.INSTRUMENT)))
                                           .selectAll(),
                                   // les typo présentes en base
                                   moAccess.startQuery(TypologyDescriptionType.INSTANCE, Constraints.or(
                                           // celles là concerne les instruments
                                           Constraints.isNotNull(TypologyDescriptionType.ATTR_INSTRUMENT_COLUMN_NAME),
                                           Constraints.isNotNull(TypologyDescriptionType.INSTRUMENT_COLUMN_NAME),
                                           // celles liées à une catégorie de typologie générique
                                           Constraints.and(Constraints.isNotNull(TypologyDescriptionType.TYPOGEN_TYPE_ID),
                                                           // jointure
                                                           Constraints.equal(TypologyDescriptionType.TYPOGEN_TYPE_ID,
                                                                             TTypogenTypeType.ID),
                                                           // vu qu'on veut les types d'entité 3
                                                           Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID,
                                                                             Integer.valueOf(TEntityTypeType.INSTRUMENT)))
                                   )).selectAll(),
                                   moAccess.startQuery(BenchmarkType.INSTANCE).select(BenchmarkType.BENCH_CODE)
                                           .select(BenchmarkType.BENCH_NAME)))
                           // rempli aussi tous les data provider
                           .addAll(moAccess.getFromCache(TDataProviderType.INSTANCE))
                           // et enfin toutes les typo en cache
                           .addAll(moAccess.getAllTypologiesFromCache(BrabetorTypesRepository.get())).getMoSet();
    }

    /**
     * Initialise les listeners. <BR>
     * Ces listeners permettent de mettre à jour les composants en fonction
     * des sélections des instruments et des modifications des exceptions.
     */
    private void initListeners() {
        MoSelectionHandler selectionHandler = panelContext.getSelectionHandler();
        // on regarde si des instruments sont sélectionnées pour activer le bouton d'ajout d'exceptions
        selectionHandler.addListener(ATTRInstrumentType.INSTANCE, new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject go) {
                // A single selection enables the button unless it is null.
                addExceptionButton.setEnabled(go != null);
            }

            @Override
            public void mosSelected(ManagedObject[] goArray) {
                // A null or empty array disables the button, as does clearing the selection.
                boolean atLeastOneInstrumentSelected = !(goArray == null || goArray.length == 0);
                addExceptionButton.setEnabled(atLeastOneInstrumentSelected);
            }
        });
        // si on change la typologie d'une exception, on réinitialise sa valeur
        panelContext.getMoSet()
                    .addUpdateChangeListener(PtfClassificationOverrideType.INSTANCE, (mo, field, value) -> {
                        // Changing the typology description makes the previous typology value
                        // meaningless, so it is cleared to force a new choice consistent with the
                        // new description.
                        if (PtfClassificationOverrideType.TYPOLOGY_DESCR_ID.equals(field)) {
                            panelContext.getMoSet().update(mo.getKey(), PtfClassificationOverrideType.TYPOLOGY_ID, null);
                        }
                    });
    }

    /**
     * Mets à jour le {@link #labelCounts}
     *
     * @param size count
     */
    private void updateAlertLabel(int size) {
        // 1000 is taken as the result cap: reaching exactly that count shows a warning that
        // results may be truncated instead of the count.
        if (size == 1000) {
            labelCounts.warning(ATRResource.getString("IN00.label.counter.max"));
        } else {
            // The counter text uses a "{0}" placeholder replaced by the count, e.g. 42 instruments
            // gives the text with "42" in place of "{0}".
            labelCounts.info(ATRResource.getString("IN00.label.counter").replace("{0}", Integer.toString(size)));
        }
    }

    /**
     * Composant de séléction des instruments
     *
     * @return Composant de séléction des instruments
     */
    private JPanel createSelectionPanel() {
        InstrumentFilterPanel instrumentFilterPanel = componentFactory.createInstrumentFilterPanel();

        final Runnable searchRunnable =  () -> launchSearch(instrumentFilterPanel.getXmlFilter());
        searchButton = componentFactory.createSearchButton(searchRunnable);
        // Enter triggers the same action as the search button.
        registerKeyShorcutToAction(searchButton.getAction(), KeyStroke.getKeyStroke('\n'));

        fundInfundCheckbox = componentFactory.createFundinFundCheckBox();
        perimeterPanel = componentFactory.createPerimeterPanel(false, true, fundInfundCheckbox);
        JPanel selectionPerimeterPanel = GUIGridPanelBuilder.init()
                .add(perimeterPanel).newRow()
                .add(fundInfundCheckbox)
                .getFilledPanel();
        selectionPerimeterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("IN22.perimeter.title")));
        JPanel filterBottomPanel = GUIGridPanelBuilder.init()
                        .add(selectionPerimeterPanel).add(createSelectionDatePanel()).newRow()
                        .addComponentAtEndOfTheLine(searchButton).getFilledPanel();
        JPanel filterPanel = new JPanel(new BorderLayout());
        filterPanel.add(instrumentFilterPanel, BorderLayout.CENTER);
        filterPanel.add(filterBottomPanel, BorderLayout.SOUTH);
        filterPanel.setName("instrument.filter");
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("IN22.selectionPanel")));
        return filterPanel;
    }

    /**
     * JPanel contenant le combo box de sélection de la date
     *
     * @return le panel contenant le combo box de sélection de la date
     */
    private JComponent createSelectionDatePanel() {
        dateComboBox = componentFactory.createDateComboBox(e -> {
            // Search is only possible with a date, since the search and the mass update context
            // both use it.
            boolean enabled = dateComboBox.getDate() != null;
            searchButton.setEnabled(enabled);
        });
        return componentFactory.createDateSelectionPanel(dateComboBox);
    }

    /**
     * Panneau sous forme d'onglets contenant d'une part les instruments filtrés grâce à la
     * sélection faite sur le panneau précédent, et d'autre part les exceptions associées à ces instruments
     *
     * @return le composant d'onglets
     */
    private JComponent createInstrumentsAndExceptionsPanel() {
        exceptionsTablePanel = componentFactory.createExceptionsTablePanel(statusHandler);
        HelpedTabbedPane helpedTabbedPane = HelpedTabbedPaneBuilder
                .initHorizontal(HelpModule.INSTRUMENT_CHARACTERISTICS.getModuleName())
                .add(ATRResource.getString("IN22.instruments"), createInstrumentsPanel(), "instruments")
                .add(ATRResource.getString("IN22.exceptions"), exceptionsTablePanel, "exceptions")
                .getHelpedTabbedPane();
        helpContextIDProvider = helpedTabbedPane.getHelpContextIDProvider();
        tabbedPane = helpedTabbedPane.getTabbedPane();
        return tabbedPane;
    }

    /**
     * Panel contenant la table des instruments et des informations supplémentaires (label)
     *
     * @return le panel contenant la table des intruments
     */
    private JComponent createInstrumentsPanel() {
        instrumentsPanel = new JPanel(new BorderLayout());
        JPanel instrumentTablePanel = componentFactory
                .createInstrumentTablePanel(addExceptionButton, currentModelId, tableModelChangesListener);
        instrumentsPanel.add(instrumentTablePanel, BorderLayout.CENTER);
        instrumentsPanel.add(labelCounts, BorderLayout.SOUTH);
        return instrumentsPanel;
    }

    /**
     * Roule le MO query qui ramène les instruments, caractéristiques et exceptions filtrées, puis met à jour la table correspondante
     *
     * @param expertFilter le filtre expert saisi dans la zone prévue à cet effet
     */
    private void launchSearch(String expertFilter) {
        MoSet moSet = panelContext.getMoSet();

        MoList resultMos = getAllInstrumentCharacteristicsAndExceptionMos(expertFilter);

        MoList instrumentMos = resultMos.filter(ATTRInstrumentType.INSTANCE);
        updateAlertLabel(instrumentMos.size());

        // Each type is reset separately from the same result so the instruments, their typologies,
        // external codes, exceptions and audits always come from one search; earlier data of these
        // types is replaced, not merged.
        moSet.reset(ATTRInstrumentType.INSTANCE, instrumentMos);

        moSet.reset(AttrInstrumentTypogenType.INSTANCE, resultMos.filter(AttrInstrumentTypogenType.INSTANCE));
        moSet.reset(InstrExternalCodeType.INSTANCE, resultMos.filter(InstrExternalCodeType.INSTANCE));

        moSet.reset(PtfClassificationOverrideType.INSTANCE, resultMos.filter(PtfClassificationOverrideType.INSTANCE));
        moSet.reset(AuditType.INSTANCE, resultMos.filter(AuditType.INSTANCE));

        //Sauvegarde du contexte de recherche pour l'ajout d'exceptions
        MoList portfolioMos = resultMos.filter(PortfolioType.INSTANCE);

        // The portfolio ids found by the search are kept so the exception dialog can offer only
        // those portfolios.
        Set<Integer> uniqueValues = portfolioMos.getUniqueValues(PortfolioType.ID);
        // The perimeter is read again here, after the search, so it matches the selection used by
        // getAllInstrumentCharacteristicsAndExceptionMos only if it was not changed meanwhile.
        SelectedEntity selectedEntity = perimeterPanel.createSelectedEntity();
        int entityTypeId = selectedEntity.getEntityTypeId();
        // -1 quand aucune entité n'est sélectionnée
        int entityId = selectedEntity.getEntityId() != null ? selectedEntity.getEntityId() : -1;
        Entity entity = new Entity(entityTypeId, entityId);
        // Rebuilt on every search, replacing the previous context used when adding exceptions.
        massUpdateContext = new MassUpdateContext(entity, dateComboBox.getDate(), uniqueValues, fundInfundCheckbox.isSelected());
    }

    /**
     * Construit et roule l'opération chargée de ramener les instruments, caractéristiques et exceptions filtrés selon les différents critères
     *
     * @param expertFilter le filtre expert saisi dans la zone prévue à cet effet
     * @return les données discriminées en fonction de la classe de managedobject dans
     * le catalogueur d'objets managés correspondant à la réponse de l'opération
     */
    private MoList getAllInstrumentCharacteristicsAndExceptionMos(String expertFilter) {
        SelectedEntity selectedEntity = perimeterPanel.createSelectedEntity();
        InstrumentAllCharacteristicsAndExceptionsOperationContext context =
                new InstrumentAllCharacteristicsAndExceptionsOperationContext(
                        expertFilter,
                        selectedEntity.getEntityTypeId(),
                        selectedEntity.getEntityId(),
                        dateComboBox.getDate(),
                        fundInfundCheckbox.isSelected(),
                        new MoOperationErrorCallbackDialog(this));
        // Errors of the operation are shown through the dialog callback bound to this panel; the
        // result is read from the context afterwards.
        panelContext.getMoAccess().runOperation(context);
        return context.getResultMos();
    }


    // contrôles de validité des exceptions (dates et chevauchements)
    private void initMoSetStatusHandler() {
        // Only exceptions (classification overrides) are checked; the false flag is passed to the
        // handler as is.
        statusHandler =
                new MoSetStatusHandler(panelContext.getMoSet(), new ObjectType[] { PtfClassificationOverrideType.INSTANCE },
                                       false, panelContext.getDescriptionHandler());
        // Begin date must precede the end date of each exception; the last flag is passed as is to
        // the check.
        statusHandler.addCheck(new BeginDateShouldBeBeforeEndDateCheck(PtfClassificationOverrideType.INSTANCE,
                                                                       PtfClassificationOverrideType.BEGIN_DATE,
                                                                       PtfClassificationOverrideType.END_DATE, true));
        // Also rejects exceptions whose date ranges overlap; commit refuses to save while any of
        // these checks reports an error.
        statusHandler.addCheck(new InstrumentExceptionDateOverlapCheck());
    }
}
