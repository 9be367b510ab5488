/*
 * Builds the instrument-type-specific characteristics panel for one instrument, or nothing when
 * its system type gets no layout. The constructor clones the caller's panel context with a new
 * selection handler. It also derives one in-memory typogen record from the instrument's open
 * typogen rows and resets the typogen type in the MoSet to hold only that record. get() looks up
 * the instrument type, derivative, benchmark and portfolio share records, then dispatches on the
 * system instrument type to a visitor whose visit method lays out grid rows. When rows were added,
 * get wraps them in a titled panel, selects the related records in the local handler and pushes
 * linked-instrument, benchmark and derivative values into the components the visitor created.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.share.PortfolioSharesAction;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.benchmark.BenchmarkPanel;
import com.brabetor.client.datamgt.instrument.management.characteristics.events.EventSummaryPanelDialog;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JHyperLinkLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.util.Collections;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * Owns the grid builder, editor factory and typogen state behind one panel; instances are obtained
 * only through init, and the builder is a field that get fills through the visitor.
 */
class InstrumentSpecificCharacPanelManager {


    /**
     * Resource-loaded labels for the derivative-offset rows and for the margin editor of the
     * floating rate bond layout; read once when the class is loaded.
     */
    private static final String LINK_DERIVATIVE_INSTRUMENT = ATRResource.getString("InstrCarac.derivative.LinkDerivativeInstrument");
    private static final String LINK_DERIVATIVE_INSTRUMENT_ID = ATRResource.getString("InstrCarac.derivative.LinkDerivativeInstrumentId");
    private static final String ADDITIVE_MARGIN_LABEL = ATRResource.getString("InstrCarac.additiveMargin");
    /**
     * Fixed component names given to the maturity class combo and the typogen editors; several
     * layouts reuse the same name, and only one visit method runs per get call.
     */
    private static final String MATURITY_CLASS_COMBO_BOX = "maturityClassComboBox";
    private static final String FIXED_INTEREST_RATE_EDITOR = "fixedInterestRateEditor";
    private static final String COUPON_FREQUENCY_COMBO_BOX = "couponFrequencyComboBox";
    private static final String FIRST_CALL_DATE_EDITOR = "firstCallDateEditor";
    /**
     * Receives the rows added by whichever visit method runs; get turns it into the returned
     * panel.
     */
    private final GUIGridPanelBuilder builder;
    /**
     * Clone of the caller's context carrying its own new MoSelectionHandler, so select calls made
     * through it go to that handler rather than to the one passed in.
     */
    private final MoPanelContext panelContext;
    /**
     * Taken from the cloned context; every lookup in this class, and the reset of the typogen
     * type, goes through it.
     */
    private final MoSet moSet;
    /**
     * Same handler as panelContext.getSelectionHandler(); get selects the instrument, its
     * references, benchmark and portfolio records into it, and the share button functor and
     * benchmark listener read back from it.
     */
    private final MoSelectionHandler localSelectionHandler;
    /**
     * Turns a TTypogenTypeType record into the text shown on typogen hyperlink labels.
     */
    private final MoStringifier typogenStringifier;
    /**
     * Built on the cloned context rather than the caller's one; every standard editor, label and
     * combo in the layouts comes from it.
     */
    private final JMoEditorFactory localEditorFactory;
    /**
     * Supplies the dynamic typogen type, its fields, and the mapping from a typogen type id to its
     * field used by the typogen editors.
     */
    private final TypogenTypeManager typogenTypeManager;
    /**
     * Single record of the dynamic typogen type, holding one value per typogen type taken from the
     * instrument's open rows; the typogen editors and the maturity class combo read it.
     */
    private final ManagedObject inMemoryTypogenMo;
    /**
     * Handed to each EventSummaryPanelDialog opened from a typogen label link.
     */
    private final RefreshFunctor refreshFunctor;

    /**
     * Each call builds a fresh manager with its own selection handler, builder and in-memory
     * typogen record.
     */
    static InstrumentSpecificCharacPanelManager init(MoPanelContext panelContext, RefreshFunctor refreshFunctor) {
        return new InstrumentSpecificCharacPanelManager(panelContext, refreshFunctor);
    }

    private InstrumentSpecificCharacPanelManager(MoPanelContext moPanelContext, RefreshFunctor refreshFunctor) {
        // Every later select call in this class therefore affects only this new handler, not the
        // handler of the context the caller passed.
        this.panelContext = moPanelContext.cloneBuilder().withMoSelectionHandler(new MoSelectionHandler()).getPanelContext();
        this.refreshFunctor = refreshFunctor;
        // moSet and localSelectionHandler must be read from the cloned context, after it is built,
        // so they match panelContext.
        moSet = panelContext.getMoSet();
        localSelectionHandler = panelContext.getSelectionHandler();
        typogenStringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);

        localEditorFactory = new JMoEditorFactory(panelContext);
        builder = GUIGridPanelBuilder.init();
        // Must exist before createInMemoryTypogenMo, which reads its typogen type and field list.
        typogenTypeManager = new TypogenTypeManager(moSet, 3);

        // Built before the reset so its values come from the AttrInstrumentTypogen rows already
        // present in moSet.
        inMemoryTypogenMo = createInMemoryTypogenMo();
        // Replaces whatever records of the typogen type moSet held with just the in-memory one, so
        // it is the only record of that type when editors look it up.
        moSet.reset(typogenTypeManager.getTypogenType(), Collections.singleton(inMemoryTypogenMo));
    }
/**
 * Gathers the records around the given instrument, lets the visitor lay out the rows for its
 * system instrument type and, when rows were added, returns the titled panel with its components
 * filled; otherwise returns an empty Optional. The instrument type found from INSTR_TYPE_ID is
 * used without a null check, so it must be present in moSet.
 */
@SuppressWarnings("PMD.UnnecessaryLocalBeforeReturn" )

    Optional<JPanel> get(ManagedObject attrInstrumentMo, ManagedObject instrumentMo, ManagedObject instrumentRefMo) {

        // Looked up by its single-field key built from INSTR_TYPE_ID; its SYS_INSTR_TYPE_ID
        // decides which visit method runs.
        ManagedObject instrumentTypeMo = moSet.findMo(KeyBuilder.createSingle(TInstrumentTypeType.INSTANCE, attrInstrumentMo.get(ATTRInstrumentType.INSTR_TYPE_ID)));

        // A query through the MoAccess, not a moSet lookup: the first instrument whose
        // INSTRUMENT_OFFSET_ID points at this instrument's ID, fetched with NAME; null when none
        // matches, which leaves the derivative text fields blank.
        ManagedObject derivativeInstrMo = panelContext.getMoAccess().startQuery(ATTRInstrumentType.INSTANCE,
                Constraints.equal(ATTRInstrumentType.INSTRUMENT_OFFSET_ID, attrInstrumentMo.get(ATTRInstrumentType.ID)))
                .select(ATTRInstrumentType.NAME).execute().getFirstOrNull();

        // Benchmark whose BENCH_ID equals the instrument's BENCH_ID, or null when the instrument
        // has none or it is not in moSet.
        ManagedObject benchMarkInstrMo = moSet.find(BenchmarkType.INSTANCE, BenchmarkType.BENCH_ID, attrInstrumentMo.get(ATTRInstrumentType.BENCH_ID)).getFirstOrNull();
        // Share class whose INSTRUMENT_ID is this instrument; empty when none is in moSet.
        Optional<ManagedObject> portfolioShareMo = Optional.ofNullable(moSet.find(PortfolioShareClassType.INSTANCE, PortfolioShareClassType.INSTRUMENT_ID, attrInstrumentMo.get(ATTRInstrumentType.ID)).getFirstOrNull());
        // Optional.map turns a null find result into an empty Optional, so a share class whose
        // portfolio is not in moSet still gives an empty portFolioTypeMo.
        Optional<ManagedObject> portFolioTypeMo = portfolioShareMo.map(localMoPortfolio -> moSet.find(PortfolioType.INSTANCE, PortfolioType.ID, localMoPortfolio.get(PortfolioShareClassType.PORTF_ID)).getFirstOrNull());

        // A type already selected in the local handler wins over the looked-up one, but only for
        // the underlying panels; the dispatch below still uses instrumentTypeMo.
        ManagedObject lastSelectedInstrumentType = localSelectionHandler.getLastSelectedMo(TInstrumentTypeType.INSTANCE);
        InstrumentSpecificPanelTypeVisitor visitor = new InstrumentSpecificPanelTypeVisitor(attrInstrumentMo,
                lastSelectedInstrumentType == null ? instrumentTypeMo : lastSelectedInstrumentType);
        // The visit method reached adds its rows to builder, creates the components it needs and
        // sets hasContent.
        TSysInstrTypeType.visitType(instrumentTypeMo.get(TInstrumentTypeType.SYS_INSTR_TYPE_ID), visitor);

        JPanel panel = null;
        // Selection and the setter calls come after the layout because they act on components the
        // visit method created; each setter does nothing when its component was not created.
        if (visitor.hasContent()) {
            // The title is the EXT_CODE of the system instrument type reached from
            // instrumentTypeMo through SYS_INSTR_TYPE_ID.
            panel = builder.getFilledPanel(panelContext.getDescriptionHandler()
                    .getStringifier(new LinkField[] {TInstrumentTypeType.SYS_INSTR_TYPE_ID}, TSysInstrTypeType.EXT_CODE).toString(instrumentTypeMo, moSet));
            panel.setName("instrumentTypeSpecificPanel");
            // After these calls each record is the last selected of its type in the local handler,
            // which the share button functor and the benchmark listener read later.
            localSelectionHandler.select(attrInstrumentMo);
            localSelectionHandler.select(instrumentMo);
            localSelectionHandler.select(instrumentRefMo);
            localSelectionHandler.select(inMemoryTypogenMo);
            // Only the mutual fund layout has a benchmark combo; for every other layout
            // setBenchmarkComboSelection ignores the call.
            if (benchMarkInstrMo != null) {
                localSelectionHandler.select(benchMarkInstrMo);
                visitor.setBenchmarkComboSelection(benchMarkInstrMo);
            }
            // Both calls are skipped when no share class points at the instrument; the portfolio
            // is also skipped when its record is missing.
            portFolioTypeMo.ifPresent(localSelectionHandler::select);
            portfolioShareMo.ifPresent(localSelectionHandler::select);
            visitor.setLinkedInstrument(attrInstrumentMo);
            visitor.setLinkedUnderlyingInstrument(attrInstrumentMo);
            // The derivative text fields exist for every visitor but only visitDerivativeOffset
            // places them; a null derivative leaves them empty.
            visitor.setDerivativeInstrumentId(derivativeInstrMo);
        }

        // A panel still null because hasContent was false becomes an empty Optional.
        return Optional.ofNullable(panel);
    }

    /**
     * Creates the in memory typogen mo.
     *
     * @return the managed object
     */
    private ManagedObject createInMemoryTypogenMo() {
        // Fields for which no open row exists are simply left unset in the built record.
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(typogenTypeManager.getTypogenType());
        // Example: for a field whose typogen type has id T, the open AttrInstrumentTypogen row
        // with TYPOGEN_TYPE_ID T is looked up and, if found, the column chosen by T's
        // characteristic type is copied into that field.
        for (Field field : typogenTypeManager.getFields()) {
            // Each field of TYPOGEN_MO carries its typogen type record as additional data.
            ManagedObject typogenTypeMo = TypogenTypeManager.TYPOGEN_MO.getAdditionalData(field);
            Integer typogenTypeId = typogenTypeMo.get(TTypogenTypeType.ID);
            ManagedObject instrumentTypogenMo = getLastAttrInstrumentTypogenMo(typogenTypeId);
            if (instrumentTypogenMo != null) {
                // CHARAC_TYPE_ID picks which column of the AttrInstrumentTypogen row holds the
                // value, through the FieldValue mapping stored as additional data on
                // AttrInstrumentTypogenType.
                TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic = TTypogenCharacteristicType.TypogenCharacteristic.fromId(typogenTypeMo.get(TTypogenTypeType.CHARAC_TYPE_ID));
                TTypogenCharacteristicType.FieldValue fieldValue = AttrInstrumentTypogenType.INSTANCE.getAdditionalData(TTypogenCharacteristicType.FieldValue.ID);
                managedObjectBuilder.set(field, instrumentTypogenMo.get(typogenCharacteristic.getField(fieldValue)));
            }
        }
        // The record is not put into moSet here; the constructor does that through reset.
        return managedObjectBuilder.getMo();
    }

    /**
     * First AttrInstrumentTypogen row in moSet with the given type id and no END_DATE, that is the
     * row still open; null when none, and the first in moSet's order when several match.
     */
    private ManagedObject getLastAttrInstrumentTypogenMo(Integer typogenTypeId) {
        return moSet.getAll(AttrInstrumentTypogenType.INSTANCE,
                new AndFilter(new MoFieldFilter(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, typogenTypeId),
                        new IsNullFilter(AttrInstrumentTypogenType.END_DATE))).getFirstOrNull();
    }

    /**
     * Typogen type record with the given ID from moSet, or null when absent.
     */
    private ManagedObject getTypogenMo(Integer typogenTypeId) {
        return moSet.getAll(TTypogenTypeType.INSTANCE,
                new MoFieldFilter(TTypogenTypeType.ID, typogenTypeId)).getFirstOrNull();
    }

    /**
     * Created once per get call with the instrument and the chosen instrument type. Its visit
     * method adds rows to the shared builder and creates the underlying, offset-link or benchmark
     * components that layout needs; get then calls the set methods to fill them. Component fields
     * left null mark parts that were not laid out.
     */
    private class InstrumentSpecificPanelTypeVisitor implements TSysInstrTypeType.TypeVisitor {
        private final ManagedObject attrInstrumentMo;
        /**
         * Either the last type selected in the local handler or the instrument's own type; passed
         * to every underlying panel created here.
         */
        private final ManagedObject instrumentTypeMo;
        /**
         * One functor shared by every typogen label from getTypogenLabel.
         */
        private final LabelHyperLinkFunctor labelHyperLinkFunctor;
        /**
         * Created only by visitBondFuture, visitIndexFuture, visitIndexOption, visitFuture and
         * visitOption; null for every other layout.
         */
        private LinkedInstrumentPanelManager offsetLinkedPanel;
        /**
         * Null for the bond, bond exposure offset, derivative offset, MBS and mutual fund layouts;
         * every other layout creates one.
         */
        private InstrumentUnderlyingPanelManager underlyingPanel;
        /**
         * Created read-only for every visitor; only visitDerivativeOffset places them and
         * setDerivativeInstrumentId fills them.
         */
        private final JTextField derivativeIdTextField;
        private final JTextField derivativeNameTextField;
        /**
         * Set only by visitMutualFund.
         */
        private JMoFilterableCombo benchmarkCombo;
        /**
         * Set to true by each visit method here, directly or through visitFuture or visitOption;
         * get builds no panel while it stays false.
         */
        private boolean hasContent;

        public boolean hasContent() {
            return hasContent;
        }

        private InstrumentSpecificPanelTypeVisitor(ManagedObject attrInstrumentMo, ManagedObject instrumentTypeMo) {
            this.attrInstrumentMo = attrInstrumentMo;
            this.instrumentTypeMo = instrumentTypeMo;
            derivativeIdTextField = JMoEditorFactory.getJTextFieldReadOnly("");
            derivativeNameTextField = JMoEditorFactory.getJTextFieldReadOnly("");
            hasContent = false;
            // Every typogen label is a link, enabled, coloured VERSION_COLOR and without tooltip;
            // only free typogen link presses are handled, a plain link press throws
            // UnsupportedOperationException.
            labelHyperLinkFunctor = new LabelHyperLinkFunctor() {
                @Override
                public boolean requiredHyperLink(Field field) {
                    return true;
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public Color getForegroundColor(Field field) {
                    return VERSION_COLOR;
                }

                @Override
                public String getTooltip(Field field) {
                    return "";
                }

                @Override
                public void processLinkPressed(Field typoTypeIdField) {
                    throw new UnsupportedOperationException();
                }

                // typogenTypeId is the id getTypogenLabel stored in the label.
                @Override
                public void processFreeTypoLinkPressed(Field field, Integer typogenTypeId) {
                    ManagedObject typoTypeMo = getTypogenMo(typogenTypeId);
                    // The context's handler is the local one created by the outer constructor, so
                    // the pressed typogen type becomes its last selected type before the dialog
                    // opens on the same context and refresh functor.
                    panelContext.getSelectionHandler().select(typoTypeMo);

                    EventSummaryPanelDialog eventSummaryPanelDialog = new EventSummaryPanelDialog(panelContext, refreshFunctor);
                    eventSummaryPanelDialog.setSelectedCategoryAndDataSource();
                    eventSummaryPanelDialog.open();
                }
            };
        }

        /**
         * Six rows: maturity date with fixed rate, first call date with coupon frequency, first
         * interest date with face value currency, issue date with face value, maturity class with
         * embedded option, swap leg with strike price; the minimum text box size is set only
         * around the fixed rate and face value editors.
         */
        @Override
        public void visitBond() {
            hasContent = true;
            builder.add(localEditorFactory, ATTRInstrumentType.MATURITY_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId())).add(getTypogenFieldEditor(FIXED_INTEREST_RATE_EDITOR, TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId()))
                    .resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId())).add(getTypogenFieldEditor(FIRST_CALL_DATE_EDITOR, TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId()))
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId())).add(getTypogenFieldEditor(COUPON_FREQUENCY_COMBO_BOX, TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId()))
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.FIRST_INTEREST_DATE)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE_CUR_ID)
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.ISSUE_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())).add(getMaturityTypogenValueFieldEditor(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                    .add(localEditorFactory, ATTRInstrumentType.EMBEDDED_OPTION_ID)
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.SWAP_LEG_REF)
                    .add(localEditorFactory, ATTRInstrumentType.STRIKE_PRICE)
                    .resizeAllComboBox(220)
            ;
        }

        /**
         * Three rows: maturity date with currency, issue date with face value, then maturity class
         * followed by one blank cell; no underlying or offset link.
         */
        @Override
        public void visitBondExposureOffset() {
            hasContent = true;
            builder.add(localEditorFactory, ATTRInstrumentType.MATURITY_DATE)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE_CUR_ID)
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.ISSUE_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())).add(getMaturityTypogenValueFieldEditor(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                    .insertBlank().resizeAllComboBox(220);
        }

        /**
         * The date editors are excluded from auto resize; the fourth row pairs the underlying with
         * the offset link text over 2 cells, its shortcut button over 1 cell and glue.
         */
        @Override
        public void visitBondFuture() {
            hasContent = true;

            offsetLinkedPanel = createOffsetLinkedPanel();
            underlyingPanel = createInstrumentUnderlyingPanel();

            builder.excludeOfAutoResize(true)
                    .add(localEditorFactory, ATTRInstrumentType.MATURITY_DATE).excludeOfAutoResize(false).add(localEditorFactory, ATTRInstrumentType.FACE_VALUE_CUR_ID)
                    .newRow()
                    .excludeOfAutoResize(true).add(localEditorFactory, ATTRInstrumentType.ISSUE_DATE).excludeOfAutoResize(false)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())).add(getMaturityTypogenValueFieldEditor(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())).insertBlank()
                    .newRow()
                    .add(underlyingPanel.getUnderlyingLabel(), underlyingPanel.getUnderlyingComponent())
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(offsetLinkedPanel.getLabelString(), offsetLinkedPanel.getTextField(), 2).resetDefaultMinSizeForTextBox().add(offsetLinkedPanel.getShortCutButton(), 1).insertGlue()
                    .resizeAllComboBox(220)
            ;

            // Pre-selects the underlying from the instrument once it is in the grid; get later
            // also calls loadInstrumentLinkUnderLying on the same panel.
            underlyingPanel.setSelectedUnderLyingInstrument(attrInstrumentMo);
        }

        /**
         * Reuses the fixed interest rate and coupon frequency typogen editors under CDS-specific
         * labels and shows the face value currency editor under a premium currency label; the
         * underlying spans 2 cells plus its button.
         */
        @Override
        public void visitCDS() {
            hasContent = true;

            underlyingPanel = createInstrumentUnderlyingPanel();
            builder.add(localEditorFactory, ATTRInstrumentType.MATURITY_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(ATRResource.getString("InstrCarac.obligation.FixedInterestRate.cds"), getTypogenFieldEditor(FIXED_INTEREST_RATE_EDITOR, TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId()))
                    .resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.ISSUE_DATE)
                    .add(ATRResource.getString("InstrCarac.cds.PremiumFrequency"), getTypogenFieldEditor(COUPON_FREQUENCY_COMBO_BOX, TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId()))
                    .newRow()
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE).resetDefaultMinSizeForTextBox()
                    .add(ATRResource.getString("InstrCarac.cds.PremiumCurrency"), localEditorFactory.getEditor(ATTRInstrumentType.FACE_VALUE_CUR_ID))
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())).add(getMaturityTypogenValueFieldEditor(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(underlyingPanel.getUnderlyingLabel(), underlyingPanel.getUnderlyingComponent(), 2).resetDefaultMinSizeForTextBox().add(underlyingPanel.getUnderInstrButton(), 1).insertGlue()
                    .resizeAllComboBox(220)
            ;
        }

        /**
         * Same first four rows as the bond layout, then maturity class with the underlying over 2
         * cells and its button, then embedded option with strike price.
         */
        @Override
        public void visitConvertibleBond() {
            hasContent = true;

            underlyingPanel = createInstrumentUnderlyingPanel();

            builder.add(localEditorFactory, ATTRInstrumentType.MATURITY_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId())).add(getTypogenFieldEditor(FIXED_INTEREST_RATE_EDITOR, TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId()))
                    .resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId())).add(getTypogenFieldEditor(FIRST_CALL_DATE_EDITOR, TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId()))
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId())).add(getTypogenFieldEditor(COUPON_FREQUENCY_COMBO_BOX, TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId()))
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.FIRST_INTEREST_DATE)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE_CUR_ID)
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.ISSUE_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())).add(getMaturityTypogenValueFieldEditor(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(underlyingPanel.getUnderlyingLabel(), underlyingPanel.getUnderlyingComponent(), 2).resetDefaultMinSizeForTextBox().add(underlyingPanel.getUnderInstrButton(), 1).insertGlue()
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.EMBEDDED_OPTION_ID)
                    .add(localEditorFactory, ATTRInstrumentType.STRIKE_PRICE)
                    .resizeAllComboBox(220);
        }

        /**
         * Currency, equity and money market futures all use the shared visitFuture layout.
         */
        @Override
        public void visitCurrencyFuture() {
            visitFuture();
        }

        /**
         * Currency, future and equity options all use the shared visitOption layout.
         */
        @Override
        public void visitCurrencyOption() {
            visitOption();
        }

        /**
         * Shows only the name and id of the derivative pointing at this instrument, in read-only
         * text fields filled later by setDerivativeInstrumentId.
         */
        @Override
        public void visitDerivativeOffset() {
            hasContent = true;
            // The DERIVATIVE_ prefix makes these component names differ from the plain full names
            // of the ID and NAME fields.
            derivativeIdTextField.setName("DERIVATIVE_" + MoGuiUtils.getFieldFullName(ATTRInstrumentType.ID));
            derivativeNameTextField.setName("DERIVATIVE_" + MoGuiUtils.getFieldFullName(ATTRInstrumentType.NAME));
            builder
                    .add(LINK_DERIVATIVE_INSTRUMENT, derivativeNameTextField)
                    .add(LINK_DERIVATIVE_INSTRUMENT_ID, derivativeIdTextField)
            ;
        }

        /**
         * Swap leg reference followed by the underlying over 2 cells and its button; unlike most
         * underlying layouts, the underlying is not pre-selected here.
         */
        @Override
        public void visitEquity() {
            hasContent = true;

            underlyingPanel = createInstrumentUnderlyingPanel();

            builder.add(localEditorFactory, ATTRInstrumentType.SWAP_LEG_REF)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(underlyingPanel.getUnderlyingLabel(), underlyingPanel.getUnderlyingComponent(), 2).resetDefaultMinSizeForTextBox().add(underlyingPanel.getUnderInstrButton(), 1).insertGlue()
                    .resizeAllComboBox(220)
            ;
        }

        @Override
        public void visitEquityFuture() {
            visitFuture();
        }

        /**
         * No fixed rate; adds rate type, the MARGIN editor under the additive margin label, strike
         * price, swap leg and embedded option, with the underlying beside maturity class and
         * without its button.
         */
        @Override
        public void visitFloatingRateBond() {
            hasContent = true;

            underlyingPanel = createInstrumentUnderlyingPanel();

            builder.add(localEditorFactory, ATTRInstrumentType.MATURITY_DATE)
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId())).add(getTypogenFieldEditor(COUPON_FREQUENCY_COMBO_BOX, TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId()))
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId()))
                    .add(getTypogenFieldEditor(FIRST_CALL_DATE_EDITOR, TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId()))
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE_CUR_ID)
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.FIRST_INTEREST_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.ISSUE_DATE)
                    .add(localEditorFactory, ATTRInstrumentType.RATE_TYPE_ID)
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                    .add(getMaturityTypogenValueFieldEditor(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                    .add(underlyingPanel.getUnderlyingLabel(), underlyingPanel.getUnderlyingComponent())
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.STRIKE_PRICE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(ADDITIVE_MARGIN_LABEL, localEditorFactory.getEditor(ATTRInstrumentType.MARGIN)).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.SWAP_LEG_REF)
                    .add(localEditorFactory, ATTRInstrumentType.EMBEDDED_OPTION_ID)
                    .resizeAllComboBox(220)
            ;

            underlyingPanel.setSelectedUnderLyingInstrument(attrInstrumentMo);
        }

        /**
         * Settlement date row padded with 2 blank cells, then maturity class with the underlying
         * over 2 cells and its button; the underlying is not pre-selected here.
         */
        @Override
        public void visitForwardContract() {
            hasContent = true;

            underlyingPanel = createInstrumentUnderlyingPanel();

            builder.add(localEditorFactory, ATTRInstrumentType.MATURITY_DATE)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE_CUR_ID)
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.ISSUE_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.SETTLEMENT_DATE).insertBlank(2)
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())).add(getMaturityTypogenValueFieldEditor(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(underlyingPanel.getUnderlyingLabel(), underlyingPanel.getUnderlyingComponent(), 2).resetDefaultMinSizeForTextBox().add(underlyingPanel.getUnderInstrButton(), 1).insertGlue()
                    .resizeAllComboBox(220)
            ;
        }

        @Override
        public void visitFutureOption() {
            visitOption();
        }

        /**
         * Same rows as visitFuture except that the underlying sits beside settlement date without
         * its button and without a span.
         */
        @Override
        public void visitIndexFuture() {
            hasContent = true;

            offsetLinkedPanel = createOffsetLinkedPanel();
            underlyingPanel = createInstrumentUnderlyingPanel();

            builder.add(localEditorFactory, ATTRInstrumentType.MATURITY_DATE)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE_CUR_ID)
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.ISSUE_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.SETTLEMENT_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(underlyingPanel.getUnderlyingLabel(), underlyingPanel.getUnderlyingComponent()).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())).add(getMaturityTypogenValueFieldEditor(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(offsetLinkedPanel.getLabelString(), offsetLinkedPanel.getTextField(), 2).resetDefaultMinSizeForTextBox().add(offsetLinkedPanel.getShortCutButton(), 1).insertGlue()
                    .resizeAllComboBox(220)
            ;

            underlyingPanel.setSelectedUnderLyingInstrument(attrInstrumentMo);
        }

        /**
         * Like visitOption, but the date and strike editors take no span, and the underlying is
         * shown without its button beside the offset link text over 1 cell.
         */
        @Override
        public void visitIndexOption() {
            hasContent = true;

            offsetLinkedPanel = createOffsetLinkedPanel();
            underlyingPanel = createInstrumentUnderlyingPanel();

            builder.excludeOfAutoResize(true)
                    .add(localEditorFactory, ATTRInstrumentType.MATURITY_DATE, false).excludeOfAutoResize(false).add(localEditorFactory, ATTRInstrumentType.OPTION_TYPE)
                    .newRow()
                    .excludeOfAutoResize(true).add(localEditorFactory, ATTRInstrumentType.ISSUE_DATE, false).excludeOfAutoResize(false)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.STRIKE_PRICE, false).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())).add(getMaturityTypogenValueFieldEditor(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(underlyingPanel.getUnderlyingLabel(), underlyingPanel.getUnderlyingComponent()).resetDefaultMinSizeForTextBox()
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(offsetLinkedPanel.getLabelString(), offsetLinkedPanel.getTextField(), 1).resetDefaultMinSizeForTextBox().add(offsetLinkedPanel.getShortCutButton(), 1).insertGlue()
                    .resizeAllComboBox(220)
            ;

            underlyingPanel.setSelectedUnderLyingInstrument(attrInstrumentMo);
        }

        /**
         * Bond-like first four rows, then maturity class with inflation link model, then 2 blank
         * cells before the inflation index editor, which is read-only when the context is.
         */
        @Override
        public void visitInflationLinker() {
            hasContent = true;

            underlyingPanel = createInstrumentUnderlyingPanel();
            builder.add(localEditorFactory, ATTRInstrumentType.MATURITY_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId())).add(getTypogenFieldEditor(FIXED_INTEREST_RATE_EDITOR, TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId()))
                    .resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId())).add(getTypogenFieldEditor(FIRST_CALL_DATE_EDITOR, TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId()))
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId())).add(getTypogenFieldEditor(COUPON_FREQUENCY_COMBO_BOX, TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId()))
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.FIRST_INTEREST_DATE)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE_CUR_ID)
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.ISSUE_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())).add(getMaturityTypogenValueFieldEditor(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                    .add(localEditorFactory, ATTRInstrumentType.INFLATION_LINK_MODEL)
                    .newRow()
                    .insertBlank(2)
                    .add(ATRResource.getString("instrument.specific.inflation.index"), localEditorFactory.getEditor(ATTRInstrumentType.INDEX_ID, true, panelContext.isReadOnly(), null))
                    .resizeAllComboBox(220)
            ;

            underlyingPanel.setSelectedUnderLyingInstrument(attrInstrumentMo);
        }

        /**
         * Bond-like rows without swap leg, ending with strike price and one blank cell; no
         * underlying is created.
         */
        @Override
        public void visitMBS() {
            hasContent = true;

            builder.add(localEditorFactory, ATTRInstrumentType.MATURITY_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId())).add(getTypogenFieldEditor(FIXED_INTEREST_RATE_EDITOR, TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId()))
                    .resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId())).add(getTypogenFieldEditor(FIRST_CALL_DATE_EDITOR, TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId()))
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId())).add(getTypogenFieldEditor(COUPON_FREQUENCY_COMBO_BOX, TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId()))
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.FIRST_INTEREST_DATE)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE_CUR_ID)
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.ISSUE_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())).add(getMaturityTypogenValueFieldEditor(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                    .add(localEditorFactory, ATTRInstrumentType.EMBEDDED_OPTION_ID)
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.STRIKE_PRICE).insertBlank()
                    .resizeAllComboBox(220)
            ;
        }

        @Override
        public void visitMoneyMarketFuture() {
            visitFuture();
        }

        /**
         * Shows the share class name, a button opening the portfolio share frame and the benchmark
         * combo, whose selection is written back to the instrument.
         */
        @Override
        public void visitMutualFund() {
            hasContent = true;

            BenchmarkPanel benchmarkPanel = BenchmarkComboBoxBuilder.init(localEditorFactory).get(panelContext.getMoAccess(), localSelectionHandler);
            benchmarkCombo = benchmarkPanel.getCombo();
            // Only SELECTED events act: the BENCH_ID of the last ATTR instrument selected in the
            // local handler is set in moSet to the chosen benchmark's BENCH_ID, or to null when
            // the combo has no selected item; nothing is written when no instrument is selected.
            benchmarkCombo.addItemListener(benchmarkComboEvent -> {
                if (benchmarkComboEvent.getStateChange() == ItemEvent.SELECTED) {
                    JMoFilterableCombo source = (JMoFilterableCombo) benchmarkComboEvent.getSource();

                    Optional<ManagedObject> benchMarkMoPossibleNullable = Optional.ofNullable(source.getSelectedItem());
                    Optional<ManagedObject> selectedInstrumentMoOptional = Optional.ofNullable(localSelectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE));
                    selectedInstrumentMoOptional.ifPresent(selectedAttrInstrumentMo ->
                            moSet.update(selectedAttrInstrumentMo.getKey(),
                                    ATTRInstrumentType.BENCH_ID,
                                    benchMarkMoPossibleNullable.<Integer>map(mo -> mo.get(BenchmarkType.BENCH_ID)).orElse(null)));
                }
            });

            // The minimum text box size is set at the start of this layout and not reset within
            // it.
            builder.setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(ATRResource.getString("InstrCarac.underlying.share"), localEditorFactory.getJMoLabel(PortfolioShareClassType.NAME))
                    .add(createShareFrameButton())
                    .add(panelContext.getDescriptionHandler().getName(ATTRInstrumentType.BENCH_ID), benchmarkPanel)
                    .resizeAllComboBox(220)
            ;

        }

        /**
         * Only the underlying label and component followed by one blank cell, with the underlying
         * pre-selected from the instrument.
         */
        @Override
        public void visitTracker() {
            hasContent = true;

            underlyingPanel = createInstrumentUnderlyingPanel();
            builder
                    .add(underlyingPanel.getUnderlyingLabel(), underlyingPanel.getUnderlyingComponent()).insertBlank()
                    .resizeAllComboBox(220);
            underlyingPanel.setSelectedUnderLyingInstrument(attrInstrumentMo);

        }


        @Override
        public void visitEquityOption() {
            visitOption();
        }

        /**
         * Four rows: maturity date with currency, issue date with face value, settlement date with
         * the underlying over 2 cells and its button, maturity class with the offset link text
         * over 2 cells, its shortcut button and glue.
         */
        private void visitFuture() {
            hasContent = true;

            offsetLinkedPanel = createOffsetLinkedPanel();
            underlyingPanel = createInstrumentUnderlyingPanel();

            builder.add(localEditorFactory, ATTRInstrumentType.MATURITY_DATE)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE_CUR_ID)
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.ISSUE_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(localEditorFactory, ATTRInstrumentType.SETTLEMENT_DATE)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(underlyingPanel.getUnderlyingLabel(), underlyingPanel.getUnderlyingComponent(), 2).resetDefaultMinSizeForTextBox().add(underlyingPanel.getUnderInstrButton()).newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())).add(getMaturityTypogenValueFieldEditor(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(offsetLinkedPanel.getLabelString(), offsetLinkedPanel.getTextField(), 2).resetDefaultMinSizeForTextBox().add(offsetLinkedPanel.getShortCutButton(), 1).insertGlue()
                    .resizeAllComboBox(220)
            ;
        }

        /**
         * Maturity and issue dates are excluded from auto resize; dates, strike and maturity class
         * span 2 cells, and the last row holds the underlying and the offset link, each 1 cell
         * wide with its button.
         */
        private void visitOption() {
            hasContent = true;

            offsetLinkedPanel = createOffsetLinkedPanel();
            underlyingPanel = createInstrumentUnderlyingPanel();

            builder.excludeOfAutoResize(true)
                    .add(localEditorFactory, ATTRInstrumentType.MATURITY_DATE, false, 2).excludeOfAutoResize(false).add(localEditorFactory, ATTRInstrumentType.OPTION_TYPE)
                    .newRow()
                    .excludeOfAutoResize(true).add(localEditorFactory, ATTRInstrumentType.ISSUE_DATE, false, 2).excludeOfAutoResize(false)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.STRIKE_PRICE, false, 2).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .add(getTypogenLabel(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())).add(getMaturityTypogenValueFieldEditor(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()), 2)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(localEditorFactory, ATTRInstrumentType.FACE_VALUE).resetDefaultMinSizeForTextBox()
                    .newRow()
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(underlyingPanel.getUnderlyingLabel(), underlyingPanel.getUnderlyingComponent(), 1).resetDefaultMinSizeForTextBox().add(underlyingPanel.getUnderInstrButton(), 1)
                    .setMinSizeForTextBox(InstrumentMainCharacPanel.SIZE_FOR_TEXT_BOX)
                    .add(offsetLinkedPanel.getLabelString(), offsetLinkedPanel.getTextField(), 1).resetDefaultMinSizeForTextBox().add(offsetLinkedPanel.getShortCutButton(), 1).insertGlue()
                    .resizeAllComboBox(220)
            ;
        }

        /**
         * No-op unless a future or option layout created the offset link panel.
         */
        private void setLinkedInstrument(ManagedObject attrInstrumentMo) {
            if (offsetLinkedPanel != null) {
                offsetLinkedPanel.setLinkedInstrument(attrInstrumentMo);
            }
        }

        /**
         * No-op unless the layout that ran created an underlying panel.
         */
        private void setLinkedUnderlyingInstrument(ManagedObject attrInstrumentMo) {
            if (underlyingPanel != null) {
                underlyingPanel.loadInstrumentLinkUnderLying(attrInstrumentMo);
            }
        }

        /**
         * No-op unless visitMutualFund created the combo.
         */
        private void setBenchmarkComboSelection(ManagedObject benchmarkMo) {
            if (benchmarkCombo != null) {
                benchmarkCombo.setSelectedItem(benchmarkMo);
            }
        }

        /**
         * A null derivative, from an empty query in get, leaves both text fields blank.
         */
        private void setDerivativeInstrumentId(ManagedObject derivativeInstrMo) {
            if (derivativeInstrMo == null) {
                return;
            }

            // The id is shown in its string form; both fields are read-only, so only this call
            // sets their text.
            derivativeIdTextField.setText(derivativeInstrMo.get(ATTRInstrumentType.ID).toString());
            derivativeNameTextField.setText(derivativeInstrMo.get(ATTRInstrumentType.NAME));
        }


        /**
         * The functor reads the local handler each time the action asks, so it sees the portfolio
         * and share class that get selected; with no share class selected the share id is null.
         */
        private JMoFrameButton createShareFrameButton() {
            PortfolioSharesAction portfolioSharesAction = new PortfolioSharesAction(panelContext.getMoAccess(), new PortfolioSharesAction.PortfolioSharesFunctor() {
                @Override
                public ManagedObject getPortfolioMo() {
                    return localSelectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                }

                @Override
                public Integer getPortfShareId() {
                    ManagedObject portfShareMo = localSelectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
                    if (portfShareMo == null) {
                        return null;
                    }

                    return portfShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
                }
            }, false);
            // Blanks the action's NAME value.
            portfolioSharesAction.putValue(PortfolioSharesAction.NAME, "");
            // The button is tied to PortfolioType and to the local handler, where get puts the
            // instrument's portfolio.
            JMoFrameButton shareFrameButton = new JMoFrameButton(portfolioSharesAction, PortfolioType.INSTANCE, localSelectionHandler);
            shareFrameButton.setName("openPortfShareBtn");
            return shareFrameButton;
        }

        /**
         * The link works on INSTRUMENT_OFFSET_ID, the same field get queries to find the
         * derivative instrument.
         */
        private LinkedInstrumentPanelManager createOffsetLinkedPanel() {
            return LinkedInstrumentPanelManager.init(panelContext)
                    .create(ATTRInstrumentType.INSTRUMENT_OFFSET_ID, "offsetTextField", "InstrumentsOffset.title", "SelectedOffset", "InstrumentsOffset", true);
        }

        /**
         * The label text is the stringified typogen type; the type id is kept in the label so a
         * link press passes it to processFreeTypoLinkPressed.
         */
        private JHyperLinkLabel getTypogenLabel(Integer typogenTypeId) {
            ManagedObject typogenMo = getTypogenMo(typogenTypeId);
            return new JHyperLinkLabel(TTypogenTypeType.ID, typogenStringifier.toString(typogenMo, moSet), typogenTypeId, labelHyperLinkFunctor);
        }

        /**
         * Each call builds a new underlying panel for the chosen instrument type on the shared
         * local editor factory.
         */
        private InstrumentUnderlyingPanelManager createInstrumentUnderlyingPanel() {
            return InstrumentUnderlyingPanelManager.init(panelContext).create(instrumentTypeMo, localEditorFactory);
        }

        /**
         * Editor for the field of the in-memory typogen record that the manager maps to this type
         * id, given a fixed component name.
         */
        @NotNull
        private JComponent getTypogenFieldEditor(String editorName, Integer typogenTypeId) {
            JComponent editor = localEditorFactory.getEditor(typogenTypeManager.getField(typogenTypeId), true, true);
            editor.setName(editorName);
            return editor;
        }

        @NotNull
        private JComponent getMaturityTypogenValueFieldEditor(Integer typogenTypeId) {
            // Combo of typogen values filtered to the given type id; disabled, so it only displays
            // the value.
            JMoComboBox editor = localEditorFactory.getSelectionComboBox(TTypogenValueType.ID, new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId), true, SelectionChange.NULL);
            editor.setEnabled(false);
            editor.setName(MATURITY_CLASS_COMBO_BOX);
            // Value id held by the in-memory record for this type; null when the instrument had no
            // open row, which leaves the combo unselected.
            Integer instrumentTypogenValueId = (Integer) inMemoryTypogenMo.get(typogenTypeManager.getField(typogenTypeId));
            if (instrumentTypogenValueId !=null) {
                // The value record is found by its two-part key; for type T holding value 7, the
                // combo selects the value keyed by (T, 7).
                ManagedObject typogenValueMo = moSet.findMo(KeyBuilder.init(TTypogenValueType.INSTANCE)
                        .set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId)
                        .set(TTypogenValueType.ID, instrumentTypogenValueId).getKey());
                editor.setSelectedItem(typogenValueMo);
            }
            return editor;
        }
    }
}
