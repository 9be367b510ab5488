/*
 * Lets the user pick a KIID proxy for one share: none, another share, a benchmark or an index,
 * each chosen with a radio button and its own combo. The constructor loads benchmarks, indexes and
 * live shares into a private MoSet, builds the layout, registers listeners and then restores the
 * share's stored proxy from the external set. Listeners on this panel's own selection handler
 * record the chosen type id and entity id in two shared fields. commit writes those fields onto
 * the share in the external set and adds the chosen entity to moSetForKIIDProxy.
 */
package com.brabetor.attrib.client.panels.portfolio.kiid;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.index.IndexComboBoxBuilder;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.IndexConstraints;
import com.brabetor.metamodel.typology.internaltypology.ShareConstraints;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class KiidProxySelectionPanel extends AbstractJMoPanel {

	private final ManagedObject selectedShareMo;
	private final MoSet moSetForKIIDProxy;
	private final MoSelectionHandler selectionHandler;
	private final MoSet externalMoSet;
	private final MoAccess moAccess;
	private MoSet moSet;

	private JRadioButton noProxy;
	private JRadioButton shareProxy;
	private JRadioButton benchmarkProxy;
	private JRadioButton indexProxy;
	private JMoFilterableCombo shareComboBox;
	private JMoFilterableCombo benchComboBox;
	private JMoFilterableCombo indexComboBox;
	/**
	 * Both fields stay null until a listener fires. All three listeners write them, so the last
	 * selection or clearing wins.
	 */
	private Integer selectedProxyTypeId;
	private Integer selectedProxyId;

	KiidProxySelectionPanel(final ManagedObject selectedShareMo, MoSet externalMoSet, MoSet moSetForKIIDProxy,
							MoAccess moAccess) {
		this.selectedShareMo = selectedShareMo;
		this.moSetForKIIDProxy = moSetForKIIDProxy;
		// A private handler, also given to the editor factory, so the listeners below hear only
		// this panel's combos.
		this.selectionHandler = new MoSelectionHandler();
		this.externalMoSet = externalMoSet;
		this.moAccess = moAccess;
		// loadData fills moSet before createLayout builds combos from it. initListeners runs
		// before initInitialValues, so if restoring a selection notifies the handler, the fields
		// record it.
		loadData();
		createLayout();
		initListeners();
		initInitialValues(selectedShareMo);
	}

	// Proxy type ids: -1 no proxy, 11 share, 2 benchmark, 4 index
	private void initListeners() {
		// Each listener maps a selection to its type id and entity id, and a null selection to -1
		// and null. For example, picking the benchmark with BENCH_ID 30 gives type 2 and id 30. If
		// clearing another combo later notifies its listener with null, the fields fall back to -1
		// and null.
		selectionHandler.addListener(PortfolioShareClassType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				selectedProxyTypeId = mo == null ? -1 : 11;
				selectedProxyId = mo == null ? null : ((Integer) mo
						.get(PortfolioShareClassType.PORTF_SHARE_ID));
			}
		});

		selectionHandler.addListener(BenchmarkType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				selectedProxyTypeId = mo == null ? -1 : 2;
				selectedProxyId = mo == null ? null : (Integer) mo.get(BenchmarkType.BENCH_ID);
			}
		});

		selectionHandler.addListener(CompositeIndexType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				selectedProxyTypeId = mo == null ? -1 : 4;
				selectedProxyId = mo == null ? null : (Integer) mo.get(CompositeIndexType.ID);
			}
		});
	}

	protected void createLayout() {
		final JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);

		shareComboBox = factory.getFilterableComboBox(
				JMoFilterableComboBuilder.initWith(PortfolioShareClassType.NAME)
						.withStringificationSwitch(EntityStringificationSwitchListener.forShare())
		);
		shareComboBox.setName("shareComboBox");

		benchComboBox = BenchmarkComboBoxBuilder.init(factory).withName("benchmarkComboBox").get();
		indexComboBox = IndexComboBoxBuilder.init(factory)
				.withName("indexComboBox")
				.setToDefaultMaximumWidth()
				.get();

		GUIGridRadioButtonPanelBuilder gridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(factory);
		// Each radio passes its proxy type id to clearSelectionIfNeededFor. getPanel receives the
		// radio index to preselect from getInitialValue.
		JPanel panel = gridRadioButtonPanelBuilder
				.addRadioButton(ATRResource.getString("kiid.no.proxy"),
						isSelected -> clearSelectionIfNeededFor(-1, isSelected))
				.newRow()
				.addRadioButton(ATRResource.getString("kiid.proxy.share"), shareComboBox,
						isSelected -> clearSelectionIfNeededFor(11, isSelected))
				.newRow()
				.addRadioButton(ATRResource.getString("kiid.proxy.benchmark"), benchComboBox,
						isSelected -> clearSelectionIfNeededFor(2, isSelected))
				.newRow()
				.addRadioButton(ATRResource.getString("kiid.proxy.index"), indexComboBox,
						isSelected -> clearSelectionIfNeededFor(4, isSelected))
				.newRow().getPanel(getInitialValue());

		// Indexes 0 to 3 follow the order of the addRadioButton calls above.
		noProxy = gridRadioButtonPanelBuilder.getRadioButton(0);
		shareProxy = gridRadioButtonPanelBuilder.getRadioButton(1);
		benchmarkProxy = gridRadioButtonPanelBuilder.getRadioButton(2);
		indexProxy = gridRadioButtonPanelBuilder.getRadioButton(3);

		JComponentUtils.resizeComponent(shareComboBox, new Dimension(500, 20));

		panel.setBorder(BorderFactory.createTitledBorder(moAccess.getDescriptionHandler().getName(PortfolioShareClassType.PROXY_ID)));
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Selecting a radio button clears all three combos unless its type equals the share's stored
	 * proxy type; then only the other combos are cleared and the choice in its own combo is kept.
	 */
	private void clearSelectionIfNeededFor(int entityTypeID, boolean isSelected) {
		// Does nothing on deselection. It compares against the proxy type stored on
		// selectedShareMo, not against the current choice. With stored type 2, clicking benchmark
		// keeps the benchmark combo and clears the other two, while clicking index clears all
		// three.
		if (isSelected) {
			Integer proxyTypeId = selectedShareMo.get(PortfolioShareClassType.PROXY_TYPE_ID);
			if (proxyTypeId == null || proxyTypeId != entityTypeID) {
				shareComboBox.clearSelection();
				benchComboBox.clearSelection();
				indexComboBox.clearSelection();
			} else {
				if (entityTypeID != 11) shareComboBox.clearSelection();
				if (entityTypeID != 2) benchComboBox.clearSelection();
				if (entityTypeID != 4) indexComboBox.clearSelection();
			}
		}
	}

	/**
	 * Maps the stored proxy type to a radio index: share 1, benchmark 2, index 3. A null share, a
	 * null type, -1 or an unmatched type all give 0 (no proxy).
	 */
	private int getInitialValue() {
		if (selectedShareMo == null) {
			return 0;
		}
		Integer proxyTypeId = selectedShareMo.get(PortfolioShareClassType.PROXY_TYPE_ID);
		if (proxyTypeId != null && proxyTypeId != -1) {
			if (proxyTypeId == TEntityTypeType.PORTF_SHARE) {
				return 1;
			} else if (proxyTypeId == TEntityTypeType.BENCHMARK) {
				return 2;
			} else if (proxyTypeId == TEntityTypeType.INDEX) {
				return 3;
			}
		}
		return 0;
	}

	@Override
	protected void loadData() {
		// All queries from getQueries run in one runQueries call, and their results are merged
		// into a fresh MoSet.
		moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(getQueries())).getMoSet();
	}

	public boolean isModified() {
		return false;
	}

	public boolean commit() {
		// Both values are written under the share's key in the external set even when they are -1
		// and null. The KIID set is then updated only for a real proxy.
		externalMoSet.update(selectedShareMo.getKey(), PortfolioShareClassType.PROXY_TYPE_ID, selectedProxyTypeId);
		externalMoSet.update(selectedShareMo.getKey(), PortfolioShareClassType.PROXY_ID, selectedProxyId);
		updateMoSetForKIIDProxy();
		return false;
	}

	public MoQuery[] getQueries() {
		final List<MoQuery> queries = new ArrayList<>();

		queries.add(moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get())
				.select(BenchmarkType.BENCH_ID)
				.select(BenchmarkType.BENCH_NAME)
				.select(BenchmarkType.BENCH_CODE));

		queries.add(moAccess.startQuery(CompositeIndexType.INSTANCE, IndexConstraints.get())
				.select(CompositeIndexType.ID)
				.select(CompositeIndexType.INDEX_NAME)
				.select(CompositeIndexType.INDEX_CODE));

		// Shares are joined to their portfolio through PORTF_ID equal to PortfolioType.ID, which
		// lets the query filter on PORTFOLIO_TYPE.
		queries.add(moAccess.startQuery(PortfolioShareClassType.INSTANCE,
				Constraints.and(new Constraint[]{ShareConstraints.getAlivePortfolioShares(),
						Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
						Constraints.notEqual(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(2))}))
				.select(PortfolioShareClassType.PORTF_SHARE_ID)
				.select(PortfolioShareClassType.PROXY_TYPE_ID)
				.select(PortfolioShareClassType.PROXY_ID)
				.select(PortfolioShareClassType.PSH_CODE)
				.select(PortfolioShareClassType.NAME));
		return queries.toArray(new MoQuery[queries.size()]);
	}

	private void initInitialValues(ManagedObject selectedShareMo) {
		// Reads the share from the external set, not from selectedShareMo, so edits already stored
		// there are restored. If the key is not found, only the radio preselected by
		// getInitialValue applies.
		ManagedObject mo = externalMoSet.findMo(selectedShareMo.getKey());
		if (mo != null) {
			Integer proxyTypeId = mo.get(PortfolioShareClassType.PROXY_TYPE_ID);
			noProxy.setSelected(proxyTypeId == null || proxyTypeId == -1);
			shareProxy.setSelected(proxyTypeId != null && proxyTypeId == TEntityTypeType.PORTF_SHARE);
			benchmarkProxy.setSelected(proxyTypeId != null && proxyTypeId == TEntityTypeType.BENCHMARK);
			indexProxy.setSelected(proxyTypeId != null && proxyTypeId == TEntityTypeType.INDEX);

			Integer proxyId = mo.get(PortfolioShareClassType.PROXY_ID);
			selectProxy(proxyTypeId, proxyId);
		}
	}

	/**
	 * Finds the stored proxy in the private moSet by a single key built from proxyId and selects
	 * it, then clears the other two combos. A type matching none of the branches leaves all three
	 * combos unchanged.
	 */
	private void selectProxy(Integer proxyTypeId, Integer proxyId) {
		if (proxyTypeId == null || proxyTypeId == -1) {
			shareComboBox.clearSelection();
			benchComboBox.clearSelection();
			indexComboBox.clearSelection();
		} else if (proxyTypeId == TEntityTypeType.PORTF_SHARE){
			shareComboBox.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, proxyId)));
			benchComboBox.clearSelection();
			indexComboBox.clearSelection();
		} else if (proxyTypeId == TEntityTypeType.BENCHMARK){
			shareComboBox.clearSelection();
			benchComboBox.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, proxyId)));
			indexComboBox.clearSelection();
		} else if (proxyTypeId == TEntityTypeType.INDEX){
			shareComboBox.clearSelection();
			benchComboBox.clearSelection();
			indexComboBox.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, proxyId)));
		}
	}

	private void updateMoSetForKIIDProxy() {
		Integer proxyTypeId = selectedProxyTypeId;
		Integer proxyId = selectedProxyId;
		// With no proxy, moSetForKIIDProxy is left untouched.
		if (proxyTypeId == null || proxyTypeId == -1) {
			return;
		}

		// At most one of these calls acts, the one whose type id equals proxyTypeId. For example,
		// type 4 with id 9 adds only index 9.
		updatemoSetForKIIDProxy(11, PortfolioShareClassType.INSTANCE, proxyTypeId, proxyId);
		updatemoSetForKIIDProxy(2, BenchmarkType.INSTANCE, proxyTypeId, proxyId);
		updatemoSetForKIIDProxy(4, CompositeIndexType.INSTANCE, proxyTypeId, proxyId);
	}

	private void updatemoSetForKIIDProxy(int entityTypeId, ObjectType objectType, Integer proxyTypeId, Integer proxyId) {
		// proxyTypeId is unboxed here; the caller has already ruled out null.
		if (proxyTypeId == entityTypeId) {
			// The proxy's managed object is taken from the private moSet and appended to the
			// existing list for that type. The type is then reset in moSetForKIIDProxy with the
			// longer list.
			MoList entityMos = moSetForKIIDProxy.getAll(objectType);
			entityMos.add(moSet.findMo(KeyBuilder.createSingle(objectType, proxyId)));
			moSetForKIIDProxy.reset(new ObjectType[]{objectType}, entityMos);
		}
	}
}
