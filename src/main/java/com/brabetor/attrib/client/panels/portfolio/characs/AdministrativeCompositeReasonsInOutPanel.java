/*
 * Builds the panel that decides how an administrative composite's membership is defined. It offers
 * two radio choices: user-defined, or driven by five reason in/out checkboxes. A wizard button
 * sits above the choices. The radio callbacks keep the wizard button and the IS_USER_DEFINED flag
 * in step. Choosing user-defined also clears all five reason flags. The editor factory must exist
 * before the checkboxes and the button are created from it. The button itself is created only
 * after the radio callbacks are registered, which is why the callbacks check it for null.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.composites.gips.compositebuilder.OpenWizardMoAction;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.GipsCompositeType;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * This panel displays the reason in/out characteristics (IS_SIGNIFICANT_CASH_FLOW, IS_BELOW_MIN_SIZE_ACCOUNT,
 * IS_NON_DISCRETIONARY, IS_NON_FEE_PAYING and IS_RESTRUCTURING) of the given administrative composite.
 * 
 */
class AdministrativeCompositeReasonsInOutPanel extends JPanel {

	private final MoSelectionHandler selectionHandler;
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final ManagedObject compositeMo;
	/**
	 * Assigned in createLayout rather than in the constructor, and shared by the checkbox editors,
	 * the radio builder and the wizard button.
	 */
	private JMoEditorFactory editorFactory;
	private final boolean isRightReadOnly;

	private final MoDescriptionHandler descriptionHandler;
	private JMoButton compositeBuilderButton;

	AdministrativeCompositeReasonsInOutPanel(MoSelectionHandler selectionHandler, final MoSet moSet, MoAccess moAccess,
			final ManagedObject compositeMo, boolean isRightReadOnly) {

		this.selectionHandler = selectionHandler;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.compositeMo = compositeMo;
		this.isRightReadOnly = isRightReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();

		createLayout();
	}

	private void createLayout() {

		setLayout(new BorderLayout());

		// Every editor from this factory writes to the same moSet and selection handler, and the
		// factory is told whether they are read-only.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

		JPanel reasonInOutPanel = createReasonInOutPanel();

		GUIGridRadioButtonPanelBuilder radioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);

		radioButtonPanelBuilder.addRadioButton(descriptionHandler.getName(GipsCompositeType.IS_USER_DEFINED),
				isSelected -> {
					// Any callback that runs before createWizardButton has assigned the button is
					// ignored entirely, so no update reaches the moSet during that time.
					if (compositeBuilderButton != null) {
						compositeBuilderButton.setEnabled(!isSelected);
						moSet.update(compositeMo.getKey(), GipsCompositeType.IS_USER_DEFINED, isSelected);
						// The five reason flags are cleared only when user-defined is chosen, not
						// when it is deselected.
						if (isSelected) {
							updateReasonsInOUtCharacracteristics();
						}
					}
				}).newRow().addRadioButton(ATRResource.getString("reasonInOut"), reasonInOutPanel,
				new EntityRadioSelection(reasonInOutPanel, isSelected -> {

					// This callback mirrors the first one: choosing reasons in/out enables the
					// wizard and stores IS_USER_DEFINED as false.
					if (compositeBuilderButton != null) {
						compositeBuilderButton.setEnabled(isSelected);
						moSet.update(compositeMo.getKey(), GipsCompositeType.IS_USER_DEFINED, !isSelected);
					}
				}), true);

		JPanel mainPanel = radioButtonPanelBuilder.getPanel(1);

		radioButtonPanelBuilder.getRadioButton(1).setName("reasonInOut");

		// Stacks the wizard button, a separator and the radio panel. The stack goes in
		// BorderLayout.NORTH, so it keeps its preferred height instead of stretching.
		add(GUIGridPanelBuilder.init().add(createWizardButton()).insertSeparator("").newRow().add(mainPanel)
				.getFilledPanel(), BorderLayout.NORTH);

	}

	/**
	 * Reset characteristics which are there in the other checkboxes;
	 */
	private void updateReasonsInOUtCharacracteristics() {
		// Writes false to each of the five reason attributes of the composite, so a user-defined
		// composite keeps no reason flags.
		moSet.update(compositeMo.getKey(), GipsCompositeType.IS_SIGNIFICANT_CASH_FLOW, false);
		moSet.update(compositeMo.getKey(), GipsCompositeType.IS_BELOW_MIN_SIZE_ACCOUNT, false);
		moSet.update(compositeMo.getKey(), GipsCompositeType.IS_RESTRUCTURING, false);
		moSet.update(compositeMo.getKey(), GipsCompositeType.IS_NON_DISCRETIONARY, false);
		moSet.update(compositeMo.getKey(), GipsCompositeType.IS_NON_FEE_PAYING, false);
	}

	private JPanel createReasonInOutPanel() {

		// Each cast assumes the factory returns a JMoCheckBox for these attributes; any other
		// editor type would throw a ClassCastException.
		JMoCheckBox isBelowMinAccountSizeChechBox = (JMoCheckBox) editorFactory
				.getEditor(GipsCompositeType.IS_BELOW_MIN_SIZE_ACCOUNT);

		JMoCheckBox isRestructuringBox = (JMoCheckBox) editorFactory.getEditor(GipsCompositeType.IS_RESTRUCTURING);

		JMoCheckBox isFeePayinfChechBox = (JMoCheckBox) editorFactory.getEditor(GipsCompositeType.IS_NON_FEE_PAYING);

		JMoCheckBox isDiscretionnaryChechBox = (JMoCheckBox) editorFactory
				.getEditor(GipsCompositeType.IS_NON_DISCRETIONARY);

		JMoCheckBox isSignificantCashFlowChechBox = (JMoCheckBox) editorFactory
				.getEditor(GipsCompositeType.IS_SIGNIFICANT_CASH_FLOW);

		// Rows appear in this order: significant cash flow, below minimum size, restructuring,
		// non-discretionary, non-fee-paying. The order in which the editors were fetched above
		// does not matter.
		return GUIGridPanelBuilder.init().add(isSignificantCashFlowChechBox).newRow().add(isBelowMinAccountSizeChechBox)
				.newRow().add(isRestructuringBox).newRow().add(isDiscretionnaryChechBox).newRow()
				.add(isFeePayinfChechBox).getFilledPanel();

	}

	private JPanel createWizardButton() {

		// The button runs the wizard action set up for administrative composites, using the same
		// moAccess and selection handler as the rest of the panel. Assigning this field is what
		// makes the radio callbacks take effect.
		compositeBuilderButton = editorFactory.getJMoButton(JMoButtonBuilder.init().withMoAction(
				OpenWizardMoAction.Builder.initForAdministrativeComposite(moAccess, selectionHandler).get())
				.withName("execute"));
		compositeBuilderButton.setName("compositeBuilderButton");

		compositeBuilderButton.setToolTipText(ATRResource.getString("gips.hierarchy.wizard"));

		JPanel createWizardPanel = new JPanel(new BorderLayout());
		createWizardPanel.add(compositeBuilderButton, BorderLayout.EAST);
		return createWizardPanel;
	}

}
