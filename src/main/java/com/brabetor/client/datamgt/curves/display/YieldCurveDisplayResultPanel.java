/*
 * Shows yield curve charts in four tabs for the curves and dates currently marked selected in a
 * shared MoSet: yield, yield difference, zero-coupon yield and zero-coupon difference. Reset and
 * update events on the curve and date selection objects call updateDisplay. It re-reads the
 * selection, queries the points for every curve/date pair, replaces the points and maturity
 * objects in the MoSet, rebuilds the point cache, then resets each tab and sets tab titles and
 * enabled state. The detail panels get this object as their PointCache and look up points by curve
 * id, date and maturity.
 */
package com.brabetor.client.datamgt.curves.display;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class YieldCurveDisplayResultPanel  extends JPanel implements MoResetListener, MoUpdateListener, PointCache {

	private JTabbedPane tabPanel;
	/**
	 * Keyed by curve id paired with a (date, maturity) pair. createCache fills it and getPoint
	 * reads it. It only holds points from the latest load.
	 */
	private final Map<KeyPair<Integer, KeyPair<Date, Object>>, ManagedObject> moPointByTripletKey = new HashMap<KeyPair<Integer, KeyPair<Date, Object>>, ManagedObject>();
	private final MoPanelContext moPanelContext;

	public YieldCurveDisplayResultPanel(MoSet moSet, MoAccess moAccess, boolean readOnly) {
		// The context carries the MoSet and MoAccess used by every later step. It must exist
		// before createLayout, because each detail panel receives it.
		this.moPanelContext = MoPanelContextBuilder.init(moAccess, moSet).withReadOnly(readOnly).getPanelContext();
		
		// The layout is built before listeners are added, so tabPanel is set before any event can
		// reach updateDisplay.
		createLayout();
		
		initListeners();
		
	}

	private void initListeners() {
		//listen changes in the result set and selection of dates and curves
		MoSet moSet = moPanelContext.getMoSet();
		// Any reset or update on these two types triggers a full reload, not only changes to the
		// SELECTED field.
		moSet.addResetChangeListener((CurveAssocType.INSTANCE), this);
		moSet.addUpdateChangeListener((CurveAssocType.INSTANCE), this);
		moSet.addResetChangeListener((CurveDateType.INSTANCE), this);
		moSet.addUpdateChangeListener((CurveDateType.INSTANCE), this);
	}
	
	
	private void createLayout() {
		setLayout(new BorderLayout());
		add(createGfxPanel(), BorderLayout.CENTER);
	}
	

	/**
	 * The tab indexes are fixed and updateDisplay depends on them: 0 yield, 1 yield difference, 2
	 * zero-coupon, 3 zero-coupon difference. The plain tabs share one handler, the difference tabs
	 * share another, and all four share one color provider.
	 */
	private JTabbedPane createGfxPanel() {
		
		GuiTabbedPanelBuilder guiTabbedPanelBuilder = GuiTabbedPanelBuilder.initHorizontal();

		CurveAndDateSelectionHandlerImpl handler = new CurveAndDateSelectionHandlerImpl();
		CurveAndDateSelectionHandlerImpl diffHandler = new CurveAndDateSelectionHandlerImpl();
		CurveColorProvider colorProvider = new CurveColorProvider();
		//yield value
		YielCurveDisplayDetailsPanel detailPanel = createDetailPanel(YieldCurvePointType.YIELD_VALUE, false, handler, colorProvider);
		guiTabbedPanelBuilder.add(ATRResource.getString("yieldCurve"), detailPanel);


		YielCurveDisplayDetailsPanel diffDetailPanel = createDetailPanel(YieldCurvePointType.YIELD_VALUE, true, diffHandler, colorProvider);
		guiTabbedPanelBuilder.add(ATRResource.getString("yieldCurve.diff"), diffDetailPanel);

		//ZC yield value
		YielCurveDisplayDetailsPanel ZCDetailPanel = createDetailPanel(YieldCurvePointType.ZC_YIELD_VALUE, false, handler, colorProvider);
		guiTabbedPanelBuilder.add(ATRResource.getString("yieldCurve.zc"), ZCDetailPanel);

		YielCurveDisplayDetailsPanel diffZCDetailPanel = createDetailPanel(YieldCurvePointType.ZC_YIELD_VALUE, true, diffHandler, colorProvider);
		guiTabbedPanelBuilder.add(ATRResource.getString("yieldCurve.zc.diff"), diffZCDetailPanel);

		tabPanel = guiTabbedPanelBuilder.getPanel();
		return tabPanel;
	}


	private YielCurveDisplayDetailsPanel createDetailPanel(DoubleField yieldValueField, boolean difference, CurveAndDateSelectionHandlerImpl handler, CurveColorProvider colorProvider) {
		return new YielCurveDisplayDetailsPanel(yieldValueField, difference, this, handler, colorProvider, moPanelContext);
	}

	@Override
	public void moSetReset(Collection modifiedType) {
		updateDisplay();
	}

	@Override
	public void moUpdated(ManagedObject mo, Field field, Object value) {
		//selection has changed ?
		updateDisplay();			
	}


	/**
	 * This is a full rebuild on every event. It queries the points for the current selection, then
	 * refreshes every tab and sets which difference mode, if any, is available.
	 */
	private void updateDisplay() {
		MoSet moSet = moPanelContext.getMoSet();

		//get the selected curves and dates
		List<ManagedObject> selectedCurvesMos = moSet.getAll(CurveAssocType.INSTANCE, new MoFieldFilter(CurveAssocType.SELECTED, Boolean.TRUE));
		List<ManagedObject> selectedDatesMos = moSet.getAll(CurveDateType.INSTANCE, new MoFieldFilter(CurveDateType.SELECTED, Boolean.TRUE));

		//sort by name or date
		selectedDatesMos.sort(new MoFieldComparator(CurveDateType.DATE));
		selectedCurvesMos.sort(new MoFieldComparator(CurveAssocType.NAME));

		//load the managedobject curve points
		loadData(selectedCurvesMos, selectedDatesMos);


		// The two modes never hold together. For example, two dates and one curve give date
		// difference. One or more dates with two curves give curve difference, so two dates and
		// two curves still give curve difference only.
		boolean dateDifference = (selectedDatesMos.size() == 2 && selectedCurvesMos.size() == 1); 
		boolean curveDifference = (selectedDatesMos.size() > 0 && selectedCurvesMos.size() == 2);

		// Every tab is cast to a detail panel, so adding a tab of another kind here would throw
		// ClassCastException.
		for(int i=0; i<tabPanel.getTabCount(); i++) {
			YielCurveDisplayDetailsPanel curveDisplayDetailsPanel =  (YielCurveDisplayDetailsPanel) tabPanel.getComponentAt(i);
			curveDisplayDetailsPanel.reset(selectedCurvesMos, selectedDatesMos, dateDifference , curveDifference);
		}

		//diff charts allowed only for two dates of one curve or for two curves


		if(dateDifference) {
			//date diff mode
			tabPanel.setTitleAt(1, ATRResource.getString("yieldCurve.diff.dates"));
			tabPanel.setTitleAt(3, ATRResource.getString("yieldCurve.zc.diff.dates"));
			//diff tabs are enabled
			tabPanel.setEnabledAt(0,true);
			tabPanel.setEnabledAt(1,true);
			tabPanel.setEnabledAt(2,true);
			tabPanel.setEnabledAt(3,true);
		}
		else if (curveDifference)  {
			tabPanel.setTitleAt(1, ATRResource.getString("yieldCurve.diff.curves"));
			tabPanel.setTitleAt(3, ATRResource.getString("yieldCurve.zc.diff.curves"));
			//diff tabs are enabled
			tabPanel.setEnabledAt(0,true);
			tabPanel.setEnabledAt(1,true);
			tabPanel.setEnabledAt(2,true);
			tabPanel.setEnabledAt(3,true);
		}
		else {
			tabPanel.setTitleAt(1, ATRResource.getString("yieldCurve.diff"));
			tabPanel.setTitleAt(3, ATRResource.getString("yieldCurve.zc.diff"));
			//diff tabs are disabled
			tabPanel.setEnabledAt(0,true);
			tabPanel.setEnabledAt(1,false);
			tabPanel.setEnabledAt(2,true);
			tabPanel.setEnabledAt(3,false);
			//make sure that gui is on real chart and not on disabled diff tab
			int selectedIndex = tabPanel.getSelectedIndex();
			// Moves the view off a difference tab that has just been disabled.
			if(selectedIndex == 1 || selectedIndex == 3)
				tabPanel.setSelectedIndex(0);
		}

		// This runs after the mode branches and so overrides them. For example, one date and no
		// curves first enables tabs 0 and 2 in the else branch, then all four are disabled here.
		if(selectedDatesMos.isEmpty() || selectedCurvesMos.isEmpty()) {
			tabPanel.setEnabledAt(0, false);
			tabPanel.setEnabledAt(1, false);
			tabPanel.setEnabledAt(2, false);
			tabPanel.setEnabledAt(3, false);
		}

		revalidate();
	}


	/**
	 * Builds one query per curve/date pair. For example, two curves and three dates give six
	 * queries, run together in one runQueries call. With no curves or no dates there are no
	 * queries, and the empty list clears the old points.
	 */
	private void loadData(List<ManagedObject> selectedCurvesMos, List<ManagedObject> selectedDatesMos) {		
		List<MoQuery> queries = new ArrayList<MoQuery>();
		MoAccess moAccess = moPanelContext.getMoAccess();
		for(ManagedObject curveMo :  selectedCurvesMos) {
			for(ManagedObject dateMo : selectedDatesMos) {
				queries.add(moAccess.startQuery(YieldCurvePointType.INSTANCE, 
						Constraints.and(Constraints.equal(YieldCurvePointType.DATE, dateMo.get(CurveDateType.DATE)),
								Constraints.equal(YieldCurvePointType.CURVE_ID,  curveMo.get(CurveAssocType.CURVE_ID)))).selectAll());
			}
		}
		List<ManagedObject> mos = Collections.emptyList();

		if(!queries.isEmpty()) {
			mos = moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]));
			// Maturity objects are added to the same list as the points, so one reset below
			// replaces both types at once.
			mos.addAll(getCommonMaturities(mos));
		}

		//replace the points and maturities in the mo set
		moPanelContext.getMoSet().reset(new ObjectType[] { YieldCurvePointType.INSTANCE, CurveMaturityType.INSTANCE }, mos);
		
		createCache();
	}

	/**
	 * cache all the points
	 */
	private void createCache() {
		// Clearing first stops points from an earlier selection from being returned by getPoint.
		moPointByTripletKey.clear();
		//fill the cache with the mo set points
		List<ManagedObject> pointsMo = moPanelContext.getMoSet().getAll(YieldCurvePointType.INSTANCE);
		//cache all the points
		for(ManagedObject pointMo : pointsMo) {
			KeyPair<Integer, KeyPair<Date, Object>> tripletKey = getTripletKey(pointMo.get(YieldCurvePointType.CURVE_ID), pointMo.get(YieldCurvePointType.DATE), pointMo.get(YieldCurvePointType.MATURITY));
			// If two points share a curve, date and maturity, the later one in the MoSet list
			// replaces the earlier one.
			moPointByTripletKey.put(tripletKey, pointMo);
		}
	}

	/**
	 * getPoint builds its key with this same method, so lookups use the same nested shape as the
	 * stored keys.
	 */
	private KeyPair<Integer, KeyPair<Date, Object>> getTripletKey(Integer curveId, Date date, Double maturity) {
		return new KeyPair<Integer, KeyPair<Date, Object>>( curveId, new KeyPair<Date, Object>(date, maturity));
	}

	/**
	 * return the point mo included in the cache
	 * 
	 * @param curveId
	 * @param date
	 * @param maturity
	 * @return the point or null if the point is not included in the cache
	 */
	@Override
	public ManagedObject getPoint(Integer curveId, Date date, Double maturity) {
		// Returns null when no point was loaded for that curve, date and maturity.
		return moPointByTripletKey.get(getTripletKey(curveId, date, maturity));
	}	

	/**
	 * Collects each distinct maturity across all loaded points, so the result is a union, not an
	 * intersection. For example, one curve with maturities 1.0 and 2.0 and another with 2.0 and
	 * 5.0 give objects for 1.0, 2.0 and 5.0.
	 */
	private Collection<ManagedObject> getCommonMaturities(List<ManagedObject> mos) {
		List<ManagedObject> maturitiesMos = new ArrayList<ManagedObject>();

		List<Double> maturities = MoUtils.getValues(mos, YieldCurvePointType.MATURITY);

		// The HashSet drops repeated maturities, but its iteration order is unspecified, so the
		// maturity objects come out in no set order.
		HashSet<Double> commonMaturities = new HashSet<Double>(maturities);

		for(Double maturity : commonMaturities) {
			ManagedObject maturityMo = ManagedObjectBuilder.init(CurveMaturityType.INSTANCE).set(CurveMaturityType.MATURITY, maturity).getMo();
			maturitiesMos.add(maturityMo);
		}

		return maturitiesMos;
	}

}
