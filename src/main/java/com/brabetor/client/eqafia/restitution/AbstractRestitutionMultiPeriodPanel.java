/*
 * Builds a read-only Swing panel that shows a result object next to its elementary results for
 * other periods, in a table with begin-date and end-date columns, under a header that names the
 * portfolio and benchmark and offers a floor setting. Subclasses supply the period constraint and
 * the two loaders. loadData must run before createLayout, because the header, the table and the
 * border title all read moSet and rootResultMo. loadData merges cached typology objects, favourite
 * external codes, query results and the elementary results into one moSet, then swaps rootResultMo
 * for the copy held in that set. The root row is drawn bold and sorted as the earliest date, and
 * the floor typed in the header is applied on Enter or by the refresh button.
 */
package com.brabetor.client.eqafia.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.BeforeAddingTableModelColumnFunctor;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.utils.params.ExternalCodesRequest;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.SegmentableNodeStringifier;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.internaltypology.TCalculatedEffectTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * This is an abstract class to display result drill restitution values on different periods if available.
 */
public abstract class AbstractRestitutionMultiPeriodPanel extends AbstractJMoPanel {

  /**
   * Gives the locale, the cache, query execution and the description handler used across the
   * panel.
   */
  protected final MoAccess moAccess;

  private final TableModelInstanceProvider techWrapper;

  private final ObjectType tableObjectType;

  protected final MoDescriptionHandler descriptionHandler;

  protected final MoSelectionHandler selectionHandler;

  protected final ObjectType resultType;

  protected final AttrResult attrResult;

  /**
   * Null until loadData runs; the model-change listener returns early while it is still null.
   */
  protected MoSet moSet;

  /**
   * Starts as the object passed to the constructor; loadData replaces it with the matching
   * instance held in moSet.
   */
  protected ManagedObject rootResultMo;

  /**
   * Read by initTable and updated by the model-change listener, so each rebuilt table uses the
   * model the user last picked.
   */
  private Integer currentModelId;

  /**
   * One instance is passed to every table that initTable builds; applyFloorValue changes its value
   * and then refreshes the current table.
   */
  private final OpStringifierProperties.Floor floor = new OpStringifierProperties.Floor();

  private final GUINumericField floorTextBox = new GUINumericField();

  private final JPanel tablePanel = new JPanel(new BorderLayout());

  /**
   * Reassigned on each initTable call; stays null until createLayout has built the first table.
   */
  private JMoTable table;

  private final SegmentableNodeStringifier attributionNodeStringifier;

  /**
   * Set by loadData; createResultDataQueries reads it to collect benchmark ids, so it must be
   * filled before those queries are built.
   */
  private MoList elementaryResultMos;

  /**
   * Constructor.
   * @param resultMo the result.
   * @param tableObjectType {@link ObjectType} of result table columns
   * @param techWrapper The {@link TableModelInstanceProvider} of the model.
   */
  protected AbstractRestitutionMultiPeriodPanel(ManagedObject resultMo, ObjectType tableObjectType, Integer modelId,
                                                TableModelInstanceProvider techWrapper, MoAccess moAccess) {
    this.moAccess = moAccess;
    this.techWrapper = techWrapper;
    this.tableObjectType = tableObjectType;

    this.rootResultMo = resultMo;
    // attrResult comes from the result's object type and supplies every field accessor (portfolio,
    // dates, instrument, group and others) that the rest of the panel uses.
    resultType = resultMo.getObjectType();
    attrResult = resultType.getAdditionalData(AttrResult.ID);
    descriptionHandler = moAccess.getDescriptionHandler();
    selectionHandler = new MoSelectionHandler();

    attributionNodeStringifier = new SegmentableNodeStringifier(attrResult, descriptionHandler);
    this.currentModelId = modelId;
  }

  /**
   * The panel only displays data, so it never reports changes.
   */
  public boolean isModified() {
    return false;
  }

  /**
   * There is nothing to save, so commit always returns false.
   */
  public boolean commit() {
    return false;
  }

  protected void loadData() {
    // Must stay first: the builder below calls createResultDataQueries, which reads
    // elementaryResultMos for benchmark ids.
    elementaryResultMos = loadElementaryResultMos(getPeriodConstraint());
    MoList otherElementaryResultMos = loadOtherElementaryResultMos(elementaryResultMos); 

    moSet = MoSetBuilder.init(moAccess.getLocale())
        .addAll(moAccess.getFromCache(TCurrencyLgType.INSTANCE, TCurrencyType.INSTANCE, TechUserType.INSTANCE, TExternalCodeTypeType.INSTANCE,
            TExternalCodeTypeLgType.INSTANCE))
        .addAll(ExternalCodesRequest.getFavoriteExternalCodesParam(moAccess))
        .addAll(moAccess.runQueries(createResultDataQueries()))
        .addAll(TCalculatedEffectTypeType.INSTANCE.getInitialMos())
        .addAll(elementaryResultMos)
        .addAll(otherElementaryResultMos)
        .getMoSet();
    // When no loaded object has the root's key, the root is appended to the objects of its type
    // and that type is reset in moSet, so findMo below always finds it.
    if (!moSet.contains(rootResultMo.getKey())) {
      MoList moList = moSet.getAll(rootResultMo.getObjectType());
      moList.add(rootResultMo);
      moSet.reset(rootResultMo.getObjectType(), moList);
    }
    // From here on the panel works with the instance stored in moSet rather than the one passed to
    // the constructor.
    this.rootResultMo = moSet.findMo(rootResultMo.getKey());
  }

  /**
   * The header in row 0 only stretches horizontally; the table in row 1 takes all the vertical
   * weight.
   */
  protected void createLayout() {
    add(createHeaderPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    add(createTablePanel(), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // Selecting the root after both panels exist lets the selection-bound components built from
    // selectionHandler pick it up.
    selectionHandler.select(rootResultMo);
  }

  protected ManagedObject getRootResultMo() {
    return rootResultMo;
  }

  protected abstract CustomAbstractAction createOpenClassifFrameAction();

  protected abstract MoList loadElementaryResultMos(Constraint constraint);

  protected abstract MoList loadOtherElementaryResultMos(MoList elementaryResultMosList);

  protected abstract Constraint getPeriodConstraint();

  private JPanel createTablePanel() {
    // The listener passes itself to initTable on rebuild, so each new table keeps reporting model
    // changes to this same listener.
    TableModelChangesListener listener = new TableModelChangesListener() {
      public Integer getCurrentModelId() {
        return currentModelId;
      }

      public void newModelSelected(ObjectType objectType, Integer id) {
        currentModelId = id;
        if (moSet == null) {
          return;
        }
        initTable(this);
        AbstractRestitutionMultiPeriodPanel.this.revalidate();
      }
    };

    initTable(listener);
    tablePanel.setBorder(BorderFactory.createTitledBorder(getCurrencyTitleForBorder()));
    tablePanel.setName("TABLE_PANEL");

    return tablePanel;
  }

  private void initTable(final TableModelChangesListener listener) {
    // Clears the previous scroll pane so a rebuild replaces the table instead of adding a second
    // one.
    tablePanel.removeAll();

    // One renderer-parameter instance is shared by the table and both date columns, so the root
    // row is bold in every column.
    final BoldChainedResultParameters rendererParameters = new BoldChainedResultParameters();

    BeforeAddingTableModelColumnFunctor addingFunctor = getAddingFunctor(rendererParameters);

    table = TableModelBuilderFactory.initTable(tableObjectType, techWrapper, currentModelId, listener, selectionHandler, moSet, moAccess)
                           .setFloor(floor)
                           .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                           .addMenuItem(createOpenClassifFrameAction())
                           .setRendererParameters(rendererParameters)
                           .setBeforeAddingColumnFunctor(addingFunctor)
                           .getJMoTable();

    TableUtils.resizeColumns(table, 80);
    tablePanel.add(new JScrollPane(table));
  }

  private BeforeAddingTableModelColumnFunctor getAddingFunctor(final BoldChainedResultParameters rendererParameters) {
    // Adds a begin-date and an end-date column, each showing the field through its stringifier and
    // sorting through TableDateComparableProvider, and makes the table scrollable.
    return jMoTableBuilder -> jMoTableBuilder.addColorColumn(descriptionHandler.getName(attrResult.getBeginDateField()),
                                                              descriptionHandler.getStringifier(attrResult.getBeginDateField()),
                                                              new TableDateComparableProvider(attrResult.getBeginDateField()),
                                                              rendererParameters)
        .addColorColumn(descriptionHandler.getName(attrResult.getEndDateField()),
                        descriptionHandler.getStringifier(attrResult.getEndDateField()),
                        new TableDateComparableProvider(attrResult.getEndDateField()),
                        rendererParameters).setScrollable(true);
  }

  private JPanel createHeaderPanel() {

    floorTextBox.setName("floorTextBox");
    // Pressing Enter in the field has the same effect as the refresh button.
    floorTextBox.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          applyFloorValue();
        }
      }
    });
    JPanel floorPanel = GUIGridPanelBuilder.init()
        .add(floorTextBox)
            .add(new JLabel(ATRResource.getString("bps.with.paranthesis")), new Insets(5, 5, 5, 5))
        .newRow()
            .add(GUIGridPanelBuilder.initAnchorRight().add(createRefreshButton()).getPanel(), 2).getFilledPanel();
    floorPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("stringifier.floor")));
    // Fixed preferred and minimum sizes keep the numeric field from collapsing inside the grid
    // layout.
    floorTextBox.setPreferredSize(new Dimension(80, 20));
    floorTextBox.setMinimumSize(new Dimension(80, 20));

    JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

    JMoLabel portfolioLabel = editorFactory.getJMoLabel(attrResult.getPortfolioField());
    JMoLabel benchmarkLabel = editorFactory.getJMoLabel(attrResult.getBenchmarkField());

    JPanel entityPanel = GUIGridPanelBuilder.init()
        .add(descriptionHandler.getName(attrResult.getPortfolioField()), portfolioLabel)
        .newRow()
        .add(descriptionHandler.getName(attrResult.getBenchmarkField()), benchmarkLabel)
        .getFilledPanel();

    // Both labels get the same fixed size so the two rows line up.
    setMinimumPrefferedSize(portfolioLabel);
    setMinimumPrefferedSize(benchmarkLabel);

    entityPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("infoType")));

    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(entityPanel,
              new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 5), 0, 0));
    panel.add(floorPanel,
              new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 5, 5), 0, 0));
    // The glue in the third column takes all spare width, keeping the entity and floor panels
    // packed to the left.
    panel.add(Box.createGlue(),
              new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    return panel;
  }

  private JButton createRefreshButton() {
    JButton floorRefreshButton = new JButton(ATRResource.getString("button.refresh"), IconsResource.getImageIcon("refresh.icon"));
    floorRefreshButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        applyFloorValue();
      }
    });

    return floorRefreshButton;
  }

  private void applyFloorValue() {
    // validateInput is called before getValue so the value read is the checked one; the refresh
    // then redraws the table with the updated shared floor.
    floorTextBox.validateInput();
    double doubleValue = floorTextBox.getValue();
    floor.setValue(doubleValue, 0.0001);
    table.refresh();
    revalidate();
  }

  private MoQuery[] createResultDataQueries() {
    // A null instrument id marks a group-level result; that choice decides below between the
    // instrument query and the group queries.
    Integer portfId = rootResultMo.get(attrResult.getPortfolioField());
    Integer instrId = rootResultMo.get(attrResult.getInstrumentField());
    Integer groupId = rootResultMo.get(attrResult.getUserDefinedGroupField());
    Integer configId = null;
    // The configuration field is optional on some result types; configId stays null for them.
    if (attrResult.getConfigurationField() != null) {
      configId = rootResultMo.get(attrResult.getConfigurationField());
    }

    List<MoQuery> queries = new ArrayList<>();
    queries.add(moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfId))
                        .select(PortfolioType.NAME));

    // equalOrNull means that with a null configId only portfolio/benchmark links without a
    // configuration are loaded.
    queries.add(moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints
        .and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
             Constraints.equalOrNull(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId))).selectAll());

    // Loads every currency that has a valuation point, so getCurrencyTitleForBorder can resolve
    // the valuation-point currency for key-rate results.
    queries.add(moAccess.startQuery(TCurrencyType.INSTANCE, Constraints.isNotNull(TCurrencyType.VALUATION_POINT_ID))
        .select(TCurrencyType.CURRENCY_ISO_CODE).select(TCurrencyType.VALUATION_POINT_ID).select(TCurrencyType.EXT_CODE));
    // Benchmark ids come from all elementary results, not only the root, so each row's benchmark
    // can be named; the query is skipped when the set is empty.
    Set<Integer> uniqueBenchIds = elementaryResultMos.getUniqueValues(attrResult.getBenchmarkField());
    if (!uniqueBenchIds.isEmpty()) {
      queries.add(moAccess.startQuery(BenchmarkType.INSTANCE, Constraints.in(BenchmarkType.BENCH_ID, uniqueBenchIds))
          .select(BenchmarkType.BENCH_NAME));
    }

    if (instrId != null) {
      // usual instrument technique
      queries.add(moAccess.startQuery(ATTRInstrRefType.INSTANCE, Constraints.equal(ATTRInstrRefType.ID, instrId))
          .select(ATTRInstrRefType.CODE).select(ATTRInstrRefType.NAME).select(ATTRInstrRefType.EXTERNAL_CODE_1)
          .select(ATTRInstrRefType.EXTERNAL_CODE_2).select(ATTRInstrRefType.EXTERNAL_CODE_3));
    } else {
      // For group-level results the group and its language rows are loaded instead, giving the
      // group's external and localised names.
      queries.add(moAccess.startQuery(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.ID, groupId)).select(
          UdGroupType.EXT_NAME));
      queries.add(moAccess.startQuery(UdGroupLgType.INSTANCE, Constraints.equal(UdGroupLgType.UD_GROUP_ID, groupId)).select(
          UdGroupLgType.NAME));
    }

    return queries.toArray(new MoQuery[queries.size()]);
  }

  /**
   * Builds the filter for results of the given frequency lying inside the root result's
   * period, on the same portfolio, group, instrument and, where the result type has them, segment,
   * configuration, child portfolio and head stock.
   */
  protected Constraint createPeriodsConstraint(int frequencyId) {
    // Configuration, child portfolio and head stock are read only when the result type defines
    // those fields; otherwise they stay null.
    Integer configId = null;
    if (attrResult.getConfigurationField() != null) {
      configId = rootResultMo.get(attrResult.getConfigurationField());
    }
    Integer childPortfId = null;
    if (attrResult.getChildPortfolioField() != null) {
      childPortfId = rootResultMo.get(attrResult.getChildPortfolioField());
    }
    Integer headStockId = null;
    if (attrResult.getHeadStockIdField() != null) {
      headStockId = rootResultMo.get(attrResult.getHeadStockIdField());
    }

    List<Constraint> constraints = new ArrayList<>();

    constraints.add(Constraints.equal(attrResult.getPortfolioField(), rootResultMo.get(attrResult.getPortfolioField())));
    // The segment is matched only for result types that have a segment field.
    if (attrResult.getUdSegmentField() != null) {
      constraints.add(Constraints.equal(attrResult.getUdSegmentField(), rootResultMo.get(attrResult.getUdSegmentField())));
    }
    constraints.add(Constraints.equal(attrResult.getUserDefinedGroupField(),
        rootResultMo.get(attrResult.getUserDefinedGroupField())));
    // Only results of the requested frequency are kept, for example monthly rows inside a yearly
    // root.
    constraints.add(Constraints.equal(attrResult.getFrequencyField(), frequencyId));
    // Both bounds are inclusive: a sub-period starting on the root's begin date or ending on its
    // end date is kept.
    constraints.add(Constraints.greaterThan(attrResult.getBeginDateField(), rootResultMo.get(attrResult.getBeginDateField())));
    constraints.add(Constraints.lesserThan(attrResult.getEndDateField(), rootResultMo.get(attrResult.getEndDateField())));
    Integer instrId = rootResultMo.get(attrResult.getInstrumentField());
    // A group-level root (null instrument) matches only rows with no instrument, so
    // instrument-level rows are excluded.
    if (instrId == null) {
      constraints.add(Constraints.isNull(attrResult.getInstrumentField()));
    } else {
      constraints.add(Constraints.equal(attrResult.getInstrumentField(), instrId));
    }
    // Configuration is left unconstrained when the root has none, while child portfolio and head
    // stock below use equalOrNull and so match a null value only to null rows.
    if (configId != null) {
      constraints.add(Constraints.equal(attrResult.getConfigurationField(), configId));
    }

    if (attrResult.getChildPortfolioField() != null) {
      constraints.add(Constraints.equalOrNull(attrResult.getChildPortfolioField(), childPortfId));
    }

    if (attrResult.getHeadStockIdField() != null) {
      constraints.add(Constraints.equalOrNull(attrResult.getHeadStockIdField(), headStockId));
    }

    return Constraints.and(constraints);
  }

  /**
   * Only the font style varies: the root row is bold, every other row plain; the null colours
   * leave the defaults in place.
   */
  private class BoldChainedResultParameters implements RendererParameters {

    public Style getStyle(final ManagedObject mo) {

      return new Style() {

        public Color getForegroundColor(boolean selected) {
          return null;
        }

        @Override
        public Color getBackgroundColor() {
          return null;
        }

        @Override
        public int getFontStyle() {
          if (isRootResult(mo)) {
            return Font.BOLD;
          }
          return Font.PLAIN;
        }

        @Override
        public Color getSelectedBackgroundColor() {
          return null;
        }

        @Override
        public Border getCellSelectionBorder() {
          return null;
        }

        @Override
        public boolean isFullyFilled() {
          return true;
        }
      };
    }

  }

  /**
   * Compares through MoUtils.equals rather than by reference, so a separate instance of the root
   * object is also recognised.
   */
  private boolean isRootResult(final ManagedObject resultMo) {
    return MoUtils.equals(resultMo, rootResultMo);
  }

  private String getCurrencyTitleForBorder() {
    // The title is the result type name and the node text, for example "Type / Node", with " / "
    // and the currency's external code appended when a currency is found.
    String title = descriptionHandler.getName(resultType) + " / " + attributionNodeStringifier.toString(rootResultMo, moSet);

    List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE);
    if (!configMos.isEmpty()) {
      // Only the first loaded portfolio/benchmark link supplies the currency.
      ManagedObject configMo = configMos.get(0);

      ManagedObject currencyMo;

      // Key-rate results with a valuation point take the valuation-point currency; all other cases
      // use the link's plain currency.
      if (isKrdDamMethodWithValidValuationPoint(configMo)) {
        currencyMo = MoLinkUtils.findTargetMo(configMo, ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID, moSet);
      } else {
        currencyMo = MoLinkUtils.findTargetMo(configMo, ATTRLinkAttrPtfBenchType.CURRENCY_ID, moSet);
      }
      // With no matching currency in moSet the title keeps only the type and node text.
      if (currencyMo != null) {
        String currency = currencyMo.get(TCurrencyType.EXT_CODE);
        title += " / ";
        title += currency;
      }
    }

    return title;
  }

  private boolean isKrdDamMethodWithValidValuationPoint(ManagedObject configMo) {

    // True only for the key-rate effects result type when the link also has a valuation-point
    // currency set.
    return AttxKeyRatesEffectsType.INSTANCE.equals(attrResult.getObjectType()) && configMo.get(ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID) != null;
  }

  private void setMinimumPrefferedSize(JComponent component) {
    // Fixed width and height for the portfolio and benchmark labels so long names do not resize
    // the header.
    Dimension fixedDimension = new Dimension(400, 20);
    component.setMinimumSize(fixedDimension);
    component.setPreferredSize(fixedDimension);
  }

  private class TableDateComparableProvider implements MoComparableProvider {

    private final DateField field;


    private TableDateComparableProvider(DateField field) {
      this.field = field;
    }

    @Override
    public Comparable get(ManagedObject mo, ReadOnlyMoSet all, MoDescriptionHandler dH) {
      // Returning the minimum date makes the root compare before every other row, so it leads an
      // ascending sort on either date column.
      if (isRootResult(mo)) { // force to begin
        return DateUtils.MIN_DATE;
      }
      // Other rows compare by their own begin or end date value, as given by the field passed to
      // the constructor.
      return (Comparable) mo.get(field);
    }
  }

}
