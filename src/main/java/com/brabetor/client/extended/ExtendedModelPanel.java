/*
 * Builds a Swing panel that edits the extension object linked to the currently selected object of
 * the base type. The constructor loads extension typologies and builds an add-button strip above a
 * grid of titled section panels. It then looks up the extension object keyed from the last
 * selected base object. If one is found it is selected and the editors are enabled; if not, the
 * selection is cleared, the editors are disabled and the add button is shown. A selection listener
 * on the base type repeats that lookup, and the add button creates the missing extension object
 * and then runs the same selection path.
 */
package com.brabetor.client.extended;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.DataType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.metadescription.ExtendedDescription;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.xml.Section;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.ExtendedModelUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel to display a Mo in the extended Datatype Tab of a Dialog.<br>
 * <br>
 * Import funcionality : if given mo doesn't exist, panel will not be editable an "add" button will be displayed (to
 * create extened mo with explicit action)
 * 
 */
public class ExtendedModelPanel extends JPanel {

	/**
	 * Section panels per grid row: with 2, the third and fourth sections start a second row, and a
	 * fifth starts a third.
	 */
	private static final int MAX_PANEL_BY_ROW = 2;

	private final MoAccess moAccess;

	private final MoSet moSet;

	private final ObjectType extObjectType;

	private final MoSelectionHandler selectionHandler;

	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Passed to each editor factory and to each field editor added, so the fields can be built
	 * read-only.
	 */
	private final boolean isRightReadOnly;

	private final ObjectType objectType;

	private JButton addButton;

	/**
	 * Grid holding all section panels, assigned in createExtendedPanel and walked recursively by
	 * setPanelEnabled, so it must exist before the first selectExtendedMo call.
	 */
	private JPanel componentsPanel;

	public ExtendedModelPanel(ObjectType objectType, ObjectType extObjectType, MoAccess moAccess, MoSet moSet,
			boolean isRightReadOnly, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
		super(new BorderLayout());
		this.objectType = objectType;
		this.extObjectType = extObjectType;
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.isRightReadOnly = isRightReadOnly;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		// Runs first, ahead of building the layout and ahead of the extension lookup that reads
		// moSet.
		ExtendedModelUtils.loadExtendedTypologiesFromMoAccess(extObjectType, moAccess, moSet);
		// Must come before selectExtendedMo and showButton, since those use componentsPanel and
		// addButton, which are assigned during layout.
		createLayout();
		ManagedObject extendedMo = findExtendedMo();
		selectExtendedMo(extendedMo);
		showButton(extendedMo);
		// Each later selection of a base object reruns the same lookup, select and button steps as
		// the constructor.
		selectionHandler.addListener(objectType, new MoSingleSelectionListener() {

			@Override
			public void moSelected(ManagedObject mo) {
				ManagedObject extendedMo = findExtendedMo();
				selectExtendedMo(extendedMo);
				showButton(extendedMo);
			}
		});
	}

	/**
	 * Find extended mo from selection
	 */
	private ManagedObject findExtendedMo() {
		// With no base object selected this returns null, so callers clear the extension
		// selection, disable the editors and show the add button.
		ManagedObject mo = selectionHandler.getLastSelectedMo(objectType);
		if (mo == null) {
			return null;
		}
		// The key is derived from the base object; the lookup yields null while no extension
		// object exists for it.
		Key extKey = ExtendedModelUtils.createKeyForExtendedMo(objectType, extObjectType, mo);
		return moSet.findMo(extKey);
	}

	private void createLayout() {
		add(createAddPanel(), BorderLayout.NORTH);
		add(createExtendedPanel(), BorderLayout.CENTER);
	}

	/**
	 * Show or hide add button depending on extendedMo existence
	 * 
	 * @param extendedMo
	 *            extended mo
	 */
	private void showButton(ManagedObject extendedMo) {
		// Hidden as soon as an extension object exists for the selected base object.
		addButton.setVisible(extendedMo == null);
	}

	private JPanel createAddPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		addButton = createAddButton();
		// The button in column 0 keeps its own size at the top-left, while the glue in column 1
		// has weight 1 and absorbs the spare space.
		panel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(Box.createGlue(), new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}

	private JButton createAddButton() {
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
				isRightReadOnly);
		JButton button = editorFactory.getJButton(JButtonBuilder.init()
				.withLabel(ATRResource.getString("button.extended.Add")).withName("addExtended")
				.withActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// createExtendedMo selects the new object and enables the editors; the
						// button is then hidden directly rather than through showButton.
						createExtendedMo();
						addButton.setVisible(false);
					}
				}));
		// Fixed size of 100 by 20 pixels.
		JComponentUtils.resizeComponent(button, new Dimension(100, 20));
		button.setIcon(IconsResource.getImageIcon("add"));
		return button;
	}

	private JPanel createExtendedPanel() {
		MultiValuesHashMap<Section, Field> fieldsBySection = new MultiValuesHashMap<Section, Field>();
		// Key fields and managed creation or modification dates are left out, and fields whose
		// section is null are skipped. Fields in Section.NULL are kept as the default group.
		for (Field field : extObjectType.getFieldsWithoutKeyFields()) {
			if (isCreationOrModificationDate(field)) {
				continue;
			}
			Section section = ExtendedDescription.getSection(field);
			if (section != null) {
				fieldsBySection.add(section, field);
			}
		}
		// True only when every kept field falls in Section.NULL. For example, three fields without
		// sections give one key, Section.NULL, so that group gets the generic title. With no kept
		// fields the key set is empty, this is false and no panel is built.
		boolean noSectionsDeclared = fieldsBySection.keySet().size() == 1
				&& Section.NULL.equals(fieldsBySection.keys().next());
		List<Section> sortedSections = new ArrayList<Section>(fieldsBySection.keySet());
		// Ascending by section order, with the default group placed last.
		Collections.sort(sortedSections, new SectionComparator());
		int nbPanelByRow = 0;
		GUIGridPanelBuilder mainPanelbuilder = GUIGridPanelBuilder.init();
		for (Section section : sortedSections) {
			List<Field> fields = fieldsBySection.get(section);
			// If no section is declared, all fields are put under one panel with a generic title
			final String sectionTitle;
			if (noSectionsDeclared) {
				sectionTitle = ATRResource.getString("data.extensibility.panel.title");
			} else {
				sectionTitle = section.getName(moAccess.getLocale());
			}
			JPanel sectionPanel = createSectionPanel(fields, sectionTitle);
			// The counter resets after two panels: sections A, B, C go as A and B in row one, then
			// C in row two.
			if (nbPanelByRow == MAX_PANEL_BY_ROW) {
				mainPanelbuilder.newRow();
				nbPanelByRow = 0;
			}
			mainPanelbuilder.add(sectionPanel);
			nbPanelByRow += 1;
		}
		final JPanel mainPanel = mainPanelbuilder.getPanel();
		mainPanel.setName("dataExtensibilityPanel");
		componentsPanel = mainPanel;
		// The outer grid keeps the section grid at its natural size in the top-left corner. Glue
		// below it, with weight 1 both ways, fills the remaining space.
		final JPanel jPanel = new JPanel(new GridBagLayout());
		jPanel.add(componentsPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		jPanel.add(Box.createGlue(), new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return jPanel;
	}

	private JPanel createSectionPanel(List<Field> fields, String sectionTitle) {
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
				isRightReadOnly);
		GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();
		for (Field field : fields) {
			// One editor per field, each on its own row; the field's null-allowed flag and the
			// read-only right are handed to the builder.
			panelBuilder.add(editorFactory, field, field.isNullAllowed(), isRightReadOnly).newRow();
		}
		JPanel currentPanel = panelBuilder.getFilledPanel();
		currentPanel.setName(sectionTitle);
		// The same title serves as the component name and as the titled border text.
		currentPanel.setBorder(BorderFactory.createTitledBorder(sectionTitle));
		return currentPanel;
	}

	private boolean isCreationOrModificationDate(Field field) {
		// managed creation/modification date
		DataType dataType = field.getDataType();
		// Only date types flagged as creation or modification date return true; every other data
		// type returns false.
		if (dataType instanceof DateField) {
			DateField dateField = (DateField) dataType;
			if (dateField.isCreationDate() || dateField.isModificationDate()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * If extendedMo exists select it, else clear selection
	 * 
	 * @param extendedMo
	 *            mo to select
	 */
	private void selectExtendedMo(ManagedObject extendedMo) {
		if (extendedMo != null) {
			// Selection goes through the same handler that the editor factories were built with.
			selectionHandler.forceSelect(extendedMo);
		} else {
			selectionHandler.clearSelection(extObjectType);
		}
		// Editors are enabled only when an extension object exists, so nothing can be edited until
		// one is found or created.
		setPanelEnabled(componentsPanel, extendedMo != null);
	}

	private void setPanelEnabled(Container parent, boolean enabled) {
		Component[] components = parent.getComponents();
		for (Component component : components) {
			component.setEnabled(enabled);
			// Recurses into nested containers so that components inside section panels are
			// switched as well, not just the panels themselves.
			if (component instanceof Container) {
				setPanelEnabled((Container) component, enabled);
			}
		}
	}

	private void createExtendedMo() {
		// Creates the extension for the base object currently selected, then selects it, which
		// also enables the editors.
		ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(objectType);
		ManagedObject extendedMo = ExtendedModelUtils.createExtendedMo(objectType, lastSelectedMo, moSet);
		selectExtendedMo(extendedMo);
	}

	/**
	 * Comparator for sorting sections with :
	 * <ul>
	 * <li>a default section (fields with no section)</li>
	 * <li>sections in ascending order</li>
	 * </ul>
	 * 
	 */
	private static class SectionComparator implements Comparator<Section> {

		/**
		 * The default section sorts after any other; the rest compare by order. For example,
		 * orders 2, NULL and 1 sort to 1, 2, NULL.
		 */
		@Override
		public int compare(Section section1, Section section2) {
			// default section is always at the end
			if (Section.NULL.equals(section1)) {
				return 1;
			}
			if (Section.NULL.equals(section2)) {
				return -1;
			}
			return IntegerUtils.compare(section1.getOrder(), section2.getOrder());
		}
	}
}
