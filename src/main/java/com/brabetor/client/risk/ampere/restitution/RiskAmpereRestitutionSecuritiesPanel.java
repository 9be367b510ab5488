/*
 * Displays risk ampere results for one user-defined group and one effect type as a table of group
 * rows, security rows and optional covariance rows. A toolbar filters columns by risk type,
 * toggles covariance rows, hides all-zero rows, sets a display floor and opens the selected
 * instrument. Above it, a read-only path is built by walking parent results up to a root effect
 * type. The constructor must run loadData before createLayout, because the table is built from the
 * single shared moSet. The combo, both checkboxes and a model change each discard the table and
 * rebuild it through refreshTableView.
 */
package com.brabetor.client.risk.ampere.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.framemanager.types.SecuritiesContext;
import com.brabetor.client.tablemodels.BeforeAddingTableModelColumnFunctor;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.mo.utils.tables.values.TableModelValues;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.interfaces.risk.operations.riskampere.riskampere.RiskAmpereResultsOperationContext;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.results.RiskAmpereResultType;
import com.brabetor.metamodel.results.riskampere.TRiskAmpereEffectLgType;
import com.brabetor.metamodel.results.riskampere.TRiskAmpereEffectType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.Border;

class RiskAmpereRestitutionSecuritiesPanel extends AbstractJMoPanel {

	/**
	 * Passed as the showCovariance flag on the first load, so covariance rows are absent until the
	 * user ticks the checkbox, which starts unticked.
	 */
	private static final boolean DONT_SHOW_COVARIANCE = false;
	private static final boolean IS_COPYABLE = true;
	private static final boolean IS_EXPORTABLE = true;

	
	private final SecuritiesContext securitiesContext;
	private final boolean isRightReadOnly;
	/**
	 * Not final because loadData assigns it. The covariance checkbox later replaces only the
	 * RiskAmpereResultType objects in it, while groups, effect types and instrument names stay.
	 */
	private MoSet moSet;
	private final ResultTableModelChangesListener resultTableModelChangesListener;
	private final RiskTypeColumnFilter columnFilter;

	/**
	 * Starts from the context and is overwritten when the user picks another model; every table
	 * rebuild passes it to the table builder.
	 */
	private Integer currentModelId;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private JPanel securitiesResultTablePanel;
	/**
	 * One instance is handed to every table that gets built. Pressing Enter in the floor field
	 * changes its value in place, so the current table picks up the new floor on repaint without
	 * being rebuilt.
	 */
	private final OpStringifierProperties.Floor floor = new OpStringifierProperties.Floor();
	private OpenInstrumentAction openInstrumentAction;
	private final MoAccess moAccess;
	private JCheckBox showCovarianceCheckBox;
	private JCheckBox hideEmptyResultsCheckBox;

	/**
	 * The order is required: loadData fills moSet, and createLayout builds the table from it.
	 * registerListeners runs last and needs openInstrumentAction, which createLayout creates.
	 */
	RiskAmpereRestitutionSecuritiesPanel(SecuritiesContext securitiesContext, boolean isRightReadOnly) {
		this.securitiesContext = securitiesContext;
		this.isRightReadOnly = isRightReadOnly;
		this.currentModelId = securitiesContext.getCurrentModelId();
		this.resultTableModelChangesListener = new ResultTableModelChangesListener();
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = securitiesContext.getMoAccess().getDescriptionHandler();
		this.columnFilter = new RiskTypeColumnFilter();

		// The combo later changes this item, and each table build reads its tag to choose which
		// numeric fields the hide-empty filter checks.
		this.columnFilter.setRiskTypeItem(securitiesContext.getRiskTypeItem());
		this.moAccess = securitiesContext.getMoAccess();

		setLayout(new BorderLayout());
		loadData();
		createLayout();
		registerListeners();
	}

	private void registerListeners() {
		selectionHandler.addListener(RiskAmpereResultType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject resultMo) {
				// Only a security row, which has a non-null INSTR_ID, enables the action. Clearing
				// the selection or picking a group row disables it.
				if( resultMo != null && resultMo.get(RiskAmpereResultType.INSTR_ID) != null) {
					openInstrumentAction.setEnabled(true);
				} else {
					openInstrumentAction.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void loadData() {
		// Gathers effect types and their Lg rows from the global set, runs the results operation,
		// fetches the group and its Lg rows by id, then fetches names of the referenced
		// instruments. Everything goes into one MoSet so the stringifier, comparator and table can
		// resolve links without further queries.
		final ReadOnlyMoSet globalMoSet = securitiesContext.getGlobalMoSet();
		// Double-brace initialisation creates an anonymous ArrayList subclass whose instance
		// initialiser adds both effect-type lists.
		List<ManagedObject> fromGlobalMoSetMos = new ArrayList<ManagedObject>() {{
			addAll(globalMoSet.getAll(TRiskAmpereEffectType.INSTANCE));
			addAll(globalMoSet.getAll(TRiskAmpereEffectLgType.INSTANCE));
		}};
		List<ManagedObject> riskAmpereResultMos = getResultsFromOperation(moAccess, DONT_SHOW_COVARIANCE);
		// The instrument query below is limited to these distinct ids. It selects only NAME,
		// because instruments here serve only for labels and sorting.
		Set<Integer> instrumentIds = MoUtils.getDistinctValues(riskAmpereResultMos, RiskAmpereResultType.INSTR_ID);
		
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(fromGlobalMoSetMos)
				.addAll(riskAmpereResultMos)
				.addAll(moAccess.runQueries(new MoQuery[] {
						moAccess.startQuery(UdGroupType.INSTANCE,
								Constraints.equal(UdGroupType.ID, securitiesContext.getUdGroupId()))
										.selectAll(),
						moAccess.startQuery(UdGroupLgType.INSTANCE,
								Constraints.equal(UdGroupLgType.UD_GROUP_ID, securitiesContext.getUdGroupId()))
										.selectAll()
				}))
				.addAll(moAccess.startQuery(InstrumentType.INSTANCE, Constraints.in(InstrumentType.ID, instrumentIds))
						.select(InstrumentType.NAME)
						.execute())
				.getMoSet();
	}

	/**
	 * The context carries portfolio, config, calculation date, group, effect type and the
	 * covariance flag. runOperation fills the context, and the results are read back from it.
	 * Errors go to a dialog parented on this panel.
	 */
	private List<ManagedObject> getResultsFromOperation(MoAccess moAccess, boolean showCovariance) {
		final RiskAmpereResultsOperationContext ampereResultsOperationContext = RiskAmpereResultsOperationContext
				.Builder.initialise(securitiesContext.getPortfolioId(), securitiesContext.getConfigId(),
						securitiesContext.getCalculDate(), new MoOperationErrorCallbackDialog(this))
									.withSecurities(securitiesContext.getUdGroupId(),
											securitiesContext.getEffectTypeId(), showCovariance)
													.get();
		moAccess.runOperation(ampereResultsOperationContext);
		return ampereResultsOperationContext.getRiskAmpereResultMos();
	}
	
	protected void createLayout() {
		setLayout(new BorderLayout());

		securitiesResultTablePanel = new JPanel(new BorderLayout());

		openInstrumentAction = createOpenInstrumentAction();
		// Stays disabled until the selection listener sees a security row.
		openInstrumentAction.setEnabled(false);

		JPanel northPanel = new JPanel(new BorderLayout());

		northPanel.add(createPathTextFieldPanel(), BorderLayout.NORTH);
		northPanel.add(createToolbar(), BorderLayout.SOUTH);

		add(northPanel, BorderLayout.NORTH);
		// Must run after createToolbar has executed, because refreshTableView reads
		// hideEmptyResultsCheckBox, which that call creates.
		refreshTableView();

		add(securitiesResultTablePanel, BorderLayout.CENTER);

	}

	private JToolBar createToolbar() {
		// The glue component pushes the floor label, field and unit label to the right, away from
		// the combo and checkboxes.
		final JPanel toolbarPanel = GUIGridPanelBuilder.init()
			.add(createRiskTypeCombo(), new Insets(0, 5, 0, 0))
			.add(createShowCovarianceCheckBox(),new Insets(0, 10, 0, 0))
			.add(createHideLineWithZerosCheckBox(), new Insets(0, 10, 0, 0))
			.add((JComponent) Box.createGlue(), new Insets(0, 0, 0, 0))
			.add(new JLabel(ATRResource.getString("stringifier.floor")), new Insets(0, 15, 0, 0))
			.add(createFloorGUINumericField(), new Insets(0, 5, 0, 0))
			.add(new JLabel(ATRResource.getString("bps.with.paranthesis")), new Insets(5, 5, 5, 5)
		).getPanel();
		
		final JToolBar toolBar = new JToolBar();
		// The button that the toolbar creates for the action receives a name so it can be found by
		// component name.
		toolBar.add(openInstrumentAction).setName("viewSecurityBtn");
		toolBar.add(toolbarPanel);
		
		return toolBar;
	}

	private OpenInstrumentAction createOpenInstrumentAction() {
		OpenInstrumentAction.InstrumentPropertiesProvider instrumentPropertiesProvider =
				new OpenInstrumentAction.InstrumentPropertiesProvider() {
					@Override
					public Integer getInstrId() {
						// Returns null when nothing is selected. A selected group row also yields
						// null, because its INSTR_ID is null.
						final ManagedObject selectedMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
						if (selectedMo == null) return null;
						return selectedMo.get(RiskAmpereResultType.INSTR_ID);
					}
				};
		return new OpenInstrumentAction(moAccess, instrumentPropertiesProvider);
	}

	private GUINumericField createFloorGUINumericField() {
		final GUINumericField floorTextBox = new GUINumericField();
		floorTextBox.setName("floorTextBox");
		floorTextBox.setToolTipText(ATRResource.getString("floor.tooltip"));
		floorTextBox.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// The floor is applied only on Enter: the input is validated, its value is copied
				// into the shared floor, and the panel is repainted.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					floorTextBox.validateInput();
					floor.setValue(floorTextBox.getValue(),0.0001);
					revalidate();
					repaint();
				}
			}
		});
		floorTextBox.setPreferredSize(new Dimension(80, 20));
		floorTextBox.setMinimumSize(new Dimension(80, 20));
		return floorTextBox;
	}

	private JCheckBox createShowCovarianceCheckBox() {
		showCovarianceCheckBox = new JCheckBox(ATRResource.getString("riskAmpere.showCovariance"));
		showCovarianceCheckBox.setName("showCovariance");
		showCovarianceCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reruns the operation with the checkbox state, then resets only the result type
				// in moSet before rebuilding the table.
				List<ManagedObject> riskAmpereResultMos = getResultsFromOperation(securitiesContext.getMoAccess(),
						showCovarianceCheckBox.isSelected());
				moSet.reset(new ObjectType[] {RiskAmpereResultType.INSTANCE}, riskAmpereResultMos);
				refreshTableView();
			}
		});
		
		return showCovarianceCheckBox;
	}

	private JCheckBox createHideLineWithZerosCheckBox() {
		hideEmptyResultsCheckBox = new JCheckBox(ATRResource.getString("riskAmpere.hideEmptyResults"));
		hideEmptyResultsCheckBox.setName("hideEmptyResults");
		hideEmptyResultsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only rebuilds; the zero-row filter is installed or left out inside
				// createSecuritiesResultsTable based on this checkbox.
				refreshTableView();
			}
		});
		return hideEmptyResultsCheckBox;
	}

	private JComboBox createRiskTypeCombo() {
		// The builder updates columnFilter when the selection changes, and the functor then
		// rebuilds the table so the new column set and tag take effect.
		return RiskTypeComboBuilder.init(columnFilter)
				.getComboBox(new RiskTypeComboBuilder.OnRiskTypeChangeFunctor() {
					@Override
					public void process() {
						refreshTableView();
					}
				});
	}

	private void refreshTableView() {
		// Each refresh discards the previous table and builds a fresh one from moSet and
		// currentModelId. A new renderer-parameters object is shared between the colour column and
		// the table.
		securitiesResultTablePanel.removeAll();

		final GroupEffectRendererParameters groupEffectRendererParameters = new GroupEffectRendererParameters();
		securitiesResultTablePanel.add(new JScrollPane(createSecuritiesResultsTable(groupEffectRendererParameters)));
		revalidate();
	}
	
	private JMoTable createSecuritiesResultsTable(final GroupEffectRendererParameters groupEffectRendererParameters) {
		final ObjectType tableModelType = securitiesContext.getModelType();
		
		final JMoTable jMoTable = TableModelBuilderFactory
				.initTable(tableModelType, securitiesContext.getModelInstanceProvider(), currentModelId,
						resultTableModelChangesListener, selectionHandler, moSet, securitiesContext.getMoAccess(),
						isRightReadOnly)
						.setRendererParameters(groupEffectRendererParameters)
						.setBeforeAddingColumnFunctor(new BeforeAddingTableModelColumnFunctor() {
					@Override
					public void process(JMoTableBuilder jMoTableBuilder) {
						// This first column is added before the model columns and is the sort
						// column. It shows the group or security label and orders rows with the
						// custom comparable.
						jMoTableBuilder.sortOnNextColumn()
									.addColorColumn(
											descriptionHandler.getName(RiskAmpereResultType.INSTANCE),
											new GroupEffectSecuritiesStringifier(),
											new GroupEffectSecuritiesMoComparableProvider(),
											groupEffectRendererParameters);
					}
				})
				.setColumnFiltering(columnFilter)
				.useExcelFunctionalities(IS_COPYABLE, IS_EXPORTABLE, ATRFormat.getInstance().getExcelDecimalSeparator())
				.setFloor(floor)
				.addMenuItem(openInstrumentAction)
				.getJMoTable();

		// A null tag means no risk-type restriction, so getFieldstoCheck falls back to every
		// non-key field of the model type.
		Tag tag = columnFilter.getRiskTypeItem().getTag();
		final List<Field> tableModelFields = getFieldstoCheck(tableModelType, tag);
		// With the box unticked, no filter is set and all rows show, including all-zero ones.
		if (hideEmptyResultsCheckBox.isSelected()) {
			// Keeps only the rows having at least one non-zero numeric value
			jMoTable.setFilter(new MoFilter() {
				@Override
				public boolean accept(ManagedObject mo) {
					for (Field modelField : tableModelFields) {
						// Non-double fields and null values are skipped. Example: values (null,
						// 0.0, 0.0) reject the row, while (0.0, 2.5) keep it at the second field.
						if (!(modelField instanceof DoubleField)) continue;
						Double value = (Double) TableModelValues
								.getValue(mo, modelField, descriptionHandler, moSet, TableModels.FieldStringifierProvider.NULL);
						if (value == null) continue;
						// The Double is unboxed for the comparison, so -0.0 also counts as zero.
						if (value != 0.0) return true;
					}
					return false;
				}
			});
		}
		return jMoTable;
	}
	
	/**
	 * Returns the fields matching the tag when one is given, otherwise the model type's fields
	 * without key fields.
	 */
	private List<Field> getFieldstoCheck(ObjectType tableModelType, Tag tag) {
		final List<Field> tableModelFields;
		if (tag != null) {
			tableModelFields = TableModels.getFieldsMatchingTag(tableModelType, tag);
		} else {
			tableModelFields = tableModelType.getFieldsWithoutKeyFields();
		}
		return tableModelFields;
	}

	@Override
	public boolean isModified() {
		// The panel only displays results, so it never reports changes, and commit has nothing to
		// save and returns true.
		return false;
	}

	@Override
	public boolean commit() {
		return true;
	}

	private JPanel createPathTextFieldPanel() {
		final JTextField textField = new JTextField();
		textField.setEditable(false);
		textField.setName("pathTextField");
		textField.setText(getPath());

		final JPanel textFieldPanel = new JPanel(new BorderLayout());
		textFieldPanel.add(textField, BorderLayout.CENTER);

		return GUIGridPanelBuilder.init().add(new JLabel(ATRResource.getString("path")))
				.add(textFieldPanel)
				.getPanel();
	}

	/**
	 * Takes the first global result for this group and effect type, or returns an empty string if
	 * there is none. findParent pushes names from that row upward, so popping yields root first.
	 * Example: pushes "G", "P", "Eff" give " Eff / P / G", with a leading space.
	 */
	private String getPath() {
		final ReadOnlyMoSet globalMoSet = securitiesContext.getGlobalMoSet();
		final List<ManagedObject> riskResultMos = globalMoSet.getAll(RiskAmpereResultType.INSTANCE,
				new AndFilter(new MoFilter[] {
						new MoFieldFilter(RiskAmpereResultType.UD_GROUP_ID, securitiesContext.getUdGroupId()),
						new MoFieldFilter(RiskAmpereResultType.EFFECT_TYPE_ID, securitiesContext.getEffectTypeId())
				}));
		if (riskResultMos.isEmpty()) {
			return "";
		}
		Stack<String> pathStack = new Stack<String>();
		findParent(riskResultMos.get(0), pathStack, TypeStringifiers.getStringifier(RiskAmpereResultType.INSTANCE), globalMoSet);

		final StringBuilder completePath = new StringBuilder();
		completePath.append(" ");
		while(!pathStack.isEmpty()) {
			completePath.append(pathStack.pop());
			if(!pathStack.isEmpty()) {
				completePath.append(" / ");
			}
		}

		return completePath.toString();
	}

	/**
	 * A root row is identified by isRoot. For a root row the effect type name is pushed, and the
	 * walk stops if the row has no parent effect type; otherwise it continues through PARENT_ID. A
	 * non-root row pushes its own label and always moves to its parent, so the recursion ends only
	 * at a root without a parent effect type.
	 */
	private void findParent(ManagedObject riskResultMo, Stack<String> pathStack, MoStringifier riskResultStringifier,
			ReadOnlyMoSet globalMoSet) {
		if (isRoot(riskResultMo)) {
			ManagedObject effectTypeMo = globalMoSet.findMo(
					KeyBuilder.createSingle(
							TRiskAmpereEffectType.INSTANCE,
							riskResultMo.get(RiskAmpereResultType.EFFECT_TYPE_ID)));
			MoStringifier effectTypeStringifier = TypeStringifiers.getStringifier(TRiskAmpereEffectType.INSTANCE);
			pathStack.add(effectTypeStringifier.toString(effectTypeMo, globalMoSet));
			if ( hasNoParentEffect(riskResultMo)) {
				return;
			}
		} else {
			pathStack.add(riskResultStringifier.toString(riskResultMo, globalMoSet));
		}
		ManagedObject parentRiskResultMo = globalMoSet.findMo(KeyBuilder
				.createSingle(
						RiskAmpereResultType.INSTANCE,
						riskResultMo.get(RiskAmpereResultType.PARENT_ID)));
		findParent(parentRiskResultMo, pathStack, riskResultStringifier, globalMoSet);
	}

	/**
	 * A row is a root when its group id equals its segment id and it carries no instrument.
	 */
	private boolean isRoot(ManagedObject riskResultMo) {
		return Utils.equals(riskResultMo.get(RiskAmpereResultType.UD_GROUP_ID),
				riskResultMo.get(RiskAmpereResultType.UD_SEGMENT_ID))
				&& riskResultMo.get(RiskAmpereResultType.INSTR_ID)== null;
	}

	private boolean hasNoParentEffect(ManagedObject riskResultMo) {
		return riskResultMo.get(RiskAmpereResultType.PARENT_EFFECT_TYPE_ID)== null;
	}

	/**
	 * Gives the table builder the current model id and receives the user's model switch.
	 */
	private class ResultTableModelChangesListener implements TableModelChangesListener {

		@Override
		public Integer getCurrentModelId() {
			return currentModelId;
		}

		@Override
		public void newModelSelected(ObjectType tableType, Integer modelId) {
			// updateUI runs in the finally block, so it happens even if rebuilding the table
			// throws.
			try {
				currentModelId = modelId;
				refreshTableView();
			} finally {
				updateUI();
			}
		}
	}
	
	/**
	 * A group row that is not covariance is labelled "group name - effect type name". Security and
	 * covariance rows use the default result stringifier. Links are resolved in the moSet passed
	 * in, which holds the group and effect types loaded by loadData.
	 */
	private static class GroupEffectSecuritiesStringifier implements MoStringifier {

		@Override
		public String toString(ManagedObject riskResultMo, ReadOnlyMoSet moSet) {
			if (riskResultMo.get(RiskAmpereResultType.INSTR_ID) == null
					&&!isCovariance(riskResultMo)) {
				MoStringifier groupStringifier = TypeStringifiers.getStringifier(UdGroupType.INSTANCE);
				ManagedObject udGroupMo = MoLinkUtils.findTargetMo(riskResultMo, RiskAmpereResultType.UD_GROUP_ID, moSet);
				String udGroupName = groupStringifier.toString(udGroupMo, moSet);
				MoStringifier effectStringifier = TypeStringifiers.getStringifier(TRiskAmpereEffectType.INSTANCE);
				ManagedObject effectTypeMo = MoLinkUtils.findTargetMo(riskResultMo, RiskAmpereResultType.EFFECT_TYPE_ID, moSet);
				String effectTypeName = effectStringifier.toString(effectTypeMo, moSet);
				return udGroupName + " - " + effectTypeName;
				
			}
			MoStringifier riskAmpereResultStringifier = TypeStringifiers.getStringifier(RiskAmpereResultType.INSTANCE);
			return riskAmpereResultStringifier.toString(riskResultMo, moSet);
		}
	}
	
	/**
	 * Marks row kind by font alone and returns null for every colour and the selection border.
	 */
	private static class GroupEffectRendererParameters implements RendererParameters {

		@Override
		public Style getStyle(final ManagedObject riskResultMo) {
			return new Style() {
				
				@Override
				public Color getSelectedBackgroundColor() {
					return null;
				}
				
				@Override
				public Color getForegroundColor(boolean selected) {
					return null;
				}
				
				@Override
				public int getFontStyle() {
					// Covariance is tested first, so a covariance row without an instrument is
					// italic rather than bold.
					if (RiskAmpereRestitutionSecuritiesPanel.isCovariance(riskResultMo)) {
						return Font.ITALIC;
					}
					if (riskResultMo.get(RiskAmpereResultType.INSTR_ID) == null) {
						return Font.BOLD;
					}
					return Font.TRUETYPE_FONT;
				}
				
				@Override
				public Color getBackgroundColor() {
					return null;
				}
				
				@Override
				public Border getCellSelectionBorder() {
					return null;
				}
				
				@Override
				public boolean isFullyFilled() {
					return false;
				}
			};
		}
		
	}
	
	/**
	 * Supplies the sort key for the label column: equal keys compare as 0, covariance rows come
	 * after all others, rows without an instrument come before securities, and securities compare
	 * by instrument name.
	 */
	private static class GroupEffectSecuritiesMoComparableProvider implements MoComparableProvider {

		@Override
		public Comparable get(ManagedObject riskResultMo, ReadOnlyMoSet moSet,
				MoDescriptionHandler descriptionHandler) {
			
			// Group rows first, then securities sorted by name, covariance rows last
			return new MoComparable(riskResultMo, new Comparator<ManagedObject>() {
				@Override
				public int compare(ManagedObject mo1, ManagedObject mo2) {
					if (mo1.getKey().equals(mo2.getKey())) return 0;
					if (RiskAmpereRestitutionSecuritiesPanel.isCovariance(mo1)) {
						return RiskAmpereRestitutionSecuritiesPanel.isCovariance(mo2) ? 0 : 1;
					}
					if (RiskAmpereRestitutionSecuritiesPanel.isCovariance(mo2)) {
						return -1;
					}
					// Example: a group row against a security "ABC" returns -1, and the reverse
					// order returns 1, so group rows stay on top.
					if (getInstrId(mo1) == null) {
						return getInstrId(mo2) == null ? 0 : -1;
					}
					if (getInstrId(mo2) == null) {
						return 1;
					}
					MoStringifier instrumentStringifier = TypeStringifiers.getStringifier(InstrumentType.INSTANCE);
					// Names come from the instrument objects loaded with NAME only in loadData and
					// found through INSTR_ID in moSet.
					return StringUtils.compare(getInstrName(mo1, instrumentStringifier, moSet),
							getInstrName(mo2, instrumentStringifier, moSet));
				}

				private String getInstrName(ManagedObject mo, MoStringifier instrumentStringifier, ReadOnlyMoSet moSet) {
					ManagedObject instrMo = MoLinkUtils.findTargetMo(mo,
							RiskAmpereResultType.INSTR_ID, moSet);
					return instrumentStringifier.toString(instrMo, moSet);
				}

				private Integer getInstrId(ManagedObject mo1) {
					return mo1.get(RiskAmpereResultType.INSTR_ID);
				}
			});
		}
		
	}

	/**
	 * Boolean.TRUE.equals treats a null flag as not covariance.
	 */
	private static boolean isCovariance(ManagedObject resultMo) {
		return Boolean.TRUE.equals(resultMo.get(RiskAmpereResultType.IS_COVARIANCE));
	}
}
