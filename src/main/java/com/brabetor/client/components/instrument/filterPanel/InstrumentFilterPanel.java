package com.brabetor.client.components.instrument.filterPanel;

import com.brabetor.client.components.instrument.InstrExternalCodesTypeManager;
import com.brabetor.client.components.instrument.InstrFreeIndicatorsTypeManager;
import com.brabetor.client.panels.filter.ExpertFilterEndFunctor;
import com.brabetor.client.panels.filter.ExpertFilterPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.MoFilterPanelBuilder;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.awt.BorderLayout;

/**
 * Filre possible avec MoFilterEditor sur ObjectType instrument
 */
public class InstrumentFilterPanel extends AbstractJMoPanel implements ExpertFilterPanel {

    /** Type de filtre */
    public enum FilterChoice {
        /** Caractéristiques principales */
        MAIN_CHARAC,
        /** Caractéristiques principales avec tous les codes externes  */
        MAIN_CHARAC_WITH_ALL_EXT_CODES,
        /** Caractéristiques principales avec tous les codes externes et indicateurs sous instrument */
        MAIN_CHARAC_WITH_ALL_EXT_CODES_AND_UNDER_INSTR,
        /** Caractéristiques principales avec codes externes favoris  */
        MAIN_CHARAC_WITH_FAVORITE_EXT_CODES,
        /** Indicateurs */
        ONLY_INDICATORS,
        /** Caractéristiques principales et typologies favorites seulement */
        SIMPLE_INSTRUMENT_CHARACS,
        /** Caractéristiques principales sans typologies */
        MAIN_CHARAC_WITHOUT_TYPOGENS,
        /** Typologies seulement */
        ONLY_TYPOGENS,
        /** Typologies avec tous les codes externes */
        TYPOGENS_WITH_ALL_EXT_CODES,
    }

    /** Fonctor a l'issue de la sortie du filter */
    private ExpertFilterEndFunctor endFunctor = ExpertFilterEndFunctor.NULL;
    /** Panel de filtre */
    protected MoFilterPanel filterPanel;
    /** Type Filter panel */
    protected final MoFilterPanel.Type type;
    /** Type de chargement du filtre */
    protected final FilterChoice choice;
    /** Gestionnaire des typologies de l'instrument filter panel */
    protected final TypogenTypeManager typogenTypeManager;
    /** Gestionnaire des indicateurs de l'instrument filter panel */
    protected final InstrFreeIndicatorsTypeManager instrFreeIndicatorsTypeManager;
    /** Gestionnaire des codes externes de l'instrument filter panel */
    protected final InstrExternalCodesTypeManager instrExternalCodesTypeManager;
    /** Source provider du filter panel */
    protected final SourceProvider sourceProvider;
    /** XmlFilterChange */
    protected final XmlFilterChange xmlFilterChange;
    /** Context */
    protected final MoPanelContext moPanelContext;

    /**
     * Constructeur InstrumentFilterPanel
     *
     * @param moAccess Mo Access
     * @param moSet    Mo set
     * @param type     type de filterPanel
     * @param choice   Chargement des elements dans le stocks
     */
    protected InstrumentFilterPanel(final MoSelectionHandler selectionHandler, final MoAccess moAccess, final MoSet moSet, final MoFilterPanel.Type type, final FilterChoice choice, final SourceProvider sourceProvider) {
        // This constructor does not build the layout; callers go through init or
        // initAndCreateLayout and call createLayout themselves.
        this.type = type;
        this.choice = choice;
        setLayout(new BorderLayout());

        moPanelContext = MoPanelContextBuilder.init(moAccess, moSet).withMoSelectionHandler(selectionHandler).getPanelContext();

        // The 3 selects the entity type of typologies loaded for instruments and matches the check
        // in InstrumentFilterChange.addTypogenCharacs.
        typogenTypeManager = new TypogenTypeManager(moSet, 3);
        instrFreeIndicatorsTypeManager = new InstrFreeIndicatorsTypeManager(moSet);
        instrExternalCodesTypeManager = new InstrExternalCodesTypeManager(moSet);

        this.sourceProvider = sourceProvider;
        // Must come last: InstrumentFilterChange reads the context and managers from this panel in
        // its own constructor.
        xmlFilterChange = new InstrumentFilterChange(this);

    }

    /**
     * Constructeur InstrumentFilterPanel
     *
     * @param moPanelContext Mo Context
     * @param choice         Chargement des elements dans le stocks
     */
    public InstrumentFilterPanel(final MoPanelContext moPanelContext,
                                 final XmlFilterChange xmlFilterChange,
                                 final FilterChoice choice) {
        // The context-based constructor always uses the standard panel type and no source
        // provider, and builds the layout immediately.
        this.type = MoFilterPanel.Type.STANDARD;
        this.choice = choice;
        setLayout(new BorderLayout());

        this.moPanelContext = moPanelContext;

        typogenTypeManager = new TypogenTypeManager(moPanelContext.getMoSet(), 3);
        instrFreeIndicatorsTypeManager = new InstrFreeIndicatorsTypeManager(moPanelContext.getMoSet());
        instrExternalCodesTypeManager = new InstrExternalCodesTypeManager(moPanelContext.getMoSet());

        sourceProvider = SourceProvider.NULL;
        // The caller supplies the filter change here, so it may not be an InstrumentFilterChange
        // and may not receive instrument-specific operand handling.
        this.xmlFilterChange = xmlFilterChange;

        createLayout();

    }

    /**
     * Init constructor + createLayout directly
     *
     * @param moAccess moAccess
     * @param moSet moSet
     * @return InstrumentFilterPanel
     */
    public static InstrumentFilterPanel initAndCreateLayout(final MoAccess moAccess, final MoSet moSet, final FilterChoice choice) {
        // Passes no filter field, so no end functor is installed and the filter is only read
        // through getXmlFilter.
        return initAndCreateLayout(null, null, moAccess, moSet, MoFilterPanel.Type.STANDARD, choice, SourceProvider.NULL);
    }

    /**
     * Init constructor + createLayout directly
     *
     * @param moPanelContext moPanelContext
     * @return InstrumentFilterPanel
     */
    public static InstrumentFilterPanel initAndCreateLayout(final MoPanelContext moPanelContext, final FilterChoice choice) {
        return initAndCreateLayout(null, null, moPanelContext.getMoAccess(), moPanelContext.getMoSet(), MoFilterPanel.Type.STANDARD, choice, SourceProvider.NULL);
    }

    /**
     * Init constructor + createLayout directly for filter in
     * object of type de moSelectionHandler with the given filterField
     *
     * @param moAccess    moAccess
     * @param moSet       moSet
     * @param filterField filterField
     * @return InstrumentFilterPanel
     */
    public static InstrumentFilterPanel initAndCreateLayout(final StringField filterField,
                                                            final MoSelectionHandler selectionHandler,
                                                            final MoAccess moAccess,
                                                            final MoSet moSet,
                                                            final MoFilterPanel.Type type,
                                                            final FilterChoice choice,
                                                            final SourceProvider sourceProvider) {
        final InstrumentFilterPanel instrumentFilterPanel = init(selectionHandler, moAccess, moSet, type, choice, sourceProvider);
        instrumentFilterPanel.createLayout(filterField, selectionHandler, moSet);
        return instrumentFilterPanel;
    }

    /**
     * Instancie un InstrumentFilterPanel
     *
     * @param moAccess             acces mo
     * @param instrumentMoSet      set des instruments
     * @param typeFilterPanel      type de filterPanel
     * @param choice               choix des renseignements du filtre
     * @return l'instrumentFilterPanel
     */
    public static InstrumentFilterPanel init(final MoSelectionHandler selectionHandler, final MoAccess moAccess, final MoSet instrumentMoSet, final MoFilterPanel.Type typeFilterPanel, final FilterChoice choice, final SourceProvider sourceProvider) {
        return new InstrumentFilterPanel(selectionHandler, moAccess, instrumentMoSet, typeFilterPanel, choice, sourceProvider);
    }

    /**
     * Cree le layout du panel
     */
    public void createLayout(final StringField filterField, final MoSelectionHandler selectionHandler, final MoSet moSet) {
        // The layout must exist before the end functor is installed, since the functor reads the
        // XML produced through this panel.
        createLayout();
        updateMoSetWithXmlFilter(filterField, selectionHandler, moSet);
    }

    protected void createLayout() {
        // The menu builder decides which fields appear for the chosen FilterChoice before the
        // panel is created from it.
        final MoFilterPanelBuilder filterPanelBuilder = MoFilterPanelBuilder.init(xmlFilterChange, moPanelContext.getMoAccess(), false).withSource(sourceProvider);

        // Permet de savoir quels sont les champs present dans le menu intelligent
        InstrumentMenuFilter.build(choice, filterPanelBuilder, moPanelContext, typogenTypeManager, instrFreeIndicatorsTypeManager, instrExternalCodesTypeManager);

        filterPanel = filterPanelBuilder.createFilterPanel(BrabetorTypesRepository.get(), type);
        filterPanel.setName("filterPanel");

        add(filterPanel, BorderLayout.CENTER);
        setName("instrumentFilterPanel");
    }

    /**
     * Always reports unmodified and commit does nothing; the filter is delivered through
     * getXmlFilter or the end functor instead.
     */
    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return false;
    }

    @Override
    public MoFilterPanel getExpertFilterPanel() {
        return filterPanel;
    }

    /**
     * Disable dynamic charac handling
     */
    public void withoutDynamicCharac() {
        typogenTypeManager.setHandleDynamicCharac(false);
    }

    public XmlFilterChange getXmlFilterChange() {
        return xmlFilterChange;
    }

    public void setEndFunctor(final ExpertFilterEndFunctor endFunctor) {
        this.endFunctor = endFunctor;
    }

    public String getXmlFilter() {
        return xmlFilterChange.get();
    }

    @Override
    public ExpertFilterEndFunctor getEndFunctor() {
        return endFunctor;
    }

    /**
     * After this call the panel can no longer be reset, refreshed or reformatted, since those
     * methods dereference filterPanel.
     */
    public void clearReference() {
        filterPanel.removeAll();
        filterPanel = null;
        xmlFilterChange.clear();
    }

    public void clearFilter() {
        filterPanel.reset();
        filterPanel.refresh();
    }

    public void overrideOperandFormat(final DoubleFormat doubleFormat) {
        filterPanel.overrideOperandFormat(doubleFormat);
    }

    /**
     * Update the mo with the created xml filter
     */
    protected void updateMoSetWithXmlFilter(final StringField filterField, final MoSelectionHandler selectionHandler, final MoSet moSet) {
        if (filterField != null) {
            // The functor runs when the filter is closed and writes the current XML into the last
            // selected object of the field's type; with no selection nothing is written.
            endFunctor = () -> {
                final ManagedObject templateMo = selectionHandler.getLastSelectedMo(filterField.getObjectType());
                if (templateMo == null) {
                    return;
                }
                moSet.update(templateMo.getKey(), (Field) filterField, getXmlFilter());
            };
        }
    }
}
