/*
 * Builds a Swing panel where the user picks managed objects of one field's object type from a
 * combo box and sees the picks laid out in a grid below it, optionally with include/exclude radio
 * buttons and a synthetic "all" entry. Two local sets, copied from the external set, back it:
 * localMoSet feeds the combo and holds only the unpicked objects, while allLocalMoSet keeps every
 * object and is the base for include/exclude results. A combo pick goes through
 * ComboSelectionChange to addMo, which moves the object from localMoSet into mosSelected, redraws
 * the grid and runs the add listeners. removeMo and removeAllMo move objects back and run the
 * remove listeners. A reset of the external set rebuilds both local sets around the current
 * selection.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The "all" object stands for an unrestricted choice: adding it drops every other pick, and adding
 * anything else while it is the only pick replaces it.
 */
public class JMoSelectedElementList extends AbstractJMoSelectedElement {

	public static final int DEFAULT_NUMBER_OF_COLUMN = 3;
	/**
	 * Id given to the synthetic "all" object; isAllMo recognises that object by this id value
	 * alone.
	 */
	private static final Integer ID_ALL = Integer.valueOf(10000);
	/**
	 * Drops objects whose id equals -1 from both local sets, both when they are created and when
	 * the external set is reset.
	 */
	private static final MoFilter DEFAULT_FILTER = mo -> {
		Integer id = (Integer) mo.get((Field) (IntegerField) mo.getObjectType().getIdField());
		return !Integer.valueOf(-1).equals(id);
	};

	/**
	 * Combo source: every object of the type that is not currently picked, plus the "all" object
	 * when enabled; addMo, removeMo and removeAllMo rewrite it with reset.
	 */
	private MoSet localMoSet;
	/**
	 * Every object of the type, picked or not, plus the "all" object; only getSelectedMos reads it
	 * and only the reset listener rewrites it.
	 */
	private MoSet allLocalMoSet;
	private IconProvider iconProvider = IconProvider.NULL;
	private boolean includeExcludeEnabled = false;
	private boolean withAllItem = true;
	/**
	 * Checked in ComboSelectionChange before each pick from the combo; addMos does not check it.
	 */
	private final int maxElements;
	private final boolean withBorder;
	private final List<JMoSelectedElementListBuilder.AddElementListener> addListeners;
	private final List<JMoSelectedElementListBuilder.RemoveElementListener> removeListeners;
	private ManagedObject allMo;
	private MoSelectionComboModel comboModel;
	private JRadioButton excludeRadioButton;
	private JRadioButton includeRadioButton;
	private final String title;

	private final MoFilter moFilter;

	JMoSelectedElementList(Field field, MoDescriptionHandler descriptionHandler, MoSet moSet, int numberOfColumn,
			IconProvider iconProvider, String title, boolean includeExcludeEnabled, boolean withAllItem,
			int maxElements, boolean withBorder,
			List<JMoSelectedElementListBuilder.AddElementListener> addListeners,
			List<JMoSelectedElementListBuilder.RemoveElementListener> removeListeners) {
		// Delegates with MoFilter.ALL as the combo filter.
		this(field, descriptionHandler, moSet, numberOfColumn, iconProvider, title, includeExcludeEnabled, withAllItem, maxElements, withBorder, addListeners, removeListeners, MoFilter.ALL);
	}

	JMoSelectedElementList(Field field, MoDescriptionHandler descriptionHandler, MoSet moSet, int numberOfColumn,
			IconProvider iconProvider, String title, boolean includeExcludeEnabled, boolean withAllItem,
			int maxElements, boolean withBorder,
			List<JMoSelectedElementListBuilder.AddElementListener> addListeners,
			List<JMoSelectedElementListBuilder.RemoveElementListener> removeListeners, MoFilter moFilter) {
		super(field, moSet, descriptionHandler, numberOfColumn);
		this.iconProvider = iconProvider;
		this.title = title;
		this.includeExcludeEnabled = includeExcludeEnabled;
		this.withAllItem = withAllItem;
		this.maxElements = maxElements;
		this.withBorder = withBorder;
		this.addListeners = addListeners;
		this.removeListeners = removeListeners;
		this.moFilter = moFilter;
		// Builds at once, so every field that the layout and local sets read is assigned above
		// this call.
		buildComponent();
	}

	/**
	 * This component is built through {@link JMoSelectedElementListBuilder}
	 *
	 * first local MoSet had to build handle Db DataChanges and build allMo
	 * second build layout with combo box and mosSelected listPanel
	 *
	 * @see JMoSelectedElementListBuilder
	 * @return build a JMoSelectedElementList
	 */
	JMoSelectedElementList buildComponent() {
		// The local sets and allMo must exist before createLayout, because the combo model and
		// editor factory are built on localMoSet.
		buildLocalMoSet();
		createLayout();
		if (withAllItem) {
			// Starts with "all" as the only pick; addMo also takes it out of localMoSet, so the
			// combo stops offering it.
			addMo(allMo);
		}
		return this;
	}

	/**
	 * Empty the selection and select the all item in the combo
	 *
	 */
	public void clearSelection() {
		// Returns the cleared objects to localMoSet, notifies remove listeners and puts the "all"
		// object back in the combo.
		removeAllMo();
	}

	/**
	 * Return true if All mo have been added and include button is selected
	 *
	 * @return include all
	 */
	public boolean isIncludeAll() {
		// The radio buttons are created only when include/exclude is enabled, so these checks rely
		// on that mode.
		return containsOnlyAllMo() && includeRadioButton.isSelected();
	}

	/**
	 * Return true if All mo have been added and exclude button is selected
	 *
	 * @return exclude all
	 */
	public boolean isExcludeAll() {
		return containsOnlyAllMo() && excludeRadioButton.isSelected();
	}

	/**
	 * Return true if include button is selected
	 *
	 * @return is include
	 */
	public boolean isInclude() {
		return includeRadioButton.isSelected();
	}

	/**
	 * Return include list if include button selected, exclude list if exclude button selected.
	 * Return the plain selection when the radio buttons are disabled
	 *
	 * @return selected Mos
	 */
	public List<ManagedObject> getSelectedMos() {
		// With only "all" picked, the result is empty whatever the radio buttons say.
		if (containsOnlyAllMo()) {
			return new ArrayList<>();
		}
		if (includeExcludeEnabled && excludeRadioButton.isSelected()) {
			// Exclude mode returns every object of allLocalMoSet that is neither picked nor the
			// "all" object. Example: objects A, B and C with B picked give A and C.
			return allLocalMoSet.getAll(field.getObjectType(), new ExcludeMoFilter());
		}
		if (includeExcludeEnabled && includeRadioButton.isSelected()) {
			// Include mode returns the picked objects as found in allLocalMoSet.
			return allLocalMoSet.getAll(field.getObjectType(), new IncludeMoFilter());
		}
		return getUnderlyingSelectedMos();
	}

	/**
	 *
	 * @return the underlying managed object list
	 */
	public List<ManagedObject> getUnderlyingSelectedMos() {
		// Copy, so callers can change the list without touching the selection.
		return new ArrayList<>(mosSelected);
	}

	/**
	 * Return the exclude radio button
	 *
	 * @return exclude radio button
	 */
	public JRadioButton getExcludeRadioButton() {
		return excludeRadioButton;
	}

	/**
	 * Return the include radio button
	 *
	 * @return include radio button
	 */
	public JRadioButton getIncludeRadioButton() {
		return includeRadioButton;
	}

	/**
	 * Reset selection
	 *
	 */
	public void reset() {
		removeAllMo();
	}

	/**
	 * Add the Mos of the field's object type to selected List
	 *
	 * @param addedMos
	 */
	public void addMos(List<ManagedObject> addedMos) {
		for (ManagedObject addedMo : addedMos) {
			// Objects of another type are skipped without notice.
			if (!field.getObjectType().equals(addedMo.getObjectType())) {
				continue;
			}
			addMo(addedMo);
		}
	}

	private void addMo(ManagedObject addedMo) {
		// A repeat pick changes nothing and fires no listener.
		if(mosSelected.contains(addedMo)) {
			return;
		}
		elementsPanel.removeAll();
		Collection<ManagedObject> availableMos = localMoSet.getAll(field.getObjectType());
		// Adding "all", or adding anything while "all" is the only pick, first returns every
		// picked object to the combo set. Example: with A and B picked, adding "all" leaves only
		// "all" picked and puts A and B back in the combo. Adding C next leaves only C and puts
		// "all" back.
		if (isAllMo(addedMo) || containsOnlyAllMo()) {
			availableMos.addAll(mosSelected);
			mosSelected.clear();
		}
		mosSelected.add(addedMo);
		availableMos.remove(addedMo);
		// Rewrites the combo source, so the added object leaves the choices and any returned
		// objects reappear.
		localMoSet.reset(field.getObjectType(), availableMos);
		updateElementsPanel(elementsPanel);
		revalidate();
		// Listeners run last, after the selection and the grid already show the new object.
		runAddListeners(addedMo);
	}

	private void runAddListeners(ManagedObject addedMo) {
		for (JMoSelectedElementListBuilder.AddElementListener addListener : addListeners) {
			addListener.runOnAdd(addedMo);
		}
	}

	private void runRemoveListeners(ManagedObject removedMo) {
		for (JMoSelectedElementListBuilder.RemoveElementListener removeListener : removeListeners) {
			removeListener.runOnRemove(removedMo);
		}
	}

	@Override
	protected void removeMo(ManagedObject removedMo) {
		elementsPanel.removeAll();
		mosSelected.remove(removedMo);
		// When the last object goes, the combo is pointed at "all", or cleared without it, and the
		// grid is left empty.
		if (mosSelected.isEmpty()) {
			if (withAllItem) {
				comboModel.setSelectedItem(allMo);
			} else {
				comboModel.setSelectedItem(null);
				revalidate();
				repaint();
			}
		} else {
			updateElementsPanel(elementsPanel);
			revalidate();
			repaint();
		}
		// The removed object rejoins the combo source only after the display update, and the
		// listeners run after that.
		Collection<ManagedObject> availableMos = localMoSet.getAll(field.getObjectType());
		availableMos.add(removedMo);
		localMoSet.reset(field.getObjectType(), availableMos);
		runRemoveListeners(removedMo);
	}

	protected void removeAllMo() {
		elementsPanel.removeAll();
		Collection<ManagedObject> availableMos = localMoSet.getAll(field.getObjectType());
		// Removes from the front, so remove listeners fire once per object in selection order,
		// including for the "all" object if it was picked.
		while (!mosSelected.isEmpty()) {
			ManagedObject removedMo = mosSelected.remove(0);
			availableMos.add(removedMo);
			runRemoveListeners(removedMo);
		}
		// One reset for the whole batch instead of one per object.
		localMoSet.reset(field.getObjectType(), availableMos);
		if (withAllItem) {
			comboModel.setSelectedItem(allMo);
		} else {
			comboModel.setSelectedItem(null);
		}
		revalidate();
		repaint();
	}

	private void createLayout() {
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
		updateElementsPanel(elementsPanel);
		// ORed with moFilter, so the "all" object stays offered even when moFilter rejects it.
		MoFilter acceptAllMoFilter = mo -> withAllItem && isAllMo(mo);
		comboModel = new MoSelectionComboModel(field.getObjectType(), localMoSet, new OrFilter(new MoFilter[]{moFilter, acceptAllMoFilter}),
				descriptionHandler, new ComboSelectionChange(), !withAllItem, getMoStringifier(),
				getMoComparableProvider());
		MoSelectionHandler selectionHandler = new MoSelectionHandler();
		JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);
		JMoComboBox jMoComboBox = editorFactory.getJMoComboBox(field, comboModel);
		jMoComboBox.setName("combo" + MoGuiUtils.getFieldFullName(field));
		if (includeExcludeEnabled) {
			// The radio buttons are built here and placed on their own row above the combo, so
			// they exist only in this mode.
			builder.add(createPanelWithIncludeExcludeRadioButtons()).newRow();
		}
		// Combo, then a blank, then the grid of picked objects on the next row.
		builder.add(jMoComboBox).insertBlank().newRow().add(elementsPanel);
		comboModel.update();
		JPanel mainPanel = builder.getFilledPanel();
		if (withBorder) {
			mainPanel.setBorder(BorderFactory.createTitledBorder(getTitle()));
	    }
		mainPanel.setName(MoGuiUtils.getFieldFullName(field));
		add(mainPanel, BorderLayout.CENTER);
	}

	private String getTitle() {
		String borderLabel = descriptionHandler.getName(field.getObjectType());
		// A non-empty title overrides the object type's name in the border.
		if (!StringUtils.isEmptyString(title)) {
			borderLabel = title;
		}
		return borderLabel;
	}

	private void updateElementsPanel(JPanel panel) {
		// Counts from 1, so a row break falls after every numberOfColumn-th element and never
		// after the last. Example: 7 objects in 3 columns give rows of 3, 3 and 1.
		int current = 1;
		GUIGridPanelBuilder elementaryBuilder = GUIGridPanelBuilder.init();
		for (Iterator<ManagedObject> iterator = mosSelected.iterator(); iterator.hasNext();) {
			ManagedObject mo = iterator.next();
			elementaryBuilder.add(getElementsPanel(mo, getMoStringifier(), localMoSet, iconProvider.getIcon(mo)));
			if (iterator.hasNext() && (current % numberOfColumn) == 0) {
				elementaryBuilder.newRow();
			}
			current++;
		}
		// Callers empty the panel with removeAll first, so the grid is replaced rather than
		// stacked.
		panel.add(elementaryBuilder.getFilledPanel(), BorderLayout.CENTER);
	}

	private boolean containsOnlyAllMo() {
		// True only for a one-element selection holding the "all" object; an empty selection gives
		// false.
		return mosSelected.size() == 1 && isAllMo(mosSelected.iterator().next());
	}

	private void buildLocalMoSet() {
		localMoSet = createLocalMoSet();
		allLocalMoSet = createLocalMoSet();
		// A reset of the external set rebuilds both local sets through DEFAULT_FILTER, keeps the
		// "all" object and leaves selected objects out of the combo's set.
		externalMoSet.addResetChangeListener(field.getObjectType(),
				modifiedType -> {
					// Reads the external set afresh; removeAll below drops picked objects from the
					// combo copy by equals.
					Collection<ManagedObject> allObjectType = new ArrayList<>(externalMoSet.getAll(field.getObjectType(), DEFAULT_FILTER));
					if (withAllItem) {
						allObjectType.add(allMo);
					}
					Collection<ManagedObject> availableMos = new ArrayList<>(allObjectType);
					availableMos.removeAll(mosSelected);
					localMoSet.reset(field.getObjectType(), availableMos);
					allLocalMoSet.reset(field.getObjectType(), allObjectType);
				});
	}

	private MoSet createLocalMoSet() {
		// Uses the external set's locale and copies in only the field's object type.
		MoSetBuilder builder = MoSetBuilder.init(externalMoSet.getCurrentLocale());
		builder.addAll(externalMoSet.getAll(field.getObjectType(), DEFAULT_FILTER));
		if (withAllItem) {
			// A synthetic object that carries only the ID_ALL id, which isAllMo uses to recognise
			// it.
			allMo = ManagedObjectBuilder.init(field.getObjectType())
					.set(field.getObjectType().getIdField(), ID_ALL)
					.getMo();
			builder.add(allMo);
		}
		return builder.getMoSet();
	}

	private JComponent createPanelWithIncludeExcludeRadioButtons() {
        includeRadioButton = createNewRadioButton("include", "includeRadioButton");
        excludeRadioButton = createNewRadioButton("exclude", "excludeRadioButton");
        // Include is the default; the ButtonGroup makes the two buttons mutually exclusive.
        includeRadioButton.setSelected(true);
        ButtonGroup includeExcludeButtonGroup = new ButtonGroup();
        includeExcludeButtonGroup.add(includeRadioButton);
        includeExcludeButtonGroup.add(excludeRadioButton);
        JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel.add(includeRadioButton);
        jPanel.add(excludeRadioButton);
        return jPanel;
    }

	private JRadioButton createNewRadioButton(String label, String componentName) {
		JRadioButton aRadioButton = new JRadioButton();
		aRadioButton.setName(componentName);
		// The label is looked up by key in the GUI resources.
		aRadioButton.setText(GUIResource.getGuiString(label));
		return aRadioButton;
	}

	private MoComparableProvider getMoComparableProvider() {
		MoStringifier moStringifier = getMoStringifier();
		// This side's string is computed once per comparable; the other side's is recomputed on
		// each compareTo.
		return (mo, moSet, handler) -> {
			String stringifiedMo = moStringifier.toString(mo, moSet);
			return new MoComparable(mo, stringifiedMo, moStringifier, moSet);
		};
	}

	private MoStringifier getMoStringifier() {
		return new MoStringifier() {
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				// The "all" object shows the localised "all" text instead of its fields.
				if(isAllMo(mo)) {
					return GUIResource.getGuiString("all");
				}
				MoStringifier stringifier = descriptionHandler.getStringifier(field.getObjectType());
				// Always stringifies against externalMoSet, not the moSet passed in.
				return stringifier.toString(mo, externalMoSet);
			}
		};
	}

	private boolean isAllMo(ManagedObject mo) {
		if(mo == null) {
			return false;
		}
		return ID_ALL.equals(mo.get(field.getObjectType().getIdField()));
	}

	private class ExcludeMoFilter implements MoFilter {
		@Override
		public boolean accept(ManagedObject mo) {
			if (mo == null) {
				return false;
			}
			// The "all" object never counts as a real pick in either mode.
			if (withAllItem && mo.equals(allMo)) {
				return false;
			}
			return !mosSelected.contains(mo);
		}
	}

	private class IncludeMoFilter implements MoFilter {
		@Override
		public boolean accept(ManagedObject mo) {
			if (mo == null) {
				return false;
			}
			if (withAllItem && mo.equals(allMo)) {
				return false;
			}
			return mosSelected.contains(mo);
		}
	}

	private class ComboSelectionChange implements SelectionChange {

		@Override
		public void selected(ManagedObject mo) {
			if(mo == null) {
				return;
			}
			// The selection is capped at maxElements: at or past the cap, a dialog is shown and
			// the object is not added, unless only the "all" object is selected, which an add
			// replaces.
			if (canAddNewElement()) {
				addMo(mo);
			}
		}

		private boolean canAddNewElement() {
			// Example: maxElements 2 with A and B picked refuses C, while maxElements 1 with only
			// "all" picked accepts A.
			if (mosSelected.size() >= maxElements && !containsOnlyAllMo()) {
				JOptionPane.showMessageDialog(JMoSelectedElementList.this, GUIResource.getGuiString("maxElements.have.already.been.added")
						+ " '" + maxElements + "' " + GUIResource.getGuiString("maxElements.element"));
				return false;
			}
			return true;
		}
	}

	private class MoComparable implements Comparable {
		private final ManagedObject mo;
		private final String stringifiedMo;
		private final MoStringifier moStringifier;
		private final ReadOnlyMoSet moSet;

		private MoComparable(ManagedObject mo, String stringifiedMo, MoStringifier moStringifier,
				ReadOnlyMoSet moSet) {
			this.mo = mo;
			this.stringifiedMo = stringifiedMo;
			this.moStringifier = moStringifier;
			this.moSet = moSet;
		}

		@Override
		public int compareTo(Object o) {
			if ((o instanceof MoComparable)) {
				MoComparable moComparable = (MoComparable) o;
				// The "all" object always sorts after every other object; between two "all"
				// objects the first check returns 1.
				if (isAllMo(mo)) {
					return 1;
				}
				if (isAllMo(moComparable.mo)) {
					return -1;
				}
				// Otherwise the order comes from StringUtils.compare on the two display strings.
				return StringUtils.compare(stringifiedMo, moStringifier.toString(moComparable.mo, moSet));
			}
			// Arguments that are not MoComparable compare as equal.
			return 0;
		}
	}
}
