/*
 * Links reporting items to whichever category is currently selected, acting as a container the GUI
 * can query and edit for membership. It registers for category selection on construction, keeps
 * the single selected category, and treats a multi-selection as no selection. contains asks
 * StaticLabelUtils about membership, while add and remove create or delete the item-by-category
 * association object keyed by category id and item id.
 */
package com.brabetor.client.reporting.staticlabel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.reporting.comment.ReportingCategoryType;
import com.brabetor.metamodel.reporting.comment.ReportingItemByCategoryType;
import com.brabetor.metamodel.reporting.comment.ReportingItemType;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

class RepCategoryItemsAssociation implements MoContainer, MoSelectionListener {

	private final MoSet moSet;
	private final JPanel panel;
	private ManagedObject currentCategory;

	RepCategoryItemsAssociation(final MoSet moSet, final MoSelectionHandler selectionHandler, final JPanel panel) {
		this.moSet = moSet;
		this.panel = panel;
		selectionHandler.addListener(ReportingCategoryType.INSTANCE, this);
	}

	@Override
	public void moSelected(final ManagedObject category) {
		// Stores the selection that contains, add and remove read; null means no category.
		currentCategory = category;
	}

	@Override
	public void mosSelected(final ManagedObject[] mos) {
		// Selecting several categories clears the current one, so contains answers false and add
		// or remove show the warning.
		moSelected(null);
	}

	@Override
	public boolean isDisplayed(final ManagedObject mo) {
		return true;
	}

	@Override
	public boolean contains(final ManagedObject item) {
		if (currentCategory == null) {
			return false;
		}
		return StaticLabelUtils.isItemInCategory(item, currentCategory, moSet);
	}

	@Override
	public void add(final ManagedObject item) {
		Integer itemId = item.get(ReportingItemType.ID);
		// Items with a negative id are skipped silently, before any key is built.
		if (itemId < 0) {
			return;
		}
		Key assocKey = getAssocKey(item);
		// A null key here means no category is selected, so the user is warned instead.
		if (assocKey != null) {
			moSet.create(assocKey);
		} else {
			showWarningMsg();
		}
	}

	private void showWarningMsg() {
		JOptionPane.showMessageDialog(panel, ATRResource.getString("categoryAssoc-warning"),
				ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
	}

	@Override
	public void remove(final ManagedObject item) {
		Integer itemId = item.get(ReportingItemType.ID);
		if (itemId < 0) {
			return;
		}
		Key assocKey = getAssocKey(item);
		if (assocKey != null) {
			moSet.delete(assocKey);
		} else {
			showWarningMsg();
		}
	}

	@Override
	public List<ManagedObject> getMos() {
		return null;
	}

	@Override
	public boolean isEnabled(final ManagedObject mo) {
		return true;
	}

	/**
	 * Builds the association key from the current category's id and the item's id; category 4 and
	 * item 9 give the pair (4, 9).
	 */
	private Key getAssocKey(final ManagedObject item){
		if (currentCategory == null || item == null) {
			return null;
		}
		return KeyBuilder.init(ReportingItemByCategoryType.INSTANCE)
				.set(ReportingItemByCategoryType.CATEGORY_ID, currentCategory.get(ReportingCategoryType.ID))
				.set(ReportingItemByCategoryType.ITEM_ID, item.get(ReportingItemType.ID))
				.getKey();
	}
}
