/*
 * Builds the checkbox list that shows or hides groups of dynamic result columns in the asset
 * allocation results table. get() turns the table's fields into one list item per ordinary column
 * group, plus a benchmark item and optional parenthood and holding-characteristics items, and
 * files every field by group key. It then gives each item its group's fields and builds the JList.
 * A checkbox's tick is read from the provider's display state for those fields. A click flips the
 * group's key in a selected-key set, pushes new display flags to the provider for the affected
 * fields and makes the results panel reload.
 */
package com.brabetor.client.assetallocation.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.benchmark.BenchmarkType;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;

class HideShowColumnsJListBuilder {

	/**
	 * Localized label used as the group id of the holding-characteristics item, in place of the
	 * field's own localized group.
	 */
	private static final String HODING_GROUP_KEY = ATRResource.getString("AA04.holdingCharacteristics");
	private final AssetAllocationTableModelInstanceProvider modelInstanceProvider;
	private final HierarchyModePanel hierarchyModePanel;
	private final JToggleButton showHideColumnsSelectionButton;
	/**
	 * Label of the benchmark group. Benchmark items use it as their id, and BMK_WEIGHT is always
	 * filed under it, so the map always has this key after addContents.
	 */
	private final String benchmarkGroupKey;
	private final AssetAllocationTableResultsPanel resultsPanel;

	private HideShowColumnsJListBuilder(AssetAllocationTableModelInstanceProvider modelInstanceProvider,
			HierarchyModePanel hierarchyModePanel, JToggleButton showHideColumnsSelectionButton,
			AssetAllocationTableResultsPanel resultsPanel) {
		this.modelInstanceProvider = modelInstanceProvider;
		this.hierarchyModePanel = hierarchyModePanel;
		this.showHideColumnsSelectionButton = showHideColumnsSelectionButton;
		this.benchmarkGroupKey = resultsPanel.getDescriptionHandlerName(BenchmarkType.INSTANCE);
		this.resultsPanel = resultsPanel;
	}

	public static HideShowColumnsJListBuilder init(
			AssetAllocationTableModelInstanceProvider modelInstanceProvider,
			HierarchyModePanel hierarchyModePanel, JToggleButton showHideColumnsSelectionButton,
			AssetAllocationTableResultsPanel assetAllocationResultsPanel) {
		return new HideShowColumnsJListBuilder(modelInstanceProvider, hierarchyModePanel, showHideColumnsSelectionButton, assetAllocationResultsPanel);
	}

	JList get() {
		List<CheckListItem> contents = new ArrayList<CheckListItem>();
		MultiValuesHashMap<String, Field> fieldByGroup = new MultiValuesHashMap<String, Field>();

		addContents(contents, fieldByGroup);

		// These three steps must run in this order: storeGroupFields needs the filled map, and
		// createJList's mouse adapter calls isGraphicalSelected, which walks each item's stored
		// fields.
		storeGroupFields(contents, fieldByGroup);

		return createJList(contents, fieldByGroup);
	}

	@NotNull
	private JList createJList(List<CheckListItem> contents, final MultiValuesHashMap<String, Field> fieldByGroup) {
		final JList list = new JList(contents.toArray());
		list.setCellRenderer(new CheckListRenderer());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With HORIZONTAL_WRAP and a visible row count of 3, the checkboxes run across rows and
		// wrap so the list uses three rows. The tick comes from the renderer, not from the JList
		// selection.
		list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		list.addMouseListener(createMouseAdapter(fieldByGroup, list));
		list.setBackground(Color.lightGray);
		list.setVisibleRowCount(3);
		return list;
	}

	private void storeGroupFields(List<CheckListItem> contents, MultiValuesHashMap<String, Field> fieldByGroup) {
		for (CheckListItem content : contents) {
			// Items are looked up by toString, which is their group id, so an item receives only
			// the fields filed under that exact key.
			List<Field> groupFields = fieldByGroup.get(content.toString());
			content.storeFields(groupFields);
		}
	}

	/**
	 * Fills contents in a fixed order: one item per ordinary group, in the order of its first
	 * non-benchmark field, then the benchmark item, then at most one parenthood item and one
	 * holding-characteristics item.
	 */
	private void addContents(List<CheckListItem> contents, MultiValuesHashMap<String, Field> fieldByGroup) {
		Collection<Field> fields = modelInstanceProvider.getDynamicFieldsTableType().getFields();
		CheckListItem benchmarkGroupItem = null;
		CheckListItem parenthoodGroupItem = null;
		CheckListItem holdingCharacteristicsItem = null;
		for (Field field : fields) {
			AssetAllocationResultColumn.DynamicInfo dynamicInfo = (AssetAllocationResultColumn.DynamicInfo) field.getAdditionalData(AssetAllocationResultColumn.DynamicInfo.MODEL_ID);
			String groupKey = dynamicInfo.getGroupLocalized();
			// The benchmark item is rebuilt for each benchmark field met while no field has yet
			// been filed under the benchmark key, so the last such field is the one kept.
			if (isBenchmark(field) && !fieldByGroup.containsKey(benchmarkGroupKey)) {
				benchmarkGroupItem = new CheckListItem(field, modelInstanceProvider);
			}
			if (isParenthood(field)) {
				// Each parenthood field from a not-yet-seen group replaces the item, so only one
				// parenthood item is listed however many parenthood groups exist.
				if(!fieldByGroup.containsKey(groupKey)) {
					parenthoodGroupItem = new CheckListItem(field, modelInstanceProvider);
				}
			} else if(isHoldingCharacteristics(field)) {
				// Only the first holding-characteristics field creates the item; later ones just
				// join the map.
				if (holdingCharacteristicsItem == null){
					holdingCharacteristicsItem = new CheckListItem(field, modelInstanceProvider);
				}
			} else if (!isBenchmark(field) && !containsNonBenchmarkField(fieldByGroup, groupKey)) {
				contents.add(new CheckListItem(field, modelInstanceProvider));
			}
			// Every field, benchmark ones included, is filed under its own group, so an ordinary
			// group can hold benchmark columns.
			fieldByGroup.add(groupKey, field);
		}
		// always register the benchmark weight field under the benchmark group key
		fieldByGroup.add(benchmarkGroupKey, DynamicAssetAllocationResultTableType.BMK_WEIGHT);

		if(benchmarkGroupItem == null) {
			//We always display the benchmark group. But if no benchmark field is displayed, the checkbox is unselected by default
			benchmarkGroupItem = new CheckListItem(DynamicAssetAllocationResultTableType.BMK_WEIGHT, modelInstanceProvider);
		}
		contents.add(benchmarkGroupItem);
		if(parenthoodGroupItem != null){
			contents.add(parenthoodGroupItem);
		}
		if (holdingCharacteristicsItem != null){
			contents.add(holdingCharacteristicsItem);
		}
	}

	@NotNull
	private MouseAdapter createMouseAdapter(final MultiValuesHashMap<String, Field> fieldByGroup, final JList list) {
		// Every group starts as selected, except the benchmark group when its checkbox starts
		// unticked, so the first click on an item flips what its checkbox shows.
		final Set<String> isSelectedGroupKeys = new HashSet<String>(fieldByGroup.keySet());
		// Reads the benchmark checkbox's starting tick from the provider, which needs the fields
		// stored by storeGroupFields.
		for (int i = 0; i < list.getModel().getSize(); i++) {
			CheckListItem listItem = (CheckListItem) list.getModel().getElementAt(i);
			if (benchmarkGroupKey.equals(listItem.toString()) && !listItem.isGraphicalSelected()) {
				isSelectedGroupKeys.remove(benchmarkGroupKey);
			}
		}
		return new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				int index = list.locationToIndex(event.getPoint());
				CheckListItem item = (CheckListItem) list.getModel().getElementAt(index);
				String groupKey = item.toString();
				// Toggles the key: a successful removal means the group was selected and is now
				// cleared; otherwise the key is added.
				if (!isSelectedGroupKeys.remove(groupKey)) {
					isSelectedGroupKeys.add(groupKey);
				}

				boolean benchmarkSelected = isSelectedGroupKeys.contains(benchmarkGroupKey);
				// A benchmark click recomputes every field of every group, since benchmark columns
				// sit inside ordinary groups. Example: group P holds A and benchmark field B, P is
				// selected and the benchmark is cleared, so A is shown and B hidden; after the
				// click, B is shown too.
				if (benchmarkGroupKey.equals(groupKey)) {
					for (Map.Entry<String, List<Field>> keyToField : fieldByGroup.entries()) {
						for (Field field : keyToField.getValue()) {
							boolean isDisplayed = isSelectedGroupKeys.contains(keyToField.getKey());
							if (isBenchmark(field)) {
								isDisplayed &= benchmarkSelected;
							}
							item.hideOrDisplayField(isDisplayed, field);
						}
					}
				} else {
					// Other clicks touch only the clicked group's fields; benchmark fields in it
					// are shown only when both that group and the benchmark group are selected.
					for (Field field : fieldByGroup.get(groupKey)) {
						boolean isDisplayed = isSelectedGroupKeys.contains(groupKey);
						if (isBenchmark(field)) {
							isDisplayed &= benchmarkSelected;
						}
						item.hideOrDisplayField(isDisplayed, field);
					}
				}

				// Repaints the clicked cell so its tick follows the new display state, then
				// empties and reloads the results panel with the new column choice.
				list.repaint(list.getCellBounds(index, index));
				resultsPanel.removeAll();
				resultsPanel.updateUI();
				resultsPanel.reloadResultWithColumnsSelection(modelInstanceProvider, list, showHideColumnsSelectionButton, hierarchyModePanel);
			}
		};
	}

	private boolean isBenchmark(Field field) {
		Boolean isBenchmarkValue = (Boolean) field.getAdditionalData(AssetAllocationResultColumn.DynamicInfo.IS_BMK_FIELD);
		return Boolean.TRUE.equals(isBenchmarkValue);
	}
	/**
	 * True when the group already holds a field that is not a benchmark field; an absent key gives
	 * false.
	 */
	private boolean containsNonBenchmarkField(MultiValuesHashMap<String, Field> fieldByGroup, String groupKey) {
		if (!fieldByGroup.containsKey(groupKey)) {
			return false;
		}
		for (Field groupField : fieldByGroup.get(groupKey)) {
			if (!isBenchmark(groupField)) {
				return true;
			}
		}
		return false;
	}

	private boolean isParenthood(Field field) {
		Boolean isParenthoodValue = (Boolean) field.getAdditionalData(AssetAllocationResultColumn.DynamicInfo.IS_PARENTHOOD_FIELD);
		return Boolean.TRUE.equals(isParenthoodValue);
	}

	private boolean isHoldingCharacteristics(Field field) {
		Boolean isHoldingCharacteristics = (Boolean) field.getAdditionalData(AssetAllocationResultColumn.DynamicInfo.IS_HOLDING_CHARACTERISTICS);
		return BooleanUtils.getBoolean(isHoldingCharacteristics, false);
	}

	class CheckListItem {
		private final AssetAllocationTableModelInstanceProvider modelInstanceProvider;
		private final String groupId;
		private final boolean isBenchMark;
		private final boolean isParenthood;
		private List<Field> groupFields;
		private final boolean isHoldingCharacteristics;

		CheckListItem(Field field, AssetAllocationTableModelInstanceProvider modelInstanceProvider) {
			this.modelInstanceProvider = modelInstanceProvider;
			AssetAllocationResultColumn.DynamicInfo dynamicInfo = getFieldDynamicInfo(field);
			this.isBenchMark = isBenchmark(field);
			this.isParenthood = isParenthood(field);
			this.isHoldingCharacteristics = isHoldingCharacteristics(field);
			// Benchmark takes precedence over holding characteristics, which take precedence over
			// the field's localized group.
			if(isBenchMark) {
				this.groupId = benchmarkGroupKey;
			} else if(isHoldingCharacteristics) {
				this.groupId = HODING_GROUP_KEY;
			} else {
				this.groupId = dynamicInfo.getGroupLocalized();
			}
		}

		boolean isGraphicalSelected() {
			boolean isSelected = false;
			// Benchmark and parenthood items are ticked when any of their fields is displayed.
			// Other items take the state of their last non-benchmark field: with A shown and then
			// C hidden, the result is false. groupFields must have been stored first.
			if(isBenchMark || isParenthood) {
				for (Field field : groupFields) {
					isSelected = modelInstanceProvider.isDisplayed(getColumnIdentifier(field));
					if(isSelected) {
						return true;
					}
				}
			} else {
				for (Field field : groupFields) {
					if (!isBenchmark(field)) {
						isSelected = modelInstanceProvider.isDisplayed(getColumnIdentifier(field));
					}
				}
			}
			return isSelected;
		}

		String getColumnIdentifier(Field field) {
			AssetAllocationResultColumn.DynamicInfo dynamicInfo = getFieldDynamicInfo(field);
			return dynamicInfo.getColumnIdentifier();
		}

		AssetAllocationResultColumn.DynamicInfo getFieldDynamicInfo(Field field) {
			return (AssetAllocationResultColumn.DynamicInfo) field.getAdditionalData(AssetAllocationResultColumn.DynamicInfo.MODEL_ID);
		}

		void hideOrDisplayField(boolean isDisplayed, Field field) {
			modelInstanceProvider.hideOrDisplayField(getColumnIdentifier(field), isDisplayed);
		}

		public String toString() {
			return groupId;
		}

		void storeFields(List<Field> groupFields) {
			this.groupFields = groupFields;
		}
	}

	/**
	 * One checkbox instance paints every cell. Its tick comes from isGraphicalSelected, and the
	 * JList's own isSelected and hasFocus flags are ignored.
	 */
	static class CheckListRenderer extends JCheckBox implements ListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
													  boolean hasFocus) {
			setEnabled(list.isEnabled());
			setSelected(((CheckListItem) value).isGraphicalSelected());
			setFont(list.getFont());
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			setText(value.toString());
			return this;
		}
	}
}
