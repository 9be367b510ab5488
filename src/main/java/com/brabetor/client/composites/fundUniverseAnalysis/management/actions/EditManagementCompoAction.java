/*
 * Lets the user edit, in one modal dialog, the source holding, reference and begin/end dates
 * shared by every fund-universe management composition selected in an external table. When the
 * action runs, it builds a private object set with a dummy composition whose key is
 * Integer.MIN_VALUE, then builds the form, seeds the form from that dummy, and opens the dialog.
 * Integer.MIN_VALUE and DateUtils.MAX_DATE act as "no change" markers: a field whose value differs
 * across the selection gets the marker, and on acceptance any field still holding a marker is left
 * untouched. Confirmed values are written into the external set for each selected composition, and
 * then the main panel refreshes.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.reference.ReferenceEntityPanelBuilder;
import com.brabetor.client.composites.fundUniverseAnalysis.management.FundUniverseAnalysisManagementUtils;
import com.brabetor.client.composites.fundUniverseAnalysis.management.StaticUniversePanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.event.DialogDismissEvent;
import com.brabetor.gui.event.DialogDismissListener;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.utils.TEntityTypeVisitorAdapter;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Instances stay disabled until the external handler reports at least one selected composition and
 * the user holds write rights. Each invocation rebuilds the local set, the form widgets and the
 * dialog from scratch.
 */
public class EditManagementCompoAction extends CustomAbstractAction {
    /**
     * Link fields that get the same treatment in createDummyCompoMo: a field shared by all
     * selected compositions is copied, and a differing one gets a "no change" placeholder target
     * with key Integer.MIN_VALUE.
     */
    public static final LinkField[] COMMON_FIELDS = {FUAManagementCompoType.REFERENCE_TYPE_ID, FUAManagementCompoType.SOURCE_HOLDING_ID};

    private final MoSelectionHandler externalSelectionHandler;
    private final MoAccess moAccess;
    private final MoSet externalMoSet;
    private final StaticUniversePanel mainPanel;
    /**
     * Selections made in the dialog's combos go to this handler, not to the external one, so
     * choices in the form do not alter the external table selection before the user confirms.
     */
    private final MoSelectionHandler localSelectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Rebuilt on every actionPerformed. It holds cached typology objects, filtered portfolio
     * configurations, benchmarks, composite indices, placeholder targets and the dummy
     * composition, and it backs all the dialog's combos.
     */
    private MoSet localMoSet;

    private ATRDialog dialog;
    private JPanel editManagementCompoPanel;

    private AlertLabel editCompositionAlertLabel;
    private GUIDateComboBox beginDateComboBox;
    private GUIDateComboBox endDateComboBox;
    private JMoComboBox sourceHoldingComboBox;
    private JCheckBox beginDateCheckBox;
    private JCheckBox endDateCheckBox;
    private JLabel endDateNoChangeLabel;
    private JLabel beginDateNoChangeLabel;

    /**
     * Union of the source holding ids linked to the entities of the selected compositions. It is
     * filled by createLocalMoSet before createLayout hands it to the source holding filter, so the
     * call order in actionPerformed matters.
     */
    private HashSet<Integer> defaultSourceIds;

    private ReferenceEntityPanelBuilder.ReferenceEntityComponents referenceEntityComponents;

    public EditManagementCompoAction(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, boolean isRightReadOnly,
            StaticUniversePanel mainPanel) {
        super();
        this.moAccess = moAccess;
        this.mainPanel = mainPanel;
        this.externalMoSet = moSet;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.localSelectionHandler = new MoSelectionHandler();
        this.externalSelectionHandler = selectionHandler;

        // set up
        putValue(SMALL_ICON, IconsResource.getImageIcon("button-edit"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Edit"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("button.Edit"));
        putValue(NAME, ATRResource.getString("button.Edit"));

        // action enabled
        this.externalSelectionHandler.addListener(FUAManagementCompoType.INSTANCE, new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                mosSelected(mo != null ? new ManagedObject[] { mo } : new ManagedObject[0]);
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {
                // isRightReadOnly is captured once at construction, so a read-only action never
                // becomes enabled, whatever the selection.
                setEnabled(mos.length > 0 && !isRightReadOnly);
            }
        });

        setEnabled(false);
    }

    @Override
    public void actionPerformed() {
        // The order is required: createLayout reads defaultSourceIds and localMoSet,
        // initializeDefaultValue reads widgets created by createLayout, and createDialog adds the
        // finished panel.
        createLocalMoSet();
        createLayout();
        initializeDefaultValue();
        createDialog();
    }

    // CHECKSTYLE:OFF
    private void initializeDefaultValue() {
        // Looks up the dummy composition by its sentinel id Integer.MIN_VALUE. It always exists
        // because createDummyCompoMo adds it to the local set unconditionally.
        ManagedObject defaultCompoMo = localMoSet
                .getAll(FUAManagementCompoType.INSTANCE, new MoFieldFilter(FUAManagementCompoType.ID, Integer.MIN_VALUE)).getFirstOrNull();

        // Init source holding
        sourceHoldingComboBox.setSelectedItem(MoLinkUtils.findTargetMo(defaultCompoMo, FUAManagementCompoType.SOURCE_HOLDING_ID, localMoSet));
        // Init Reference
        referenceEntityComponents.setSelectedReferenceMo(defaultCompoMo.get(FUAManagementCompoType.REFERENCE_TYPE_ID),
                defaultCompoMo.get(FUAManagementCompoType.REFERENCE_ID));

        // Init begin date
        Date beginDate = defaultCompoMo.get(FUAManagementCompoType.BEGIN_DATE);
        // MAX_DATE here means the selected compositions disagree on this date, or all share
        // MAX_DATE itself. Selecting the checkbox fires the change listener from createDatePanel,
        // which shows the "no change" label and hides the combo.
        if (DateUtils.equals(DateUtils.MAX_DATE, beginDate)) {
            beginDateCheckBox.setSelected(true);
            beginDateComboBox.setDate(null);

        } else {
            // Setting an unselected box to false fires no change event, so the label is hidden by
            // hand. The checkbox is hidden too, so a common date cannot be switched to "no change"
            // and will always be written back on acceptance.
            beginDateCheckBox.setSelected(false);
            beginDateCheckBox.setVisible(false);
            beginDateNoChangeLabel.setVisible(false);

            beginDateComboBox.setDate(beginDate);
        }

        // Init end date
        Date endDate = defaultCompoMo.get(FUAManagementCompoType.END_DATE);
        if (DateUtils.equals(DateUtils.MAX_DATE, endDate)) {
            endDateCheckBox.setSelected(true);
            endDateComboBox.setDate(null);

        } else {
            endDateCheckBox.setSelected(false);
            endDateCheckBox.setVisible(false);
            endDateNoChangeLabel.setVisible(false);

            endDateComboBox.setDate(endDate);
        }
    }

    // CHECKSTYLE:ON
    private void createLayout() {
        // Create Reference Entity Components
        referenceEntityComponents = ReferenceEntityPanelBuilder.init(moAccess, localMoSet, localSelectionHandler)
                .withMainPanelFunctor(new ReferenceEntityPanelBuilder.MainPanelFunctor() {
                    @Override
                    public void refresh() {
                        if (dialog != null) {
                            dialog.pack();
                        }
                    }
                }).complete();

        JMoComboBox referenceTypeComboBox = referenceEntityComponents.getReferenceTypeComboBox();

        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, false);
        /** Combos */
        // SourceHolding
        this.sourceHoldingComboBox = editorFactory.getSelectionComboBox(TSourceHoldingType.ID,
                new FundUniverseAnalysisManagementUtils.SourceMoFilter(defaultSourceIds), false, new SelectionChange.Default(
                        TSourceHoldingType.INSTANCE, localSelectionHandler));

        // Date
        beginDateCheckBox = editorFactory.getJCheckBox("");
        beginDateNoChangeLabel = new JLabel(ATRResource.getString("no.change"));
        beginDateComboBox = new GUIDateComboBox(moAccess.getLocale());
        endDateCheckBox = editorFactory.getJCheckBox("");
        endDateNoChangeLabel = new JLabel(ATRResource.getString("no.change"));
        endDateComboBox = new GUIDateComboBox(moAccess.getLocale());

        this.editCompositionAlertLabel = new AlertLabel();
        editCompositionAlertLabel.setName("editCompositionAlertLabel");
        JPanel editManagementAlertPanel = new JPanel(new BorderLayout());
        editManagementAlertPanel.add(editCompositionAlertLabel, BorderLayout.CENTER);

        this.editManagementCompoPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(FUAManagementCompoType.SOURCE_HOLDING_ID), sourceHoldingComboBox).newRow()
                .add(referenceEntityComponents.getReferenceTypeLabel()).add(referenceTypeComboBox).newRow()
                .add(referenceEntityComponents.getReferenceEntityLabel()).add(referenceEntityComponents.getReferenceEntityPanel()).newRow()
                .newRow().add(descriptionHandler.getName(FUAManagementCompoType.BEGIN_DATE),
                        createDatePanel(beginDateCheckBox, beginDateNoChangeLabel, beginDateComboBox, FUAManagementCompoType.BEGIN_DATE))
                .newRow()
                .add(descriptionHandler.getName(FUAManagementCompoType.END_DATE),
                        createDatePanel(endDateCheckBox, endDateNoChangeLabel, endDateComboBox, FUAManagementCompoType.END_DATE)).newRow()
                .add(editManagementAlertPanel, 2).getFilledPanel();

        editManagementCompoPanel.setBorder(new TitledBorder(""));

        // Combo widths are computed against the full external set rather than the reduced local
        // one.
        JComboUtils.resize(sourceHoldingComboBox, externalMoSet);
        JComboUtils.resize(referenceTypeComboBox, externalMoSet);
    }

    private void createDialog() {
        dialog = new ATRDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, mainPanel),
                ATRResource.getString("fund.universe.analysis.management.composition.editing"), true, 1) {
            @Override
            protected boolean accept() {
                // Validation runs before the dialog closes. Returning false keeps the dialog open,
                // and pack() makes room for the alert text.
                editCompositionAlertLabel.clear();
                FundUniverseAnalysisManagementUtils.ReferenceRetriever referenceRetriever = new FundUniverseAnalysisManagementUtils.ReferenceRetriever(
                        localSelectionHandler);
                // The retriever reads the current reference choice from the local selection
                // handler. A null id means no usable reference was picked, and the dialog refuses
                // to close.
                if (referenceRetriever.getReferenceId() == null) {
                    editCompositionAlertLabel.error(ATRResource.getString("fund.universe.analysis.management.no.valid.reference"));
                    pack();
                    return false;
                }
                // Only a fully dated range is checked. For example, begin 10 March and end 1 March
                // is rejected, while either date left empty passes.
                if (endDateComboBox.getDate() != null && beginDateComboBox.getDate() != null
                        && DateUtils.isBefore(endDateComboBox.getDate(), beginDateComboBox.getDate())) {
                    editCompositionAlertLabel.error(ATRResource.getString("end.date.greater.that.begin.date"));
                    pack();
                    return false;
                }
                return true;
            }
        };

        dialog.addDialogDismissListener(new DialogDismissListener() {
            @Override
            public void dialogDismissed(DialogDismissEvent evt) {
                if (evt.isCancelled()) {
                    return;
                }

                // The compositions to update are re-read from the external selection at dismissal
                // time, not taken from those used to build the dummy.
                MoList selectedCompoMos = new MoList(externalSelectionHandler.getLastSelectedMos(FUAManagementCompoType.INSTANCE));
                ManagedObject sourceMo = localSelectionHandler.getLastSelectedMo(TSourceHoldingType.INSTANCE);
                Integer sourceId = sourceMo != null ? (Integer)sourceMo.get(TSourceHoldingType.ID) : null;
                FundUniverseAnalysisManagementUtils.ReferenceRetriever referenceRetriever = new FundUniverseAnalysisManagementUtils.ReferenceRetriever(
                        localSelectionHandler);
                for (ManagedObject selectedCompoMo : selectedCompoMos) {
                    // A source id equal to Integer.MIN_VALUE means the "no change" placeholder is
                    // still selected, so the original values are kept. Any other value overwrites
                    // the field on every selected composition.
                    if (!IntegerUtils.equals(Integer.MIN_VALUE, sourceId)) {
                        externalMoSet.update(selectedCompoMo.getKey(), FUAManagementCompoType.SOURCE_HOLDING_ID, sourceId);
                    }
                    // The same sentinel rule applies to reference type and reference id
                    // separately, so a new type can be written while the reference id keeps its
                    // per-composition value if the id placeholder is still chosen.
                    if (!IntegerUtils.equals(Integer.MIN_VALUE, referenceRetriever.getReferenceTypeId())) {
                        externalMoSet.update(selectedCompoMo.getKey(), FUAManagementCompoType.REFERENCE_TYPE_ID,
                                referenceRetriever.getReferenceTypeId());
                    }
                    if (!IntegerUtils.equals(Integer.MIN_VALUE, referenceRetriever.getReferenceId())) {
                        externalMoSet.update(selectedCompoMo.getKey(), FUAManagementCompoType.REFERENCE_ID,
                                referenceRetriever.getReferenceId());
                    }

                    // An unticked checkbox writes the combo's date, even when it is null. A ticked
                    // one keeps each composition's own date.
                    if (!beginDateCheckBox.isSelected()) {
                        externalMoSet.update(selectedCompoMo.getKey(), FUAManagementCompoType.BEGIN_DATE, beginDateComboBox.getDate());
                    }
                    if (!endDateCheckBox.isSelected()) {
                        externalMoSet.update(selectedCompoMo.getKey(), FUAManagementCompoType.END_DATE, endDateComboBox.getDate());
                    }
                }
                // Runs once after all updates, so the composition view reloads a single time per
                // confirmation.
                mainPanel.refreshUniverseComposition();
            }
        });
        dialog.getMainContainer().add(editManagementCompoPanel);
        dialog.setResizable(false);
        dialog.pack();
        dialog.centerFrame();
        dialog.setVisible(true);
    }

    /**
     * Wires one date row. All three widgets start visible, and each gets a name built from the
     * field's full name plus a suffix, so the two rows' widgets carry distinct names.
     */
    private JPanel createDatePanel(final JCheckBox dateCheckBox, final JLabel dateLabel, final GUIDateComboBox dateCombBox,
            DateField dateField) {
        dateCheckBox.setVisible(true);
        dateCheckBox.setName(MoGuiUtils.getFieldFullName(dateField) + "_check");
        dateLabel.setVisible(true);
        dateLabel.setName(MoGuiUtils.getFieldFullName(dateField) + "_label");
        dateCombBox.setVisible(true);
        dateCombBox.setName(MoGuiUtils.getFieldFullName(dateField) + "_combo");

        // Keeps exactly one of the label and the combo visible, matching the checkbox state. The
        // dialog is repacked only once it exists, because initializeDefaultValue toggles boxes
        // before createDialog runs.
        dateCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (dateCheckBox.isSelected()) {
                    dateLabel.setVisible(true);
                    dateCombBox.setVisible(false);
                } else {
                    dateLabel.setVisible(false);
                    dateCombBox.setVisible(true);
                }
                if (dialog != null) {
                    dialog.pack();
                }
            }
        });
        // The small negative insets pull the label and combo left, so whichever one is visible
        // sits in the same place next to the checkbox.
        return GUIGridPanelBuilder.init().add(dateCheckBox, new Insets(0, 0, 0, 3)).add(dateLabel, new Insets(0, -1, 0, 0))
                .add(dateCombBox, new Insets(0, -2, 0, 0)).getFilledPanel();
    }

    /**
     * Must run before createLayout and initializeDefaultValue, because it fills defaultSourceIds
     * and the dummy composition they read.
     */
    private void createLocalMoSet() {
        createDefaultSourceIds();
        // Configurations are reached from the selected share compositions through their
        // portfolios. If no share is selected, the set is empty and no configurations are added.
        Set<Integer> availablePortfConfigIds = getAvailablePortfConfigIds();

        // Only configurations linked to the selected shares are available
        this.localMoSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(new ObjectType[] { TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE,
                        TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE }))
                .addAll(externalMoSet.getAll(TPortfConfigType.INSTANCE,
                        new InMoFilter(TPortfConfigType.ID, availablePortfConfigIds)))
                .addAll(externalMoSet.getAll(TPortfConfigLgType.INSTANCE, new InMoFilter(TPortfConfigLgType.ID, availablePortfConfigIds)))
                .addAll(externalMoSet.getAll(BenchmarkType.INSTANCE))
                .addAll(externalMoSet.getAll(CompositeIndexType.INSTANCE))
                .addAll(createDummyCompoMo()).getMoSet();
    }

    /**
     * Creates a fresh set on each call, so sources from an earlier invocation do not carry over.
     * Example: compositions for shares 5 and 9 linked to sources {1,2} and {2,3} give {1,2,3}.
     */
    private void createDefaultSourceIds() {
        MoList selectedCompoMos = new MoList(externalSelectionHandler.getLastSelectedMos(FUAManagementCompoType.INSTANCE));
        defaultSourceIds = new HashSet<Integer>();
        for (ManagedObject selectedCompoMo : selectedCompoMos) {
            defaultSourceIds.addAll(externalMoSet
                    .getAll(ShareSourceHoldingType.INSTANCE,
                            new MoFieldFilter(ShareSourceHoldingType.PORTF_SHARE_ID, selectedCompoMo
                                    .get(FUAManagementCompoType.ENTITY_ID))).getUniqueValues(ShareSourceHoldingType.SOURCE_HOLDING_ID));
        }
    }

    /**
     * Returns any placeholder target objects plus the dummy composition, which is always added
     * last. Fields not set explicitly keep their metamodel defaults, and the management id comes
     * from the main panel.
     */
    private MoList createDummyCompoMo() {
        MoList dummyMos = new MoList();
        MoList selectedCompoMos = new MoList(externalSelectionHandler.getLastSelectedMos(FUAManagementCompoType.INSTANCE));
        ManagedObjectBuilder dummyCompoMoBuilder = ManagedObjectBuilder.init(FUAManagementCompoType.INSTANCE,
                KeyBuilder.createSingle(FUAManagementCompoType.INSTANCE, Integer.MIN_VALUE));

        // Fill all the fields with default values
        for (Field field : FUAManagementCompoType.INSTANCE.getFieldsWithoutKeyFields()) {
            dummyCompoMoBuilder.set(field, field.getDefaultValue());
        }
        dummyCompoMoBuilder.set(FUAManagementCompoType.FUA_MANAGEMENT_ID, mainPanel.getManagementId());

        ManagedObject firstCompoMo = selectedCompoMos.getFirstOrNull();

        for (LinkField commonField : COMMON_FIELDS) {
            Set<Integer> uniqueValues = selectedCompoMos.getUniqueValues(commonField);
            // Only a single distinct value is copied. Zero values, from an empty selection, or
            // several values fall to the placeholder branch. For example, source ids {4,4,7} give
            // two values, so the source combo shows "no change".
            if (uniqueValues.size() == 1) {
                dummyCompoMoBuilder.set(commonField, firstCompoMo.get(commonField));
            } else {
                // The placeholder target shares the sentinel key with the dummy's link value, so
                // the combo resolves the link to the object labelled "no change" through both its
                // name and its code field.
                Key key = KeyBuilder.createSingle(commonField.getTargetType(), Integer.MIN_VALUE);
                dummyMos.add(ManagedObjectBuilder.init(commonField.getTargetType(), key)
                        .set(TypeStringifiers.getNamingField(commonField.getTargetType()), ATRResource.getString("no.change"))
                        .set(TypeStringifiers.getCodeField(commonField.getTargetType()), ATRResource.getString("no.change")).getMo());
                dummyCompoMoBuilder.set(commonField, Integer.MIN_VALUE);
            }
        }
        // The reference id depends on its type. It is copied only when both the type and the id
        // agree across the selection. When the types differ, only the sentinel is set, and the
        // type placeholder comes from the COMMON_FIELDS loop.
        if (selectedCompoMos.getUniqueValues(FUAManagementCompoType.REFERENCE_TYPE_ID).size() == 1) {
            dummyCompoMoBuilder.set(FUAManagementCompoType.REFERENCE_TYPE_ID, firstCompoMo.get(
                    FUAManagementCompoType.REFERENCE_TYPE_ID));
            if (selectedCompoMos.getUniqueValues(FUAManagementCompoType.REFERENCE_ID).size() == 1) {
                dummyCompoMoBuilder.set(FUAManagementCompoType.REFERENCE_ID, firstCompoMo.get(
                        FUAManagementCompoType.REFERENCE_ID));
            } else {
                // With a shared type but differing ids, the visitor maps the type to the object
                // type the reference points to, and a placeholder of that type labelled "no
                // change" is created.
                ReferenceTypeVisitor visitor = new ReferenceTypeVisitor();
                TEntityTypeType.visit(firstCompoMo.get(FUAManagementCompoType.REFERENCE_TYPE_ID), visitor);
                ObjectType referenceObjectType = visitor.getObjectType();
                dummyMos.add(ManagedObjectBuilder
                        .init(referenceObjectType, KeyBuilder.createSingle(referenceObjectType, Integer.MIN_VALUE))
                        .set(TypeStringifiers.getNamingField(referenceObjectType), ATRResource.getString("no.change")).getMo());
                dummyCompoMoBuilder.set(FUAManagementCompoType.REFERENCE_ID, Integer.MIN_VALUE);
            }
        } else {
            dummyCompoMoBuilder.set(FUAManagementCompoType.REFERENCE_ID, Integer.MIN_VALUE);
        }
        // Both dates go through the same rule, which gives MAX_DATE wherever the selection
        // disagrees. initializeDefaultValue reads that marker back.
        setDateField(FUAManagementCompoType.BEGIN_DATE, selectedCompoMos, dummyCompoMoBuilder);
        setDateField(FUAManagementCompoType.END_DATE, selectedCompoMos, dummyCompoMoBuilder);

        dummyMos.add(dummyCompoMoBuilder.getMo());
        return dummyMos;
    }

    private void setDateField(DateField dateField, MoList selectedCompoMos, ManagedObjectBuilder dummyCompoMoBuilder) {
        // Example: begin dates {1 Jan, 1 Jan} give one value, which is copied. {1 Jan, 1 Feb} give
        // two, so MAX_DATE is stored.
        if (selectedCompoMos.getUniqueValues(dateField).size() == 1) {
            dummyCompoMoBuilder.set(dateField, selectedCompoMos.getFirstOrNull().get(dateField));
        } else {
            dummyCompoMoBuilder.set(dateField, DateUtils.MAX_DATE);
        }
    }

    /**
     * Follows three links: share ids of the selected compositions, then their portfolios through
     * the share-class links, then the configuration ids linked to those portfolios.
     */
    private Set<Integer> getAvailablePortfConfigIds() {
        MoList selectedShareMos = new MoList(externalSelectionHandler.getLastSelectedMos(FUAManagementCompoType.INSTANCE));
        // entity type id 11: share class entities
        Set<Integer> selectedShareIds = selectedShareMos.filter(FUAManagementCompoType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTF_SHARE)).getUniqueValues(
                FUAManagementCompoType.ENTITY_ID);
        Set<Integer> selectedPortfIds = externalMoSet.getAll(PortfolioShareClassType.INSTANCE,
                new InMoFilter(PortfolioShareClassType.PORTF_SHARE_ID, selectedShareIds)).getUniqueValues(PortfolioShareClassType.PORTF_ID);
        return externalMoSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                new InMoFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPortfIds)).getUniqueValues(
                ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
    }

    /**
     * Turns a reference type into the object type that reference ids point to. Both portfolio
     * configurations and benchmark configurations map to TPortfConfigType. Any other type leaves
     * the result null.
     */
    private static class ReferenceTypeVisitor extends TEntityTypeVisitorAdapter {
        private ObjectType objectType = null;

        @Override
        public void visitBenchmark() {
            this.objectType = BenchmarkType.INSTANCE;
        }

        @Override
        public void visitIndex() {
            this.objectType = CompositeIndexType.INSTANCE;
        }

        @Override
        public void visitTPortfConfig() {
            this.objectType = TPortfConfigType.INSTANCE;
        }

        @Override
        public void visitBenchmarkConfig() {
            this.objectType = TPortfConfigType.INSTANCE;
        }

        public ObjectType getObjectType() {
            return this.objectType;
        }
    }
}
