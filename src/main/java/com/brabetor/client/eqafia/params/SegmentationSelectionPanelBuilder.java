/*
 * Builds a Swing panel of three cascading filterable combo boxes (portfolio, portfolio
 * configuration and segment) that share one MoSelectionHandler. The builder collects options, and
 * get() constructs the panel from them. Choosing a portfolio clears and disables the lower combos
 * and stores the portfolio id in an accessor that filters the configuration list; the
 * all-portfolios entry skips the configuration step and refreshes the segments at once. Choosing a
 * configuration refreshes the segment combo, whose filter reads the last selected portfolio and
 * configuration from the handler and counts the matching segments. Segment selections can be
 * passed on to an external handler, followed by a callback.
 */
package com.brabetor.client.eqafia.params;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.util.Functor;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchListener;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;

@SuppressWarnings("PMD.ExcessiveClassLength")
public class SegmentationSelectionPanelBuilder {

    /**
     * Kept in the builder only so that get() can hand it to each new panel.
     */
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isRightReadOnly;
    /**
     * Defaults to false, so all three combos are shown unless
     * withoutPortfolioAndConfigComboboxes() is called.
     */
    private boolean withoutPortfolioAndConfigComboboxes = false;
    /**
     * Used only together with afterSelectionFunctor; the panel installs the forwarding listener
     * only if both are non-null.
     */
    private MoSelectionHandler externalSelectionHandler;
    private Functor afterSelectionFunctor;

    /**
     * The constructor is private, so this factory is the only way to obtain a builder.
     */
    public static SegmentationSelectionPanelBuilder init(MoSet moSet, MoDescriptionHandler descriptionHandler, boolean isRightReadOnly) {
        return new SegmentationSelectionPanelBuilder(moSet, descriptionHandler, isRightReadOnly);
    }

    /**
     * If either argument is null, the panel silently installs no forwarding listener.
     */
    public SegmentationSelectionPanelBuilder withAfterSelectionFunctor(MoSelectionHandler selectionHandler, Functor functor) {
        externalSelectionHandler = selectionHandler;
        afterSelectionFunctor = functor;
        return this;
    }

    /**
     * Hides the portfolio and configuration combos; the panel then presets the portfolio stored
     * under key -1 when it is constructed.
     */
    public SegmentationSelectionPanelBuilder withoutPortfolioAndConfigComboboxes(){
        withoutPortfolioAndConfigComboboxes = true;
        return this;
    }

    private SegmentationSelectionPanelBuilder(MoSet moSet, MoDescriptionHandler descriptionHandler, boolean isRightReadOnly) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.isRightReadOnly = isRightReadOnly;
    }

    /**
     * Each call creates a separate panel with its own selection handler, using the option values
     * set at the time of the call.
     */
    public SegmentationSelectionPanel get() {
        return new SegmentationSelectionPanel(
            externalSelectionHandler,
            afterSelectionFunctor,
            withoutPortfolioAndConfigComboboxes,
            descriptionHandler,
            moSet,
            isRightReadOnly
        );
    }

    /**
     * Holds the three combos and wires their cascade through its private selection handler.
     */
    public static class SegmentationSelectionPanel extends JPanel {

        /**
         * Created in createLayout; refreshSegmentationComboBox reads the count this filter
         * recorded during the last refresh.
         */
        private SegmentationFilter segmentationFilter;
        private static final Dimension PREFERRED_SIZE = new Dimension(150, 20);
        /**
         * Local to this panel: the combos publish selections to it, and the listeners and the
         * segment filter read the last selected objects back from it.
         */
        private final MoSelectionHandler selectionHandler;
        private final JMoEditorFactory editorFactory;
        private final MoSet localMoSet;
        private final boolean withoutPortfolioAndConfigComboboxes;
        private JMoFilterableCombo portfolioComboBox;
        private JMoFilterableCombo portfConfigComboBox;
        /**
         * Passed to the configuration filter; the portfolio listener sets it before each refresh
         * of the configuration combo.
         */
        private UpdatableGenericAccessor<Integer> portfIdAccessor;
        private JMoFilterableCombo segmentationCombo;

        private SegmentationSelectionPanel(
            MoSelectionHandler externalSelectionHandler,
            Functor afterSelectionFunctor,
            boolean withoutPortfolioAndConfigComboboxes,
            MoDescriptionHandler descriptionHandler,
            MoSet moSet,
            boolean isRightReadOnly
        ){
            localMoSet = moSet;
            selectionHandler = new MoSelectionHandler();
            editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
            this.withoutPortfolioAndConfigComboboxes = withoutPortfolioAndConfigComboboxes;
            // Creates the combos and the segment filter that the listeners below and the preset at
            // the end dereference, so it must run before them.
            createLayout();
            registerListeners();
            setName("segmentationSelectionPanel");

            // Forwards each segment selection to the external handler, together with the portfolio
            // and configuration that were current at that moment.
            if (externalSelectionHandler != null && afterSelectionFunctor != null) {
                addSegmentChangeListener(
                    new SegmentChangeListener() {
                        @Override
                        public void onChange(
                            ManagedObject selectedSegmentMo,
                            ManagedObject selectedPortfConfigMo,
                            ManagedObject selectedPortfMo
                        ) {
                            // A null object clears that type in the external handler instead of
                            // leaving a stale selection; portfolio, configuration and segment are
                            // handled in that order.
                            if (selectedPortfMo == null) {
                                externalSelectionHandler.clearSelection(PortfolioType.INSTANCE);
                            } else {
                                externalSelectionHandler.select(selectedPortfMo);
                            }
                            if (selectedPortfConfigMo == null) {
                                externalSelectionHandler.clearSelection(TPortfConfigType.INSTANCE);
                            } else {
                                externalSelectionHandler.select(selectedPortfConfigMo);
                            }
                            if (selectedSegmentMo == null) {
                                externalSelectionHandler.clearSelection(UdSegmentType.INSTANCE);
                            } else {
                                externalSelectionHandler.select(selectedSegmentMo);
                            }
                            // Exceptions from the after-selection functor are logged and shown, so a
                            // failing callback never interrupts the selection flow.
                            try {
                                afterSelectionFunctor.run();
                            } catch (Exception e) {
                                ExceptionDialog.showException(e);
                            }
                        };
                    }
                );
            }
            // The combos are hidden but still built, so the portfolio under key -1 is set on the
            // hidden portfolio combo, which is then refreshed, and the segment combo starts with
            // no selection.
            if (withoutPortfolioAndConfigComboboxes) {
                portfolioComboBox.setSelectedItem(localMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, -1)));
                portfolioComboBox.refresh();
                segmentationCombo.clearSelection();
            }
        }

        /**
         * Links the portfolio, configuration and segment combos in a cascade, each selection
         * resetting what lies below it.
         */
        private void registerListeners() {
            selectionHandler.addListener(
                PortfolioType.INSTANCE,
                new MoSingleSelectionListener() {

                    @Override
                    public void moSelected(final ManagedObject portfolioMo) {

                        // Any portfolio change, including a cleared one, resets and disables both
                        // lower combos first, so no configuration or segment from the previous
                        // portfolio remains.
                        portfConfigComboBox.clearSelection();
                        segmentationCombo.clearSelection();
                        segmentationCombo.setEnabled(false);
                        portfConfigComboBox.setEnabled(false);

                        // With no portfolio selected, both lower combos stay cleared and disabled.
                        if (portfolioMo == null) {
                            return;
                        }
                        // For the all-portfolios entry the configuration combo stays disabled, and
                        // the segment filter accepts every segment when no configuration is
                        // selected.
                        if (IntegerUtils.equals(PortfolioType.ALL_PORTFOLIOS_ID, portfolioMo.get(PortfolioType.ID))) {
                            refreshSegmentationComboBox();
                            return;
                        }

                        // The accessor must hold the new id before refresh so that the
                        // configuration list is filtered for this portfolio.
                        portfIdAccessor.setValue(portfolioMo.get(PortfolioType.ID));
                        portfConfigComboBox.refresh();
                        portfConfigComboBox.setEnabled(true);
                    }
                }
            );
            selectionHandler.addListener(
                TPortfConfigType.INSTANCE,
                new MoSingleSelectionListener() {
                    @Override
                    public void moSelected(final ManagedObject portfConfigMo) {
                        // Runs on every configuration change, cleared ones included; with a null
                        // configuration and an ordinary portfolio the filter rejects every
                        // segment, so the list comes back empty.
                        segmentationCombo.clearSelection();
                        segmentationCombo.setEnabled(false);
                        refreshSegmentationComboBox();
                    }
                }
            );
        }

        /**
         * Refreshing re-runs the filter, which updates the segment count. Count 0 selects nothing
         * and leaves the combo as the caller left it. Count 1 selects the first entry and disables
         * the combo, as there is no choice to make. Count 3 selects the first entry and enables
         * the combo.
         */
        private void refreshSegmentationComboBox() {
            segmentationCombo.refresh();
            final int comboElementSize = segmentationFilter.getCurrentSegmentationListSize();
            if (comboElementSize > 0) {
                final ListModel model = segmentationCombo.getModel();
                // The model size is checked separately because the count is taken from link
                // objects and could be positive while no segment passed the filter.
                segmentationCombo.setSelectedItem(model.getSize() > 0 ? (ManagedObject) model.getElementAt(0) : null);
                segmentationCombo.setEnabled(false);
            }
            if (comboElementSize > 1) {
                segmentationCombo.setEnabled(true);
            }
        }

        /**
         * Each call adds one more listener to the panel's handler; the portfolio and configuration
         * are read when the segment is selected, not when the listener is added.
         */
        void addSegmentChangeListener(final SegmentChangeListener listener) {
            selectionHandler.addListener(
                UdSegmentType.INSTANCE,
                new MoSingleSelectionListener() {
                    @Override
                    public void moSelected(ManagedObject selectedSegmentMo) {
                        // The last selected portfolio and configuration may be null, for example
                        // with the all-portfolios entry, which has no configuration.
                        final ManagedObject selectedPortfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                        final ManagedObject selectedPortfConfigMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
                        listener.onChange(selectedSegmentMo, selectedPortfConfigMo, selectedPortfMo);
                    }}
            );
        }

        private void createLayout() {
            // The custom comparable provider gives the all-portfolios entry its own sort key, so
            // it is ordered differently from ordinary portfolios.
            final JMoFilterableComboBuilder portfolioComboBuilder = JMoFilterableComboBuilder.initWith(PortfolioType.NAME).withName("portfolioComboBox")
                .withStringificationSwitch(StringificationSwitchListener.NULL).withSelectionHandler(selectionHandler).withMoComparableProvider(
                    createCustomMoComparableProvider(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID)
                );
            portfolioComboBox = editorFactory.getFilterableComboBox(portfolioComboBuilder);
            final JLabel portfolioLabel = new JLabel(ATRResource.getString("portfolio"));

            portfIdAccessor = new UpdatableGenericAccessor<Integer>();
            // The filter receives the accessor rather than a fixed id, so the one filter instance
            // follows each portfolio change.
            final TPortfConfigType.PortfolioConfigMoFilter portfolioConfigMoFilter = new TPortfConfigType.PortfolioConfigMoFilter(portfIdAccessor, localMoSet);

            final JMoFilterableComboBuilder portfConfigComboBuilder = JMoFilterableComboBuilder.initWith(TPortfConfigType.EXT_NAME)
                .withName("portfConfigComboBox").withStringificationSwitch(StringificationSwitchListener.NULL).withMoFilter(portfolioConfigMoFilter)
                .withSelectionHandler(selectionHandler);
            portfConfigComboBox = editorFactory.getFilterableComboBox(portfConfigComboBuilder);
            // Stays disabled until a non-null, non-all-portfolios portfolio is selected.
            portfConfigComboBox.setEnabled(false);

            final JLabel portfConfigLabel = new JLabel(ATRResource.getString("configuration"));

            segmentationFilter = new SegmentationFilter();
            final JMoFilterableComboBuilder segmentationComboBoxBuilder = JMoFilterableComboBuilder.initWith(UdSegmentType.EXT_NAME)
                .withName("segmentationComboBox").withStringificationSwitch(StringificationSwitchListener.NULL).withSelectionHandler(selectionHandler)
                .withMoFilter(segmentationFilter).withMoComparableProvider(
                    createCustomMoComparableProvider(UdSegmentType.ID, UdSegmentType.DEFAULT_CLASSIF_ID)
                );
            segmentationCombo = editorFactory.getFilterableComboBox(segmentationComboBoxBuilder);
            // Enabled only by refreshSegmentationComboBox when more than one segment qualifies.
            segmentationCombo.setEnabled(false);
            final JLabel segmentationLabel = new JLabel(ATRResource.getString("Classification"));

            JComponentUtils.resizeComponent(portfolioComboBox, PREFERRED_SIZE);
            JComponentUtils.resizeComponent(portfConfigComboBox, PREFERRED_SIZE);
            JComponentUtils.resizeComponent(segmentationCombo, PREFERRED_SIZE);

            setLayout(new GridBagLayout());

            // Full layout: portfolio in columns 0-1 of row 0 and configuration in columns 2-3 of
            // row 0. The segment combo sits below the configuration combo in row 1 and spans
            // columns 3-4. The 50-pixel left inset separates the two groups.
            if (!withoutPortfolioAndConfigComboboxes) {
                add(portfolioLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(5, 5, 5, 5), 0, 0));
                add(portfolioComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 5, 5), 0, 0));
                add(portfConfigLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(5, 50, 5, 5), 0, 0));
                add(portfConfigComboBox, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 5, 2), 0, 0));
                add(segmentationLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(5, 50, 5, 5), 0, 0));
                add(segmentationCombo, new GridBagConstraints(3, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 5, 5), 0, 0));
            } else {
                // In the reduced layout only the segment label and combo are added, in row 0; the
                // hidden combos exist but are not placed in the panel.
                add(segmentationLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
                add(segmentationCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));
            }
            // The glue in column 5 spans both rows and takes a share of the spare width, so the
            // combos do not absorb all of it.
            add(Box.createGlue(), new GridBagConstraints(5, 0, 1, 2, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

            setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
        }

        /**
         * When the object's id equals allEntityId, it is compared using the comparable provider
         * for the id field's stringifier. Any other object, or a null one, uses the default
         * provider for the field's object type. Both providers come from the given description
         * handler.
         */
        private MoComparableProvider createCustomMoComparableProvider(final IntegerField idField, final Integer allEntityId) {
            return new MoComparableProvider() {

                @Override
                public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler) {
                    if (mo != null && IntegerUtils.equals(mo.get(idField), allEntityId)) {
                        return descriptionHandler.getComparableProvider(new MoFieldStringifier(idField)).get(mo, moSet, descriptionHandler);
                    } else {
                        return descriptionHandler.getComparableProvider(idField.getObjectType()).get(mo, moSet, descriptionHandler);
                    }
                }

            };
        }

        /**
         * Selects a portfolio in the combo from code; the choice then goes through the same
         * cascade as a user selection.
         */
        public void setPortfolioMo(ManagedObject portfolioMo) {
            portfolioComboBox.setSelectedItem(portfolioMo);
        }

        /**
         * The configuration combo lists only configurations that pass the filter for the current
         * portfolio id.
         */
        public void setConfigurationMo(ManagedObject configMo) {
            portfConfigComboBox.setSelectedItem(configMo);
        }

        /**
         * Specific mo filter for segment combo box
         */
        private class SegmentationFilter implements MoFilter {

            /**
             * Reset to 0 and recomputed on every accept call, so it holds the value from the most
             * recent call.
             */
            private int currentSegmentationListSize = 0;

            /**
             * Called for each segment during a refresh. It takes the portfolio and configuration
             * from the shared handler, not from the segment itself.
             */
            public boolean accept(final ManagedObject segmentMo) {
                final ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                final ManagedObject portfConfigMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);

                currentSegmentationListSize = 0;
                if (portfolioMo == null) {
                    return false;
                }
                // With no configuration, only the all-portfolios entry admits segments: all of
                // them are accepted, and the count is the total number of segments in the set.
                if (portfConfigMo == null) {
                    if (IntegerUtils.equals(PortfolioType.ALL_PORTFOLIOS_ID, portfolioMo.get(PortfolioType.ID))) {
                        final MoList filteredList = localMoSet.getAll(UdSegmentType.INSTANCE);
                        currentSegmentationListSize = filteredList.size();
                        return true;
                    }
                    return false;
                }
                // Finds the link objects that match both the selected portfolio id and the
                // selected configuration id.
                final MoList attrLinkMos = localMoSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE).filter(
                    new AndFilter(
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioMo.get(PortfolioType.ID)),
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfConfigMo.get(TPortfConfigType.ID))
                    )
                );

                // The count is the number of distinct segment ids among those links; links
                // referring to segments 4, 4 and 7 give 2.
                currentSegmentationListSize = attrLinkMos.getUniqueValues(ATTRLinkAttrPtfBenchType.SEGMENT_ID).size();
                // A segment is accepted if at least one matching link refers to its id.
                return attrLinkMos.filter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.SEGMENT_ID, segmentMo.get(UdSegmentType.ID))).isNotEmpty();
            }

            private int getCurrentSegmentationListSize() {
                return currentSegmentationListSize;
            }
        }
    }

    /**
     * Receives the segment first, then the configuration, then the portfolio, which is the reverse
     * of the cascade order; either of the last two may be null.
     */
    interface SegmentChangeListener {
        void onChange(ManagedObject selectedSegmentMo, ManagedObject selectedPortfConfigMo, ManagedObject selectedPortfMo);
    }
}
