/*
 * Builds a Swing panel for browsing and editing risk matrices. The left side is a tree-table of
 * portfolios, their matrices, each matrix's calculation dates and each date's modifications; the
 * right side is a detail form bound to the current selection. loadData fills one shared MoSet with
 * cached reference rows and query results, then derives flat AtrskMatrixTreeInstanceType rows
 * linked by PARENT_ID, which a HierarchyManager turns into the tree. Listeners keep the derived
 * rows and the underlying description, dates and modification rows in step, in both directions.
 * The constructor order matters: data first, then layout (which builds the hierarchy and the
 * table), then listeners, which use both.
 */
package com.brabetor.client.risk.exante.matrix.management;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.risk.exante.matrix.actions.DeleteMatrixMoAction;
import com.brabetor.client.risk.exante.matrix.actions.UploadMatrixAction;
import com.brabetor.client.risk.exante.matrix.actions.ViewMatrixAction;
import com.brabetor.client.risk.exante.matrix.model.AtrskMatrixTreeInstanceType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.field.JMoPathField;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.risk.AtrskMatrixDatesType;
import com.brabetor.metamodel.risk.AtrskMatrixDescriptionType;
import com.brabetor.metamodel.risk.AtrskMatrixModifType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TRiskSourceLgType;
import com.brabetor.metamodel.typology.TRiskSourceType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

public class MatrixManagementPanel extends AbstractJMoPanel {

	/**
	 * Source of the user id, locale, description handler, queries, the cache and the final
	 * applyChanges.
	 */
	private final MoAccess moAccess;

	/**
	 * Holds every row the panel uses: reference rows, queried rows, derived tree rows, the
	 * hierarchy root and its associations. It is assigned in loadData and then reset in place by
	 * the refresh action.
	 */
	private MoSet moSet;

	/**
	 * Shared by the tree, the detail editors and the actions; the tree selection is translated
	 * into selections of description and dates rows through this handler.
	 */
	private final MoSelectionHandler selectionHandler;

	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Assigned in createTreePanel and used by the listeners to refresh changed nodes, so
	 * addListeners must run after createLayout.
	 */
	private HierarchyManager hierarchyManager;

	/**
	 * Passed to the editor factory in createDetailPanel.
	 */
	private boolean readOnly = false;

	/**
	 * Assigned in createTreePanel; the listeners and the refresh action repaint it and read its
	 * tree state.
	 */
	private JTreeTableScrollPane treeTableScrollPane;

	/**
	 * Portfolio filtering is switched on before loadData queries portfolios. loadData must precede
	 * createLayout because the tree and detail panel are built over moSet, and addListeners needs
	 * the hierarchy and table that createLayout creates.
	 */
	public MatrixManagementPanel(MoAccess moAccess, boolean readOnly) {
		this.moAccess = moAccess;
		this.readOnly = readOnly;
		selectionHandler = new MoSelectionHandler();
		descriptionHandler = moAccess.getDescriptionHandler();
		moAccess.useFiltering(PortfolioType.INSTANCE);
		loadData();
		createLayout();
		addListeners();
	}

	protected void createLayout() {
		setLayout(new BorderLayout());
		// createTreePanel runs before createDetailPanel because it is the first argument. The
		// divider is placed 660 pixels from the left.
		JSplitPane jSplitPane = GUISplitPanelBuilder.initHorizontal()
				.setLeft(createTreePanel()).setRight(createDetailPanel())
				.setDividerLocation(660).getSplitPane();
		add(jSplitPane, BorderLayout.CENTER);
	}

	@Override
	protected void loadData() {
		// Cached typology rows are added alongside the queried matrix data so that labels and name
		// stringifiers can resolve ids within the same set. createTreeInstanceMos reads
		// portfolios, descriptions, dates and modifications from this set, so it must run only
		// after the set is filled.
		moSet = MoSetBuilder
				.init(moAccess.getLocale())
				.addAll(moAccess
						.getFromCache(TPortfConfigType.INSTANCE,
								TPortfConfigLgType.INSTANCE,
								TCurrencyType.INSTANCE,
								TCurrencyLgType.INSTANCE,
								TFrequencyType.INSTANCE,
								TFrequencyLgType.INSTANCE,
								TRiskSourceType.INSTANCE,
								TRiskSourceLgType.INSTANCE))
				.addAll(getMatrixData()).getMoSet();
		createTreeInstanceMos();
	}

	private List<ManagedObject> getMatrixData() {
		// All queries run in one batch. Portfolios are limited by the portfolio constraint
		// combined with equality to the description's PORTF_ID. Instrument names are fetched
		// twice, once matched to each instrument field of the modification rows, so both
		// instrument columns can be shown as names. The parameter query yields the row that
		// getMatrixOuputPath reads.
		return moAccess
				.runQueries(
						moAccess.startQuery(TechUserType.INSTANCE).select(
								TechUserType.NAME),
						moAccess.startQuery(
								AtrskMatrixDescriptionType.INSTANCE)
								.selectAll(),
						moAccess.startQuery(AtrskMatrixDatesType.INSTANCE)
								.selectAll(),
						moAccess.startQuery(AtrskMatrixModifType.INSTANCE)
								.selectAll(),
						moAccess.startQuery(
								PortfolioType.INSTANCE,
								Constraints
										.and(PortfolioConstraints
												.getAttribWithoutGipsConstraint(),
												Constraints
														.equal(PortfolioType.ID,
																AtrskMatrixDescriptionType.PORTF_ID)))
								.select(PortfolioType.NAME).select(
										PortfolioType.PORTFOLIO_TYPE),
						moAccess.startQuery(
								ATTRInstrRefType.INSTANCE,
								Constraints
										.equal(ATTRInstrRefType.ID,
												AtrskMatrixModifType.FIRST_INSTRUMENT))
								.select(ATTRInstrRefType.NAME),
						moAccess.startQuery(
								ATTRInstrRefType.INSTANCE,
								Constraints
										.equal(ATTRInstrRefType.ID,
												AtrskMatrixModifType.SECOND_INSTRUMENT))
								.select(ATTRInstrRefType.NAME),
						moAccess.startQuery(
								ATTRParamType.INSTANCE,
								Constraints.equal(ATTRParamType.ATTR_NAME,
										ATTRParamType.MO_MATRIX_INPUT_DIR
												.getParamName()))
								.selectAll());
	}

	private void addListeners() {
		// The selection listener maps a tree row back to real rows so the detail panel edits the
		// matrix description and dates row behind it.
		selectionHandler.addListener(AtrskMatrixTreeInstanceType.INSTANCE,
				(MoSingleSelectionListener) mo -> {
					// All three are cleared first, so selecting a portfolio node, or a row whose
					// matrix cannot be found, leaves the detail form empty instead of showing the
					// previous rows.
					selectionHandler.clearSelection(AtrskMatrixDescriptionType.INSTANCE);
					selectionHandler.clearSelection(AtrskMatrixDatesType.INSTANCE);
					selectionHandler.clearSelection(AtrskMatrixModifType.INSTANCE);
					// A portfolio node has no MATRIX value, so nothing is selected for it. A
					// matrix node selects only its description. A date node or modification node
					// also selects the dates row.
					if (mo != null) {
						Integer matrixId = mo
								.get(AtrskMatrixTreeInstanceType.MATRIX);
						if (matrixId != null) {
							Key key = KeyBuilder
									.createSingle(
											AtrskMatrixDescriptionType.INSTANCE,
											matrixId);
							ManagedObject matrixMo = moSet.findMo(key);
							if (matrixMo != null) {
								selectionHandler.select(matrixMo);
								Date date = mo
										.get(AtrskMatrixTreeInstanceType.MATRIX_DATE);
								Boolean isSimulation = mo
										.get(AtrskMatrixTreeInstanceType.IS_SIMULATION);
								// The dates key is composite: matrix id, calculation date and
								// simulation flag. A simulation and a non-simulation run on the
								// same date are therefore distinct rows.
								if (date != null) {
									key = KeyBuilder
											.init(AtrskMatrixDatesType.INSTANCE)
											.set(
													AtrskMatrixDatesType.MATRIX_ID,
													matrixId)
											.set(
													AtrskMatrixDatesType.CALCUL_DATE,
													date)
											.set(
													AtrskMatrixDatesType.IS_SIMULATION,
													isSimulation).getKey();
									ManagedObject matrixDateMo = moSet
											.findMo(key);
									if (matrixDateMo != null) {
										selectionHandler.select(matrixDateMo);
									}
								}
							}
						}
					}
				});
		moSet.addUpdateChangeListener(AtrskMatrixDescriptionType.INSTANCE, (mo, field, value) -> {
            // Renaming a matrix in the detail form must also rename its derived tree node.
            if (AtrskMatrixDescriptionType.NAME.equals(field)) {
                matrixNameChanged(mo);
            }
        });
		moSet.addUpdateChangeListener(AtrskMatrixDatesType.INSTANCE, (mo, field, value) -> {
            // When a file path is set on a dates row, the matching date node is stamped with the
            // current time and user so the tree shows who changed it.
            if (AtrskMatrixDatesType.PATH.equals(field)) {
                Date modifDate = new Date();
                // The filter matches the date node by matrix, date and simulation flag, and
                // requires a null FIRST_INSTRUMENT to exclude that date's modification nodes,
                // which share the first three values.
                List<ManagedObject> mos = moSet.getAll(
                        AtrskMatrixTreeInstanceType.INSTANCE,
                        new AndFilter(
                                new MoFilter[]{
                                        new MoFieldFilter(
                                                AtrskMatrixTreeInstanceType.MATRIX_DATE,
                                                mo.get(AtrskMatrixDatesType.CALCUL_DATE)),
                                        new MoFieldFilter(
                                                AtrskMatrixTreeInstanceType.MATRIX,
                                                mo.get(AtrskMatrixDatesType.MATRIX_ID)),
                                        new MoFieldFilter(
                                                AtrskMatrixTreeInstanceType.IS_SIMULATION,
                                                mo.get(AtrskMatrixDatesType.IS_SIMULATION)),
                                        new IsNullFilter(
                                                AtrskMatrixTreeInstanceType.FIRST_INSTRUMENT)}));
                for (ManagedObject managedObject : mos) {
                    moSet
                            .update(managedObject.getKey(), AtrskMatrixTreeInstanceType.MODIF_DATE,
                                    modifDate);
                    moSet
                            .update(managedObject.getKey(), AtrskMatrixTreeInstanceType.MODIF_USER_ID,
                                    moAccess.getUserId());
                    // nodeChanged redraws the node, since its displayed columns changed.
                    hierarchyManager.nodeChanged(managedObject.getKey(), false);
                }
            }
        });
		moSet.addUpdateChangeListener(AtrskMatrixTreeInstanceType.INSTANCE, (mo, field, value) -> {
            // Edits in the NEW_VALUE column land on the derived row and must be copied to the real
            // modification row. That row is located by the five key fields that addOneMatrixDelta
            // copied onto the tree row.
            if (AtrskMatrixTreeInstanceType.NEW_VALUE.equals(field)) {
                Key key = KeyBuilder
                        .init(AtrskMatrixModifType.INSTANCE)
                        .set(AtrskMatrixModifType.MATRIX_ID,
                                mo.get(AtrskMatrixTreeInstanceType.MATRIX))
                        .set(AtrskMatrixModifType.CALCUL_DATE,
                                mo.get(AtrskMatrixTreeInstanceType.MATRIX_DATE))
                        .set(AtrskMatrixModifType.IS_SIMULATION,
                                mo.get(AtrskMatrixTreeInstanceType.IS_SIMULATION))
                        .set(AtrskMatrixModifType.FIRST_INSTRUMENT,
                                mo.get(AtrskMatrixTreeInstanceType.FIRST_INSTRUMENT))
                        .set(AtrskMatrixModifType.SECOND_INSTRUMENT,
                                mo.get(AtrskMatrixTreeInstanceType.SECOND_INSTRUMENT))
                        .getKey();
                // The cast assumes the editor for NEW_VALUE produces a Double.
                moSet.update(key, AtrskMatrixModifType.NEW_VALUE, (Double) value);
                moSet.update(mo.getKey(), AtrskMatrixTreeInstanceType.MODIF_DATE, new Date());
                moSet.update(mo.getKey(), AtrskMatrixTreeInstanceType.MODIF_USER_ID, moAccess
                        .getUserId());
                // Only the right table is repainted, because the changed values sit in its
                // columns.
                treeTableScrollPane.getRightTable().repaint();
            }
        });
	}

	/**
	 * Propagates a description's new name to its matrix node. The filter picks rows with this
	 * MATRIX id and a null MATRIX_DATE, which excludes date and modification nodes of the same
	 * matrix; portfolio nodes have no MATRIX, so they never match.
	 */
	private void matrixNameChanged(ManagedObject mo) {
		List<ManagedObject> mos = moSet.getAll(
				AtrskMatrixTreeInstanceType.INSTANCE,
				new AndFilter(new MoFilter[]{
						new IsNullFilter(
								AtrskMatrixTreeInstanceType.MATRIX_DATE),
						new MoFieldFilter(AtrskMatrixTreeInstanceType.MATRIX,
								mo.get(AtrskMatrixDescriptionType.ID))}));

		for (ManagedObject managedObject : mos) {
			moSet.update(managedObject.getKey(),
					AtrskMatrixTreeInstanceType.NAME, createMatrixConfigName(mo));
			hierarchyManager.nodeChanged(
					managedObject.getKey(),
					false);
		}
		// A repaint is done only when at least one node was renamed.
		if (!mos.isEmpty()) {
			treeTableScrollPane.repaint();
		}
	}

	/**
	 * Top-level tree rows are linked to a single root through association rows, and deeper rows
	 * are linked through PARENT_ID. createRootAssociations must run before builder.get because it
	 * puts the root and the associations into moSet. One NodeSorter orders the children of both
	 * the root and the tree rows.
	 */
	private HierarchyManager initHierarchy() {
		HierarchyManagerBuilder builder = HierarchyManagerBuilder
				.init(moSet)
				.declareHierarchyAssocType(HierarchyRootType.ID,
						AtrskMatrixTreeInstanceType.ID)
				.declare(AtrskMatrixTreeInstanceType.ID,
						AtrskMatrixTreeInstanceType.PARENT_ID);
		ManagedObject rootMo = createRootAssociations();
		HierarchyManagerBuilder.Sorter sorter = new NodeSorter();
		builder.registerSorter(HierarchyRootType.INSTANCE, sorter);
		builder.registerSorter(AtrskMatrixTreeInstanceType.INSTANCE, sorter);
		return builder.get(rootMo);
	}

	private ManagedObject createRootAssociations() {
		// reset replaces every existing root row with this single root. The refresh action can
		// therefore call this method again without piling up roots.
		ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
		moSet.reset(
				new ObjectType[]{HierarchyRootType.INSTANCE},
				Collections.singletonList(rootMo));
		// Rows with no PARENT_ID are the portfolio nodes. Each gets one association to the root,
		// and the association reset drops any associations left from an earlier build.
		List<ManagedObject> mos = moSet.getAll(
				AtrskMatrixTreeInstanceType.INSTANCE,
				new IsNullFilter(AtrskMatrixTreeInstanceType.PARENT_ID));
		List<ManagedObject> moToAdd = new ArrayList<>();
		for (ManagedObject mo : mos) {
			Integer id = mo.get(AtrskMatrixTreeInstanceType.ID);
			ManagedObject associationMo = HierarchyAssocType
					.createAssociation(id, rootMo);
			moToAdd.add(associationMo);
		}
		moSet.reset(
				new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE},
				moToAdd);
		return rootMo;
	}

	private JPanel createDetailPanel() {
		// Editors created by this factory follow selectionHandler, so they show whichever
		// description and dates rows the tree selection listener selected.
		JMoEditorFactory factory = new JMoEditorFactory(moSet,
				selectionHandler, descriptionHandler, readOnly);
		JComponent description = factory.getEditor(
				AtrskMatrixDescriptionType.DESCRIPTION,
				AtrskMatrixDescriptionType.DESCRIPTION.isNullAllowed());
		// The path is displayed but disabled here. Its chooser only lists directories and .csv
		// files.
		JMoPathField path = factory.getJMoPathField(AtrskMatrixDatesType.PATH);
		path.setEnabled(false);

		path.setFileFilter(new CSVFileFilter());

		// Config, period, step, currency and portfolio are shown as labels, not editors. Name,
		// risk source, description and path are the editable fields.
		JMoLabel configLabel = factory
				.getJMoLabel(AtrskMatrixDescriptionType.CONFIG_ID);

		JMoLabel periodLabel = factory
				.getJMoLabel(AtrskMatrixDatesType.PERIOD_ID);
		JMoLabel stepLabel = factory.getJMoLabel(AtrskMatrixDatesType.STEP_ID);
		JMoLabel currencyLabel = factory
				.getJMoLabel(AtrskMatrixDatesType.CURRENCY_ID);
		JMoLabel ptfLabel = factory
				.getJMoLabel(AtrskMatrixDescriptionType.PORTF_ID);

		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
		// The cast relies on the factory returning a JMoTextField for the NAME field; it is kept
		// typed so it can be resized with the labels.
		JMoTextField matrixNameTxt = (JMoTextField) factory.getEditor(AtrskMatrixDescriptionType.NAME);
		builder.add(descriptionHandler.getName(AtrskMatrixDescriptionType.NAME), matrixNameTxt).newRow()
				.add(descriptionHandler.getName(AtrskMatrixDescriptionType.PORTF_ID), ptfLabel)
				.newRow().add(
				descriptionHandler.getName(AtrskMatrixDescriptionType.CONFIG_ID),
				configLabel).newRow().add(
				descriptionHandler.getName(AtrskMatrixDatesType.PERIOD_ID),
				periodLabel).newRow().add(
				descriptionHandler.getName(AtrskMatrixDatesType.STEP_ID),
				stepLabel).newRow().add(
				descriptionHandler.getName(AtrskMatrixDatesType.CURRENCY_ID),
				currencyLabel).newRow().add(factory, AtrskMatrixDescriptionType.RISK_SOURCE_ID).newRow().add(
				descriptionHandler.getName(AtrskMatrixDescriptionType.DESCRIPTION),
				description).newRow().insertSeparator("")
				.add(
						descriptionHandler.getName(AtrskMatrixDatesType.PATH), path);
		// The name field and the five labels are given the same 250 by 20 size so the form lines
		// up.
		resizeComponent(matrixNameTxt, ptfLabel, configLabel, periodLabel, stepLabel, currencyLabel);
		description.setMinimumSize(new Dimension(150, 75));
		description.setPreferredSize(new Dimension(150, 75));
		JPanel panel = builder.getFilledPanel();
		panel.setName("detailPanel");
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("matrix.management.detail")));
		return panel;
	}

	/**
	 * Applies a fixed 250 by 20 size to each component given; with no arguments it does nothing.
	 */
	private void resizeComponent(JComponent... components){
		for (JComponent component : components) {
			JComponentUtils.resizeComponent(component, new Dimension(250, 20));
		}
	}

	private JPanel createTreePanel() {
		// The hierarchy must exist before the tree-table, the search action and the delete action,
		// since each is given it.
		hierarchyManager = initHierarchy();
		DefaultCellEditorProvider provider = new DefaultCellEditorProvider(
				AtrskMatrixTreeInstanceType.NEW_VALUE);
		// NEW_VALUE is editable only on rows with a FIRST_INSTRUMENT, which among the derived rows
		// are only modification rows whose source row had one. Portfolio, matrix and date rows
		// stay read-only.
		provider.setReadOnlyProvider(mo -> {
			Integer instrId = mo
					.get(AtrskMatrixTreeInstanceType.FIRST_INSTRUMENT);
			return instrId == null;
		});
		treeTableScrollPane = JMoTreeTableBuilder
				.init(moSet, hierarchyManager,
						AtrskMatrixTreeInstanceType.INSTANCE, false,
						descriptionHandler, selectionHandler)
				.addColumn(AtrskMatrixTreeInstanceType.NAME)
				.addColumn(AtrskMatrixTreeInstanceType.FIRST_INSTRUMENT)
				.addColumn(AtrskMatrixTreeInstanceType.SECOND_INSTRUMENT)
				.addEditableColumn(
						descriptionHandler
								.getName(AtrskMatrixTreeInstanceType.NEW_VALUE),
						AtrskMatrixTreeInstanceType.NEW_VALUE, provider, null)
				.addColumn(AtrskMatrixTreeInstanceType.PREVIOUS_VALUE)
				.addColumn(AtrskMatrixTreeInstanceType.MODIF_USER_ID)
				.addColumn(AtrskMatrixTreeInstanceType.MODIF_DATE)
				.useObjectTypeRenderer(AtrskMatrixTreeInstanceType.INSTANCE,
						new MatrixItemRenderer())
				.getTreeTableWithFixedLeft();
		// Widths are in pixels: 230 for the left table's first column, then 150, 150, 60 and 60
		// for the first four columns of the right table.
		TableUtils.resizeColumn(treeTableScrollPane.getLeftTable(), 0, 230);
		TableUtils.resizeColumn(treeTableScrollPane.getRightTable(), 0, 150);
		TableUtils.resizeColumn(treeTableScrollPane.getRightTable(), 1, 150);
		TableUtils.resizeColumn(treeTableScrollPane.getRightTable(), 2, 60);
		TableUtils.resizeColumn(treeTableScrollPane.getRightTable(), 3, 60);

		JToolBar toolBar = treeTableScrollPane.getDefaultTreeToolBar();
		toolBar
				.add(new SearchMoAction(new SearchMoAction.Context(
						treeTableScrollPane.getLeftTable().getTree(),
						hierarchyManager, moSet, descriptionHandler),
						AtrskMatrixTreeInstanceType.INSTANCE, this));
		toolBar.addSeparator();

		// The delete action works on the left table's tree and the hierarchy so it can remove
		// nodes.
		JButton deleteBtn = toolBar.add(
				new DeleteMatrixMoAction(selectionHandler, moSet,
						treeTableScrollPane.getLeftTable(), hierarchyManager));
		deleteBtn.setName("deleteBtn");

		JButton refreshBtn =
				toolBar.add(new RefreshMatrixTreeMoAction());
		refreshBtn.setName("refreshBtn");
		toolBar
				.add(new ViewMatrixAction(
						AtrskMatrixTreeInstanceType.INSTANCE, selectionHandler,
						moSet, Access.FULL, false));
		toolBar.addSeparator();
		// The upload action gets the directory from the parameter row, which may be null when no
		// such row or value exists.
		UploadMatrixAction uploadMatrixAction = new UploadMatrixAction(this,
				AtrskMatrixTreeInstanceType.INSTANCE, selectionHandler,
				descriptionHandler, Access.FULL, getMatrixOuputPath());
		JButton uploadBtn = toolBar.add(uploadMatrixAction);
		uploadBtn.setName("uploadBtn");
		createPopupMenu();
		JPanel treePanel = new JPanel(new BorderLayout());
		treePanel.setName("treePanel");
		treePanel.add(treeTableScrollPane, BorderLayout.CENTER);
		treePanel.add(toolBar, BorderLayout.NORTH);
		treePanel.setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("matrix.management.panel")));
		treeTableScrollPane.setName("treeTable");
		return treePanel;
	}

	private String getMatrixOuputPath() {
		// Only the first parameter row is read. If there is none, or its value is empty, the
		// result is null. For example, a single row whose ATTR_VALUE is a non-empty directory
		// string returns that string unchanged.
		List<ManagedObject> params = moSet.getAll(ATTRParamType.INSTANCE);
		if (!params.isEmpty()) {
			ManagedObject paramMo = params.get(0);
			String path = paramMo.get(ATTRParamType.ATTR_VALUE);
			if (!StringUtils.isEmptyString(path)) {
				return path;
			}
		}
		return null;
	}

	private void createPopupMenu() {
		// Both halves of the fixed-left table get their own menu, so a right click works in
		// either.
		addPopupMenu(treeTableScrollPane.getLeftTable());
		addPopupMenu(treeTableScrollPane.getRightTable());
	}

	private void addPopupMenu(JMoTreeTable table) {
		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTreeTablePopupMenu(
				table, null, AtrskMatrixTreeInstanceType.INSTANCE, null, true);
		popupMenu.addSeparator();

		// Even on the right table's menu, deletion is bound to the left table, which holds the
		// tree.
		popupMenu
				.addAction(new DeleteMatrixMoAction(selectionHandler, moSet,
						treeTableScrollPane.getLeftTable(), hierarchyManager));

		popupMenu.addAction(new RefreshMatrixTreeMoAction());
		popupMenu.addSeparator();
		popupMenu
				.add(new ViewMatrixAction(AtrskMatrixTreeInstanceType.INSTANCE,
						selectionHandler, moSet, Access.FULL, true));
		table.setPopupMenu(popupMenu);
	}

	private void createTreeInstanceMos() {
		// Tree rows are built depth first: each portfolio, then its matrices, each matrix's dates,
		// and each date's modifications. Every row's ID is the list size when it is created, so
		// IDs are 0, 1, 2 and so on. For one portfolio with one matrix, one date and two
		// modifications, the IDs are 0, 1, 2, 3, 4, with parents none, 0, 1, 2, 2.
		List<ManagedObject> portfMos = moSet.getAll(PortfolioType.INSTANCE);
		List<ManagedObject> matrixTreeInstanceMos = new ArrayList<>();
		for (ManagedObject portfMo : portfMos) {
			addOneMatrixForPortfolio(matrixTreeInstanceMos, portfMo);
		}
		// reset replaces all earlier tree rows, so a rebuild starts again from ID 0 without
		// duplicates.
		moSet.reset(
				new ObjectType[]{AtrskMatrixTreeInstanceType.INSTANCE},
				matrixTreeInstanceMos);
	}

	private void addOneMatrixForPortfolio(
			List<ManagedObject> matrixTreeInstanceMos, ManagedObject portfMo) {
		// A portfolio node leaves MATRIX unset, which isPortfolio relies on. IS_AGGREGATED is
		// stored only so the renderer can choose the portfolio icon.
		ManagedObject mo = ManagedObjectBuilder
				.init(AtrskMatrixTreeInstanceType.INSTANCE).set(
						AtrskMatrixTreeInstanceType.ID,
						matrixTreeInstanceMos.size()).set(
						AtrskMatrixTreeInstanceType.PARENT_ID, (Integer) null)
				.set(AtrskMatrixTreeInstanceType.NAME, portfMo.get(PortfolioType.NAME))
				.set(AtrskMatrixTreeInstanceType.IS_AGGREGATED,
						TPortfolioTypeType.isAggregated(portfMo))
				.set(AtrskMatrixTreeInstanceType.IS_SIMULATION, Boolean.FALSE)
				.getMo();
		matrixTreeInstanceMos.add(mo);
		// Only descriptions whose PORTF_ID matches this portfolio are attached under it.
		List<ManagedObject> matrixMos = moSet.getAll(AtrskMatrixDescriptionType.INSTANCE, new MoFieldFilter(AtrskMatrixDescriptionType.PORTF_ID, portfMo.get(PortfolioType.ID)));
		for (ManagedObject matrixMo : matrixMos) {
			addOneMatrix(matrixTreeInstanceMos,
					mo.get(AtrskMatrixTreeInstanceType.ID), matrixMo);
		}
	}

	private void addOneMatrix(
			List<ManagedObject> matrixTreeInstanceMos, Integer parentId,
			ManagedObject matrixMo) {
		// A matrix node sets MATRIX but leaves MATRIX_DATE null; isMatrix, the selection listener
		// and matrixNameChanged all rely on this.
		ManagedObject mo = ManagedObjectBuilder
				.init(AtrskMatrixTreeInstanceType.INSTANCE)
				.set(AtrskMatrixTreeInstanceType.ID,
						matrixTreeInstanceMos.size())
				.set(AtrskMatrixTreeInstanceType.PARENT_ID, parentId)
				.set(AtrskMatrixTreeInstanceType.NAME, createMatrixConfigName(matrixMo))
				.set(AtrskMatrixTreeInstanceType.MATRIX,
						matrixMo.get(AtrskMatrixDescriptionType.ID))
				.set(AtrskMatrixTreeInstanceType.IS_SIMULATION, Boolean.FALSE)
				.getMo();
		matrixTreeInstanceMos.add(mo);
		List<ManagedObject> matrixDatesMos = moSet.getAll(AtrskMatrixDatesType.INSTANCE,
				new MoFieldFilter(AtrskMatrixDatesType.MATRIX_ID, matrixMo.get(AtrskMatrixDescriptionType.ID)));
		for (ManagedObject matrixDatesMo : matrixDatesMos) {
			addOneMatrixDate(matrixTreeInstanceMos, matrixMo, mo.get(AtrskMatrixTreeInstanceType.ID), matrixDatesMo);
		}
	}

	/**
	 * Produces the matrix name followed by the stringified config in brackets. For example, a name
	 * of Rates and a config shown as Daily give "Rates [ Daily ]". A null name is concatenated as
	 * the text null.
	 */
	private String createMatrixConfigName(ManagedObject matrixMo) {
		String matrixName = matrixMo.get(AtrskMatrixDescriptionType.NAME);
		MoStringifier moStringifier = descriptionHandler.getStringifier(AtrskMatrixDescriptionType.CONFIG_ID);
		String configName = moStringifier.toString(matrixMo, moSet);
		return matrixName + " [ " + configName + " ]";
	}

	private void addOneMatrixDate(
			List<ManagedObject> matrixTreeInstanceMos, ManagedObject matrixMo,
			Integer parentId, ManagedObject matrixDatesMo) {
		// A date node copies the date row's key fields plus its audit, currency, period and step
		// values, so the tree columns and the selection listener can work from the node alone.
		ManagedObject mo = ManagedObjectBuilder
				.init(AtrskMatrixTreeInstanceType.INSTANCE)
				.set(AtrskMatrixTreeInstanceType.ID, matrixTreeInstanceMos.size())
				.set(AtrskMatrixTreeInstanceType.PARENT_ID, parentId)
				.set(AtrskMatrixTreeInstanceType.NAME, getMatrixDateName(matrixDatesMo))
				.set(AtrskMatrixTreeInstanceType.MATRIX, matrixMo.get(AtrskMatrixDescriptionType.ID))
				.set(AtrskMatrixTreeInstanceType.MATRIX_DATE, matrixDatesMo.get(AtrskMatrixDatesType.CALCUL_DATE))
				.set(AtrskMatrixTreeInstanceType.MODIF_USER_ID, matrixDatesMo.get(AtrskMatrixDatesType.MODIF_USER_ID))
				.set(AtrskMatrixTreeInstanceType.MODIF_DATE, matrixDatesMo.get(AtrskMatrixDatesType.MODIF_DATE))
				.set(AtrskMatrixTreeInstanceType.IS_SIMULATION, matrixDatesMo.get(AtrskMatrixDatesType.IS_SIMULATION))
				.set(AtrskMatrixTreeInstanceType.CURRENCY_ID, matrixDatesMo.get(AtrskMatrixDatesType.CURRENCY_ID))
				.set(AtrskMatrixTreeInstanceType.PERIOD_ID, matrixDatesMo.get(AtrskMatrixDatesType.PERIOD_ID))
				.set(AtrskMatrixTreeInstanceType.STEP_ID, matrixDatesMo.get(AtrskMatrixDatesType.STEP_ID)).getMo();

		matrixTreeInstanceMos.add(mo);
		// Modifications are matched on matrix, date and simulation flag, so a simulation run never
		// collects the modifications of a normal run on the same date.
		List<ManagedObject> matrixDeltaMos = moSet.getAll(AtrskMatrixModifType.INSTANCE, new AndFilter(
				new MoFilter[]{new MoFieldFilter(AtrskMatrixModifType.MATRIX_ID, matrixMo.get(AtrskMatrixDescriptionType.ID))
						, new MoFieldFilter(AtrskMatrixModifType.CALCUL_DATE, matrixDatesMo.get(AtrskMatrixDatesType.CALCUL_DATE))
						, new MoFieldFilter(AtrskMatrixModifType.IS_SIMULATION, matrixDatesMo.get(AtrskMatrixDatesType.IS_SIMULATION))
				}));
		// Sorting by first instrument name before numbering makes the numbers follow instrument
		// order. With instruments named B, A and C, the rows become #1 for A, #2 for B and #3 for
		// C. NodeSorter later orders these nodes by that number.
		matrixDeltaMos.sort(new InstrumentNameComparator());
		int delta = 1;
		for (ManagedObject matrixDeltaMo : matrixDeltaMos) {
			addOneMatrixDelta(matrixTreeInstanceMos, matrixMo, matrixDatesMo,
					mo.get(AtrskMatrixTreeInstanceType.ID), matrixDeltaMo, delta);
			delta++;
		}
	}

	private String getMatrixDateName(ManagedObject matrixDatesMo) {
		// A simulation date gets the localized simulation text in brackets after the formatted
		// date; an unset or false flag leaves the plain date.
		String name = DateUtils.format(matrixDatesMo.get(AtrskMatrixDatesType.CALCUL_DATE));
		if (Boolean.TRUE.equals(matrixDatesMo.get(AtrskMatrixDatesType.IS_SIMULATION))) {
			name += " (";
			name += ATRResource.getString("Simulation");
			name += ")";
		}
		return name;
	}

	private void addOneMatrixDelta(
			List<ManagedObject> matrixTreeInstanceMos, ManagedObject matrixMo,
			ManagedObject matrixDatesMo, Integer parentId,
			ManagedObject matrixDeltaMo, int delta) {
		// All five fields that the NEW_VALUE listener uses to rebuild the modification key are
		// copied here: matrix, date, simulation flag and both instruments. If any is missing, an
		// edit would not reach the right modification row.
		ManagedObject mo = ManagedObjectBuilder
				.init(AtrskMatrixTreeInstanceType.INSTANCE)
				.set(AtrskMatrixTreeInstanceType.ID, matrixTreeInstanceMos.size())
				.set(AtrskMatrixTreeInstanceType.PARENT_ID, parentId)
				.set(AtrskMatrixTreeInstanceType.NAME, "#" + delta)
				.set(AtrskMatrixTreeInstanceType.MATRIX, matrixMo.get(AtrskMatrixDescriptionType.ID))
				.set(AtrskMatrixTreeInstanceType.MATRIX_DATE, matrixDatesMo.get(AtrskMatrixDatesType.CALCUL_DATE))
				.set(AtrskMatrixTreeInstanceType.FIRST_INSTRUMENT, matrixDeltaMo.get(AtrskMatrixModifType.FIRST_INSTRUMENT))
				.set(AtrskMatrixTreeInstanceType.SECOND_INSTRUMENT, matrixDeltaMo.get(AtrskMatrixModifType.SECOND_INSTRUMENT))
				.set(AtrskMatrixTreeInstanceType.PREVIOUS_VALUE, matrixDeltaMo.get(AtrskMatrixModifType.PREVIOUS_VALUE))
				.set(AtrskMatrixTreeInstanceType.NEW_VALUE, matrixDeltaMo.get(AtrskMatrixModifType.NEW_VALUE))
				.set(AtrskMatrixTreeInstanceType.MODIF_NUMBER, delta)
				.set(AtrskMatrixTreeInstanceType.MODIF_USER_ID, matrixDeltaMo.get(AtrskMatrixModifType.MODIF_USER_ID))
				.set(AtrskMatrixTreeInstanceType.IS_SIMULATION, matrixDatesMo.get(AtrskMatrixDatesType.IS_SIMULATION))
				.set(AtrskMatrixTreeInstanceType.MODIF_DATE, matrixDeltaMo.get(AtrskMatrixModifType.MODIF_DATE))
				.getMo();
		matrixTreeInstanceMos.add(mo);
	}

	public boolean isModified() {
		// Reports any pending change in the shared set, derived tree rows included.
		return moSet.containsChanges();
	}

	/**
	 * Returns false when applying fails; the refresh action then stops without reloading, so the
	 * pending edits are kept.
	 */
	public boolean commit() {
		return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT,
				AtrskMatrixTreeInstanceType.INSTANCE);
	}

	private static class MatrixItemRenderer implements
			JMoTreeBuilder.ItemRenderer {
		private static final ImageIcon MATRIX_ICON = IconsResource
				.getImageIcon("matrix");

		/**
		 * Top-level rows get a portfolio icon chosen by IS_AGGREGATED. Rows with a matrix but no
		 * date get the matrix icon. Date and modification rows get no icon from this renderer.
		 */
		public ImageIcon getIcon(ManagedObject matrixMo, boolean selected,
				boolean expanded, boolean leaf) {
			Integer parentId = matrixMo
					.get(AtrskMatrixTreeInstanceType.PARENT_ID);
			if (parentId == null) {
				if (Boolean.TRUE.equals(matrixMo
						.get(AtrskMatrixTreeInstanceType.IS_AGGREGATED))) {
					return IconRepository.AGGREGATED_PORTFOLIO_ICON;
				}
				return IconRepository.STANDARD_PORTFOLIO_ICON;
			}
			java.util.Date date = matrixMo
					.get(AtrskMatrixTreeInstanceType.MATRIX_DATE);
			if (date == null) {
				return MATRIX_ICON;
			}
			return null;
		}

		public Font getFont(Font defaultFont, ManagedObject matrixMo, boolean selected,
				boolean expanded, boolean leaf) {
			return null;
		}

		public Color getTextColor(ManagedObject matrixMo, boolean selected,
				boolean expanded, boolean leaf) {
			return null;
		}
	}

	/**
	 * An inner class so it can use the panel's description handler and moSet. The stringifier
	 * turns an instrument id into text using the instrument name rows loaded into moSet.
	 */
	private class InstrumentNameComparator extends
			AbstractComparator<ManagedObject> {
		private final MoStringifier instrNameStringifier = MatrixManagementPanel.this.descriptionHandler
				.getStringifier(AtrskMatrixModifType.FIRST_INSTRUMENT);

		@Override
		protected int safeCompare(ManagedObject o1, ManagedObject o2) {
			String instrName1 = instrNameStringifier.toString(o1,
					MatrixManagementPanel.this.moSet);
			String instrName2 = instrNameStringifier.toString(o2,
					MatrixManagementPanel.this.moSet);
			// Orders by the text of the first instrument only, so two modifications on the same
			// first instrument keep no defined order relative to each other.
			return Utils.compare(instrName1, instrName2);
		}
	}

	private class NodeSorter implements HierarchyManagerBuilder.Sorter {

		public void sort(HierarchyManager.Node parent,
				HierarchyManager.Node[] nodes) {
			// Children of a matrix node, which are its dates, are sorted with the latest date
			// first. Children of a date node, which are its modifications, are sorted by ascending
			// MODIF_NUMBER. The root and portfolio nodes fall through to the default sorter.
			ManagedObject parentMo = parent.getMo();
			if (parentMo.getObjectType().equals(
					AtrskMatrixTreeInstanceType.INSTANCE)) {
				if (!isPortfolio(parentMo)) {
					if (isMatrix(parentMo)) {
						Arrays.sort(nodes, (o1, o2) -> {
                            Date date1 = getDateFromNode(o1);
                            Date date2 = getDateFromNode(o2);

                            // The arguments are swapped so a later date sorts before an earlier
                            // one.
                            return DateUtils.compare(date2, date1);
                        });
					} else {
						Arrays.sort(nodes, (o1, o2) -> {
                            Integer id1 = getModifNumberFromNode(o1);
                            Integer id2 = getModifNumberFromNode(o2);
                            return Utils.compare(id1, id2);
                        });
					}
					// The return skips the default sorter, which would otherwise reorder the nodes
					// just sorted.
					return;
				}

			}
			DefaultSorter.init(moSet, descriptionHandler).sort(parent, nodes);
		}

		/**
		 * Nothing is cached between sorts, so there is nothing to clear.
		 */
		public void clearCache() {
		}

		private Date getDateFromNode(Object o1) {
			ManagedObject mo = ((HierarchyManager.Node) o1).getMo();
			return mo.get(AtrskMatrixTreeInstanceType.MATRIX_DATE);
		}

		private Integer getModifNumberFromNode(Object o1) {
			ManagedObject mo = ((HierarchyManager.Node) o1).getMo();
			return mo.get(AtrskMatrixTreeInstanceType.MODIF_NUMBER);
		}
	}

	/**
	 * A matrix node has a MATRIX value but no MATRIX_DATE. Date and modification nodes carry both,
	 * and portfolio nodes carry neither.
	 */
	private boolean isMatrix(ManagedObject mo) {
		return !isPortfolio(mo)
				&& mo.get(AtrskMatrixTreeInstanceType.MATRIX_DATE) == null;
	}

	private boolean isPortfolio(ManagedObject mo) {
		return mo.get(AtrskMatrixTreeInstanceType.MATRIX) == null;
	}

	private static class CSVFileFilter extends FileFilter {

		@Override
		public boolean accept(File f) {
			// Directories stay visible so the user can navigate. The suffix test is
			// case-sensitive, so a name ending in .CSV is not listed.
			return f.isDirectory() || f.getAbsolutePath().endsWith(".csv");
		}

		@Override
		public String getDescription() {
			return "*.csv";
		}
	}

	private class RefreshMatrixTreeMoAction extends MoAction {

		private RefreshMatrixTreeMoAction() {
			super(AtrskMatrixTreeInstanceType.INSTANCE, MatrixManagementPanel.this.selectionHandler, Access.FULL);
			putValue(NAME, ATRResource.getString("button.refresh"));
			putValue(SMALL_ICON, IconsResource.getImageIcon("refresh.icon"));
			putValue(SHORT_DESCRIPTION, ATRResource.getString("button.refresh"));
			putValue(LONG_DESCRIPTION, ATRResource.getString("button.refresh"));
		}

		public void actionPerformed() {
			// With pending edits, the user chooses to save first or not. On Yes, a failed commit
			// aborts the refresh. On No, the edits are discarded by the reset below.
			if (MatrixManagementPanel.this.moSet.containsChanges()) {
				int ret = JOptionPane.showConfirmDialog(
						MatrixManagementPanel.this, ATRResource
								.getString("answer.message.doYouWantToSaveModif"), ATRResource
								.getString("answer.message.title"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);

				if (ret == JOptionPane.YES_OPTION) {
					if (!MatrixManagementPanel.this.commit()) {
						return;
					}
				}
			}
			// Selections are cleared before the reset so the detail editors do not keep rows that
			// are about to be replaced.
			selectionHandler
					.clearSelection(AtrskMatrixDescriptionType.INSTANCE);
			selectionHandler.clearSelection(AtrskMatrixDatesType.INSTANCE);
			selectionHandler.clearSelection(AtrskMatrixModifType.INSTANCE);
			// The tree state is captured before the data is replaced and restored at the end, so
			// the user's view survives the rebuild.
			JMoTreeTableState state = MatrixManagementPanel.this.treeTableScrollPane
					.getLeftTable().getCurrentState();
			// Only the queried types are replaced. Typology rows from the cache and the parameter
			// row stay as loaded, so the upload path is not reread.
			MatrixManagementPanel.this.moSet.reset(
					new ObjectType[]{
							TechUserType.INSTANCE,
							AtrskMatrixDescriptionType.INSTANCE,
							AtrskMatrixDatesType.INSTANCE,
							AtrskMatrixModifType.INSTANCE,
							PortfolioType.INSTANCE,
							ATTRInstrRefType.INSTANCE
					}, getMatrixData());

			// Tree rows must be rebuilt before the root associations, which are made from the new
			// top-level rows. The hierarchy is reset only after both are in place. The root
			// returned here is not needed because hierarchyManager.reset is called on the existing
			// manager.
			MatrixManagementPanel.this.createTreeInstanceMos();
			MatrixManagementPanel.this.createRootAssociations();
			MatrixManagementPanel.this.hierarchyManager.reset();
			MatrixManagementPanel.this.treeTableScrollPane.repaint();
			state.restore();
		}

		/**
		 * Returning true keeps this hook from ever disabling refresh.
		 */
		protected boolean specificallyEnabled() {
			return true;
		}
	}
}
