/*
 * Keeps an in-memory map from UD group id to index id for the associations of one period param.
 * The map is filled from the mo set at construction. The creation and deletion listeners it
 * registers on association objects then keep it current and ignore events for other params.
 * getAssociatedIndexId answers from the map alone, and clearListeners detaches the provider from
 * the mo set.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupAssocType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupParamType;

import java.util.HashMap;
import java.util.Map;

class AssocProvider implements MoCreationListener, MoDeletionListener {

	/**
	 * One index per group; a second association for the same group replaces the first.
	 */
	private final Map<Integer,Integer> indexIdByUdGroupId = new HashMap<Integer,Integer>();
	private final ManagedObject paramMo;
	private final MoSet moSet;
	
	public AssocProvider(ManagedObject paramMo, MoSet moSet) {
		this.paramMo = paramMo;
		this.moSet = moSet;
		
		moSet.addCreationChangeListener(BenchmarkUdGroupAssocType.INSTANCE, this);
		moSet.addDeletionChangeListener(BenchmarkUdGroupAssocType.INSTANCE, this);
		
		Integer paramId = paramMo.get(BenchmarkUdGroupParamType.PARAM_ID);
		MoList assocMos = moSet.find(BenchmarkUdGroupAssocType.INSTANCE, BenchmarkUdGroupAssocType.PARAM_ID, paramId);
		for (ManagedObject assocMo : assocMos) {
			
			Integer udGroupId = assocMo.get(BenchmarkUdGroupAssocType.UD_GROUP_ID);
			Integer indexId = assocMo.get(BenchmarkUdGroupAssocType.INDEX_ID);
			indexIdByUdGroupId.put(udGroupId,indexId);
		}
	}
	
	public ManagedObject getParamMo() {
		return paramMo;
	}
	
	/**
	 * Returns null both for a group with no association and for a group mapped to a null index.
	 */
	public Integer getAssociatedIndexId(Integer udGroupId) {
		
		if (indexIdByUdGroupId.containsKey(udGroupId)) {
			return indexIdByUdGroupId.get(udGroupId);
		}
		else
			return null;
	}
	
	public void clearListeners() {
		moSet.removeChangeListener(BenchmarkUdGroupAssocType.INSTANCE, this);
	}
	
	@Override
	public void moCreated(ManagedObject assocMo) {
		
		if (!Utils.equals(paramMo.get(BenchmarkUdGroupParamType.PARAM_ID), assocMo.get(BenchmarkUdGroupAssocType.PARAM_ID)))
			return;
		
		Integer udGroupId = assocMo.get(BenchmarkUdGroupAssocType.UD_GROUP_ID);
		Integer indexId = assocMo.get(BenchmarkUdGroupAssocType.INDEX_ID);
		indexIdByUdGroupId.put(udGroupId, indexId);
	}

	@Override
	public void moDeleted(Key moKey) {
		
		// A deletion supplies only the key, so the param and group are read from its values, which
		// createAssocKey fills.
		if (!Utils.equals(paramMo.get(BenchmarkUdGroupParamType.PARAM_ID), moKey.getValue(BenchmarkUdGroupAssocType.PARAM_ID)))
			return;

		indexIdByUdGroupId.remove(moKey.getValue(BenchmarkUdGroupAssocType.UD_GROUP_ID));
	}
}
