/*
 * Opens one of five benchmark internal frames, chosen by the SCREEN value in the frame managed
 * object, for the benchmark held in BENCH_MO. Each opener builds a frame name from an action key
 * and the benchmark id. It reuses a frame already registered under that name, or else creates,
 * names and registers a new one, then shows it. The result is at most one frame per action and
 * benchmark. Dialogs are not supported and throw.
 */
package com.brabetor.client.datamgt.benchmark;

import com.brabetor.client.datamgt.benchmark.classifiedweights.BenchmarkClassifiedWeightsFrame;
import com.brabetor.client.datamgt.benchmark.compositelinks.BenchmarkCompositeLinksFrame;
import com.brabetor.client.datamgt.benchmark.officialnumbers.BenchmarkSettingFrame;
import com.brabetor.client.datamgt.benchmark.portfolioconfig.BenchmarkPortfolioConfigFrame;
import com.brabetor.client.datamgt.benchmark.valuation.BenchmarkValuationFrame;
import com.brabetor.client.framemanager.OpenFrameFunctor;
import com.brabetor.client.framemanager.types.BenchmarkDashBoardActionsFrameType;
import com.brabetor.client.framemanager.types.BenchmarkDashBoardActionsFrameType.Screen;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;

import java.awt.Component;
import java.util.Date;

public class BenchmarkDashBoardActionsFrameFunctor implements OpenFrameFunctor {

	/**
	 * Single shared functor; the private constructor prevents other instances.
	 */
	public static final OpenFrameFunctor INSTANCE = new BenchmarkDashBoardActionsFrameFunctor();

	private BenchmarkDashBoardActionsFrameFunctor() {
	}

	@Override
	public ObjectType getType() {
		return BenchmarkDashBoardActionsFrameType.INSTANCE;
	}

	@Override
	public String getInitQualifier() {
		return "";
	}

	@Override
	public void openFrame(ManagedObject frameMo, GUIApplication guiApplication) {
		ManagedObject benchMo = frameMo.get(BenchmarkDashBoardActionsFrameType.BENCH_MO);
		Screen screen = frameMo.get(BenchmarkDashBoardActionsFrameType.SCREEN);
		// These are separate ifs rather than else-ifs, but screen holds one value, so at most one
		// branch runs; a null or other value opens nothing.
		if (screen == Screen.CLASSIFIED_WEIGHT) {
			openClassifiedWeight(benchMo, guiApplication);
		}
		if (screen == Screen.SETTING) {
			openSettings(benchMo, guiApplication);
		}
		if (screen == Screen.VALUATION) {
			openValuation(benchMo, guiApplication, frameMo);
		}
		if (screen == Screen.COMPOSITE_LINKS) {
			openCompositeLinks(benchMo, guiApplication);
		}
		if (screen == Screen.CONFIGS) {
			openPortfolioConfigs(benchMo, guiApplication);
		}
	}

	@Override
	public void showDialog(ManagedObject dialogMo, Component parentPanel) {
		// This functor only opens frames, so any request to show a dialog fails at once.
		throw new InvalidCodeException("Should not be there");
	}

	private void openPortfolioConfigs(ManagedObject benchMo, GUIApplication guiApplication) {
		String frameName = getFrameName("BENCH_CONFIG_PORTF_ACTION", benchMo);
		BenchmarkPortfolioConfigFrame benchmarkPortfolioConfigFrame = (BenchmarkPortfolioConfigFrame) guiApplication
				.getInternalFrameByName(frameName);
		// A frame is created only when none exists under this name; otherwise the existing one is
		// just brought forward.
		if (benchmarkPortfolioConfigFrame == null) {
			benchmarkPortfolioConfigFrame = new BenchmarkPortfolioConfigFrame(benchMo);
			benchmarkPortfolioConfigFrame.setName(frameName);
			guiApplication.addInternalFrame(benchmarkPortfolioConfigFrame);
		}
		JComponentUtils.showFrame(benchmarkPortfolioConfigFrame);
	}

	private void openCompositeLinks(ManagedObject benchMo, GUIApplication guiApplication) {
		String frameName = getFrameName("BENCH_COMPOSITES_ACTION", benchMo);
		BenchmarkCompositeLinksFrame benchmarkCompositeLinksFrame = (BenchmarkCompositeLinksFrame) guiApplication
				.getInternalFrameByName(frameName);
		if (benchmarkCompositeLinksFrame == null) {
			benchmarkCompositeLinksFrame = new BenchmarkCompositeLinksFrame(benchMo);
			benchmarkCompositeLinksFrame.setName(frameName);
			guiApplication.addInternalFrame(benchmarkCompositeLinksFrame);
		}
		JComponentUtils.showFrame(benchmarkCompositeLinksFrame);
	}

	private void openValuation(ManagedObject benchMo, GUIApplication guiApplication, ManagedObject frameMo) {
		String frameName = getFrameName("BENCH_VALUATION_ACTION", benchMo);
		BenchmarkValuationFrame benchmarkValuationFrame = (BenchmarkValuationFrame) guiApplication
				.getInternalFrameByName(frameName);
		// Data is loaded only into a newly created frame. A reused frame keeps its current state
		// and ignores the dates in frameMo.
		if (benchmarkValuationFrame == null) {
			benchmarkValuationFrame = new BenchmarkValuationFrame();
			// With a BEGIN_DATE, results are shown for the range from BEGIN_DATE to END_DATE, and
			// END_DATE is passed even if null. Without it, the frame only selects the benchmark.
			if (frameMo.get((Field) BenchmarkDashBoardActionsFrameType.BEGIN_DATE) != null) {
				benchmarkValuationFrame.viewBenchmarkValuationResults(benchMo,
						(Date) frameMo.get((Field) BenchmarkDashBoardActionsFrameType.BEGIN_DATE),
						(Date) frameMo.get((Field) BenchmarkDashBoardActionsFrameType.END_DATE));
			} else {
				benchmarkValuationFrame.selectBenchmark(benchMo);
			}
			benchmarkValuationFrame.setName(frameName);
			guiApplication.addInternalFrame(benchmarkValuationFrame);
		}
		JComponentUtils.showFrame(benchmarkValuationFrame);
	}

	private void openSettings(ManagedObject benchMo, GUIApplication guiApplication) {
		String frameName = getFrameName("BENCH_SETTING_ACTION", benchMo);
		BenchmarkSettingFrame benchmarkSettingFrame = (BenchmarkSettingFrame) guiApplication
				.getInternalFrameByName(frameName);
		if (benchmarkSettingFrame == null) {
			benchmarkSettingFrame = new BenchmarkSettingFrame(benchMo);
			benchmarkSettingFrame.setName(frameName);
			guiApplication.addInternalFrame(benchmarkSettingFrame);
		}
		JComponentUtils.showFrame(benchmarkSettingFrame);
	}

	private void openClassifiedWeight(ManagedObject benchMo, GUIApplication guiApplication) {
		String frameName = getFrameName("BENCH_CLASSIFIED_WEIGHT_ACTION", benchMo);
		BenchmarkClassifiedWeightsFrame benchmarkClassifiedWeightsFrame = (BenchmarkClassifiedWeightsFrame) guiApplication
				.getInternalFrameByName(frameName);
		if (benchmarkClassifiedWeightsFrame == null) {
			// Unlike the other frames, this one receives only the benchmark id, not the whole
			// managed object.
			benchmarkClassifiedWeightsFrame = new BenchmarkClassifiedWeightsFrame(
					(Integer) benchMo.get((Field) BenchmarkType.BENCH_ID));
			benchmarkClassifiedWeightsFrame.setName(frameName);
			guiApplication.addInternalFrame(benchmarkClassifiedWeightsFrame);
		}
		JComponentUtils.showFrame(benchmarkClassifiedWeightsFrame);
	}

	private String getFrameName(String actionName, ManagedObject benchMo) {
		return getFrameName(actionName, (Integer) benchMo.get((Field) BenchmarkType.BENCH_ID));
	}

	private String getFrameName(String actionName, Integer benchId) {
		// For example, "BENCH_SETTING_ACTION" with id 42 gives "BENCH_SETTING_ACTION-42"; a null
		// id gives "BENCH_SETTING_ACTION-null".
		return actionName + "-" + benchId;
	}

}
