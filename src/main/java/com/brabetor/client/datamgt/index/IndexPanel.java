/*
 * Swing panel that edits one composite index: it shows an index's fields in widgets and builds a
 * new CompositeIndex from what the user entered. The constructor loads all reference data once
 * into a shared MoSet: cached typologies, a batch of queries, fixed initial MOs, and producers
 * from a typology web service. Every selection combo is built from that set, and the widgets are
 * laid out in a main tab and a user tab. The class and composition combos rebuild a "specific"
 * section whose rows depend on both selections, and listeners keep hedging, index filtering,
 * dividend cap and exchange-rate widgets mutually consistent. setCompositeIndexData,
 * getCompositeIndexData, isValidate, setEditable and resetUI are the outside entry points, and the
 * nested SecurityLevelPanel adds exchange-rate and composition-copy options for security-level
 * indices.
 */
package com.brabetor.client.datamgt.index;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.datamgt.WSDataMgtProxyFactory;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.framework.baas.client.TechEntityCellRenderer;
import com.brabetor.gui.GUIComboBox;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.Validatable;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.datamgt.ws.IndexService;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.TIndexLevelCopyFieldType;
import com.brabetor.metamodel.index.TIndexLevelMethodologyType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCalendarTypeType;
import com.brabetor.metamodel.typology.TCountryLgType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.THedgeMethodLgType;
import com.brabetor.metamodel.typology.THedgeMethodType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.metamodel.typology.TIndexProducersType;
import com.brabetor.metamodel.typology.TIndexWeightedTypeLgType;
import com.brabetor.metamodel.typology.TIndexWeightedTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TCECalculationMethodType;
import com.brabetor.metamodel.typology.internaltypology.THedgeCapitalType;
import com.brabetor.metamodel.typology.internaltypology.THedgeWeightCalculationMethodType;
import com.brabetor.metamodel.typology.internaltypology.TIndexFilteredMethodType;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;
import com.brabetor.model.commons.AbstractTypology;
import com.brabetor.model.drim.CompositeIndex;
import com.brabetor.model.drim.typology.TFrequency;
import com.brabetor.model.drim.typology.THedgeMethod;
import com.brabetor.model.drim.typology.TIndexClass;
import com.brabetor.model.drim.typology.TIndexProducers;
import com.brabetor.model.drim.typology.TIndexType;
import com.brabetor.model.drim.typology.TIndexWeightedType;
import com.brabetor.model.tech.TechEntity;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Panneau de gestion des Indices : cree un IndexPanel contenant les donnees d'un index selectionne
 * il permet egalement de creer de nouveaux Indices
 *
 */
public class IndexPanel extends JPanel implements Validatable {

    /**
     * Both values are positions in typeCompoCombo, not stored values: buildSpecificPanel compares
     * the selected index with them, and getCompositeIndexData stores index minus one, so security
     * level is saved as 0 and total index level as 1. Position 0 means no composition level and
     * removes the specific section.
     */
    private static final int SECURITY_LEVEL = 1;
    private static final int TOTAL_INDEX_LEVEL = 2;

    /**
     * Position given to exchangeRatesCombo by SecurityLevelPanel.resetUI; the same combo position
     * is what setCompositeIndexWithUI stores as the currency source, so position and stored value
     * are the same number.
     */
    private static final int EXCHANGE_RATE_DEFAULT = CompositeIndexType.STANDARD_EXCHANGE_RATES;

    /**
     * These two differ in kind: WEIGHTING_SOURCE_DEFAULT is compared with a weighted-type id when
     * an underlying index is chosen, while WEIGHTING_SOURCE_WEIGHTS_COMBO_INDEX is a position in
     * weightedTypeCombo, set whenever class or composition changes.
     */
    private static final int WEIGHTING_SOURCE_DEFAULT = 1;
    private static final int WEIGHTING_SOURCE_WEIGHTS_COMBO_INDEX = 2;

    /**
     * Named false values that SecurityLevelPanel.resetUI passes to setSelected so the recompute
     * and copy-composition checkboxes start cleared.
     */
    private static final boolean NOT_RECOMPUTE_LEVEL = false;
    private static final boolean NOT_COPY_COMPO = false;
    private static final boolean NOT_COPY_LEVEL = false;

    /**
     * Passed as the null-allowed argument of editorFactory.getSelectionComboBox; combos built with
     * NULL_ALLOWED can hold no selection, which getCompositeIndexData maps to a null field.
     */
    private static final boolean NULL_ALLOWED = true;
    private static final boolean NULL_NOT_ALLOWED = false;

    /**
     * Turns a typogen type MO into display text; createSharedCategoryLabel uses it to title the
     * five shared-category combos.
     */
    private final MoStringifier typogenStringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);

    private JTabbedPane tabbedPane;

    private JPanel mainCaracPane;
    /**
     * Set by setCompositeIndexData to a fresh object holding only the loaded index's id;
     * getCompositeIndexData copies that id into each object it builds, and leaves the id unset
     * while this field is null.
     */
    private CompositeIndex compositeIndex;

    private GUIComboBox typeClassCombo;
    private GUIComboBox typeCompoCombo;
    private GUIComboBox typeTypeCombo;

    private JMoLabel indexIdLabel;
    private GUITextField indexNameField;
    private GUITextField indexCodeField;
    private GUITextField indexExtNameField;
    private GUITextField indexExtCodeField;

    private GUIComboBox producerCombo;
    private JMoComboBox dataProviderCombo;
    private GUIComboBox entityCombo;
    private JMoComboBox currencyCombo;
    private GUIDateComboBox creationDateField;
    private GUIDateComboBox closeDateField;
    private GUINumericField dataSupplyDelayField;
    private SecurityLevelPanel securityLevelPanel;
    private GUIComboBox ceCalculationMethodCombo;

    private GUIComboBox compoFrequencyCombo;
    private JMoComboBox calcSettingCombo;
    private GUIComboBox dividendCapCombo;
    private GUIComboBox weightedTypeCombo;

    private GUIDateComboBox firstCompoDateField;
    private GUIDateComboBox firstQuoteDateField;

    private JMoComboBox monMethodCombo;

    /**
     * The section currently in the CENTER of mainCaracPane; rebuildSpecificPanel and
     * removeSpecificPanel need this reference to take the old section out before a new one is
     * added.
     */
    private JPanel buildSpecificPanel;
    // remember previous selectedIndex for compo combo
    private int previousSelectedIndexClassId;

    private GUIComboBox flowMethodCombo;
    private JCheckBox hedgeCheckBox;
    private JCheckBox hedgeReconcileReturnsCheckBox;

    private GUIComboBox methodHedgeCombo;
    private JMoComboBox capitalHedgeCombo;
    private GUINumericField ratioHedgeField;

    private JMoComboBox hedgeWeightCalculMethodCombo;
    private GUIComboBox indexFilteringCombo;
    private JMoComboBox underlyingIndexCombo;
    private JMoComboBox segmentInclusiveCombo;
    private JMoComboBox segmentExclusiveCombo;
    private JMoComboBox calendarCombo;

    private GUIDateComboBox freeDate1Field;
    private GUIDateComboBox freeDate2Field;
    private GUIDateComboBox freeDate3Field;

    private GUINumericField freeNum1Field;
    private GUINumericField freeNum2Field;
    private GUINumericField freeNum3Field;

    private GUITextField freeCarac1Field;
    private GUITextField freeCarac2Field;
    private GUITextField freeCarac3Field;
    private GUITextField freeCarac4Field;
    private GUITextField freeCarac5Field;

    private GUIComboBox proxyIndexCombo;
    private JMoComboBox freeTypo1Combo;
    private JMoComboBox freeTypoValue1Combo;
    private JMoComboBox freeTypoValue2Combo;
    private JMoComboBox freeTypo2Combo;
    private JMoComboBox freeTypoValue3Combo;
    private JMoComboBox freeTypo3Combo;

    private JMoComboBox sharedCategory1Combo;
    private JMoComboBox sharedCategory2Combo;
    private JMoComboBox sharedCategory3Combo;
    private JMoComboBox sharedCategory4Combo;
    private JMoComboBox sharedCategory5Combo;

    /**
     * Last value passed to setEditable; setCompositeIndexData reads it when deciding whether the
     * class, composition and type combos stay enabled.
     */
    private boolean editable = true;

    /**
     * Fixed at construction and ANDed into most enable decisions, so listeners that re-enable
     * widgets keep them disabled for a read-only user.
     */
    private final boolean isRightReadOnly;

    private final MoAccess moAccess;
    /**
     * Reference data shared with editorFactory and SecurityLevelPanel and used for every id-to-MO
     * lookup; loadInstrumentRef later replaces its instrument-reference part for the index being
     * shown.
     */
    private MoSet moSet;
    /**
     * Filled in loadData from the typology web service; setCompositeIndexData maps the stored
     * producer id to the combo item through it, and a missing id gives a null selection.
     */
    private final Map<Integer, TIndexProducers> indexProducerById = new HashMap<>();
    private final ComponentFactory componentFactory;
    private JMoEditorFactory editorFactory;
    private final MoDescriptionHandler descriptionHandler;
    private JCheckBox copyLevelCheckBox;
    private JMoComboBox copyLevelFieldCombo;
    private JMoComboBox copyLevelIndexSourceCombo;
    private AlertLabel defaultSettingAlertLabel;

    private JMoLabel instrumentNameLabel;
    private JMoLabel instrumentCodLabel;

    /**
     * One instance is registered on indexFilteringCombo, underlyingIndexCombo and currencyCombo.
     * Keeping it in a field lets createUnderlyingIndexListener remove it from currencyCombo, which
     * is created once, before adding it again each time the filtering combos are rebuilt. The
     * argument is whether the event that fired is a SELECTED event.
     */
    private final ItemListener indexFilteringCurrencyListener = e -> enableExchangeRatesCombo(e.getStateChange() == ItemEvent.SELECTED);
    /**
     * Kept in a field so initListeners can remove and re-add the same instance on each rebuild of
     * the equity section; it passes true and lets setDividendCapComboEnabled decide the final
     * state.
     */
    private final ItemListener ceCalculationMethodListener = e -> setDividendCapComboEnabled(true);

    /**
     * Constructeur du panneau Indice.
     */
    public IndexPanel(MoAccess moAccess, ComponentFactory componentFactory, boolean isRightReadOnly) {
        this.componentFactory = componentFactory;
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.isRightReadOnly = isRightReadOnly;
        // loadData must run first: createLayout builds the JMoEditorFactory over moSet, and every
        // selection combo takes its items from that set. Listeners come last, once every component
        // exists.
        loadData();
        createLayout();
        initiListener();
    }

    /**
     * On each resize of this panel, the dialog that contains it, if any, is made non-resizable;
     * the first layout of the dialog triggers this.
     */
    private void initiListener() {
        ComponentListener componentListener = new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                Window w = SwingUtilities.getWindowAncestor(IndexPanel.this);
                if (w instanceof JDialog) {
                    ((JDialog) w).setResizable(false);
                }
            }
        };

        removeComponentListener(componentListener);
        addComponentListener(componentListener);
    }

    /**
     * Public entry point that wraps setCompositeIndexData so that any exception raised while
     * filling the widgets is shown in an ExceptionDialog instead of reaching the caller.
     */
    public void initialisePanelWithNewIndex(CompositeIndex loadedIndex) {
        try {
            setCompositeIndexData(loadedIndex);
        } catch (Exception throwable) {
            ExceptionDialog.showException(throwable);
        }
    }

    /**
     * Builds one localized MoSet in four layers: cached typologies, a batch of queries, fixed
     * initial MOs of four internal typologies, and then getMoSet. The queries fetch typogen types,
     * labels and values limited to the aggregated-portfolio-category and index entity types,
     * filtering-axis segments with names, calendars whose type has HOLIDAYS_DAYS false, a filtered
     * set of calc settings, and a column projection of every composite index.
     */
    private void loadData() {
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(
                moAccess.getFromCache(TIndexProducersType.INSTANCE, TFrequencyType.INSTANCE,
                        TFrequencyLgType.INSTANCE, TIndexWeightedTypeType.INSTANCE, TIndexWeightedTypeLgType.INSTANCE,
                        TCountryType.INSTANCE, TCountryLgType.INSTANCE, TDataProviderType.INSTANCE,
                        THedgeMethodType.INSTANCE, THedgeMethodLgType.INSTANCE,
                        TInstrumentTypeType.INSTANCE, TInstrumentTypeLgType.INSTANCE,
                        TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE))
                .addAll(moAccess.runQueries(moAccess
                        .startQuery(TTypogenTypeType.INSTANCE,
                                Constraints.or(Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.AGGREGATED_PTF_CATEGORY),
                                        Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INDEX)))
                        .selectAll(),
                        moAccess.startQuery(TTypogenTypeLgType.INSTANCE,
                                        Constraints.and(Constraints.equal(TTypogenTypeLgType.ID, TTypogenTypeType.ID),
                                                Constraints.or(Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.AGGREGATED_PTF_CATEGORY),
                                                        Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INDEX))))
                                .selectAll(),
                        moAccess.startQuery(TTypogenValueType.INSTANCE,
                                        Constraints.and(Constraints.equal(TTypogenValueType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                                                Constraints.or(Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.AGGREGATED_PTF_CATEGORY),
                                                        Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INDEX))))
                                .selectAll(),
                        moAccess.startQuery(TTypogenValueLgType.INSTANCE,
                                        Constraints.and(
                                                Constraints.equal(TTypogenValueLgType.TYPOGEN_VALUE_ID, TTypogenValueType.ID),
                                                Constraints.equal(TTypogenValueType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                                                Constraints.or(
                                                        Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.AGGREGATED_PTF_CATEGORY),
                                                        Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INDEX))))
                                .selectAll(),
                        moAccess.startQuery(UdSegmentType.INSTANCE,
                                        Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.MO_FILTERING_AXIS.get(TSegmentTypeType.ID)))
                                .select(UdSegmentType.EXT_NAME),
                        moAccess.startQuery(UdSegmentLgType.INSTANCE,
                                        Constraints.and(
                                                Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
                                                Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.MO_FILTERING_AXIS.get(TSegmentTypeType.ID))))
                                .select(UdSegmentLgType.NAME),
                        moAccess.startQuery(CalendarType.INSTANCE,
                                        Constraints.and(
                                                Constraints.equal(CalendarType.CALENDAR_TYPE_ID, TCalendarTypeType.CALENDAR_TYPE_ID),
                                                Constraints.equal(TCalendarTypeType.HOLIDAYS_DAYS, Boolean.FALSE)))
                                .selectAll(),
                                moAccess.startQuery(CompositeIndexType.INSTANCE)
                                        .select(CompositeIndexType.ID)
                                        .select(CompositeIndexType.INDEX_CLASS_ID)
                                        .select(CompositeIndexType.INDEX_TYPE_ID)
                                        .select(CompositeIndexType.INDEX_NAME)
                                        .select(CompositeIndexType.INDEX_CODE)
                                        .select(CompositeIndexType.FIRST_PRICE_DATE)
                                        .select(CompositeIndexType.FIRST_COMPO_DATE)
                                        .select(CompositeIndexType.CE_METHOD_TYPE_ID)
                                        .select(CompositeIndexType.FREQUENCY_ID)
                                        .select(CompositeIndexType.CURRENCY_ID)
                                        .select(CompositeIndexType.FLOW_METHOD)
                                        .select(CompositeIndexType.WEIGHTED_TYPE_ID)
                                        .select(CompositeIndexType.DIVIDEND_CAP)
                                        .select(CompositeIndexType.IDX_COMPO_SRC_ID)
                                        .select(CompositeIndexType.INDEX_FLAG_COMPO)
                                        .select(CompositeIndexType.HEDGE)
                                        .select(CompositeIndexType.UNDERLYING_INDEX_ID)
                                        .select(CompositeIndexType.COPY_LEVEL)
                                        .select(CompositeIndexType.IDX_LEVEL_SRC_ID)
                                        .select(CompositeIndexType.COPY_LEVEL_FIELD_ID)
                                        .select(CompositeIndexType.INSTRUMENT_REF_ID),
                                moAccess.startQuery(CalcSettingType.INSTANCE,
                                                Constraints.or(
                                                        Constraints.equal(CalcSettingType.SETTING_TYPE, 3),
                                                        Constraints.equal(CalcSettingType.ID, -1))
                                        ).select(CalcSettingType.NAME)
                ))
                .addAll(THedgeCapitalType.INSTANCE.getInitialMos())
                .addAll(THedgeWeightCalculationMethodType.INSTANCE.getInitialMos())
                .addAll(TIndexLevelMethodologyType.INSTANCE.getInitialMos())
                .addAll(TIndexLevelCopyFieldType.INSTANCE.getInitialMos())
                .getMoSet();

        // Producers come from a separate typology service in the user's language. On failure the
        // dialog is shown and the map stays empty, so setCompositeIndexData then selects null in
        // producerCombo.
        try {
            String language = moAccess.getLocale().getLanguage();
            List<AbstractTypology> list = WSDataMgtProxyFactory.getTypoService().getAllTypologiesWithLg(TIndexProducers.class.getName(), language);
            for (AbstractTypology indexProducer : list) {
                indexProducerById.put(indexProducer.getId(), (TIndexProducers) indexProducer);
            }
        } catch (Exception e) {
            ExceptionDialog.showException(e);
        }
    }

    /**
     * Creates the widgets that the specific sections place, once, so their values survive each
     * rebuild of the section. typeClassCombo must already exist because the dividend cap combo is
     * built for its current class. Hedge widgets start disabled because the hedge checkbox starts
     * unchecked.
     */
    private void createSpecificComponents() {
        createDividendCapComboBox((TIndexClass) typeClassCombo.getSelectedItem());
        firstQuoteDateField = ComponentFactory.createDateComboBox();

        instrumentNameLabel = editorFactory.getJMoLabel(ATTRInstrRefType.NAME);
        instrumentCodLabel = editorFactory.getJMoLabel(ATTRInstrRefType.CODE);

        proxyIndexCombo = ComponentFactory.createProxyIndexComboBox();

        ceCalculationMethodCombo = ComponentFactory.createCeCalculationMethodComboBox();
        weightedTypeCombo = componentFactory.createWeightedTypeComboBox();
        weightedTypeCombo.setName("weightedTypeCombo");
        firstCompoDateField = ComponentFactory.createDateComboBox();
        monMethodCombo = editorFactory.getSelectionComboBox(TIndexLevelMethodologyType.EXT_CODE, MoFilter.ALL, NULL_NOT_ALLOWED, SelectionChange.NULL);
        flowMethodCombo = ComponentFactory.createFlowMethodComboBox();
        createHedgeComponents();
        setEnableHegdeComponents(false);
    }

    /**
     * Replaces dividendCapCombo with a new combo whose items depend on the index class;
     * typeClassListener calls this when the class becomes equity or fixed income and rebuilds the
     * section afterwards, so the new combo is the one laid out. The listener keeps the cap equal
     * to the chosen underlying index's cap.
     */
    private void createDividendCapComboBox(TIndexClass indexClass) {
        dividendCapCombo = ComponentFactory.createDividendCapComboBox(indexClass);
        dividendCapCombo.addActionListener((evt) -> {
            if (underlyingIndexCombo != null && dividendCapCombo != null) {
                ManagedObject underlyingIndexMo = (ManagedObject) underlyingIndexCombo.getSelectedItem();
                Integer underlyingDividendCap = underlyingIndexMo != null ? underlyingIndexMo.get(CompositeIndexType.DIVIDEND_CAP) : null;

                // Both operands are compared as ints after unboxing. With nothing selected,
                // getSelectedDividendCap gives -1, so an underlying cap of 0 forces the combo to
                // position 1.
                if (underlyingDividendCap != null && underlyingDividendCap != getSelectedDividendCap()) {
                    JOptionPane.showMessageDialog(this, //
                            ATRResource.getString("dialog.msg.differentReinvestmentType"), //
                            ATRResource.getString("dialog.msg.differentReinvestmentType.title"), //
                            JOptionPane.WARNING_MESSAGE);
                    // A stored cap v sits at combo position v+1. After this call
                    // getSelectedDividendCap returns the underlying cap, so if the listener fires
                    // again the values match and no second dialog appears.
                    dividendCapCombo.setSelectedIndex(underlyingDividendCap + 1);
                }
            }
        });
    }

    /**
     * Maps the combo position to a stored cap by subtracting one: position 3 gives 2 and position
     * 0 gives -1, the same value as no selection, so both are saved as -1.
     */
    private int getSelectedDividendCap() {
        if (dividendCapCombo.getSelectedIndex() == -1) {
            return -1;
        } else {
            return dividendCapCombo.getSelectedIndex() - 1;
        }
    }

    /**
     * Order matters only for fields, since typeClassListener uses typeCompoCombo and typeTypeCombo
     * when it fires, which happens after all three exist.
     */
    private void createTypeComponents() {
        createTypeClassCombo();
        createTypeCompoCombo();
        createTypeTypeCombo();
    }

    /**
     * Creates the label that tells the user a default configuration applies; it is shown while the
     * combo has no selection. It starts hidden and changes only on action events, and
     * buildGeneralInfosPanel places it, so this must run before that layout.
     */
    private void addAlertLabel(final JMoComboBox comboBox) {
        defaultSettingAlertLabel = new AlertLabel();
        defaultSettingAlertLabel.info(ATRResource.getString("default.config.alertLabel"));
        defaultSettingAlertLabel.setVisible(false);

        comboBox.addActionListener((e) -> {
            Object selectedItem = comboBox.getSelectedItem();
            if (selectedItem == null) {
                defaultSettingAlertLabel.setVisible(true);
            } else {
                defaultSettingAlertLabel.setVisible(false);
            }
        });
    }

    /**
     * Creates the general-section widgets. createProducerComboBox receives the current
     * producerCombo, null on this first call, and its result replaces the field; typeClassListener
     * calls it again on each class change. The currency combo lists main currencies for the cached
     * valuation points, shows ISO codes only and allows no selection.
     */
    private void createGeneralComponents() {
        indexIdLabel = editorFactory.getJMoLabel(CompositeIndexType.ID);
        indexNameField = new GUITextField(CompositeIndexType.INDEX_NAME, moAccess);
        indexCodeField = new GUITextField(CompositeIndexType.INDEX_CODE, moAccess);
        indexCodeField.setName("indexCodeField");
        indexExtNameField = new GUITextField(CompositeIndexType.INDEX_EXT_NAME, moAccess);
        indexExtCodeField = new GUITextField(CompositeIndexType.INDEX_EXT_CODE, moAccess);

        producerCombo = componentFactory.createProducerComboBox(producerCombo);
        dataProviderCombo = editorFactory.getSelectionComboBox(TDataProviderType.EXT_NAME,
                TDataProviderType.getNotSourceSettingMoFilter(), NULL_ALLOWED, SelectionChange.NULL);
        dataProviderCombo.setName("dataProviderCombo");
        entityCombo = componentFactory.createEntityComboBox();
        entityCombo.setRenderer(new TechEntityCellRenderer());
        entityCombo.setName("entityCombo");
        currencyCombo = CurrencyComboBuilder.init(editorFactory)
                .withFilter(new MainCurrencyMoFilter(new MoList(moAccess.getFromCache(TValuationPointType.INSTANCE))))
                .withIsoCodeOnlyStringifier()
                .withNullAllowed()
                .getSelectionComboBox();
        creationDateField = ComponentFactory.createDateComboBox();
        compoFrequencyCombo = componentFactory.createCompoFrequencyComboBox(moSet);
        compoFrequencyCombo.setName("frequencyCombo");
        calcSettingCombo = editorFactory.getSelectionComboBox(CalcSettingType.ID, MoFilter.ALL, NULL_ALLOWED, SelectionChange.NULL);
        calcSettingCombo.setName("calcSettingCombo");
        addAlertLabel(calcSettingCombo);
        closeDateField = ComponentFactory.createDateComboBox();
        calendarCombo = editorFactory.getSelectionComboBox(CalendarType.CALENDAR_NAME, MoFilter.ALL, NULL_ALLOWED, SelectionChange.NULL);
        dataSupplyDelayField = new GUINumericField(2);
    }

    /**
     * The composition combo starts disabled and is enabled by typeClassListener for equity and
     * fixed income. Each non-null selection rebuilds the specific section and resets weighting, so
     * setCompositeIndexData must restore the weighted type after selecting the composition.
     */
    private void createTypeCompoCombo() {
        typeCompoCombo = ComponentFactory.createTypeCompoComboBox();
        typeCompoCombo.setName("typeCompoCombo");
        typeCompoCombo.setEnabled(false);
        //-------------------------------------
        // Listeners
        //-------------------------------------
        ActionListener typeCompoListener = (evt) -> {
            if (typeCompoCombo.getSelectedItem() != null) {
                rebuildSpecificPanel();
                weightedTypeCombo.setSelectedIndex(WEIGHTING_SOURCE_WEIGHTS_COMBO_INDEX);
            }
        };
        typeCompoCombo.removeActionListener(typeCompoListener);
        typeCompoCombo.addActionListener(typeCompoListener);
    }

    /**
     * Builds the class combo. Its listener sets composition, type and hedge-capital rules for the
     * chosen class, resets weighting, rebuilds the producer combo and the specific section.
     */
    private void createTypeClassCombo() {
        typeClassCombo = componentFactory.createTypeClassComboBox();
        typeClassCombo.setName("typeClassCombo");
        //-------------------------------------
        // Listeners
        //-------------------------------------
        ActionListener typeClassListener = (e) -> {
            typeTypeCombo.setEnabled(true);
            if (typeClassCombo.getSelectedItem() != null) {
                TIndexClass indexClass = (TIndexClass) typeClassCombo.getSelectedItem();
                Integer indexClassId = indexClass.getId();
                // Si index MONETAIRE ou PEER_GROUP
                if (TIndexClassType.MONEY_MARKET_ID.equals(indexClassId)
                        || TIndexClassType.PEER_GROUP_ID.equals(indexClassId)) {
                    previousSelectedIndexClassId = typeCompoCombo.getSelectedIndex();
                    typeCompoCombo.setSelectedIndex(TOTAL_INDEX_LEVEL);
                    typeCompoCombo.setEnabled(false);
                    // Si index indefini
                } else if (TIndexClassType.UNDEFINED_ID.equals(indexClassId)) {
                    typeCompoCombo.setSelectedIndex(0);
                    typeCompoCombo.setEnabled(false);
                    typeTypeCombo.setSelectedIndex(0);
                    typeTypeCombo.setEnabled(false);
                } else if (TIndexClassType.EQUITY_ID.equals(indexClassId)) {
                    capitalHedgeCombo.setEnabled(false);
                    capitalHedgeCombo.setSelectedItem(THedgeCapitalType.MO_INITIAL_CAPITAL);
                    typeCompoCombo.setSelectedIndex(previousSelectedIndexClassId);
                    typeCompoCombo.setEnabled(true);
                    createDividendCapComboBox(indexClass);
                    dividendCapCombo.setEnabled(!isRightReadOnly);
                } else if (TIndexClassType.FIXED_INCOME_ID.equals(indexClassId)) {
                    capitalHedgeCombo.setEnabled(hedgeCheckBox.isSelected());
                    typeCompoCombo.setSelectedIndex(previousSelectedIndexClassId);
                    typeCompoCombo.setEnabled(true);
                    createDividendCapComboBox(indexClass);
                    dividendCapCombo.setEnabled(!isRightReadOnly);
                }
                weightedTypeCombo.setSelectedIndex(WEIGHTING_SOURCE_WEIGHTS_COMBO_INDEX);

            }

            // The section is rebuilt for every class event, including a null selection, so the new
            // dividendCapCombo and the forced composition are what end up laid out.
            producerCombo = componentFactory.createProducerComboBox(producerCombo);
            rebuildSpecificPanel();
        };
        typeClassCombo.removeActionListener(typeClassListener);
        typeClassCombo.addActionListener(typeClassListener);
    }

    private void createTypeTypeCombo() {
        typeTypeCombo = componentFactory.createTypeTypeComboBox();
        typeTypeCombo.setName("typeTypeCombo");
        typeTypeCombo.setEnabled(true);
    }

    /**
     * Combo of the typogen values that belong to one typogen type; no selection is allowed.
     */
    private JMoComboBox createSharedComboBox(Integer typogenTypeId) {
        return editorFactory.getSelectionComboBox(TTypogenValueType.ID, new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId), NULL_ALLOWED, SelectionChange.NULL);
    }

    /**
     * Runs on every build of a security-level section, so the filtering, underlying and segment
     * combos are new each time and their earlier selections are dropped. The underlying filter
     * captures the class selected at this moment, which stays correct because any class change
     * rebuilds the section.
     */
    private void createIndexFilteringComponents() {
        indexFilteringCombo = ComponentFactory.createIndexFilteringMethodComboBox();
        indexFilteringCombo.setEnabled(!isRightReadOnly);
        indexFilteringCombo.addActionListener((evt) -> {
            // Position 0 means no filtering. Any other position turns filtering on, which switches
            // hedging off and disables the hedge checkbox, then applies the same underlying
            // dividend cap rule as the cap combo listener.
            if (indexFilteringCombo != null && indexFilteringCombo.getSelectedIndex() > 0) {
                setEnableIndexFilteringComponents(true);
                setEnableHegdeComponents(false);
                hedgeCheckBox.setEnabled(false);

                ManagedObject underlyingIndexMo = (ManagedObject) underlyingIndexCombo.getSelectedItem();
                if (underlyingIndexMo != null) {
                    Integer underlyingDividendCap = underlyingIndexMo.get(CompositeIndexType.DIVIDEND_CAP);
                    if (underlyingDividendCap != null && getSelectedDividendCap() != underlyingDividendCap) {
                        JOptionPane.showMessageDialog(this, //
                                ATRResource.getString("dialog.msg.differentReinvestmentType"), //
                                ATRResource.getString("dialog.msg.differentReinvestmentType.title"), //
                                JOptionPane.WARNING_MESSAGE);
                        dividendCapCombo.setSelectedIndex(underlyingDividendCap + 1);
                    }
                }
            } else {
                setEnableIndexFilteringComponents(false);
                setEnableHegdeComponents(hedgeCheckBox != null && hedgeCheckBox.isSelected() && !isRightReadOnly);
                hedgeCheckBox.setEnabled(true);

                // securityLevelPanel exists here because the filtering rows are only built in a
                // security-level section, where buildSpecificPanel creates SecurityLevelPanel
                // first.
                securityLevelPanel.exchangeRatesCombo.setEnabled(true);
            }
        });

        // UnderlyingIndexSelectionChange copies dates, frequency and flow method from the chosen
        // underlying index, after checking its dividend cap.
        underlyingIndexCombo = editorFactory.getSelectionComboBox(CompositeIndexType.UNDERLYING_INDEX_ID, getUnderlyingIndexFilter(),
                NULL_ALLOWED, new UnderlyingIndexSelectionChange());
        segmentInclusiveCombo = editorFactory.getSelectionComboBox(UdSegmentType.EXT_NAME, MoFilter.ALL, NULL_ALLOWED, SelectionChange.NULL);
        segmentExclusiveCombo = editorFactory.getSelectionComboBox(UdSegmentType.EXT_NAME, MoFilter.ALL, NULL_ALLOWED, SelectionChange.NULL);

        createUnderlyingIndexListener();
    }

    /**
     * Only currencyCombo can already hold the shared listener, since it outlives rebuilds; the
     * filtering and underlying combos were just created. Removing first keeps one registration
     * however many times the section is rebuilt.
     */
    private void createUnderlyingIndexListener() {
        currencyCombo.removeItemListener(indexFilteringCurrencyListener);

        indexFilteringCombo.addItemListener(indexFilteringCurrencyListener);
        underlyingIndexCombo.addItemListener(indexFilteringCurrencyListener);
        currencyCombo.addItemListener(indexFilteringCurrencyListener);
    }

    /**
     * Decides whether the exchange-rate choice is open. Read-only disables it. On a SELECTED event
     * with an underlying chosen, it is enabled only when the panel currency id equals the
     * underlying's CURRENCY_ID: underlying 5 and panel 7 disables it, and no panel currency
     * disables it. Every other case enables it.
     */
    private void enableExchangeRatesCombo(boolean isSelected) {
        if (securityLevelPanel != null) {
            if (isRightReadOnly) {
                securityLevelPanel.exchangeRatesCombo.setEnabled(false);
                return;
            }

            if (isSelected) {
                ManagedObject underlyingIndexMo = (ManagedObject) underlyingIndexCombo.getSelectedItem();
                if (underlyingIndexMo != null) {
                    ManagedObject currencyMo = (ManagedObject) currencyCombo.getSelectedItem();
                    boolean sameCurrency = currencyMo != null
                            && Utils.equals(underlyingIndexMo.get(CompositeIndexType.CURRENCY_ID), currencyMo.get(TCurrencyType.ID));
                    securityLevelPanel.exchangeRatesCombo.setEnabled(sameCurrency);
                    return;
                }
            }

            // A combo changing item fires DESELECTED for the old item and then SELECTED for the
            // new one, so the SELECTED pass decides the final state.
            securityLevelPanel.exchangeRatesCombo.setEnabled(true);
        }
    }

    /**
     * Filtering and the own-calculation inputs exclude each other: the underlying, inclusive and
     * exclusive segment combos follow the flag, while flow method, weighting, frequency, CE method
     * and dividend cap take its opposite, since selecting an underlying fills several of them.
     */
    private void setEnableIndexFilteringComponents(boolean enabled) {
        // Les composites de base
        underlyingIndexCombo.setEnabled(enabled && !isRightReadOnly);
        segmentInclusiveCombo.setEnabled(enabled && !isRightReadOnly);
        segmentExclusiveCombo.setEnabled(enabled && !isRightReadOnly);
        flowMethodCombo.setEnabled(!enabled && !isRightReadOnly);
        weightedTypeCombo.setEnabled(!enabled && !isRightReadOnly);
        compoFrequencyCombo.setEnabled(!enabled && !isRightReadOnly);
        ceCalculationMethodCombo.setEnabled(!enabled && !isRightReadOnly);
        // The dividend cap goes through setDividendCapComboEnabled, which ignores this value while
        // a filtering method is selected.
        setDividendCapComboEnabled(!enabled && !isRightReadOnly);
    }

    /**
     * Creates the hedge widgets. Checking hedge locks the filtering combo, turns filtering inputs
     * off and opens the hedge inputs; unchecking reopens the filtering combo and restores
     * filtering inputs from its current position.
     */
    private void createHedgeComponents() {
        hedgeCheckBox = componentFactory.createHedgeCheckBox();
        hedgeCheckBox.setEnabled(!isRightReadOnly);
        ItemListener hedgeItemListener = e -> {
            if (hedgeCheckBox != null && hedgeCheckBox.isSelected()) {
                indexFilteringCombo.setEnabled(false);
                setEnableIndexFilteringComponents(false);
                setEnableHegdeComponents(!isRightReadOnly);
            } else {
                indexFilteringCombo.setEnabled(true);
                boolean indexFilteringEnabled = indexFilteringCombo.getSelectedIndex() > 0;
                setEnableIndexFilteringComponents(indexFilteringEnabled);
                setEnableHegdeComponents(false);
            }
        };
        hedgeCheckBox.addItemListener(hedgeItemListener);

        hedgeReconcileReturnsCheckBox = componentFactory.createHedgeReconcileReturnsCheckBox();
        hedgeReconcileReturnsCheckBox.setEnabled(!isRightReadOnly);
        // Copy level is only offered when the index is hedged and returns are reconciled; the
        // field and source combos then depend on copy level as well, through setEnabledCopyLevel.
        hedgeReconcileReturnsCheckBox.addItemListener(e -> {
            copyLevelCheckBox.setEnabled(hedgeCheckBox.isSelected() && hedgeReconcileReturnsCheckBox.isSelected() && !isRightReadOnly);
            setEnabledCopyLevel();
        });

        // Built without a null choice, like the weight method, copy field and level source combos,
        // so these combos always offer a selectable item rather than an empty choice.
        capitalHedgeCombo = editorFactory.getSelectionComboBox(THedgeCapitalType.EXT_CODE, MoFilter.ALL, NULL_NOT_ALLOWED, SelectionChange.NULL);
        capitalHedgeCombo.setEnabled(!isRightReadOnly);

        methodHedgeCombo = componentFactory.createHedgeMethodComboBox();
        methodHedgeCombo.setEnabled(!isRightReadOnly);
        ratioHedgeField = new GUINumericField(10, 3);
        ratioHedgeField.setEnabled(!isRightReadOnly);
        hedgeWeightCalculMethodCombo = editorFactory.getSelectionComboBox(THedgeWeightCalculationMethodType.EXT_CODE, MoFilter.ALL, NULL_NOT_ALLOWED, SelectionChange.NULL);
        hedgeWeightCalculMethodCombo.setEnabled(!isRightReadOnly);

        copyLevelCheckBox = new JCheckBox();
        copyLevelCheckBox.setEnabled(hedgeCheckBox.isSelected() && hedgeReconcileReturnsCheckBox.isSelected() && !isRightReadOnly);
        copyLevelCheckBox.setName("copyLevelCheckBox");
        copyLevelFieldCombo = editorFactory.getSelectionComboBox(TIndexLevelCopyFieldType.EXT_CODE, MoFilter.ALL, NULL_NOT_ALLOWED, SelectionChange.NULL);
        copyLevelFieldCombo.setEnabled(!isRightReadOnly);
        copyLevelFieldCombo.setName("copyLevelFieldCombo");

        copyLevelIndexSourceCombo = editorFactory.getSelectionComboBox(CompositeIndexType.IDX_LEVEL_SRC_ID, MoFilter.ALL, NULL_NOT_ALLOWED, SelectionChange.NULL);
        copyLevelIndexSourceCombo.setEnabled(!isRightReadOnly);
        copyLevelIndexSourceCombo.setName("copyLevelIndexSourceCombo");

        copyLevelCheckBox.addItemListener(e -> setEnabledCopyLevel());
    }

    /**
     * Sets the hedge inputs to the flag, then overrides the capital combo: for any class other
     * than fixed income it is disabled and set to initial capital. The copy-level checkbox also
     * needs both hedge checkboxes selected.
     */
    private void setEnableHegdeComponents(boolean enabled) {
        capitalHedgeCombo.setEnabled(enabled);
        methodHedgeCombo.setEnabled(enabled);
        capitalHedgeCombo.setEnabled(enabled);
        hedgeReconcileReturnsCheckBox.setEnabled(enabled);

        if (typeClassCombo.getSelectedItem() != null) {
            TIndexClass indexClass = (TIndexClass) typeClassCombo.getSelectedItem();
            if (!TIndexClassType.FIXED_INCOME_ID.equals(indexClass.getId())) {
                capitalHedgeCombo.setEnabled(false);
                capitalHedgeCombo.setSelectedItem(THedgeCapitalType.MO_INITIAL_CAPITAL);
            }
        }

        hedgeWeightCalculMethodCombo.setEnabled(enabled);
        ratioHedgeField.setEnabled(enabled);
        copyLevelCheckBox.setEnabled(enabled && hedgeCheckBox.isSelected() && hedgeReconcileReturnsCheckBox.isSelected());
        setEnabledCopyLevel();

    }

    /**
     * The copy-level field and source combos open only when hedge, reconcile returns and copy
     * level are all checked and the user may write.
     */
    private void setEnabledCopyLevel() {
        copyLevelFieldCombo.setEnabled(hedgeCheckBox.isSelected() && hedgeReconcileReturnsCheckBox.isSelected() && copyLevelCheckBox.isSelected() && !isRightReadOnly);
        copyLevelIndexSourceCombo.setEnabled(hedgeCheckBox.isSelected() && hedgeReconcileReturnsCheckBox.isSelected() && copyLevelCheckBox.isSelected() && !isRightReadOnly);

    }

    /**
     * Candidate underlyings are indices of an attribution class, composed at the multi-line level,
     * not hedged, without an underlying of their own, and of the class currently selected here.
     * typeClassCombo must have a selection when this runs.
     */
    private MoFilter getUnderlyingIndexFilter() {
        Integer indexClassId = ((TIndexClass) typeClassCombo.getSelectedItem()).getId();
        MoFilter selectedIndexClassIdFilter = indexMo -> indexMo != null && indexMo.get(CompositeIndexType.INDEX_CLASS_ID).equals(indexClassId);
        return new AndFilter(new InMoFilter(CompositeIndexType.INDEX_CLASS_ID, Arrays.asList(TIndexClassType.getAttributionClassIds())),//
                new MoFieldFilter(CompositeIndexType.INDEX_FLAG_COMPO, CompositeIndexType.MULTI_LINE_COMPOSED),//
                new NotFilter(new MoFieldFilter(CompositeIndexType.HEDGE, Boolean.TRUE)),//
                new IsNullFilter(CompositeIndexType.UNDERLYING_INDEX_ID), //
                selectedIndexClassIdFilter);
    }

    private JPanel buildTypeInfosPanel(GUIGridPanelBuilder builder) {
        builder.insertSizedSeparator(ATRResource.getString("label.text.index.type"), 6);
        builder.add(ATRResource.getString("label.text.index.class"), typeClassCombo)
                .add(ATRResource.getString("label.text.index.compo"), typeCompoCombo)
                .add(ATRResource.getString("label.text.index.type"), typeTypeCombo)//
                .newRow();
        return builder.getFilledPanel();
    }

    /**
     * Lays out the general section in a two-pair grid. The alert label is wrapped in a
     * left-aligned panel after three empty cells, which puts it in the fourth column, under
     * calcSettingCombo, the combo it describes.
     */
    private JPanel buildGeneralInfosPanel(GUIGridPanelBuilder builder) {
        builder.insertSizedSeparator(ATRResource.getString("label.text.index.general"), 6);
        builder.add(ATRResource.getString("Id"), indexIdLabel).newRow();
        builder.add(ATRResource.getString("label.text.index.name"), indexNameField)
                .add(ATRResource.getString("label.text.index.code"), indexCodeField)
                .newRow();
        builder.add(ATRResource.getString("label.text.index.extname"), indexExtNameField)
                .add(ATRResource.getString("label.text.index.extcode"), indexExtCodeField)
                .newRow();

        builder.add(ATRResource.getString("label.text.index.currency"), currencyCombo)
                .add(ATRResource.getString("label.text.index.producer"), producerCombo)
                .newRow();
        builder.add(ATRResource.getString("label.text.index.dataprovider"), dataProviderCombo)
                .add(ATRResource.getString("label.text.index.entity"), entityCombo)
                .newRow();

        builder.add(ATRResource.getString("label.text.index.creation.date"), creationDateField)
                .add(ATRResource.getString("label.text.index.closing.date"), closeDateField)
                .newRow();

        builder.add(ATRResource.getString("label.text.index.calendar"), calendarCombo)
                .add(ATRResource.getString("label.text.index.dataSupplyDelay"), dataSupplyDelayField)
                .newRow();
        JPanel defaultSettingAlertPanel = new JPanel(new BorderLayout());
        defaultSettingAlertPanel.add(defaultSettingAlertLabel, BorderLayout.WEST);

        builder.add(ATRResource.getString("label.text.index.frequency.composition"), compoFrequencyCombo)
                .add(ATRResource.getString("label.text.index.calculation.options"), calcSettingCombo)
                .newRow()
                .newEmptyCell(3).add(defaultSettingAlertPanel)
                .newRow();
        return builder.getFilledPanel();
    }

    /**
     * SecurityLevelPanel adds its rows to the builder in its constructor, so this must run before
     * the specific separator is inserted; each rebuild makes a new instance with fresh widgets.
     */
    private void buildSecurityLevelPanel(GUIGridPanelBuilder builder) {
        securityLevelPanel = new SecurityLevelPanel(builder, editorFactory,  isRightReadOnly, moSet, descriptionHandler);
    }

    /**
     * Static so that the static nested SecurityLevelPanel can call it with its own factory and
     * read-only flag.
     */
    private static JMoComboBox createSourceIndexCombo(JMoEditorFactory editorFactory, boolean readOnly) {
        JMoComboBox srcIndexCombo = editorFactory.getSelectionComboBox(CompositeIndexType.IDX_COMPO_SRC_ID, MoFilter.ALL, NULL_ALLOWED, SelectionChange.NULL);
        srcIndexCombo.setEnabled(!readOnly);
        return srcIndexCombo;
    }

    /**
     * Creates the user-tab widgets and lays them out in four groups: free typologies, free texts,
     * free dates and free numbers, then shared categories titled by createSharedCategoryLabel.
     */
    private JComponent buildUserPanel() {
        createUserComponents();

        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();

        builder.insertSizedSeparator(ATRResource.getString("label.text.index.freetypo"), 4);
        builder.add(ATRResource.getString("label.text.index.freetypotype") + " 1", freeTypo1Combo)
                .add(ATRResource.getString("label.text.index.freetypovalue") + " 1", freeTypoValue1Combo)
                .newRow()
                .add(ATRResource.getString("label.text.index.freetypotype") + " 2", freeTypo2Combo)
                .add(ATRResource.getString("label.text.index.freetypovalue") + " 2", freeTypoValue2Combo)
                .newRow()
                .add(ATRResource.getString("label.text.index.freetypotype") + " 3", freeTypo3Combo)
                .add(ATRResource.getString("label.text.index.freetypovalue") + " 3", freeTypoValue3Combo)
                .newRow()
                .insertSeparator(ATRResource.getString("label.text.index.freecarac"), 10)
                .add(ATRResource.getString("label.text.index.free.carac") + " 1", freeCarac1Field)
                .add(ATRResource.getString("label.text.index.free.carac") + " 2", freeCarac2Field)
                .newRow()
                .add(ATRResource.getString("label.text.index.free.carac") + " 3", freeCarac3Field)
                .add(ATRResource.getString("label.text.index.free.carac") + " 4", freeCarac4Field)
                .newRow()
                .add(ATRResource.getString("label.text.index.free.carac") + " 5", freeCarac5Field)
                .newRow()
                .insertSeparator(ATRResource.getString("label.text.index.freedate"), 10)
                .add(ATRResource.getString("label.text.index.free.date") + " 1", freeDate1Field)
                .add(ATRResource.getString("label.text.index.free.date") + " 2", freeDate2Field)
                .newRow()
                .add(ATRResource.getString("label.text.index.free.date") + " 3", freeDate3Field)
                .newRow()
                .insertSeparator(ATRResource.getString("label.text.index.freenum"), 10)
                .add(ATRResource.getString("label.text.index.free.num") + " 1", freeNum1Field)
                .add(ATRResource.getString("label.text.index.free.num") + " 2", freeNum2Field)
                .newRow()
                .add(ATRResource.getString("label.text.index.free.num") + " 3", freeNum3Field)
                .newRow()
                .insertSeparator(ATRResource.getString("label.text.index.sharedCategories"), 10)
                .add(createSharedCategoryLabel(TTypogenTypeType.AGGREGATED_PTF_1.getId(), 1), sharedCategory1Combo)
                .add(createSharedCategoryLabel(TTypogenTypeType.AGGREGATED_PTF_2.getId(), 2), sharedCategory2Combo)
                .newRow()
                .add(createSharedCategoryLabel(TTypogenTypeType.AGGREGATED_PTF_3.getId(), 3), sharedCategory3Combo)
                .add(createSharedCategoryLabel(TTypogenTypeType.AGGREGATED_PTF_4.getId(), 4), sharedCategory4Combo)
                .newRow()
                .add(createSharedCategoryLabel(TTypogenTypeType.AGGREGATED_PTF_5.getId(), 5), sharedCategory5Combo)
                .newRow();
        return builder.getFilledPanel();
    }

    private void createUserComponents() {
        freeDate1Field = ComponentFactory.createDateComboBox();
        freeDate2Field = ComponentFactory.createDateComboBox();
        freeDate3Field = ComponentFactory.createDateComboBox();
        freeNum1Field = new GUINumericField();
        freeNum2Field = new GUINumericField();
        freeNum3Field = new GUINumericField();
        // Each free number field shows as many decimals as the precision of its column, so what is
        // entered matches what can be stored.
        freeNum1Field.setDecimals(CompositeIndexType.FREE_NUM_1.getPrecision());
        freeNum2Field.setDecimals(CompositeIndexType.FREE_NUM_2.getPrecision());
        freeNum3Field.setDecimals(CompositeIndexType.FREE_NUM_3.getPrecision());
        freeCarac1Field = new GUITextField();
        freeCarac2Field = new GUITextField();
        freeCarac3Field = new GUITextField();
        freeCarac4Field = new GUITextField();
        freeCarac5Field = new GUITextField();
        createFreeTypo1Components();
        createFreeTypo2Components();
        createFreeTypo3Components();

        sharedCategory1Combo = createSharedComboBox(TTypogenTypeType.AGGREGATED_PTF_1.getId());
        sharedCategory2Combo = createSharedComboBox(TTypogenTypeType.AGGREGATED_PTF_2.getId());
        sharedCategory3Combo = createSharedComboBox(TTypogenTypeType.AGGREGATED_PTF_3.getId());
        sharedCategory4Combo = createSharedComboBox(TTypogenTypeType.AGGREGATED_PTF_4.getId());
        sharedCategory5Combo = createSharedComboBox(TTypogenTypeType.AGGREGATED_PTF_5.getId());

        freeCarac1Field.setMaxCharacters(40);
        freeCarac2Field.setMaxCharacters(40);
        freeCarac3Field.setMaxCharacters(40);
        freeCarac4Field.setMaxCharacters(40);
        freeCarac5Field.setMaxCharacters(40);

    }

    /**
     * The value combo is created first because the type combo's SelectionChange needs it; both
     * share typoValue1Filter, which the selection handler points at the chosen type before
     * refreshing the value list.
     */
    private void createFreeTypo1Components() {
        FreeTypoValueFilter typoValue1Filter = new FreeTypoValueFilter();
        freeTypoValue1Combo = editorFactory.getSelectionComboBox(TTypogenValueType.ID,
                typoValue1Filter, NULL_ALLOWED, SelectionChange.NULL);
        freeTypoValue1Combo.setName("freeTypoValue1Combo");
        freeTypo1Combo = editorFactory.getSelectionComboBox(TTypogenTypeType.ID,
                new MoFieldFilter(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INDEX), NULL_ALLOWED,
                createFreeTypoSelectionChange(freeTypoValue1Combo, typoValue1Filter));
        freeTypo1Combo.setName("freeTypo1Combo");
    }

    /**
     * Clearing the type clears the value selection but leaves the filter on the previous type;
     * choosing a type points the filter at that type and refreshes, so the value list shows only
     * that type's values.
     */
    private SelectionChange createFreeTypoSelectionChange(final JMoComboBox freeTypoValueCombo,
                                                          final FreeTypoValueFilter typoValueFilter) {
        return typogenTypeMo -> {
            if (typogenTypeMo == null) {
                freeTypoValueCombo.clearSelection();
            } else {
                Integer typogenTypeId = typogenTypeMo.get(TTypogenTypeType.ID);
                typoValueFilter.reset(typogenTypeId);
                freeTypoValueCombo.refresh();
            }
        };
    }

    private void createFreeTypo2Components() {
        FreeTypoValueFilter typoValue2Filter = new FreeTypoValueFilter();
        freeTypoValue2Combo = editorFactory.getSelectionComboBox(TTypogenValueType.ID,
                typoValue2Filter, NULL_ALLOWED, SelectionChange.NULL);
        freeTypoValue2Combo.setName("freeTypoValue2Combo");
        freeTypo2Combo = editorFactory.getSelectionComboBox(TTypogenTypeType.ID,
                new MoFieldFilter(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INDEX), NULL_ALLOWED,
                createFreeTypoSelectionChange(freeTypoValue2Combo, typoValue2Filter));
        freeTypo2Combo.setName("freeTypo2Combo");
    }

    private void createFreeTypo3Components() {
        FreeTypoValueFilter typoValue3Filter = new FreeTypoValueFilter();
        freeTypoValue3Combo = editorFactory.getSelectionComboBox(TTypogenValueType.ID,
                typoValue3Filter, NULL_ALLOWED, SelectionChange.NULL);
        freeTypoValue3Combo.setName("freeTypoValue3Combo");
        freeTypo3Combo = editorFactory.getSelectionComboBox(TTypogenTypeType.ID,
                new MoFieldFilter(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INDEX), NULL_ALLOWED,
                createFreeTypoSelectionChange(freeTypoValue3Combo, typoValue3Filter));
        freeTypo3Combo.setName("freeTypo3Combo");
    }

    /**
     * Titles a shared-category row with the typogen type's text, or with the generic resource
     * label plus the row number when the type is missing or stringifies to empty, as in the label
     * for row 3.
     */
    private String createSharedCategoryLabel(Integer typogenTypeId, int id) {
        ManagedObject typeMo = moSet.findMoByIntId(TTypogenTypeType.INSTANCE, typogenTypeId);
        String label = typogenStringifier.toString(typeMo, moSet);
        if (StringUtils.isEmptyString(label)) {
            return ATRResource.getString("label.text.index.sharedCategory") + " " + id;
        }
        return label;
    }

    /**
     * Builds a new specific section from the class and composition position; the class combo must
     * have a selection. Security level puts the SecurityLevelPanel rows first, money market and
     * peer group ignore the composition, and a class matching none of the four gets only the
     * separator.
     */
    private JPanel buildSpecificPanel() {
        int indexClassId = ((TIndexClass) typeClassCombo.getSelectedItem()).getId();
        int typeCompoId = typeCompoCombo.getSelectedIndex();
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();

        if (typeCompoId == SECURITY_LEVEL) {
            buildSecurityLevelPanel(builder);
        }
        builder.insertSizedSeparator(ATRResource.getString("label.text.index.specific"), 5);

        if (indexClassId == TIndexClassType.MO_EQUITY.getId()) {
            buildClassEquitySpecificPanel(typeCompoId, builder);
        } else if (indexClassId == TIndexClassType.MO_FIXED_INCOME.getId()) {
            buildClassFISpecificPanel(typeCompoId, builder);
        } else if (indexClassId == TIndexClassType.MO_MONEY_MARKET.getId()) {
            buildClassMonetarySpecificPanel(builder);
        } else if (indexClassId == TIndexClassType.MO_PEER_GROUP.getId()) {
            buildClassPeerGroupSpecificPanel(builder);
        }

        buildSpecificPanel = builder.getFilledPanel();
        return buildSpecificPanel;
    }

    /**
     * Position 0 or no selection removes the current section from mainCaracPane. Security level
     * shows attribution, hedge and filtering rows, and total index level shows the short layout.
     * The CE method listener is registered for every equity composition.
     */
    private void buildClassEquitySpecificPanel(int typeCompoId, GUIGridPanelBuilder builder) {
        if (typeCompoId <= 0) {
            removeSpecificPanel();
        } else if (typeCompoId == SECURITY_LEVEL) {
            buildClassAttributionSpecificEquityPanel(builder);
            buildHedgePanel(builder);
            buildIndexFilteringPanel(builder);
        } else if (typeCompoId == TOTAL_INDEX_LEVEL) {
            buildClassEquityTotalIndexLevelSpecificPanel(builder);
        }
        // add listeners
        initListeners();
    }

    /**
     * Removing the same instance before adding it keeps a single registration across the many
     * rebuilds of the equity section.
     */
    private void initListeners() {
        ceCalculationMethodCombo.removeItemListener(ceCalculationMethodListener);
        ceCalculationMethodCombo.addItemListener(ceCalculationMethodListener);
    }

    /**
     * While filtering is selected, or before the filtering combo exists, the argument is ignored
     * and the cap opens unless the user is read-only or the CE method is from returns. Otherwise
     * it follows the argument, so the CE method listener, which passes true, opens it when
     * filtering is off.
     */
    private void setDividendCapComboEnabled(boolean isEnabled) {
        if (indexFilteringCombo == null || indexFilteringCombo.getSelectedIndex() > 0) {
            dividendCapCombo.setEnabled(!isRightReadOnly && !isFromReturn());
        } else {
            dividendCapCombo.setEnabled(isEnabled && !isRightReadOnly);
        }
    }

    /**
     * The selected position of the CE method combo is compared with a method id, the same
     * convention getCompositeIndexData uses when it stores the position as the compo type.
     */
    private boolean isFromReturn() {
        Integer ceCalculationMethodId = ceCalculationMethodCombo.getSelectedIndex();
        return TCECalculationMethodType.MO_FROM_RETURNS.getId().equals(ceCalculationMethodId);
    }

    /**
     * Same structure as the equity variant, but it registers no CE method listener.
     */
    private void buildClassFISpecificPanel(int typeCompoId, GUIGridPanelBuilder builder) {
        if (typeCompoId <= 0) {
            removeSpecificPanel();
        } else if (typeCompoId == SECURITY_LEVEL) {
            buildClassAttributionFIPanel(builder);
            buildHedgePanel(builder);
            buildIndexFilteringPanel(builder);
        } else if (typeCompoId == TOTAL_INDEX_LEVEL) {
            buildClassBondTotalIndexLevelSpecificPanel(builder);
        }
    }

    /**
     * Lays out the hedge rows. The two blank cells push the level source combo into the column of
     * the copy-level field combo above it, and the hedge method combo gets a fixed size.
     */
    private void buildHedgePanel(GUIGridPanelBuilder builder) {

        builder.insertSeparator(ATRResource.getString("label.text.index.hedge"))
                .add(ATRResource.getString("label.text.index.hedged"), hedgeCheckBox)
                .add(descriptionHandler.getName(CompositeIndexType.HEDGE_RECONCILE_RETURNS), hedgeReconcileReturnsCheckBox)
                .newRow()
                .add(descriptionHandler.getName(CompositeIndexType.COPY_LEVEL), copyLevelCheckBox)
                .add(descriptionHandler.getName(CompositeIndexType.COPY_LEVEL_FIELD_ID), copyLevelFieldCombo)
                .newRow()
                .insertBlank()
                .insertBlank()
                .add(descriptionHandler.getName(CompositeIndexType.IDX_LEVEL_SRC_ID), copyLevelIndexSourceCombo)
                .newRow()
                .add(descriptionHandler.getName(THedgeCapitalType.INSTANCE), capitalHedgeCombo)
                .add(descriptionHandler.getName(THedgeMethodType.INSTANCE), methodHedgeCombo)
                .newRow()
                .add(descriptionHandler.getName(CompositeIndexType.HEDGE_RATIO), ratioHedgeField)
                .add(descriptionHandler.getName(THedgeWeightCalculationMethodType.INSTANCE), hedgeWeightCalculMethodCombo)
                .newRow();
        JComponentUtils.resizeComponent(methodHedgeCombo, new Dimension(180, 20));
    }

    /**
     * Recreates the filtering widgets and starts them disabled; getIndexFilteringValues later
     * selects a method, whose listener opens the filtering inputs.
     */
    private void buildIndexFilteringPanel(GUIGridPanelBuilder builder) {
        createIndexFilteringComponents();
        setEnableIndexFilteringComponents(false);
        builder.insertSeparator(ATRResource.getString("label.text.index.filtering"))
                .add(ATRResource.getString("label.text.index.filtered"), indexFilteringCombo)
                .add(ATRResource.getString("label.text.index.filtering.inclusive.axis"), segmentInclusiveCombo)
                .newRow()
                .add(ATRResource.getString("label.text.index.underlying"), underlyingIndexCombo)
                .add(ATRResource.getString("label.text.index.filtering.exclusive.axis"), segmentExclusiveCombo)
                .newRow();
    }

    /**
     * Peer-group section: proxy index, reinvestment type, first quote date, then the read-only
     * instrument name and code labels filled by setCompositeIndexData.
     */
    private void buildClassPeerGroupSpecificPanel(GUIGridPanelBuilder builder) {
        builder.add(ATRResource.getString("label.text.index.proxy"), proxyIndexCombo).newRow()
                .add(ATRResource.getString("label.text.index.reinvestment.type"), dividendCapCombo).newRow()
                .add(ATRResource.getString("label.text.index.first.quote.date"), firstQuoteDateField).newRow();

        builder.insertSizedSeparator(descriptionHandler.getName(ATTRInstrumentType.INSTANCE), 5)//
                .add(descriptionHandler.getName(ATTRInstrumentType.NAME), instrumentNameLabel)//
                .add(descriptionHandler.getName(ATTRInstrumentType.CODE), instrumentCodLabel).newRow();
        JComponentUtils.resizeComponent(instrumentNameLabel, new Dimension(350, 20));

    }

    /**
     * Equity and bond total-index-level sections share the same rows: reinvestment type, first
     * quote date and the instrument labels, with the name label widened.
     */
    private void buildClassEquityTotalIndexLevelSpecificPanel(GUIGridPanelBuilder builder) {
        builder.add(ATRResource.getString("label.text.index.reinvestment.type"), dividendCapCombo).newRow()
                .add(ATRResource.getString("label.text.index.first.quote.date"), firstQuoteDateField).newRow();

        builder.insertSizedSeparator(descriptionHandler.getName(ATTRInstrumentType.INSTANCE), 5)//
                .add(descriptionHandler.getName(ATTRInstrumentType.NAME), instrumentNameLabel)//
                .add(descriptionHandler.getName(ATTRInstrumentType.CODE), instrumentCodLabel).newRow();
        JComponentUtils.resizeComponent(instrumentNameLabel, new Dimension(350, 20));
    }

    private void buildClassBondTotalIndexLevelSpecificPanel(GUIGridPanelBuilder builder) {

        builder.add(ATRResource.getString("label.text.index.reinvestment.type"), dividendCapCombo).newRow()
                .add(ATRResource.getString("label.text.index.first.quote.date"), firstQuoteDateField).newRow();

        builder.insertSizedSeparator(descriptionHandler.getName(ATTRInstrumentType.INSTANCE), 5)//
                .add(descriptionHandler.getName(ATTRInstrumentType.NAME), instrumentNameLabel)//
                .add(descriptionHandler.getName(ATTRInstrumentType.CODE), instrumentCodLabel).newRow();
        JComponentUtils.resizeComponent(instrumentNameLabel, new Dimension(350, 20));
    }

    /**
     * Equity security-level rows; the fixed-income variant below adds the flow method combo.
     */
    private void buildClassAttributionSpecificEquityPanel(GUIGridPanelBuilder builder) {
        builder.add(ATRResource.getString("label.text.index.reinvestment.type"), dividendCapCombo)
                .add(ATRResource.getString("label.text.ceCalculationMethodType"), ceCalculationMethodCombo)
                .newRow()
                .add(ATRResource.getString("label.text.index.first.quote.date"), firstQuoteDateField)
                .add(ATRResource.getString("label.text.index.first.composition.date"), firstCompoDateField)
                .newRow().add(ATRResource.getString("label.text.index.weighting.type"), weightedTypeCombo).newRow();
    }

    private void buildClassAttributionFIPanel(GUIGridPanelBuilder builder) {
        builder.add(ATRResource.getString("label.text.index.reinvestment.type"), dividendCapCombo)
                .add(ATRResource.getString("label.text.ceCalculationMethodType"), ceCalculationMethodCombo)
                .newRow()
                .add(ATRResource.getString("label.text.index.first.quote.date"), firstQuoteDateField)
                .add(ATRResource.getString("label.text.index.first.composition.date"), firstCompoDateField)
                .newRow()
                .add(ATRResource.getString("label.text.index.flow.method"), flowMethodCombo)
                .add(ATRResource.getString("label.text.index.weighting.type"), weightedTypeCombo)
                .newRow();
    }

    /**
     * Money-market rows include no dividend cap; the level methodology combo takes its place.
     */
    private void buildClassMonetarySpecificPanel(GUIGridPanelBuilder builder) {
        builder.add(ATRResource.getString("label.text.index.first.quote.date"), firstQuoteDateField).newRow()
                .add(descriptionHandler.getName(TIndexLevelMethodologyType.INSTANCE), monMethodCombo)
                .newRow();

        builder.insertSizedSeparator(descriptionHandler.getName(ATTRInstrumentType.INSTANCE), 5)//
                .add(descriptionHandler.getName(ATTRInstrumentType.NAME), instrumentNameLabel)//
                .add(descriptionHandler.getName(ATTRInstrumentType.CODE), instrumentCodLabel).newRow();
        JComponentUtils.resizeComponent(instrumentNameLabel, new Dimension(350, 20));
    }

    /**
     * Remplie le panel central avec les carracteristiques specifique de l'index
     */
    private void rebuildSpecificPanel() {
        // The old section is removed before the new one is built and added, so mainCaracPane never
        // holds two sections in its center.
        if (buildSpecificPanel != null) {
            mainCaracPane.remove(buildSpecificPanel);
        }
        mainCaracPane.add(buildSpecificPanel(), BorderLayout.CENTER);
        mainCaracPane.revalidate();
        mainCaracPane.doLayout();
    }

    /**
     * remove the specific panel
     */
    private void removeSpecificPanel() {
        if (buildSpecificPanel != null) {
            mainCaracPane.remove(buildSpecificPanel);
        }
        revalidate();
        doLayout();
    }

    /**
     * The factory is created before any combo because every selection combo comes from it. The
     * type, general and specific widgets must exist before their layouts are built. The specific
     * section is added later, when the class and composition listeners call rebuildSpecificPanel.
     */
    private void createLayout() {
        editorFactory = new JMoEditorFactory(moSet, new MoSelectionHandler(), descriptionHandler, isRightReadOnly);
        createTypeComponents();
        createGeneralComponents();
        createSpecificComponents();

        setLayout(new BorderLayout());
        mainCaracPane = new JPanel(new BorderLayout());
        GUIGridPanelBuilder builderPanelTypeInfos = GUIGridPanelBuilder.init();
        JPanel panelTypeInfos = buildTypeInfosPanel(builderPanelTypeInfos);
        GUIGridPanelBuilder builderPanelGeneralInfos = GUIGridPanelBuilder.init();
        JPanel panelGeneralInfos = buildGeneralInfosPanel(builderPanelGeneralInfos);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(panelTypeInfos, BorderLayout.NORTH);
        panel.add(panelGeneralInfos, BorderLayout.CENTER);

        mainCaracPane.add(panel, BorderLayout.NORTH);

        JComponentUtils.resizeComponent(indexNameField, new Dimension(200, 20));
        // tab structure
        tabbedPane = new JTabbedPane();
        tabbedPane.add(ATRResource.getString("label.text.index.main.feature"), new JScrollPane(mainCaracPane));
        tabbedPane.add(ATRResource.getString("label.text.index.user.feature"), new JScrollPane(buildUserPanel()));
        add(tabbedPane, BorderLayout.CENTER);
        JComponentUtils.resizeComponent(this, JComponentUtils.MAX_DIMENSION);
        boolean writable = !isRightReadOnly;
        mainCaracPane.setEnabled(writable);
        // Tab index 1 is the user tab added just above; both tab contents are disabled for a
        // read-only user.
        tabbedPane.getComponentAt(1).setEnabled(writable);
    }

    /**
     * Retourne un objet CompositeIndex contenant les informations saisies dans le panneau
     */
    public CompositeIndex getCompositeIndexData() {
        CompositeIndex index = new CompositeIndex();
        try {
            if (compositeIndex != null) {
                index.setId(compositeIndex.getId());
            }
            index.setIndexName(indexNameField.getText());
            index.setIndexCode(indexCodeField.getText());
            // A blank external name or code falls back to the name or code, so both external
            // fields are always filled on the result.
            if ("".equals(indexExtNameField.getText())) {
                index.setIndexExtName(indexNameField.getText());
            } else {
                index.setIndexExtName(indexExtNameField.getText());
            }
            if ("".equals(indexExtCodeField.getText())) {
                index.setIndexExtCode(indexCodeField.getText());
            } else {
                index.setIndexExtCode(indexExtCodeField.getText());
            }

            ManagedObject currencyMo = (ManagedObject) currencyCombo.getSelectedItem();
            index.setCurrencyId(currencyMo == null ? null : (Integer) currencyMo.get(TCurrencyType.ID));
            ManagedObject calendarMo = (ManagedObject) calendarCombo.getSelectedItem();
            index.setCalendarId(calendarMo == null ? null : (Integer) calendarMo.get(CalendarType.ID));
            TIndexProducers producer = (TIndexProducers) producerCombo.getSelectedItem();
            index.setProducer(producer != null ? producer.getId() : null);

            index.setIndexClassId(((TIndexClass) typeClassCombo.getSelectedItem()).getId());
            // Position 1 (security level) is stored as 0, position 2 (total index level) as 1, and
            // position 0 as -1.
            index.setIndexFlagCompo(typeCompoCombo.getSelectedIndex() < 0 ? -1 : typeCompoCombo.getSelectedIndex() - 1);
            index.setDividendCap(dividendCapCombo.getSelectedIndex() < 0 ? -1 : getSelectedDividendCap());

            ManagedObject indexLeveMethodMo = (ManagedObject) monMethodCombo.getSelectedItem();
            index.setMonMethod(indexLeveMethodMo == null ? null : (Integer) indexLeveMethodMo.get(TIndexLevelMethodologyType.ID));
            index.setFlowMethod(flowMethodCombo.getSelectedIndex() < 0 ? -1 : flowMethodCombo.getSelectedIndex() - 1);
            index.setCompoType(
                    ceCalculationMethodCombo.getSelectedIndex() < 0 ? -1 : ceCalculationMethodCombo.getSelectedIndex());
            index.setIndexTypeId(
                    typeTypeCombo.getSelectedItem() != null ? ((TIndexType) typeTypeCombo.getSelectedItem()).getId()
                            : null);

            if (securityLevelPanel != null) {
                securityLevelPanel.setCompositeIndexWithUI(index);
            }
            index.setWeightedType(((TIndexWeightedType) weightedTypeCombo.getSelectedItem()).getId());
            index.setInceptionDate(creationDateField.getDate());
            index.setCloseDate(closeDateField.getDate());
            // An empty numeric field reads as NaN and is stored as null; any other value is
            // converted to an int.
            index.setDataSupplyDelay(Double.isNaN(dataSupplyDelayField.getValue()) ? null : DoubleUtils.getInt(dataSupplyDelayField.getValue()));

            index.setFirstCompoDate(firstCompoDateField.getDate());
            index.setFirstPriceDate(firstQuoteDateField.getDate());
            index.setFrequency(((TFrequency) compoFrequencyCombo.getSelectedItem()).getId());
            Object calcSetting = calcSettingCombo.getSelectedItem();
            if (calcSetting != null) {
                index.setCalcSettingId(((ManagedObject) calcSetting).get(CalcSettingType.ID));
            } else {
                index.setCalcSettingId(null);
            }
            index.setHedge(toInteger(hedgeCheckBox));
            index.setHedgeReconcileReturns(toInteger(hedgeReconcileReturnsCheckBox));

            double ratio = ratioHedgeField.getValue();
            // The ratio is typed as a percentage and stored as a fraction: 12.5 becomes 0.125.
            // setCompositeIndexData multiplies by 100 to show it.
            index.setHedgeRatio(Double.isNaN(ratio) ? null : DoubleUtils.divide(new Double(ratio), new Double(100.0)));

            THedgeMethod method = (THedgeMethod) methodHedgeCombo.getSelectedItem();
            // With no hedge method chosen, the first business day of month method is stored.
            index.setHedgeMethod(method == null ? THedgeMethodType.MO_FIRST_BUSINESS_DAY_OF_MONTH.getId() : method.getId());
            setHedgeWeightCalculationMethod(index);
            setHedgeCapital(index);

            index.setFreeCarac1(freeCarac1Field.getText());
            index.setFreeCarac2(freeCarac2Field.getText());
            index.setFreeCarac3(freeCarac3Field.getText());
            index.setFreeCarac4(freeCarac4Field.getText());
            index.setFreeCarac5(freeCarac5Field.getText());
            index.setFreeDate1(freeDate1Field.getDate());
            index.setFreeDate2(freeDate2Field.getDate());
            index.setFreeDate3(freeDate3Field.getDate());
            // The proxy is stored only for peer-group indices and only when the selected entry is
            // not the null placeholder; otherwise it stays unset.
            if (proxyIndexCombo != null && proxyIndexCombo.getSelectedItem() != null && TIndexClassType.PEER_GROUP_ID.equals(index.getIndexClassId())) {
                if (!proxyIndexCombo.getSelectedItem().equals(CompositeIndex.NULL_COMPOSITE_INDEX)) {
                    index.setProxyIndexId(((CompositeIndex) proxyIndexCombo.getSelectedItem()).getId());
                }
            }

            double d = freeNum1Field.getValue();
            index.setFreeNum1(Double.isNaN(d) ? null : Double.valueOf(d));
            d = freeNum2Field.getValue();
            index.setFreeNum2(Double.isNaN(d) ? null : Double.valueOf(d));
            d = freeNum3Field.getValue();
            index.setFreeNum3(Double.isNaN(d) ? null : Double.valueOf(d));
            setFreeTypo1Characs(index);
            setFreeTypo2Characs(index);
            setFreeTypo3Characs(index);
            // The filtering method is written only once the filtering combo exists. Its position
            // is stored as the method id, so 0 means none; underlying and segments are written
            // only for a method above 0.
            if (indexFilteringCombo != null) {
                int selectedFilteredMethodId = indexFilteringCombo.getSelectedIndex();
                if (selectedFilteredMethodId > 0) {
                    setIndexFilteringValues(index);
                }
                index.setIdxFilteredMethodTypeId(selectedFilteredMethodId);
            }

            ManagedObject sharedCategory1Mo = (ManagedObject) sharedCategory1Combo.getSelectedItem();
            index.setSharedCategory1(sharedCategory1Mo == null ? null
                    : (Integer) sharedCategory1Mo.get(TTypogenValueType.ID));
            ManagedObject sharedCategory2Mo = (ManagedObject) sharedCategory2Combo.getSelectedItem();
            index.setSharedCategory2(sharedCategory2Mo == null ? null
                    : (Integer) sharedCategory2Mo.get(TTypogenValueType.ID));
            ManagedObject sharedCategory3Mo = (ManagedObject) sharedCategory3Combo.getSelectedItem();
            index.setSharedCategory3(sharedCategory3Mo == null ? null
                    : (Integer) sharedCategory3Mo.get(TTypogenValueType.ID));
            ManagedObject sharedCategory4Mo = (ManagedObject) sharedCategory4Combo.getSelectedItem();
            index.setSharedCategory4(sharedCategory4Mo == null ? null
                    : (Integer) sharedCategory4Mo.get(TTypogenValueType.ID));
            ManagedObject sharedCategory5Mo = (ManagedObject) sharedCategory5Combo.getSelectedItem();
            index.setSharedCategory5(sharedCategory5Mo == null ? null
                    : (Integer) sharedCategory5Mo.get(TTypogenValueType.ID));
            ManagedObject dataProviderMo = (ManagedObject) dataProviderCombo.getSelectedItem();
            index.setDataProvider(dataProviderMo == null ? null
                    : (Integer) dataProviderMo.get(TDataProviderType.ID));

            index.setTechEntity(((TechEntity) entityCombo.getSelectedItem()).getId());

            // Copy level is stored as 1 or 0; the copy field and level source are stored whatever
            // the checkbox state.
            index.setCopyLevel(toInteger(copyLevelCheckBox));

            index.setCopyLevelField(((ManagedObject) copyLevelFieldCombo.getSelectedItem()).get(TIndexLevelCopyFieldType.ID));
            if (copyLevelIndexSourceCombo.getSelectedItem() != null) {
                index.setIdxLevelSrcId(((ManagedObject) copyLevelIndexSourceCombo.getSelectedItem()).get(CompositeIndexType.ID));
            } else {
                index.setIdxLevelSrcId(null);
            }
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
        }
        return index;
    }

    /**
     * Fetches code and name of the given instrument reference and puts the result into moSet under
     * ATTRInstrRefType, so the findMoByIntId call in setCompositeIndexData can resolve it.
     */
    private void loadInstrumentRef(Integer instrumentRefId) {
        MoList instrumentRefMos = moAccess.startQuery(ATTRInstrRefType.INSTANCE, //
                Constraints.equal(ATTRInstrRefType.ID, instrumentRefId))//
                .select(ATTRInstrRefType.CODE)
                .select(ATTRInstrRefType.NAME)
                .execute();

        moSet.reset(ATTRInstrRefType.INSTANCE, instrumentRefMos);
    }

    /**
     * No free type selected writes neither the type nor the value; a value is written only
     * together with its type. The same pattern holds for free typologies 1 and 2.
     */
    private void setFreeTypo3Characs(CompositeIndex index) {
        ManagedObject typogenType3Mo = (ManagedObject) freeTypo3Combo.getModel().getSelectedItem();
        if (typogenType3Mo == null) {
            return;
        }
        index.setFreeTypoTypeId3(typogenType3Mo.get(TTypogenTypeType.ID));

        if (freeTypoValue3Combo.getModel().getSelectedItem() != null) {
            ManagedObject typogenValue3Mo = (ManagedObject) freeTypoValue3Combo.getModel().getSelectedItem();
            index.setFreeTypoValueId3(typogenValue3Mo.get(TTypogenValueType.ID));
        }
    }

    private void setFreeTypo2Characs(CompositeIndex index) {
        ManagedObject typogenType2Mo = (ManagedObject) freeTypo2Combo.getModel().getSelectedItem();
        if (typogenType2Mo == null) {
            return;
        }
        index.setFreeTypoTypeId2(typogenType2Mo.get(TTypogenTypeType.ID));

        if (freeTypoValue2Combo.getModel().getSelectedItem() != null) {
            ManagedObject typogenValue2Mo = (ManagedObject) freeTypoValue2Combo.getModel().getSelectedItem();
            index.setFreeTypoValueId2(typogenValue2Mo.get(TTypogenValueType.ID));
        }
    }

    private void setFreeTypo1Characs(CompositeIndex index) {
        ManagedObject typogenType1Mo = (ManagedObject) freeTypo1Combo.getModel().getSelectedItem();
        if (typogenType1Mo == null) {
            return;
        }
        index.setFreeTypoTypeId1(typogenType1Mo.get(TTypogenTypeType.ID));

        if (freeTypoValue1Combo.getModel().getSelectedItem() != null) {
            ManagedObject typogenValue1Mo = (ManagedObject) freeTypoValue1Combo.getModel().getSelectedItem();
            index.setFreeTypoValueId1(typogenValue1Mo.get(TTypogenValueType.ID));
        }
    }

    /**
     * With no capital selected, the literal 2 is stored; otherwise the selected MO's id.
     */
    private void setHedgeCapital(CompositeIndex index) {
        ManagedObject hedgeCapitalMo = (ManagedObject) capitalHedgeCombo.getSelectedItem();
        index.setHedgeCapital(hedgeCapitalMo == null ? 2 : hedgeCapitalMo.get(THedgeCapitalType.ID).intValue());
    }

    private void setHedgeWeightCalculationMethod(CompositeIndex index) {
        ManagedObject hedgeWeightCalculMethodMo = (ManagedObject) hedgeWeightCalculMethodCombo.getSelectedItem();
        index.setHedgeWeightCalculationMethodId(
                hedgeWeightCalculMethodMo == null ? null : (Integer) hedgeWeightCalculMethodMo.get(THedgeWeightCalculationMethodType.ID));
    }

    /**
     * The underlying id and both segments are written only when an underlying is selected; each
     * segment is optional.
     */
    private void setIndexFilteringValues(CompositeIndex index) {
        ManagedObject underlyingIndexMo = (ManagedObject) underlyingIndexCombo.getSelectedItem();
        if (underlyingIndexMo != null) {
            index.setUnderlyingIndexId(underlyingIndexMo.get(CompositeIndexType.ID));

            ManagedObject inclusiveSegmentMo = (ManagedObject) segmentInclusiveCombo.getSelectedItem();
            if (inclusiveSegmentMo != null) {
                index.setUdSegmentInId(inclusiveSegmentMo.get(UdSegmentType.ID));
            }
            ManagedObject exclusiveSegmentMo = (ManagedObject) segmentExclusiveCombo.getSelectedItem();
            if (exclusiveSegmentMo != null) {
                index.setUdSegmentExId(exclusiveSegmentMo.get(UdSegmentType.ID));
            }
        }
    }

    /**
     * Remplit le panneau avec les donees de l'index
     *
     * @param compositeIndex l'index dont on veut afficher les donnees
     */
    void setCompositeIndexData(CompositeIndex compositeIndex) {

        this.compositeIndex = new CompositeIndex();
        //  Remplissage de l'onglet 1
        this.compositeIndex.setId(compositeIndex.getId());
        indexIdLabel.setText(compositeIndex.getId().toString());
        indexNameField.setText(compositeIndex.getIndexName());
        indexCodeField.setText(compositeIndex.getIndexCode());
        indexExtNameField.setText(compositeIndex.getIndexExtName());
        indexExtCodeField.setText(compositeIndex.getIndexExtCode());

        // A currency id not present in moSet, or null, clears the currency selection.
        ManagedObject currencyMo = moSet.findMoByIntId(TCurrencyType.INSTANCE, compositeIndex.getCurrencyId());
        if (currencyMo != null) {
            currencyCombo.setSelectedItem(currencyMo);
        } else {
            currencyCombo.setSelectedIndex(-1);
        }

        setCalendarCombo(compositeIndex);

        if (compositeIndex.getIndexClassId() != null) {
            selectTypology(compositeIndex.getIndexClassId(), typeClassCombo);
        }
        if (compositeIndex.getIndexTypeId() != null) {
            selectTypology(compositeIndex.getIndexTypeId(), typeTypeCombo);
        }

        Integer producerId = compositeIndex.getProducer();
        producerCombo.setSelectedItem(indexProducerById.get(producerId));

        // Stored composition, cap and flow values v go to position v+1, matching the minus-one
        // mapping in getCompositeIndexData; the compo type goes to its raw position.
        selectComboWithOffset(typeCompoCombo, compositeIndex.getIndexFlagCompo());
        setIndexLevelMethodolgyCombo(compositeIndex);
        selectComboWithOffset(dividendCapCombo, compositeIndex.getDividendCap());
        selectComboWithOffset(flowMethodCombo, compositeIndex.getFlowMethod());
        selectCombo(ceCalculationMethodCombo, compositeIndex.getCompoType());

        if (securityLevelPanel != null) {
            securityLevelPanel.setCompositeIndexData(compositeIndex);
        }

        // Restored after the composition, whose listener resets weighting; a null weighted type
        // falls back to the same default position.
        Integer weightedType = compositeIndex.getWeightedType();
        if (weightedType != null) {
            selectTypology(weightedType, weightedTypeCombo);
        } else {
            weightedTypeCombo.setSelectedIndex(WEIGHTING_SOURCE_WEIGHTS_COMBO_INDEX);
        }

        creationDateField.setDate(compositeIndex.getInceptionDate());
        closeDateField.setDate(compositeIndex.getCloseDate());
        firstCompoDateField.setDate(compositeIndex.getFirstCompoDate());
        firstQuoteDateField.setDate(compositeIndex.getFirstPriceDate());

        if (compositeIndex.getFrequency() != null) {
            selectTypology(compositeIndex.getFrequency(), compoFrequencyCombo);
        }
        Integer calcSettingId = compositeIndex.getCalcSettingId();
        if (calcSettingId != null) {
            calcSettingCombo.setSelectedItem(moSet.findMoByIntId(CalcSettingType.INSTANCE, calcSettingId));
        } else {
            // With no stored calc setting, the first item is selected, which makes the
            // default-settings label follow that item.
            calcSettingCombo.setSelectedIndex(0);
        }

        boolean hedged = toBoolean(compositeIndex.getHedge());
        hedgeCheckBox.setSelected(hedged);

        boolean hedgeReconcileReturns = toBoolean(compositeIndex.getHedgeReconcileReturns());
        hedgeReconcileReturnsCheckBox.setSelected(hedgeReconcileReturns);

        // An unhedged index shows an empty ratio; a hedged one shows the stored fraction times
        // 100, or 100 when the ratio is null or NaN, so 0.25 is shown as 25.
        if (!hedged) {
            ratioHedgeField.setText("");
        } else {
            Double hedgeRatio = compositeIndex.getHedgeRatio();
            ratioHedgeField.setText(!DoubleUtils.isNaNOrNull(hedgeRatio)
                    ? DoubleUtils.multiply(hedgeRatio, Double.valueOf(100.0)).toString()
                    : "100");
        }

        if (compositeIndex.getDataSupplyDelay() != null) {
            dataSupplyDelayField.setValue(compositeIndex.getDataSupplyDelay());
        } else {
            dataSupplyDelayField.setValue(Double.NaN);
        }

        selectTypology(compositeIndex.getHedgeMethod(), methodHedgeCombo);
        hedgeWeightCalculMethodCombo.setSelectedItem(moSet.findMoByIntId(THedgeWeightCalculationMethodType.INSTANCE,
                compositeIndex.getHedgeWeightCalculationMethodId()));

        // The hedge capital is restored only for fixed income, enabled only when hedged, and an
        // unknown capital id falls back to initial capital.
        if (IntegerUtils.equals(compositeIndex.getIndexClassId(), TIndexClassType.FIXED_INCOME_ID)) {
            ManagedObject selectedHedgeCapitalMo = moSet.findMoByIntId(THedgeCapitalType.INSTANCE,
                    compositeIndex.getHedgeCapital());
            capitalHedgeCombo.setEnabled(hedged);
            capitalHedgeCombo.setSelectedItem(selectedHedgeCapitalMo != null ? selectedHedgeCapitalMo
                    : THedgeCapitalType.MO_INITIAL_CAPITAL);
        }

        // The instrument reference is reloaded before the lookup, because moSet only holds
        // references fetched this way.
        loadInstrumentRef(compositeIndex.getInstrumentRefId());
        if (compositeIndex.getInstrumentRefId() != null) {
            ManagedObject instrumentRefMo = moSet.findMoByIntId(ATTRInstrRefType.INSTANCE, compositeIndex.getInstrumentRefId());
            instrumentNameLabel.setText(instrumentRefMo.get(ATTRInstrRefType.NAME));
            instrumentCodLabel.setText(instrumentRefMo.get(ATTRInstrRefType.CODE));
        }

        freeCarac1Field.setText(compositeIndex.getFreeCarac1());
        freeCarac2Field.setText(compositeIndex.getFreeCarac2());
        freeCarac3Field.setText(compositeIndex.getFreeCarac3());
        freeCarac4Field.setText(compositeIndex.getFreeCarac4());
        freeCarac5Field.setText(compositeIndex.getFreeCarac5());
        freeDate1Field.setDate(compositeIndex.getFreeDate1());
        freeDate2Field.setDate(compositeIndex.getFreeDate2());
        freeDate3Field.setDate(compositeIndex.getFreeDate3());

        // A null free number leaves its field as it was instead of clearing it.
        if (compositeIndex.getFreeNum1() != null) {
            freeNum1Field.setValue(compositeIndex.getFreeNum1());
        }
        if (compositeIndex.getFreeNum2() != null) {
            freeNum2Field.setValue(compositeIndex.getFreeNum2());
        }
        if (compositeIndex.getFreeNum3() != null) {
            freeNum3Field.setValue(compositeIndex.getFreeNum3());
        }
        selectFreeTypoCharacs(compositeIndex.getFreeTypoTypeId1(), freeTypo1Combo, compositeIndex.getFreeTypoValueId1(), freeTypoValue1Combo);
        selectFreeTypoCharacs(compositeIndex.getFreeTypoTypeId2(), freeTypo2Combo, compositeIndex.getFreeTypoValueId2(), freeTypoValue2Combo);
        selectFreeTypoCharacs(compositeIndex.getFreeTypoTypeId3(), freeTypo3Combo, compositeIndex.getFreeTypoValueId3(), freeTypoValue3Combo);

        // The proxy is found by scanning the combo's CompositeIndex items for the stored id; no
        // match leaves the selection unchanged.
        if (compositeIndex.getProxyIndexId() != null) {
            for (int j = 0; j < proxyIndexCombo.getModel().getSize(); j++) {
                CompositeIndex index = (CompositeIndex) proxyIndexCombo.getModel().getElementAt(j);
                if (index.getId().intValue() == compositeIndex.getProxyIndexId().intValue()) {
                    proxyIndexCombo.setSelectedIndex(j);
                    break;
                }
            }
        }
        // A type combo stays open only when its position is 0 or nothing is selected, the panel is
        // editable and the user may write, so once an index has a class, composition and type they
        // are locked.
        typeClassCombo.setEnabled(typeClassCombo.getSelectedIndex() <= 0 && editable && !isRightReadOnly);
        typeCompoCombo.setEnabled(typeCompoCombo.getSelectedIndex() <= 0 && editable && !isRightReadOnly);
        typeTypeCombo.setEnabled(typeTypeCombo.getSelectedIndex() <= 0 && editable && !isRightReadOnly);
        // The entity can't be changed while the index is linked to a benchmark
        try {
            // The entity stays disabled if already disabled; when the service call fails, the
            // dialog is shown and the combo is left as it was.
            boolean flag = entityCombo.isEnabled();
            IndexService indexService = WSDataMgtProxyFactory.getIndexService();
            entityCombo.setEnabled(flag && !indexService.isLinkedToBenchmark(compositeIndex.getId()));
        } catch (Exception e) {
            ExceptionDialog.showException(e);
        }
        // Runs after the composition rebuild, so the values go into the filtering combos actually
        // on screen.
        getIndexFilteringValues(compositeIndex);
        setSharedCategoryComboValue(compositeIndex.getSharedCategory1(), sharedCategory1Combo,
                TTypogenTypeType.AGGREGATED_PTF_1.getId());
        setSharedCategoryComboValue(compositeIndex.getSharedCategory2(), sharedCategory2Combo,
                TTypogenTypeType.AGGREGATED_PTF_2.getId());
        setSharedCategoryComboValue(compositeIndex.getSharedCategory3(), sharedCategory3Combo,
                TTypogenTypeType.AGGREGATED_PTF_3.getId());
        setSharedCategoryComboValue(compositeIndex.getSharedCategory4(), sharedCategory4Combo,
                TTypogenTypeType.AGGREGATED_PTF_4.getId());
        setSharedCategoryComboValue(compositeIndex.getSharedCategory5(), sharedCategory5Combo,
                TTypogenTypeType.AGGREGATED_PTF_5.getId());

        // Selects the first provider whose id equals the stored one; a null stored id selects
        // nothing new.
        Integer dataProviderId = compositeIndex.getDataProvider();
        for (int j = 0; j < dataProviderCombo.getModel().getSize(); j++) {
            ManagedObject dataProviderMo = (ManagedObject) dataProviderCombo.getModel().getElementAt(j);
            if (dataProviderMo != null) {
                Integer currentDataProviderId = dataProviderMo.get(TDataProviderType.ID);
                if (currentDataProviderId != null && dataProviderId != null
                        && currentDataProviderId.intValue() == dataProviderId.intValue()) {
                    dataProviderCombo.setSelectedIndex(j);
                    break;
                }
            }
        }

        Integer techEntityId = compositeIndex.getTechEntity();
        for (int j = 0; j < entityCombo.getModel().getSize(); j++) {
            TechEntity techEntity = (TechEntity) entityCombo.getModel().getElementAt(j);
            if (techEntityId != null && techEntity.getId().intValue() == techEntityId.intValue()) {
                entityCombo.setSelectedIndex(j);
                break;
            }
        }
        // The copy field and level source are looked up in moSet; an unknown id selects null.
        copyLevelCheckBox.setSelected(toBoolean(compositeIndex.getCopyLevel()));
        copyLevelFieldCombo.setSelectedItem(moSet.findMoByIntId(TIndexLevelCopyFieldType.INSTANCE, compositeIndex.getCopyLevelField()));
        copyLevelIndexSourceCombo.setSelectedItem(moSet.findMoByIntId(CompositeIndexType.INSTANCE, compositeIndex.getIdxLevelSrcId()));

    }

    /**
     * Selects the free type, and the value through a key combining the value id and type id. A
     * null type clears only the value combo and leaves the type combo as it was.
     */
    private void selectFreeTypoCharacs(Integer typogenTypeId, JMoComboBox freeTypoCombo, Integer typogenValueTypeId, JMoComboBox freeTypoValueCombo) {
        if (typogenTypeId != null) {
            ManagedObject freeTypo1Mo = moSet.findMoByIntId(TTypogenTypeType.INSTANCE, typogenTypeId);
            freeTypoCombo.getModel().setSelectedItem(freeTypo1Mo);
            if (typogenValueTypeId != null) {
                ManagedObject freeTypoValue1Mo = moSet.findMo(KeyBuilder.init(TTypogenValueType.INSTANCE)
                        .set(TTypogenValueType.ID, typogenValueTypeId)
                        .set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId)
                        .getKey());
                freeTypoValueCombo.getModel().setSelectedItem(freeTypoValue1Mo);
            }
        } else {
            freeTypoValueCombo.clearSelection();
        }
    }

    /**
     * A null or unknown calendar id clears the selection rather than leaving the previous index's
     * calendar.
     */
    private void setCalendarCombo(CompositeIndex compositeIndex) {
        Integer calendarId = compositeIndex.getCalendarId();
        if (calendarId == null) {
            calendarCombo.setSelectedIndex(-1);
        } else {
            ManagedObject calendarMo = moSet.findMoByIntId(CalendarType.INSTANCE, calendarId);
            if (calendarMo == null) {
                calendarCombo.setSelectedIndex(-1);
            } else {
                calendarCombo.setSelectedItem(calendarMo);
            }
        }
    }

    /**
     * Same rule for the level methodology: a null or unknown id clears the combo.
     */
    private void setIndexLevelMethodolgyCombo(CompositeIndex compositeIndex) {
        Integer methodId = compositeIndex.getMonMethod();
        if (methodId == null) {
            monMethodCombo.setSelectedIndex(-1);
        } else {
            ManagedObject methodMo = moSet.findMoByIntId(TIndexLevelMethodologyType.INSTANCE, methodId);
            if (methodMo == null) {
                monMethodCombo.setSelectedIndex(-1);
            } else {
                monMethodCombo.setSelectedItem(methodMo);
            }
        }
    }

    /**
     * Selects the first item whose typology id equals the given id, with nulls matched by
     * Utils.equals; no match leaves the current selection unchanged.
     */
    private void selectTypology(Integer typologyId, JComboBox typologyComboBox) {
        for (int j = 0; j < typologyComboBox.getModel().getSize(); j++) {
            AbstractTypology typology = (AbstractTypology) typologyComboBox.getModel().getElementAt(j);
            if (Utils.equals(typology.getId(), typologyId)) {
                typologyComboBox.setSelectedIndex(j);
                return;
            }
        }
    }

    /**
     * A stored value v maps to position v+1 and null to -1; a value whose position falls past the
     * end also gives -1. With 3 items, value 1 selects position 2, while value 2 gives 3, which is
     * not less than 3, so -1.
     */
    private void selectComboWithOffset(GUIComboBox comboBox, Integer value) {
        int selectedIndex = -1;
        if (value != null) {
            selectedIndex = value + 1;
        }
        if (comboBox.getModel().getSize() <= selectedIndex)
            selectedIndex = -1;
        comboBox.setSelectedIndex(selectedIndex);
    }

    /**
     * Same bounds rule without the offset: value 2 with 3 items selects position 2, and value 3
     * clears the selection.
     */
    private void selectCombo(GUIComboBox comboBox, Integer value) {
        int selectedIndex = -1;
        if (value != null) {
            selectedIndex = value;
        }
        if (comboBox.getModel().getSize() <= selectedIndex)
            selectedIndex = -1;
        comboBox.setSelectedIndex(selectedIndex);
    }

    /**
     * Shared categories are looked up by a key holding the category's typogen type and the value
     * id; null or unknown ids clear the combo.
     */
    private void setSharedCategoryComboValue(Integer sharedCategoryId,
                                             JMoComboBox sharedCategoryCombo,
                                             Integer typogenTypeId) {
        if (sharedCategoryId == null) {
            sharedCategoryCombo.setSelectedIndex(-1);
        } else {
            Key typoValueKey = KeyBuilder.init(TTypogenValueType.INSTANCE)
                    .set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId)
                    .set(TTypogenValueType.ID, sharedCategoryId)
                    .getKey();
            ManagedObject sharedCategoryMo = moSet.findMo(typoValueKey);
            if (sharedCategoryMo == null) {
                sharedCategoryCombo.setSelectedIndex(-1);
            } else {
                sharedCategoryCombo.setSelectedItem(sharedCategoryMo);
            }
        }
    }

    /**
     * Acts only when an underlying is stored, and needs the filtering combos built by a
     * security-level section. The stored method id is used directly as the combo position; a
     * missing or non-positive id selects the position equal to MO_UNKNOWN's id. That selection
     * fires the filtering listener before the underlying is set.
     */
    private void getIndexFilteringValues(CompositeIndex compositeIndex) {
        if (compositeIndex.getUnderlyingIndexId() != null) {
            Integer indexFilteredMethodTypeId = compositeIndex.getIdxFilteredMethodTypeId();
            if (indexFilteredMethodTypeId != null && indexFilteredMethodTypeId > 0) {
                indexFilteringCombo.setSelectedIndex(indexFilteredMethodTypeId);
            } else {
                indexFilteringCombo.setSelectedIndex(TIndexFilteredMethodType.MO_UNKNOWN.getId());
            }
            Integer underlyingIndexId = compositeIndex.getUnderlyingIndexId();
            underlyingIndexCombo.setSelectedItem(moSet.findMoByIntId(CompositeIndexType.INSTANCE, underlyingIndexId));
            Integer udSegmentInId = compositeIndex.getUdSegmentInId();
            if (udSegmentInId != null) {
                segmentInclusiveCombo.setSelectedItem(moSet.findMoByIntId(UdSegmentType.INSTANCE, udSegmentInId));
            } else {
                segmentInclusiveCombo.setSelectedIndex(-1);
            }

            Integer udSegmentExId = compositeIndex.getUdSegmentExId();
            if (udSegmentExId != null) {
                segmentExclusiveCombo.setSelectedItem(moSet.findMoByIntId(UdSegmentType.INSTANCE, udSegmentExId));
            } else {
                segmentExclusiveCombo.setSelectedIndex(-1);
            }
        }
    }

    /**
     * @return true si certains champs obligatoires ont ete saisis
     */
    public boolean isValidate() {

        if ("".equals(indexNameField.getText())) {
            JOptionPane.showMessageDialog(this, //
                    ATRResource.getString("dialog.msg.blank_index_name"), //
                    ATRResource.getString("dialog.msg.enter_index_name"),
                    JOptionPane.WARNING_MESSAGE);
            indexNameField.requestFocus();
            return false;
        }

        String indexCodeFieldText = indexCodeField.getText();
        if ("".equals(indexCodeFieldText)) {
            JOptionPane.showMessageDialog(this, //
                    ATRResource.getString("dialog.msg.blank_index_code"), //
                    ATRResource.getString("dialog.msg.enter_index_code"),
                    JOptionPane.WARNING_MESSAGE);
            indexCodeField.requestFocus();
            return false;
        }

        // The index's own id, read from the id label, is excluded so that an existing index does
        // not clash with its own code.
        MoList alreadyUsedCodeMos = moSet.getAll(CompositeIndexType.INSTANCE, new AndFilter(
                new MoFieldFilter(CompositeIndexType.INDEX_CODE, indexCodeFieldText),
                new MoFieldExcludedFilter(CompositeIndexType.ID, IntegerUtils.getInteger(indexIdLabel.getText()))));

        if (alreadyUsedCodeMos.isNotEmpty()) {
            JOptionPane.showMessageDialog(this, //
                    ATRResource.getString("dialog.msg.duplicate_index_code"), //
                    ATRResource.getString("dialog.msg.enter_index_code"),
                    JOptionPane.WARNING_MESSAGE);
            indexCodeField.requestFocus();
            return false;
        }

        if (hedgeCheckBox != null && hedgeCheckBox.isSelected()) {
            double ratio = ratioHedgeField.getValue();
            if (Double.isNaN(ratio) || ratio < DoubleUtils.ZERO) {
                JOptionPane.showMessageDialog(this, //
                        ATRResource.getString("dialog.msg.invalid_hedge_ratio"), //
                        ATRResource.getString("dialog.msg.enter_hedge_ratio"),
                        JOptionPane.WARNING_MESSAGE);
                ratioHedgeField.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Permet de bloquer ou debloquer la modification
     */
    public void setEditable(boolean flag) {
        this.editable = flag;
        proxyIndexCombo.setEnabled(flag);
        typeClassCombo.setEnabled(flag);
        typeCompoCombo.setEnabled(flag);
        typeTypeCombo.setEnabled(flag);
        indexNameField.setEnabled(flag);
        indexCodeField.setEnabled(flag);
        indexExtNameField.setEnabled(flag);
        indexExtCodeField.setEnabled(flag);
        producerCombo.setEnabled(flag);
        dataProviderCombo.setEnabled(flag);
        entityCombo.setEnabled(flag);
        currencyCombo.setEnabled(flag);
        calendarCombo.setEnabled(flag);
        creationDateField.setEnabled(flag);
        closeDateField.setEnabled(flag);
        dataSupplyDelayField.setEnabled(flag);
        if (securityLevelPanel != null) {
            securityLevelPanel.setEditable(flag);
        }
        dividendCapCombo.setEnabled(flag);
        compoFrequencyCombo.setEnabled(flag);
        calcSettingCombo.setEnabled(flag);
        weightedTypeCombo.setEnabled(flag);
        ceCalculationMethodCombo.setEnabled(flag);
        firstCompoDateField.setEnabled(flag);
        firstQuoteDateField.setEnabled(flag);
        monMethodCombo.setEnabled(flag);
        flowMethodCombo.setEnabled(flag);
        freeDate1Field.setEnabled(flag);
        freeDate2Field.setEnabled(flag);
        freeDate3Field.setEnabled(flag);
        freeNum1Field.setEnabled(flag);
        freeNum2Field.setEnabled(flag);
        freeNum3Field.setEnabled(flag);
        freeCarac1Field.setEnabled(flag);
        freeCarac2Field.setEnabled(flag);
        freeCarac3Field.setEnabled(flag);
        freeCarac4Field.setEnabled(flag);
        freeCarac5Field.setEnabled(flag);
        freeTypoValue1Combo.setEnabled(flag);
        freeTypo1Combo.setEnabled(flag);
        freeTypoValue2Combo.setEnabled(flag);
        freeTypo2Combo.setEnabled(flag);
        freeTypoValue3Combo.setEnabled(flag);
        freeTypo3Combo.setEnabled(flag);
        hedgeCheckBox.setEnabled(flag);
        hedgeReconcileReturnsCheckBox.setEnabled(flag);
        ratioHedgeField.setEnabled(flag);
        methodHedgeCombo.setEnabled(flag);
        capitalHedgeCombo.setEnabled(flag);
        copyLevelCheckBox.setEnabled(flag);
        copyLevelFieldCombo.setEnabled(flag);
        copyLevelIndexSourceCombo.setEnabled(flag);
        hedgeWeightCalculMethodCombo.setEnabled(flag);
        sharedCategory1Combo.setEnabled(flag);
        sharedCategory2Combo.setEnabled(flag);
        sharedCategory3Combo.setEnabled(flag);
        sharedCategory4Combo.setEnabled(flag);
        sharedCategory5Combo.setEnabled(flag);
        setEnableHegdeComponents(hedgeCheckBox != null && hedgeCheckBox.isSelected() && flag && !isRightReadOnly);
    }

    public void setCodeFieldEditable(boolean editable) {
        indexCodeField.setEditable(editable);
    }

    /**
     * Remet le panneau a ses valeurs d'origine
     */
    void resetUI() {
        tabbedPane.setSelectedIndex(0);
        typeClassCombo.setSelectedIndex(0);
        typeCompoCombo.setSelectedIndex(0);
        typeTypeCombo.setSelectedIndex(0);
        indexIdLabel.setText("");
        indexNameField.setText("");
        indexCodeField.setText("");
        indexExtNameField.setText("");
        indexExtCodeField.setText("");
        producerCombo.setSelectedIndex(0);
        dataProviderCombo.setSelectedIndex(1);
        entityCombo.setSelectedIndex(0);
        currencyCombo.setSelectedIndex(0);
        calendarCombo.setSelectedIndex(0);
        creationDateField.setDate(null);
        closeDateField.setDate(null);
        dataSupplyDelayField.setValue(Double.NaN);
        compoFrequencyCombo.setSelectedIndex(0);
        calcSettingCombo.setSelectedIndex(0);
        weightedTypeCombo.setSelectedIndex(2);
        ceCalculationMethodCombo.setSelectedIndex(0);
        firstCompoDateField.setDate(null);
        firstQuoteDateField.setDate(null);
        monMethodCombo.setSelectedItem(TIndexLevelMethodologyType.MO_CALCULATED_FROM_RATES);
        dividendCapCombo.setSelectedIndex(0);
        if (securityLevelPanel != null) {
            securityLevelPanel.resetUI();
        }
        ceCalculationMethodCombo.setSelectedIndex(0);
        flowMethodCombo.setSelectedIndex(0);
        freeDate1Field.setDate(null);
        freeDate2Field.setDate(null);
        freeDate3Field.setDate(null);
        freeNum1Field.setValue(Double.NaN);
        freeNum2Field.setValue(Double.NaN);
        freeNum3Field.setValue(Double.NaN);
        freeCarac1Field.setText("");
        freeCarac2Field.setText("");
        freeCarac3Field.setText("");
        freeCarac4Field.setText("");
        freeCarac5Field.setText("");
        freeTypoValue1Combo.clearSelection();
        freeTypo1Combo.setSelectedIndex(0);
        freeTypoValue2Combo.setSelectedIndex(0);
        freeTypo2Combo.setSelectedIndex(0);
        freeTypoValue3Combo.setSelectedIndex(0);
        freeTypo3Combo.setSelectedIndex(0);
        hedgeCheckBox.setSelected(false);
        hedgeReconcileReturnsCheckBox.setSelected(false);
        ratioHedgeField.setText("");
        methodHedgeCombo.setSelectedIndex(-1);
        hedgeWeightCalculMethodCombo.setSelectedItem(THedgeWeightCalculationMethodType.MO_CONSTANT);
        capitalHedgeCombo.setSelectedItem(THedgeCapitalType.MO_INITIAL_CAPITAL);
        sharedCategory1Combo.setSelectedIndex(-1);
        sharedCategory2Combo.setSelectedIndex(-1);
        sharedCategory3Combo.setSelectedIndex(-1);
        sharedCategory4Combo.setSelectedIndex(-1);
        sharedCategory5Combo.setSelectedIndex(-1);
        copyLevelCheckBox.setSelected(false);
        copyLevelIndexSourceCombo.setSelectedItem(CompositeIndexType.MO_UNDEFINED);
        copyLevelFieldCombo.setSelectedItem(TIndexLevelCopyFieldType.MO_HEDGED);
    }

    /**
     * 1 for a checked box; 0 for an unchecked box or null.
     */
    private static int toInteger(JCheckBox checkBox) {
        return checkBox != null && checkBox.isSelected() ? 1 : 0;
    }

    /**
     * True only for exactly 1; null and any other value give false.
     */
    private static boolean toBoolean(Integer value) {
        return value != null && value.intValue() == 1;
    }

    /**
     * Security-level options laid out into the caller's builder by its constructor. The outer
     * class reads and enables exchangeRatesCombo directly, and a new instance replaces the old one
     * on each security-level rebuild.
     */
    private static class SecurityLevelPanel {

        private JMoComboBox sourceIndexCombo;
        private final JCheckBox recomputeLevelCheckBox = new JCheckBox();
        private final JCheckBox copyCompoCheckBox = new JCheckBox();
        private GUIComboBox exchangeRatesCombo;

        private final GUIGridPanelBuilder builder;
        private final JMoEditorFactory editorFactory;
        private final boolean readOnly;
        private final ReadOnlyMoSet moSet;
        private final MoDescriptionHandler descriptionHandler;

        private SecurityLevelPanel(GUIGridPanelBuilder builder,
                                   final JMoEditorFactory editorFactory,
                                   boolean readOnly, ReadOnlyMoSet moSet,
                                   MoDescriptionHandler descriptionHandler) {
            this.builder = builder;
            this.editorFactory = editorFactory;
            this.readOnly = readOnly;
            this.moSet = moSet;
            this.descriptionHandler = descriptionHandler;
            createLayout();

        }

        /**
         * The source index combo starts disabled and opens only while copy composition is checked
         * and the user may write.
         */
        private void createLayout() {
            exchangeRatesCombo = ComponentFactory.createExchangeRatesComboBox();
            exchangeRatesCombo.setEnabled(!readOnly);
            recomputeLevelCheckBox.setEnabled(!readOnly);
            copyCompoCheckBox.setEnabled(!readOnly);
            builder.add(ATRResource.getString("label.text.index.reinvestment.exchanges.rates.title"), exchangeRatesCombo, 4);
            builder.newRow();
            builder.insertSeparator(ATRResource.getString("label.text.index.options"));
            builder.add(ATRResource.getString("label.text.index.recompute"), recomputeLevelCheckBox);
            builder.newRow();
            builder.add(ATRResource.getString("label.text.index.copyCompo"), copyCompoCheckBox);
            sourceIndexCombo = createSourceIndexCombo(editorFactory, readOnly);
            builder.add(descriptionHandler.getName(CompositeIndexType.IDX_COMPO_SRC_ID), sourceIndexCombo);
            sourceIndexCombo.setEnabled(false);
            copyCompoCheckBox.addItemListener(e -> setEnabledSourceIndexCombo());
        }

        void resetUI() {
            exchangeRatesCombo.setSelectedIndex(EXCHANGE_RATE_DEFAULT);
            recomputeLevelCheckBox.setSelected(NOT_RECOMPUTE_LEVEL);
            copyCompoCheckBox.setSelected(NOT_COPY_COMPO);
            sourceIndexCombo.setSelectedItem(CompositeIndexType.MO_UNDEFINED);

        }

        /**
         * The source index combo also follows the copy-composition checkbox, so it stays closed
         * when that box is unchecked.
         */
        public void setEditable(boolean flag) {
            exchangeRatesCombo.setEnabled(flag);
            recomputeLevelCheckBox.setEnabled(flag);
            copyCompoCheckBox.setEnabled(flag);
            sourceIndexCombo.setEnabled(copyCompoCheckBox.isSelected() && flag && !readOnly);
        }

        /**
         * The source index is looked up in moSet; the stored currency source is used directly as
         * the exchange-rate combo position, and null clears it.
         */
        void setCompositeIndexData(CompositeIndex compositeIndex) {
            sourceIndexCombo.setSelectedItem(
                    moSet.findMoByIntId(CompositeIndexType.INSTANCE, compositeIndex.getIdxCompoSrcId()));

            recomputeLevelCheckBox.setSelected(toBoolean(compositeIndex.getRecomputeLevel()));
            copyCompoCheckBox.setSelected(toBoolean(compositeIndex.getCopyCompo()));
            setEnabledSourceIndexCombo();
            if (compositeIndex.getIndexCcySource() != null) {
                exchangeRatesCombo.setSelectedIndex(compositeIndex.getIndexCcySource());
            } else {
                exchangeRatesCombo.setSelectedItem(null);
            }
        }

        private void setEnabledSourceIndexCombo() {
            sourceIndexCombo.setEnabled(copyCompoCheckBox.isSelected() && !readOnly);
        }

        /**
         * Mirror of setCompositeIndexData: the exchange-rate position is stored as the currency
         * source, -1 when nothing is selected, and the checkboxes as 1 or 0.
         */
        void setCompositeIndexWithUI(CompositeIndex index) {
            index.setIndexCcySource(exchangeRatesCombo.getSelectedIndex());
            index.setRecomputeLevel(toInteger(recomputeLevelCheckBox));
            index.setCopyCompo(toInteger(copyCompoCheckBox));
            setSrcIndex(index);
        }

        private void setSrcIndex(CompositeIndex index) {
            ManagedObject srcIndexMo = (ManagedObject) sourceIndexCombo.getSelectedItem();
            index.setIdxCompoSrcId(srcIndexMo == null ? null : (Integer) srcIndexMo.get(CompositeIndexType.ID));
        }
    }

    /**
     * Accepts a typogen value only when it belongs to the type set by reset; before any reset, or
     * with a null type, it accepts nothing, so the value combo stays empty until a type is chosen.
     */
    private static class FreeTypoValueFilter implements MoFilter {

        Integer typogenId;

        @Override
        public boolean accept(ManagedObject typogenValueMo) {
            if (typogenValueMo == null || typogenId == null) {
                return false;
            }
            return typogenId.equals(typogenValueMo.get(TTypogenValueType.TYPOGEN_TYPE_ID));
        }

        public void reset(Integer typogenId) {
            this.typogenId = typogenId;
        }

    }

    /**
     * On selection of an underlying, first enforces its dividend cap; if the cap differs, it
     * warns, forces it and returns without copying anything. Otherwise it clears dates, frequency
     * and flow method, sets weighting to the item whose id equals WEIGHTING_SOURCE_DEFAULT, then
     * copies dates and frequency, and for fixed income the flow method. A null selection changes
     * nothing.
     */
    private class UnderlyingIndexSelectionChange implements SelectionChange {

        @Override
        public void selected(ManagedObject indexMo) {
            if (indexMo != null) {
                Integer dividendCap = indexMo.get(CompositeIndexType.DIVIDEND_CAP);

                // The stored cap is unboxed and compared with the selected cap; a cap of 1 against
                // no selection (-1) forces position 2.
                if (dividendCap != null && dividendCap != getSelectedDividendCap()) {
                    JOptionPane.showMessageDialog(IndexPanel.this, //
                            ATRResource.getString("dialog.msg.differentReinvestmentType"), //
                            ATRResource.getString("dialog.msg.differentReinvestmentType.title"), //
                            JOptionPane.WARNING_MESSAGE);
                    dividendCapCombo.setSelectedIndex(dividendCap + 1);
                    return;
                }

                firstCompoDateField.setDate(null);
                firstQuoteDateField.setDate(null);

                compoFrequencyCombo.setSelectedIndex(-1);

                for (int j = 0; j < weightedTypeCombo.getModel().getSize(); j++) {
                    TIndexWeightedType weightedType = (TIndexWeightedType) weightedTypeCombo.getModel().getElementAt(j);
                    if (weightedType.getId().equals(WEIGHTING_SOURCE_DEFAULT)) {
                        weightedTypeCombo.setSelectedIndex(j);
                        break;
                    }
                }

                flowMethodCombo.setSelectedIndex(-1);

                Date firstPriceDate = indexMo.get(CompositeIndexType.FIRST_PRICE_DATE);
                if (firstPriceDate != null) {
                    firstQuoteDateField.setDate(firstPriceDate);
                }

                Date firstCompoDate = indexMo.get(CompositeIndexType.FIRST_COMPO_DATE);
                if (firstCompoDate != null) {
                    firstCompoDateField.setDate(firstCompoDate);
                }

                Integer frequencyId = indexMo.get(CompositeIndexType.FREQUENCY_ID);
                if (frequencyId != null) {
                    for (int j = 0; j < compoFrequencyCombo.getModel().getSize(); j++) {
                        TFrequency frequ = (TFrequency) compoFrequencyCombo.getModel().getElementAt(j);
                        if (frequ.getId().equals(frequencyId)) {
                            compoFrequencyCombo.setSelectedIndex(j);
                            break;
                        }
                    }
                }

                Integer indexClassId = ((TIndexClass) typeClassCombo.getSelectedItem()).getId();
                if (TIndexClassType.FIXED_INCOME_ID.equals(indexClassId)) {
                    Integer flowMethodId = indexMo.get(CompositeIndexType.FLOW_METHOD);
                    if (flowMethodId != null) {
                        // The stored flow method v goes to position v+1, the same offset as
                        // selectComboWithOffset.
                        flowMethodCombo.setSelectedIndex(flowMethodId + 1);
                    }
                }
            }
        }
    }
}
