/*
 * Lets the user pick one instrument as the link target of an edited instrument, from cached
 * instruments shown in a filterable, styled table. The constructor runs loadData, which fills an
 * InstrumentContainer and the mo set, then builds the stringifier and layout, then registers a
 * selection listener that keeps the chosen id, formatted name and read-only name field in step.
 * The upper filter panel replaces the table's instruments through InstrConstraintChanged, and the
 * name and code fields narrow the shown rows on each key release. Callers read the result through
 * getLinkedInstrumentId and getLinkedInstrumentFormattedName, since isModified and commit both
 * return false.
 */
package com.brabetor.client.datamgt.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.params.InstrumentPresentation;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.filter.MoTableFilterPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.interfaces.tech.operations.cache.InstrumentMo;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechUserPreferenceType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.TableColumnModel;

/**
 * The chosen link lives only in plain fields of this panel, which the caller reads after the OK or
 * cancel action supplied by ActionFunctor has run.
 */
public class LinkedInstrumentSelectionPanel extends AbstractJMoPanel {

    /**
     * Asked for its two actions only while the button row is built, so the caller decides what OK
     * and cancel do with the chosen instrument.
     */
    private final ActionFunctor actionsFunctor;
    private final MoAccess moAccess;
    /**
     * When true, loadData and the filter panel both limit instruments to the instrument types with
     * the same fixed system type id.
     */
    private final boolean onlyOffsetInstruments;
    private final MoDescriptionHandler descriptionHandler;
    // every component needs access to the selected mos => use selection handler
    private final MoSelectionHandler selectionHandler;
    // every table needs access to the mo references => use mo set maintained in relation with the selection handler
    private MoSet moSet;
    // needed for efficient retrieval of mo by Key
    private final InstrumentContainer instrumentContainer = new InstrumentContainer();
    /**
     * Read-only display of the chosen instrument's formatted name, written only by
     * updateSelectedLinkedInstrument.
     */
    private final JTextField textFieldName = new JTextField();
    /**
     * Built from moSet after loadData and used for both the name field text and the value returned
     * by getLinkedInstrumentFormattedName.
     */
    private final MoStringifier instrumentMoStringifier;
    // table filtering components
    private JTextField nameField;
    /**
     * Both filter fields stay null until createFilterPanel runs; createLayout calls it before
     * createInstrumentPanel, so they exist when the table filter lambda first reads them.
     */
    private JTextField codeField;
    // search criteria
    private final Integer editedInstrId;
    /**
     * Starts as the current link and changes on every selection or clear; null means no link is
     * chosen.
     */
    private Integer selectedLinkedInstrumentId;
    /**
     * Stays null if nothing is selected during construction, for example when the current link is
     * null or was not loaded.
     */
    private String linkedInstrumentFormattedName;
    /**
     * Never changes after construction; the row style compares each row against it to mark the
     * original link.
     */
    private final Integer initialLinkedInstrumentId;
    /**
     * Field on InstrumentType that holds an instrument's link; used by the loadData query and by
     * every filter query in InstrConstraintChanged.
     */
    private final Field linkedInstrumentField;
    /**
     * This label and instrumentsLabel are resource keys, looked up through ATRResource for the
     * titled borders, not shown text.
     */
    private final String selectedInstrumentLabel;
    private final String instrumentsLabel;

    /**
     * Supplies the two button actions; each method is called once, when the button row is built.
     */
    public interface ActionFunctor {
        AbstractAction createOkAction();
        AbstractAction createCancelAction();
    }

    /**
     * currentLinkedInstrumentId may be null, meaning the edited instrument has no link yet; it
     * seeds both the changing and the fixed initial id.
     */
    public LinkedInstrumentSelectionPanel(final Integer editedInstrId, final Integer currentLinkedInstrumentId,
                                          ActionFunctor actionFunctor, MoAccess moAccess, Field linkedInstrumentField,
                                          String selectedInstrumentLabel, String instrumentsLabel, boolean onlyOffsetInstruments) {
        this.actionsFunctor = actionFunctor;
        this.moAccess = moAccess;
        this.onlyOffsetInstruments = onlyOffsetInstruments;

        // Kept for the table columns; createFilterPanel asks moAccess for the handler again rather
        // than using this field.
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        this.editedInstrId = editedInstrId;
        this.selectedLinkedInstrumentId = currentLinkedInstrumentId;
        this.initialLinkedInstrumentId = currentLinkedInstrumentId;
        this.linkedInstrumentField = linkedInstrumentField;
        this.selectedInstrumentLabel = selectedInstrumentLabel;
        this.instrumentsLabel = instrumentsLabel;

        // Order matters: the stringifier needs moSet from loadData, and createLayout builds the
        // table on moSet and the stringifier.
        loadData();
        instrumentMoStringifier = InstrumentPresentation.createInstrumentMoStringifier(moSet);
        createLayout();

        // The listener is registered before the initial selection so that selecting the current
        // linked instrument also fills the name field and formatted name.
        selectionHandler.addListener(InstrumentType.INSTANCE,
                                     (MoSingleSelectionListener) this::updateSelectedLinkedInstrument);

        if (selectedLinkedInstrumentId != null) {
            // The initial instrument is only preselected if loadData put it into the mo set;
            // otherwise the id is kept but nothing is shown selected.
            ManagedObject selectedLinkedInstrumentMo = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE,
                                                                                            selectedLinkedInstrumentId));
            if (selectedLinkedInstrumentMo != null) {
                selectionHandler.select(selectedLinkedInstrumentMo);
            }
        }
    }

    /**
     * Returns null when nothing is linked or the user pressed Clear.
     */
    public Integer getLinkedInstrumentId() {
        return selectedLinkedInstrumentId;
    }

    /**
     * Set together with the id by updateSelectedLinkedInstrument, so the two always describe the
     * same choice once a selection has happened.
     */
    public String getLinkedInstrumentFormattedName() {
        return linkedInstrumentFormattedName;
    }

    /**
     * Stacks four rows in a grid bag below the split pane's filter panel; only the table row has a
     * vertical weight, so it takes any extra height.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());

        JPanel filterPanel = createFilteringPanel();
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("EditionFilter")));

        JPanel panel = new JPanel(new GridBagLayout());
        // Row 0 holds the name and code text filters; weighty 0 keeps it at its preferred height.
        panel.add(createFilterPanel(),
                  new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Row 1 is the instrument table; weights of 1.0 and BOTH fill let it absorb resizing.
        panel.add(createInstrumentPanel(),
                  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(createLinkedInstrumentPanel(),
                  new GridBagConstraints(0, 2, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Row 3 holds the OK and cancel buttons with a 5 pixel inset on every side.
        panel.add(createButtonsPanel(),
                  new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // The divider starts 130 pixels down, leaving the field filter panel on top and the table
        // with its controls below.
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
                                                   .setTop(filterPanel).setBottom(panel)
                                                   .setDividerLocation(130).getSplitPane();
        add(splitPane, BorderLayout.CENTER);
        // Minimum and preferred size are both 800 by 600, so a packed window opens at that size.
        setMinimumSize(new Dimension(800, 600));
        setPreferredSize(new Dimension(800, 600));
    }

    /**
     * Runs both queries in a single runQueries call; the mixed result is then split by object type
     * with MoUtils.filter.
     */
    @Override
    protected void loadData() {
        // load all required mos
        List<ManagedObject> loadedMos = moAccess.runQueries(moAccess.startQuery(TechUserPreferenceType.INSTANCE,
                                                                                Constraints.and(Constraints.equal(TechUserPreferenceType.TECH_GUID, moAccess.getUserId()),
                                                                                                Constraints.equal(TechUserPreferenceType.TECH_UPRE_NAME, "INSTRUMENT_PRESENTATION"),
                                                                                                Constraints.equal(TechUserPreferenceType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE)))
                                                                  .selectAll(),
                                                            moAccess.startQuery(InstrumentType.INSTANCE,
                                                                                Constraints.isNotNull(linkedInstrumentField))
                                                                    .select(linkedInstrumentField));

        // first load first all linked instruments ids => instrument container must reference all linked instruments ids as the mo filters base on the container content
        // once loaded, link to container and thus allow mutual exclusion if needed
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale())
                                                .addAll(MoUtils.filter(loadedMos, TechUserPreferenceType.INSTANCE));
        // Only instruments whose link field is non-null come back, each holding just its id and
        // the link field.
        List<ManagedObject> linkedInstrumentMos = MoUtils.filter(loadedMos, InstrumentType.INSTANCE);
        for (ManagedObject linkedInstrumentMo : linkedInstrumentMos) {
            Integer instrId = linkedInstrumentMo.get(InstrumentType.ID);
            // The cast is needed because linkedInstrumentField is a plain Field, so get does not
            // return a typed Integer.
            Integer linkedInstrumentId = (Integer) linkedInstrumentMo.get(linkedInstrumentField);
            // Example: instrument 5 linking to 7 puts 7 in linkedInstrumentIds and 5 in
            // instrIdsWithLinkedInstrument, while 7 linking to itself only adds 7 to
            // linkedInstrumentIds.
            instrumentContainer.addLinkedInstrument(instrId, linkedInstrumentId);
        }

        // fill instrument map with all the instruments available
        final boolean editLinkedInstrument = instrumentContainer.isLinkedInstrument(editedInstrId);
        // MoFilter.ALL accepts every cached instrument; the offset branch below replaces it with a
        // filter on instrument type.
        MoFilter instrumentMoFilter = MoFilter.ALL;

        if (onlyOffsetInstruments) {
            // Same type restriction as the filter panel, so both restrict to instrument types
            // whose system type is 18.
            Set<Integer> offsetInstrumentTypeIds = MoUtils.getDistinctValues(moAccess.getFromCache(TInstrumentTypeType.INSTANCE,
                                                                                                   new MoFieldFilter(TInstrumentTypeType.SYS_INSTR_TYPE_ID, 18)),
                                                                             TInstrumentTypeType.ID);
            instrumentMoFilter = new InMoFilter(InstrumentType.INSTR_TYPE_ID, offsetInstrumentTypeIds);
        }

        // Copied into a final local so the anonymous functor below can capture it.
        final MoFilter finalInstrumentMoFilter = instrumentMoFilter;
        // Instruments come from the client cache, not from a query, so the container holds the
        // same mo instances the cache holds.
        ReadOnlyMoSet instruments = moAccess.getCachedMoSet(InstrumentType.INSTANCE);
        instruments.apply(InstrumentType.INSTANCE,
                          new MoFunctor() {
                              @Override
                              public void accept(ManagedObject instrument) {
                                  if (finalInstrumentMoFilter.accept(instrument)) {
                                      addInContainer((InstrumentMo) instrument);
                                  }
                              }

                              void addInContainer(InstrumentMo instrument) {
                                  // Example: if edited instrument 7 is the link target of
                                  // instrument 5, editLinkedInstrument is true and the container
                                  // ends up holding only instrument 7 from all the instruments
                                  // that pass the filter.
                                  if (editLinkedInstrument) {
                                      // if edited instrument is a linked instrument => only add this instrument to container
                                      if (instrument.getId() == editedInstrId) {
                                          instrumentContainer.instrMoById.put(instrument.getId(), instrument);
                                      }
                                  } else {
                                      instrumentContainer.instrMoById.put(instrument.getId(), instrument);
                                  }
                              }
                          }
                         );

        // add selected existing linked instrument that is not already loaded
        // adding existing linked instrument required if it is not already loaded by a filter
        ManagedObject selectedLinkedInstrumentMo = instrumentContainer.findInstrMo(selectedLinkedInstrumentId);
        // The selected instrument is found only if the container kept it; if the type filter or
        // the edited-link rule dropped it, it stays out of the set and the constructor preselects
        // nothing.
        if (selectedLinkedInstrumentMo != null) {
            moSetBuilder.add(selectedLinkedInstrumentMo);
        }

        // At this point the set holds the preference mos plus at most the selected instrument;
        // other instruments enter it through the resets done by InstrConstraintChanged.
        moSet = moSetBuilder.getMoSet();
    }

    @Override
    public boolean isModified() {
        // This panel never reports changes; the caller reads the result through
        // getLinkedInstrumentId.
        return false;
    }

    /**
     * Nothing is written back here; storing the chosen link is left to whoever reads
     * getLinkedInstrumentId.
     */
    @Override
    public boolean commit() {
        return false;
    }

    /**
     * Field labels come from the description handler's names for the instrument NAME and
     * INTERNAL_CODE fields, so they match the table headings.
     */
    private JPanel createFilterPanel() {
        nameField = new JTextField();
        nameField.setName("NameFilter");
        codeField = new JTextField();
        codeField.setName("CodeFilter");

        JPanel filterPanel = GUIGridPanelBuilder.init()
                                                .add(moAccess.getDescriptionHandler().getName(InstrumentType.NAME), nameField)
                                                .add(moAccess.getDescriptionHandler().getName(InstrumentType.INTERNAL_CODE), codeField)
                                                .getFilledPanel();

        // Only the width is fixed at 200; the height keeps the field's own preferred value.
        nameField.setPreferredSize(new Dimension(200, nameField.getPreferredSize().height));
        codeField.setPreferredSize(new Dimension(200, codeField.getPreferredSize().height));
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));

        return filterPanel;
    }

    /**
     * The OK and cancel buttons are right-aligned, and each holds a new action from the functor.
     */
    private JPanel createButtonsPanel() {
        return GUIGridPanelBuilder.initAnchorRight()
                                  .add(new JButton(actionsFunctor.createOkAction()))
                                  .add(new JButton(actionsFunctor.createCancelAction()))
                                  .getPanel();
    }

    /**
     * Builds the row showing the chosen name beside a Clear button, with glue after them so they
     * stay on the left.
     */
    private JPanel createLinkedInstrumentPanel() {
        textFieldName.setEditable(false);
        textFieldName.setBackground(Color.LIGHT_GRAY);
        textFieldName.setName("LinkedInstrumentName");
        JPanel linkedInstrumentPanel = GUIGridPanelBuilder.init()
                                                          .add(ATRResource.getString("Name"),
                                                               textFieldName)
                                                          .add(new JButton(new AbstractAction(ATRResource.getString("Clear"),
                                                                                              IconsResource.getImageIcon("clear.icon")) {
                                                                   @Override
                                                                   public void actionPerformed(ActionEvent e) {
                                                                       // The state is cleared directly since clearing the
                                                                       // handler may not notify a single-selection listener
                                                                       // with null.
                                                                       updateSelectedLinkedInstrument(null);
                                                                       // Removes the row highlight in the table after the
                                                                       // panel's own state has already been reset to no
                                                                       // link.
                                                                       selectionHandler.clearSelection(InstrumentType.INSTANCE);
                                                                   }
                                                               }))
                                                          .insertGlue()
                                                          .getFilledPanel();
        linkedInstrumentPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString(selectedInstrumentLabel)));
        // Minimum and preferred sizes are both 400 by 20, so the layout does not shrink the name
        // field.
        textFieldName.setPreferredSize(new Dimension(400, 20));
        textFieldName.setMinimumSize(new Dimension(400, 20));

        return linkedInstrumentPanel;
    }

    private JPanel createInstrumentPanel() {
        RendererParameters linkedInstrumentRenderer = new LinkedInstrumentRendererParameters(this);
        // The table shares selectionHandler, so clicking a row fires
        // updateSelectedLinkedInstrument. Its row filter needs both text fields to match; for
        // example, name text bond and an empty code field show only rows whose name contains BOND
        // in any case.
        JMoTable instrumentsTable = JMoTableBuilder.init(InstrumentType.INSTANCE, moSet,
                                                         selectionHandler, descriptionHandler,
                                                         MoStatusProvider.NULL, false)
                                                   .sortOnNextColumn()
                                                   .addColorColumn(InstrumentType.ID, linkedInstrumentRenderer)
                                                   .addColorColumn(InstrumentType.NAME, linkedInstrumentRenderer)
                                                   .addColorColumn(InstrumentType.INTERNAL_CODE, linkedInstrumentRenderer)
                                                   .setFilter((mo) -> acceptMo(mo, InstrumentType.NAME, nameField) && acceptMo(mo, InstrumentType.INTERNAL_CODE, codeField))
                                                   .getTable();
        // Each field gets its own key listener that refreshes the same table, so the filter lambda
        // is checked again with the current texts.
        registerTableFilterField(instrumentsTable, nameField);
        registerTableFilterField(instrumentsTable, codeField);

        final TableColumnModel columnModel = instrumentsTable.getColumnModel();
        // Column 0 holds the ID, kept narrow.
        columnModel.getColumn(0).setMaxWidth(100);

        JPanel instrumentsPanel = GUIGridPanelBuilder.init()
                                                     .add(new JScrollPane(instrumentsTable), true)
                                                     .getPanel();
        instrumentsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString(instrumentsLabel)));

        return instrumentsPanel;
    }

    /**
     * Offers filters on country, currency, instrument type, category, market and quote type; each
     * change is passed to InstrConstraintChanged, which replaces the table's instruments.
     */
    private JPanel createFilteringPanel() {
        MoTableFilterPanelBuilder builder = MoTableFilterPanelBuilder.init(new InstrConstraintChanged(this))
                                                                     .add(InstrumentType.COUNTRY_ID)
                                                                     .add(InstrumentType.CURRENCY_ID)
                                                                     .add(InstrumentType.INSTR_TYPE_ID)
                                                                     .add(InstrumentType.INSTR_CATEGORY_TYPE_ID)
                                                                     .add(InstrumentType.MARKET_ID)
                                                                     .add(InstrumentType.QUOTE_TYPE_ID);
        if (onlyOffsetInstruments) {
            // Limits the values the instrument type filter offers to the same fixed system type
            // used in loadData.
            builder.addFilterForObjectType(TInstrumentTypeType.INSTANCE,
                                           new MoFieldFilter(TInstrumentTypeType.SYS_INSTR_TYPE_ID, 18));
        }

        // Draws its choice lists from moAccess and the global types repository.
        return builder.createFilterPanel(moAccess, BrabetorTypesRepository.get(), false);
    }

    /**
     * A null mo clears the selection; the formatted name then comes from the stringifier given
     * null.
     */
    private void updateSelectedLinkedInstrument(ManagedObject instrMo) {
        // The id is read from the mo itself, so it always matches the row that was picked.
        selectedLinkedInstrumentId = instrMo == null ? null
                                                     : instrMo.get(InstrumentType.ID);
        // The stringifier gets the whole mo set, and the same text is stored and shown so the
        // field and the getter never differ.
        linkedInstrumentFormattedName = instrumentMoStringifier.toString(instrMo, moSet);
        textFieldName.setText(linkedInstrumentFormattedName);
    }

    /**
     * Attaches a key listener that refreshes the table on every key release in the given field.
     */
    private void registerTableFilterField(final JMoTable table, JTextField textField) {
        // Refreshes on each key release, so pasting or typing updates the table at once.
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // any change on any field will refresh the table
                table.refresh();
            }
        });
    }

    /**
     * Case-insensitive substring match. An empty filter text accepts every mo; an empty field
     * value fails a non-empty filter.
     */
    private static boolean acceptMo(ManagedObject mo, StringField field, JTextField textField) {
        // Example: filter text ab against value xAbc compares XABC with AB, so the row passes.
        String expectedText = textField.getText();
        if (StringUtils.isEmptyString(expectedText)) {
            // no filter for this part, all mo a valid
            return true;
        }
        String value = mo.get(field);
        if (StringUtils.isEmptyString(value)) {
            // no value => no match
            return false;
        }
        return value.toUpperCase().contains(expectedText.toUpperCase());
    }

    /**
     * Gives every cell of every styled column the same Style object, reset to the row's mo on each
     * call.
     */
    private static class LinkedInstrumentRendererParameters implements RendererParameters {
        private final LinkedInstrumentStyle style;

        private LinkedInstrumentRendererParameters(LinkedInstrumentSelectionPanel parentPanel) {
            style = new LinkedInstrumentStyle(parentPanel);
        }

        @Override
        public Style getStyle(ManagedObject mo) {
            // A null mo gets Style.NULL, so the shared style is never pointed at a missing row.
            if (mo == null) {
                return Style.NULL;
            }

            // style is recycled
            style.setMo(mo);
            // The returned style is valid only until the next getStyle call, since that call
            // changes its instrument id.
            return style;
        }

        private static class LinkedInstrumentStyle implements Style {
            private final LinkedInstrumentSelectionPanel parentPanel;
            /**
             * Set by setMo before the table reads each cell's colors and font.
             */
            private Integer currentInstrId;

            LinkedInstrumentStyle(LinkedInstrumentSelectionPanel parentPanel) {
                this.parentPanel = parentPanel;
            }

            void setMo(ManagedObject mo) {
                this.currentInstrId = mo.get(InstrumentType.ID);
            }

            @Override
            public Color getForegroundColor(boolean selected) {
                // The instrument that was linked when the panel opened is shown in blue, or orange
                // when selected, even after the choice changes.
                if (Utils.equals(currentInstrId, parentPanel.initialLinkedInstrumentId)) {
                    return selected ? Color.ORANGE
                                    : Color.BLUE;
                }

                return null;
            }

            @Override
            public Color getBackgroundColor() {
                return null;
            }

            /**
             * Reads the container's linkedInstrumentIds, filled in loadData from every instrument
             * with a non-null link field, whatever the type filter kept.
             */
            @Override
            public int getFontStyle() {
                // Instruments that other instruments point to are shown in bold.
                return parentPanel.instrumentContainer.isLinkedInstrument(currentInstrId) ? Font.BOLD
                                                                                          : Font.PLAIN;
            }

            @Override
            public Color getSelectedBackgroundColor() {
                return null;
            }

            @Override
            public Border getCellSelectionBorder() {
                return null;
            }

            /**
             * Returns true with all colors null; only the foreground color and font style change
             * per row.
             */
            @Override
            public boolean isFullyFilled() {
                return true;
            }
        }
    }

    /**
     * Rebuilds the table's instruments when the field filter panel changes; all set to true means
     * every constraint was removed.
     */
    private static class InstrConstraintChanged implements MoTableFilterPanelBuilder.ConstraintChanged {
        private final LinkedInstrumentSelectionPanel parentPanel;

        private InstrConstraintChanged(LinkedInstrumentSelectionPanel parentPanel) {
            this.parentPanel = parentPanel;
        }

        @Override
        public void constraintChanged(Constraint constraint, boolean all) {
            // When every constraint is cleared, the set is rebuilt from the container without a
            // query: instruments not pointing elsewhere, plus the current selection.
            if (all) {
                // Example: with a container of 5, 6 and 7, 5 linking to 7 and no selection, the
                // list is 6 and 7; with 5 selected it is 5, 6 and 7.
                List<ManagedObject> instrMos = parentPanel.instrumentContainer.getAllInstrMosForLinkedInstruments(parentPanel.selectedLinkedInstrumentId);
                parentPanel.moSet.reset(new ObjectType[] { InstrumentType.INSTANCE }, instrMos);
                return;
            }

            // The query keeps instruments with no link, or whose link field equals their own ID,
            // so instruments that point to another instrument are left out.
            List<ManagedObject> loadedInstrMos = parentPanel.moAccess.runQueries(parentPanel.moAccess.startQuery(InstrumentType.INSTANCE,
                                                                                         Constraints.and(constraint,
                                                                                                         Constraints.or(Constraints.isNull(parentPanel.linkedInstrumentField),
                                                                                                                        Constraints.equal(parentPanel.linkedInstrumentField, InstrumentType.ID)))));
            // Each query result is swapped for the cached mo of the same id; ids the container
            // lacks are dropped, so the offset type filter and the edited-link rule from loadData
            // still hold.
            List<ManagedObject> instrMos = new ArrayList<>();
            for (ManagedObject loadedInstrMo : loadedInstrMos) {
                // reuse the cached instrument mos
                ManagedObject instrMo = parentPanel.instrumentContainer.findInstrMo(loadedInstrMo.get(InstrumentType.ID));
                if (instrMo != null) {
                    instrMos.add(instrMo);
                }
            }
            // The table was built on this same moSet, so resetting it changes what the table
            // shows.
            parentPanel.moSet.reset(new ObjectType[] { InstrumentType.INSTANCE }, instrMos);
        }
    }

    /**
     * Indexes the instruments allowed by loadData by id and records the link relations read from
     * the link field; it is filled once in loadData and only read afterwards.
     */
    private static class InstrumentContainer {
        /**
         * Holds only the instruments that passed the type filter and the edited-link rule in
         * loadData.
         */
        private final Map<Integer, ManagedObject> instrMoById = new HashMap<>();
        /**
         * Ids that at least one instrument points to, including instruments that point to
         * themselves; drives the bold font.
         */
        private final Set<Integer> linkedInstrumentIds = new HashSet<>();
        /**
         * Ids of instruments pointing to a different instrument; these are left out of the reset
         * list unless selected.
         */
        private final Set<Integer> instrIdsWithLinkedInstrument = new HashSet<>();

        /**
         * An instrument linked to itself counts as a linked instrument but not as one that has a
         * link, so it stays selectable in the reset list.
         */
        void addLinkedInstrument(Integer instrId, Integer linkedInstrumentId) {
            linkedInstrumentIds.add(linkedInstrumentId);
            if (!Utils.equals(instrId, linkedInstrumentId)) {
                instrIdsWithLinkedInstrument.add(instrId);
            }
        }

        /**
         * Null-safe lookup: a null id or an id not in the map both give null.
         */
        ManagedObject findInstrMo(Integer instrId) {
            if (instrId == null) {
                return null;
            }

            if (!instrMoById.containsKey(instrId)) {
                return null;
            }
            return instrMoById.get(instrId);
        }

        /**
         * Returns every contained instrument except those linked to a different instrument, but
         * always keeps the selected one even if it is linked elsewhere. A null selection keeps
         * only the unlinked ones.
         */
        List<ManagedObject> getAllInstrMosForLinkedInstruments(Integer selectedLinkedInstrumentId) {
            // The list follows HashMap iteration order, which is unspecified; the table's own
            // sorting sets the shown order.
            List<ManagedObject> instrMos = new ArrayList<>();
            for (ManagedObject instrMo : instrMoById.values()) {
                Integer instrId = instrMo.get(InstrumentType.ID);
                if (Utils.equals(instrId, selectedLinkedInstrumentId) ||
                        !instrIdsWithLinkedInstrument.contains(instrId)) {
                    instrMos.add(instrMo);
                }
            }
            return instrMos;
        }

        /**
         * A null id returns false without touching the set.
         */
        boolean isLinkedInstrument(Integer instrId) {
            if (instrId == null) {
                return false;
            }

            return linkedInstrumentIds.contains(instrId);
        }
    }
}
