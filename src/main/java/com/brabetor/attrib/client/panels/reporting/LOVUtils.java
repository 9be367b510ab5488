/*
 * Caches the values of lists of values (LOVs) by LOV id and answers whether a given value is
 * allowed. One factory takes several LOV definitions and either loads all their values at once or,
 * with lazy loading, starts with an empty cache. The other runs a cascade query for a single LOV
 * with a code. Ids missing from the cache are fetched one at a time by getTmpLovObjectsMos, which
 * marks values listed in the selection map as selected before caching them; isAllowedValue
 * searches that cached list.
 */
package com.brabetor.attrib.client.panels.reporting;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.interfaces.tech.operations.lov.LOVExecutionOperationContext;
import com.brabetor.interfaces.tech.operations.lov.LovTmpObjectType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Classe portant les methodes pour gérer les LOVs.
 */
public class LOVUtils {

	/** The lov mos */
	private final List<ManagedObject> lovMos;

	/** The moAccess. */
	private final MoAccess moAccess;

	/** The tmp lov mos by lov id. */
	private final Map<Integer, List<ManagedObject>> tmpLovMosByLovId;	

	/** The selected lov by lov id. */
	private Map<Integer, Set<String>> selectedLovByLovId = new HashMap<Integer, Set<String>>();



	//----------------------------------------------------------------------------------------------
	/**
	 * Static clss to instantiate the lovUtils class
	 * @param lovMos the LOV mos
	 * @param moAccess the mo access
	 * @param lazyLoading whether the LOV values are loaded on demand
	 * @param selectedLovByLovId the values to mark as selected, by LOV id
	 * @return the new instance
	 */
	public static LOVUtils init(List<ManagedObject> lovMos, MoAccess moAccess, boolean lazyLoading,Map<Integer, Set<String>> selectedLovByLovId){
		return new LOVUtils(lovMos, moAccess, lazyLoading,selectedLovByLovId);
	}
	public static LOVUtils initForCascadeLov(ManagedObject lovMo, String code,MoAccess moAccess){
		// Cascade instances start with an empty selection map, so values fetched later are cached
		// without any marked as selected.
		return new LOVUtils(lovMo, moAccess,code);
	}

	//----------------------------------------------------------------------------------------------

	/** Constructeur. */
	private LOVUtils(List<ManagedObject> lovMos, MoAccess moAccess , boolean lazyLoading, Map<Integer, Set<String>> selectedLovByLovId) {
		this.lovMos = lovMos;
		this.moAccess = moAccess;
		this.selectedLovByLovId = selectedLovByLovId;
		// The ids come from the definitions' ID attribute and are the keys to load now, unless
		// lazy loading defers them.
		List<Integer> ids = MoUtils.getValues(lovMos, RepListOfValueType.ID);
		this.tmpLovMosByLovId = getLovValues(lazyLoading, ids);
	}
	private LOVUtils(ManagedObject lovMo, MoAccess moAccess , String code) {
		this.lovMos = Collections.singletonList(lovMo);
		this.moAccess = moAccess;
		this.selectedLovByLovId = new HashMap<Integer, Set<String>>();
		List<Integer> lovIds = MoUtils.getValues(this.lovMos, RepListOfValueType.ID);
		// The error callback turns a failed query into an InvalidDataException that names the LOVs
		// in a space-separated list, so construction fails instead of leaving an empty cache.
		LOVExecutionOperationContext context = LOVExecutionOperationContext.initForCascadeLovs(lovIds,code, new MoOperationErrorCallback() {
			public void errorOccured(Throwable throwable) {
				StringBuilder buffer = new StringBuilder();
				for (ManagedObject mo : lovMos) {
					buffer.append(mo.get(RepListOfValueType.NAME)).append(" ");
				}
				throw new InvalidDataException(Message.error("msg.reportGenerator.unableToObtainLOVValues").set("NAME", buffer.toString()), (Exception) throwable);
			}});
		moAccess.runOperation(context);
		// The result map becomes the cache; ids absent from it are fetched one at a time later.
		tmpLovMosByLovId = context.getResultMos();
	}
	
	//----------------------------------------------------------------------------------------------

	/**
	 * Return the list of values allowed for a given LOV id.
	 * @param lovId the LOV id
	 * @return the LOV values, or null if they could not be loaded
	 */
	public List<ManagedObject> getTmpLovObjectsMos(Integer lovId){
		// Only ids with no cache entry trigger a query; once an id is stored, its list is returned
		// without reloading.
		if(!tmpLovMosByLovId.containsKey(lovId)){
			try {
				// This per-id query uses the NULL error callback rather than the throwing callback
				// used at construction.
				LOVExecutionOperationContext context = LOVExecutionOperationContext.init(Collections.singleton(lovId), MoOperationErrorCallback.NULL);
				moAccess.runOperation(context);
				Map<Integer, List<ManagedObject>>  maps =  context.getResultMos();
				List<ManagedObject> lovValueMos = new ArrayList<ManagedObject>();
				Set<String> lovToSelect = selectedLovByLovId.get(lovId);
				// Without a selection set for this id, the fetched list is cached as returned.
				if(lovToSelect == null)
					lovValueMos = maps.get(lovId);
				else {
					for (ManagedObject lovValueMo : maps.get(lovId)) {
						ManagedObject tmplovMo = lovValueMo;
						// A matching value is replaced by a clone with IS_SELECTED_COLUMN set to
						// true, and the fetched object is left unchanged. For example, selection
						// {"A"} over values A, B caches a selected copy of A and the original B,
						// in the same order.
						if(lovToSelect.contains(lovValueMo.get(LovTmpObjectType.VALUE_COLUMN)))
							tmplovMo = lovValueMo.cloneBuilder().set(LovTmpObjectType.IS_SELECTED_COLUMN,true).getMo();
						lovValueMos.add(tmplovMo);
					}
				}
				// This line runs only when no exception occurred, so an id is cached only after a
				// complete fetch, and an id that failed is queried again on the next call.
				tmpLovMosByLovId.put(lovId,lovValueMos);
			}catch(Exception e) {
				// on failure the values stay unloaded
			}
		}
		return tmpLovMosByLovId.get(lovId);
	}
	//----------------------------------------------------------------------------------------------

	public boolean isAllowedValue(Integer lovId, String value){
		List<ManagedObject> lovTmpMos = getTmpLovObjectsMos(lovId);
		// A null list means the values could not be loaded, which counts as not allowed.
		if (lovTmpMos == null)
			return false;
		// The scan compares exact strings and stops at the first equal VALUE_COLUMN.
		for (ManagedObject lovTmpMo : lovTmpMos) {
			if(lovTmpMo.get(LovTmpObjectType.VALUE_COLUMN).equals(value))
				return true;
		}
		return false;
	}
	
	//----------------------------------------------------------------------------------------------
	/** Get the Lov values. */
	private Map<Integer, List<ManagedObject>> getLovValues(boolean lazyLoading, Collection<Integer> lovIds) {
		// Lazy loading starts with an empty, mutable map, so each id is fetched on demand through
		// getTmpLovObjectsMos.
		if (lazyLoading)
			return new HashMap<Integer, List<ManagedObject>>();
		
		// An empty id list skips the query and gives the same kind of empty map.
		if (lovIds.isEmpty())
			return new HashMap<Integer, List<ManagedObject>>();

		LOVExecutionOperationContext context = LOVExecutionOperationContext.init(lovIds, new MoOperationErrorCallback() {
			public void errorOccured(Throwable throwable) {
				StringBuilder buffer = new StringBuilder();
				for (ManagedObject mo : lovMos) {
					buffer.append(mo.get(RepListOfValueType.NAME)).append(" ");
				}
				throw new InvalidDataException(Message.error("msg.reportGenerator.unableToObtainLOVValues").set("NAME", buffer.toString()), (Exception) throwable);
			}});
		moAccess.runOperation(context);
		return context.getResultMos();
	}

}
