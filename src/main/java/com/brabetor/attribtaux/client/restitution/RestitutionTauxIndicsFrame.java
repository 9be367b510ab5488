/*
 * Internal frame that shows the attribution effects of one result as a tree table of groups and
 * instruments, above a bar chart that compares portfolio and benchmark values for the children of
 * the selected row. The constructor builds the tree table and wires its listeners, loads the
 * referenced objects into a MoSet, and lays out the panels. loadPerfEffects later fetches the
 * effects and groups, assembles the node tree, and installs it on the event thread. The indicator
 * combo chooses the seven fields shown as columns, through indicatorChanged. Each selection change
 * rebuilds the chart from field positions 3 and 6, while the title reads the shared root and the
 * selected indicator.
 */
package com.brabetor.attribtaux.client.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.components.deprecated.table.ATRPopUpTable;
import com.brabetor.client.datamgt.WSDataMgtProxyFactory;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.tablemodels.deprecated.AttrField;
import com.brabetor.client.tablemodels.deprecated.AttxTableCellRenderer;
import com.brabetor.client.tablemodels.deprecated.PochesTreeTable;
import com.brabetor.client.tablemodels.deprecated.PochesTreeTableModel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.format.PercentFormat;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.table.excel.ExcelTablePolicyForSwing;
import com.brabetor.gui.treetable.TreeTableModelAdapter;
import com.brabetor.interfaces.datamgt.ws.ClassificationService;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.model.attr.AttxPerfEffects;
import com.brabetor.model.segmentation.UdGroup;
import com.brabetor.model.segmentation.UdHierarchy;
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
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;

public class RestitutionTauxIndicsFrame extends JInternalFrame implements AttxRestitutionFrame
{
   private static final Log LOG = LogFactory.getLog(RestitutionTauxIndicsFrame.class);

   private static final Log log = LogFactory.getLog(RestitutionTauxIndicsFrame.class);

   /**
    * Colour of series 0, the portfolio bars, set in initGraph.
    */
   private static final Color PORTF_COLOR = new Color(105, 119, 155);

   /**
    * Colour of series 1, the benchmark bars, set in initGraph.
    */
   private static final Color BENCH_COLOR = new Color(229, 177, 53);

   private final ATRRubricPanel pnRestitution = new ATRRubricPanel(new GridBagLayout());

   private PochesTreeTableModel trPochesModel;

   private ClassificationService classificationService;

   private List<AttxPerfEffects> perfEffects;

   private List<UdGroup> udGroups;

   /**
    * The group-level node of the requested segment, set by loadPerfEffects and read by
    * refreshTitle and the event-thread task. It keeps its previous value if a new load contains no
    * matching group-level effect.
    */
   private DefaultMutableTreeNode root;

   private final JComboBox cmIndicator = new JComboBox();

   /**
    * Initial empty dataset; initGraph replaces both it and the chart on every selection refresh.
    */
   private DefaultCategoryDataset catDataset = new DefaultCategoryDataset();

   private JFreeChart chart = ChartFactory.createBarChart("", ATRResource.getString("RestitutionTauxIndicsFrame.chart.axisName1"), ATRResource.getString("RestitutionTauxIndicsFrame.chart.axisName2"), catDataset, PlotOrientation.VERTICAL, true, true, true);

   private PochesTreeTable trPoches;

   /**
    * Preferred size is 150x100; the chart is drawn directly between 75x50 and 800x600 and scaled
    * outside that range, with no off-screen buffer, and with the properties, save, print, zoom and
    * tooltip features enabled.
    */
   private final ChartPanel pnChart = new ChartPanel(chart,
           150,
           100,
           75,
           50,
           800,
           600,
           false,
           true,
           true,
           true,
           true,
           true);

   /**
    * Holds one renderer per decimal-format pattern, shared by every column that uses that pattern
    * and reused across indicator changes.
    */
   private final Hashtable<String, TableCellRenderer> rendererCache = new Hashtable<String, TableCellRenderer>();

   private final AttxEffectsProvider rtProvider;

   private final ManagedObject resultMo;

   private final MoAccess moAccess;

   private MoSet moSet;

   private final AttrResult result;

   private final MoSelectionHandler selectionHandler;

   public RestitutionTauxIndicsFrame(AttxEffectsProvider rtProvider, ManagedObject resultMo, MoAccess moAccess)
   {
      this.rtProvider = rtProvider;
      this.resultMo = resultMo;
      // The result's object type carries an AttrResult that names the portfolio, benchmark,
      // configuration and segment fields used by loadData and by the editor panel.
      result = resultMo.getObjectType().getAdditionalData(AttrResult.ID);
      this.moAccess = moAccess;
      selectionHandler = new MoSelectionHandler();
      // Order matters: init needs trPoches, loadData builds moSet, and createLayout hands moSet to
      // the editor factory. Any failure is logged and shown, and can leave the frame partly built.
      try
      {
         trPochesModel = new PochesTreeTableModel();
         trPoches = new PochesTreeTable(trPochesModel);
         init();
         loadData();
         createLayout();
         selectionHandler.select(resultMo);
      }
      catch (Exception e)
      {
         LOG.error(e);
         ExceptionDialog.showException(e);
      }
   }

   private void init()
   {
      try
      {
         // A failure is shown but not rethrown, so construction goes on without the service.
         classificationService = WSDataMgtProxyFactory.getClassificationService();
      }
      catch (Exception e)
      {
         ExceptionDialog.showException(e);
      }

      // Every reader of the combo casts the selected item to IndicatorWrapper, so the provider's
      // items must be of that type.
      cmIndicator.setModel(new DefaultComboBoxModel(rtProvider.getIndicatorsForExposure()));
      pnRestitution.setTitle(ATRResource.getString("Restitution.Synthese"));

      ATRPopUpTable popupMenu = ATRPopUpTable.init(trPoches);
      ExcelTablePolicyForSwing policy = ExcelSupportBuilder.addExcelSupportForSwing(trPoches, popupMenu);
      // Excel export writes Double cells with PercentFormat.
      policy.registerFormatForClass(Double.class, new PercentFormat());
      trPoches.getTableHeader().setPreferredSize(new Dimension(10000, 50));

      // Every selection change rebuilds the chart for the newly selected node.
      trPoches.getSelectionModel().addListSelectionListener(new ListSelectionListener()
         {
            public void valueChanged(ListSelectionEvent e)
            {
               refreshGraph();
            }
         });

      // Runs once before any combo listener exists, so the table gets columns for the initially
      // selected indicator; the listener added in createStatisticsPanel handles later changes.
      indicatorChanged();
   }

   private void loadData()
   {
      // Both ids are read from the result object through the field names that AttrResult supplies.
      Integer portfId = resultMo.get(result.getPortfolioField());
      Integer benchId = resultMo.get(result.getBenchmarkField());
      // Gathers into one MoSet the cached typology objects, the portfolio, every user-defined
      // segment with its labels in the user's language, the benchmark, and the result itself, so
      // the editors built in createPortfolioCharacPanel can resolve each referenced field.
      moSet = MoSetBuilder
         .init(moAccess.getLocale())
            .addAll(moAccess.getFromCache(new ObjectType[] {TPortfConfigType.INSTANCE,
                                                            TPortfConfigLgType.INSTANCE}))
            .addAll(moAccess.runQueries(new MoQuery[] {
                                        moAccess.startQuery(PortfolioType.INSTANCE,
                                                            Constraints.equal(PortfolioType.ID,
                                                                              portfId))
                                        .select(PortfolioType.NAME)
                                        .select(PortfolioType.APPROVAL_TO_DATE),
                                        moAccess.startQuery(UdSegmentType.INSTANCE)
                                        .selectAll(),
                                        moAccess.startQuery(UdSegmentLgType.INSTANCE,
                                                            Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE,
                                                                              moAccess.getLocale().getLanguage()))
                                        .selectAll(),
                                        moAccess.startQuery(PortfolioType.INSTANCE,
                                                            Constraints.equal(PortfolioType.ID,
                                                                              portfId))
                                        .select(PortfolioType.NAME),
                                        moAccess.startQuery(BenchmarkType.INSTANCE,
                                                            Constraints.equal(BenchmarkType.BENCH_ID,
                                                                              benchId))
                                        .select(BenchmarkType.BENCH_NAME)
                                        }))
            .add(resultMo)
            .getMoSet();
   }

   /**
    * Rebuilds the tree for the portfolio, end date, frequency and configuration of the given
    * effect, using that effect's group as the top segment. Fetching and tree assembly run on the
    * calling thread; only installing the tree into the table is posted to the event thread.
    */
   public void loadPerfEffects(AttxPerfEffects e)
   {
      log.debug("loadPerfEffects");

      Integer portfId = e.getPortfolio().getId();
      Integer segmentId = e.getUserDefinedGroupId();
      Integer configId = e.getPortfConfigId();

      // On a failure the error is shown and the tree is left as it is.
      try
      {
         perfEffects = rtProvider.getPerfEffects(portfId, e.getEndDate(), e.getFrequencyId(), configId);
         udGroups = classificationService.getUdGroupList(segmentId);
      }
      catch (Exception e1)
      {
         LOG.error(e1);
         ExceptionDialog.showException(e1);
         return;
      }

      log.debug("requ\u00eates termin\u00e9es");


      // Indexes groups by id so that each effect's group is found by a single lookup.
      Hashtable<Integer, UdGroup> udGroupsById = new Hashtable<Integer, UdGroup>();
      for (UdGroup udGroup : udGroups)
      {
         udGroupsById.put(udGroup.getId(), udGroup);
      }

      // The TreeSet visits groups in UdGroup's natural order and keeps only one of any groups that
      // compare equal.
      Collection<UdGroup> orderedUdGroups = new TreeSet<UdGroup>(udGroups);

      // One group-level node per group id; if two group-level effects share an id, the later one
      // replaces the earlier.
      Hashtable<Integer, PochesNode> nodes = new Hashtable<Integer, PochesNode>();

      // Instrument nodes per group id, kept in the order the effects arrive.
      Hashtable<Integer, List<PochesNode>> leafs = new Hashtable<Integer, List<PochesNode>>();

      // Group effects become branch nodes, instrument effects become leaves of their group
      for (AttxPerfEffects element : perfEffects)
      {
         UdGroup g = udGroupsById.get(element.getUserDefinedGroupId());
         // The group's text becomes the label of a group-level node, so the node shows that text
         // instead of the numeric id PochesNode would derive.
         String name = g.toString();
         PochesNode node = new PochesNode(element);

         if (element.getInstrument() != null)
         {
            List<PochesNode> pochesNodes = leafs.get(element.getUserDefinedGroupId());
            if (pochesNodes == null)
            {
               pochesNodes = new ArrayList<PochesNode>();
               leafs.put(element.getUserDefinedGroupId(), pochesNodes);
            }
            pochesNodes.add(node);
         }
         else
         {
            nodes.put(element.getUserDefinedGroupId(), node);
            node.setLabel(name);
         }

         // For example, with segmentId 10 the root is the effect for group 10 that has no
         // instrument.
         if (segmentId.equals(element.getUserDefinedGroupId()) && element.getInstrument() == null)
         {
            root = node;
         }
      }
      log.debug("noeuds cr\u00e9\u00e9s");

      // Attach each group node to its ancestor, or to the root when the ancestor has no node
      for (UdGroup group : orderedUdGroups)
      {
         UdHierarchy hier = group.getUdHierarchy();

         // A group with no hierarchy entry is not attached to any parent in this loop.
         if (hier != null)
         {
            Integer parentId = hier.getAncestor().getId();
            PochesNode node = nodes.get(group.getId());
            if (node != null)
            {
               PochesNode parentNode = nodes.get(parentId);
               if (parentNode != null)
               {
                  parentNode.add(node);
               }
               else
               {
                  // A group node whose ancestor has no group-level node goes directly under the
                  // root.
                  root.add(node);
               }
            }
            else
            {
               log.warn(group.getId() + " Group not found");
            }
         }
      }

      log.debug("associations cr\u00e9\u00e9es");

      // Leaves are attached after the group links, so each one lands under its final group node;
      // within a group they keep effect order and come after any subgroup nodes already added.
      for (Integer parentId : leafs.keySet())
      {
         // A group that has instruments but no group-level effect hangs its instruments under the
         // root.
         DefaultMutableTreeNode parentNode = nodes.get(parentId);
         if (parentNode == null)
         {
            parentNode = root;
         }
         List<PochesNode> pochesNodes = leafs.get(parentId);

         for (PochesNode node : pochesNodes)
         {
            parentNode.add(node);
         }
      }
      log.debug("feuilles attach\u00e9es");

      log.debug("Chargement Termin\u00e9");


      // Swing components are changed only on the event thread, so the finished tree is handed over
      // there.
      SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               trPochesModel.setRoot(root);
               // Expanding row 0 opens the root so that its direct children are visible.
               if (trPoches.getRowCount() > 0)
               {
                  trPoches.expandRow(0);
               }
               trPoches.revalidate();
               trPoches.repaint();
               refreshTitle();
               trPoches.setSelectedNode(root);
               log.debug("Arbre rafraichit");
            }
         });
   }

   private void refreshTitle()
   {
      // With no tree or no indicator the title is cleared; otherwise the indicator name and the
      // root effect's begin and end dates fill placeholders 0, 1 and 2 of the resource pattern.
      IndicatorWrapper indic = (IndicatorWrapper) cmIndicator.getSelectedItem();
      if (root != null && indic != null)
      {
         AttxPerfEffects e = (AttxPerfEffects) root.getUserObject();
         pnRestitution.setTitle(MessageFormat.format(
                                                     ATRResource.getString("RestitutionTauxIndicsFrame.pnRestitution"),
                                                     new Object[]
                                                     {
                                                      indic.name,
                                                      e.getBeginDate(),
                                                      e.getEndDate()
                                                     }));
         pnRestitution.revalidate();
      }
      else
      {
         pnRestitution.setTitle(null);
      }
   }

   @SuppressWarnings("unchecked")
   private void refreshGraph()
   {
      // One category per direct child of the selected node, each with a portfolio bar and a
      // benchmark bar. A leaf gives an empty chart, and no selection leaves the previous chart in
      // place.
      DefaultMutableTreeNode node = trPoches.getSelectedNode();
      if (node != null)
      {
         IndicatorWrapper indic = (IndicatorWrapper) cmIndicator.getSelectedItem();
         initGraph(node, indic);

         for (int i = 0; i < node.getChildCount(); i++)
         {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            // Positions 3 and 6 are the portfolio and benchmark contribution fields, in the field
            // order set by indicatorChanged.
            Double portfValue = (Double) trPochesModel.getValueAt(child, 3);
            Double benchValue = (Double) trPochesModel.getValueAt(child, 6);

            // The category key is the child's display text, and DefaultCategoryDataset replaces
            // the value for a repeated key, so children with the same text share one pair of bars.
            catDataset.addValue(portfValue,
                                ATRResource.getString("RestitutionTauxIndicsFrame.chartCategory.Portfolio"),
                                child.toString());
            catDataset.addValue(benchValue,
                                ATRResource.getString("RestitutionTauxIndicsFrame.chartCategory.Benchmark"),
                                child.toString());
         }
      }
   }

   private void initGraph(DefaultMutableTreeNode node, IndicatorWrapper indic)
   {
      // A fresh dataset and chart replace the old ones, so values from the previous selection
      // never remain; refreshGraph fills catDataset only after this call.
      catDataset = new DefaultCategoryDataset();
      chart = ChartFactory.createBarChart(ATRResource.getString("RestitutionTauxIndicsFrame.chart.title")
                      + " " + node.toString(),
                                          null,
                                          indic.name,
                                          catDataset,
                                          PlotOrientation.VERTICAL,
                                          true,
                                          true,
                                          true);

      pnChart.setChart(chart);
      // A null background lets the panel's own background show through.
      chart.setBackgroundPaint(null);

      TextTitle title = chart.getTitle();
      title.setFont(new Font("SansSerif", Font.PLAIN, 12));

      LegendTitle legend = chart.getLegend();
      legend.setPosition(RectangleEdge.BOTTOM);

      CategoryPlot plot = chart.getCategoryPlot();

      plot.setForegroundAlpha(0.5f);
      CategoryItemRenderer renderer = plot.getRenderer();
      // Series indexes follow insertion order in refreshGraph: the portfolio row is added first
      // and the benchmark row second.
      renderer.setSeriesPaint(0, PORTF_COLOR);
      renderer.setSeriesPaint(1, BENCH_COLOR);

      if (renderer instanceof BarRenderer)
      {
         ((BarRenderer) renderer).setItemMargin(0.01);
      }


      plot.getDomainAxis();
      // The range axis uses the portfolio contribution field's decimal pattern when it has one;
      // otherwise it keeps the default number format.
      String format = indic.portfFieldContrib.getDecimalFormat();
      if (format != null)
      {
         NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
         rangeAxis.setNumberFormatOverride(new DecimalFormat(format));
      }
   }

   private void createLayout() throws Exception
   {
      setResizable(true);
      setMaximizable(true);
      setIconifiable(true);
      setClosable(true);

      setTitle(ATRResource.getString("RestitutionTauxIndicsFrame.title"));
      setFrameIcon(IconsResource.getImageIcon("action.restitution-taux"));

      JPanel pnPrincipal = new JPanel(new GridBagLayout());

      // The panels sit in grid rows 0, 1 and 3. Only the restitution panel has vertical weight, so
      // it takes all extra height.
      pnPrincipal.add(createSelectionPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
              new Insets(5, 5, 5, 5), 0, 0));
      pnPrincipal.add(createResitutionPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
              new Insets(0, 5, 5, 5), 0, 0));
      pnPrincipal.add(createButtonsPanel(), new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
              new Insets(0, 5, 5, 5), 0, 0));
      getContentPane().add(pnPrincipal, BorderLayout.CENTER);
   }

   private JPanel createResitutionPanel()
   {
      JSplitPane stRestitution = new JSplitPane();
      stRestitution.setOrientation(JSplitPane.VERTICAL_SPLIT);
      stRestitution.add(new JScrollPane(trPoches), JSplitPane.TOP);
      stRestitution.add(new JScrollPane(pnChart), JSplitPane.BOTTOM);
      // The tree table starts with the top 200 pixels of the split.
      stRestitution.setDividerLocation(200);

      // pnRestitution is a field so that refreshTitle can retitle it after each load or indicator
      // change.
      pnRestitution.add(stRestitution, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5,
              5, 5), 0, 0));

      return pnRestitution;
   }

   private JPanel createSelectionPanel()
   {
      return GUIGridPanelBuilder
         .init()
            .add(createPortfolioCharacPanel())
            .newRow()
            .add(createStatisticsPanel())
            .getFilledPanel();
   }

   private JPanel createPortfolioCharacPanel()
   {
      // Editors read their values from moSet and share the frame's selectionHandler, which the
      // constructor points at resultMo after the layout is built.
      JMoEditorFactory editorFactory = new JMoEditorFactory(moSet,
                                                            selectionHandler,
                                                            moAccess.getDescriptionHandler(),
                                                            false);
      // Portfolio and configuration go on the first row, benchmark and segment on the second.
      JPanel portfolioPanel = GUIGridPanelBuilder
         .init()
            .add(editorFactory, result.getPortfolioField(), false, true)
            .add(editorFactory, result.getConfigurationField(), false, true)
            .newRow()
            .add(editorFactory, result.getBenchmarkField(), false, true)
            .add(editorFactory, result.getUdSegmentField(), false, true)
            .getFilledPanel();

      portfolioPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("portfolio.charac")));
      return portfolioPanel;
   }

   private ATRRubricPanel createStatisticsPanel()
   {
      cmIndicator.setMinimumSize(new Dimension(200, 20));
      cmIndicator.setPreferredSize(new Dimension(200, 20));
      // Added here, after init has already called indicatorChanged once, so each later combo
      // selection rebuilds the columns.
      cmIndicator.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               indicatorChanged();
            }
         });

      ATRRubricPanel statisticsPanel = new ATRRubricPanel(new GridBagLayout());

      statisticsPanel.add(new JLabel(ATRResource.getString("RestitutionTauxIndicsFrame.lbIndicateur")), new GridBagConstraints(0, 0, 1, 1, 0, 0,
              GridBagConstraints.CENTER,
                                                                                                                               GridBagConstraints.NONE,
                                                                                                                               new Insets(5, 5, 5,
                                                                                                                                          5), 0, 0));

      statisticsPanel.add(cmIndicator, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
              new Insets(5, 5, 5, 5), 0, 0));
      statisticsPanel.setBorder(BorderFactory.createTitledBorder(""));
      return statisticsPanel;
   }

   private JPanel createButtonsPanel()
   {
      JPanel pnButtons = new JPanel(new GridBagLayout());

      pnButtons.add(createCloseButton(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5,
              5, 5, 5), 0, 0));

      return pnButtons;
   }

   private JButton createCloseButton()
   {
      JButton btClose = new JButton(ATRResource.getString("button.Close"));
      btClose.setIcon(IconsResource.getImageIcon("cancelButton"));

      btClose.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               dispose();
            }
         });

      return btClose;
   }

   private void indicatorChanged()
   {
      IndicatorWrapper indic = (IndicatorWrapper) cmIndicator.getSelectedItem();
      if (indic != null)
      {
         // The array order fixes the column positions: setTableFormats formats column i from field
         // i, and refreshGraph reads positions 3 and 6.
         AttrField[] attxfields =
                                  {
                                   rtProvider.getSegmentationField(),
                                   rtProvider.getPortfWeightingField(),
                                   indic.portfField,
                                   indic.portfFieldContrib,
                                   rtProvider.getBenchWeightingField(),
                                   indic.benchField,
                                   indic.benchFieldContrib
                                  };

         // The selection is saved before the structure change, which makes the table recreate its
         // columns for the new fields, and is restored afterwards.
         DefaultMutableTreeNode selectedNode = trPoches.getSelectedNode();
         trPochesModel.setFields(attxfields);
         ((TreeTableModelAdapter) trPoches.getModel()).fireTableStructureChanged();

         // Renderers are applied after the structure change, because the recreated columns start
         // without them.
         setTableFormats(attxfields);

         if (selectedNode != null)
         {
            trPoches.setSelectedNode(selectedNode);
         }

         // Gives the tree column 200 pixels and lets every column shrink to zero width.
         trPoches.getColumnModel().getColumn(0).setPreferredWidth(200);
         Enumeration enumeration = trPoches.getColumnModel().getColumns();
         while (enumeration.hasMoreElements())
         {
            TableColumn aColumn = (TableColumn) enumeration.nextElement();
            aColumn.setMinWidth(0);
         }

         refreshTitle();
      }
   }

   private void setTableFormats(AttrField[] attxfields)
   {
      TableColumnModel colModel = trPoches.getColumnModel();

      for (int i = 0; i < attxfields.length; i++)
      {
         AttrField field = attxfields[i];

         String format = field.getDecimalFormat();
         // A field with no decimal pattern keeps the table's default renderer for its column.
         if (format != null)
         {
            TableColumn column = colModel.getColumn(i);
            // For example, two fields with the same pattern share a single AttxTableCellRenderer
            // from the cache.
            TableCellRenderer renderer = rendererCache.get(format);
            if (renderer == null)
            {
               renderer = new AttxTableCellRenderer(new DecimalFormat(format));
               rendererCache.put(format, renderer);
            }
            column.setCellRenderer(renderer);
         }
      }
   }
}
