/*
 * Implements the setting handler on top of a shared MoSet, so every create, update and delete goes
 * into that set. For a segment, it adds one group-param object per definition begin date that has
 * no param yet, and can also add a segment setting record. The benchmark id starts as null and
 * must be set with setBenchmarkId before any params are created, because it is stamped on each new
 * object.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupParamType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class BenchmarkSettingHandlerImpl implements BenchmarkSettingHandler {

	/**
	 * Not final and not set by the constructor: it stays null until setBenchmarkId is called.
	 */
	private Integer benchmarkId;
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final MoAccess moAccess;
	private final JPanel parentPanel;
	private final boolean isRightReadOnly;

	public BenchmarkSettingHandlerImpl(MoSet moSet, MoAccess moAccess, JPanel parentPanel, boolean isRightReadOnly) {
		this.moSet = moSet;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.moAccess = moAccess;
		this.parentPanel = parentPanel;
		this.isRightReadOnly = isRightReadOnly;
	}

	public void setBenchmarkId(Integer benchmarkId) {
		this.benchmarkId = benchmarkId;
	}

	@Override
	public void deleteParamMos(ManagedObject settingMo) {
		this.moSet.delete(settingMo.getKey());
	}

	@Override
	public void createParamMos(Integer classifId, Collection<ManagedObject> bmkDefinitionMos, boolean createUdSegmentSetting) {
		// With no definitions there is nothing to create, and a warning is shown only when a
		// segment setting was also requested.
		if (bmkDefinitionMos.isEmpty()) {
			if (createUdSegmentSetting) {
				JOptionPane.showMessageDialog(
						this.parentPanel, 
						ATRResource.getString("missing.bmkWeight.def"),
						ATRResource.getString("answer.message.title"), 
						JOptionPane.WARNING_MESSAGE);
			}
			return;
		}
		// Dates that already have a param for this benchmark and segment are excluded, so calling
		// this again for the same segment adds nothing new.
		Collection<Date> definitionDates = getDefinitionDatesToCreate(bmkDefinitionMos, classifId, this.moSet, this.benchmarkId);
		// One id is requested for each date still needed, and the keys below are numbered
		// consecutively from the returned value. Example: with two dates and a returned value of
		// 10, the keys are 10 and 11.
		Integer nextId = this.moAccess.getNextId(BenchmarkUdGroupParamType.INSTANCE, definitionDates.size());
		for (Date definitionDate : definitionDates) {
			Key paramKey = KeyBuilder.createSingle(BenchmarkUdGroupParamType.INSTANCE, nextId);
			nextId++;
			this.moSet.create(paramKey);
			this.moSet.update(paramKey, BenchmarkUdGroupParamType.BENCHMARK_ID, this.benchmarkId);
			this.moSet.update(paramKey, BenchmarkUdGroupParamType.UD_SEGMENT_ID, classifId);
			this.moSet.update(paramKey, BenchmarkUdGroupParamType.BEGIN_DATE, definitionDate);
		}
		// Created after the params, with a key made of the benchmark and segment ids.
		if (createUdSegmentSetting) {
			Key settingKey = KeyBuilder.init(BenchmarkUdSegmentSettingType.INSTANCE)
					.set(BenchmarkUdSegmentSettingType.BENCHMARK_ID, this.benchmarkId)
					.set(BenchmarkUdSegmentSettingType.UD_SEGMENT_ID, classifId)
					.getKey();
			this.moSet.create(settingKey);
		}
	}

	@Override
	public Component getParentComponent() {
		return this.parentPanel;
	}

	@Override
	public JMoEditorFactory getJMoEditorFactory(MoSelectionHandler selectionHandler) {
		return new JMoEditorFactory(this.moSet, selectionHandler, this.descriptionHandler, this.isRightReadOnly);
	}

	@Override
	public Integer getBenchmarkId() {
		return this.benchmarkId;
	}

	/**
	 * Returns the distinct, sorted definition begin dates that have no existing param for the
	 * given benchmark and segment. Example: definitions dated d1, d2, d2 and d3, with a param
	 * already at d2, give {d1, d3}.
	 */
	private static Collection<Date> getDefinitionDatesToCreate(Collection<ManagedObject> bmkDefinitionMos, Integer udSegmentId, MoSet moSet, Integer benchId) {
		MoList paramMos = moSet.getAll(BenchmarkUdGroupParamType.INSTANCE, new AndFilter(
				new MoFieldFilter(BenchmarkUdGroupParamType.BENCHMARK_ID, benchId), 
				new MoFieldFilter(BenchmarkUdGroupParamType.UD_SEGMENT_ID, udSegmentId)));
		// The TreeSet removes duplicate dates and sorts the rest, so each date yields one param.
		TreeSet<Date> definitionDates = new TreeSet<Date>(MoUtils.getValues(bmkDefinitionMos, BenchmarkDefinitionType.BEGIN_DATE));
		// The loop runs over a copy because removing from the TreeSet while iterating over it
		// would throw ConcurrentModificationException.
		List<Date> definitionDatesCopy = new ArrayList<Date>(definitionDates);
		for (Date definitionDate : definitionDatesCopy) {
			MoList localParamMos = MoUtils.filter(paramMos, BenchmarkUdGroupParamType.BEGIN_DATE, definitionDate);
			if (!localParamMos.isEmpty()) {
				definitionDates.remove(definitionDate);
			}
		}
		return definitionDates;
	}

}
