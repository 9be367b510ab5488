/*
 * Builds the Swing panel where the user picks an entity, a date selection mode, dates, a period
 * and a frequency, and asks to view results through a ViewFunctor callback. Two MoSelectionHandler
 * instances record the last managed object chosen in the combos, and the getters read the
 * selection back from them. The date mode combo decides which period and frequency rows are
 * visible and whether the begin date can be edited, while the entity mode decides whether the life
 * periods mode is allowed. initialiseSelection preselects a state and calls the callback directly;
 * the view button calls it only after checkNoEmptyFields passes.
 */
package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.entitiesloader.EntityChoiceSelectionManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.totalreturn.operations.TotalReturnResultsDateSelectionMode;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;
import com.brabetor.metamodel.typology.utils.CalculPeriodFilter;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
     * Panel for selecting the entity and the dates of the results to view.
     */
    class SelectionPanel extends JPanel {

        /**
         * Modes offered by the entity choice panel; initialiseSelection also uses them to map an
         * entity type id back to one of these modes.
         */
        private static final EntitySelectionMode[] ENTITY_SELECTION_MODES = { EntitySelectionMode.SETTING_GROUP,
            EntitySelectionMode.PORTFOLIO, EntitySelectionMode.SHARE, EntitySelectionMode.PORTFOLIO_LOT,
            EntitySelectionMode.INDEX, EntitySelectionMode.INDEX_LOT, EntitySelectionMode.BENCHMARK,
            EntitySelectionMode.BENCHMARK_LOT };

        /** Selection handler used by the period combobox and the entity choice panel. */
        private final MoSelectionHandler selectionHandler;

        /**
         * Kept apart from selectionHandler because both the period and the frequency combos select
         * TFrequencyType objects, and a shared handler would return whichever of the two was
         * chosen last.
         */
        private final MoSelectionHandler frequencySelectionHandler;

        /**
         * Source of the managed objects: combo contents, key lookups in initialiseSelection and
         * the locale of the date combos.
         */
        private final MoSet moSet;

        private final MoAccess moAccess;

        /** Editor factory */
        private final JMoEditorFactory editorFactory;

        /**
         * This and the other component fields below are assigned only in createLayout, so they are
         * null until the constructor has run it.
         */
        private JMoComboBox periodComboBox;

        private JMoComboBox frequencyComboBox;

        private GUIDateComboBox beginDateComboBox;

        private GUIDateComboBox endDateComboBox;

        private JComboBox entitySelectionComboBox;

        /** EntityChoiceSelectionManager. */
        private EntityChoiceSelectionManager entityChoiceSelectionManager;

        /** Functor */
        private final ViewFunctor viewFunctor;

        private JComboBox dateSelectionModeCombo;

        private JLabel beginDateLabel;

        /**
         * Callback that displays the results; invoked at the end of initialiseSelection and by the
         * view button once validation passes.
         */
        interface ViewFunctor {
            void onView();
        }

        /**
         * selectionHandler, frequencySelectionHandler and editorFactory must exist before
         * createLayout, because the combos and the entity panel are built from them.
         */
        SelectionPanel(MoSet moSet, MoAccess moAccess, ViewFunctor viewFunctor) {
            super(new BorderLayout());
            this.setName("selectionPanel"); //$NON-NLS-1$
            this.viewFunctor = viewFunctor;
            this.moSet = moSet;
            this.moAccess = moAccess;
            selectionHandler = new MoSelectionHandler();
            frequencySelectionHandler = new MoSelectionHandler();
            editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
            createLayout();
        }

        /**
         * The entity mode combo holds EntitySelectionMode items, so the cast holds for every entry
         * it can show.
         */
        EntitySelectionMode getEntitySelectionMode() {
            return (EntitySelectionMode) entitySelectionComboBox.getSelectedItem();
        }

        /**
         * Looks up the last object selected for the object type of the current entity mode; this
         * is null when nothing of that type has been picked, which checkNoEmptyFields reports as a
         * warning.
         */
        ManagedObject getSelectedEntityMo() {
            return selectionHandler.getLastSelectedMo(getEntitySelectionMode().getObjectType());
        }

        /**
         * Reads the period from the main handler; the frequency lives in frequencySelectionHandler
         * even though both use TFrequencyType.
         */
        ManagedObject getPeriodMo() {
            return selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
        }

        /**
         * @return Returns the frequencyMo.
         */
        ManagedObject getFrequencyMo() {
            // Uses the separate handler bound to frequencyComboBox, so this value is independent
            // of the period selection.
            return frequencySelectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
        }

        /**
         * The mode combo model holds only TotalReturnResultsDateSelectionMode values, so the cast
         * holds.
         */
        public TotalReturnResultsDateSelectionMode getSelectionMode() {
            return (TotalReturnResultsDateSelectionMode) dateSelectionModeCombo.getSelectedItem();
        }

        /**
         * Can return null when the user clears the end date; checkNoEmptyFields rejects that in
         * the end-date modes.
         */
        Date getEndDate() {
            return endDateComboBox.getDate();
        }

        /**
         * Starts as null and is cleared again whenever the life periods mode is selected.
         */
        Date getBeginDate() {
            return beginDateComboBox.getDate();
        }

        /**
         * Set initial preselected state.
         * @param beginDate begin date to pre select
         * @param calculDate calculation date to pre select
         * @param frequencyId frequency id for Frequency and Period selection
         * @param periodId period id for Frequency and Period selection
         * @param entityTypeId entity type id
         * @param entityId entity id
         */
        void initialiseSelection(Date beginDate, Date calculDate, Integer frequencyId, Integer periodId, int entityTypeId, int entityId) {
            // select correct panel
            EntitySelectionMode entitySelectionMode = EntitySelectionModeUtils.getEntitySelectionMode(entityTypeId, ENTITY_SELECTION_MODES);
            // Selects the entity in the choice panel, using a key built from the object type that
            // matches the entity type id.
            entityChoiceSelectionManager.select(
                    entitySelectionMode, KeyBuilder.createSingle(TEntityTypeType.getObjectTypeFromEntityType(entityTypeId), entityId), moSet, true);

            // A missing calculation date falls back to the current date; every branch below that
            // sets an end date uses this value.
            if (calculDate == null) {
                calculDate = new Date();
            }

            // At most one of the next two mode branches runs. With no begin date the mode is
            // backward search, with a begin date and a frequency it is on a period, and with a
            // begin date but no frequency it is backward search with the period forced.
            if (beginDate == null) {
                dateSelectionModeCombo.setSelectedItem(TotalReturnResultsDateSelectionMode.FILTER_BACKWARD_SEARCH_FROM_DATE);
                // Search back begins on end date
                endDateComboBox.setDate(calculDate);
            }

            // If filer mode is "on a period"
            if (beginDate != null && frequencyId != null) {
                // Selecting this mode triggers the combo listeners, which enable the begin date
                // and show the frequency row before the dates and frequency are filled in.
                dateSelectionModeCombo.setSelectedItem(TotalReturnResultsDateSelectionMode.FILTER_ON_A_PERIOD);
                beginDateComboBox.setDate(beginDate);
                endDateComboBox.setDate(calculDate);
                ManagedObject frequencyMo = moSet.getMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, frequencyId));
                // Sets both the handler read by getFrequencyMo and the visible combo, so the value
                // read back matches what is shown.
                frequencySelectionHandler.forceSelect(frequencyMo);
                frequencyComboBox.setSelectedItem(frequencyMo);

            }

            // If begin date is set but not frequency id, consider only period
            if (beginDate != null && frequencyId == null) {
                // The begin date is not placed in its combo on this path, and periodId is replaced
                // by the fixed id 117 whatever the caller passed.
                dateSelectionModeCombo.setSelectedItem(TotalReturnResultsDateSelectionMode.FILTER_BACKWARD_SEARCH_FROM_DATE);
                endDateComboBox.setDate(calculDate);
                periodId = 117;
            }

            // When periodId is null and the branch above did not run, no period is preselected.
            if (periodId != null) {
                ManagedObject periodMo = moSet.getMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
                selectionHandler.forceSelect(periodMo);
                periodComboBox.setSelectedItem(periodMo);
            }

            // Views immediately, without the checkNoEmptyFields validation that the view button
            // applies.
            viewFunctor.onView();
        }

        /**
         * Order matters here. The date combos and entitySelectionComboBox are assigned before the
         * date mode combo is created, because that combo's listener and renderer read them.
         */
        private void createLayout() {
            // Date comboboxes
            beginDateComboBox = createDateComboBox("beginDate", null); //$NON-NLS-1$
            // Disabled at start because the default mode, the first one added to the mode model,
            // is backward search, which does not use a begin date.
            beginDateComboBox.setEnabled(false);
            // The end date defaults to the current date, while the begin date starts empty.
            endDateComboBox = createDateComboBox("endDate", new Date()); //$NON-NLS-1$

            // Period and frequency comboboxes
            periodComboBox = createPeriodComboBox();
            frequencyComboBox = createFrequencyComboBox();

            // Entity choice panel
            EntitiesChoicePanelBuilder entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder.init(
                    ENTITY_SELECTION_MODES, editorFactory, selectionHandler, moAccess, SelectionPanel.this, moSet);
            EntitiesChoicePanel entitiesChoicePanel = entitiesChoicePanelBuilder.getPanel();
            entitySelectionComboBox = entitiesChoicePanelBuilder.getEntitySelectionComboBox();
            // Glue pushes the entity choice components to the start of the panel.
            entitiesChoicePanel.add(Box.createHorizontalGlue());
            entityChoiceSelectionManager = entitiesChoicePanel.getEntityChoiceSelectionManager();

            // dates
            dateSelectionModeCombo = createDateSelectionModeCombo();

            // Activate or not the FILTER_LIFE_PERIODS mode on entity selection changed
            entitiesChoicePanelBuilder.addListenerOnEntitySelection(new EntitiesChoicePanel.EntitySelectionModeChangeListener() {

                @Override
                public void entitySelectionModeChanged(EntitySelectionMode entitySelectionMode) {
                    // When the entity mode changes to one that does not allow life periods while
                    // that mode is selected, the date mode falls back to backward search, so the
                    // two combos never stay in that pairing.
                    if (!shouldEnabledLifePeriodsMode()
                            && TotalReturnResultsDateSelectionMode.FILTER_LIFE_PERIODS == dateSelectionModeCombo.getSelectedItem()) {
                        dateSelectionModeCombo.setSelectedItem(TotalReturnResultsDateSelectionMode.FILTER_BACKWARD_SEARCH_FROM_DATE);
                    }
                }

            });

            // Hidden at start to match the default backward search mode, in which only the period
            // row is shown.
            final JPanel frequencyPanel = GUIGridPanelBuilder.init()
	            .add(ATRResource.getString("frequency"), frequencyComboBox) //$NON-NLS-1$
	            .getFilledPanel();
            frequencyPanel.setVisible(false);
            frequencyPanel.setName("frequencyPanel"); //$NON-NLS-1$

            final JPanel periodPanel = GUIGridPanelBuilder.init()
	            .add(ATRResource.getString("period"), periodComboBox) //$NON-NLS-1$
	            .getFilledPanel();
            periodPanel.setVisible(true);
            periodPanel.setName("periodPanel"); //$NON-NLS-1$

            // JComboBox fires a deselect event for the old item before the select event for the
            // new one, so the last call, which carries the new item, decides which rows stay
            // visible.
            dateSelectionModeCombo.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    TotalReturnResultsDateSelectionMode dateSelectionMode = (TotalReturnResultsDateSelectionMode) itemEvent.getItem();
                    if (TotalReturnResultsDateSelectionMode.FILTER_BACKWARD_SEARCH_FROM_DATE == dateSelectionMode) {
                        // Only the set dates are required with this mode, so we disable the frequency
                        // part
                        frequencyPanel.setVisible(false);
                        periodPanel.setVisible(true);
                    } else if (TotalReturnResultsDateSelectionMode.FILTER_LIFE_PERIODS == dateSelectionMode) {
                        // Only the entity selection is required with this mode, so we disable the date
                        // part
                        frequencyPanel.setVisible(false);
                        // Life periods mode resets both combos to their first entry and clears the
                        // begin date, so values left from another mode are not read back.
                        frequencyComboBox.setSelectedIndex(0);
                        periodPanel.setVisible(false);
                        periodComboBox.setSelectedIndex(0);
                        beginDateComboBox.setDate(null);
                    } else {
                        // The on-a-period mode, the only remaining mode, shows both the period and
                        // the frequency rows.
                        periodPanel.setVisible(true);
                        frequencyPanel.setVisible(true);
                    }
                }
            });
            // The label is enabled and disabled together with beginDateComboBox by the mode
            // combo's action listener.
            beginDateLabel = new JLabel(ATRResource.getString("beginDate")); //$NON-NLS-1$
            beginDateLabel.setName("beginDateLabel"); //$NON-NLS-1$
            beginDateLabel.setEnabled(false);
            // Rows are the mode, the begin date, the end date, then the period and frequency
            // panels, each spanning two columns with a -1 left inset.
            JPanel datesPanel = GUIGridPanelBuilder.init()
            	.add(ATRResource.getString("type"), dateSelectionModeCombo) //$NON-NLS-1$
            	.newRow()
            	.add(beginDateLabel).add(beginDateComboBox)
            	.newRow()
            	.add(ATRResource.getString("endDate"), endDateComboBox) //$NON-NLS-1$
            	.newRow()
            	.add(periodPanel, 2, new Insets(0, -1, 0, 0))
            	.newRow()
            	.add(frequencyPanel, 2, new Insets(0, -1, 0, 0))
            	.getFilledPanel();
            datesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dates"))); //$NON-NLS-1$
            
            final JPanel selectionPanel = new JPanel(new BorderLayout());
            selectionPanel.add(entitiesChoicePanel, BorderLayout.CENTER);
            selectionPanel.add(datesPanel, BorderLayout.EAST);
            
            // Label widths are aligned only after the panel has been filled, so every label is
            // included.
            JComponentUtils.resizeAllPanelLabels(datesPanel);

            add(selectionPanel, BorderLayout.CENTER);
            // The view button sits to the east, beside both the entity and the date sections.
            add(createViewButton(), BorderLayout.EAST);
        }

        /**
         * Creates view button
         * @return view JButton
         */
        private JComponent createViewButton() {
            final JButton viewButton = new JButton(ATRResource.getString("button.View")); //$NON-NLS-1$
            viewButton.setName("viewResults");
            viewButton.setIcon(IconsResource.getImageIcon("preview.icon")); //$NON-NLS-1$
            viewButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Validation shows its own warning and returns false, so onView runs only when
                    // all required values are present.
                    if (checkNoEmptyFields()) {
                        viewFunctor.onView();
                    }
                }
            });
            return GUIGridPanelBuilder.initAnchorBottom()
            		.add(viewButton, new Insets(0, 5, 0, 5))
            		.getPanel();
        }

        /**
         * Shows the warning message after a selection event
         * 
         * @param message
         *            the message to show
         */
        private void showWarningMessage(String message) {
            // The dialog is modal and centred on this panel.
            JOptionPane.showMessageDialog(SelectionPanel.this, message, ATRResource.getString("label.warning"), //$NON-NLS-1$
                    JOptionPane.WARNING_MESSAGE);
        }

        /**
         * Check that date and entity mos are not null
         * 
         * @return true if everything is fine.
         */
        private boolean checkNoEmptyFields() {
            // test dates
            final Date endDate = getEndDate();
            // A missing end date is rejected only in the backward search and life periods modes;
            // in on-a-period mode it passes this check.
            if (endDate == null && isAtEndDateSelectionMode(dateSelectionModeCombo)) {
                showWarningMessage(ATRResource.getString("externalPerf.noCalculDate")); //$NON-NLS-1$
                return false;
            }
            final Date beginDate = getBeginDate();
            // The order check applies only in on-a-period mode; for example, a begin date one day
            // after the end date raises the warning and blocks the view.
            if (endDate != null && beginDate != null
                    // Begin date can be after end date only in some modes
                    && !isAtEndDateSelectionMode(dateSelectionModeCombo)
                    && DateUtils.isAfter(beginDate, endDate)) {
                JOptionPane.showMessageDialog(SelectionPanel.this, ATRResource.getString("EndDateBeforeBeginDate"), //$NON-NLS-1$  
                        ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
                return false;
            }

            // If selected entity exists
            if (getSelectedEntityMo() == null) {
                // The visitor builds a message specific to the current entity mode, naming what
                // has to be selected.
                final EntitySelectionModeUtils.ErrorMessageIfNothingSelectedEntityModeVisitor visitor = new EntitySelectionModeUtils.ErrorMessageIfNothingSelectedEntityModeVisitor();
                EntitySelectionModeUtils.safeVisit(getEntitySelectionMode(), visitor);
                showWarningMessage(visitor.getMessage());
                return false;
            }

            return true;
        }

        /**
         * @return period combo box
         */
        private JMoComboBox createPeriodComboBox() {
            // The filter is built once from every frequency object in the set; the combo accepts
            // the ids it allows plus id 117, the same id initialiseSelection forces as a period.
            final CalculPeriodFilter calculPeriodFilter = CalculPeriodFilter.initialise(moSet.getAll(TFrequencyType.INSTANCE));
            final JMoComboBox calculPeriodComboBox = editorFactory.getSelectionComboBox((Field) TFrequencyType.EXT_NAME, new MoFilter() {
                @Override
                public boolean accept(ManagedObject mo) {
                    return calculPeriodFilter.isAcceptable((Integer) mo.get((Field) TFrequencyType.ID))
                            || 117 == ((Integer) mo.get((Field) TFrequencyType.ID)).intValue();
                }
            }, true, new SelectionChange.Default(TFrequencyType.INSTANCE, selectionHandler));
            // The trailing comment marker has a space after the slashes, unlike the other lines'
            // markers.
            calculPeriodComboBox.setName("periodComboBox"); // $NON-NLS-1$
            return calculPeriodComboBox;
        }

        /**
         * @return frequency combo box
         */
        private JMoComboBox createFrequencyComboBox() {
            // Allow-list of six fixed frequency ids; a null object is rejected before its id is
            // read.
            final MoFilter onlyFrequencyMoFilter = new MoFilter() {

                @Override
                public boolean accept(ManagedObject mo) {
                    if (mo == null) {
                        return false;
                    }
                    return IntegerUtils.equals(Integer.valueOf(2), (Integer) mo
                            .get((Field) TFrequencyType.ID))
                            || IntegerUtils.equals(Integer.valueOf(3), (Integer) mo
                                    .get((Field) TFrequencyType.ID))
                            || IntegerUtils.equals(Integer.valueOf(22), (Integer) mo
                                    .get((Field) TFrequencyType.ID))
                            || IntegerUtils.equals(Integer.valueOf(5), (Integer) mo
                                    .get((Field) TFrequencyType.ID))
                            || IntegerUtils.equals(Integer.valueOf(21), (Integer) mo
                                    .get((Field) TFrequencyType.ID))
                            || IntegerUtils.equals(Integer.valueOf(23), (Integer) mo
                                    .get((Field) TFrequencyType.ID));
                }
            };

            // Bound to frequencySelectionHandler through its SelectionChange, so a choice here
            // does not overwrite the period held by selectionHandler.
            final JMoComboBox frequencyCombobox = editorFactory.getSelectionComboBox((Field) TFrequencyType.EXT_NAME, onlyFrequencyMoFilter, true,
                    new SelectionChange.Default(TFrequencyType.INSTANCE, frequencySelectionHandler));
            frequencyCombobox.setName("frequencyCombobox"); // $NON-NLS-1$
            return frequencyCombobox;

        }

        /**
         * Creates a specific date combo box.
         * 
         * @param dateComboName
         *            combo name
         * @param date
         *            date to set
         * @return specific type of combobox
         */
        private GUIDateComboBox createDateComboBox(final String dateComboName, Date date) {
            // Uses the MoSet locale so the dates are shown in the current locale.
            final GUIDateComboBox dateCombobox = new GUIDateComboBox(moSet.getCurrentLocale());
            dateCombobox.setName(dateComboName);
            dateCombobox.setDate(date);
            return dateCombobox;
        }

        /**
         * Adds the three modes in order; DefaultComboBoxModel selects the first element added, so
         * backward search is the default.
         */
        private JComboBox createDateSelectionModeCombo() {
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            model.addElement(TotalReturnResultsDateSelectionMode.FILTER_BACKWARD_SEARCH_FROM_DATE);
            model.addElement(TotalReturnResultsDateSelectionMode.FILTER_ON_A_PERIOD);
            model.addElement(TotalReturnResultsDateSelectionMode.FILTER_LIFE_PERIODS);

            // CHECKSTYLE:OFF
            JMoEditorFactory moEditorFactory = new JMoEditorFactory(MoSetBuilder.init()
                    .getMoSet(), new MoSelectionHandler(), moAccess.getDescriptionHandler(), false);
            // CHECKSTYLE:ON
            final JComboBox combo = moEditorFactory.getJComboBox(model);
            // The combo comes from a factory built over a new empty MoSet and a new handler, so it
            // shares no selection state with this panel's handlers.
            combo.setName("dateSelectionModeCombo"); //$NON-NLS-1$

            // The renderer greys out the life periods entry when the entity mode does not allow
            // it, while the listener below undoes a selection of it.
            combo.setRenderer(new EntityTypeBasedCellRenderer());

            // If life periods is chosen while it is not allowed, setSelectedItem inside this
            // listener fires it again; the second pass sees backward search and disables the begin
            // date.
            combo.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (isAtEndDateSelectionMode(combo)) { 
                        // enable/disable begin date
                        beginDateComboBox.setEnabled(false);
                        beginDateLabel.setEnabled(false);
                    } else {
                        beginDateComboBox.setEnabled(true);
                        beginDateLabel.setEnabled(true);
                    }

                    // activate or not life periods mode if entity selection allows it
                    TotalReturnResultsDateSelectionMode currentSelectionMode = (TotalReturnResultsDateSelectionMode) combo.getSelectedItem();
                    if (currentSelectionMode == TotalReturnResultsDateSelectionMode.FILTER_LIFE_PERIODS
                            && !shouldEnabledLifePeriodsMode()) {
                        combo.setSelectedItem(TotalReturnResultsDateSelectionMode.FILTER_BACKWARD_SEARCH_FROM_DATE);
                    }
                }
            });

            return combo;
        }

        /**
         * Backward search and life periods are the end-date modes: both disable the begin date and
         * both require an end date.
         */
        private boolean isAtEndDateSelectionMode(JComboBox combo) {
            return TotalReturnResultsDateSelectionMode.FILTER_BACKWARD_SEARCH_FROM_DATE == combo.getSelectedItem()
                    || TotalReturnResultsDateSelectionMode.FILTER_LIFE_PERIODS == combo.getSelectedItem();
        }

        /**
         * Rendering only dims the entry; it does not stop the entry from being selected.
         */
        private class EntityTypeBasedCellRenderer extends DefaultListCellRenderer {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                JComponent comp = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);

                final boolean isLifePeriodsMode = TotalReturnResultsDateSelectionMode.FILTER_LIFE_PERIODS == value;
                final boolean enabledLifePeriodsMode = shouldEnabledLifePeriodsMode();

                comp.setEnabled(!isLifePeriodsMode || enabledLifePeriodsMode);

                // DefaultListCellRenderer returns itself, so this is the same component that super
                // configured and comp disabled.
                return this;
            }
        }

        /**
         * Returns true while the entity combo is not yet assigned; afterwards life periods is
         * allowed only for the PORTFOLIO and SHARE entity modes.
         */
        private boolean shouldEnabledLifePeriodsMode() {
            boolean enabled = true;
            if (entitySelectionComboBox != null) {
                EntitySelectionMode currentSelectionMode = (EntitySelectionMode) entitySelectionComboBox.getSelectedItem();
                enabled = EntitySelectionMode.PORTFOLIO == currentSelectionMode
                        || EntitySelectionMode.SHARE == currentSelectionMode;
            }
            return enabled;
        }
    }
