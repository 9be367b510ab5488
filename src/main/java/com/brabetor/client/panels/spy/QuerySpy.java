/*
 * Holds one process-wide switch that says whether query reports are collected, plus the handler
 * receiving them; switching off restores ReportHandler.NULL rather than null.
 */
package com.brabetor.client.panels.spy;

import com.brabetor.core.mo.utils.ReportHandler;

public class QuerySpy {

	private static QuerySpy instance = null;
	private boolean withReport;
	private ReportHandler reportHandler;

	private QuerySpy() {
		withReport = false;
		reportHandler = ReportHandler.NULL;
	}

	/**
	 * Builds the single instance lazily on first call; later calls return that same object.
	 */
	public static QuerySpy getOrCreate() {
		if (instance == null) {
			instance = new QuerySpy();
		}

		return instance;
	}

	public void switchOn(ReportHandler reportHandler) {
		this.withReport = true;
		this.reportHandler = reportHandler;
	}

	public void switchOff() {
		this.withReport = false;
		this.reportHandler = ReportHandler.NULL;
	}

	public boolean isWithReport() {
		return withReport;
	}

	public ReportHandler getReportHandler() {
		return reportHandler;
	}


}
