/*
 * Builds the search panel for instruments, with a standard form of text fields and combo boxes and
 * an expert form driven by an XML filter, and loads the matching instruments into the shared MoSet
 * that the panel context exposes. The constructor fills the MoSet through loadData, which first
 * runs the preLoadData hook, and then builds the panel context on top of it. createLayout must
 * create the count label, and createFilterPanel must build both forms, before any search runs.
 * Every search goes through launchSearch, which queries at most 1000 instruments and, when date
 * search is on, also replaces their dated characteristics and external codes in the MoSet.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.instrument.filterPanel.InstrumentFilterPanel;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.panels.filter.StandardOrExpertFilterPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.utils.params.ExternalCodesRequest;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.filter.XmlFilterChangeToConstraint;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentDynamicCharacteristicsOperationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

public class AbstractInstrumentFilterPanel extends AbstractJMoPanel {
    /**
     * Query row cap; a result of exactly this size is reported as a warning because more rows may
     * exist.
     */
    private static final int MAX_ROW_COUNT = 1000;
    private static final int NAME_TEXT_BOX_SIZE = 519;
    private static final int DEFAULT_TEXT_BOX_SIZE = 200;
    private static final int DEFAULT_COMBO_BOX_SIZE = 200;
    private static final int EXPERT_FILTER_HEIGHT = 110;
    private static final int EXPERT_FILTER_WIDTH = 900;

    final MoAccess moAccess;
    /**
     * Built in loadData and shared with the panel context; launchSearch replaces its instrument
     * content on each search.
     */
    MoSet moSet;
    final MoPanelContext moPanelContext;
    private JTextField instrumentCodeFilterTextField;

    private JButton searchStandardButton;
    /**
     * Holds the standard form's current values; text fields and combo boxes write into it, and its
     * constraints feed the standard searches.
     */
    final FilterModel filterModel = new FilterModel();
    private GUIDateComboBox dateExpertComboBox;
    GUIDateComboBox dateStandardComboBox;

    /**
     * Created in createLayout and updated by updateAlertLabel after each query, so createLayout
     * has to run before the first search.
     */
    AlertLabel labelCounts;
    /**
     * When true, searches need a date, the date panels are shown, and dated characteristics are
     * loaded for the results.
     */
    private final boolean searchWithDate;
    private JButton searchExpertButton;
    /**
     * Filled by subclasses in preLoadData and copied into the MoSet when loadData builds it.
     */
    final MoList preLoadedMos = new MoList();

    AbstractInstrumentFilterPanel(final boolean searchWithDate, final MoAccess moAccess, MoSelectionHandler moSelectionHandler) {
        this(searchWithDate, moAccess, moSelectionHandler, false);
    }

    AbstractInstrumentFilterPanel(final boolean searchWithDate, final MoAccess moAccess, MoSelectionHandler moSelectionHandler,
                                         boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.searchWithDate = searchWithDate;

        // Called before loadData, so it is already in effect when the MoSet is first built.
        moAccess.useFiltering(ATTRInstrumentType.INSTANCE);

        // Must come before the context builder below, which reads the moSet field that loadData
        // assigns.
        loadData();

        moPanelContext = MoPanelContextBuilder.init(moAccess, moSet).withMoSelectionHandler(moSelectionHandler)
                                              .withReadOnly(isRightReadOnly).getPanelContext();
    }

    @Override
    protected void loadData() {
        // Runs the hook first so that subclass preloads are in preLoadedMos when addAll copies
        // them.
        preLoadData();
        // Combines preloaded objects, favorite external code parameters and all cached typologies;
        // the typologies are what the combo boxes and the instrument type filter read.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(preLoadedMos)
                            .addAll(ExternalCodesRequest.getFavoriteExternalCodesParam(moAccess))
                            .addAll(moAccess.getAllTypologiesFromCache(BrabetorTypesRepository.get()))
                            .getMoSet();
    }

    protected void createLayout() {
        labelCounts = new AlertLabel(5, 3);
        labelCounts.setInfoBackgroundColor(Color.WHITE);
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    /**
     * Empty hook; subclasses override it to put objects into preLoadedMos before the MoSet is
     * built.
     */
    void preLoadData() {
        // To override when needed
    }

    /**
     * Both the standard and expert forms call this, as do the text fields' Enter action and both
     * clear buttons.
     */
    void launchSearch(final Constraint constraints, final boolean fromSearch) {
        // Stays empty when date search is on and no date is set, so the final reset then clears
        // the instrument list.
        MoList instrumentMos = new MoList();

        // Short-circuits when date search is off, so the date combo is not read in that mode.
        if (!searchWithDate || dateStandardComboBox.getDate() != null) {
            instrumentMos = moAccess.startQuery(ATTRInstrumentType.INSTANCE, constraints)
                                             .selectAll().setMaxRowCount(MAX_ROW_COUNT).execute();

            updateAlertLabel(instrumentMos.size());
            if (searchWithDate) {
                // Uses the standard date only; the date listeners copy each combo's date into the
                // other, so the expert date is the same.
                final MoList dynamicInstrumentCharacteristicMos = getDynamicInstrumentCharacteristicsMos(instrumentMos);

                // Each type is reset from the one result list, and filter keeps only the objects
                // of that type.
                moSet.reset(AttrInstrumentTypogenType.INSTANCE,
                        dynamicInstrumentCharacteristicMos.filter(AttrInstrumentTypogenType.INSTANCE));
                moSet.reset(InstrExternalCodeType.INSTANCE,
                        dynamicInstrumentCharacteristicMos.filter(InstrExternalCodeType.INSTANCE));
            }
        }

        moSet.reset(ATTRInstrumentType.INSTANCE, instrumentMos);
    }

    JTextField getInstrumentCodeFilterTextField() {
        return instrumentCodeFilterTextField;
    }

    JButton getSearchStandardButton() {
        return searchStandardButton;
    }

    /**
     * Both forms must exist before initDateListeners, which uses the two date combos and both
     * search buttons that the forms create.
     */
    JPanel createFilterPanel(final JMoEditorFactory editorFactory) {
        final StandardOrExpertFilterPanel standardOrExpertFilterPanel = new StandardOrExpertFilterPanel(RefreshFunctor.NULL);
        standardOrExpertFilterPanel.addStandardPanel(createStandardFilterPanel(editorFactory));
        standardOrExpertFilterPanel.addExpertPanel(createExpertFilterPanel());

        initDateListeners();

        return standardOrExpertFilterPanel;
    }

    /**
     * Collects the distinct instrument ids, runs the dynamic characteristics operation for them at
     * the standard date, and returns its result objects; errors go to a dialog owned by this
     * panel.
     */
    private MoList getDynamicInstrumentCharacteristicsMos(final MoList instrumentMos) {
        final Set<Integer> instrumentIdsSet = instrumentMos.getUniqueValues(ATTRInstrumentType.ID);
        final InstrumentDynamicCharacteristicsOperationContext context = new InstrumentDynamicCharacteristicsOperationContext(
                instrumentIdsSet.toArray(new Integer[instrumentIdsSet.size()]), dateStandardComboBox.getDate(),
                new MoOperationErrorCallbackDialog(this));
        moAccess.runOperation(context);
        return context.getResultMos();
    }

    /**
     * For example, 1000 rows shows the maximum warning, and 42 rows shows the counter text with
     * "{0}" replaced by "42".
     */
    private void updateAlertLabel(final int size) {
        if (size == MAX_ROW_COUNT) {
            labelCounts.warning(ATRResource.getString("IN00.label.counter.max"));
        } else {
            labelCounts.info(ATRResource.getString("IN00.label.counter").replace("{0}", Integer.toString(size)));
        }
    }

    private void initDateListeners() {
        // Starts both combos at the current date, then links them so that a change on either side
        // copies the date to the other.
        if (searchWithDate) {
            dateStandardComboBox.setDate(new Date());
            dateExpertComboBox.setDate(new Date());

            dateStandardComboBox.addActionListener(getDateActionListener(dateStandardComboBox, dateExpertComboBox));
            dateExpertComboBox.addActionListener(getDateActionListener(dateExpertComboBox, dateStandardComboBox));
        }
    }

    /**
     * Besides copying the date, it enables both search buttons only while a date is set, so no
     * dated search can start without a date.
     */
    private ActionListener getDateActionListener(final GUIDateComboBox mainDateComboBox, final GUIDateComboBox slaveDateComboBox) {
        return e -> {
            slaveDateComboBox.setDate(mainDateComboBox.getDate());
            final boolean enabled = mainDateComboBox.getDate() != null;
            searchStandardButton.setEnabled(enabled);
            searchExpertButton.setEnabled(enabled);
        };
    }

    /**
     * Builds the standard form: name, code, factset code, category, instrument type, currency and
     * three external code fields, then the optional date panel and the clear and search buttons.
     */
    @NotNull
    private JPanel createStandardFilterPanel(final JMoEditorFactory editorFactory) {
        // Each combo's selection is written into filterModel under its FilterField.
        final JMoComboBox categoryCombo = getSelectionComboBox(editorFactory, TInstrCategoryTypeType.EXT_NAME,
                InstrumentManagementPanel.FilterField.INSTR_CATEGORY_TYPE, MoFilter.ALL);
        // Its filter limits the types to those of the selected category, using the MoSet of the
        // panel context.
        final JMoComboBox instrumentTypeCombo = getSelectionComboBox(editorFactory, TInstrumentTypeType.EXT_NAME,
                InstrumentManagementPanel.FilterField.INSTRUMENT_TYPE_ID,
                new InstrumentTypeFilter(moPanelContext.getMoSet(), categoryCombo));
        // Without this refresh, the type list would keep the choices of the previous category.
        categoryCombo.addActionListener(e -> instrumentTypeCombo.refresh());

        final JMoComboBox currencyComboBox = getSelectionComboBox(editorFactory, TCurrencyType.EXT_NAME,
                InstrumentManagementPanel.FilterField.CURRENCY_ID, MoFilter.ALL);

        @SuppressWarnings("deprecation")
        final MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();

        // Stored in a field so the getter can expose it, and registered below with the other
        // clearable text fields.
        instrumentCodeFilterTextField = createFilterTextField(InstrumentManagementPanel.FilterField.CODE);
        // These two lists gather the fields that the clear action empties; register adds each one
        // while it is placed in the grid.
        final List<JTextField> clearableTextField = new ArrayList<>();
        final List<JMoComboBox> clearableCombobox = new ArrayList<>();
        // The name field spans three columns at a wider minimum size; the later rows go back to
        // the default sizes.
        final JPanel characPanelFilter = GUIGridPanelBuilder.init()
                                        .setMinSizeForTextBox(new Dimension(NAME_TEXT_BOX_SIZE, 20))
                                        .add(descriptionHandler.getName(ATTRInstrRefType.NAME),
                                             register(clearableTextField, createFilterTextField(InstrumentManagementPanel.FilterField.NAME)),
                                             3)
                                        .newRow().setMinSizeForTextBox(
                                                            new Dimension(DEFAULT_TEXT_BOX_SIZE, 20))
                                                            .add(descriptionHandler.getName(ATTRInstrRefType.CODE),
                                                                register(clearableTextField,
                                             instrumentCodeFilterTextField))
                                                            .add(
                                                                descriptionHandler.getName(ATTRInstrumentType.FACTSET_CODE),
                                                                register(clearableTextField,
                                             createFilterTextField(InstrumentManagementPanel.FilterField.FACTSET_CODE)))
                                                            .newRow().setMinSizeForComboBox(DEFAULT_COMBO_BOX_SIZE)
                                                            .add(descriptionHandler.getName(
                                                                TInstrCategoryTypeType.INSTANCE),
                                                                register(clearableCombobox, categoryCombo))
                                                            .add(descriptionHandler.getName(TInstrumentTypeType.INSTANCE),
                                                                register(clearableCombobox, instrumentTypeCombo))
                                                            .resetMinSizeForCombo()
                                                            .excludeOfAutoResize(true)
                                                            .add(descriptionHandler.getName(TCurrencyType.INSTANCE),
                                                                register(clearableCombobox, currencyComboBox))
                                                            .excludeOfAutoResize(false)
                                                            .newRow().resetDefaultMinSizeForTextBox()
                                                            .add(getExternalCodeLabel(ATTRInstrRefType.EXTERNAL_CODE_1, 1),
                                                                register(clearableTextField,
                                             createFilterTextField(InstrumentManagementPanel.FilterField.EXT_CODE1)))
                                                            .add(getExternalCodeLabel(ATTRInstrRefType.EXTERNAL_CODE_2, 2),
                                                                register(clearableTextField,
                                             createFilterTextField(InstrumentManagementPanel.FilterField.EXT_CODE2)))
                                                            .add(getExternalCodeLabel(ATTRInstrRefType.EXTERNAL_CODE_3, 3),
                                                                register(clearableTextField,
                                             createFilterTextField(InstrumentManagementPanel.FilterField.EXT_CODE3)))
                                                            .resizeAllComboBox()
                                                            .getSectionPanel("instrument.filter.charac", true);

        // Created here and read by launchSearch and the date listeners, so this form must be built
        // before those run.
        dateStandardComboBox = new GUIDateComboBox();
        dateStandardComboBox.setName("dateStandardComboBox");
        final JPanel dateSelectionPanel = createSelectionDatePanel(dateStandardComboBox);

        // Clears the model, empties every registered field, deselects every combo, then searches
        // again with the cleared model's constraints.
        final AbstractAction clearAction = new AbstractAction(ATRResource.getString("clearFilter")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                filterModel.clear();
                for (final JTextField component : clearableTextField) {
                    component.setText(null);
                }
                for (final JMoComboBox jMoComboBox : clearableCombobox) {
                    // Index -1 leaves the combo with no selection.
                    jMoComboBox.setSelectedIndex(-1);
                }
                launchSearch(filterModel.getConstraints(), false);
            }
        };
        final JButton buttonClear = new JButton(clearAction);
        buttonClear.setName("instrument.filter.clear");
        buttonClear.setMnemonic(KeyEvent.VK_F12);

        final AbstractAction searchAction = new AbstractAction(ATRResource.getString("instrument.filter.search")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Searches with whatever the model holds; text fields write into it on each key
                // release, so the current text is already there.
                launchSearch(filterModel.getConstraints(), true);
            }
        };

        searchStandardButton = new JButton(searchAction);
        searchStandardButton.setName("instrument.filter.search");

        // The date panel is added only when searchWithDate is true.
        final JPanel filterPanel = GUIGridPanelBuilder.init().add(characPanelFilter)
                                        .newRow().addWithCondition(searchWithDate, dateSelectionPanel, null)
                                        .newRow().addComponentAtEndOfTheLine(buttonClear, searchStandardButton).getFilledPanel();

        filterPanel.setName("instrument.filter");

        // Binds the Escape and Enter characters to the clear and search actions.
        registerKeyShorcutToAction(clearAction, KeyStroke.getKeyStroke('\u001b'));
        registerKeyShorcutToAction(searchAction, KeyStroke.getKeyStroke('\n'));
        return filterPanel;
    }

    private JPanel createSelectionDatePanel(final GUIDateComboBox dateComboBox) {
        final JPanel dateSelectionPanel = GUIGridPanelBuilder.init().add(ATRResource.getString("Date"), dateComboBox)
                                                                .getFilledPanel();
        dateSelectionPanel.setBorder(BorderFactory.createTitledBorder(
                                         ATRResource.getString("instrumentMassUpdate.dateSelection")));
        return dateSelectionPanel;
    }

    /**
     * The expert constraint always starts from enabled, non-system instruments, and joins
     * ATTRInstrRefType on matching instrument id so that reference fields can be filtered.
     */
    private JPanel createExpertFilterPanel() {
        final XmlFilterChangeToConstraint xmlFilterChangeToConstraint = new XmlFilterChangeToConstraint(
            ATTRInstrumentType.INSTANCE, Constraints.and(ATTRInstrumentType.getInstrumentEnabledConstraint(),
                                             ATTRInstrumentType.getNonSystemInstrumentConstraint()));
        xmlFilterChangeToConstraint.addJoinConstraint(ATTRInstrRefType.INSTANCE,
            Constraints.equal(ATTRInstrRefType.ID, ATTRInstrumentType.ID));

        final InstrumentFilterPanel instrumentFilterPanel = new InstrumentFilterPanel(moPanelContext, xmlFilterChangeToConstraint,
                InstrumentFilterPanel.FilterChoice.MAIN_CHARAC_WITH_FAVORITE_EXT_CODES);
        setExpertFilterDimensions(instrumentFilterPanel);

        dateExpertComboBox = new GUIDateComboBox();
        dateExpertComboBox.setName("dateExpertCombo");
        final JPanel dateSelectionPanel = createSelectionDatePanel(dateExpertComboBox);

        searchExpertButton = new JButton(new AbstractAction(ATRResource.getString("instrument.filter.search")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                launchSearch(xmlFilterChangeToConstraint.getConstraint(), true);
            }
        });
        searchExpertButton.setName("instrument.filter.search");

        final JButton buttonClear = new JButton(new AbstractAction(ATRResource.getString("clearFilter")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Both the constraint builder and the filter panel are reset, then the search runs
                // again with the base constraint.
                xmlFilterChangeToConstraint.reset();
                instrumentFilterPanel.clearFilter();

                launchSearch(xmlFilterChangeToConstraint.getConstraint(), false);
            }
        });
        buttonClear.setName("instrument.filter.clear");

        final JPanel filterPanel = GUIGridPanelBuilder.init().add(instrumentFilterPanel, true)
                                      .newRow().addWithCondition(searchWithDate, dateSelectionPanel, null)
                                      .newRow().addComponentAtEndOfTheLine(buttonClear, searchExpertButton).getFilledPanel();

        filterPanel.setName("instrument.expert.filter");

        return filterPanel;
    }

    /**
     * Builds the header text for the external code at position order, for example 1 to 3, from the
     * shared MoSet.
     */
    private String getExternalCodeLabel(final StringField field, final int order) {
        return new ExternalCodeHeaderStringifier(field, order).toString(moPanelContext.getMoSet());
    }

    /**
     * Setting the preferred, maximum and minimum sizes to the same values keeps the expert filter
     * at 900 by 110.
     */
    private void setExpertFilterDimensions(final InstrumentFilterPanel instrumentFilterPanel) {
        instrumentFilterPanel.setPreferredSize(new Dimension(EXPERT_FILTER_WIDTH, EXPERT_FILTER_HEIGHT));
        instrumentFilterPanel.setMaximumSize(new Dimension(EXPERT_FILTER_WIDTH, EXPERT_FILTER_HEIGHT));
        instrumentFilterPanel.setMinimumSize(new Dimension(EXPERT_FILTER_WIDTH, EXPERT_FILTER_HEIGHT));
    }

    /**
     * The combo's selection callback stores the chosen object, or its absence, in filterModel for
     * filterField; the field's enum name becomes the component name.
     */
    private JMoComboBox getSelectionComboBox(final JMoEditorFactory editorFactory, final StringField extName,
                                             final InstrumentManagementPanel.FilterField filterField, final MoFilter moFilter) {
        final JMoComboBox selectionComboBox = editorFactory.getSelectionComboBox(
                                                  extName, moFilter, true, mo -> filterModel.updateLink(filterField, mo));
        selectionComboBox.setName(filterField.name());
        return selectionComboBox;

    }

    @NotNull
    private JTextField createFilterTextField(final InstrumentManagementPanel.FilterField name) {
        final JTextField textField = new JTextField();
        textField.setName(name.name());
        // Enter stores the text and searches at once, while key release only stores it, so typing
        // alone does not start a query.
        textField.addActionListener(e -> {
            filterModel.update(name, textField.getText());
            launchSearch(filterModel.getConstraints(), true);
        });
        textField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(final KeyEvent e) {
                // not useful
            }

            @Override
            public void keyPressed(final KeyEvent e) {
                // not useful
            }

            @Override
            public void keyReleased(final KeyEvent e) {
                filterModel.update(name, textField.getText());
            }
        });
        return textField;
    }

    /**
     * Adds the element to the list and returns it unchanged, so registration can happen inside the
     * builder chain; T extends C lets a JTextField go into a list of a wider type.
     */
    private <C, T extends C> T register(final Collection<C> listToFill, final T elementAdded) {
        listToFill.add(elementAdded);
        return elementAdded;
    }

    /**
     * Accepts only the instrument types that belong to the category selected in the given combo.
     */
    private static class InstrumentTypeFilter implements MoFilter {
        private final JComboBox combo;
        /**
         * Built once in the constructor, so types added to the MoSet later are not mapped.
         */
        private final Map<Integer, Set<Integer>> categoryIdToInstrumentTypeIds = new HashMap<>();

        InstrumentTypeFilter(final MoSet moSet, final JComboBox combo) {
            this.combo = combo;

            final MoList all = moSet.getAll(TInstrumentTypeType.INSTANCE);
            for (final ManagedObject mo : all) {
                // Groups type ids by category id; for example, types 3 and 5 in category 7 give 7
                // mapped to {3, 5}.
                final Set<Integer> instrumentTypeIds = categoryIdToInstrumentTypeIds.computeIfAbsent(
                                        mo.get(TInstrumentTypeType.INSTR_CATEGORY_TYPE_ID), integer -> new HashSet<>());
                instrumentTypeIds.add(mo.get(TInstrumentTypeType.ID));
            }
        }

        @Override
        public boolean accept(final ManagedObject mo) {
            final ManagedObject selectedCategory = (ManagedObject) combo.getSelectedItem();
            // With no category selected, every type is shown.
            if (selectedCategory == null) {
                return true;
            }
            final Set<Integer> temps = categoryIdToInstrumentTypeIds.get(selectedCategory.get(TInstrCategoryTypeType.ID));
            // A category with no mapped types gets an empty set, so every type that has an id is
            // rejected.
            final Set<Integer> instrumentTypeIds = temps == null ? Collections.emptySet() : temps;
            final Optional<Integer> instrumentTypeId = Optional.ofNullable(mo.get(TInstrumentTypeType.ID));
            // With 7 mapped to {3, 5}, type 3 is accepted and type 4 is rejected; a type with a
            // null id is accepted.
            return instrumentTypeId.map(instrumentTypeIds::contains).orElse(true);
        }
    }
}
