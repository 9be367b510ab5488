package com.brabetor.client.datamgt.portfolio.fundinfund;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.interfaces.datamgt.operations.portfolio.FundInFundStructureType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities class.
 */
class FifUtils {

	/** FundInFundStructureType ID value for the root that represents portfolio */
	static final int ROOT_ID = -1000;

	/**
	 * Create a simple root MO to represent the portfolio.
	 */
	static void addRootMo(ManagedObject portfMo, List<ManagedObject> structureMos, ReadOnlyMoSet dataMoSet) {
		// Rebuilt into a new list, then copied back into structureMos, because entries with a null
		// parent are replaced by clones rather than changed in place.
		List<ManagedObject> newMos = new ArrayList<>();

		// the root mo going to have null as parent_id, so link those that have
		// null to ROOT (fake-mo for viewable hierarchy)
		for (ManagedObject fifMo : structureMos) {
			if (fifMo.get(FundInFundStructureType.PARENT_ID) != null) {
				newMos.add(fifMo);
			} else {
				// Top-level entries get ROOT_ID as parent, so they hang under the synthetic root
				// added below and the hierarchy has a single top.
				newMos.add(fifMo.cloneBuilder().set(FundInFundStructureType.PARENT_ID, ROOT_ID).getMo());
			}
		}

		// The caller's list is changed in place: afterwards it holds the relinked entries followed
		// by the root.
		structureMos.clear();
		structureMos.addAll(newMos);

		Integer portfId = portfMo.get(PortfolioType.ID);

		// adding root
		structureMos.add(ManagedObjectBuilder.init(FundInFundStructureType.INSTANCE)
			.set(FundInFundStructureType.ID, ROOT_ID).set(FundInFundStructureType.PTF_ID, portfId)
			.set(FundInFundStructureType.ATTRIB_USED, true)
			.set(FundInFundStructureType.ALLOW_ANALYSIS, portfMo.get(PortfolioType.ALLOW_FUND_IN_FUND_ANALYSIS))
			.set(FundInFundStructureType.DATE_SEARCH_ALGORITHM, getDefaultDateSearchAlgorithm(dataMoSet))
			.getMo());
	}

	/**
	 * Create the FifSetting key for this node, method also creates the whole chain to root.
	 */
	static Key createFifSetting(FifNode node, NextIdProvider nextIdProvider, MoSet moSet,
			Integer rootPortfId, Integer fifSettingsNameId) {
		Integer fatherId = null;

		FifNode parentNode = node.getParentNode();
		if (parentNode != null) {
			fatherId = getFatherId(parentNode, nextIdProvider, moSet, rootPortfId, fifSettingsNameId);
		}

		// By this point every ancestor has a FifSetting key, so fatherId is either null (top node)
		// or an existing settings ID.
		return createFifSetting(nextIdProvider, node, fatherId, moSet, rootPortfId, fifSettingsNameId);
	}

	/**
	 * Create one fifsetting based on a node and a father id.
	 */
	static Key createFifSetting(NextIdProvider nextIdProvider, FifNode node, Integer fatherId, MoSet moSet,
			Integer rootPortfId, Integer fifSettingsNameId) {
		// Each call uses a fresh ID from nextIdProvider, so calling it twice for one node makes
		// two settings.
		Key fifSettingKey = KeyBuilder.createSingle(FundInFundSettingsType.INSTANCE, nextIdProvider.nextId());
		moSet.create(fifSettingKey);

		moSet.update(fifSettingKey, FundInFundSettingsType.FATHER_ID, fatherId);
		moSet.update(fifSettingKey, FundInFundSettingsType.PORTF_ID, node.getKeyNode().portfId);
		moSet.update(fifSettingKey, FundInFundSettingsType.INSTRUMENT_ID, node.getKeyNode().instrId);
		moSet.update(fifSettingKey, FundInFundSettingsType.INSTRUMENT_TYPE_ID, node.getKeyNode().instrTypeId);
		moSet.update(fifSettingKey, FundInFundSettingsType.MASTER_PORTF_ID, rootPortfId);
		moSet.update(fifSettingKey, FundInFundSettingsType.ENABLE_LOOK_THROUGH, true);
		moSet.update(fifSettingKey, FundInFundSettingsType.FIF_SETTINGS_NAME_ID, fifSettingsNameId);

		// Stores the key on the node so getFatherId and countFifSettingToCreate see it and do not
		// create it again.
		node.setFifSettingKey(fifSettingKey);

		return fifSettingKey;
	}

	/**
	 * Calculate the number of fifsetting to create to the root.
	 */
	static int countFifSettingToCreate(FifNode node) {
		FifNode parentNode = node.getParentNode();
		if (node.getFifSettingKey() != null) {
			return 0;
		} else if (parentNode == null) {
			return 1;
		} else {
			return 1 + countFifSettingToCreate(parentNode);
		}
	}

	/**
	 * Check whether a Fund in Fund is a future or a tracker
	 */
	static boolean isFutureOrTracker(ReadOnlyMoSet moSet,
			ManagedObject fundInFundStructureMo) {
		Integer sysInstrId = getSysInstrId(moSet, fundInFundStructureMo);
		return isTracker(sysInstrId) || isIndexFuture(sysInstrId);
	}

	/**
	 * Is the instrument a tracker?
	 */
	static boolean isTracker(Integer sysInstrId) {
		if (sysInstrId == null) {
			return false;
		}
		return Integer.valueOf(22).equals(sysInstrId);
	}

	/**
	 * Is the instrument a future?
	 */
	static boolean isIndexFuture(Integer sysInstrId) {
		if (sysInstrId == null) {
			return false;
		}
		return Integer.valueOf(7).equals(sysInstrId);
	}

	static Integer getSysInstrId(ReadOnlyMoSet moSet, ManagedObject fundInFundStructureMo) {
		Integer instrumentTypeId = fundInFundStructureMo.get(FundInFundStructureType.INSTRUMENT_TYPE_ID);
		if (instrumentTypeId == null) {
			return null;
		}
		// When the type ID is unknown, instrTypeMo is null and the result depends on
		// MoLinkUtils.findTargetMo; line 151 dereferences its result with no check.
		ManagedObject instrTypeMo = moSet.find(TInstrumentTypeType.INSTANCE, TInstrumentTypeType.ID, instrumentTypeId)
			.getFirstOrNull();
		ManagedObject sysInstrTypeMo = MoLinkUtils.findTargetMo(instrTypeMo, TInstrumentTypeType.SYS_INSTR_TYPE_ID,
			moSet);
		return sysInstrTypeMo.get(TSysInstrTypeType.ID);
	}

	/**
	 * Checks whether this mo is enabled or not returns false if the mo itself or any parent is disabled.
	 */
	static boolean isEnabled(ManagedObject mo, MoSet moSet) {
		if (mo.get(FundInFundStructureType.ID).equals(ROOT_ID)) {
			return false;
		}

		Boolean allowAnalysis = mo.get(FundInFundStructureType.ALLOW_ANALYSIS);
		Boolean attribUsed = mo.get(FundInFundStructureType.ATTRIB_USED);
		if (Boolean.FALSE.equals(allowAnalysis) || Boolean.FALSE.equals(attribUsed)) {
			return false;
		}

		// Starts from the mo's own ID, so the mo is looked up and checked again before the walk
		// moves to its parents.
		return isParentEnabled(mo.get(FundInFundStructureType.ID), moSet);
	}

	/**
	 * Walks up PARENT_ID until it is null. Every ID along the way must resolve through findMo,
	 * since its result is used without a check.
	 */
	private static boolean isParentEnabled(Integer fifStructureId, MoSet moSet) {
		if (fifStructureId == null) {
			return true;
		}
		ManagedObject fifStructureMo = moSet
			.findMo(KeyBuilder.createSingle(FundInFundStructureType.INSTANCE, fifStructureId));
		Boolean allowAnalysis = fifStructureMo.get(FundInFundStructureType.ALLOW_ANALYSIS);
		Boolean attribUsed = fifStructureMo.get(FundInFundStructureType.ATTRIB_USED);
		if (Boolean.FALSE.equals(allowAnalysis) || Boolean.FALSE.equals(attribUsed)) {
			return false;
		}

		return isParentEnabled(fifStructureMo.get(FundInFundStructureType.PARENT_ID), moSet);
	}

	/**
	 * Get the fatherId for a node, the method create it if it does not exists and the same chain to root.
	 */
	private static Integer getFatherId(FifNode parentNode, NextIdProvider nextIdProvider, MoSet moSet,
			Integer rootPortfId, Integer fifSettingsNameId) {
		// Recurses up the chain, creating missing ancestors top-down before this node's father ID
		// is read.
		Key fifSettingKey = parentNode.getFifSettingKey();
		if (fifSettingKey == null) {
			// create the father and get the nid
			fifSettingKey = createFifSetting(parentNode, nextIdProvider, moSet, rootPortfId, fifSettingsNameId);
		}
		return fifSettingKey.getValue(FundInFundSettingsType.ID);
	}

	private static Integer getDefaultDateSearchAlgorithm(ReadOnlyMoSet dataMoSet) {
		List<ManagedObject> paramMos = dataMoSet.getAll(ATTRParamType.INSTANCE);
		// Takes only the first ATTRParamType entry; an empty set makes get(0) throw
		// IndexOutOfBoundsException.
		ManagedObject paramMo = paramMos.get(0);
		return TDateSearchAlgorithmType
			.getDateAlgo(IntegerUtils.getInteger(paramMo.get(ATTRParamType.ATTR_VALUE)), 35).getId();
	}

}
