/*
 * Shows, read-only, the classification overrides of one portfolio in a filterable table, with
 * instrument names and typology labels. The constructor settles whether the portfolio is
 * aggregated, then loadData fills localMoSet, and only then does createLayout build the editors,
 * combos and table on that shared set. A card layout switched by a choice combo shows period or
 * at-date editors. The View button rebuilds the table with those criteria and the selected
 * typology description, ANDed with a default filter. For an aggregated portfolio the overrides of
 * child portfolios are also loaded, marked by an icon column, and kept only when they fit a
 * composition period.
 */
package com.brabetor.attrib.client.panels.portfolio.ptfoverride;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.datamgt.classification.JMoTypoDescrComboBoxBuilder;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PortfolioClassifOverridePanel extends AbstractJMoPanel {

    /**
     * The portfolio whose overrides are listed; for an aggregated portfolio it is also the parent
     * id in the composition queries.
     */
    private final Integer portfolioId;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private final ReadOnlyMoSet parentMoSet;
    /**
     * Fixed to true in the constructor and passed as the read-only flag to every table createTable
     * builds.
     */
    private final boolean rightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Built once by loadData and shared by the editor factory, the combos, every table, the
     * default filter and the icon converter.
     */
    private MoSet localMoSet;
    /**
     * Holds exactly one table scroll pane, which each View click replaces.
     */
    private JPanel tablePanel;
    /**
     * The three date editors are created while the filter cards are built and are read only when
     * View is clicked.
     */
    private GUIDateComboBox fromDate;
    private GUIDateComboBox toDate;
    private GUIDateComboBox atDate;
    private JMoEditorFactory editorFactory;
    /**
     * Shows one of three cards, each registered under a Choice key.
     */
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardLayoutPanel = new JPanel(cardLayout);
    private JComboBox choiceComboBox;
    /**
     * Decides the extra composition and portfolio loading, the icon and portfolio columns, and the
     * composition-based default filter.
     */
    private final boolean isAggregatedPtf;

    public PortfolioClassifOverridePanel(final Integer portfolioId, Integer portfolioTypeId,
                                         final MoSelectionHandler selectionHandler,
                                         final ReadOnlyMoSet parentMoSet, final MoAccess moAccess) {
        this.portfolioId = portfolioId;
        // portfolioTypeId is unboxed here, so it must not be null.
        this.isAggregatedPtf = TPortfolioTypeType.AGGREGATED == portfolioTypeId.intValue();
        this.selectionHandler = selectionHandler;
        this.parentMoSet = parentMoSet;
        this.moAccess = moAccess;
        this.rightReadOnly = true;
        this.descriptionHandler = moAccess.getDescriptionHandler();

        // isAggregatedPtf and moAccess must already be set, because loadData uses them.
        // createLayout must come after loadData because it builds everything on localMoSet.
        loadData();
        createLayout();
    }

    protected void createLayout() {
        setLayout(new BorderLayout());

        // Must exist before createFilterPanel, since the choice combo, the typology combo and the
        // View button all come from this factory.
        editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, moAccess.getDescriptionHandler(), false);

        tablePanel = new JPanel(new BorderLayout());
        // The first table shows every loaded override the default filter accepts, with no user
        // criteria.
        tablePanel.add(createTable(createDefaultFilter()), BorderLayout.CENTER);

        add(createFilterPanel(), BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
    }

    /**
     * For an aggregated portfolio, keeps its own exceptions and those included in one of its compositions.
     */
    private MoFilter createDefaultFilter() {
        if (isAggregatedPtf) {
            return new MoFilter() {
                @Override
                public boolean accept(ManagedObject overrideMo) {
                    if (overrideMo.get(PtfClassificationOverrideType.PORTF_ID).equals(portfolioId)) {
                        return true; // aggregated portfolio exceptions
                    }
                    return isExceptionIncludedInComposition(overrideMo);
                }

            };
        } else {
            // A plain portfolio's query already restricts overrides to its own id, so every loaded
            // row is shown.
            return MoFilter.ALL;
        }
    }

    private JPanel createFilterPanel() {
        // Cards are keyed by the enum constant name, while the combo displays the translated
        // label. The period and at-date card builders also create the date editors that
        // resetOtherFilterElements needs.
        cardLayoutPanel.add(new JPanel(), Choice.NONE.getKey());
        cardLayoutPanel.add(createActiveOnPeriodPanel(), Choice.ACTIVE_ON_A_PERIOD.getKey());
        cardLayoutPanel.add(createActiveAtDatePanel(), Choice.ACTIVE_AT_ONE_DATE.getKey());

        // Lays out a typology row, a date row holding the choice combo next to the card panel, and
        // a row with the View button.
        JPanel filterPanel = GUIGridPanelBuilder.init()
                                         .add(new JLabel(ATRResource.getString("portfolio.classification.override.by.typology")))
                                         .add(createTypoDescrCombo()).newRow()
                                         .add(new JLabel(ATRResource.getString("portfolio.classification.override.by.date")))
                                         .add(createChoiceCombo()).add(cardLayoutPanel).newRow()
                                         .add(createViewButton(), 5)
                                         .getFilledPanel();
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("criteria")));

        // show no filter by default
        cardLayout.show(cardLayoutPanel, Choice.NONE.getKey());
        return filterPanel;
    }

    private JComboBox createChoiceCombo() {
        // DefaultComboBoxModel selects the first element added, so NONE starts selected, matching
        // the empty card shown by createFilterPanel.
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(Choice.NONE);
        model.addElement(Choice.ACTIVE_ON_A_PERIOD);
        model.addElement(Choice.ACTIVE_AT_ONE_DATE);
        choiceComboBox = editorFactory.getJComboBox(model);
        choiceComboBox.setName("choiceCombo");
        choiceComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The cast holds because the model holds only Choice values.
                Choice choice = (Choice) choiceComboBox.getSelectedItem();
                cardLayout.show(cardLayoutPanel, choice.getKey());
                // Clears the dates of the hidden cards so a date the user can no longer see does
                // not still filter rows on the next View click.
                resetOtherFilterElements(choice);
            }
        });

        JComboUtils.resize(choiceComboBox);
        return choiceComboBox;
    }

    /**
     * For example, picking ACTIVE_AT_ONE_DATE clears fromDate and toDate, so only atDate can
     * restrict rows. Picking NONE clears all three, leaving only the typology criterion.
     */
    private void resetOtherFilterElements(Choice choice) {
        switch (choice) {
            case ACTIVE_AT_ONE_DATE:
                fromDate.setDate(null);
                toDate.setDate(null);
                break;
            case ACTIVE_ON_A_PERIOD:
                atDate.setDate(null);
                break;
            case NONE:
                fromDate.setDate(null);
                toDate.setDate(null);
                atDate.setDate(null);
                break;
        }
    }

    private JPanel createActiveOnPeriodPanel() {
        // These assign the fromDate and toDate fields, which must be set before the grid below
        // adds them.
        createFromDateComponent();
        createToDateComponent();

        JPanel panel = GUIGridPanelBuilder.init()
                               .add(new JLabel(ATRResource.getString("Portfolio.from.date"))).add(fromDate)
                               .add(new JLabel(ATRResource.getString("Portfolio.to.date"))).add(toDate)
                               .getFilledPanel();
        panel.setName("onPeriodPanel");
        return panel;
    }

    private JPanel createActiveAtDatePanel() {
        createAtDateComponent();
        JPanel panel = GUIGridPanelBuilder.init()
                               .add(new JLabel(ATRResource.getString("Portfolio.at.date"))).add(atDate)
                               .getFilledPanel();
        panel.setName("atDatePanel");
        return panel;
    }

    private void createToDateComponent() {
        // Each date editor uses the session locale from moAccess.
        Locale locale = moAccess.getLocale();
        toDate = new GUIDateComboBox(locale);
        toDate.setName("toDate");
    }

    private void createFromDateComponent() {
        Locale locale = moAccess.getLocale();
        fromDate = new GUIDateComboBox(locale);
        fromDate.setName("fromDate");
    }

    private void createAtDateComponent() {
        Locale locale = moAccess.getLocale();
        atDate = new GUIDateComboBox(locale);
        atDate.setName("atDate");
    }

    private JMoComboBox createTypoDescrCombo() {
        // The combo allows an empty choice, meaning no typology criterion. createFilter reads the
        // chosen description back through selectionHandler, not from this combo.
        return JMoTypoDescrComboBoxBuilder.initWith(editorFactory, selectionHandler, localMoSet,
                ClassificationDefinition.create(localMoSet)).withNullAllowed().
                withName("typoDescrCombo").getComboBox();
    }

    private JPanel createViewButton() {
        JButton viewBtn = editorFactory.getJButton(JButtonBuilder.init().withLabel(ATRResource.getString("button.View"))
                                                           .withIcon(IconsResource.getImageIcon("preview.icon")));
        viewBtn.setName("viewBtn");
        // Clicking rebuilds the table from the current criteria; nothing is filtered until then.
        viewBtn.addActionListener(new ViewButtonActionListener());

        return GUIGridPanelBuilder.initAnchorRight().add(viewBtn).getPanel();
    }

    /**
     * Builds a brand-new table every call, so the View listener can swap it in place of the old
     * one.
     */
    private JScrollPane createTable(MoFilter moFilter) {
        JMoTableBuilder builder = JMoTableBuilder.init(PtfClassificationOverrideType.INSTANCE, localMoSet,
                selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly);

        // For an aggregated portfolio the icon column goes first, followed by the owning portfolio
        // column, because child overrides are mixed in.
        if (isAggregatedPtf) {
            builder.addIconColumn("", new AggregatedPtfIconConverter())
                    .setCurrentColumnHeaderToolTip(descriptionHandler.getName(PortfolioType.PORTFOLIO_TYPE))
                    .addColumn(PtfClassificationOverrideType.PORTF_ID);
        }
        builder.addColumn(PtfClassificationOverrideType.INSTR_ID)
                .addColumn(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID)
                .addColumn(descriptionHandler.getName(PtfClassificationOverrideType.TYPOLOGY_ID),
                        new TypoValueMoStringifier(localMoSet, moAccess))
                .addColumn(PtfClassificationOverrideType.BEGIN_DATE).addColumn(PtfClassificationOverrideType.END_DATE)
                .setFilter(moFilter);
        JMoTable table = builder.getTable();

        if (isAggregatedPtf) {
            // Index 0 is the icon column, which exists only in this aggregated case.
            TableUtils.resizeIconColumn(table, 0);
        }

        // Each new table gets its own popup, since the View button discards the old table.
        addPopupMenu(table);

        return new JScrollPane(table);
    }

    private boolean isExceptionIncludedInComposition(ManagedObject overrideMo) {
        // Compositions are loaded into localMoSet only for an aggregated portfolio, the only case
        // in which createDefaultFilter calls this. It runs once per override row.
        MoList compoMos = localMoSet.getAll(PortfolioCompositionType.INSTANCE);
        compoMos.sort(new MoFieldComparator(PortfolioCompositionType.BEGIN_DATE));

        Date exceptionBeginDate = overrideMo.get(PtfClassificationOverrideType.BEGIN_DATE);
        Date exceptionEndDate = overrideMo.get(PtfClassificationOverrideType.END_DATE);
        // Returns true at the first composition the override fits. With no compositions, every
        // child override is rejected.
        for (ManagedObject compoMo : compoMos) {
            if (isExceptionIncludedInComposition(compoMo, exceptionBeginDate, exceptionEndDate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether an override's validity period falls inside one composition period, where a
     * null end date means open-ended. An open-ended override is included when its begin date lies
     * within the composition period. A closed override under a closed composition must have both
     * bounds inside, so an override from Jan 10 to Feb 10 fits a composition from Jan 1 to Mar 31.
     * A closed override under an open-ended composition only needs its begin date to be on or after
     * the composition begin date.
     */
    private boolean isExceptionIncludedInComposition(ManagedObject compoMo, Date exceptionBeginDate, Date exceptionEndDate) {
        Date compoBeginDate = compoMo.get(PortfolioCompositionType.BEGIN_DATE);
        Date compoEndDate = compoMo.get(PortfolioCompositionType.END_DATE);
        boolean isIncluded;
        // Bounds are inclusive. For example, an open-ended override starting Feb 1 fits a
        // composition from Jan 1 to Mar 31, but one starting Apr 1 does not.
        if (null == exceptionEndDate) {
            if (null == compoEndDate) {
                isIncluded = DateUtils.isAfterOrEquals(exceptionBeginDate, compoBeginDate);
            } else {
                isIncluded = DateUtils.isAfterOrEquals(exceptionBeginDate, compoBeginDate) &&
                        DateUtils.isBeforeOrEquals(exceptionBeginDate, compoEndDate);
            }
        } else {
            if (null == compoEndDate) {
                // An open-ended composition never ends, so the override's end date needs no check.
                isIncluded = DateUtils.isAfterOrEquals(exceptionBeginDate, compoBeginDate);
            } else {
                isIncluded = DateUtils.isAfterOrEquals(exceptionBeginDate, compoBeginDate) &&
                        DateUtils.isBeforeOrEquals(exceptionEndDate, compoEndDate);
            }
        }
        return isIncluded;
    }

    private void addPopupMenu(JMoTable table) {
        // Keeps the default table actions and adds one that opens the instrument of the selected
        // row.
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        menu.add(createOpenInstrumentButton());
        table.setPopupMenu(menu);
    }

    private OpenInstrumentAction createOpenInstrumentButton() {
        return new OpenInstrumentAction(moAccess,
                new OpenInstrumentAction.InstrumentPropertiesProvider() {
                    public Integer getInstrId() {
                        // Uses the last selected override row; with no selection the action gets a
                        // null instrument id.
                        ManagedObject instrMo = selectionHandler.getLastSelectedMo(PtfClassificationOverrideType.INSTANCE);
                        return instrMo == null ? null : (Integer) instrMo.get(PtfClassificationOverrideType.INSTR_ID);
                    }
                }
        );
    }

    @Override
    protected void loadData() {
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());
        List<MoQuery> moQueries = new ArrayList<>();

        // Overrides are bounded by getPortfolioConstraint, so for an aggregated portfolio child
        // overrides come through the composition join.
        moQueries.add(moAccess.startQuery(PtfClassificationOverrideType.INSTANCE, getPortfolioConstraint()).selectAll());
        // Loads only the names of instruments referenced by the overrides in scope, so the
        // instrument column can show them.
        moQueries.add(moAccess.startQuery(InstrumentType.INSTANCE,
                Constraints.and(Constraints.equal(InstrumentType.ID, PtfClassificationOverrideType.INSTR_ID),
                        getPortfolioConstraint())).select(InstrumentType.NAME));

        // Generic typology descriptions (not bound to a portfolio or share column)
        moQueries.add(moAccess.startQuery(TypologyDescriptionType.INSTANCE,
                Constraints.and(Constraints.isNull(TypologyDescriptionType.PORTFOLIO_COLUMN_NAME),
                        Constraints.isNull(TypologyDescriptionType.SHARE_COLUMN_NAME))).selectAll());

        // The four generic typology types are served from the parent's set instead of being
        // queried again.
        moSetBuilder.useDelegate(TTypogenTypeType.INSTANCE, parentMoSet);
        moSetBuilder.useDelegate(TTypogenTypeLgType.INSTANCE, parentMoSet);
        moSetBuilder.useDelegate(TTypogenValueType.INSTANCE, parentMoSet);
        moSetBuilder.useDelegate(TTypogenValueLgType.INSTANCE, parentMoSet);

        if (isAggregatedPtf) {
            // Compositions are run at once, apart from the main batch, because their child ids are
            // needed to build the portfolio query below.
            List<MoQuery> compositionMoQueries = new ArrayList<>();
            compositionMoQueries.add(
                    moAccess.startQuery(PortfolioCompositionType.INSTANCE,
                            Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, portfolioId))
                            .selectAll());
            MoList compositionMos = new MoList(moAccess.runQueries(compositionMoQueries.toArray(new MoQuery[0])));
            moSetBuilder.addAll(compositionMos);

            // The parent id is added so the aggregated portfolio's own row is loaded too. For
            // example, parent 10 with children 11 and 12 gives ids {10, 11, 12}, whose names and
            // types feed the portfolio column and the icon converter.
            Set<Integer> portfolioIds = compositionMos.getUniqueValues(PortfolioCompositionType.CHILD_PTF_ID);
            portfolioIds.add(portfolioId);
            moQueries.add(
                    moAccess.startQuery(PortfolioType.INSTANCE, Constraints.in(PortfolioType.ID, portfolioIds))
                            .select(PortfolioType.NAME).select(PortfolioType.PORTFOLIO_TYPE));
        }

        // Merges cached typologies with the results of the batched queries into the single set
        // every component uses.
        localMoSet = moSetBuilder.addAll(
                        moAccess.getAllTypologiesFromCache(BrabetorTypesRepository.get())
                ).addAll(moAccess.runQueries(moQueries.toArray(new MoQuery[0])))
                .getMoSet();
    }

    private Constraint getPortfolioConstraint() {
        if (isAggregatedPtf) {
            // Matches overrides owned by the portfolio itself, or overrides whose portfolio is a
            // child in a composition row whose parent is this portfolio. The composition child id
            // is joined to the override's portfolio id.
            return Constraints.or(Constraints.equal(PtfClassificationOverrideType.PORTF_ID, portfolioId), Constraints.and(
            Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, portfolioId),
                    Constraints.equal(PortfolioCompositionType.CHILD_PTF_ID, PtfClassificationOverrideType.PORTF_ID)));
        } else {
            return Constraints.equal(PtfClassificationOverrideType.PORTF_ID, portfolioId);
        }
    }

    /**
     * Nothing on this panel is editable, so it never reports changes.
     */
    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return false;
    }

    /**
     * Each constant carries a translated label for display and a locale-independent key for the
     * card layout.
     */
    public enum Choice {
        ACTIVE_ON_A_PERIOD(ATRResource.getString("Portfolio.filter.activeOnAPeriod")),
        ACTIVE_AT_ONE_DATE(ATRResource.getString("Portfolio.filter.activeAtOneDate")),
        NONE(" ");

        private final String translation;

        Choice(String translation) {
            this.translation = translation;
        }

        public String getKey() {
            // Enum.toString returns the constant name, for example "ACTIVE_ON_A_PERIOD", so card
            // keys do not depend on the locale.
            return super.toString();
        }

        public String toString() {
            // The combo renders this translated label.
            return translation;
        }

    }

    private class ViewButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // User criteria are ANDed with the default filter, so aggregated rows still have to
            // pass the composition rule.
            MoFilter filter = new AndFilter(createFilter(), createDefaultFilter());

            // A new table replaces the old one, and revalidate lays the panel out again with it.
            JScrollPane tableScrollPane = createTable(filter);
            tablePanel.removeAll();
            tablePanel.add(tableScrollPane, BorderLayout.CENTER);
            tablePanel.revalidate();
        }

        private MoFilter createFilter() {
            MoFilter filter = MoFilter.ALL;
            // Keeps overrides that end after fromDate, as tested by GreaterThanFilter, or that
            // have no end, so any override still running at the period start passes.
            if (fromDate.getDate() != null) {
                filter = new AndFilter(filter, new OrFilter(new GreaterThanFilter(PtfClassificationOverrideType.END_DATE, fromDate.getDate()),
                        new IsNullFilter(PtfClassificationOverrideType.END_DATE))
                );
            }
            // Together with the fromDate test this keeps overrides that overlap the period: they
            // must begin strictly before toDate.
            if (toDate.getDate() != null) {
                filter = new AndFilter(filter,
                        new StrictlyLesserThanFilter(PtfClassificationOverrideType.BEGIN_DATE, toDate.getDate())
                );
            }
            // This assigns a new filter instead of extending the current one. It relies on
            // resetOtherFilterElements having cleared fromDate and toDate when the at-date card
            // was chosen.
            if (atDate.getDate() != null) {
                filter = new AndFilter(
                        new StrictlyLesserThanFilter(PtfClassificationOverrideType.BEGIN_DATE, atDate.getDate()),
                        new OrFilter(new GreaterThanFilter(PtfClassificationOverrideType.END_DATE, atDate.getDate()),
                                new IsNullFilter(PtfClassificationOverrideType.END_DATE))
                );
            }
            // The typology criterion is ANDed last and applies whichever date mode is active.
            ManagedObject selectedTypoDescrMo = selectionHandler.getLastSelectedMo(TypologyDescriptionType.INSTANCE);
            if (selectedTypoDescrMo != null) {
                filter = new AndFilter(filter,
                        new MoFieldFilter(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID,
                                selectedTypoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID)));
            }
            return filter;
        }
    }

    /**
     * Shows a one-letter aggregated icon on rows whose owning portfolio is itself aggregated. It
     * depends on the PortfolioType rows loadData adds only for aggregated portfolios, which is the
     * only case where this converter is used.
     */
    private class AggregatedPtfIconConverter implements IconConverter {

        public ImageIcon toIcon(ManagedObject overrideMo) {
            if (overrideMo != null) {
                // Resolves the override's PORTF_ID to the portfolio row held in localMoSet.
                ManagedObject portfMo = MoLinkUtils.findTargetMo(overrideMo, PtfClassificationOverrideType.PORTF_ID,
                        localMoSet);
                if (TPortfolioTypeType.isAggregated(portfMo)) {
                    return IconRepository.AGGREGATED_ICON_ONE_LETTER;
                }
            }
            // A null row or a non-aggregated portfolio gets the empty icon.
            return IconRepository.EMPTY_ICON;
        }

        /**
         * Supplies the text counterpart of the icon.
         */
        public MoStringifier getStringifier() {
            return new MoStringifier() {
                public String toString(ManagedObject overrideMo, ReadOnlyMoSet moSet) {
                    if (overrideMo == null) {
                        return "";
                    }
                    ManagedObject portfMo = MoLinkUtils.findTargetMo(overrideMo,
                            PtfClassificationOverrideType.PORTF_ID, localMoSet);
                    if (TPortfolioTypeType.isAggregated(portfMo)) {
                        return ATRResource.getString("aggregated.portfolio");
                    } else {
                        // Rows of non-aggregated portfolios show the portfolio type's display
                        // name.
                        return descriptionHandler.getName(PortfolioType.INSTANCE);
                    }
                }
            };
        }
    }
}
