/*
 * Shows ex-post risk indicators for one portfolio as a tree table. The user picks a portfolio, a
 * configuration linked to it, an end date and a period, then presses View. The constructor loads
 * one shared MoSet of frequencies, configurations, portfolios, lots, lot compositions and
 * portfolio-configuration links before building the layout, because the combos and the
 * configuration filter read from that set. Selecting a portfolio refreshes the configuration
 * combo, whose filter keeps only configurations linked to the last selected portfolio. View checks
 * the four choices, asks the RiskLoader for indicators up to an end date that the portfolio's
 * approval date can cap, and rebuilds the result area with a new tree table, popup menu and
 * instrument action. initialiseSelection lets a caller preset the choices from an entity that is
 * either a portfolio or a lot.
 */
package com.brabetor.client.risk.expost;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.components.deprecated.table.ATRPopUpTable;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.risk.PeriodFilter;
import com.brabetor.client.risk.RiskLoader;
import com.brabetor.client.risk.model.RiskNode;
import com.brabetor.client.table.TableInitializer;
import com.brabetor.client.tablemodels.OpenTableModelInstanceManagementAction;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.tablemodels.deprecated.AttrField;
import com.brabetor.client.tablemodels.deprecated.PochesTreeTable;
import com.brabetor.client.tablemodels.deprecated.PochesTreeTableModel;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIPopupMenu;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.treetable.TreeTableModel;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.model.attr.ATRSKExPostIndic;
import com.brabetor.model.segmentation.Segmented;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.risk.expost.RiskExPostTableType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A read-only panel. It fills its MoSet through the overridden loadData, and its isModified and
 * commit both return false, so there is never anything to save.
 */
public class RiskExPostRestitutionPanel extends AbstractJMoPanel {

    /**
     * Column definitions passed to the tree table model in displayTreePoches, so adding, removing
     * or reordering entries changes what that model receives. Each entry holds a key, a label
     * resource key, a column class, a pattern string and an accessor expression on e. Numeric
     * columns use either "0.0000%" or "0.0000" as the pattern. The first entry, of class
     * TreeTableModel, is the classification column, and its pattern and expression are the text
     * "null".
     */
    public static final AttrField[] RISK_EXPOST_FIELDS = new AttrField[] {
            new AttrField("SEGMENTATION", "Classification", TreeTableModel.class, "null", "null"),
            new AttrField("instrId", "riskExPost.Instrument", String.class, "null", "e.getInstrId()"),
            new AttrField("weight", "riskExPost.Poids", Double.class, "0.0000%",
                          "e.getPortfWeight()"),
            new AttrField("portfPerf", "riskExPost.Perf.", Double.class, "0.0000%",
                          "e.getPortfPerf()"),
            new AttrField("portfContrib", "riskExPost.Contrib.", Double.class, "0.0000%",
                          "e.getPortfContrib()"),
            new AttrField("beginDate", "riskExPost.Datedébut", Date.class, "null",
                          "e.getBeginDate()"),
            new AttrField("endDate", "riskExPost.Datefin", Date.class, "null",
                          "e.getEndDate()"),
            new AttrField("beta", "riskExPost.Beta", Double.class, "0.0000", "e.getBeta()"),
            new AttrField("alpha", "riskExPost.Alpha", Double.class, "0.0000", "e.getAlpha()"),
            new AttrField("trackingError", "riskExPost.TrackError", Double.class, "0.0000%",
                          "e.getTrackingError()"),
            new AttrField("volatility", "riskExPost.Volatilité", Double.class, "0.0000%",
                          "e.getPortfVolatility()"),
            new AttrField("benchVolatility", "riskExPost.Volatilitébenchmark", Double.class, "0.0000%",
                          "e.getBenchVolatility()"),
            new AttrField("sharpeRatio", "riskExPost.RatiodeSharpe", Double.class, "0.0000",
                          "e.getPortfSharpeRatio()"),
            new AttrField("sharpeBenchRatio", "riskExPost.RatiodeSharpebenchmark", Double.class,
                          "0.0000", "e.getBenchSharpeRatio()"),
            new AttrField("TreynorRatio", "riskExPost.RationdeTreynor", Double.class, "0.0000%",
                          "e.getTreynorRatio()"),
            new AttrField("correlCoef", "riskExPost.Coefficientdecorrelation", Double.class,
                          "0.0000%", "e.getCorrelCoef()"),
            new AttrField("benchContrib", "riskExPost.Contributionbenchmark", Double.class,
                          "0.0000%", "e.getBenchContrib()"),
            new AttrField("benchWeight", "riskExPost.Poidsbenchmark", Double.class, "0.0000%",
                          "e.getBenchWeight()"),
            new AttrField("benchPerf", "riskExPost.Perf.Benchmark", Double.class, "0.0000%",
                          "e.getBenchPerf()"),
            new AttrField("ratioInfo", "riskExPost.Information.Ratio", Double.class, "0.0000",
                          "e.getRatioInfo()"),
            new AttrField("atreiRdPortfAbsContribVolatility", "riskExPost.atreiRdPortfAbsContribVolatility",
                          Double.class, "0.0000%", "e.getAtreiRdPortfAbsContribVolatility()"),
            new AttrField("atreiRdPortfAbsContribCorrelation", "riskExPost.atreiRdPortfAbsContribCorrelation",
                          Double.class, "0.0000", "e.getAtreiRdPortfAbsContribCorrelation()"),
            new AttrField("atreiRdPortfAbsVolatContrib", "riskExPost.atreiRdPortfAbsVolatContrib",
                          Double.class, "0.0000%", "e.getAtreiRdPortfAbsVolatContrib()"),
            new AttrField("atreiRdPortfRelContribVolatility", "riskExPost.atreiRdPortfRelContribVolatility",
                          Double.class, "0.0000%", "e.getAtreiRdPortfRelContribVolatility()"),
            new AttrField("atreiRdPortfRelContribCorrelation", "riskExPost.atreiRdPortfRelContribCorrelation",
                          Double.class, "0.0000", "e.getAtreiRdPortfRelContribCorrelation()"),
            new AttrField("atreiRdPortfRelVolatContrib", "riskExPost.atreiRdPortfRelVolatContrib",
                          Double.class, "0.0000%", "e.getAtreiRdPortfRelVolatContrib()"),
            new AttrField("atreiRdBenchAbsContribVolatility", "riskExPost.atreiRdBenchAbsContribVolatility",
                          Double.class, "0.0000%", "e.getAtreiRdBenchAbsContribVolatility()"),
            new AttrField("atreiRdBenchAbsContribCorrelation", "riskExPost.atreiRdBenchAbsContribCorrelation",
                          Double.class, "0.0000", "e.getAtreiRdBenchAbsContribCorrelation()"),
            new AttrField("atreiRdBenchAbsVolatContrib", "riskExPost.atreiRdBenchAbsVolatContrib",
                          Double.class, "0.0000%", "e.getAtreiRdBenchAbsVolatContrib()"),
            new AttrField("atreiRdBenchRelContribVolatility", "riskExPost.atreiRdBenchRelContribVolatility",
                          Double.class, "0.0000%", "e.getAtreiRdBenchRelContribVolatility()"),
            new AttrField("atreiRdBenchRelContribCorrelation", "riskExPost.atreiRdBenchRelContribCorrelation",
                          Double.class, "0.0000", "e.getAtreiRdBenchRelContribCorrelation()"),
            new AttrField("atreiRdBenchRelVolatContrib", "riskExPost.atreiRdBenchRelVolatContrib",
                          Double.class, "0.0000%", "e.getAtreiRdBenchRelVolatContrib()"),

            new AttrField("atreiRaAaAbsVolatility", "riskExPost.atreiRaAaAbsVolatility",
                          Double.class, "0.0000%", "e.getAtreiRaAaAbsVolatility()"),
            new AttrField("atreiRaAaAbsCorrelation", "riskExPost.atreiRaAaAbsCorrelation",
                          Double.class, "0.0000", "e.getAtreiRaAaAbsCorrelation()"),
            new AttrField("atreiRaAaAbsTeContrib", "riskExPost.atreiRaAaAbsTeContrib",
                          Double.class, "0.0000%", "e.getAtreiRaAaAbsTeContrib()"),
            new AttrField("atreiRaSpAbsVolatility", "riskExPost.atreiRaSpAbsVolatility",
                          Double.class, "0.0000%", "e.getAtreiRaSpAbsVolatility()"),
            new AttrField("atreiRaSpAbsCorrelation", "riskExPost.atreiRaSpAbsCorrelation",
                          Double.class, "0.0000", "e.getAtreiRaSpAbsCorrelation()"),
            new AttrField("atreiRaSpAbsTeContrib", "riskExPost.atreiRaSpAbsTeContrib",
                          Double.class, "0.0000%", "e.getAtreiRaSpAbsTeContrib()"),
            new AttrField("atreiRaIaAbsVolatility", "riskExPost.atreiRaIaAbsVolatility",
                          Double.class, "0.0000%", "e.getAtreiRaIaAbsVolatility()"),
            new AttrField("atreiRaIaAbsCorrelation", "riskExPost.atreiRaIaAbsCorrelation",
                          Double.class, "0.0000", "e.getAtreiRaIaAbsCorrelation()"),
            new AttrField("atreiRaIaAbsTeContrib", "riskExPost.atreiRaIaAbsTeContrib",
                          Double.class, "0.0000%", "e.getAtreiRaIaAbsTeContrib()"),
            new AttrField("atreiRaAaRelVolatility", "riskExPost.atreiRaAaRelVolatility",
                          Double.class, "0.0000%", "e.getAtreiRaAaRelVolatility()"),
            new AttrField("atreiRaAaRelCorrelation", "riskExPost.atreiRaAaRelCorrelation",
                          Double.class, "0.0000", "e.getAtreiRaAaRelCorrelation()"),
            new AttrField("atreiRaAaRelTeContrib", "riskExPost.atreiRaAaRelTeContrib",
                          Double.class, "0.0000%", "e.getAtreiRaAaRelTeContrib()"),
            new AttrField("atreiRaSpRelVolatility", "riskExPost.atreiRaSpRelVolatility",
                          Double.class, "0.0000%", "e.getAtreiRaSpRelVolatility()"),
            new AttrField("atreiRaSpRelCorrelation", "riskExPost.atreiRaSpRelCorrelation",
                          Double.class, "0.0000", "e.getAtreiRaSpRelCorrelation()"),
            new AttrField("atreiRaSpRelTeContrib", "riskExPost.atreiRaSpRelTeContrib",
                          Double.class, "0.0000%", "e.getAtreiRaSpRelTeContrib()"),
            new AttrField("atreiRaIaRelVolatility", "riskExPost.atreiRaIaRelVolatility",
                          Double.class, "0.0000%", "e.getAtreiRaIaRelVolatility()"),
            new AttrField("atreiRaIaRelCorrelation", "riskExPost.atreiRaIaRelCorrelation",
                          Double.class, "0.0000", "e.getAtreiRaIaRelCorrelation()"),
            new AttrField("atreiRaIaRelTeContrib", "riskExPost.atreiRaIaRelTeContrib",
                          Double.class, "0.0000%", "e.getAtreiRaIaRelTeContrib()"),
            new AttrField("atreiRaAaHieVolatility", "riskExPost.atreiRaAaHieVolatility",
                          Double.class, "0.0000%", "e.getAtreiRaAaHieVolatility()"),
            new AttrField("atreiRaAaHieCorrelation", "riskExPost.atreiRaAaHieCorrelation",
                          Double.class, "0.0000", "e.getAtreiRaAaHieCorrelation()"),
            new AttrField("atreiRaAaHieTeContrib", "riskExPost.atreiRaAaHieTeContrib",
                          Double.class, "0.0000%", "e.getAtreiRaAaHieTeContrib()"),
            new AttrField("atreiRaSpHieVolatility", "riskExPost.atreiRaSpHieVolatility",
                          Double.class, "0.0000%", "e.getAtreiRaSpHieVolatility()"),
            new AttrField("atreiRaSpHieCorrelation", "riskExPost.atreiRaSpHieCorrelation",
                          Double.class, "0.0000", "e.getAtreiRaSpHieCorrelation()"),
            new AttrField("atreiRaSpHieTeContrib", "riskExPost.atreiRaSpHieTeContrib",
                          Double.class, "0.0000%", "e.getAtreiRaSpHieTeContrib()"),
            new AttrField("atreiRaIaHieVolatility", "riskExPost.atreiRaIaHieVolatility",
                          Double.class, "0.0000%", "e.getAtreiRaIaHieVolatility()"),
            new AttrField("atreiRaIaHieCorrelation", "riskExPost.atreiRaIaHieCorrelation",
                          Double.class, "0.0000", "e.getAtreiRaIaHieCorrelation()"),
            new AttrField("atreiRaIaHieTeContrib", "riskExPost.atreiRaIaHieTeContrib",
                          Double.class, "0.0000%", "e.getAtreiRaIaHieTeContrib()"),

            new AttrField("atreiIrAaAbsIr", "riskExPost.atreiIrAaAbsIr",
                          Double.class, "0.0000", "e.getAtreiIrAaAbsIr()"),
            new AttrField("atreiIrAaAbsWeight", "riskExPost.atreiIrAaAbsWeight",
                          Double.class, "0.0000", "e.getAtreiIrAaAbsWeight()"),
            new AttrField("atreiIrAaAbsIrContrib", "riskExPost.atreiIrAaAbsIrContrib",
                          Double.class, "0.0000", "e.getAtreiIrAaAbsIrContrib()"),
            new AttrField("atreiIrSpAbsIr", "riskExPost.atreiIrSpAbsIr",
                          Double.class, "0.0000", "e.getAtreiIrSpAbsIr()"),
            new AttrField("atreiIrSpAbsWeight", "riskExPost.atreiIrSpAbsWeight",
                          Double.class, "0.0000", "e.getAtreiIrSpAbsWeight()"),
            new AttrField("atreiIrSpAbsIrContrib", "riskExPost.atreiIrSpAbsIrContrib",
                          Double.class, "0.0000", "e.getAtreiIrSpAbsIrContrib()"),
            new AttrField("atreiIrIaAbsIr", "riskExPost.atreiIrIaAbsIr",
                          Double.class, "0.0000", "e.getAtreiIrIaAbsIr()"),
            new AttrField("atreiIrIaAbsWeight", "riskExPost.atreiIrIaAbsWeight",
                          Double.class, "0.0000", "e.getAtreiIrIaAbsWeight()"),
            new AttrField("atreiIrIaAbsIrContrib", "riskExPost.atreiIrIaAbsIrContrib",
                          Double.class, "0.0000", "e.getAtreiIrIaAbsIrContrib()"),
            new AttrField("atreiIrAaRelIr", "riskExPost.atreiIrAaRelIr",
                          Double.class, "0.0000", "e.getAtreiIrAaRelIr()"),
            new AttrField("atreiIrAaRelWeight", "riskExPost.atreiIrAaRelWeight",
                          Double.class, "0.0000", "e.getAtreiIrAaRelWeight()"),
            new AttrField("atreiIrAaRelIrContrib", "riskExPost.atreiIrAaRelIrContrib",
                          Double.class, "0.0000", "e.getAtreiIrAaRelIrContrib()"),
            new AttrField("atreiIrSpRelIr", "riskExPost.atreiIrSpRelIr",
                          Double.class, "0.0000", "e.getAtreiIrSpRelIr()"),
            new AttrField("atreiIrSpRelWeight", "riskExPost.atreiIrSpRelWeight",
                          Double.class, "0.0000", "e.getAtreiIrSpRelWeight()"),
            new AttrField("atreiIrSpRelIrContrib", "riskExPost.atreiIrSpRelIrContrib",
                          Double.class, "0.0000", "e.getAtreiIrSpRelIrContrib()"),
            new AttrField("atreiIrIaRelIr", "riskExPost.atreiIrIaRelIr",
                          Double.class, "0.0000", "e.getAtreiIrIaRelIr()"),
            new AttrField("atreiIrIaRelWeight", "riskExPost.atreiIrIaRelWeight",
                          Double.class, "0.0000", "e.getAtreiIrIaRelWeight()"),
            new AttrField("atreiIrIaRelIrContrib", "riskExPost.atreiIrIaRelIrContrib",
                          Double.class, "0.0000", "e.getAtreiIrIaRelIrContrib()"),
            new AttrField("atreiIrAaHieIr", "riskExPost.atreiIrAaHieIr",
                          Double.class, "0.0000", "e.getAtreiIrAaHieIr()"),
            new AttrField("atreiIrAaHieWeight", "riskExPost.atreiIrAaHieWeight",
                          Double.class, "0.0000", "e.getAtreiIrAaHieWeight()"),
            new AttrField("atreiIrAaHieIrContrib", "riskExPost.atreiIrAaHieIrContrib",
                          Double.class, "0.0000", "e.getAtreiIrAaHieIrContrib()"),
            new AttrField("atreiIrSpHieIr", "riskExPost.atreiIrSpHieIr",
                          Double.class, "0.0000", "e.getAtreiIrSpHieIr()"),
            new AttrField("atreiIrSpHieWeight", "riskExPost.atreiIrSpHieWeight",
                          Double.class, "0.0000", "e.getAtreiIrSpHieWeight()"),
            new AttrField("atreiIrSpHieIrContrib", "riskExPost.atreiIrSpHieIrContrib",
                          Double.class, "0.0000", "e.getAtreiIrSpHieIrContrib()"),
            new AttrField("atreiIrIaHieIr", "riskExPost.atreiIrIaHieIr",
                          Double.class, "0.0000", "e.getAtreiIrIaHieIr()"),
            new AttrField("atreiIrIaHieWeight", "riskExPost.atreiIrIaHieWeight",
                          Double.class, "0.0000", "e.getAtreiIrIaHieWeight()"),
            new AttrField("atreiIrIaHieIrContrib", "riskExPost.atreiIrIaHieIrContrib",
                          Double.class, "0.0000", "e.getAtreiIrIaHieIrContrib()"),

            new AttrField("atreiRaXsCcyAbsVolatility", "riskExPost.atreiRaXsCcyAbsVolatility",
                          Double.class, "0.0000%", "e.getAtreiRaXsCcyAbsVolatility()"),
            new AttrField("atreiRaXsCcyAbsCorrelation", "riskExPost.atreiRaXsCcyAbsCorrelation",
                          Double.class, "0.0000", "e.getAtreiRaXsCcyAbsCorrelation()"),
            new AttrField("atreiRaXsCcyAbsTeContrib", "riskExPost.atreiRaXsCcyAbsTeContrib",
                          Double.class, "0.0000%", "e.getAtreiRaXsCcyAbsTeContrib()"),
            new AttrField("atreiRaXsCcyRelVolatility", "riskExPost.atreiRaXsCcyRelVolatility",
                          Double.class, "0.0000%", "e.getAtreiRaXsCcyRelVolatility()"),
            new AttrField("atreiRaXsCcyRelCorrelation", "riskExPost.atreiRaXsCcyRelCorrelation",
                          Double.class, "0.0000", "e.getAtreiRaXsCcyRelCorrelation()"),
            new AttrField("atreiRaXsCcyRelTeContrib", "riskExPost.atreiRaXsCcyRelTeContrib",
                          Double.class, "0.0000%", "e.getAtreiRaXsCcyRelTeContrib()"),
            new AttrField("atreiRaXsCcyHieVolatility", "riskExPost.atreiRaXsCcyHieVolatility",
                          Double.class, "0.0000%", "e.getAtreiRaXsCcyHieVolatility()"),
            new AttrField("atreiRaXsCcyHieCorrelation", "riskExPost.atreiRaXsCcyHieCorrelation",
                          Double.class, "0.0000", "e.getAtreiRaXsCcyHieCorrelation()"),
            new AttrField("atreiRaXsCcyHieTeContrib", "riskExPost.atreiRaXsCcyHieTeContrib",
                          Double.class, "0.0000%", "e.getAtreiRaXsCcyHieTeContrib()"),

            new AttrField("atreiIrXsCcyAbsIr", "riskExPost.atreiIrXsCcyAbsIr",
                          Double.class, "0.0000", "e.getAtreiIrXsCcyAbsIr()"),
            new AttrField("atreiIrXsCcyAbsWeight", "riskExPost.atreiIrXsCcyAbsWeight",
                          Double.class, "0.0000", "e.getAtreiIrXsCcyAbsWeight()"),
            new AttrField("atreiIrXsCcyAbsIrContrib", "riskExPost.atreiIrXsCcyAbsIrContrib",
                          Double.class, "0.0000", "e.getAtreiIrXsCcyAbsIrContrib()"),
            new AttrField("atreiIrXsCcyRelIr", "riskExPost.atreiIrXsCcyRelIr",
                          Double.class, "0.0000", "e.getAtreiIrXsCcyRelIr()"),
            new AttrField("atreiIrXsCcyRelWeight", "riskExPost.atreiIrXsCcyRelWeight",
                          Double.class, "0.0000", "e.getAtreiIrXsCcyRelWeight()"),
            new AttrField("atreiIrXsCcyRelIrContrib", "riskExPost.atreiIrXsCcyRelIrContrib",
                          Double.class, "0.0000", "e.getAtreiIrXsCcyRelIrContrib()"),
            new AttrField("atreiIrXsCcyHieIr", "riskExPost.atreiIrXsCcyHieIr",
                          Double.class, "0.0000", "e.getAtreiIrXsCcyHieIr()"),
            new AttrField("atreiIrXsCcyHieWeight", "riskExPost.atreiIrXsCcyHieWeight",
                          Double.class, "0.0000", "e.getAtreiIrXsCcyHieWeight()"),
            new AttrField("atreiIrXsCcyHieIrContrib", "riskExPost.atreiIrXsCcyHieIrContrib",
                          Double.class, "0.0000", "e.getAtreiIrXsCcyHieIrContrib()")
    };

    /**
     * Result area under the selection panel. clearPnRestitution swaps its single child, and
     * displayTreePoches replaces its border with a title that shows the covered dates.
     */
    private ATRRubricPanel pnRestitution;

    /**
     * Default title color of the result area's border, read in createLayout. displayTreePoches
     * restores it whenever the computed end date matches the requested one.
     */
    private Color titleColor;

    /**
     * End date chosen by the user. loadExPostIndics refuses to run while it is null.
     */
    private GUIDateComboBox endDateCombo;
    /**
     * Frequency (period) chosen by the user. Its selected item is read as a ManagedObject of
     * TFrequencyType.
     */
    private JMoComboBox periodCombo;
    /**
     * Shared by the editor factory, the portfolio combo builder and the listener in addListener.
     * Its last selected portfolio drives both the configuration filter and the load in
     * loadExPostIndics.
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * Built once by loadData before any combo exists. initialiseSelection, the configuration
     * filter and the table initializer all look objects up here.
     */
    private MoSet moSet;
    private final MoAccess moAccess;

    /**
     * Source of the indicator list, of the unassigned group id and of the tree root built from the
     * indicators.
     */
    private final RiskLoader riskIndicatorLoader;

    /**
     * Recreated by createOpenInstrumentAction each time a new result table is shown, and added to
     * that table's popup menu.
     */
    private OpenInstrumentAction openInstrumentAction;

    /**
     * Replaced by a new instance on every successful View. The mouse listener and the renderer are
     * attached to the instance current at that time.
     */
    private PochesTreeTable treeTable;

    /**
     * Null until the first load. loadExPostIndics refreshes it from the loader before the tree is
     * displayed, and the tree cell renderer compares each row's group id with it.
     */
    private Integer unassignedGroupId;

    /**
     * Combo from the portfolio panel. Its selection reaches selectionHandler, which the rest of
     * the panel reads.
     */
    private JMoFilterableCombo portfolioCombo;
    /**
     * Configuration combo whose content depends on the selected portfolio, through the filter
     * built in createSelectionPanel.
     */
    private JMoFilterableCombo configCombo;
    /**
     * Gives the localized type names used as the portfolio and configuration labels.
     */
    private final MoDescriptionHandler descriptionHandler;

    /**
     * The order of calls matters. loadData must fill moSet before createLayout builds the editors
     * and filters over it, and addListener needs configCombo, which only exists once createLayout
     * has run.
     */
    public RiskExPostRestitutionPanel(RiskLoader riskLoader, MoAccess moAccess) {
        this.moAccess = moAccess;
        // Called before loadData, which runs the portfolio query through the same moAccess.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);

        descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
        riskIndicatorLoader = riskLoader;
        loadData();
        createLayout();
        addListener();
    }

    private void addListener() {
        // Each portfolio selection makes the configuration combo refresh, resize and repaint.
        // Without this, the combo would keep the configurations filtered for the previous
        // portfolio, because its filter reads the last selected portfolio when it is applied.
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                configCombo.refresh();
                configCombo.resize();
                configCombo.updateUI();
            }
        });
    }

    /**
     * Presets all four selection fields. It does not press View, so the caller must trigger the
     * load itself. It needs both moSet and the combos, so it is only usable after construction.
     */
    public void initialiseSelection(Integer entityId, Integer entityTypeId, Integer frequencyId, Date calculDate) {
        // The configuration is always the one with id 1, whatever the entity.
        ManagedObject clientConfigMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, 1));
        configCombo.setSelectedItem(clientConfigMo);
        ManagedObject selectedPortfMo = null;
        // An entity type of PORTFOLIO is looked up as a portfolio id; any other type is resolved as a lot
        // at the calculation date.
        if (TEntityTypeType.PORTFOLIO == entityTypeId) {
            selectedPortfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, entityId));
            portfolioCombo.setSelectedItem(selectedPortfMo);
        } else {
            // Asks for the lot's composition at calculDate. Running the operation fills the
            // context, which then holds the ids of the portfolios in the lot.
            PortfolioLotCompositionOperationContext context = PortfolioLotCompositionOperationContext
                    .resolveAtDate(entityId, calculDate);
            moAccess.runOperation(context);
            List<Integer> portfolioIds = context.getPortfolioIds();
            // Only a non-empty lot picks a portfolio, the first one of the lot.
            if (!portfolioIds.isEmpty()) {
                selectedPortfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioIds.get(0)));
            }
        }
        // When the entity is a lot with no portfolio, selectedPortfMo is still null here, and the
        // combo is given null.
        portfolioCombo.setSelectedItem(selectedPortfMo);
        // frequencyId is looked up the same way as the other ids. If it is unknown, findMo's
        // result is passed to the combo as is.
        ManagedObject frequencyMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, frequencyId));
        periodCombo.setSelectedItem(frequencyMo);
        // A null calculDate leaves the date combo on its current value instead of clearing it.
        if (calculDate != null) {
            endDateCombo.setDate(calculDate);
        }
    }

    /**
     * Two rows in a GridBagLayout. Row 0 holds the selection panel, which gets weighty 0 and fills
     * only horizontally. Row 1 holds the result area, which gets weighty 1 and fills both ways, so
     * it takes all the extra height when the panel grows.
     */
    protected void createLayout() {
        setLayout(new GridBagLayout());

        pnRestitution = new ATRRubricPanel(new GridBagLayout());

        // Must run before the border below replaces the default one, because the color is read
        // from the panel's own titled border.
        titleColor = pnRestitution.getTitledBorder().getTitleColor();
        pnRestitution.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(156, 156,
                                                                                                        158)), ATRResource
                .getString("decomposition")));

        add(createSelectionPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0,
                                                           GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.HORIZONTAL,
                                                           new Insets(5, 5, 5, 5), 0,
                                                           0));

        add(pnRestitution, new GridBagConstraints(0, 1, 1, 1, 1, 1,
                                                  GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.BOTH,
                                                  new Insets(0, 5, 5, 5), 0,
                                                  0));
    }

    /**
     * Always false: nothing shown here can be edited.
     */
    public boolean isModified() {
        return false;
    }

    /**
     * Always false: there is nothing to save.
     */
    public boolean commit() {
        return false;
    }

    /**
     * Builds the portfolio, configuration, end date and period fields over moSet and
     * selectionHandler. It assigns portfolioCombo, configCombo, periodCombo and endDateCombo as
     * side effects, which later methods rely on.
     */
    private JPanel createSelectionPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess
                .getDescriptionHandler(), false);
        PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
        portfolioCombo = portfolioPanel.getCombo();
        portfolioCombo.setPreferredSize(new Dimension(250, 20));
        portfolioCombo.setMinimumSize(new Dimension(250, 20));

        // Only configurations linked to the selected portfolio are offered
        MoFilter filter = new AndFilter(
                new MoFieldExcludedFilter(TPortfConfigType.ID, -1),
                configMo -> {
                    final ManagedObject selectedPtfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                    // With no portfolio selected yet, every configuration is rejected, so the
                    // combo stays empty until a portfolio is picked.
                    if(selectedPtfMo == null) {
                        return false;
                    }
                    final List<ManagedObject> configMos = moSet.getAll(
                            ATTRLinkAttrPtfBenchType.INSTANCE,
                            new AndFilter(
                                    new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPtfMo.get(PortfolioType.ID)),
                                    new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID)))
                    );
                    return !configMos.isEmpty();
                });

        configCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder
                .initWith(TPortfConfigType.EXT_NAME).withMoFilter(filter));
        configCombo.setPreferredSize(new Dimension(250, 20));
        configCombo.setMaximumSize(new Dimension(250, 20));
        configCombo.setMinimumSize(new Dimension(250, 20));

        // The period combo is restricted by a PeriodFilter built with false.
        periodCombo = editorFactory.getSelectionComboBox(TFrequencyType.EXT_NAME, new PeriodFilter(false), false,
                                                         SelectionChange.NULL);
        periodCombo.setPreferredSize(new Dimension(250, 20));
        periodCombo.setMinimumSize(new Dimension(250, 20));
        periodCombo.setName("periodCombo");

        Locale locale = moAccess.getLocale();
        // Uses the access locale, the same one used to build moSet.
        endDateCombo = new GUIDateComboBox(locale);
        endDateCombo.setName("endDate");

        // The rows are, in order: portfolio, configuration, end date, and period followed by the
        // View button aligned to the right.
        JPanel selectionPanel = GUIGridPanelBuilder.init()
                .add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE))).add(portfolioPanel, 3,
                        new Insets(5, 0, 5, 5)).newRow()
                .add(descriptionHandler.getName(TPortfConfigType.INSTANCE), configCombo).newRow()
                .add(ATRResource.getString("endDate"), endDateCombo).newRow()
                .add(ATRResource.getString("Period"), periodCombo).add(
                        GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getPanel(), 4).getFilledPanel();

        selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource
                .getString("Selection.Criteria")));

        return selectionPanel;
    }

    private JButton createViewButton() {
        JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        // busyOff runs in finally, so the busy state ends even when loadExPostIndics returns early
        // after a message dialog or throws.
        viewButton.addActionListener(e -> {
                    try {
                        GUIUtils.busyOn(this);
                        loadExPostIndics();
                    } finally {
                        GUIUtils.busyOff(this);
                    }
                });
        return viewButton;
    }

    /**
     * Builds the single MoSet the whole panel uses. Frequencies and configurations, with their
     * language rows, come from the cache. Portfolios, lots, lot compositions and
     * portfolio-configuration links come from queries run together.
     */
    @Override
    protected void loadData() {

        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TFrequencyType.INSTANCE,
                                              TFrequencyLgType.INSTANCE,
                                              TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                                .select(PortfolioType.NAME)
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.APPROVAL_TO_DATE),
                        moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME),
                        moAccess.startQuery(PortfolioLotCompoType.INSTANCE).selectAll(),
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE)
                                .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                                .select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                )).getMoSet();
    }

    /**
     * Despite the name, it swaps in the given component as the only child: the tree table, or a
     * no-data label. updateUI and revalidate make Swing lay out and repaint the new content.
     */
    private void clearPnRestitution(JComponent component) {
        pnRestitution.removeAll();
        pnRestitution.add(component, new GridBagConstraints(0, 1, 1, 1, 1,
                                                            1, GridBagConstraints.NORTHWEST,
                                                            GridBagConstraints.BOTH,
                                                            new Insets(0, 5, 5, 5), 0,
                                                            0));
        pnRestitution.updateUI();
        pnRestitution.revalidate();
    }

    /**
     * Builds a new tree table for the given root and shows it. rootIndic is the first indicator of
     * the load, and its begin and end dates form the border title.
     */
    private void displayTreePoches(DefaultMutableTreeNode root, ATRSKExPostIndic rootIndic) {
        PochesTreeTableModel model = new PochesTreeTableModel();
        model.setFields(RISK_EXPOST_FIELDS);
        treeTable = new PochesTreeTable(model);
        // With auto-resize off, columns keep their widths and the JScrollPane added below scrolls
        // them horizontally.
        treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        TechWrapper techWrapper = TechWrapper.getInstance();
        // The initializer is tied to this table type, to the new table and to moSet. The popup
        // gets, in order: the base table items, the model items, the instance-management action,
        // the Excel adapter, then the instrument action. initialize runs after the Excel adapter
        // is set.
        TableInitializer initializer = techWrapper.getInitializer(RiskExPostTableType.INSTANCE, treeTable, moSet);
        GUIPopupMenu popupMenu = ATRPopUpTable.init(treeTable);
        popupMenu.addSeparator();
        initializer.addModelItemsInPopup(popupMenu);
        popupMenu.add(new OpenTableModelInstanceManagementAction(initializer, moAccess));
        popupMenu.addSeparator();
        initializer.useExcelAdapter(popupMenu);
        initializer.initialize();

        // Needs treeTable to be assigned already, since it attaches its mouse listener to it.
        // Because the table is new on each display, listeners never pile up on one table.
        createOpenInstrumentAction();

        popupMenu.addSeparator();
        popupMenu.add(openInstrumentAction);

        Enumeration enumeration = treeTable.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn aColumn = (TableColumn) enumeration.nextElement();
            // A zero minimum width lets the user shrink any column down to nothing.
            aColumn.setMinWidth(0);
        }

        // The root is set after the columns are configured, and before the row count is checked
        // below.
        model.setRoot(root);

        treeTable.getTree().setCellRenderer(getUnassignedCellRenderer());

        // Only the first row is expanded, and only when there is at least one row, so an empty
        // tree causes no call.
        if (treeTable.getRowCount() > 0) {
            treeTable.expandRow(0);
        }

        clearPnRestitution(new JScrollPane(treeTable));
        String message = Message.info("msg.restitution.fromTo")
                .set("FROM", rootIndic.getBeginDate())
                .set("TO", rootIndic.getEndDate())
                .format(MessageParamStringifier.NULL);
        TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(156,
                                                                                                       156,
                                                                                                       158)),
                                               message);

        // Highlight the title when the computed end date differs from the requested one
        if (!DateUtils.equals(rootIndic.getEndDate(), endDateCombo.getDate())) {

            border.setTitleColor(Color.RED);
        } else {
            border.setTitleColor(titleColor);
        }
        pnRestitution.setBorder(border);

        updateUI();
        revalidate();
    }


    private DefaultTreeCellRenderer getUnassignedCellRenderer() {
        return new DefaultTreeCellRenderer() {

            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {
                // The label is made opaque so that the backgrounds set below are painted. A row
                // with no path keeps the default renderer's look.
                JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
                                                                           hasFocus);
                label.setOpaque(true);
                TreePath path = tree.getPathForRow(row);
                if (path != null) {
                    // Every node is assumed to be a RiskNode that holds an ATRSKExPostIndic.
                    ATRSKExPostIndic expostIndic = (ATRSKExPostIndic) ((RiskNode) path.getLastPathComponent())
                            .getUserObject();
                    // && binds tighter than ||. A row is drawn red (pink when selected) if its
                    // group id equals unassignedGroupId, or if its group id equals its own segment
                    // id and it has an instrument id. All other rows are black, or white when
                    // selected.
                    if (expostIndic.getUserDefinedGroupId().equals(unassignedGroupId)
                            || expostIndic.getUserDefinedGroupId().equals(expostIndic.getUdSegmentId())
                            && expostIndic.getInstrId() != null) {
                        if (selected) {
                            label.setForeground(Color.PINK);
                            label.setBackground(UIManager.getColor("Tree.backgroundSelectionColor"));
                        } else {
                            label.setForeground(Color.RED);
                            // The background alternates by depth: a path of two nodes, a child of
                            // the root, gets COLOR1, three nodes gets COLOR2, and so on.
                            if (path.getPathCount() % 2 == 0) {
                                label.setBackground(PochesTreeTable.COLOR1);
                            } else {
                                label.setBackground(PochesTreeTable.COLOR2);
                            }
                        }
                    } else {
                        if (selected) {
                            label.setForeground(Color.WHITE);
                            label.setBackground(UIManager.getColor("Tree.backgroundSelectionColor"));
                        } else {
                            if (path.getPathCount() % 2 == 0) {
                                label.setBackground(PochesTreeTable.COLOR1);
                            } else {
                                label.setBackground(PochesTreeTable.COLOR2);
                            }
                            label.setForeground(Color.BLACK);
                        }
                    }
                }
                return label;
            }
        };
    }

    /**
     * Wires a new instrument action to the current treeTable. Each mouse press enables the action
     * only when the selected row holds an indicator with an instrument id above 0, so class rows
     * and rows with id 0 or null leave it disabled.
     */
    private void createOpenInstrumentAction() {
        treeTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                ATRSKExPostIndic expostIndic = getSelectedAtrskExpostIndic();
                if (expostIndic != null
                        && expostIndic.getInstrId() != null
                        && expostIndic.getInstrId() > 0) {
                    openInstrumentAction.setEnabled(true);
                } else {
                    openInstrumentAction.setEnabled(false);
                }
            }
        });

        // The provider reads the selection when the action asks for the id, not when the action is
        // created. It returns null when no row is selected.
        openInstrumentAction = new OpenInstrumentAction(moAccess, new OpenInstrumentAction.InstrumentPropertiesProvider() {

            @Override
            public Integer getInstrId() {
                ATRSKExPostIndic expostIndic = getSelectedAtrskExpostIndic();
                if (expostIndic == null) {
                    return null;
                }
                return expostIndic.getInstrId();
            }
        });
        // Starts disabled until a press on a suitable row enables it.
        openInstrumentAction.setEnabled(false);
    }

    private ATRSKExPostIndic getSelectedAtrskExpostIndic() {
        // With no selection the row is -1. JTree returns no path for a row outside its range, so
        // the method then returns null.
        int selectedRow = treeTable.getSelectedRow();
        TreePath path = treeTable.getTree().getPathForRow(selectedRow);
        if (path == null) {
            return null;
        }
        return (ATRSKExPostIndic) ((RiskNode) path.getLastPathComponent()).getUserObject();
    }

    /**
     * Checks, in order, portfolio, configuration, period and end date. The first missing one shows
     * its message and stops, so nothing is loaded and the result area is left unchanged.
     */
    private void loadExPostIndics() {
        ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (portfMo == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("NoPortfolioSelected"));
            return;
        }
        ManagedObject configMo = configCombo.getSelectedItem();
        if (configMo == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("NoConfigurationSelected"));
            return;
        }
        ManagedObject periodMo = (ManagedObject) periodCombo.getSelectedItem();
        if (periodMo == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("NoFrequencySelected"));
            return;
        }
        if (endDateCombo.getDate() == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("NoEndDateSelected"));
            return;
        }
        Integer portfolioId = portfMo.get(PortfolioType.ID);
        Integer configId = configMo.get(TPortfConfigType.ID);
        Integer periodId = periodMo.get(TFrequencyType.ID);
        // The end date passed is the chosen one, or the approval date when that is earlier and the
        // user lacks the right to all results.
        List<Segmented> indics = riskIndicatorLoader.getExPostIndicators(portfolioId,
                                                                         configId,
                                                                         periodId,
                                                                         getEndDateWithApprovalToDate(portfMo));
        // Read after the indicators are fetched and before the tree is shown, so the renderer
        // compares rows against the value for this load.
        unassignedGroupId = riskIndicatorLoader.getUnassignedGroupId();
        if (!indics.isEmpty()) {
            // The first indicator supplies the segment id used as the tree's root and the dates
            // shown in the title.
            ATRSKExPostIndic indic = (ATRSKExPostIndic) indics.get(0);
            DefaultMutableTreeNode root = riskIndicatorLoader.loadIndics(indic.getUdSegmentId(), indics);
            // When the loader builds no root, the previous result and title stay on screen.
            if (root != null) {
                displayTreePoches(root, indic);
            }
        } else {
            // An empty result replaces the table with a no-data label. The border title is not
            // changed here.
            clearPnRestitution(new JLabel(ATRResource.getString("MessageDialog.Message.NoData")));
        }
    }

    // Without the right to see all results, the end date is capped by the portfolio's approval date
    private Date getEndDateWithApprovalToDate(ManagedObject portfMo) {
        // Holders of the all-results right get the chosen date unchanged. Otherwise the earlier of
        // the chosen date and the portfolio's approval date is used. When the cap applies, the end
        // date of the results can differ from the chosen date, and displayTreePoches then shows
        // the title in red.
        if (viewAllResults()) {
            return endDateCombo.getDate();
        }
        return DateUtils.minDate(endDateCombo.getDate(),portfMo.get(PortfolioType.APPROVAL_TO_DATE));
    }

    /**
     * True when the access grants the right to see all results. Checked on every load, not cached.
     */
    private boolean viewAllResults(){
        return moAccess.isAccessible(TechUnitRightType.ACCESS_TO_ALL_RESULTS);
    }
}
