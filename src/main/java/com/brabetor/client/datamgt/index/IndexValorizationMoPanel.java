/*
 * Lets a user view and edit the quotes of one composite index over a chosen period and, for the
 * selected quote date, the index composition, with both tables reading and writing one shared
 * MoSet. The constructor loads reference and typology data and the index rows into that set,
 * creates the table-model listeners, builds the layout and only then registers selection and
 * update listeners. The View button reloads the quotes, their audits and the per-date weighting
 * counts for the period. Selecting a quote runs one load operation for that date, which replaces
 * the weightings, their audits and the instrument data served through a delegate set. Commit
 * checks the weight sum, applies every pending change of the set through the impact trigger dialog
 * and, on success, reloads audits and refreshes both tables. Two audit-marker sets and a
 * date-to-composition map are filled by the loaders and read by the icon and button columns when
 * rows are drawn.
 */
package com.brabetor.client.datamgt.index;

import static com.brabetor.client.tablemodels.TableModelBuilderFactory.initTable;
import static com.brabetor.core.mo.MoUtils.getDistinctValues;
import static com.brabetor.core.mo.MoUtils.getValues;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.metamodel.index.CompositeIndexType.UNDERLYING_INDEX_ID;
import static javax.swing.BorderFactory.createTitledBorder;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.datamgt.index.audit.IndexQuoteAuditPanel;
import com.brabetor.client.datamgt.index.audit.IndexWeightingsAuditPanel;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.tablemodels.TableModelBuilder;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery.AggregateValue;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.JMoTablePanel.FilterAction;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog.ParentProvider;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.datamgt.operations.LoadIndexWeightingOperationContext;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.ExtendedModelUtils;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.index.AttrAuditQuotationType;
import com.brabetor.metamodel.index.AttrAuditWeightingsType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.index.TAttrFieldType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEmbeddedOptionLgType;
import com.brabetor.metamodel.typology.TEmbeddedOptionType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryLgType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TIndexClassLgType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.metamodel.typology.TIndexProducersType;
import com.brabetor.metamodel.typology.TIndexTypeLgType;
import com.brabetor.metamodel.typology.TIndexTypeType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeLgType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TMarketLocationLgType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TQuoteTypeLgType;
import com.brabetor.metamodel.typology.TQuoteTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadSegmentType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.indice.IndexValorizationTableType;
import com.brabetor.tablemodel.data.indice.IndexWeightingTableType;
import com.brabetor.tablemodel.data.instruments.DelegateAttrInstrumentTypogenTypeMoSet;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

/**
 * Swing panel that shows the quotes of one index over a chosen period (top table) and the
 * weightings of the selected quote date (bottom table). All data lives in one MoSet, and commit
 * pushes its pending changes.
 */
@SuppressWarnings("PMD.GodClass")
public class IndexValorizationMoPanel extends AbstractJMoPanel {

    /**
     * Tolerance used by commit when it compares the composition weight sum with 1.0; nothing else
     * reads it.
     */
    private static final double EPSILON = 1e-5;

    /**
     * Row cap returned by MaxRowCountProvider.DEFAULT. The weighting filter action and the
     * too-many-results warning both work from the provider's value, not from this constant
     * directly.
     */
    private static final int MAX_INSTRUMENT_COUNT = 500;

    private final MoAccess moAccess;
    /**
     * Passed to initTable for both tables; it governs read-only mode through the table builder, on
     * top of the per-field editability set here.
     */
    private final boolean isRightReadOnly;
    /**
     * Read anew on each call to get, both when the filter action is created and on every weighting
     * refresh, so a provider returning a different value later changes the warning threshold but
     * not the action's cap.
     */
    private final MaxRowCountProvider maxRowCountProvider;
    /**
     * Shared by both tables. A quote selection drives the weighting load, and a weighting
     * selection enables the open-instrument action.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Handed to every filter dialog built here, for the quote table panel and the weighting filter
     * action alike.
     */
    private final ParentProvider parentProvider;
    private final TechWrapper techWrapper;

    /**
     * Dates of the loaded period that have at least one quote audit row. The quote audit column
     * draws its icon from this set.
     */
    private final Set<Date> hasAuditIndexQuoteDates = new HashSet<>();
    /**
     * Instrument ids that have an audit row for the currently loaded weighting date. It is cleared
     * and refilled on each weighting load and after each successful commit.
     */
    private final Set<Integer> hasAuditIndexWeigthingsInstrIds = new HashSet<>();

    /**
     * Filled by loadInstrWeightings for the current period. A date that is absent is treated the
     * same as false by HasWeightingIconConverter.
     */
    private final Map<Date, Boolean> hasIndexWeigthingsByDate = new HashMap<>();
    /**
     * Resolves linked values shown in the weighting columns. Its cache is cleared when weightings
     * are reloaded and when the weighting table is rebuilt, so stale labels are not reused.
     */
    private final TableModels.FieldStringifierProvider stringifierProvider;
    /**
     * Serves InstrumentType, ATTRInstrumentType and AttrInstrumentTypogenType to the shared MoSet
     * through useDelegate. loadIndexWeightings refills it for each quote date.
     */
    private final DelegateAttrInstrumentTypogenTypeMoSet delegateAttrInstrumentTypogenTypeMoSet;

    /**
     * May be null at construction, in which case loadIndex leaves indexMo null.
     * displayValorizationBetween replaces it.
     */
    private Integer indexId;
    /**
     * Start at the technical wrapper's default model for each table and change only through the
     * table-model listeners. initTable reads them on every rebuild.
     */
    private Integer indeQuoteCurrentModelId;
    private Integer indexWeightingsCurrentModelId;
    /**
     * Built once in loadData and never replaced. Both tables are bound to this instance, so every
     * later load resets types inside it instead of creating a new set.
     */
    private MoSet moSet;
    /**
     * First composite index row found for indexId, or null. Editability of the weighting columns
     * and the underlying index id both depend on it.
     */
    private ManagedObject indexMo;

    /**
     * Both tables are replaced whenever a new table model is selected, so these fields always
     * point at the latest instance.
     */
    private JMoTable indexQuoteTable;
    private JMoTable indexWeightingTable;

    private TableModelChangesListener indexQuoteTableModelChangesListener;
    /**
     * Their dates are read at the moment each load runs, so changing a combo has no effect until
     * View is pressed or displayValorizationBetween runs.
     */
    private GUIDateComboBox beginDateCombo;
    private GUIDateComboBox endDateCombo;
    private JPanel indexQuotePanel;

    private JPanel indexWeightingPanel;
    private JPanel bottomPanel;
    private TableModelChangesListener indexWeightingsTableModelChangesListener;
    /**
     * Shows the weight sum of the loaded composition as a percentage. It is updated on quote
     * selection and on confirmed commit.
     */
    private JLabel indexWeightingsWeightSumLabel;
    /**
     * Updated only when a quote is selected, not when the selection is cleared.
     */
    private JLabel nbRowsLabel;
    private TitledBorder titledBorder;
    /**
     * Shows a warning when the weighting table reaches the row cap, and is cleared otherwise.
     */
    private final AlertLabel maxRowCountAlertLabel = new AlertLabel();

    /**
     * Null until creatIndexWeightingToolbar runs. initialiseIndexWeightingsTable uses that null to
     * tell the first build from a rebuild.
     */
    private FilterAction indexWeightingsFilterAction;

    /**
     * When selected, the too-many-results warning is never shown.
     */
    private JCheckBox showAllResultsCheckBox;

    /**
     * Supplies the maximum number of weighting rows. DEFAULT gives 500, and tests or callers can
     * pass another value through the second constructor.
     */
    public interface MaxRowCountProvider {
        MaxRowCountProvider DEFAULT = () -> MAX_INSTRUMENT_COUNT;
        int get();
    }

    /**
     * Uses the default cap of 500 weighting rows.
     */
    IndexValorizationMoPanel(final Integer indexId, final MoAccess moAccess, final ParentProvider parentProvider,
            final TechWrapper techWrapper, final boolean isRightReadOnly) {
        this(indexId, moAccess, parentProvider, techWrapper, isRightReadOnly, MaxRowCountProvider.DEFAULT);
    }

    /**
     * The order of steps below matters. The data is loaded, then the stringifier, then the
     * listeners, then the layout, then the selection, then the remaining listeners.
     */
    IndexValorizationMoPanel(final Integer indexId, final MoAccess moAccess, final ParentProvider parentProvider,
            final TechWrapper techWrapper, final boolean isRightReadOnly,
            final MaxRowCountProvider maxRowCountProvider) {
        this.indexId = indexId;
        this.moAccess = moAccess;
        this.parentProvider = parentProvider;
        this.techWrapper = techWrapper;
        this.isRightReadOnly = isRightReadOnly;
        this.maxRowCountProvider = maxRowCountProvider;
        // The handler exists before layout, because initTable hands it to both tables.
        selectionHandler = new MoSelectionHandler();

        // Created before loadData, because loadData registers this same instance as the delegate
        // for three instrument types.
        delegateAttrInstrumentTypogenTypeMoSet =
                new DelegateAttrInstrumentTypogenTypeMoSet(IndexWeightingsType.INSTANCE, moAccess);

        // loadData must run before the stringifier provider and the tables are built, because both
        // read moSet and indexMo.
        loadData();
        // Built from the weighting table type and the description handler. The same provider goes
        // to the weighting table and to its filter dialog.
        stringifierProvider =
                TableModels.getDistantFieldProviderFactory(IndexWeightingTableType.INSTANCE)
                        .create(moAccess.getDescriptionHandler());

        // The listeners must exist before createLayout, because initTable receives them together
        // with the current model ids set here.
        registerTableModelChangesListeners();

        // Builds the top half (the period filter and the quote table) and then the bottom half
        // (the weighting table, its toolbar and the info labels).
        createLayout();
        // Makes the loaded index the selected CompositeIndexType object in the shared handler.
        // This is skipped when indexId was null or matched nothing.
        if (indexMo != null) {
            selectionHandler.forceSelect(indexMo);
        }
        // Names given to components here and in the builders below let them be looked up by name.
        maxRowCountAlertLabel.setName("alertLabel");
        // Runs after layout because the quote-selection listener refreshes the weighting table and
        // sets the bottom border, and both exist only once createLayout has run.
        addListener();
    }

    /**
     * Builds a strict date range: both bounds are exclusive. A null bound is left open, and with
     * both null there is no restriction at all.
     */
    private static Constraint dateInPeriodConstraint(final Date fromDate, final DateField dateField,
            final Date toDate) {
        // NULL_CONSTRAINT is kept when both bounds are null, so the callers' and() then filters on
        // the index id alone.
        Constraint auditDateConstraint = Constraint.NULL_CONSTRAINT;
        if (fromDate != null && toDate != null) {
            // With both bounds set, a row dated exactly on the begin or end date is left out. Only
            // dates strictly between them match.
            auditDateConstraint = and(greaterThan(dateField, fromDate), lesserThan(dateField, toDate));
        } else if (fromDate != null) {
            auditDateConstraint = greaterThan(dateField, fromDate);
        } else if (toDate != null) {
            auditDateConstraint = lesserThan(dateField, toDate);
        }
        return auditDateConstraint;
    }

    /**
     * True for any pending change in the shared set, whether it comes from the quote table, the
     * weighting table or the non-null default listener.
     */
    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * Returns true only when the user confirms and the impact trigger dialog reports a commit. In
     * every other case it returns false.
     */
    @Override
    public boolean commit() {
        // Sums only the weightings currently in the set, which are those of the selected quote
        // date, or none when no quote is selected.
        final double indexWeightingsWeightSum = getIndexWeightingsWeightSum();
        final int ret;
        // A weight sum further than 1e-5 from 1.0 is reported in the confirmation message. For
        // example, a sum of 0.98 shows the sum before asking, while 0.999999 counts as balanced.
        // In both cases the user can still save.
        if (Math.abs(indexWeightingsWeightSum - 1.0) > EPSILON) {
            final String msg = ATRResource.getString("SumIndexCompo") + " " + indexWeightingsWeightSum + "\n"
                    + ATRResource.getString("DoYouWantToSave");
            ret = JOptionPane.showConfirmDialog(this, msg, ATRResource.getString("Confirmation"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
        } else {
            ret = JOptionPane.showConfirmDialog(this, ATRResource.getString("DoYouWantToSave"),
                    ATRResource.getString("Confirmation"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        }
        // Answering No or closing the dialog returns false and leaves every change pending in the
        // set.
        if (ret == JOptionPane.YES_OPTION) {
            // The sum label is updated to the value that was shown in the confirmation before the
            // changes are applied.
            displayIndexWeightingsWeightSum(indexWeightingsWeightSum);
            // The audit markers are cleared only after a successful commit, just before they are
            // reloaded.

            // applyChanges runs only inside the impact trigger dialog. Audits are reloaded and the
            // tables are refreshed only when that dialog reports a successful commit.
            final boolean isCommited = ResultImpactTriggerDialog.init(moAccess, this,
                    () -> moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT),
                    IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
                            .withImpactEntitiesRetriever(new IndexImpactEntityMosRetriever(this))
                            .showDialog(false);
            // When the dialog does not report a commit, the audit markers and tables are left
            // untouched and false is returned.
            if (isCommited) {
                hasAuditIndexQuoteDates.clear();
                hasAuditIndexWeigthingsInstrIds.clear();
                reloadAudits();
                // Both refreshes redraw from the set as it stands after applyChanges. Quotes and
                // weightings are not queried again.
                indexQuoteTable.refresh();
                refreshIndexWeightingTable();
                return true;
            }
        }
        return false;
    }

    /**
     * Switches the panel to another index and period. loadIndex replaces the composite rows, the
     * combos take the new bounds, and refreshTables reloads quotes, their audits and the weighting
     * counts.
     */
    void displayValorizationBetween(final Date beginDate, final Date endDate, final Integer indexId) {
        this.indexId = indexId;
        loadIndex();
        beginDateCombo.setDate(beginDate);
        endDateCombo.setDate(endDate);
        refreshTables();
    }

    /**
     * Only updated quote objects are returned. Created and deleted quotes are not part of the
     * result.
     */
    MoList getModifiedIndexQuotesMos() {
        return getModifiedMos(IndexQuoteType.INSTANCE);
    }

    /**
     * Same rule for weightings: only updated objects of the exact IndexWeightingsType are
     * returned.
     */
    MoList getModifiedIndexWeightingsMos() {
        return getModifiedMos(IndexWeightingsType.INSTANCE);
    }

    /**
     * Builds the shared set in one pass from queried rows, cached typologies, instrument
     * repository data and typology descriptions, then attaches the instrument delegate and loads
     * the index rows.
     */
    @Override
    protected void loadData() {
        // Computed first because the builder adds these typology types from the cache, next to the
        // fixed ones.
        final Set<ObjectType> typologiesToLoad = getDistantFieldsToLoad();
        final MoSetBuilder moSetBuilder =
                MoSetBuilder.init()
                        .addAll(moAccess.runQueries(moAccess.startQuery(ThirdPartyType.INSTANCE).select(ThirdPartyType.NAME),
                                moAccess.startQuery(TTypogenTypeType.INSTANCE, equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))
                                        .selectAll(),
                                moAccess.startQuery(TTypogenTypeLgType.INSTANCE,
                                        and(equal(TTypogenTypeLgType.ID, TTypogenTypeType.ID),
                                                equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))).selectAll(),
                                moAccess.startQuery(TTypogenValueType.INSTANCE,
                                        and(equal(TTypogenValueType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                                                equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))).selectAll(),
                                moAccess.startQuery(TAttrFieldType.INSTANCE).selectAll(),
                                moAccess.startQuery(TTypogenValueLgType.INSTANCE,
                                        and(equal(TTypogenValueLgType.TYPOGEN_VALUE_ID, TTypogenValueType.ID),
                                                equal(TTypogenValueLgType.TYPOGEN_TYPE_ID, TTypogenValueType.TYPOGEN_TYPE_ID),
                                                equal(TTypogenValueType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                                                equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))).selectAll(),
                                moAccess.startQuery(ATTRParamType.INSTANCE,
                                        equal(ATTRParamType.ATTR_NAME,
                                                ATTRParamType.MO_INSTRUMENT_EXTERNAL_CODE_TYPE_FAVORITES.get(ATTRParamType.ATTR_NAME)))
                                        .select(ATTRParamType.ATTR_VALUE)))
                        .addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
                                TIndexProducersType.INSTANCE, TIndexTypeType.INSTANCE, TIndexTypeLgType.INSTANCE,
                                TIndexClassType.INSTANCE, TIndexClassLgType.INSTANCE, TechUserType.INSTANCE))
                        .addAll(DrimHandler.loadDrimInformations(moAccess, ATTRInstrumentType.INSTANCE))
                        .addAll(moAccess.getFromCache(typologiesToLoad.toArray(new ObjectType[0])))
                        .useDelegate(InstrumentType.INSTANCE, delegateAttrInstrumentTypogenTypeMoSet)
                        .useDelegate(ATTRInstrumentType.INSTANCE, delegateAttrInstrumentTypogenTypeMoSet)
                        .useDelegate(AttrInstrumentTypogenType.INSTANCE, delegateAttrInstrumentTypogenTypeMoSet)
                        .addAll(TypologyDescriptionType.INSTANCE.getInitialMos());
        // moSet is assigned before loadIndex because loadIndex resets the composite index type
        // inside it.
        moSet = moSetBuilder.getMoSet();
        loadIndex();
    }

    /**
     * Does nothing when indexId is null, so indexMo and the composite rows from a previous call
     * stay in place.
     */
    private void loadIndex() {
        if (indexId != null) {
            final MoList indexMos = getIndexCompositeMos(indexId);
            indexMo = indexMos.getFirstOrNull();
            // An id that matches no composite index leaves indexMo null and no underlying index.
            final Integer underlyingIndexId =
                    indexMo == null ? null : indexMo.get(CompositeIndexType.UNDERLYING_INDEX_ID);
            if (underlyingIndexId != null) {
                // For an index built on an underlying index, both composite rows are kept in the
                // MoSet. The first row of indexMos stays the selected index.
                indexMos.addAll(getIndexCompositeMos(underlyingIndexId));
            }
            // reset replaces every CompositeIndexType object in the MoSet, so a previously shown
            // index does not linger after switching.
            moSet.reset(new ObjectType[] { CompositeIndexType.INSTANCE }, indexMos);
        }
    }

    /**
     * Queries the composite index rows with the given id and fetches only the listed columns,
     * which are the ones read by this panel and its audit dialogs.
     */
    private MoList getIndexCompositeMos(final Integer indexId) {
        return moAccess.startQuery(CompositeIndexType.INSTANCE, equal(CompositeIndexType.ID, indexId))//
                .select(CompositeIndexType.INDEX_NAME) //
                .select(CompositeIndexType.INDEX_CODE) //
                .select(CompositeIndexType.INDEX_CLASS_ID) //
                .select(CompositeIndexType.INDEX_FLAG_COMPO) //
                .select(CompositeIndexType.PRODUCER_ID) //
                .select(CompositeIndexType.CURRENCY_ID) //
                .select(CompositeIndexType.UNDERLYING_INDEX_ID) //
                .select(CompositeIndexType.IDX_FILTERED_METHOD_TYPE_ID) //
                .execute();
    }

    /**
     * The quote table sits in the upper pane and the weightings in the lower pane, with the
     * divider starting 300 pixels from the top.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());
        final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDividerLocation(300);
        splitPane.add(createTopPanel(), JSplitPane.TOP);
        splitPane.add(createBottomPanel(), JSplitPane.BOTTOM);
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * bottomPanel is assigned first because updateTitledBorder sets its border through the field.
     * The labels are created after the toolbar, and nothing in the toolbar setup reads them.
     */
    private JPanel createBottomPanel() {
        bottomPanel = new JPanel(new BorderLayout());
        // The border starts with the bare composition title until a quote is selected.
        updateTitledBorder();
        initialiseIndexWeightingsTable();
        // The toolbar is created after the table because it binds the filter action to
        // indexWeightingTable.
        bottomPanel.add(creatIndexWeightingToolbar(), BorderLayout.NORTH);
        bottomPanel.add(indexWeightingPanel, BorderLayout.CENTER);

        indexWeightingsWeightSumLabel = new JLabel();

        nbRowsLabel = new JLabel();
        // The alert label sits on its own row above a row holding the row count on the left and
        // the weight sum anchored to the right.
        final JPanel infoPanel = GUIGridPanelBuilder //
        .init() //
        .add(maxRowCountAlertLabel).newRow()
        .add(nbRowsLabel)
        .add(GUIGridPanelBuilder.initAnchorRight()//
                .add(indexWeightingsWeightSumLabel) //
                .getFilledPanel()) //
                .getFilledPanel();

        // The info row is added last, below the table.
        bottomPanel.add(infoPanel, BorderLayout.SOUTH);
        bottomPanel.setName("IndexWeightingsPanel");
        return bottomPanel;
    }

    /**
     * createFilterPanel creates the date combos that loadIndexQuotes and loadInstrWeightings read
     * later.
     */
    private JPanel createTopPanel() {
        final JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(createFilterPanel(), BorderLayout.NORTH);
        initialiseIndexQuoteTable();
        topPanel.add(indexQuotePanel, BorderLayout.CENTER);
        return topPanel;
    }

    /**
     * Used both for the first build and for each rebuild after a model change. It always builds
     * with the current model id and listener held in the fields.
     */
    private void initialiseIndexWeightingsTable() {
        // The weighting fields plus the instrument attribute fields, key fields excluded, can be
        // filtered on in the column filters.
        final List<Field> filterableFields = IndexWeightingsType.INSTANCE.getFieldsWithoutKeyFields();
        filterableFields.addAll(ATTRInstrumentType.INSTANCE.getFieldsWithoutKeyFields());
        final TableModelBuilder builder =
                initTable(IndexWeightingTableType.INSTANCE, techWrapper, indexWeightingsCurrentModelId,
                        indexWeightingsTableModelChangesListener, selectionHandler, moSet, moAccess, isRightReadOnly) //
                                .withColumnFilterable(filterableFields) //
                                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                                .differentiateEditedObject();

        // When there is no index, or the index has an underlying index, every weighting column is
        // read-only. Such weightings are loaded through the underlying index.
        final ReadOnlyProvider readOnlyForUnderlyingIndex =
                indexWeightTableMo -> indexMo == null || indexMo.get(UNDERLYING_INDEX_ID) != null;

        // Each listed field is editable subject to the provider above, so for an index with an
        // underlying index the whole set becomes read-only at once.
        for (final Field field : getIndexWeightingEditableFieldsInModel()) {
            builder.withEditableColumn(field, readOnlyForUnderlyingIndex);
        }
        // The cache is cleared after the provider is attached, so the rebuilt table resolves
        // linked values afresh.
        builder.useThisFieldStringifierProvider(stringifierProvider);
        stringifierProvider.clearCache();
        // The audit button column is added before the model columns, which places it at column 0.
        // That is the column resized just below.
        indexWeightingTable =//
                builder //
                .setBeforeAddingColumnFunctor(jMoTableBuilder -> jMoTableBuilder.addButtonColumn(
                        ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"),
                        createAuditIndexWeightingsActionConverter())) //
                .setFirstColumnModelDefaultSorted() //
                        .enableMultiSelection()//
                        .getJMoTable();
        TableUtils.resizeIconColumn(indexWeightingTable, 0);
        indexWeightingTable.setName("indexWeightingTable");

        // This branch only runs on a rebuild after a table model change. On the first build the
        // filter action does not exist yet, and creatIndexWeightingToolbar binds it instead. The
        // check box listener is added only once, in creatIndexWeightingToolbar.
        if (indexWeightingsFilterAction != null) {
            final MoFilter currentMoFilter = indexWeightingsFilterAction.getCurrentMoFilter();
            indexWeightingsFilterAction.setFilterDialog(indexWeightingTable, indexWeightingTable.getColumns(),
                    moAccess.getDescriptionHandler(), parentProvider, stringifierProvider);
            indexWeightingTable.setExternalFilter(currentMoFilter);
        }
        // The panel is created once and reused. updateIndexWeightingsTable empties it and then
        // rebuilds the table into it.
        if (indexWeightingPanel == null) {
            indexWeightingPanel = new JPanel(new BorderLayout());
        }
        // Each build adds a new scroll pane. On a rebuild the old one was removed first by
        // updateIndexWeightingsTable.
        final JScrollPane indexWeightingTableScrollPane = new JScrollPane(indexWeightingTable);
        indexWeightingPanel.add(indexWeightingTableScrollPane);
    }

    /**
     * Runs once, from createBottomPanel. The filter action shares the row cap, the alert label and
     * the check box that controls whether the cap warning applies.
     */
    private JToolBar creatIndexWeightingToolbar() {
        showAllResultsCheckBox = new JCheckBox(ATRResource.getString("show.all.results"));
        // A ChangeListener is notified of any state change of the check box model, such as pressed
        // or rollover changes, and each notification re-runs the weighting refresh.
        showAllResultsCheckBox.addChangeListener(e -> refreshIndexWeightingTable());
        showAllResultsCheckBox.setName("showAllResultsCheckBox");
        indexWeightingsFilterAction =
                new FilterAction(maxRowCountProvider.get(), maxRowCountAlertLabel, showAllResultsCheckBox);

        final JToolBar toolBar = new JToolBar();
        toolBar.add(indexWeightingsFilterAction).setName("filterButton");
        toolBar.add(createOpenInstrAction());
        toolBar.add(showAllResultsCheckBox);
        // The dialog is bound to the table that exists now. Later rebuilds rebind it through the
        // branch in initialiseIndexWeightingsTable.
        indexWeightingsFilterAction.setFilterDialog(indexWeightingTable, indexWeightingTable.getColumns(),
                moAccess.getDescriptionHandler(), parentProvider, stringifierProvider);
        // The table shows only the rows that the action's filter lets through.
        indexWeightingTable.setExternalFilter(indexWeightingsFilterAction.getMoFilter());
        return toolBar;
    }

    /**
     * Builds the quote table with its own filter panel from the current quote model id and
     * listener, on the same shared set and selection handler.
     */
    private void initialiseIndexQuoteTable() {
        final TableModelBuilder builder =
                initTable(IndexValorizationTableType.INSTANCE, techWrapper, indeQuoteCurrentModelId,
                        indexQuoteTableModelChangesListener, selectionHandler, moSet, moAccess, isRightReadOnly)
                                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                                .differentiateEditedObject();

        // Every listed quote field is editable with no read-only provider, unlike the weighting
        // columns.
        for (final Field field : getIndexQuoteEditableFieldsInModel()) {
            builder.withEditableColumn(field);
        }

        // The audit button column is added first and the composition icon column second, giving
        // columns 0 and 1, which are the two resized below.
        final JMoTablePanel tablePanel =
                builder //
                        .setBeforeAddingColumnFunctor(jMoTableBuilder -> jMoTableBuilder.addButtonColumn(
                                ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"),
                                createAuditIndexQuoteActionConverter())//
                                .addIconColumn("C", new HasWeightingIconConverter())
                                )
                        .setFirstColumnModelDefaultSorted() //
                        .enableMultiSelection()//
                        .getJMoTablePanelWithFilter(parentProvider);
        indexQuoteTable = tablePanel.getTable();
        TableUtils.resizeIconColumn(indexQuoteTable, 0);
        TableUtils.resizeIconColumn(indexQuoteTable, 1);
        indexQuoteTable.setName("indexQuoteTable");
        // Same reuse as the weighting panel. The border is set only when the panel is first
        // created.
        if (indexQuotePanel == null) {
            indexQuotePanel = new JPanel(new BorderLayout());
            indexQuotePanel.setBorder(createTitledBorder(ATRResource.getString("IndexValuation")));
        }
        // The new table panel replaces the one removed by updateIndexQuoteTable, or fills the
        // panel on the first build.
        indexQuotePanel.add(tablePanel);
    }

    private void addListener() {
        // Selecting no quote empties the weightings and their audits. Selecting a quote loads the
        // composition for that quote's date.
        selectionHandler.addListener(IndexQuoteType.INSTANCE, (MoSingleSelectionListener) indexQuoteMo -> {
            if (indexQuoteMo == null) {
                // Weightings and their audits are emptied in separate resets, each replacing only
                // its own type.
                moSet.reset(new ObjectType[] { IndexWeightingsType.INSTANCE }, MoList.empty());
                moSet.reset(new ObjectType[] { AttrAuditWeightingsType.INSTANCE }, MoList.empty());
                refreshIndexWeightingTable();
                updateTitledBorder();
            } else {
                // loadIndexWeightings replaces the weightings before the labels read them, so the
                // count and sum below describe the new date.
                loadIndexWeightings(indexQuoteMo);
                // Counts the weightings held in the set, not the rows the table displays after
                // filtering or capping.
                nbRowsLabel.setText(ATRResource.getString("nbRows.label") + " : "
                        + moSet.getAll(IndexWeightingsType.INSTANCE).size());
                final double indexWeightingsWeightSum = getIndexWeightingsWeightSum();
                displayIndexWeightingsWeightSum(indexWeightingsWeightSum);
                updateTitledBorder(indexQuoteMo);
            }
        });
        // Clearing a non-nullable weighting field writes a default back. Only double fields get
        // 0.0. Other types get null again, because the visitor leaves them unset.
        moSet.addUpdateChangeListener(IndexWeightingsType.INSTANCE, (mo, field, value) -> {
            // Worked trace for a non-nullable double weight cell that is cleared: value is null,
            // the visitor yields 0.0 and update writes 0.0. That fires this listener again with
            // 0.0, which is not null, so it stops after one round.
            if (!field.isNullAllowed() && value == null) {
                final NonNullableFieldDefaultValueVisitor visitor = new NonNullableFieldDefaultValueVisitor();
                field.safeVisitField(visitor);
                moSet.update(mo.getKey(), field, visitor.getDefaultValue());
            }
        });
    }

    /**
     * Sets each table's starting model id from the wrapper's default before creating its listener.
     * Both must exist before createLayout, which passes them to initTable.
     */
    private void registerTableModelChangesListeners() {
        indeQuoteCurrentModelId = techWrapper.getDefaultTableModelInstance(IndexValorizationTableType.INSTANCE);
        indexQuoteTableModelChangesListener = new TableModelChangesListener() {

            @Override
            public Integer getCurrentModelId() {
                return indeQuoteCurrentModelId;
            }

            @Override
            public void newModelSelected(final ObjectType tabType, final Integer modelInstanceId) {
                // The id is stored before the rebuild because initialiseIndexQuoteTable reads the
                // field to choose the model.
                indeQuoteCurrentModelId = modelInstanceId;
                updateIndexQuoteTable();
                revalidate();
            }
        };
        indexWeightingsCurrentModelId =
                techWrapper.getDefaultTableModelInstance(IndexWeightingTableType.INSTANCE);
        indexWeightingsTableModelChangesListener = new TableModelChangesListener() {
            @Override
            public Integer getCurrentModelId() {
                return indexWeightingsCurrentModelId;
            }

            @Override
            public void newModelSelected(final ObjectType tabType, final Integer modelInstanceId) {
                // Same order for the weighting table: store the id, rebuild into the existing
                // panel, then revalidate the layout.
                indexWeightingsCurrentModelId = modelInstanceId;
                updateIndexWeightingsTable();
                revalidate();
            }
        };
    }

    /**
     * The underlying index id is null when no index is loaded or when the loaded index has no
     * underlying index.
     */
    private void loadIndexWeightings(final ManagedObject indexQuoteMo) {
        Integer underlyingIndexId = null;
        if (indexMo != null) {
            underlyingIndexId = indexMo.get(CompositeIndexType.UNDERLYING_INDEX_ID);
        }
        loadIndexWeightings(indexQuoteMo, underlyingIndexId);
    }

    /**
     * Loads everything for one quote date in a single operation. The busy cursor is turned off
     * only on normal return, so an exception leaves it on.
     */
    private void loadIndexWeightings(final ManagedObject indexQuoteMo, final Integer underlyingIndexId) {
        // The context carries the index id, the underlying id, the quote date and an error
        // callback dialog. After runOperation it holds every list used below.
        final LoadIndexWeightingOperationContext context =
                new LoadIndexWeightingOperationContext(indexId, underlyingIndexId,
                        indexQuoteMo.get(IndexQuoteType.IDXQ_DATE), new MoOperationErrorCallbackDialog(this));
        GUIUtils.busyOn(this);
        moAccess.runOperation(context);
        GUIUtils.busyOff(this);

        // Cleared before any reset, so instrument ids from the previous date cannot survive. The
        // set is refilled at the end of the method.
        hasAuditIndexWeigthingsInstrIds.clear();
        final MoList indexWeightingsMos = context.getIndexWeightingsMos();
        // The row count filter is cleared before each reset. This keeps the max-row cap from the
        // previous load from hiding rows of the new data.
        indexWeightingsFilterAction.clearRowCountMoFilter();
        moSet.reset(new ObjectType[] { IndexWeightingsType.INSTANCE }, indexWeightingsMos);

        indexWeightingsFilterAction.clearRowCountMoFilter();
        moSet.reset(new ObjectType[] { AttrAuditWeightingsType.INSTANCE }, context.getAuditIndexWeightingsMos());

        // An extended weighting type exists only when the extended model defines one. Otherwise
        // this step is skipped.
        final ObjectType indexWeigthingsType = ExtendedModel.getExtendedType(IndexWeightingsType.INSTANCE);
        if (indexWeigthingsType != null) {
            moSet.reset(new ObjectType[] { indexWeigthingsType }, context.getExtendedIndexWeightingsMos());
        }

        // Loads comments for the underlying index when there is one, otherwise for this index. The
        // reset replaces every audit comment in the set, including those loaded for the quotes.
        if (moAccess.isWithAuditComment()) {
            moSet.reset(new ObjectType[] { AuditCommentType.INSTANCE, AuditCommentAssocType.INSTANCE },
                    moAccess.runQueries(getAuditCommentForIndexWeightingsQueries(
                            underlyingIndexId == null ? indexId : underlyingIndexId)));
        }
        final MoList attrInstrMos = context.getAttrInstrMos();
        // The distinct instrument ids of the loaded attribute rows, used to query only the
        // instrument rows this composition needs.
        final Set<Integer> attrInstrumentids = getDistinctValues(attrInstrMos, ATTRInstrumentType.ID);
        final MoList instrumentMos =
                moAccess.startQuery(InstrumentType.INSTANCE, Constraints.in(InstrumentType.ID, attrInstrumentids))
                        .select(InstrumentType.NAME) //
                        .select(InstrumentType.EXTERNAL_CODE_1)//
                        .select(InstrumentType.EXTERNAL_CODE_2)//
                        .select(InstrumentType.EXTERNAL_CODE_3) //
                        .execute();

        // Instrument data for the weightings is served by the delegate set. The plain instrument
        // types are then emptied in moSet so that stale copies do not shadow the delegate.
        delegateAttrInstrumentTypogenTypeMoSet.resetAll(indexWeightingsMos, instrumentMos, attrInstrMos,
                context.getAttrInstrTypoMos());

        moSet.reset(new ObjectType[] { ATTRInstrumentType.INSTANCE, AttrInstrumentTypogenType.INSTANCE,
                InstrumentType.INSTANCE }, MoList.empty());
        // Uses the audit rows returned by the operation, keyed by instrument id, to match the
        // per-instrument audit button.
        hasAuditIndexWeigthingsInstrIds
                .addAll(context.getAuditIndexWeightingsMos().getUniqueValues(AttrAuditWeightingsType.INSTR_ID));

        // Linked values are re-resolved against the instrument and typology data just loaded.
        stringifierProvider.clearCache();
        refreshIndexWeightingTable();
    }

    /**
     * Redraws the weighting table from the set and then updates the cap warning according to the
     * row count the table reports.
     */
    private void refreshIndexWeightingTable() {
        indexWeightingsFilterAction.clearRowCountMoFilter();
        indexWeightingTable.refresh();
        indexWeightingsFilterAction.clearRowCountMoFilter();
        // Hitting exactly the maximum row count is taken to mean that results were cut off, so the
        // warning is shown. A result of exactly that size also triggers it.
        if (!showAllResultsCheckBox.isSelected()
                && indexWeightingTable.getRowCount() == maxRowCountProvider.get()) {
            // Worked example with a cap of 500 and the box unchecked: 500 displayed rows show the
            // warning, while 499 rows clear it. With the box checked, it is cleared for any count.
            maxRowCountAlertLabel
            .warning(ATRResource.getMessage("msg.too.many.results", maxRowCountProvider.get()));
        } else {
            maxRowCountAlertLabel.clear();
        }
    }

    /**
     * Collects the typology types, and their language types where they exist, that the weighting
     * columns need in order to render linked values. Duplicates are collapsed by the set.
     */
    private Set<ObjectType> getDistantFieldsToLoad() {
        // A set, so a type reached both through a segment field and through the fixed list below
        // is loaded only once.
        final Set<ObjectType> typosToLoad = new HashSet<>();
        // Each spread-segment row whose instrument segment field is a link adds its target
        // typology type. A non-link field adds nothing.
        for (final ManagedObject mo : TSpecificSpreadSegmentType.INSTANCE.getInitialMos()) {
            final Field field = TSpecificSpreadSegmentType.getInstrumentSegmentField(mo);
            if (field instanceof LinkField) {
                final ObjectType typoType = ((LinkField) field).getTargetType();
                typosToLoad.add(typoType);
                final ObjectType typoLgType = TypeStringifiers.getLgType(typoType);
                if (typoLgType != null) {
                    typosToLoad.add(typoLgType);
                }
            }
        }
        // These typology pairs are always loaded, whatever the segment rows contain.
        typosToLoad.add(TTypogenValueType.INSTANCE);
        typosToLoad.add(TTypogenValueLgType.INSTANCE);
        typosToLoad.add(TInstrCategoryTypeType.INSTANCE);
        typosToLoad.add(TInstrCategoryTypeLgType.INSTANCE);
        typosToLoad.add(TInstrumentTypeType.INSTANCE);
        typosToLoad.add(TInstrumentTypeLgType.INSTANCE);
        typosToLoad.add(TFixedIncomeCategoryType.INSTANCE);
        typosToLoad.add(TFixedIncomeCategoryLgType.INSTANCE);
        typosToLoad.add(TQuoteTypeType.INSTANCE);
        typosToLoad.add(TQuoteTypeLgType.INSTANCE);
        typosToLoad.add(TEmbeddedOptionType.INSTANCE);
        typosToLoad.add(TEmbeddedOptionLgType.INSTANCE);
        typosToLoad.add(TMarketLocationType.INSTANCE);
        typosToLoad.add(TMarketLocationLgType.INSTANCE);
        typosToLoad.add(TExternalCodeTypeType.INSTANCE);
        typosToLoad.add(TExternalCodeTypeLgType.INSTANCE);
        return typosToLoad;
    }

    private OpenInstrumentAction createOpenInstrAction() {
        // The supplier returns the instrument id of the last selected weighting, or null when none
        // is selected, and is called when the action runs.
        final OpenInstrumentAction openInstrAction = new OpenInstrumentAction(moAccess, () -> {
            final ManagedObject indexWeightingMo =
                    selectionHandler.getLastSelectedMo(IndexWeightingsType.INSTANCE);
            if (indexWeightingMo == null) {
                return null;
            } else {
                return indexWeightingMo.get(IndexWeightingsType.INSTRUMENT_ID);
            }
        });
        // Starts disabled and is enabled only while the last selected weighting has a non-null
        // instrument id.
        openInstrAction.setEnabled(false);
        selectionHandler.addListener(IndexWeightingsType.INSTANCE,
                (MoSingleSelectionListener) indexWeightingMo -> openInstrAction.setEnabled(indexWeightingMo != null
                && indexWeightingMo.get(IndexWeightingsType.INSTRUMENT_ID) != null));
        return openInstrAction;
    }

    /**
     * A new array on each call. These are the only weighting columns made editable, each guarded
     * by the underlying-index provider.
     */
    private Field[] getIndexWeightingEditableFieldsInModel() {
        return new Field[] {
                IndexWeightingTableType.INSTR_WEIGHT,
                IndexWeightingTableType.INSTR_PUBLISHED_WEIGHT,
                IndexWeightingTableType.ACCRUED_INTEREST,
                IndexWeightingTableType.PRICE,
                IndexWeightingTableType.SHARE_NUM,
                IndexWeightingTableType.INST_QUOTE_DATE,
                IndexWeightingTableType.FLOATING_CAP,
                IndexWeightingTableType.MARKET_CAP,
                IndexWeightingTableType.COEF_CE,
                IndexWeightingTableType.COEF_SPLIT_CE,
                IndexWeightingTableType.YIELD_VALUE,
                IndexWeightingTableType.CONVEXITY,
                IndexWeightingTableType.IDXW_FX_RATE,
                IndexWeightingTableType.DURATION,
                IndexWeightingTableType.MATURITY,
                IndexWeightingTableType.MODIF_DURATION,
                IndexWeightingTableType.DELTA,
                IndexWeightingTableType.LOCAL_RETURN,
                IndexWeightingTableType.PUBLISHED_BASE_RETURN,
                IndexWeightingTableType.RETURN_BEGIN_DATE,
                IndexWeightingTableType.PAYDOWN_RETURN
        };
    }

    /**
     * Removes the old table panel and builds a new one for the model id just stored. The outer
     * panel and its border are kept.
     */
    private void updateIndexQuoteTable() {
        indexQuotePanel.removeAll();
        initialiseIndexQuoteTable();
    }

    /**
     * Same rebuild for the weightings. The filter action stays and is rebound to the new table
     * inside initialiseIndexWeightingsTable.
     */
    private void updateIndexWeightingsTable() {
        indexWeightingPanel.removeAll();
        initialiseIndexWeightingsTable();
    }

    /**
     * The only quote columns made editable. The returned array is new on each call.
     */
    private Field[] getIndexQuoteEditableFieldsInModel() {
        return new Field[] { IndexValorizationTableType.QUOTATION,
                IndexValorizationTableType.QUOTATION_UNHEDGED,
                IndexValorizationTableType.SMOOTHING_FACTOR,
                IndexValorizationTableType.RATE,
                IndexValorizationTableType.DURATION,
                IndexValorizationTableType.MODIF_DURATION,
                IndexValorizationTableType.YIELD,
                IndexValorizationTableType.SPREAD,
                IndexValorizationTableType.MARKET_CAP,
                IndexValorizationTableType.FLOATING_CAP,
                IndexValorizationTableType.BASE_RETURN,
                IndexValorizationTableType.LOCAL_RETURN,
                IndexValorizationTableType.LOCAL_QUOTATION,
                IndexValorizationTableType.RETURN_BEGIN_DATE,
                IndexValorizationTableType.IDXQ_FREE_VALUE_1,
                IndexValorizationTableType.IDXQ_FREE_VALUE_2,
                IndexValorizationTableType.IDXQ_FREE_VALUE_3
        };
    }

    /**
     * Creates the two date combos read by every period load, plus the View button, under a period
     * selection border.
     */
    private JPanel createFilterPanel() {
        beginDateCombo = new GUIDateComboBox();
        beginDateCombo.setName("beginDateCombo");
        endDateCombo = new GUIDateComboBox();
        endDateCombo.setName("endDateCombo");
        final JPanel filterPanel = GUIGridPanelBuilder//
                .init() //
                .add(ATRResource.getString("StartDate"), beginDateCombo) //
                .add(ATRResource.getString("EndingDate"), endDateCombo) //
                .add(GUIGridPanelBuilder.initAnchorRight()//
                        .add(createViewButton())//
                        .getFilledPanel())//
                        .getFilledPanel();
        filterPanel.setBorder(createTitledBorder(ATRResource.getString("PeriodSelection")));
        return filterPanel;
    }

    /**
     * View saves pending edits when there are any, then reloads the quotes and counts for the
     * dates now in the combos.
     */
    private JButton createViewButton() {
        final JButton viewnButton =
                new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        viewnButton.addActionListener(e -> {
            // Pressing View with pending edits first offers to save them. The tables are reloaded
            // whether or not the user accepts, so refused edits are discarded.
            if (isModified()) {
                commit();
            }
            refreshTables();
        });
        viewnButton.setName("viewButton");
        return viewnButton;
    }

    /**
     * Quotes must load first. The weighting counts feed the composition icon of the quote rows.
     */
    private void refreshTables() {
        // Reloads only quotes, quote audits and the per-date weighting counts. The weightings in
        // the lower table are not reloaded here.
        loadIndexQuotes();
        loadInstrWeightings();
    }

    private void loadIndexQuotes() {
        // Cleared first so that dates from an earlier period lose their audit icon.
        hasAuditIndexQuoteDates.clear();
        final Date fromDate = beginDateCombo.getDate();
        final Date toDate = endDateCombo.getDate();

        // Fetches every quote column for this index, with the strict date bounds of
        // dateInPeriodConstraint.
        final MoList indexQuoteMos = moAccess.startQuery(IndexQuoteType.INSTANCE,
                and(equal(IndexQuoteType.INDEX_ID, indexId), dateInPeriodConstraint(fromDate, IndexQuoteType.IDXQ_DATE, toDate)))
                .selectAll().execute();
        final MoList auditInstrQuoteMos =
                moAccess.startQuery(AttrAuditQuotationType.INSTANCE,
                        and(equal(AttrAuditQuotationType.INDEX_ID, indexId), getIndexQuoteAuditDateConstraint()))
                        .selectAll().execute();
        // Quotes and their audits are reset separately, each replacing only its own type in the
        // set.
        moSet.reset(new ObjectType[] { IndexQuoteType.INSTANCE }, indexQuoteMos);
        moSet.reset(new ObjectType[] { AttrAuditQuotationType.INSTANCE }, auditInstrQuoteMos);
        // When audit comments are enabled, this replaces every audit comment in the set with those
        // for the quotes of this index.
        if (moAccess.isWithAuditComment()) {
            moSet.reset(new ObjectType[] { AuditCommentType.INSTANCE, AuditCommentAssocType.INSTANCE },
                    moAccess.runQueries(getAuditCommentForIndexQuoteQueries(indexId)));
        }
        loadExtendedIndexQuotes(fromDate, toDate);
        // Markers are filled after the reset from the same audit rows the set now holds.
        hasAuditIndexQuoteDates.addAll(auditInstrQuoteMos.getUniqueValues(AttrAuditQuotationType.IDXQ_DATE));
        indexQuoteTable.refresh();
    }

    /**
     * Loads the extended quote rows, when the extended model defines a quote type, with the same
     * index and period filter as the base quotes.
     */
    private void loadExtendedIndexQuotes(final Date fromDate, final Date toDate) {
        final ObjectType indexQuoteType = ExtendedModel.getExtendedType(IndexQuoteType.INSTANCE);
        if (indexQuoteType != null) {
            // The extended fields are looked up by the base type's column names, so the index and
            // date filter maps onto the extended table's matching columns.
            final Field extendedIndexId =
                    indexQuoteType.getFieldForColumn(IndexQuoteType.INDEX_ID.getColumnName());
            final DateField extendedDate =
                    (DateField) indexQuoteType.getFieldForColumn(IndexQuoteType.IDXQ_DATE.getColumnName());
            final Constraint extendedConstraint =
                    and(equal(extendedIndexId, indexId), dateInPeriodConstraint(fromDate, extendedDate, toDate));

            final List<ManagedObject> extIndexQuotesMos = moAccess
                    .startQuery(indexQuoteType, extendedConstraint).selectAll().execute();
            // Replaces only the extended quote type, then loads the typologies its fields refer to
            // into the same set.
            moSet.reset(indexQuoteType, extIndexQuotesMos);
            ExtendedModelUtils.loadExtendedTypologiesFromMoAccess(indexQuoteType, moAccess, moSet);
        }
    }

    /**
     * The sum is formatted with the shared percent format and shown after the localised label.
     */
    private void displayIndexWeightingsWeightSum(final double indexWeightingsWeightSum) {
        final String sum = DoubleUtils.getPercentFormatInstance().format(indexWeightingsWeightSum);
        indexWeightingsWeightSumLabel
        .setText(ATRResource.getString("IndexValorisation.weightingsSum") + " : " + sum);
    }

    /**
     * Titles the bottom border with the quote's date in localised form. A null quote falls back to
     * the bare title.
     */
    private void updateTitledBorder(final ManagedObject indexQuoteMo) {
        if (indexQuoteMo != null) {
            titledBorder = createTitledBorder(
                    ATRResource.getString("CompositionAt") + " " + DateUtils.formatLocalised(indexQuoteMo.get(
                            IndexQuoteType.IDXQ_DATE)));
            bottomPanel.setBorder(titledBorder);
        } else {
            updateTitledBorder();
        }
    }

    private void updateTitledBorder() {
        titledBorder = createTitledBorder(ATRResource.getString("CompositionAt"));
        bottomPanel.setBorder(titledBorder);
    }

    private void loadInstrWeightings() {
        // Cleared first so that dates from an earlier period do not keep a composition icon.
        hasIndexWeigthingsByDate.clear();
        final Date fromDate = beginDateCombo.getDate();
        final Date toDate = endDateCombo.getDate();
        @SuppressWarnings("unchecked")
        final AggregateValue<Integer>[] count =
                moAccess.getCount(IndexWeightingsType.INSTANCE,
                        and(equal(IndexWeightingsType.INDEX_ID, indexId),
                                dateInPeriodConstraint(fromDate, IndexWeightingsType.IDXW_DATE, toDate)),
                        IndexWeightingsType.IDXW_DATE);
        // One aggregate per weighting date. A date maps to true only when its count is positive,
        // and dates that are not returned are treated as having no composition.
        for (final AggregateValue<Integer> nb : count) {
            final Integer value = nb.getValue();
            // IDXW_DATE is the only grouping field, so it sits at position 0 of each group key.
            final Date date = (Date) nb.getGroupKey().getKey(0);
            hasIndexWeigthingsByDate.put(date, value != null && value > 0);
        }
    }

    /**
     * Re-queries audits after a commit: quote audits for the current period, weighting audits for
     * the selected quote date, and comments for both.
     */
    private void reloadAudits() {
        final MoList auditInstrQuoteMos =
                moAccess.startQuery(AttrAuditQuotationType.INSTANCE,
                        and(equal(AttrAuditQuotationType.INDEX_ID, indexId), getIndexQuoteAuditDateConstraint()))
                        .selectAll().execute();
        // Replaces the quote audit type in the set with the fresh rows before the markers are
        // rebuilt from them.
        moSet.reset(new ObjectType[] { AttrAuditQuotationType.INSTANCE }, auditInstrQuoteMos);
        // Adds to the existing markers. The set was cleared in commit just before this call.
        hasAuditIndexQuoteDates.addAll(auditInstrQuoteMos.getUniqueValues(AttrAuditQuotationType.IDXQ_DATE));

        // Without a selected quote, the weighting audits and their markers are left as they are.
        final ManagedObject indexQuoteMo = selectionHandler.getLastSelectedMo(IndexQuoteType.INSTANCE);
        if (indexQuoteMo != null) {
            final MoList auditInstrWeightingsMos =
                    moAccess.startQuery(AttrAuditWeightingsType.INSTANCE,
                            and(equal(AttrAuditWeightingsType.INDEX_ID, indexId),
                                    equal(AttrAuditWeightingsType.IDXW_DATE, indexQuoteMo.get(IndexQuoteType.IDXQ_DATE))))
                                    .selectAll().execute();
            moSet.reset(new ObjectType[] { AttrAuditWeightingsType.INSTANCE }, auditInstrWeightingsMos);
            hasAuditIndexWeigthingsInstrIds
            .addAll(auditInstrWeightingsMos.getUniqueValues(AttrAuditWeightingsType.INSTR_ID));
        }
        if (moAccess.isWithAuditComment()) {
            // Both comment lists are joined and reset in a single call, because each reset
            // replaces both comment types and a second reset would drop the first list.
            final List<ManagedObject> mos = moAccess.runQueries(getAuditCommentForIndexWeightingsQueries(indexId));
            mos.addAll(moAccess.runQueries(getAuditCommentForIndexQuoteQueries(indexId)));
            moSet.reset(new ObjectType[] { AuditCommentType.INSTANCE, AuditCommentAssocType.INSTANCE }, mos);
        }

    }

    /**
     * Builds the association and comment queries for quote audits, restricted to this index
     * through the join constraint.
     */
    private MoQuery[] getAuditCommentForIndexQuoteQueries(final Integer indexId) {
        final AuditInfo auditInfo = AuditUtils.getAuditInfo(IndexQuoteType.INSTANCE);
        return getAuditCommentQueries(getAuditCommentAssocJoinConstraint(indexId, auditInfo), auditInfo);
    }

    /**
     * Returns two queries, association rows and comment rows, limited to the weighting audit id
     * and audit type and to this index through the weighting audit index column.
     */
    private MoQuery[] getAuditCommentForIndexWeightingsQueries(final Integer indexId) {
        final AuditInfo auditInfo = AuditUtils.getAuditInfo(IndexWeightingsType.INSTANCE);
        final MoQuery auditCommentAssocMoQuery =
                moAccess
                .startQuery(AuditCommentAssocType.INSTANCE,
                        and(equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                                equal(AttrAuditWeightingsType.INDEX_ID, indexId),
                                equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())))
                .selectAll();
        // The comment query joins comments to associations on COMMENT_ID and repeats the
        // association filters, so only comments that have a matching association are returned.
        final MoQuery auditCommentMoQuery =
                moAccess
                .startQuery(AuditCommentType.INSTANCE,
                        and(equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                                equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                                equal(AttrAuditWeightingsType.INDEX_ID, indexId),
                                equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())))
                .selectAll();
        return new MoQuery[] { auditCommentAssocMoQuery, auditCommentMoQuery };
    }

    /**
     * Ties the audit entity id to the quote index id, and that id to the requested index.
     */
    private Constraint getAuditCommentAssocJoinConstraint(final Integer indexId, final AuditInfo auditInfo) {
        // Both conditions go through IndexQuoteType.INDEX_ID, which ties the audit entity id to
        // the quote index and fixes that index to the requested id.
        return and(equal(IndexQuoteType.INDEX_ID, auditInfo.getEntityIdField()),
                equal(IndexQuoteType.INDEX_ID, indexId));
    }

    /**
     * Puts the caller's constraint into both queries, between the audit id and audit type filters.
     * Only the comment query adds the COMMENT_ID join.
     */
    private MoQuery[] getAuditCommentQueries(final Constraint constraint, final AuditInfo auditInfo) {
        final MoQuery auditCommentAssocMoQuery =
                moAccess
                .startQuery(AuditCommentAssocType.INSTANCE,
                        and(equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                                constraint,
                                equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())))
                .selectAll();
        final MoQuery auditCommentMoQuery =
                moAccess
                .startQuery(AuditCommentType.INSTANCE,
                        and(equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                                equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                                constraint,
                                equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())))
                .selectAll();
        return new MoQuery[] { auditCommentAssocMoQuery, auditCommentMoQuery };
    }

    /**
     * Reads the combos at call time and applies the same strict bounds as the quote query, so
     * audits and quotes cover the same dates.
     */
    private Constraint getIndexQuoteAuditDateConstraint() {
        final Date fromDate = beginDateCombo.getDate();
        final Date toDate = endDateCombo.getDate();
        return dateInPeriodConstraint(fromDate, AttrAuditQuotationType.IDXQ_DATE, toDate);
    }

    /**
     * Null weights count as nothing as long as DoubleUtils.getDouble maps them to 0. For example,
     * 0.4, null and 0.6 give 1.0.
     */
    private double getIndexWeightingsWeightSum() {
        // Reads only the weightings currently in the set, which are those of one quote date. With
        // no quote selected the sum is 0.
        final MoList indexWeightingMos = moSet.getAll(IndexWeightingsType.INSTANCE);
        final List<Double> instrWeights =
                getValues(indexWeightingMos, IndexWeightingsType.IDXW_INSTR_WEIGHT);
        double weightSum = 0;
        for (final Double instrWeight : instrWeights) {
            weightSum += DoubleUtils.getDouble(instrWeight);
        }
        return weightSum;
    }

    /**
     * Drives the quote audit button column. Clicking a row opens an audit dialog for that quote,
     * and the icon shows whether audits exist for its date.
     */
    private ActionConverter createAuditIndexQuoteActionConverter() {

        return new ActionConverter() {

            @Override
            public void process(final ManagedObject indexQuoteMo) {
                if (indexQuoteMo != null) {
                    // The busy cursor is turned off in finally, so it is cleared even if building
                    // the set or the dialog throws.
                    GUIUtils.busyOn(IndexValorizationMoPanel.this);
                    try {
                        // The audit dialog gets its own MoSet holding only this quote's audit rows
                        // plus the lookup data needed to display them, so edits in the dialog do
                        // not touch the panel's set.
                        final MoSet localMoSet = MoSetBuilder //
                                .init(moAccess.getLocale()) //
                                .addAll(moSet.getAll(AttrAuditQuotationType.INSTANCE,
                                        new AndFilter(
                                                new MoFieldFilter(AttrAuditQuotationType.INDEX_ID,
                                                        indexQuoteMo.get(IndexQuoteType.INDEX_ID)),
                                                new MoFieldFilter(AttrAuditQuotationType.IDXQ_DATE,
                                                        indexQuoteMo.get(IndexQuoteType.IDXQ_DATE)))))
                                .addAll(moSet.getAll(TAttrFieldType.INSTANCE))
                                .addAll(moSet.getAll(AuditCommentType.INSTANCE))
                                .addAll(moSet.getAll(AuditCommentAssocType.INSTANCE))
                                .addAll(moSet.getAll(ATTRInstrumentType.INSTANCE))
                                .addAll(moSet.getAll(TechUserType.INSTANCE))
                                .addAll(moSet.getAll(CompositeIndexType.INSTANCE))
                                .useDelegate(InstrumentType.INSTANCE,
                                        moAccess.getCachedMoSet(InstrumentType.INSTANCE))
                                .add(indexQuoteMo).getMoSet();
                        // The audit panel and the dialog share the local set, and the dialog is
                        // keyed on the quote's key.
                        final IndexQuoteAuditPanel indexAuditPanel =
                                new IndexQuoteAuditPanel(moAccess, localMoSet);
                        new DefaultAuditDialog(indexQuoteMo.getKey(), indexAuditPanel,
                                IndexValorizationMoPanel.this, localMoSet).
                        setVisible(true);
                    } finally {
                        GUIUtils.busyOff(IndexValorizationMoPanel.this);
                    }
                }
            }

            // Every quote row has an enabled, visible audit button whether or not audits exist.
            // Only the icon shows their presence.
            @Override
            public boolean hasAction(final ManagedObject mo) {
                return true;
            }

            @Override
            public boolean isEnabled(final ManagedObject mo) {
                return true;
            }

            @Override
            public boolean isVisible(final ManagedObject mo) {
                return true;
            }

            @Override
            public String getToolTip(final ManagedObject mo) {
                // No tooltip is given for the audit button.
                return null;
            }

            @Override
            public ImageIcon toIcon(final ManagedObject indexQuoteMo) {
                if (hasAudit(indexQuoteMo)) {
                    return IconsResource.getImageIcon("audit.blue.12");
                }
                return null;
            }

            @Override
            public MoStringifier getStringifier() {
                // The TRUE or FALSE text stands for the button column when the table needs a
                // string form of a row.
                return (mo, moSet) -> hasAudit(mo) ? "TRUE" : "FALSE";
            }

            // Audit presence is keyed by date only. The audit rows were already restricted to this
            // index when they were loaded.
            private boolean hasAudit(final ManagedObject indexQuoteMo) {
                final Date date = indexQuoteMo.get(IndexQuoteType.IDXQ_DATE);
                return hasAuditIndexQuoteDates.contains(date);
            }
        };
    }

    /**
     * Drives the weighting audit button column. It opens a dialog with only the audit rows that
     * match the weighting's index, date and instrument.
     */
    private ActionConverter createAuditIndexWeightingsActionConverter() {

        return new ActionConverter() {

            @Override
            public void process(final ManagedObject indexWeightingMo) {
                if (indexWeightingMo != null) {
                    GUIUtils.busyOn(IndexValorizationMoPanel.this);
                    try {
                        // The local set holds the filtered weighting audits plus the comments,
                        // instruments, users and index rows needed to display them, with
                        // instruments served from the cached set.
                        final MoSet localMoSet = MoSetBuilder //
                                .init(moAccess.getLocale()) //
                                .addAll(moSet.getAll(AttrAuditWeightingsType.INSTANCE,
                                        new AndFilter(
                                                new MoFieldFilter(AttrAuditWeightingsType.INDEX_ID,
                                                        indexWeightingMo.get(IndexWeightingsType.INDEX_ID)),
                                                new MoFieldFilter(AttrAuditWeightingsType.IDXW_DATE,
                                                        indexWeightingMo.get(IndexWeightingsType.IDXW_DATE)),
                                                new MoFieldFilter(AttrAuditWeightingsType.INSTR_ID,
                                                        indexWeightingMo.get(IndexWeightingsType.INSTRUMENT_ID)))))
                                .addAll(moSet.getAll(AuditCommentType.INSTANCE))
                                .addAll(moSet.getAll(AuditCommentAssocType.INSTANCE))
                                .addAll(moSet.getAll(ATTRInstrumentType.INSTANCE))
                                .addAll(moSet.getAll(TechUserType.INSTANCE))
                                .addAll(moSet.getAll(CompositeIndexType.INSTANCE))
                                .useDelegate(InstrumentType.INSTANCE,
                                        moAccess.getCachedMoSet(InstrumentType.INSTANCE))
                                .add(indexWeightingMo).getMoSet();
                        final IndexWeightingsAuditPanel indexWeightingsAuditPanel =
                                new IndexWeightingsAuditPanel(moAccess, localMoSet);
                        // The dialog is keyed on the weighting's key and shares the local set with
                        // the audit panel.
                        new DefaultAuditDialog(indexWeightingMo.getKey(), indexWeightingsAuditPanel,
                                IndexValorizationMoPanel.this, localMoSet).
                        setVisible(true);
                    } finally {
                        GUIUtils.busyOff(IndexValorizationMoPanel.this);
                    }
                }
            }

            // As with quotes, every weighting row has an enabled, visible button, and only the
            // icon reflects audit presence.
            @Override
            public boolean hasAction(final ManagedObject mo) {
                return true;
            }

            @Override
            public boolean isEnabled(final ManagedObject mo) {
                return true;
            }

            @Override
            public boolean isVisible(final ManagedObject mo) {
                return true;
            }

            @Override
            public String getToolTip(final ManagedObject mo) {
                return null;
            }

            @Override
            public ImageIcon toIcon(final ManagedObject indexWeightingMo) {
                if (hasAudit(indexWeightingMo)) {
                    return IconsResource.getImageIcon("audit.blue.12");
                }
                return null;
            }

            @Override
            public MoStringifier getStringifier() {
                return (indexWeightingMo, moSet) -> hasAudit(indexWeightingMo) ? "TRUE" : "FALSE";
            }

            // Keyed by instrument id only. The audit set holds only the rows of the currently
            // loaded date.
            private boolean hasAudit(final ManagedObject indexWeightingMo) {
                // A weighting with a null instrument id matches only if a null id was collected
                // from the audit rows.
                final Integer instrId = indexWeightingMo.get(IndexWeightingsType.INSTRUMENT_ID);
                return hasAuditIndexWeigthingsInstrIds.contains(instrId);
            }
        };
    }

    /**
     * Collects only updated objects of the given type. Created and deleted objects are ignored.
     */
    private MoList getModifiedMos(final ObjectType modifiedObjectType) {
        // Despite its name, the list holds the current objects found for the changed keys, not the
        // keys themselves.
        final MoList modifiedKeys = new MoList();
        moSet.safeVisitChanges(new ChangeSetVisitor() {

            @Override
            public void visitCreate(final Key moKey, final FieldValueSet fieldValues, final int changeCount) {
                // Create unmanaged
            }

            @Override
            public void visitUpdate(final Key moKey, final FieldValueSet fieldValues, final int changeCount) {
                // Types are compared with equals, so changes on the extended weighting or quote
                // types are not collected.
                if (moKey.getObjectType().equals(modifiedObjectType)) {
                    // findMo returns the object as the set holds it now, with the pending updated
                    // values.
                    modifiedKeys.add(moSet.findMo(moKey));
                }
            }

            @Override
            public void visitDelete(final Key moKey) {
                // Delete unmanaged
            }
        });
        return modifiedKeys;
    }

    /**
     * Returns an empty string when no index is loaded.
     */
    String getSelectedIndexName() {
        // No index means either a null indexId or an id that matched no composite row.
        if (indexMo == null) {
            return "";
        }
        // Returns the name column that getIndexCompositeMos fetched for the index.
        return indexMo.get(CompositeIndexType.INDEX_NAME);
    }

    /**
     * A new instance is used for each cleared value, so a 0.0 set by visitDouble never carries
     * over to a later field of another type.
     */
    private static class NonNullableFieldDefaultValueVisitor implements FieldVisitor {

        private Object defaultValue;

        Object getDefaultValue() {
            return defaultValue;
        }

        @Override
        public void visitDouble(final DoubleField field) {
            // Boxed as a Double, matching the value type expected for a double field.
            defaultValue = 0.0;
        }

        // Only double fields get a default value; the other field types keep a null default.
        @Override
        public void visitDate(final DateField field) {
            // Not applicable
        }

        @Override
        public void visitBoolean(final BooleanField field) {
            // Not applicable
        }

        @Override
        public void visitInteger(final IntegerField field) {
            // Not applicable
        }

        @Override
        public void visitShort(final ShortField field) {
            // Not applicable
        }

        @Override
        public void visitString(final StringField field) {
            // Not applicable
        }

        @Override
        public void visitFloat(final FloatField field) {
            // Not applicable
        }

        @Override
        public void visitLink(final LinkField field) {
            // Not applicable
        }

        @Override
        public void visitLong(final LongField field) {
            // Not applicable
        }

        @Override
        public void visitLongLink(final LongLinkField field) {
            // Not applicable
        }
    }

    /**
     * Marks quote dates that have a stored composition, based on the counts gathered in
     * loadInstrWeightings. A blank icon keeps the column width stable.
     */
    private class HasWeightingIconConverter implements IconConverter {

        /**
         * Picks the composition icon from the counts of the current period, with a blank icon when
         * the date has no positive count.
         */
        @Override
        public ImageIcon toIcon(final ManagedObject indexQuoteMo) {
            final Date date = indexQuoteMo.get(IndexQuoteType.IDXQ_DATE);
            // The lookup relies on Date.equals, which compares milliseconds, so a quote date must
            // match a counted weighting date exactly.
            final Boolean hasIndexWeightings = hasIndexWeigthingsByDate.get(date);
            if (Boolean.TRUE.equals(hasIndexWeightings)) {
                return IconsResource.getImageIcon("table.compo");
            }
            return IconsResource.getImageIcon("blank.icon");
        }

        @Override
        public MoStringifier getStringifier() {
            // Gives the localised composition or no-composition text for the row, using the same
            // date lookup as the icon.
            return (indexQuoteMo, moSet) -> {
                final Date date = indexQuoteMo.get(IndexQuoteType.IDXQ_DATE);
                final Boolean hasIndexWeightings = hasIndexWeigthingsByDate.get(date);
                if (Boolean.TRUE.equals(hasIndexWeightings)) {
                    return ATRResource.getString("IndexValorisation.tooltip.composition");
                }
                return ATRResource.getString("IndexValorisation.tooltip.noComposition");
            };
        }
    }
}
