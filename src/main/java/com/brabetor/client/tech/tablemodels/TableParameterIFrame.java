/*
 * Internal frame that hosts the table-model editing panel and hands save decisions to it. Both
 * public constructors funnel into the private one. The annotated builder fixes the unit right and
 * screen code and receives a change listener and model type by parameter name. After construction,
 * the model to show can be selected through the @FrameInit method. Modification checks and commits
 * go to the panel.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.BrabetorTableModelTypeRepository;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Frame contenant l'ensemble des modèles de tableaux.
 */
public class TableParameterIFrame extends ATRInternalFrame {

	private final TableModelInstancePanel tableModelInstancePanel;

	/**
	 * Opens the frame with no change listener and no model type.
	 */
	public TableParameterIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		this(unitRightMo, codeMo, null, null);
	}

	/**
	 * Parameters are filled by name ("changesListener", "tableModelType"); the rights and screen
	 * code are always OUTPUT_DEFINITION and RESULT_VIEW_MANAGEMENT.
	 */
	@FrameBuilder
	public TableParameterIFrame(
			@FrameParameter("changesListener") TableModelChangesListener tableModelInstanceListener,
			@FrameParameter("tableModelType") ObjectType tableModelType) {
		this(TechUnitRightType.OUTPUT_DEFINITION, ScreenCodesType.RESULT_VIEW_MANAGEMENT, tableModelInstanceListener,
				tableModelType);
	}

	private TableParameterIFrame(ManagedObject unitRightMo, ManagedObject codeMo,
								 TableModelChangesListener tableModelInstanceListener, ObjectType tableModelType) {
		super(unitRightMo, codeMo);
		setName(TableParameterIFrame.class.getName());
		setTitle(ATRResource.getString("TableParameter"));
		setFrameIcon(IconsResource.getImageIcon("item.param_table"));
		// Cancel takes the Close label and OK is hidden, so changes are saved through Apply.
		getBtCancel().setText(this.getBtClose().getText());
		getBtOk().setVisible(false);
		getBtApply().setVisible(true);
		// moAccess and isRightReadOnly come from the superclass, so the panel can only be built
		// after super(...) has run.
		tableModelInstancePanel = new TableModelInstancePanel(moAccess,
				BrabetorTableModelTypeRepository.get(), isRightReadOnly, tableModelInstanceListener, tableModelType);
		getContentPane().add(tableModelInstancePanel, BorderLayout.CENTER);

		// The frame asks for the largest size, won't shrink below 800x600, and pack() applies
		// these sizes.
		this.setPreferredSize(JComponentUtils.MAX_DIMENSION);
		this.setMinimumSize(new Dimension(800, 600));
		this.pack();
	}

	@FrameInit
	public void selectTableModelInstanceId(@FrameParameter("modelId") Integer currentModelId) {
		this.tableModelInstancePanel.selectTableModelInstance(currentModelId);
	}

	@Override
	protected boolean isModified() {
		// A read-only frame never reports itself as modified, whatever the panel holds.
		return tableModelInstancePanel.isModified() && !isRightReadOnly;
	}

	@Override
	protected boolean commit() {
		// The panel's own commit result tells the frame whether saving succeeded.
		return tableModelInstancePanel.commit();
	}
}
