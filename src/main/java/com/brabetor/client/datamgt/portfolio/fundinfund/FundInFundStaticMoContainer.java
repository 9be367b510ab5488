/*
 * Keeps the look-through "activated" state of fund-in-fund structure rows, stored as
 * ENABLE_LOOK_THROUGH on FundInFundSettings objects in the shared MoSet. The static tree manager
 * maps each row key to a FifNode, and that node's setting key may still be missing. add creates
 * the missing settings from the root down to the node, then sets the flag on the node and on each
 * ancestor up to the root. remove creates missing settings for the node's whole subtree and clears
 * the flag there. Every flag write also stores the ID of the last selected settings-name object,
 * and both methods end by calling the refresh handler.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.datamgt.operations.portfolio.FundInFundStructureType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsType;

import java.util.List;
import java.util.Stack;

/**
 * MoContainer used to manage look through button.
 *
 * Used for the static node corresponding to a root
 * or "blue" nodes.
 *
 */

class FundInFundStaticMoContainer implements MoContainer {

	/**
	 * Called once at the end of each add and remove, after all setting updates are done.
	 */
	interface TableRefreshHandler {
		public void refresh();
	}

	/**
	 * Passed to FifUtils.createFifSetting for every setting this container creates.
	 */
	private final Integer rootPortfId;
	private final StaticFifTreeManager staticFifTreeManager;
	private final TableRefreshHandler tableRefreshHandler;
	private final MoSelectionHandler selectionHandler;

	private final MoSet moSet;
	private final MoAccess moAccess;

	FundInFundStaticMoContainer(Integer rootPortfId, StaticFifTreeManager staticFifTreeManager, TableRefreshHandler tableRefreshHandler,
													MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess) {
		this.staticFifTreeManager = staticFifTreeManager;
		this.tableRefreshHandler = tableRefreshHandler;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.rootPortfId = rootPortfId;
		this.selectionHandler = selectionHandler;
	}

	/**
	 * Decides whether a row shows the check box at all, unlike contains, which gives its checked
	 * state; the two early exits run before the FifUtils check.
	 */
	public boolean isDisplayed(ManagedObject mo) {

		// you can't activate look through on static fif nodes
		if (mo.get(FundInFundStructureType.ID).equals(-1000)) {
			return false;
		}

		//you cant activate look through on childPtf
		if (Boolean.TRUE.equals(mo.get(FundInFundStructureType.IS_CHILD_PTF))) {
			return false;
		}

		return FifUtils.isEnabled(mo, moSet);
	}

	/**
	 * A row whose node has no setting yet counts as activated. Otherwise the setting's flag
	 * decides, and Boolean.TRUE.equals makes a null flag read as unchecked.
	 */
	public boolean contains(ManagedObject mo) {
		if (!FifUtils.isEnabled(mo, moSet)) {
			return false;
		}

		FifNode fifNode = staticFifTreeManager.getFifNode(mo.getKey());
		Key fifSettingKey = fifNode.getFifSettingKey();

		if (fifSettingKey == null) {
			return true;
		}

		ManagedObject fifSettingMo = moSet.findMo(fifSettingKey);
		return Boolean.TRUE.equals(fifSettingMo.get(FundInFundSettingsType.ENABLE_LOOK_THROUGH));
	}

	public void add(ManagedObject mo) {
		if (!FifUtils.isEnabled(mo, moSet)) {
			return;
		}

		FifNode fifNode = staticFifTreeManager.getFifNode(mo.getKey());
		// Creates any settings missing from the root down to this node and returns the node's own
		// key, so the updates below have a key even for a new node.
		Key fifSettingKey = getOrCreateParentSettingTree(fifNode);

		// Sets the flag and name on this node and every ancestor, so a checked row never sits
		// under an unchecked parent.
		checkFathers(fifNode);
		moSet.update(fifSettingKey, FundInFundSettingsType.ENABLE_LOOK_THROUGH, Boolean.TRUE);
		moSet.update(fifSettingKey, FundInFundSettingsType.FIF_SETTINGS_NAME_ID,
				selectionHandler.getLastSelectedMo(FundInFundSettingsNameType.INSTANCE).get(FundInFundSettingsNameType.ID));
		tableRefreshHandler.refresh();
	}

	@Override
	public void remove(ManagedObject mo) {
		if (!FifUtils.isEnabled(mo,moSet)) {
			return;
		}

		FifNode fifNode = staticFifTreeManager.getFifNode(mo.getKey());
		Key fifSettingKey = getOrCreateParentSettingTree(fifNode);

		// Reserves one ID per subtree node without a setting. For example, a node with a setting,
		// two children without one and one grandchild without one gives 3.
		NextIdProvider nextIdProvider = NextIdUtils.getNextIdProvider(getNumberOfChildrenToCreate(fifNode),
																	  FundInFundSettingsType.INSTANCE, moAccess);

		// Clears the whole subtree first. The node's own flag and name are then written explicitly
		// on the key returned above.
		uncheckChildren(fifNode, nextIdProvider);
		moSet.update(fifSettingKey, FundInFundSettingsType.ENABLE_LOOK_THROUGH, Boolean.FALSE);
		moSet.update(fifSettingKey, FundInFundSettingsType.FIF_SETTINGS_NAME_ID,
				selectionHandler.getLastSelectedMo(FundInFundSettingsNameType.INSTANCE).get(FundInFundSettingsNameType.ID));
		tableRefreshHandler.refresh();
	}

	@Override
	public List<ManagedObject> getMos() {
		return null;
	}

	public boolean isEnabled(ManagedObject mo) {
		return true;
	}

	//==================================================================================================================
	//
	//    NEXT IDS HANDLERS
	//

	private void uncheckChildren(FifNode fifNode, NextIdProvider nextIdProvider) {
		// A node with no setting gets one here, using the shared provider sized beforehand, so
		// unchecking can be stored for it.
		Key fifSettingKey = fifNode.getFifSettingKey();

		if (fifSettingKey == null) {
			fifSettingKey = FifUtils.createFifSetting(fifNode, nextIdProvider, moSet, rootPortfId,
					selectionHandler.getLastSelectedMo(FundInFundSettingsNameType.INSTANCE).get(FundInFundSettingsNameType.ID));
		}

		moSet.update(fifSettingKey, FundInFundSettingsType.ENABLE_LOOK_THROUGH, Boolean.FALSE);
		// Mutual recursion with uncheckChilds walks the subtree depth first, handling each parent
		// before its children.
		uncheckChilds(fifNode, nextIdProvider); // here use recursivity
	}

	private void uncheckChilds(FifNode fifNode, NextIdProvider nextIdProvider) {
		List<FifNode> fifNodeChildren = fifNode.getChildNodes();

		for (FifNode fifNodeChild : fifNodeChildren) {
			uncheckChildren(fifNodeChild, nextIdProvider);
		}
	}

	/**
	 * Recursion ends past the root, where getParentNode gives null.
	 */
	private void checkFathers(FifNode fifNode) {
		if (fifNode == null) {
			return;
		}

		Key fifSettingKey = fifNode.getFifSettingKey();
		moSet.update(fifSettingKey, FundInFundSettingsType.ENABLE_LOOK_THROUGH, true);
		moSet.update(fifSettingKey, FundInFundSettingsType.FIF_SETTINGS_NAME_ID,
				selectionHandler.getLastSelectedMo(FundInFundSettingsNameType.INSTANCE).get(FundInFundSettingsNameType.ID));
		checkFathers(fifNode.getParentNode());
	}

	/**
	 * Counts this node when it has no setting, then adds the counts of all its descendants.
	 */
	private int  getNumberOfChildrenToCreate(FifNode fifNode) {
		int numberOfChildren = 0;

		if (fifNode.getFifSettingKey() == null) {
			numberOfChildren++;
		}

		List<FifNode> fifNodeChildren = fifNode.getChildNodes();
		for (FifNode fifNodeChild : fifNodeChildren) {
			numberOfChildren += getNumberOfChildrenToCreate(fifNodeChild);
		}

		return numberOfChildren;
	}

	/**
	 * Creates the missing setting nodes, from the root down to the given node.
	 * @param fifNode the node whose setting is wanted
	 * @return The setting key corresponding to this node.
	 */
	private Key getOrCreateParentSettingTree(FifNode fifNode) {
		// Holds the node and its ancestors. Popping gives root first, so each parent's setting
		// exists before its child's setting is created with that parent's ID.
		Stack<FifNode> stack = new Stack<FifNode>();

		// Number of settings still missing on the node and its ancestors; the node itself is
		// counted here, as the loop only checks the ancestors. Example: node, parent and
		// grandparent all unset gives 3.
		int settingToCreate = (fifNode != null && fifNode.getFifSettingKey() == null) ? 1 : 0;
		// The loop pushes every node on the path but counts only ancestors with no setting; the
		// node itself was counted above.
		while (fifNode != null) {
			stack.push(fifNode);
			fifNode = fifNode.getParentNode();
			if (fifNode == null) {
				break;
			}

			if (fifNode.getFifSettingKey() == null) {
				settingToCreate++;
			}
		}

		Key fifSettingKey = null;
		// The provider hands out the IDs for the settings created in the loop below.
		NextIdProvider nextIdProvider = NextIdUtils.getNextIdProvider(settingToCreate, FundInFundSettingsType.INSTANCE, moAccess);
		while (!stack.isEmpty()) {
			FifNode node = stack.pop();

			// Stays null for the first popped node, the root, so the root's setting gets no father
			// ID.
			Integer fatherId = null;
			if (fifSettingKey != null) {
				fatherId = fifSettingKey.getValue(FundInFundSettingsType.ID);
			}

			// An existing setting is reused unchanged. Only newly created settings get
			// look-through switched on here.
			fifSettingKey = node.getFifSettingKey();
			if (fifSettingKey == null) {
				Integer fifSettingsNameId = selectionHandler.getLastSelectedMo(FundInFundSettingsNameType.INSTANCE).get(FundInFundSettingsNameType.ID);
				fifSettingKey = FifUtils.createFifSetting(nextIdProvider, node, fatherId, moSet, rootPortfId, fifSettingsNameId);
				moSet.update(fifSettingKey, FundInFundSettingsType.ENABLE_LOOK_THROUGH, true);
			}

		}

		// The last node popped is the one passed in, so its key is returned; a null argument
		// leaves the stack empty and returns null.
		return fifSettingKey;
	}

}
