/*
 * Shows attribution effects for one portfolio result as a tree table crossed with the values of a
 * chosen typology, with a bar chart of the selected row underneath. The constructor loads the
 * descriptive objects first, then sets up the combos and the table, and then builds the layout,
 * which reads those objects. loadPerfEffects takes a selected effect, fetches the matching effects
 * and the groups of its segment, and builds a tree of classification nodes with instrument leaves.
 * It hands that tree to the table model on the event thread. The typology combo sets the table's
 * columns and the indicator combo and checkbox set its cell values. Each change of row selection
 * rebuilds the chart from the selected row's cells.
 */
package com.brabetor.attribtaux.client.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.components.deprecated.table.ATRPopUpTable;
import com.brabetor.client.datamgt.WSDataMgtProxyFactory;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.tablemodels.deprecated.AttxTableCellRenderer;
import com.brabetor.client.tablemodels.deprecated.PochesTreeTable;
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
import com.brabetor.model.commons.TypologyImpl;
import com.brabetor.model.segmentation.TypologyDescription;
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
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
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
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Cette classe réalise un genre de tableau croisé simple avec un affichage individuel de l'impact de
 * chacun des indicateurs
 */
public class RestitutionTauxIndicsCrossTabFrame extends JInternalFrame implements AttxRestitutionFrame,
								 				ActionListener {
	private static final Log LOG = LogFactory.getLog(RestitutionTauxIndicsCrossTabFrame.class);
	/**
	 * Paint for chart series 0; BENCH_COLOR below paints series 1.
	 */
	private static final Color PORTF_COLOR = new Color(105, 119, 155);
	private static final Color BENCH_COLOR = new Color(229, 177, 53);
	/**
	 * Titled panel holding the table and chart split; refreshTitle rewrites its title after each
	 * load or indicator change.
	 */
	private final ATRRubricPanel pnRestitution = new ATRRubricPanel(new GridBagLayout());

	/**
	 * Model shared by the tree table and the chart: typologyChanged sets its columns,
	 * indicatorChanged sets its data, loadPerfEffects sets its root.
	 */
	private final PochesCrossTabModel trPochesModel = new PochesCrossTabModel();
    private JButton btClose;
	private ClassificationService classificationService;
	/**
	 * Effects from the last loadPerfEffects call, with instrument and classification rows mixed.
	 */
	private List<AttxPerfEffects> perfEffects;
	private List<UdGroup> udGroups;
	/**
	 * Root of the current tree, assigned in loadPerfEffects and read on the event thread and by
	 * refreshTitle; it stays null until a load finds a classification row for the selected
	 * segment.
	 */
	private DefaultMutableTreeNode root;

	private final JComboBox cmData = new JComboBox();
	private final JCheckBox cbContributed = new JCheckBox();
	/**
	 * Replaced by initGraph on every redraw, so refreshGraph must call initGraph before adding
	 * values to this field.
	 */
	private DefaultCategoryDataset catDataset = new DefaultCategoryDataset();
	private JFreeChart chart = ChartFactory.createBarChart(ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.chart.title"),
	        									ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.chart.axisName1"),
	        									ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.chart.axisName2"),
	        									catDataset,
	        								PlotOrientation.VERTICAL,
	        								true,
	        								true,
	        								true);
	private final PochesTreeTable trPoches;
	private final ChartPanel pnChart;
	private final JComboBox cmTypology;
	/**
	 * Starts as an empty list, so the typology combo is empty rather than failing when init cannot
	 * reach the classification service.
	 */
	private List<TypologyDescription> typos;

	private final AttxEffectsProvider rtProvider;
	private final ManagedObject resultMo;
	/**
	 * Objects read by the portfolio characteristics editors; it must be filled by loadData before
	 * createLayout runs.
	 */
	private MoSet moSet;
	private final AttrResult result;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;

	/***********************************************************************************/
	/* Constructeurs */
	/***********************************************************************************/

	public RestitutionTauxIndicsCrossTabFrame(AttxEffectsProvider rtProvider, ManagedObject resultMo, MoAccess moAccess) {
        // The chart is assigned again here; pnChart below wraps whichever instance chart holds at
        // that point, and initGraph swaps it out on the first row selection.
        chart = ChartFactory.createBarChart(ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.chart.title"),
                ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.chart.axisName1"),
                ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.chart.axisName2"),
                catDataset,
                PlotOrientation.VERTICAL,
                true,
                true,
                true);
		chart = ChartFactory.createBarChart(ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.chart.title"), 
											ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.chart.axisName1"),
								    		ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.chart.axisName2"),
								    		catDataset,
								    		PlotOrientation.VERTICAL,
								    		true,
								    		true,
								    		true);
		trPoches = new PochesTreeTable(trPochesModel);
		// JFreeChart ChartPanel arguments: preferred size 150x100, drawing scaled below 75x50 and
		// above 800x600, no off-screen buffer, and the properties, save, print, zoom and tooltip
		// features enabled.
		pnChart = new ChartPanel(chart,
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
		cmTypology = new JComboBox();
		typos = new ArrayList<TypologyDescription>();
		
		this.rtProvider = rtProvider;

		this.resultMo = resultMo;
		// Field descriptors for portfolio, benchmark, configuration and segment come from the
		// result's object type and are used by loadData and createPortfolioCharacPanel.
		this.result = resultMo.getObjectType().getAdditionalData(AttrResult.ID);
		this.moAccess = moAccess;
		this.selectionHandler = new MoSelectionHandler();
		// Runs outside the try below, so a failure while querying propagates out of the
		// constructor instead of opening the exception dialog.
		loadData();
		try {
			// init must run before createLayout, because it sets classificationService and fills
			// both combos that the layout panels then display.
			this.init();
			this.createLayout();
			
			// Selects the result object in the handler that is also passed to the editor factory
			// in createPortfolioCharacPanel.
			selectionHandler.select(resultMo); 
		}
		catch (Exception e) {
			LOG.error(e);
			ExceptionDialog.showException(e);
		}
	}

	/***********************************************************************************/
	/* Méthodes de l'interface */
	/***********************************************************************************/

	/**
	 * Charge la table à partir des résultats correspondant à la sélection
	 * 
	 * @param selection résultat sélectionné
	 */
	public void loadPerfEffects(AttxPerfEffects selection) {
		LOG.debug("loadPerfEffects");
		
		// The portfolio, segment and configuration of the selection decide which effects and which
		// groups are fetched; the end date and frequency narrow the effects further.
		Integer portfId = selection.getPortfolio().getId();
        Integer segmentId = selection.getUserDefinedGroupId();
        Integer configId = selection.getPortfConfigId();
        
        try {
        	perfEffects = rtProvider.getPerfEffects(portfId, selection.getEndDate(), selection.getFrequencyId(), configId) ;
        	LOG.debug("requêtes terminées");
			udGroups = classificationService.getUdGroupList(segmentId);
		}
		catch (Exception e) {
			LOG.error(e);
			ExceptionDialog.showException(e);
			// On a fetch failure the previous tree stays displayed and nothing below runs.
			return;
		}
        // Index of groups by id, used to label each classification node with its group's text.
        Hashtable<Integer, UdGroup> udGroupById = new Hashtable<Integer, UdGroup>();
        for (UdGroup udGroup : udGroups) {
            udGroupById.put(udGroup.getId(), udGroup);
        }

        // Iterates the groups in their natural order, so children are added to a parent in that
        // order; groups that compare as equal collapse into one entry.
        Collection<UdGroup> orderedUdGroups = new TreeSet<UdGroup>(udGroups);

        // Construit l'arbre
        Hashtable<Integer, PochesNode> nodes = new Hashtable<Integer, PochesNode>();
        Hashtable<Integer, List<PochesNode>> leafs = new Hashtable<Integer, List<PochesNode>>();

        // Each effect becomes one node: rows with an instrument are held back as leaves grouped by
        // group id, and rows without one become the single classification node for their group, a
        // later row with the same group id replacing an earlier one in the map.
        for (AttxPerfEffects x : perfEffects) {
            UdGroup g = udGroupById.get(x.getUserDefinedGroupId());
            
            String name = g.toString();

            PochesNode node = new PochesNode(x);
            if (x.getInstrument() != null) {
                // construction d'un noeud feuille qui ne sera rattaché qu'à la fin
                List<PochesNode> pochesNodes = leafs.get(x.getUserDefinedGroupId());
                if (pochesNodes == null) {
                    pochesNodes = new ArrayList<PochesNode>();
                    leafs.put(x.getUserDefinedGroupId(), pochesNodes);
                }
                pochesNodes.add(node);
            } else {
                // construction d'un noeud classificatoire
                // qui sera rattaché aux parents ou à la racine de l'arbre (à la fin)
                nodes.put(x.getUserDefinedGroupId(), node);
                node.setLabel(name);
            }

            // On conserve le poche racine pour l'ajouter à l'arbre
            if (segmentId.equals(x.getUserDefinedGroupId()) && x.getInstrument() == null) {
                root = node;
            }
        }
        LOG.debug("noeuds créés");

        //On associe les segments aux hiérarchies
        for (UdGroup group : orderedUdGroups) {
            UdHierarchy hier = group.getUdHierarchy();
            if(hier!= null) {
//          attachment des noeuds aux racines, bottom up, à partir des ids de classements.
                Integer parentId = hier.getAncestor().getId();
                PochesNode node = nodes.get(group.getId());
                if (node != null) {
                    PochesNode parentNode = nodes.get(parentId);
                    if (parentNode != null) {
                        parentNode.add(node);
                    } else {
                        root.add(node);
                    }
                } else {
                    LOG.warn(group.getId() + " Group not found");
                }
            }
        }
        LOG.debug("associations créées");
        // Association des feuilles
        for (Integer parentId : leafs.keySet()) {
            DefaultMutableTreeNode parentNode = nodes.get(parentId);
            if (parentNode == null) {
                parentNode = root;
            }
            List<PochesNode> pochesNodes = leafs.get(parentId);
            for (PochesNode node : pochesNodes) {
                parentNode.add(node);
            }
        }
        LOG.debug("feuilles attachées");
        LOG.debug("Chargement Terminé");
		// The tree is built on the calling thread, and only the model and view updates are queued
		// onto the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				trPochesModel.setRoot(root);
				((TreeTableModelAdapter) trPoches.getModel()).fireTableStructureChanged();
				trPoches.getColumnModel().getColumn(0).setPreferredWidth(200);
				resetColumnsMinWidth();
        		if (trPoches.getRowCount() > 0) {
            			trPoches.expandRow(0);
                }
                trPoches.revalidate();
                trPoches.repaint();
				refreshTitle();
                // Selecting the root fires the selection listener added in init, so the chart is
                // redrawn for the whole segment.
                trPoches.setSelectedNode(root);
				LOG.debug("Arbre rafraichit");
			}
		});
	}

	/**
	 * Affiche le titre
	 */
	private void refreshTitle() {
		// The selected indicator supplies the first placeholder of the title pattern; the root
		// effect's begin and end dates supply the next two.
		IndicatorWrapper indic = (IndicatorWrapper) cmData.getSelectedItem();

		if ((root != null) && (indic != null)) {
			String pattern = ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.pnRestitution.title");
			AttxPerfEffects e = (AttxPerfEffects) root.getUserObject();
			pnRestitution.setTitle(MessageFormat.format(pattern, indic.name, e.getBeginDate(), e.getEndDate()));
			pnRestitution.revalidate();
		} else {
		    pnRestitution.setTitle(null);
		}
	}
	
	/**
	 * Collects in one set, for the user's locale, the cached portfolio configurations with their
	 * language rows, the portfolio's name and approval date, every segment, segment labels in the
	 * locale's language, the benchmark's name and the result object itself.
	 */
	private void loadData() {
	    // Portfolio and benchmark ids are read from the result object through the field
	    // descriptors of its type.
	    Integer portfId = resultMo.get(result.getPortfolioField());
        Integer benchId = resultMo.get(result.getBenchmarkField());
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                //les configurations
                .addAll(moAccess.getFromCache(new ObjectType[]{TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE}))
                //les autres infos
                .addAll(moAccess.runQueries(new MoQuery[] {
                        moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfId))
                            .select(PortfolioType.NAME).select(PortfolioType.APPROVAL_TO_DATE),
                        moAccess.startQuery(UdSegmentType.INSTANCE).selectAll(),
                        moAccess.startQuery(UdSegmentLgType.INSTANCE, Constraints
                                .equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())).selectAll(),
                        moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfId))
                            .select(PortfolioType.NAME),
                        moAccess.startQuery(BenchmarkType.INSTANCE, Constraints.equal(BenchmarkType.BENCH_ID, benchId))
                            .select(BenchmarkType.BENCH_NAME)})
        ).add(resultMo) //le result
        .getMoSet();
    }

	/**
	 * Initialise les composant du tableau croisé
	 */
	
	void init() {
		try {
			// When this call or the typology fetch fails, the dialog is shown and setup goes on
			// with an empty typology list; classificationService may then stay null.
			classificationService = WSDataMgtProxyFactory.getClassificationService();
            typos = classificationService.getTypologyDescriptionList();
		}
		catch (Exception e) {
			ExceptionDialog.showException(e);
		}
		// Sorts the typologies by their natural order and drops any that compare as equal.
		Set<TypologyDescription> typoSet = new TreeSet<TypologyDescription>(typos);
		cmTypology.setModel(new DefaultComboBoxModel(typoSet.toArray()));
		// Indicators come from the provider, which means the indicator combo fills even when the
		// classification service is unavailable.
		cmData.setModel(new DefaultComboBoxModel(rtProvider.getIndicatorsForCrossTab()));

		ATRPopUpTable popupMenu = ATRPopUpTable.init(trPoches);
		ExcelTablePolicyForSwing policy = ExcelSupportBuilder.addExcelSupportForSwing(trPoches, popupMenu);
		// Excel export writes Double cells with PercentFormat, whatever decimal format the cell
		// renderer uses on screen.
		policy.registerFormatForClass(Double.class, new PercentFormat());

		// Fixes the header height at 50 pixels.
		trPoches.getTableHeader().setPreferredSize(new Dimension(10000, 50));
		trPoches.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		Enumeration enumeration = trPoches.getColumnModel().getColumns();
		while (enumeration.hasMoreElements()) {
			TableColumn aColumn = (TableColumn) enumeration.nextElement();
			aColumn.setMinWidth(0);
	   	}
		
		// Every selection event, including those fired while the selection is still adjusting,
		// redraws the chart.
		trPoches.getSelectionModel().addListSelectionListener(new ListSelectionListener () {
			public void valueChanged(ListSelectionEvent e) {
				refreshGraph();
			}
		});
		
		// Applies the initial combo selections directly, because the combos' action listeners are
		// only registered later in createLayout.
		typologyChanged();
		indicatorChanged();
	}
	
	/**
	 * Actualise le graphique
	 */
	void refreshGraph() {
		// Without a selected node the chart keeps its previous content.
		DefaultMutableTreeNode node = trPoches.getSelectedNode();
		
		if (node != null) {
			IndicatorWrapper indic = (IndicatorWrapper) cmData.getSelectedItem();
			initGraph(node, indic);
			// Column 0 holds the tree label, so values start at column 1. Each cell must be a
			// Double or null, and null or zero cells are skipped: values 0.02, 0 and null in
			// columns 1 to 3 give a single bar, for column 1.
			for (int i = 1; i < trPochesModel.getColumnCount(); i++) {
				Double value = (Double) trPochesModel.getValueAt(node, i);
				if ((value != null) && (value.doubleValue() != 0)) {
				    // One series named after the indicator, with one category per typology column.
				    catDataset.addValue(value, indic.name, trPochesModel.getColumnName(i));
				}
			}
		}
	}
	
	/**
	 * Builds a new empty dataset and chart and installs it in pnChart, so values from the previous
	 * selection never carry over.
	 */
	private void initGraph(DefaultMutableTreeNode node, IndicatorWrapper indic) {
		TypologyDescription typo = (TypologyDescription) cmTypology.getSelectedItem();
		catDataset = new DefaultCategoryDataset();
		// The title pattern takes the node's text and the selected typology as its two arguments.
		String chartTitle = MessageFormat.format(ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.chartTitle"), node, typo);
		chart = ChartFactory.createBarChart(chartTitle, 
											null,
									    		indic.name,
									    		catDataset,
									    		PlotOrientation.VERTICAL,
									    		true,
									    		true,
									    		true);
        pnChart.setChart(chart);
        // A null background paint lets the panel's background show through.
        chart.setBackgroundPaint(null);
        
        TextTitle title = chart.getTitle();
        title.setFont(new Font("SansSerif", Font.PLAIN, 12));
        
        CategoryPlot plot = chart.getCategoryPlot();
        plot.setForegroundAlpha(0.5f);
        CategoryItemRenderer renderer = plot.getRenderer();
        //MAJ couleur graph
        renderer.setSeriesPaint(0, PORTF_COLOR);
        renderer.setSeriesPaint(1, BENCH_COLOR);
        
        if (renderer instanceof BarRenderer) {
        	((BarRenderer) renderer).setItemMargin(0.01);
        }
        
        plot.getDomainAxis();
        //MAJ du format flux suivant valeur du format indicateur.
        String format = indic.portfFieldContrib.getDecimalFormat();
        // Without a decimal format on the indicator field the range axis keeps its default number
        // format.
        if (format != null) {
        	NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        	rangeAxis.setNumberFormatOverride(new DecimalFormat(format));
        }
	}

	/**
	 * A structure change on the tree table recreates its columns with default minimum widths, so
	 * each caller that fires one calls this afterwards to let columns shrink to zero.
	 */
	private void resetColumnsMinWidth() {
		Enumeration enumeration = trPoches.getColumnModel().getColumns();
		while (enumeration.hasMoreElements()) {
			((TableColumn) enumeration.nextElement()).setMinWidth(0);
		}
	}

	/**
	 * Construit l'IHM
	 * 
	 * @throws Exception
	 */
	private void createLayout() throws Exception {

		// The internal frame can be resized, maximized, iconified and closed.
		this.setResizable(true);
		this.setMaximizable(true);
		this.setIconifiable(true);
		this.setClosable(true);
		
		this.setTitle(ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.title"));
		this.setFrameIcon(IconsResource.getImageIcon("action.restitution-taux"));
		
		// Four rows: portfolio characteristics across the top, column settings and displayed data
		// side by side, the restitution panel (the only one with vertical weight, so it takes the
		// extra height), then the buttons.
		JPanel pnPrincipal = new JPanel(new GridBagLayout());
		pnPrincipal.add(createPortfolioCharacPanel(), 
				new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.CENTER,
										GridBagConstraints.HORIZONTAL, 
										new Insets(5, 5, 5, 0), 0, 0));
		pnPrincipal.add(createColumnsSettingsPanel(), 
				new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
										GridBagConstraints.HORIZONTAL, 
										new Insets(5, 5, 5, 0), 0, 0));
		pnPrincipal.add(createDisplayedDataPanel(), 
				new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
										GridBagConstraints.HORIZONTAL, 
										new Insets(5, 0, 5, 5), 0, 0));
		pnPrincipal.add(createRestitutionPanel(), 
				new GridBagConstraints(0, 2, 3, 1, 1, 1, GridBagConstraints.NORTHWEST,
										GridBagConstraints.BOTH, 
										new Insets(0, 5, 5, 5), 0, 0));
		pnPrincipal.add(createButtonsPanel(), 
				new GridBagConstraints(0, 3, 4, 1, 1, 0, GridBagConstraints.NORTHWEST,
										GridBagConstraints.HORIZONTAL, 
										new Insets(0, 5, 5, 5), 0, 0));
		getContentPane().add(pnPrincipal, BorderLayout.CENTER);
	}
	
    /**
     * renvoie le panel contenant le tableau et le graphique
     * @return le panel contenant le tableau et le graphique
     */
    private ATRRubricPanel createRestitutionPanel() {
		// Vertical split with the tree table on top and the chart below, the divider starting 200
		// pixels down.
		JSplitPane stRestitution = new JSplitPane();
		stRestitution.setOrientation(JSplitPane.VERTICAL_SPLIT);
	
		// Initial title, shown until refreshTitle sets the formatted one.
		pnRestitution.setTitle(ATRResource.getString("Restitution.Synthese"));
		pnRestitution.add(stRestitution, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
										GridBagConstraints.BOTH, 
										new Insets(5, 5, 5, 5), 0, 0));
		
		stRestitution.add(new JScrollPane(trPoches), "top");
        stRestitution.add(new JScrollPane(pnChart), "bottom");
        stRestitution.setDividerLocation(200);
		
	
		return pnRestitution;
	}
	
	/**
	 * Renvoie le panneau d'affichage des données
	 * 
	 * @return panneau des données
	 */
	
	private ATRRubricPanel createDisplayedDataPanel() {
	    
		cmData.setMinimumSize(new Dimension(200, 20));
		cmData.setPreferredSize(new Dimension(200, 20));
		cmData.addActionListener(this);
		// The checkbox starts checked; when its state changes, actionPerformed calls
		// indicatorChanged, which passes the new state to the table model.
		cbContributed.setSelected(true);
		cbContributed.setText(ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.Contributed"));
		cbContributed.addActionListener(this);
		
		ATRRubricPanel displayedDataPanel = new ATRRubricPanel(new GridBagLayout());
 		displayedDataPanel.add(new JLabel(ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.lbIndicateur")), 
 				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
 										GridBagConstraints.NONE, 
 										new Insets(3, 3, 3, 3), 0, 0));
 		displayedDataPanel.add(cmData, 
 				new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
										GridBagConstraints.NONE, 
										new Insets(3, 3, 3, 3), 0, 0));
 		displayedDataPanel.add(cbContributed, 
 				new GridBagConstraints(2, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
										GridBagConstraints.NONE, 
										new Insets(3, 3, 3, 3), 0, 0));
		// Glue in the last column takes the remaining width, keeping the combo and checkbox packed
		// to the left.
		displayedDataPanel.add(Box.createGlue(), 
				new GridBagConstraints(3, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
										GridBagConstraints.BOTH, 
										new Insets(3, 3, 3, 3), 0, 0));
        displayedDataPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.pnDatas.title")));

		return displayedDataPanel;
	}
	
	/**
	 * Renvoie le panneau de réglage des colonnes
	 * 
	 * @return panneau de réglage des colonnes
	 */
	private ATRRubricPanel createColumnsSettingsPanel() {

		// Selecting a typology calls typologyChanged through actionPerformed.
		cmTypology.setMinimumSize(new Dimension(200, 20));
		cmTypology.setPreferredSize(new Dimension(200, 20));
		cmTypology.addActionListener(this);
		
		ATRRubricPanel columnsSettingsPanel = new ATRRubricPanel(new GridBagLayout());
		columnsSettingsPanel.add(new JLabel(ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.lbTypology")), 
		                         new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
										GridBagConstraints.NONE, 
										new Insets(3, 3, 3, 3), 0, 0));
		columnsSettingsPanel.add(cmTypology, 
                                 new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, 
								new Insets(3, 3, 3, 3), 0, 0));
		columnsSettingsPanel.add(Box.createGlue(), 
		                         new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
									GridBagConstraints.BOTH, 
									new Insets(3, 3, 3, 3), 0, 0));
        columnsSettingsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.pnParam.title")));

		return columnsSettingsPanel;
	}

    /**
     * Renvoie le panneau contenant le bouton_fermer
     * @return le panneau des boutons
     */
    private JPanel createButtonsPanel() {
        // The button exists only once this panel is built, and actionPerformed closes the frame
        // only for this instance.
        btClose = new JButton(ATRResource.getString("RestitutionPochesTauxFrame.btClose"), IconsResource.getImageIcon("cancelButton"));
        btClose.addActionListener(this);

        JPanel pnButtons = new JPanel(new GridBagLayout());
        pnButtons.add(btClose, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHEAST,
                                        GridBagConstraints.NONE,
                                        new Insets(5, 5, 5, 5), 0, 0));
        return pnButtons;
    }

    /**
     * Renvoie le panneau d'affichage des caractéristiques du portefeuille
     * 
     * @return panneau des caractéristiques du portefeuille
     */
    private JPanel createPortfolioCharacPanel() {
        // Editors read from moSet and share the selection handler that the constructor points at
        // the result object.
        JMoEditorFactory editorFactory = new JMoEditorFactory(this.moSet, this.selectionHandler, this.moAccess.getDescriptionHandler(), false);
        // Two rows of fields from the result: portfolio and configuration, then benchmark and
        // segment.
        JPanel portfolioPanel = GUIGridPanelBuilder.init()
                .add(editorFactory, this.result.getPortfolioField(), false, true)
                .add(editorFactory, this.result.getConfigurationField(), false, true)
                .newRow().add(editorFactory, this.result.getBenchmarkField(), false, true)
                .add(editorFactory, this.result.getUdSegmentField(), false, true)
                .getFilledPanel();
        portfolioPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("portfolio.charac")));
        return portfolioPanel;
    }

    /**
     * Définit l'action à réaliser si la typologie est modifiée
     * Charge le tableau à partir de la nouvelle typologie
     */

    void typologyChanged() {
        // With no typology selected, as when the typology list is empty, the columns stay as they
        // are.
        TypologyDescription typo = (TypologyDescription) cmTypology.getSelectedItem();
        if (typo != null) {
            try {
            	// The selection is captured before the structure change clears it and restored
            	// afterwards, so the chart keeps showing the same row.
            	DefaultMutableTreeNode selectedNode =trPoches.getSelectedNode();
            	// Typology values are requested in the JVM default locale's language, not the
            	// locale of moAccess.
            	List<TypologyImpl> abstractTypologyList = classificationService.getTypologyValuesList(typo, Locale.getDefault().getLanguage());
            	// The typology and its values become the table's columns after column 0.
            	trPochesModel.setTypology(typo, abstractTypologyList);
            	((TreeTableModelAdapter) trPoches.getModel()).fireTableStructureChanged();
                trPoches.getColumnModel().getColumn(0).setPreferredWidth(200);
                resetColumnsMinWidth();
                if (selectedNode != null) {
                	trPoches.setSelectedNode(selectedNode);
                }
            } catch (Exception e) {
                // Failures are only logged, leaving the earlier columns in place without any
                // dialog.
                LOG.error(e);

            }
        }
    }

    /**
     * Définit l'action à réaliser si l'indicateur affiché est modifié
     * Récupère le format de l'indicateur pour l'affichage
     */
    void indicatorChanged() {
        IndicatorWrapper indic = (IndicatorWrapper) cmData.getSelectedItem();
        if (indic != null) {
        	// An indicator that is already contributed disables the checkbox; its checked state is
        	// still passed to the model below.
        	cbContributed.setEnabled(!indic.alreadyContributed);
        	DefaultMutableTreeNode selectedNode = trPoches.getSelectedNode();
        	
        	// The indicator field and the checkbox state together decide the value of every cell.
        	trPochesModel.setData(indic.portfFieldContrib, cbContributed.isSelected());
            ((TreeTableModelAdapter) trPoches.getModel()).fireTableStructureChanged();
            ((TreeTableModelAdapter) trPoches.getModel()).fireTableDataChanged();
            String format = indic.portfFieldContrib.getDecimalFormat();
    		// Cells are formatted with the indicator's decimal format, or with a default
    		// DecimalFormat when the indicator has none.
    		AttxTableCellRenderer renderer = new AttxTableCellRenderer(format != null ? new DecimalFormat(format) : new DecimalFormat());
    		trPoches.setDefaultRenderer(Double.class, renderer);
    		resetColumnsMinWidth();
    		trPoches.getColumnModel().getColumn(0).setPreferredWidth(200);    
            
            // Restoring the selection fires the selection listener, so the chart is redrawn with
            // the new indicator.
            if (selectedNode != null) {
                trPoches.setSelectedNode(selectedNode);
            }
            refreshTitle();
        }
    }

	/***********************************************************************************/
	/* Gestion des événements */
	/***********************************************************************************/

	/**
	 * Définit l'action à réaliser selon le bouton cliqué et/ou le contenu des
	 * combos
	 */
	public void actionPerformed(ActionEvent e) {
		// The three checks are independent, and a source matches at most one of them: the close
		// button disposes the frame, the indicator combo and checkbox reload cell data, and the
		// typology combo reloads the columns.
		if (e.getSource() == btClose) {
		    dispose();
		}
		if(e.getSource() == cmData || e.getSource() ==  cbContributed) {
            indicatorChanged();
		}
		if (e.getSource() == cmTypology) {
            typologyChanged();
        }
	}

}
