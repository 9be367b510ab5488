/*
 * Shows read-only details of the indicator behind the last selected group association, switching
 * among three cards of one CardLayout. The constructor builds every card and text field once, and
 * only update() fills the fields and picks a card. update() resolves the typogen type of the
 * selection through TypogenHelper; unless TTypogenTypeType treats it as a free indicator, the
 * empty card is shown. Otherwise the indicator type object is loaded by its id, and
 * TIndicatorTypeType decides whether only its lag is shown or also its source table and field.
 */
package com.brabetor.client.classification.mo.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.classification.mo.utils.TypogenHelper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class DynamicIndicatorPropertiesPanel extends JPanel {

	/**
	 * Each key both registers a card in mainPanel and selects it in update(); the two non-empty
	 * keys are also set as their card panel's component name.
	 */
	private static final String WITH_OTHER_DYNAMIC_INDICATOR = "WITH_OTHER_DYNAMIC_INDICATOR";
	private static final String WITH_FREE_DYNAMIC_INDICATOR = "WITH_FREE_DYNAMIC_INDICATOR";
	private static final String EMPTY = "EMPTY";

	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	/**
	 * mainPanel owns this layout, so every show call must pass mainPanel, not this panel.
	 */
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel mainPanel = new JPanel(cardLayout);
	/**
	 * Assigned by the create methods run from the constructor, so they are set before update() can
	 * use them.
	 */
	private JTextField indicatorTableTxt;
	private JTextField indicatorFieldTxt;
	/**
	 * A Swing component has only one parent, so each card needs its own lag field.
	 */
	private JTextField lagTxtForOther;
	private JTextField lagTxtForFree;

	DynamicIndicatorPropertiesPanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler) {
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		createLayout();
	}

	/**
	 * CardLayout first shows the first card added, so until update() runs the source-table card is
	 * visible, with empty fields.
	 */
	private void createLayout() {
		this.setLayout(new BorderLayout());

		mainPanel.add(createOtherDynamicIndicPanel(), WITH_OTHER_DYNAMIC_INDICATOR);
		mainPanel.add(createFreeDynamicIndicPanel(), WITH_FREE_DYNAMIC_INDICATOR);
		mainPanel.add(new JPanel(), EMPTY);

		this.add(mainPanel, BorderLayout.CENTER);
	}

	private JPanel createOtherDynamicIndicPanel() {
		indicatorTableTxt = JMoEditorFactory.getJTextFieldReadOnly("tableTxt");
		indicatorFieldTxt = JMoEditorFactory.getJTextFieldReadOnly("fieldTxt");
		lagTxtForOther = JMoEditorFactory.getJTextFieldReadOnly("lagTxtForOther");
		
		JPanel otherDynamicIndicatorInfoPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(TIndicatorTypeType.SOURCE), indicatorTableTxt)
				.add(new JLabel(" " + ATRResource.getString("indicator.field") + " "), new Insets(0, 0, 0, 0))
				.add(indicatorFieldTxt)
				.newRow()
				.add(descriptionHandler.getName(TIndicatorTypeType.LAG), lagTxtForOther)
				.getFilledPanel();

		// Sized after the grid is built, giving the table and field boxes a fixed 150 by 20 size.
		JComponentUtils.resizeComponent(indicatorTableTxt, new Dimension(150, 20));
		JComponentUtils.resizeComponent(indicatorFieldTxt, new Dimension(150, 20));

		otherDynamicIndicatorInfoPanel.setName(WITH_OTHER_DYNAMIC_INDICATOR);
		return otherDynamicIndicatorInfoPanel;
	}

	private JPanel createFreeDynamicIndicPanel() {
		lagTxtForFree = JMoEditorFactory.getJTextFieldReadOnly("lagTxtForFree");

		JPanel freeDynamicIndicatorInfoPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(TIndicatorTypeType.LAG), lagTxtForFree)
				.getFilledPanel();

		freeDynamicIndicatorInfoPanel.setName(WITH_FREE_DYNAMIC_INDICATOR);
		return freeDynamicIndicatorInfoPanel;
	}

	 /**
	  * Called by the owner whenever the selection may have changed; every path ends in a
	  * revalidate.
	  */
	 public void update() {
		ManagedObject assocUdGroupMo = selectionHandler.getLastSelectedMo(UdGroupAssocTypoDescrType.INSTANCE);
		ManagedObject typogenTypeMo = TypogenHelper.getTypogenTypeMo(assocUdGroupMo, moSet);

		// The null check comes first and short-circuits, so isFreeIndicator never sees a null
		// object.
		if (typogenTypeMo == null || !TTypogenTypeType.isFreeIndicator(typogenTypeMo)) {
			cardLayout.show(mainPanel, EMPTY);
			// Clears the title to an empty border instead of removing it.
			this.setBorder(BorderFactory.createTitledBorder(""));
		} else {
			Integer indicatorId = typogenTypeMo.get(TTypogenTypeType.INDICATOR_TYPE_ID);
			// The typogen type's INDICATOR_TYPE_ID is the single key of the indicator type object
			// in moSet.
			ManagedObject indicatorTypeMo = moSet.findMo(KeyBuilder.createSingle(TIndicatorTypeType.INSTANCE, indicatorId));

			this.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dynamicTypo")));
			// True shows only the lag; false shows source table, field and lag.
			if (TIndicatorTypeType.isFreeIndicator(indicatorTypeMo)) {
				cardLayout.show(mainPanel, WITH_FREE_DYNAMIC_INDICATOR);

				setLagTxt(indicatorTypeMo, lagTxtForFree);
			} else {
				// The fields are filled before the card is shown, so the card never appears with
				// stale values.
				setSourceIndicatorField(indicatorTypeMo);
				setSourceTableName(indicatorTypeMo);
				setLagTxt(indicatorTypeMo, lagTxtForOther);

				cardLayout.show(mainPanel, WITH_OTHER_DYNAMIC_INDICATOR);
			}
		}

		// Revalidates because the border and the visible card may have changed the needed size.
		this.revalidate();

	}

	private void setSourceIndicatorField(ManagedObject indicatorTypeMo) {
		String fieldColumnName = TIndicatorTypeType.getFieldColumnName(indicatorTypeMo);
		indicatorFieldTxt.setText(fieldColumnName);
	}

	private void setSourceTableName(ManagedObject indicatorTypeMo) {
		ObjectType objectType = TIndicatorTypeType.getIndicatorObjectType(indicatorTypeMo);
		indicatorTableTxt.setText(objectType.getTableName());
	}

	/**
	 * Despite its name, the parameter receives whichever lag field belongs to the card being
	 * shown.
	 */
	private void setLagTxt(ManagedObject indicatorTypeMo, JTextField lagTxtForOther) {
		Integer lag = indicatorTypeMo.get(TIndicatorTypeType.LAG);
		lagTxtForOther.setText(IntegerUtils.get(lag));
	}

}
