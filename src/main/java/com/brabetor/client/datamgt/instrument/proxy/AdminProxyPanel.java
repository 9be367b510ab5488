/*
 * Builds a Swing admin screen that lists source instruments in a top table and, below it, the
 * proxies attached to whichever instrument is selected. Every table and combo reads one shared
 * moSet. loadData fills it at construction with portfolios, all proxies and cached currencies.
 * loadAttrInstrSourceAndProxies then replaces the proxy, instrument, source-instrument and typogen
 * rows for the chosen date, portfolio and undecomposed options. A selection in
 * instrSrcSelectionHandler refreshes the proxy table, whose filter matches proxies by source id.
 * New and Edit open frames on separate MoSets, while Remove deletes from the shared moSet and
 * applies the change at once.
 */
package com.brabetor.client.datamgt.instrument.proxy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ProxyFrameCreationType;
import com.brabetor.client.framemanager.types.ProxyFrameEditionType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrProxyType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MO Panel for creating / editing instrument proxy.
 */
public class AdminProxyPanel extends AbstractJMoPanel {

	/**
	 * Used only to log the exception caught when loading source instruments and proxies fails.
	 */
	private static final Log LOG = LogFactory.getLog(AdminProxyPanel.class);

	/**
	 * Names given through setName to the main date combo, the undecomposed begin-date combo and
	 * the undecomposed checkbox; they are package-private, so code in the same package can refer
	 * to them.
	 */
	static final String DATE_FILTER_NAME = "dateFilter";
	static final String DATE_UNDECOMPOSED_NAME = "undecomposedFilter";
	static final String UNDECOMPODED_INSTR = "UNDECOMPODED_INSTR";

	private final MoAccess moAccess;
	/**
	 * When true, editorFactory and both tables are built read-only; criteria, filter and
	 * navigation controls come from fullAccessFactory and ignore this flag.
	 */
	private final boolean isRightReadOnly;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Shared by the instrument table, both editor factories and the portfolio combo; its last
	 * selected ATTRInstrument drives the proxy table filter, the proxy panel title and the
	 * open-instrument action.
	 */
	private final MoSelectionHandler instrSrcSelectionHandler;
	/**
	 * Tracks the proxy table selection that Edit, Remove and the popup action for the proxy's
	 * instrument read.
	 */
	private final MoSelectionHandler proxySelectionHandler;
	/**
	 * Source of "today" for AffectedDaysStringifier only; the instrument day filter and the
	 * default request date call new Date() directly.
	 */
	private final DateProvider dateProvider;

	/**
	 * Assigned only in loadData; after that it is changed type by type through reset, so the
	 * factories, tables and combos built on it keep the same instance.
	 */
	private MoSet moSet;
	private GUIDateComboBox dateFilter;

	private JMoFilterableCombo ptfCombo;
	private JCheckBox withUndecomposedInstrChk;
	private GUIDateComboBox dateUndecomposedFilter;
	/**
	 * Minimum number of days since an instrument's newest proxy; read by the instrument table
	 * filter on each row evaluation.
	 */
	private GUINumericField txtProxiesFrom;

	private JMoTable instrTable;
	private JMoTable proxiesTable;
	private JPanel proxiesPanel;
	/**
	 * Enabled only when the instrument table has rows after a load; Clear and a failed load
	 * disable it.
	 */
	private JButton filterInstrTableBtn;

	private JMoEditorFactory editorFactory;
	private JMoEditorFactory fullAccessFactory;
	/**
	 * Both actions are created lazily by their getOrCreate methods and start disabled; the
	 * selection listeners enable them, so each must exist before its listener first fires.
	 */
	private OpenInstrumentAction proxyOpenInstrumentAction;
	private OpenInstrumentAction attrInstrOpenInstrumentAction;

	/**
	 * Public entry point, using DateProvider.DEFAULT, the wall clock, for the days column.
	 */
	public AdminProxyPanel(MoAccess moAccess, boolean isRightReadOnly) {
		this(moAccess, isRightReadOnly, DateProvider.DEFAULT);
	}

	/**
	 * Package-private so another DateProvider can be supplied; the selection handlers and
	 * descriptionHandler are set before createLayout, which reads them.
	 */
	AdminProxyPanel(MoAccess moAccess, boolean isRightReadOnly, DateProvider dateProvider) {
		this.dateProvider = dateProvider;
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		this.instrSrcSelectionHandler = new MoSelectionHandler();
		this.proxySelectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();
		// loadData must run before createLayout, because the factories and combos read moSet.
		loadData();
		createLayout();
	}

	/**
	 * Builds the criteria panel across the top and a vertical split of the instrument and proxy
	 * tables below, then sets the default date and loads the first data.
	 */
	protected void createLayout() {
		// Two factories: editorFactory follows the read-only right, while fullAccessFactory keeps
		// filter and navigation controls usable even for read-only users.
		editorFactory = new JMoEditorFactory(moSet, instrSrcSelectionHandler, moAccess.getDescriptionHandler(),
				isRightReadOnly);
		fullAccessFactory = new JMoEditorFactory(moSet, instrSrcSelectionHandler, moAccess.getDescriptionHandler(),
				false);
		// The criteria row spans two columns with no vertical weight, so the split below receives
		// all extra height.
		add(createSelectionPanel(), new GridBagConstraints(0, 0, 2, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// The instrument pane is built first; it creates instrTable, txtProxiesFrom and
		// filterInstrTableBtn, which the View button and the later load read.
		split.add(createInstrumentsTablePanel(), "top");
		split.add(createProxiesTablePanel(), "bottom");
		// A resize weight of 0.5 shares extra height equally between the two tables.
		split.setResizeWeight(0.5);
		split.setOneTouchExpandable(true);
		split.setContinuousLayout(true);
		add(split, new GridBagConstraints(0, 1, 1, 2, 1, 2,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		// Runs last, because it loads data and selects the first instrument row, which needs both
		// tables, the buttons and the selection listeners in place.
		initPanelWithCurrentDate();
	}

	/**
	 * Lays out the criteria: date and portfolio on the first row, the undecomposed checkbox with
	 * its begin date below, and the Clear and View buttons at the bottom right.
	 */
	private JPanel createSelectionPanel() {
		final JButton viewButton = createViewButton();

		final JPanel buttonPanel = GUIGridPanelBuilder.init()
				.add(createClearButton())
				.add(viewButton)
				.getFilledPanel();

		// The View button is created before the date filter so the date listener can toggle it.
		createDateFilter(viewButton);
		final JPanel filterPanel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("proxy.display.date"), dateFilter)
				.add(descriptionHandler.getName(PortfolioType.INSTANCE), createPortfolioCombo())
				.getPanel();

		createMinUndecomposedFilter();
		createUndecomposedInstrCheckbox();
		final JPanel decomposedPanel = GUIGridPanelBuilder.init()
				.add(withUndecomposedInstrChk)
				.add(dateUndecomposedFilter)
				.getPanel();

		final JPanel selectionPanel = new JPanel(new GridBagLayout());
		selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Criterion")));

		selectionPanel.add(filterPanel,
				new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		selectionPanel.add(decomposedPanel,
				new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		selectionPanel.add(buttonPanel,
				new GridBagConstraints(1, 2, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		return selectionPanel;
	}

	/**
	 * Creates the begin date for undecomposed instruments in moSet's locale, disabled until the
	 * checkbox is ticked.
	 */
	private void createMinUndecomposedFilter() {
		final Locale locale = moSet.getCurrentLocale();
		dateUndecomposedFilter = new GUIDateComboBox(locale);
		dateUndecomposedFilter.setName(DATE_UNDECOMPOSED_NAME);
		dateUndecomposedFilter.setEnabled(false);
	}

	/**
	 * Builds the proxy table for the selected source instrument: each proxy's id and date, plus
	 * code, name and currency of the instrument it points to, found in moSet by INSTR_PROXY_ID.
	 * With no instrument selected the filter hides every row.
	 */
	private JPanel createProxiesTablePanel() {
		final MoStringifier currencyStringifier = descriptionHandler.getStringifier(InstrumentType.CURRENCY_ID);
		proxiesTable = JMoTableBuilder.init(InstrProxyType.INSTANCE, moSet, proxySelectionHandler,
				descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
				.sortOnNextColumn()
				.addColumn(InstrProxyType.ID)
				.addColumn(InstrProxyType.DATE)
				.addColumn(descriptionHandler.getName(ATTRInstrumentType.CODE),
						(MoStringifier) (proxyMo, moSet) ->
								getInstrumentProxyCharac(proxyMo, InstrumentType.INTERNAL_CODE))
				.addColumn(descriptionHandler.getName(ATTRInstrumentType.NAME),
						(MoStringifier) (proxyMo, moSet) ->
								getInstrumentProxyCharac(proxyMo, InstrumentType.NAME))
				.addColumn(descriptionHandler.getName(ATTRInstrumentType.CURRENCY_ID),
						(MoStringifier) (proxyMo, moSet) ->
								getInstrumentProxyCharac(proxyMo, currencyStringifier))
				.setFilter((MoFilter) proxyMo -> {
					if (proxyMo == null) return false;
					ManagedObject attrInstrMo = instrSrcSelectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE);
					if (attrInstrMo == null) {
						return false;
					}
					// Membership is checked against the proxies in moSet whose INSTR_SOURCE_ID
					// equals the selected instrument's ID; contains relies on ManagedObject
					// equality.
					return getAllProxies(attrInstrMo).contains(proxyMo);
				})
				.getTable();
		// The popup entry that opens the proxy's instrument is enabled only while a proxy is
		// selected.
		proxySelectionHandler.addListener(InstrProxyType.INSTANCE,
				(MoSingleSelectionListener) mo -> proxyOpenInstrumentAction.setEnabled(mo != null));


		// Every column first gets 110 pixels, then the id column is narrowed to 100.
		final TableColumnModel columnModel = proxiesTable.getColumnModel();
		for (Enumeration enums = columnModel.getColumns(); enums.hasMoreElements(); ) {
			TableColumn col = (TableColumn) enums.nextElement();
			col.setPreferredWidth(110);
		}
		columnModel.getColumn(0).setPreferredWidth(100);

		JMoPopupMenu popupMenu = new JMoPopupMenu();
		popupMenu.add(getOrCreateOpenInstrActionForProxy());
		proxiesTable.setPopupMenu(popupMenu);

		proxiesPanel = new JPanel(new GridBagLayout());
		proxiesPanel.add(new JScrollPane(proxiesTable),
				new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		// Edit and Remove sit to the right of the table, stacked in rows 0 and 1.
		proxiesPanel.add(createEditProxyButton(),
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		proxiesPanel.add(createDeleteProxyButton(),
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		proxiesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Proxies.associated")));
		return proxiesPanel;
	}

	/**
	 * Creates the action once. Its supplier reads the proxy selection each time the action runs
	 * and returns that proxy's INSTR_PROXY_ID, or null when nothing is selected.
	 */
	private OpenInstrumentAction getOrCreateOpenInstrActionForProxy() {
		if (proxyOpenInstrumentAction == null) {
			proxyOpenInstrumentAction = new OpenInstrumentAction(moAccess, () -> {
				final ManagedObject proxyMo = proxySelectionHandler.getLastSelectedMo(InstrProxyType.INSTANCE);
				if (proxyMo == null) {
					return null;
				}
				return proxyMo.get(InstrProxyType.INSTR_PROXY_ID);
			});
			proxyOpenInstrumentAction.setEnabled(false);
		}
		return proxyOpenInstrumentAction;
	}

	/**
	 * Same pattern as the proxy action, but the supplier returns the selected source instrument's
	 * own ID, or null without a selection.
	 */
	private OpenInstrumentAction getOrCreateOpenInstrActionForAttrInstr() {
		if (attrInstrOpenInstrumentAction == null) {
			attrInstrOpenInstrumentAction = new OpenInstrumentAction(moAccess, () -> {
				final ManagedObject attrInstrMo = instrSrcSelectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE);
				if (attrInstrMo == null) {
					return null;
				}
				return attrInstrMo.get(ATTRInstrumentType.ID);
			});
			attrInstrOpenInstrumentAction.setEnabled(false);
		}
		return attrInstrOpenInstrumentAction;
	}

	/**
	 * Builds the source instrument table with the proxies-from field, the Filter and New buttons,
	 * and the popup. Rows with no proxy are styled by createProxyTableRenderer, and the filter
	 * hides rows by the age of their newest proxy.
	 */
	private JPanel createInstrumentsTablePanel() {
		final RendererParameters rendererParams = createProxyTableRenderer();
		final JPanel filterPanel = createFilterPanel();
		// One instance serves as both the days column's text stringifier and its sort-key
		// provider.
		final AffectedDaysStringifier nbDaysStringifier = new AffectedDaysStringifier();

		instrTable = JMoTableBuilder.init(ATTRInstrumentType.INSTANCE, moSet, instrSrcSelectionHandler,
				descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
				.sortOnNextColumn()
				.addColorColumn(descriptionHandler.getName(ATTRInstrumentType.ID),
						ProxyUtils.getAttrInstrumentIdStringifier(), rendererParams)
				.addColorColumn(ATTRInstrumentType.CODE, rendererParams)
				.addColorColumn(ATTRInstrumentType.NAME, rendererParams)
				.addColorColumn(ATTRInstrumentType.CURRENCY_ID, rendererParams)
				.addColorColumn(ATRResource.getString("proxy.nbDays"), nbDaysStringifier, nbDaysStringifier,
						rendererParams)
				.setFilter(attrInstrMo -> {
					// Read on every row evaluation, so a changed value applies at the next
					// refresh, such as the one the Filter button runs.
					final double proxiedSinceNDays = txtProxiesFrom.getValue();
					// An empty numeric field gives NaN, which disables the day filter;
					// clearSelectionFromCriteria sets the text to "" to get this.
					if (Double.isNaN(proxiedSinceNDays)) {
						return true;
					}
					// An instrument with no proxy always passes this filter, so the "proxies from"
					// threshold only hides instruments whose latest proxy is too recent.
					ManagedObject mostRecentProxy = getMostRecentProxy(getAllProxies(attrInstrMo));
					if (mostRecentProxy == null) {
						return true;
					}
					// For example, with a threshold of 10, an instrument whose newest proxy is 15
					// days old is kept, and one whose newest proxy is 5 days old is hidden.
					final Date proxyDate = mostRecentProxy.get(InstrProxyType.DATE);
					// Days are counted up to the wall clock here, not through dateProvider, so
					// this filter and the days column can disagree when a different provider is
					// injected.
					int nbDays = DateUtils.daysBetween(proxyDate, new Date());
					// A proxy dated in the future counts as 0 days old, so it passes only when the
					// threshold is 0 or less. For example, a threshold of 0 keeps it, and a
					// threshold of 1 hides it.
					if (nbDays < 0) {
						nbDays = 0;
					}
					// The threshold is a double, so 30 days against a value of 29.5 passes, and
					// against 30.5 it does not.
					return nbDays >= proxiedSinceNDays;
				})
				.getTable();

		// Every column first gets 110 pixels, then the coloured id column is narrowed to 40.
		final TableColumnModel columnModel = instrTable.getColumnModel();
		for (Enumeration enums = columnModel.getColumns(); enums.hasMoreElements(); ) {
			final TableColumn col = (TableColumn) enums.nextElement();
			col.setPreferredWidth(110);
		}
		columnModel.getColumn(0).setPreferredWidth(40);
		final JPanel instrPanel = new JPanel(new GridBagLayout());
		// The proxies-from field and Filter button share row 0; the table fills rows 1 and 2 with
		// New to its right.
		instrPanel.add(filterPanel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
						new Insets(0, 5, 5, 5), 0, 0));
		instrPanel.add(createFilterButton(),
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		instrPanel.add(new JScrollPane(instrTable),
				new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		instrPanel.add(createAddProxyButton(),
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		instrPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Instuments.Criteria")));

		// Each change of the instrument selection refreshes the proxy table and retitles its
		// border with the instrument name, or with the plain title when the selection is cleared.
		instrSrcSelectionHandler.addListener(ATTRInstrumentType.INSTANCE,
				(MoSingleSelectionListener) attrInstrMo -> {
					// proxiesPanel and proxiesTable are created before this listener fires,
					// because the top pane is built first but the listener only runs on a later
					// selection.
					attrInstrOpenInstrumentAction.setEnabled(attrInstrMo != null);
					proxiesTable.refresh();
					String title = ATRResource.getString("Proxies.associated");
					if (attrInstrMo != null) {
						title = ATRResource.getString("Proxies.associated-for") + " ["
								+ attrInstrMo.get(ATTRInstrumentType.NAME) + "]";
					}
					proxiesPanel.setBorder(BorderFactory.createTitledBorder(title));
				});

		JMoPopupMenu popupMenu = new JMoPopupMenu();
		popupMenu.add(getOrCreateOpenInstrActionForAttrInstr());
		instrTable.setPopupMenu(popupMenu);

		return instrPanel;
	}

	/**
	 * Builds a per-row style: instruments with at least one proxy in moSet use the default
	 * Style.NULL, and those with none use one shared ProxyStyle.
	 */
	private RendererParameters createProxyTableRenderer() {
		final ProxyStyle notProxiedStyle = new ProxyStyle();
		return attrInstrMo -> {
			if (!getAllProxies(attrInstrMo).isEmpty()) {
				return Style.NULL;
			}
			return notProxiedStyle;
		};
	}

	/**
	 * The field comes from fullAccessFactory, so it stays editable for read-only users.
	 */
	private JPanel createFilterPanel() {
		txtProxiesFrom = fullAccessFactory.getGUINumericField(40);
		txtProxiesFrom.setName("txtProxiesFrom");
		return GUIGridPanelBuilder.init()
				.add(ATRResource.getString("proxies.from"), txtProxiesFrom)
				.getPanel();
	}

	/**
	 * Filter only re-runs the instrument table filter against the rows already in moSet and issues
	 * no query; it starts disabled until a load leaves rows in the table.
	 */
	private JButton createFilterButton() {
		final CustomAbstractAction label = new CustomAbstractAction(ActionInfoBuilder.init()
				.withLabel(ATRResource.getString("proxy.filter-button")).get()) {

			@Override
			public void actionPerformed() {
				instrTable.refresh();
			}
		};

		filterInstrTableBtn = fullAccessFactory.getJButton(JButtonBuilder.init().withAbstractAction(label));
		filterInstrTableBtn.setName("filterInstrTableBtn");
		filterInstrTableBtn.setEnabled(false);
		return filterInstrTableBtn;
	}

	private ManagedObject getMostRecentProxy(List<ManagedObject> proxies) {
		if (proxies.isEmpty()) {
			return null;
		}
		// Sorts the caller's list in place, newest DATE first, and returns its head; an empty list
		// gives null. A proxy with a null DATE would make compareTo throw.
		proxies.sort((mo1, mo2) -> {
			final Date date1 = mo1.get(InstrProxyType.DATE);
			final Date date2 = mo2.get(InstrProxyType.DATE);
			// Comparing date2 with date1 sorts in descending order, so index 0 holds the latest
			// date; for proxies dated day 1 and day 5, the day 5 proxy comes first.
			return date2.compareTo(date1);
		});
		return proxies.get(0);
	}

	/**
	 * Built from fullAccessFactory, so read-only users can still change the undecomposed option.
	 */
	private void createUndecomposedInstrCheckbox() {
		withUndecomposedInstrChk = fullAccessFactory.getJCheckBox(ATRResource.getString("proxy.undecomposedInstr"));
		withUndecomposedInstrChk.setName(UNDECOMPODED_INSTR);
		// The undecomposed begin date can be edited only while the checkbox is ticked.
		withUndecomposedInstrChk.addActionListener(e -> dateUndecomposedFilter.setEnabled(withUndecomposedInstrChk.isSelected()));
	}

	/**
	 * View reloads all date-dependent data for the current criteria and then enables Filter only
	 * if the instrument table has rows.
	 */
	private JButton createViewButton() {
		final CustomAbstractAction label = new CustomAbstractAction(ActionInfoBuilder.init()
				.withLabel(ATRResource.getString("button.View"))
				.withIcon(IconsResource.getImageIcon("preview.icon"))
				.get()) {

			@Override
			public void actionPerformed() {
				// Requests a JVM garbage collection, which the runtime may ignore, before the
				// reload replaces the previous rows.
				System.gc();
				loadAttrInstrSourceAndProxies();
				// Recomputed after the load returns, whether it succeeded or failed.
				filterInstrTableBtn.setEnabled(instrTable.getRowCount() > 0);
			}
		};

		JButton button = fullAccessFactory.getJButton(JButtonBuilder.init().withAbstractAction(label));
		// Enabled only once a date is chosen, through the listener in createDateFilter.
		// initPanelWithCurrentDate sets a date at startup.
		button.setEnabled(false);
		button.setName("view");
		return button;
	}

	/**
	 * Clear resets every criterion, empties the instrument rows and disables Filter until the next
	 * View.
	 */
	private JButton createClearButton() {
		final CustomAbstractAction label = new CustomAbstractAction(ActionInfoBuilder.init()
				.withLabel(ATRResource.getString("Clear"))
				.withIcon(IconsResource.getImageIcon("clear.icon"))
				.get()) {

			@Override
			public void actionPerformed() {
				clearSelectionFromCriteria();
				filterInstrTableBtn.setEnabled(false);
			}
		};
		JButton button = fullAccessFactory.getJButton(JButtonBuilder.init().withAbstractAction(label));
		button.setName("clear");
		button.setEnabled(true);
		return button;
	}

	/**
	 * New comes from editorFactory, so it follows the read-only right; the panel is passed in as
	 * the parent of its warning dialog.
	 */
	private JButton createAddProxyButton() {
		final CreateProxyAction label = new CreateProxyAction(this);
		final JButton createProxyBtn = editorFactory.getJButton((JButtonBuilder.init().withAbstractAction(label)));
		createProxyBtn.setName("addProxy");
		return createProxyBtn;
	}

	/**
	 * Edit is a JMoFrameButton tied to the proxy selection; its access comes from the action's own
	 * INSTRUMENT_PROXY right rather than from editorFactory.
	 */
	private JMoFrameButton createEditProxyButton() {
		final EditProxyAction action = new EditProxyAction();
		final JMoFrameButton jMoFrameButton = new JMoFrameButton(action, InstrProxyType.INSTANCE,
				proxySelectionHandler);
		jMoFrameButton.setName("editProxy");
		return jMoFrameButton;
	}

	/**
	 * Remove comes from editorFactory for InstrProxyType, is bound to the proxy selection and runs
	 * DeleteProxyMoFunctor.
	 */
	private JMoButton createDeleteProxyButton() {
		return editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(InstrProxyType.INSTANCE)
				.withIcon(IconsResource.getImageIcon("button-delete"))
				.withLabel(ATRResource.getString("button.Remove"))
				.withSelectionHandler(proxySelectionHandler)
				.withActionFunctor(new DeleteProxyMoFunctor(this))
				.withName("deleteProxy"));
	}

	/**
	 * Creates the main date combo in moSet's locale; the View button passed in is toggled by its
	 * listener.
	 */
	private void createDateFilter(JButton viewButton) {
		final Locale locale = moSet.getCurrentLocale();
		dateFilter = new GUIDateComboBox(locale);
		dateFilter.setName(DATE_FILTER_NAME);

		// Enabling follows the date: clearing the date disables View.
		dateFilter.addActionListener(e -> viewButton.setEnabled(dateFilter.getDate() != null));
	}

	/**
	 * Resets every criterion to empty and enables each control again; the undecomposed begin date
	 * goes back to disabled to match the unticked checkbox.
	 */
	private void clearSelectionFromCriteria() {
		dateFilter.setDate(null);
		dateFilter.setEnabled(true);

		ptfCombo.setSelectedItem(null);
		ptfCombo.setEnabled(true);

		withUndecomposedInstrChk.setSelected(false);
		dateUndecomposedFilter.setEnabled(false);
		dateUndecomposedFilter.setDate(null);
		txtProxiesFrom.setText("");
		txtProxiesFrom.setEnabled(true);
		// Clearing the criteria empties the instrument types but keeps the proxies, portfolios and
		// currencies already loaded.
		moSet.reset(new ObjectType[]{ATTRInstrumentType.INSTANCE, InstrumentType.INSTANCE}, Collections.emptyList());
	}

	/**
	 * Builds the portfolio combo from fullAccessFactory and the instrument selection handler, and
	 * keeps it in ptfCombo for loadSourceInstruments and Clear.
	 */
	private PortfolioPanel createPortfolioCombo() {
		final PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(fullAccessFactory)
				.get(moAccess, instrSrcSelectionHandler);
		ptfCombo = portfolioPanel.getCombo();
		ptfCombo.setPreferredSize(new Dimension(250, 20));
		return portfolioPanel;
	}

	/**
	 * Called by the constructor. Fills moSet with portfolios matching the standard attribution
	 * constraint, loading only name and code, every proxy with all fields, and currencies with
	 * their language rows from the cache. Both queries go through one runQueries call.
	 */
	@Override
	protected void loadData() {
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.runQueries(
						moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribStandardConstraint())
								.select(PortfolioType.NAME)
								.select(PortfolioType.CODE),
						moAccess.startQuery(InstrProxyType.INSTANCE).selectAll()))
				.addAll(moAccess.getFromCache(TCurrencyType.INSTANCE,
						TCurrencyLgType.INSTANCE))
				.getMoSet();
	}

	/**
	 * Replaces the date-dependent content of moSet in a fixed order: clear both selections, empty
	 * the three types, run all queries, then reset each type with its results. The busy state is
	 * always turned off in finally.
	 */
	private void loadAttrInstrSourceAndProxies() {
		try {
			GUIUtils.busyOn(this);
			// Clearing the selections first keeps them from pointing at rows that the resets below
			// remove.
			instrSrcSelectionHandler.clearSelection(ATTRInstrumentType.INSTANCE);
			proxySelectionHandler.clearSelection(InstrProxyType.INSTANCE);
			// The three types are cleared before the queries run, so if a query throws, the tables
			// stay empty rather than showing data from the previous date. The error is logged and
			// shown to the user.
			moSet.reset(new ObjectType[]{InstrProxyType.INSTANCE, ATTRInstrumentType.INSTANCE, InstrumentType.INSTANCE},
					Collections.emptyList());

			// loadSourceInstruments(true) restricts the list to proxied sources. CreateProxyAction
			// instead passes false, so that it can offer any source instrument.
			List<ManagedObject> allAttrInstrSrcMos = ProxyUtils.unique(loadSourceInstruments(true));
			// All proxies are reloaded, not only those of the listed instruments, because
			// getAllProxies and the proxy table filter search the whole proxy set.
			List<ManagedObject> allProxies = moAccess.runQueries(moAccess.startQuery(InstrProxyType.INSTANCE).selectAll());
			// Loads the instruments that some proxy's INSTR_PROXY_ID refers to, without
			// duplicates; they supply code, name, currency and maturity for the proxy rows and the
			// days column.
			List<ManagedObject> instrForAllProxies = ProxyUtils.unique(loadDrimInstruments(moAccess,
					Constraints.equal(InstrProxyType.INSTR_PROXY_ID, InstrumentType.ID)));
			// With no date chosen, today is used for the typogen validity check below.
			final java.util.Date selectedDate = getSelectedDateForRequest();

			// Only first-call-date rows valid at the selected date are loaded;
			// AffectedDaysStringifier later reads them from moSet to compute the maturity.
			List<ManagedObject> proxyTypogenMos = moAccess.runQueries(moAccess.startQuery(AttrInstrumentTypogenType.INSTANCE,
					Constraints.and(Constraints.equal(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId()),
							Constraints.validAtDate(AttrInstrumentTypogenType.BEGIN_DATE, AttrInstrumentTypogenType.END_DATE, selectedDate),
							Constraints.equal(AttrInstrumentTypogenType.ATINS_ID, InstrProxyType.INSTR_PROXY_ID)))
					.selectAll());

			// Each type is reset on its own with its own list, after every query has succeeded.
			moSet.reset(new ObjectType[]{InstrProxyType.INSTANCE}, allProxies);
			moSet.reset(new ObjectType[]{InstrumentType.INSTANCE}, instrForAllProxies);
			moSet.reset(new ObjectType[]{ATTRInstrumentType.INSTANCE}, allAttrInstrSrcMos);
			moSet.reset(new ObjectType[]{AttrInstrumentTypogenType.INSTANCE}, proxyTypogenMos);
			// This runs after the reset, so the filter button is enabled only when the newly
			// loaded instruments give at least one row.
			filterInstrTableBtn.setEnabled(instrTable.getRowCount() > 0);
		} catch (Exception e) {
			LOG.error(e);
			filterInstrTableBtn.setEnabled(false);
			ExceptionDialog.showException(e);
		} finally {
			GUIUtils.busyOff(this);
		}
	}

	/**
	 * Gathers the current criteria and delegates to ProxyUtils.loadSourceAttrInstruments. The
	 * undecomposed begin date is passed even when the checkbox is unticked, together with the
	 * flag.
	 */
	private List<ManagedObject> loadSourceInstruments(boolean onlyProxies) {
		final Date selectedDate = getSelectedDateForRequest();
		final ManagedObject selectedPtf = ptfCombo.getSelectedItem();
		final Date beginDate = dateUndecomposedFilter.getDate();
		final boolean withUndecomposedInstr = withUndecomposedInstrChk.isSelected();
		return ProxyUtils.loadSourceAttrInstruments(moAccess, selectedDate, selectedPtf,
				withUndecomposedInstr, beginDate, onlyProxies);
	}

	/**
	 * When no date is selected, the current date is used.
	 */
	private java.util.Date getSelectedDateForRequest() {
		Date selectedDate = dateFilter.getDate();
		if (selectedDate != null) {
			return selectedDate;
		}
		return new Date();
	}

	private void initPanelWithCurrentDate() {
		// The panel opens on the end of the previous month and loads at once, so it never starts
		// empty.
		dateFilter.setDate(DateUtils.getPreviousEndMonth(new Date()));
		loadAttrInstrSourceAndProxies();
		// Selects the first instrument row so that the proxy table starts on that instrument's
		// proxies.
		TableUtils.selectFirstLine(instrTable);
	}

	@Override
	public boolean isModified() {
		return moSet.containsChanges();
	}

	@Override
	public boolean commit() {
		return true;
	}

	/**
	 * A null instrument gives an empty list. The returned list comes from moSet, and
	 * getMostRecentProxy sorts it in place.
	 */
	private List<ManagedObject> getAllProxies(ManagedObject attrInstrMo) {
		if (attrInstrMo == null) {
			return Collections.emptyList();
		}
		// Integer ids are compared by value through equals, so proxies and instruments loaded by
		// separate queries still match.
		final Integer instrSourceId = attrInstrMo.get(ATTRInstrumentType.ID);
		return moSet.getAll(InstrProxyType.INSTANCE,
				(MoFilter) proxyMo -> proxyMo.get(InstrProxyType.INSTR_SOURCE_ID).equals(instrSourceId));
	}

	/**
	 * Reload and select the two last selected MOs
	 */
	public void reloadInstrProxies() {
		ManagedObject currentInstrMo = null;
		// Column 0 holds the row's ManagedObject; the same is assumed for proxiesTable below.
		if (instrTable.getSelectedRow() > -1) {
			currentInstrMo = (ManagedObject) instrTable.getValueAt(instrTable.getSelectedRow(), 0);
		}
		ManagedObject currentProxyMo = null;
		if (proxiesTable.getSelectedRow() > -1) {
			currentProxyMo = (ManagedObject) proxiesTable.getValueAt(proxiesTable.getSelectedRow(), 0);
		}

		loadAttrInstrSourceAndProxies();

		if (currentInstrMo != null) {
			// The instrument is selected before the proxy, because its listener refreshes the
			// proxy table in which the proxy selection is made.
			instrSrcSelectionHandler.select(currentInstrMo);
		}
		if (currentProxyMo != null) {
			proxySelectionHandler.select(currentProxyMo);
		}
	}

	/**
	 * Resolves the proxy's target instrument in moSet and reads one string field; gives an empty
	 * string when the proxy or the instrument is missing.
	 */
	private String getInstrumentProxyCharac(ManagedObject proxyMo, StringField field) {
		if (proxyMo == null) {
			return "";
		}
		final ManagedObject drimInstrMo = findInstrument(proxyMo.get(InstrProxyType.INSTR_PROXY_ID));
		if (drimInstrMo == null) {
			return "";
		}
		return drimInstrMo.get(field);
	}

	/**
	 * Same lookup as the StringField overload, but formats the instrument through a stringifier,
	 * which the currency column uses.
	 */
	private String getInstrumentProxyCharac(ManagedObject proxyMo, MoStringifier stringifier) {
		if (proxyMo == null) {
			return "";
		}
		final ManagedObject drimInstrMo = findInstrument(proxyMo.get(InstrProxyType.INSTR_PROXY_ID));
		if (drimInstrMo == null) {
			return "";
		}
		return stringifier.toString(drimInstrMo, moSet);
	}

	/**
	 * Looks up by a single InstrumentType key; callers treat a null result as an instrument that
	 * was not loaded.
	 */
	private ManagedObject findInstrument(Integer instrProxyId) {
		return moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrProxyId));
	}

	/**
	 * Drives the days column: the text shows the days since the newest proxy, plus a note once
	 * maturity is reached, and the sort key is the raw day count.
	 */
	private class AffectedDaysStringifier implements MoStringifier, MoComparableProvider {

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			// An instrument without any proxy shows the undecomposed label.
			final ManagedObject mostRecentProxy = getCurrentProxy(mo);
			if (mostRecentProxy == null) {
				return ATRResource.getString("proxy.undecomposed");
			}
			final Date proxyDate = mostRecentProxy.get(InstrProxyType.DATE);
			final Date today = getDate();
			final int nbDays = DateUtils.daysBetween(proxyDate, today);
			// A newest proxy dated after today shows "-" instead of a negative count.
			if (nbDays < 0) {
				return "-";
			}
			// For example, a newest proxy dated 12 days before today, whose maturity has already
			// passed, gives "12" followed by a space and the maturity-reached text.
			final StringBuilder buffer = new StringBuilder().append(nbDays);

			final Date maturityDate = getProxyMaturityDate(mostRecentProxy, moSet);
			// The maturity has been reached on the maturity day itself, because !before also
			// includes an equal date.
			if (maturityDate != null && !today.before(maturityDate)) {
				buffer.append(' ').append(ATRResource.getString("proxy.maturityReached"));
				return buffer.toString();
			}

			return buffer.toString();
		}

		private Date getDate() {
			return dateProvider.get();
		}

		/**
		 * The first-call date from the typogen rows takes precedence; the instrument's
		 * MATURITY_DATE is used only when there is no such row or its date is null.
		 */
		private Date getProxyMaturityDate(ManagedObject mostRecentProxy, ReadOnlyMoSet moSet) {
			final Integer instrProxyId = mostRecentProxy.get(InstrProxyType.INSTR_PROXY_ID);
			if (instrProxyId == null) {
				return null;
			}
			final ManagedObject instrProxy = findInstrument(instrProxyId);
			if (instrProxy == null) {
				return null;
			}
			// Only typogen rows loaded for the last selected date are in moSet, so the first-call
			// date found depends on the last load; getFirstOrNull takes whichever matching row
			// comes first.
			final MoList instrumentTypogenMos = moSet.getAll(AttrInstrumentTypogenType.INSTANCE,
					new AndFilter(new MoFilter[]{
							new MoFieldFilter(AttrInstrumentTypogenType.ATINS_ID, instrProxyId),
							new MoFieldFilter(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId())}));
			final ManagedObject instrumentTypogenMo = instrumentTypogenMos.getFirstOrNull();
			if (instrumentTypogenMo != null) {
				final Date firstCallDate = instrumentTypogenMo.get(AttrInstrumentTypogenType.DATE_VALUE);
				if (firstCallDate != null) {
					return firstCallDate;
				}
			}
			return instrProxy.get(InstrumentType.MATURITY_DATE);
		}

		private ManagedObject getCurrentProxy(ManagedObject mo) {
			return getMostRecentProxy(getAllProxies(mo));
		}

		/**
		 * The sort key is the signed day count, so future-dated proxies sort below zero while
		 * their text shows "-"; instruments without a proxy give null.
		 */
		@Override
		public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
			final ManagedObject mostRecentProxy = getCurrentProxy(mo);
			if (mostRecentProxy == null) {
				return null;
			}
			final Date proxyDate = mostRecentProxy.get(InstrProxyType.DATE);
			final Date today = getDate();
			return DateUtils.daysBetween(proxyDate, today);
		}
	}

	/**
	 * New loads every source instrument for the criteria, not only proxied ones, and opens a
	 * creation frame on a separate MoSet holding those instruments and the current proxies.
	 */
	private class CreateProxyAction extends CustomAbstractAction {
		private final JPanel parentPanel;

		private CreateProxyAction(JPanel panel) {
			this.parentPanel = panel;
			putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("button-new"));
			putValue(AbstractAction.NAME, ATRResource.getString("button.New") + "...");
		}

		@Override
		public void actionPerformed() {
			List<ManagedObject> allAttrInstrSrcMos = loadSourceInstruments(false);
			if (allAttrInstrSrcMos.isEmpty()) {
				JOptionPane.showMessageDialog(parentPanel,
						ATRResource.getString("proxy.noInstr-forSelectedPtf"),
						ATRResource.getString("answer.message.title"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			final MoSet sourceMoSet = MoSetBuilder.init().addAll(allAttrInstrSrcMos)
					.addAll(moSet.getAll(InstrProxyType.INSTANCE)).getMoSet();

			// Preselects the currently selected source instrument, or passes null when none is
			// selected.
			final Integer srcInstrId = getSelectedInstrumentId();
			// The request date falls back to today when the date combo is empty.
			FrameManager.open(ProxyFrameCreationType.frameMo(moAccess, sourceMoSet, srcInstrId, getSelectedDateForRequest()));
		}

		private Integer getSelectedInstrumentId() {
			final ManagedObject srcInstr = instrSrcSelectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE);
			if (srcInstr == null) {
				return null;
			}
			return srcInstr.get(ATTRInstrumentType.ID);
		}
	}

	/**
	 * Deletes one proxy after confirmation; the question changes when the proxy is already used in
	 * fixed-income attribution.
	 */
	private class DeleteProxyMoFunctor implements MoFunctor {
		private final AdminProxyPanel adminProxyPanel;

		private DeleteProxyMoFunctor(AdminProxyPanel adminProxyPanel) {
			this.adminProxyPanel = adminProxyPanel;
		}

		@Override
		public void accept(ManagedObject proxyMo) {
			if (!askForDeletion(getMessage(proxyMo))) {
				return;
			}
			// When the proxy being deleted is the last row shown, its source instrument is removed
			// from the instrument table first, because it no longer has a proxy under the current
			// "proxies only" load.
			if (proxiesTable.getRowCount() == 1) {
				ManagedObject attrInstrSrcMo = instrSrcSelectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE);
				List<ManagedObject> allAttrInstrMos = moSet.getAll(ATTRInstrumentType.INSTANCE);
				// With no selected instrument, remove(null) finds nothing, so the reset keeps
				// every instrument.
				allAttrInstrMos.remove(attrInstrSrcMo);
				moSet.reset(new ObjectType[]{ATTRInstrumentType.INSTANCE}, allAttrInstrMos);
				instrTable.refresh();
			}
			// The delete is applied to the shared moSet and committed at once, so commit() has
			// nothing left to do and always returns true.
			moSet.delete(proxyMo.getKey());
			moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
		}

		private String getMessage(ManagedObject proxyMo) {
			// The usage check runs before the dialog, so the warning is shown before the user
			// decides.
			final boolean isAlreadyUsed = ProxyUtils.isAlreadyUsedInFixedIncomeAttribution(proxyMo, moAccess);
			if (isAlreadyUsed) {
				return ATRResource.getString("proxy.alreadyUsed")
						+ "\n"
						+ ATRResource.getString("do.you.really.want.to.delete.it");
			}
			return ATRResource.getString("proxy.askForDeletion");
		}

		private boolean askForDeletion(String message) {
			final int ret = JOptionPane.showConfirmDialog(adminProxyPanel,
					message,
					ATRResource.getString("answer.message.title"),
					JOptionPane.YES_NO_OPTION);
			// Closing the dialog counts as No, because only YES_OPTION confirms the deletion.
			return JOptionPane.YES_OPTION == ret;
		}
	}

	/**
	 * Loads the instruments matching the constraint with only the fields that the proxy columns
	 * and the maturity lookup read; the moAccess parameter shadows the field.
	 */
	private List<ManagedObject> loadDrimInstruments(MoAccess moAccess, Constraint constraint) {
		return moAccess.runQueries(moAccess.startQuery(InstrumentType.INSTANCE, constraint)
				.select(InstrumentType.ID)
				.select(InstrumentType.NAME)
				.select(InstrumentType.INTERNAL_CODE)
				.select(InstrumentType.CURRENCY_ID)
				.select(InstrumentType.MATURITY_DATE));
	}


	/**
	 * Edit opens an edition frame for the selected proxy on a MoSet holding the selected source
	 * instrument and all current proxies.
	 */
	private class EditProxyAction extends MoOpenFrameAction {

		private EditProxyAction() {
			final String edit = ATRResource.getString("button.Edit") + "...";
			putValue(AbstractAction.NAME, edit);
			putValue(AbstractAction.SHORT_DESCRIPTION, edit);
			putValue(AbstractAction.LONG_DESCRIPTION, edit);
			putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
			// Limits the action to users who have the INSTRUMENT_PROXY tech right.
			changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
					.accessible(TechUnitRightType.INSTRUMENT_PROXY));
		}

		@Override
		public void actionPerformed() {
			final ManagedObject instrSrcMo = instrSrcSelectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE);
			final ManagedObject proxyMo = proxySelectionHandler.getLastSelectedMo(InstrProxyType.INSTANCE);
			Date selectedDate = getSelectedDateForRequest();

			// This assumes both an instrument and a proxy are selected; with neither selected, the
			// get and getKey calls would throw.
			MoSet sourceMoSet = MoSetBuilder.init().add(instrSrcMo)
					.addAll(moSet.getAll(InstrProxyType.INSTANCE)).getMoSet();
			FrameManager.open(ProxyFrameEditionType.frameMo(moAccess, sourceMoSet,
					instrSrcMo.get(ATTRInstrumentType.ID), selectedDate, proxyMo.getKey()));
		}
	}

	/**
	 * Style for instruments without any proxy: bold blue text, a gray selected background, no
	 * background or border override, and fully filled cells.
	 */
	private static class ProxyStyle implements Style {
		public Color getForegroundColor(boolean selected) {
			return Color.BLUE;
		}

		public Color getBackgroundColor() {
			return null;
		}

		public int getFontStyle() {
			return Font.BOLD;
		}

		public Color getSelectedBackgroundColor() {
			return Color.GRAY;
		}

		public Border getCellSelectionBorder() {
			return null;
		}

		public boolean isFullyFilled() {
			return true;
		}
	}

	/**
	 * Supplies "today" to the days column, so that a different clock can be passed through the
	 * package-private constructor.
	 */
	interface DateProvider extends Supplier<Date> {
		/**
		 * Each call returns a new Date, the current time.
		 */
		DateProvider DEFAULT = Date::new;
	}

}
