/*
 * Loads composite indexes and their reference data (currencies, producers, index types and index
 * classes) into one MoSet, shows the indexes in a filterable table, and offers buttons that act on
 * the selected index. The name, code and currency text fields and the class and producer combos
 * all feed IndexFilter, and each change refreshes the table so that every row is tested again. One
 * MoSelectionHandler is shared by the table, the combos and every JMoButton, and selection
 * listeners enable or disable buttons from the selected index's class, filtered method type and
 * underlying index. Creating and editing go through a lazily obtained IndexService, after which
 * the index rows in the MoSet are reset and the table refreshed. The constructor's order matters:
 * loadData must fill moSet before createLayout builds components that read it, and
 * registerListener must run after the buttons it touches exist.
 */
package com.brabetor.client.datamgt.index;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.checks.ChecksBatchWrapper;
import com.brabetor.client.datamgt.WSDataMgtProxyFactory;
import com.brabetor.client.datamgt.index.audit.IndexAuditPanel;
import com.brabetor.client.datamgt.index.stringifiers.IndexClassTooltipStringifier;
import com.brabetor.client.datamgt.index.stringifiers.IndexClassTypeStringifier;
import com.brabetor.client.datamgt.index.stringifiers.IndexCompositionStringifier;
import com.brabetor.client.datamgt.index.stringifiers.IndexCompositionTooltipStringifier;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.IndexReturnsFrameType;
import com.brabetor.client.framemanager.types.IndexValorizationFrameType;
import com.brabetor.client.framemanager.types.LaunchCheckFrameType;
import com.brabetor.client.framemanager.types.LaunchIndexCoefIntegrationFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.CRUDPanel;
import com.brabetor.gui.ExceptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.datamgt.ws.IndexService;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.TAttrFieldType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TIndexClassLgType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.metamodel.typology.TIndexProducersType;
import com.brabetor.metamodel.typology.TIndexTypeLgType;
import com.brabetor.metamodel.typology.TIndexTypeType;
import com.brabetor.metamodel.typology.internaltypology.IndexConstraints;
import com.brabetor.metamodel.typology.internaltypology.TIndexFilteredMethodType;
import com.brabetor.model.drim.CompositeIndex;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.repository.checks.ControlPhase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The panel keeps no pending edits of its own: isModified and commit both return false, and saving
 * happens through IndexService inside the dialogs it opens.
 */
public class IndexDashboardPanel extends AbstractJMoPanel {

	private static final Log LOG = LogFactory.getLog(IndexDashboardPanel.class);

	/**
	 * Built by loadData and later changed in place by reset calls in reloadIndex and
	 * showIndexCharacteristicsPanel; the table, combos, filter and audit dialog all work on this
	 * same set.
	 */
	private MoSet moSet;

	private final MoAccess moAccess;

	/**
	 * Drives the table's editability, the create button, the adjustment button and whether the
	 * IndexPanel dialogs are editable.
	 */
	private final boolean isRightReadOnly;

	/**
	 * Holds the last selected index, index producer and index class; IndexFilter and all action
	 * buttons read their state from here.
	 */
	private final MoSelectionHandler selectionHandler;

	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Stays null until createTablePanel runs, which is after the combos are built, so the combo
	 * callbacks check for null before refreshing.
	 */
	private JMoTable indexTable;

	private JTextField codeTextField;

	private JTextField nameTextField;

	private JTextField currencyTextField;

	/**
	 * Its enabled state is changed only by the listener in registerListener, which enables it for
	 * peer group indexes.
	 */
	private JMoButton viewReturnsButton;

	/**
	 * Created on first use by getOrCreateComponentFactory and then reused by both the create and
	 * the update dialogs.
	 */
	private ComponentFactory componentFactory;

	/**
	 * Obtained on first use by getOrCreateIndexService and reused for every later service call
	 * from this panel.
	 */
	private IndexService indexService;

	/**
	 * Enabled only for indexes whose filtered method type is official or customized; see
	 * registerListener.
	 */
	private JMoButton checkFilterConsistencyBtn;

	/**
	 * The three calls must keep this order: data, then components that read the data, then
	 * listeners on buttons built during layout.
	 */
	public IndexDashboardPanel(MoAccess moAccess, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();

		loadData();
		createLayout();
		registerListener();
	}

	public HelpContextIDProvider getHelpIDProvider() {
		// Help is resolved from the pre-calculation module and the "charac" screen key.
		return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName(), "charac");
	}

	private void registerListener() {
		// Each selection of a non-null index recomputes two buttons; a null selection leaves both
		// as they were. For example, an index whose filtered method type id is null enables
		// neither check button, because equals(null) is false.
		selectionHandler.addListener(CompositeIndexType.INSTANCE, (MoSingleSelectionListener) indexMo -> {
			if (indexMo != null) {
				// Only an index whose class id equals the peer group id can show returns.
				viewReturnsButton.setEnabled(TIndexClassType.MO_PEER_GROUP.getId()
						.equals(indexMo.<Integer> get(CompositeIndexType.INDEX_CLASS_ID)));

				Integer filteredMethodTypeId = indexMo.<Integer> get(CompositeIndexType.IDX_FILTERED_METHOD_TYPE_ID);
				// The filter-consistency check applies when the filtered method type is either
				// official or customized.
				checkFilterConsistencyBtn.setEnabled(TIndexFilteredMethodType.MO_OFFICIAL.get(TIndexFilteredMethodType.ID)
																						 .equals(filteredMethodTypeId) ||
																						 TIndexFilteredMethodType.MO_CUSTOMIZED.get(TIndexFilteredMethodType.ID)
																														 .equals(filteredMethodTypeId));
			}
		});
	}

	protected void createLayout() {
		// The single child gets weight 1 in both directions and BOTH fill, so it takes the whole
		// panel minus a 5 pixel inset.
		setLayout(new GridBagLayout());
		JPanel mainPanel = new JPanel(new BorderLayout());

		// The filter panel must be built before the table: its combos are created while indexTable
		// is still null, which is why their callbacks test for it.
		mainPanel.add(createFilterPanel(), BorderLayout.NORTH);
		mainPanel.add(createTablePanel(), BorderLayout.CENTER);
		mainPanel.add(createButtonsPanel(), BorderLayout.EAST);

		add(mainPanel, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

	}

	/**
	 * Lays out name and code on the first row, class and producer combos on the second, and
	 * currency on the third, with a blank row after.
	 */
	private JPanel createFilterPanel() {
		codeTextField = createTextField("codeFilter");
		nameTextField = createTextField("nameFilter");
		currencyTextField = createTextField("currencyFilter");

		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(CompositeIndexType.INDEX_NAME), nameTextField)
				.add(descriptionHandler.getName(CompositeIndexType.INDEX_CODE), codeTextField).newRow()
				.add(descriptionHandler.getName(CompositeIndexType.INDEX_CLASS_ID), createIndexClassTypeCombo())
				.add(descriptionHandler.getName(CompositeIndexType.PRODUCER_ID), createIndexProducerCombo()).newRow()
				.add(ATRResource.getString("columnName.Currency"), currencyTextField).newRow().insertBlank();

		JPanel characFilterPanel = builder.getFilledPanel();
		// Fixes widths while keeping each field's preferred height: 200 for name and code, and 40
		// for the short currency code.
		JComponentUtils.resizeComponent(nameTextField, new Dimension(200, nameTextField.getPreferredSize().height));
		JComponentUtils.resizeComponent(codeTextField, new Dimension(200, codeTextField.getPreferredSize().height));
		JComponentUtils.resizeComponent(currencyTextField, new Dimension(40, currencyTextField.getPreferredSize().height));
		characFilterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));

		return characFilterPanel;
	}

	private JComponent createIndexProducerCombo() {
		// The editor factory shares moSet and selectionHandler, so a choice in the combo becomes
		// the selection that IndexFilter.acceptProducer reads.
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

		JMoComboBox indexProducerCombo = editorFactory
				.getSelectionComboBox(TIndexProducersType.EXT_NAME, MoFilter.ALL, true, indexProducerMo -> {
					// Clearing the combo clears the producer selection, which makes acceptProducer
					// accept every index again.
					if (indexProducerMo == null) {
						selectionHandler.clearSelection(TIndexProducersType.INSTANCE);
					} else {
						selectionHandler.forceSelect(indexProducerMo);
					}
					if (indexTable != null) {
						indexTable.refresh();
					}
				});
		indexProducerCombo.setName("indexProducerCombo");
		return indexProducerCombo;
	}

	private JMoComboBox createIndexClassTypeCombo() {
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		JMoComboBox indexClassTypeCombo = editorFactory
				.getSelectionComboBox(TIndexClassType.EXT_NAME, MoFilter.ALL, true, indexClassMo -> {
					// Clearing the combo clears the class selection, so FilterIndexClassVisitor
					// sees no selected class and accepts every class.
					if (indexClassMo == null) {
						selectionHandler.clearSelection(TIndexClassType.INSTANCE);
					} else {
						selectionHandler.forceSelect(indexClassMo);
					}
					if (indexTable != null) {
						indexTable.refresh();
					}
				});
		indexClassTypeCombo.setName("indexClassTypeCombo");
		return indexClassTypeCombo;
	}

	private JTextField createTextField(String name) {
		JTextField textField = new JTextField();
		textField.setName(name);
		// Every caret move, including each typed or deleted character, refreshes the table, which
		// runs IndexFilter again with the field's current text.
		textField.addCaretListener(e -> indexTable.refresh());
		return textField;
	}

	private JScrollPane createTablePanel() {
		// Column order is 0 audit button, 1 class icon, 2 composition icon, 3 name, 4 code, 5
		// currency, 6 producer; the resize calls below depend on these indices. A new IndexFilter
		// is built here, so its currency cache reflects moSet as it is at this point.
		indexTable = JMoTableBuilder
				.init(CompositeIndexType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL,
						isRightReadOnly)
				.setFilter(new IndexFilter())
				.addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"),
						createAuditActionConverter())
				.setCurrentColumnHeaderToolTip(ATRResource.getString("btn.audit"))

				// add index class type icons

				.addColumn("", new IndexClassTypeStringifier())
				.setCurrentColumnToolTip(new IndexClassTooltipStringifier())
				.setCurrentColumnHeaderToolTip(ATRResource.getString("index.class"))

				.addColumn("", new IndexCompositionStringifier())
				.setCurrentColumnToolTip(new IndexCompositionTooltipStringifier())
				.setCurrentColumnHeaderToolTip(ATRResource.getString("Composition")).sortOnNextColumn()
				.addColumn(CompositeIndexType.INDEX_NAME)
				.addColumn(CompositeIndexType.INDEX_CODE).addColumn(CompositeIndexType.CURRENCY_ID)
				.addColumn(CompositeIndexType.PRODUCER_ID).getTable();

		// Columns 0 to 2 are the audit and two icon columns, so they are shrunk to icon width.
		TableUtils.resizeIconColumn(indexTable, 0);
		TableUtils.resizeIconColumn(indexTable, 1);
		TableUtils.resizeIconColumn(indexTable, 2);
		// Column 5 is the currency column, which only needs a short code.
		TableUtils.fixSizeColumn(this.indexTable, 5, 50);

		indexTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Reacts only to a double click while some row is selected; the index opened is
				// the one the shared selection handler last recorded.
				if (e.getClickCount() == 2 && IndexDashboardPanel.this.indexTable.getSelectedRow() > -1) {
					ManagedObject indexMo = IndexDashboardPanel.this.selectionHandler
							.getLastSelectedMo(CompositeIndexType.INSTANCE);
					showIndexCharacteristicsPanel(indexMo);
				}
			}
		});

		JScrollPane scrollPane = new JScrollPane(indexTable);
		scrollPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("indices")));
		return scrollPane;
	}

	@Override
	public boolean isModified() {
		// nothing to do
		return false;
	}

	@Override
	public boolean commit() {
		// nothing to do
		return false;
	}

	@Override
	protected void loadData() {
		// Runs the composite index query and a select-all on attribute field types together, then
		// adds cached reference types; the currencies loaded here are what IndexFilter maps to ISO
		// codes.
		moSet = MoSetBuilder.init()
				.addAll(moAccess.runQueries(getCompositeIndexQuery(IndexConstraints.get()),
						moAccess.startQuery(TAttrFieldType.INSTANCE).selectAll()))
				.addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TIndexProducersType.INSTANCE,
						TIndexTypeType.INSTANCE, TIndexTypeLgType.INSTANCE, TIndexClassType.INSTANCE,
						TIndexClassLgType.INSTANCE)).getMoSet();
	}

	private MoQuery getCompositeIndexQuery(Constraint constraint) {
		// Used both for the initial load and for re-reading one index after an update, so a
		// refreshed row carries the same fields as the loaded ones.
		return moAccess.startQuery(CompositeIndexType.INSTANCE, constraint).select(CompositeIndexType.INDEX_NAME)
				.select(CompositeIndexType.INDEX_CODE).select(CompositeIndexType.INDEX_CLASS_ID)
				.select(CompositeIndexType.INDEX_FLAG_COMPO).select(CompositeIndexType.PRODUCER_ID)
				.select(CompositeIndexType.CURRENCY_ID).select(CompositeIndexType.UNDERLYING_INDEX_ID)
				.select(CompositeIndexType.IDX_FILTERED_METHOD_TYPE_ID);
	}

	private ActionConverter createAuditActionConverter() {
		// Every row gets an enabled, visible audit action with a blue audit icon, no tooltip and
		// no text.
		return new ActionConverter() {

			@Override
			public void process(ManagedObject indexMo) {
				// The dialog receives the index key and the shared moSet; the busy cursor is
				// cleared in finally so it is restored even if building the dialog throws.
				if (indexMo != null) {
					GUIUtils.busyOn(IndexDashboardPanel.this);
					try {
						IndexAuditPanel indexAuditPanel = new IndexAuditPanel(moAccess, indexMo);
						new DefaultAuditDialog(indexMo.getKey(), indexAuditPanel, IndexDashboardPanel.this, moSet)
								.setVisible(true);
					} finally {
						GUIUtils.busyOff(IndexDashboardPanel.this);
					}
				}

			}

			@Override
			public boolean hasAction(ManagedObject mo) {
				return true;
			}

			@Override
			public boolean isEnabled(ManagedObject mo) {
				return true;
			}

			@Override
			public boolean isVisible(ManagedObject mo) {
				return true;
			}

			@Override
			public String getToolTip(ManagedObject mo) {
				return null;
			}

			@Override
			public ImageIcon toIcon(ManagedObject mo) {
				return IconsResource.getImageIcon("audit.blue.12");
			}

			@Override
			public MoStringifier getStringifier() {
				return MoStringifier.NULL;
			}
		};
	}

	/**
	 * Creates a panel for buttons consistent with the index characteristics and
	 * valuation buttons.
	 * 
	 * @return a panel for the buttons.
	 */
	private JPanel createButtonsPanel() {
		// The action panel sits at the top and the treatments panel below it, both inside the
		// panel placed to the east of the table.
		JPanel buttonsPanel = new JPanel(new BorderLayout());
		GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init().add(createOpenIndexCharacPanel()).newRow();
		ObjectType extIndexObjectType = ExtendedModel.getExtendedType(CompositeIndexType.INSTANCE);
		// The extension button is added only when the model defines an extended type for composite
		// indexes.
		if (extIndexObjectType != null) {
			guiGridPanelBuilder.add(createOpenExtIndexPanel()).newRow();
		}

		// Order is valuation, filter check, returns, then a 10 pixel gap before the create button;
		// all buttons in the panel are left aligned.
		JPanel actionPanel = guiGridPanelBuilder.add(createOpenIndexValuationPanel()).newRow()
				.add(createCheckFilterConsistencyButton()).newRow()
				.add(createReturnsButton()).newRow()
				.newRow(10).add(createNewIndexAction()).newRow()
				.applyToAllComponents(component -> {
					if (component instanceof JButton) {
						((JButton) component).setHorizontalAlignment(SwingConstants.LEFT);
					}
				}).getFilledPanel();

		actionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dashboard.Actions")));

		// The treatments panel holds the coefficient integration and the two check launchers, also
		// left aligned.
		JPanel processPanel = GUIGridPanelBuilder.init()
				.add(createIndexAdjustmentButton()).newRow()
				.add(createMissingDataControlsButton()).newRow()
				.add(createDataConsistencyControlsButton()).applyToAllComponents(component -> {
					if (component instanceof JButton) {
						((JButton) component).setHorizontalAlignment(SwingConstants.LEFT);
					}
				}).getFilledPanel();

		processPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("batch.BatchPanel.label.Treatments")));

		buttonsPanel.add(actionPanel, BorderLayout.NORTH);
		buttonsPanel.add(processPanel, BorderLayout.CENTER);
		return buttonsPanel;
	}

	/**
	 * Creates a button to open the extension index panel.
	 * 
	 * @return a button.
	 */
	private JButton createOpenExtIndexPanel() {
		// Opens an ExtendedIndexFrame for the selected index, passing the read-only flag on.
		JMoButton openExtIndexButton = new JMoButton(ATRResource.getString("data.extensibility.panel.title") + "...",
				IconRepository.EMPTY_ICON, CompositeIndexType.INSTANCE, selectionHandler, selectedMo -> FrameManager
						.open(new ExtendedIndexFrame(selectedMo, moAccess, isRightReadOnly)));
		openExtIndexButton.setName("openExtIndexPanelButton");
		return openExtIndexButton;
	}

	private JButton createMissingDataControlsButton() {
		// Launches the data availability checks for the selected index through a
		// LaunchCheckFrameType frame, under the index check unit right.
		JMoButton missingDataControlsButton = new JMoButton(ATRResource.getString("menu.data.checks") + "...",
				IconsResource.getImageIcon("run.check"), CompositeIndexType.INSTANCE, selectionHandler, selectedMo -> {
					ManagedObject indexMo = selectedMo;

					// Each getter returns a fixed value; this provider differs from the
					// consistency one only in title key, control phase and screen code.
					LaunchCheckFrameType.CheckFrameParamProvider paramProvider = new LaunchCheckFrameType.CheckFrameParamProvider() {

						@Override
						public String getTitleKey() {
							return "menu.data.checks";
						}

						@Override
						public ControlPhase getControlPhase() {
							return ControlPhase.DATA_AVAILABILITY;
						}

						@Override
						public ManagedObject getUnitRight() {
							return TechUnitRightType.LAUNCH_INDEX_CHECK;
						}

						@Override
						public ManagedObject getCode() {
							return ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RUN;
						}

						@Override
						public LaunchCheckFrameType.GraphicalInformation getGraphicalInformation() {
							return LaunchCheckFrameType.GraphicalInformation.INDEX;
						}

					};

					// Creates frameMo
					ManagedObject frameMo = LaunchCheckFrameType.frameMo(paramProvider, ControlPhase.DATA_AVAILABILITY,
							4, indexMo.<Integer> get(CompositeIndexType.ID));

					FrameManager.open(frameMo);
				});
		missingDataControlsButton.setName("missingDataControlsButton");
		return missingDataControlsButton;
	}

	private JButton createDataConsistencyControlsButton() {
		// Same as the missing data launcher, but with the data consistency phase, its own title
		// key and its own screen code.
		JMoButton dataConsistencyControlsButton = new JMoButton(
				ATRResource.getString("menu.data.consistency.checks") + "...", IconsResource.getImageIcon("run.check"),
				CompositeIndexType.INSTANCE, selectionHandler, selectedMo -> {
					ManagedObject indexMo = selectedMo;

					LaunchCheckFrameType.CheckFrameParamProvider paramProvider = new LaunchCheckFrameType.CheckFrameParamProvider() {

						@Override
						public String getTitleKey() {
							return "menu.data.consistency.checks";
						}

						@Override
						public ControlPhase getControlPhase() {
							return ControlPhase.DATA_CONSISTENCY;
						}

						@Override
						public ManagedObject getUnitRight() {
							return TechUnitRightType.LAUNCH_INDEX_CHECK;
						}

						@Override
						public ManagedObject getCode() {
							return ScreenCodesType.DATA_PRESENCE_PTF_INDEX_RUN;
						}

						@Override
						public LaunchCheckFrameType.GraphicalInformation getGraphicalInformation() {
							return LaunchCheckFrameType.GraphicalInformation.INDEX;
						}

					};

					// Creates frameMo
					ManagedObject frameMo = LaunchCheckFrameType.frameMo(paramProvider, ControlPhase.DATA_CONSISTENCY,
							4, indexMo.<Integer> get(CompositeIndexType.ID));

					FrameManager.open(frameMo);
				});
		dataConsistencyControlsButton.setName("dataConsistencyControlsButton");
		return dataConsistencyControlsButton;
	}

	private JButton createIndexAdjustmentButton() {
		// Opens the index coefficient integration frame built from the selected index.
		JMoButton openIndexAdjustementButton = new JMoButton(
				ATRResource.getString("menu.integration.indexCoef") + "...",
				IconsResource.getImageIcon("action_treatment"), CompositeIndexType.INSTANCE, selectionHandler,
				selectedMo -> FrameManager
						.open(LaunchIndexCoefIntegrationFrameType.frameMo(selectedMo)));
		openIndexAdjustementButton.setName("openIndexAdjustementButton");

		// A second listener on index selection, added when the button is built; a null selection
		// leaves the button unchanged.
		selectionHandler.addListener(CompositeIndexType.INSTANCE, (MoSingleSelectionListener) indexMo -> {
			if (indexMo != null) {
				// Enabled when the method is customized or there is no underlying index. For
				// example, an official index with an underlying index is disabled, while any index
				// without one is enabled, unless the panel is read-only.
				boolean isEnabled = TIndexFilteredMethodType.MO_CUSTOMIZED.getId()
						.equals(indexMo.get(CompositeIndexType.IDX_FILTERED_METHOD_TYPE_ID))
						|| indexMo.get(CompositeIndexType.UNDERLYING_INDEX_ID) == null;
				openIndexAdjustementButton.setEnabled(!isRightReadOnly && isEnabled);
			}
		});

		return openIndexAdjustementButton;
	}

	private JButton createReturnsButton() {
		// Fetches the full CompositeIndex from the service before opening the returns frame.
		viewReturnsButton = new JMoButton(ATRResource.getString("label.text.index.returns") + "...",
				IconRepository.EMPTY_ICON, CompositeIndexType.INSTANCE, selectionHandler, selectedMo -> {
					ManagedObject indexMo = selectedMo;
					CompositeIndex index = null;
					try {
						index = getOrCreateIndexService()
								.getCompositeIndex(indexMo.<Integer> get(CompositeIndexType.ID));
					} catch (Exception ex) {
						LOG.error(ex);
						return;
					}

					ManagedObject frameMo = IndexReturnsFrameType.frameMo(index);
					FrameManager.open(frameMo);
				});
		viewReturnsButton.setName("viewReturnsButton");
		return viewReturnsButton;
	}

	private IndexService getOrCreateIndexService() {
		// The proxy is fetched once and kept, so every later call reuses the same service object.
		if (indexService == null) {
			indexService = WSDataMgtProxyFactory.getIndexService();
		}
		return indexService;
	}

	/**
	 * Creates a button to check index filter consistency.
	 * 
	 * @return a button.
	 */
	private JButton createCheckFilterConsistencyButton() {
		// Shows a date range panel in a modal dialog whose callback launches the filtered index
		// coefficient check for the selected index with the current user id.
		checkFilterConsistencyBtn = new JMoButton(ATRResource.getString("index.checkFiltres") + "...",
				IconRepository.EMPTY_ICON, CompositeIndexType.INSTANCE, selectionHandler, (selectedMo) -> {
					ManagedObject indexMo = selectedMo;
					CheckFilteredIndexPanel filteredIndexPanel =
							new CheckFilteredIndexPanel(moAccess, (beginDate, endDate) -> ChecksBatchWrapper.getInstance()
									.launchCheckFilteredIndexCoef(indexMo.<Integer> get(CompositeIndexType.ID), beginDate,
											endDate, moAccess.getUserId()));

					// Custom Run and Cancel buttons replace the default options, so each one has
					// to set the pane's value itself.
					JOptionPane optionPane = new JOptionPane(filteredIndexPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

					JButton okButton = new JButton(ATRResource.getString("button.Execute"),
							IconsResource.getImageIcon("execute-icon-btn"));
					okButton.setName("Run");
					okButton.addActionListener((evt) -> optionPane.setValue(JOptionPane.OK_OPTION));

					JButton closeButton = new JButton(ATRResource.getString("button.Cancel"),
							IconsResource.getImageIcon("cancelButton"));
					closeButton.addActionListener((evt) -> optionPane.setValue(JOptionPane.CANCEL_OPTION));

					optionPane.setOptions(new Object[] { okButton, closeButton });
					// Inside the lambda, this is the dashboard panel, so the dialog is placed
					// relative to it.
					JDialog dialog = optionPane.createDialog(this, ATRResource.getString("index.checkFiltres"));
					dialog.setModal(true);
					dialog.setVisible(true);

					// Only Run sets OK_OPTION; Cancel or closing the window leaves another value,
					// and nothing is committed.
					if (Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
						filteredIndexPanel.commit();
					}
				});
		checkFilterConsistencyBtn.setName("filterConsistencyCheckBtn");

		return checkFilterConsistencyBtn;
	}

	private JButton createNewIndexAction() {
		// Opens an empty IndexPanel in a creation dialog and sends the result to the service.
		JButton newButton = new JButton(ATRResource.getStringWithEllipse("dashboard.Create"),
				IconsResource.getImageIcon("button-new"));
		newButton.setToolTipText(ATRResource.getString("new.index"));
		newButton.addActionListener((e) -> {
			GUIUtils.busyOn(IndexDashboardPanel.this);
			try {
				// The code field is made editable only here, because a new index needs one.
				final IndexPanel indexPanel = new IndexPanel(moAccess, getOrCreateComponentFactory(), isRightReadOnly);
				indexPanel.resetUI();
				indexPanel.setEditable(!isRightReadOnly);
				indexPanel.setCodeFieldEditable(true);
				CRUDPanel createPane = new CRUDPanel();
				// creation mode
				createPane.setMode(0);
				createPane.setContentPane(indexPanel);
				createPane.setValue(null);
				createPane.getBtUpdate().setEnabled(!isRightReadOnly);
				final int ret = createPane.showCRUDDialog(SwingUtilities.getRoot(IndexDashboardPanel.this),
						ATRResource.getString("dialog.title.index_creation"));
				// Creation goes ahead only when the dialog returns 0, while the update dialog
				// proceeds on 1.
				if (ret == 0) {
					CompositeIndex index = indexPanel.getCompositeIndexData();
					try {
						// After a successful create, every index is reloaded so the new row
						// appears; on failure the error is shown and the set is left as it was.
						getOrCreateIndexService().create(index, moAccess.getUserId());
						reloadIndex();
					} catch (ApplicationException ex) {
						ExceptionHandler.handleException(ex, IndexDashboardPanel.this);
					}
				}
			} finally {
				// The busy cursor is cleared in finally, whichever way the dialog ends.
				GUIUtils.busyOff(IndexDashboardPanel.this);
			}
		});
		newButton.setName("newButton");
		newButton.setEnabled(!isRightReadOnly);
		return newButton;
	}

	private void reloadIndex() {
		// Re-queries every index under IndexConstraints and replaces all composite index rows in
		// moSet. Unlike getCompositeIndexQuery, this query also selects the index type id.
		MoList indexMos = moAccess.startQuery(CompositeIndexType.INSTANCE, IndexConstraints.get())
				.select(CompositeIndexType.INDEX_NAME).select(CompositeIndexType.INDEX_CODE)
				.select(CompositeIndexType.INDEX_CLASS_ID).select(CompositeIndexType.INDEX_FLAG_COMPO)
				.select(CompositeIndexType.INDEX_TYPE_ID).select(CompositeIndexType.PRODUCER_ID)
				.select(CompositeIndexType.CURRENCY_ID).select(CompositeIndexType.UNDERLYING_INDEX_ID)
				.select(CompositeIndexType.IDX_FILTERED_METHOD_TYPE_ID).execute();

		moSet.reset(CompositeIndexType.INSTANCE, indexMos);
		indexTable.refresh();
	}

	private JButton createOpenIndexValuationPanel() {
		JButton indexValoButton = new JMoButton(ATRResource.getString("label.text.index.value") + "...",
				IconsResource.getImageIcon("action.indice-valo"), CompositeIndexType.INSTANCE, selectionHandler,
				selectedMo -> {
					// Reads the index from the selection handler rather than from the lambda
					// argument; with no selection, nothing opens.
					ManagedObject indexMo = selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
					if (indexMo == null) {
						return;
					}
					// The valuation frame opens on the twelve months that end at the current time.
					Date endDate = new Date();
					Date beginDate = DateUtils.removeMonthsFromDate(endDate, 12);
					ManagedObject frameMo = IndexValorizationFrameType.frameMo(
							indexMo.<Integer> get(CompositeIndexType.ID), beginDate, endDate);
					FrameManager.open(frameMo);
				});
		indexValoButton.setName("indexValoButton");
		return indexValoButton;
	}

	/**
	 * Creates a button to open the index characteristics panel.
	 * 
	 * @return a button.
	 */
	private JMoButton createOpenIndexCharacPanel() {
		// Opens the same update dialog as a double click on a table row.
		JMoButton openCharacButton = new JMoButton(ATRResource.getString("characteristics.label") + "...",
				IconsResource.getImageIcon("action.indice-caract"), CompositeIndexType.INSTANCE, selectionHandler,
				(selectedMo) -> showIndexCharacteristicsPanel(selectedMo));
		openCharacButton.setName("openCharacButton");
		return openCharacButton;
	}

	private void showIndexCharacteristicsPanel(ManagedObject indexMo) {
		// Loads the full index, shows it in an update dialog, saves it if the user confirms, then
		// replaces that one row in moSet.
		GUIUtils.busyOn(IndexDashboardPanel.this);
		try {
			final IndexPanel indexPanel = new IndexPanel(moAccess, getOrCreateComponentFactory(), isRightReadOnly);
			indexPanel.setEditable(!isRightReadOnly);
			Integer indexId = indexMo.<Integer> get(CompositeIndexType.ID);
			CompositeIndex loadedIndex = null;

			try {
				// If loading fails, the error is shown and loadedIndex stays null; the panel is
				// still initialised with that value.
				loadedIndex = getOrCreateIndexService().getCompositeIndex(indexId);
			} catch (ApplicationException e) {
				ExceptionHandler.handleException(e, IndexDashboardPanel.this);
			}
			indexPanel.initialisePanelWithNewIndex(loadedIndex);
			CRUDPanel updatePane = new CRUDPanel(isRightReadOnly);
			// update mode
			updatePane.setMode(2);
			updatePane.revalidate();
			updatePane.repaint();

			updatePane.setContentPane(indexPanel);

			final String indexName = indexMo.get(CompositeIndexType.INDEX_NAME);
			int ret = updatePane.showCRUDDialog(SwingUtilities.getRoot(IndexDashboardPanel.this),
					ATRResource.getString("dialog.title.index_update") + " " + indexName);
			// Any return value other than 1 leaves without saving.
			if (ret != 1) {
				return;
			}

			try {
				CompositeIndex index = indexPanel.getCompositeIndexData();
				// The update is followed by a query on that id alone, so the refreshed row holds
				// the same fields as the initial load.
				getOrCreateIndexService().update(index, moAccess.getUserId());
				// reload the updated index from the database
				List<ManagedObject> newIndexMos = moAccess
						.runQueries(getCompositeIndexQuery(Constraints.equal(CompositeIndexType.ID, index.getId())));
				if (!newIndexMos.isEmpty()) {
					ManagedObject newOrUpdatedIndexMo = newIndexMos.get(0);
					// Update MoSet
					MoList indexMos = moSet.getAll(CompositeIndexType.INSTANCE,
							new NotFilter(new MoFieldFilter(CompositeIndexType.ID,
									newOrUpdatedIndexMo.<Integer> get(CompositeIndexType.ID))));
					indexMos.add(newOrUpdatedIndexMo);
					moSet.reset(CompositeIndexType.INSTANCE, indexMos);
					indexTable.refresh();
				}
			} catch (ApplicationException ex) {
				ExceptionHandler.handleException(ex, IndexDashboardPanel.this);
				// nothing to do. ApplicationException are displayed to the user
			}
		} finally {
			GUIUtils.busyOff(IndexDashboardPanel.this);
		}
	}

	private ComponentFactory getOrCreateComponentFactory() {
		// Built once from moAccess and shared by the create and update dialogs.
		if (componentFactory == null) {
			componentFactory = ComponentFactory.create(moAccess);
		}
		return componentFactory;
	}

	/**
	 * An index row passes only when all five tests pass: code, name, producer, class and currency.
	 */
	private class IndexFilter implements MoFilter {

		/**
		 * Filled once when the filter is built, so currencies added to moSet later are not in it.
		 */
		private final Map<Integer, String> isoCodeByCurrencyIdCache = new HashMap<>();

		private IndexFilter() {
			createCurrencyIdsByIsoCodeCache();
		}

		private void createCurrencyIdsByIsoCodeCache() {
			// Maps each currency id to its ISO code; if an id appears twice, the later entry wins.
			MoList currencyMos = IndexDashboardPanel.this.moSet.getAll(TCurrencyType.INSTANCE);
			for (ManagedObject currencyMo : currencyMos) {
				isoCodeByCurrencyIdCache.put(currencyMo.<Integer> get(TCurrencyType.ID),
						currencyMo.<String> get(TCurrencyType.CURRENCY_ISO_CODE));
			}
		}

		@Override
		public boolean accept(ManagedObject indexMo) {
			// A fresh visitor is made for each row so that it reads the current class selection;
			// TIndexClassType.visit calls the visit method that matches the row's class id.
			Integer indexClassId = indexMo.<Integer> get(CompositeIndexType.INDEX_CLASS_ID);
			FilterIndexClassVisitor visitor = new FilterIndexClassVisitor();
			TIndexClassType.visit(visitor, indexClassId);
			return acceptMo(indexMo, codeTextField, CompositeIndexType.INDEX_CODE) &&
					acceptMo(indexMo, nameTextField, CompositeIndexType.INDEX_NAME) && acceptProducer(indexMo)
					&& visitor.isAccepted() && acceptCurrencyIsoCode(indexMo);
		}

		private boolean acceptMo(ManagedObject indexMo, JTextField textField, StringField indexField) {
			// Compares the typed text with the given string field of the index.
			return acceptString(textField.getText(), indexMo.<String> get(indexField));
		}

		private boolean acceptCurrencyIsoCode(ManagedObject indexMo) {
			// A null or unknown currency id gives a null code, which passes only when the currency
			// field is empty.
			Integer currencyId = indexMo.<Integer> get(CompositeIndexType.CURRENCY_ID);
			return acceptString(currencyTextField.getText(), isoCodeByCurrencyIdCache.get(currencyId));
		}

		private boolean acceptProducer(ManagedObject indexMo) {
			Integer producerId = indexMo.<Integer> get(CompositeIndexType.PRODUCER_ID);
			// every index is accepted when no index producer is selected
			ManagedObject selectedIndexProducerMo = IndexDashboardPanel.this.selectionHandler
					.getLastSelectedMo(TIndexProducersType.INSTANCE);
			// When a producer is selected, an index with a different or null producer id is
			// rejected.
			return selectedIndexProducerMo == null
					|| selectedIndexProducerMo.<Integer> get(TIndexProducersType.ID).equals(producerId);
		}

		private boolean acceptString(String expectedText, String value) {
			// A case-insensitive substring test: empty filter text accepts any value, and an empty
			// value fails any non-empty filter. For example, "eur" matches "EUR" but not "USD".
			return StringUtils.isEmptyString(expectedText)
					|| !StringUtils.isEmptyString(value) && value.toUpperCase().contains(expectedText.toUpperCase());
		}

		/**
		 * Each visit method sets isAccepted to whether the selected class id equals that visit's
		 * class id. For example, with equity selected, a fixed income index calls visitFia, which
		 * compares FIXED_INCOME_ID with the equity id, gets false, and is rejected.
		 */
		private class FilterIndexClassVisitor implements TIndexClassType.IndexClassVisitor {

			private boolean isAccepted;

			/**
			 * Stays null when no index class is selected in the combo.
			 */
			private Integer selectedIndexClassId = null;

			private FilterIndexClassVisitor() {
				ManagedObject selectedIndexClassMo = IndexDashboardPanel.this.selectionHandler
						.getLastSelectedMo(TIndexClassType.INSTANCE);
				if (selectedIndexClassMo != null) {
					selectedIndexClassId = selectedIndexClassMo.<Integer> get(TIndexClassType.ID);
				}
			}

			@Override
			public void visitUndefined() {
				// isAccepted starts false and is set only by the visit method that the class id
				// dispatches to.
				isAccepted = TIndexClassType.UNDEFINED_ID.equals(selectedIndexClassId);
			}

			@Override
			public void visitEquity() {
				isAccepted = TIndexClassType.EQUITY_ID.equals(selectedIndexClassId);
			}

			@Override
			public void visitFia() {
				isAccepted = TIndexClassType.FIXED_INCOME_ID.equals(selectedIndexClassId);
			}

			@Override
			public void visitMoneyMarket() {
				isAccepted = TIndexClassType.MONEY_MARKET_ID.equals(selectedIndexClassId);
			}

			@Override
			public void visitPeerGroup() {
				isAccepted = TIndexClassType.PEER_GROUP_ID.equals(selectedIndexClassId);
			}

			/**
			 * With no class selected, every index passes whatever the visit result was.
			 */
			boolean isAccepted() {
				// no index class selected
				return selectedIndexClassId == null || isAccepted;
			}
		}
	}

}
