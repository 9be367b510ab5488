/*
 * Opens the reporting-tag and disclosure association frame for one fixed ReportingTag. The icon,
 * labels and required right all come from that tag's fields. A listener on the disclosure field's
 * object type enables the action whenever an object is selected, but the selection itself is never
 * passed to the frame.
 */
package com.brabetor.client.reporting.commentaries.actions;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ReportingTag;
import com.brabetor.client.framemanager.types.ReportingTagDisclosureAssociationFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;

public class OpenTagAction extends MoOpenFrameAction {

	private final ReportingTag reportingTag;

	public OpenTagAction(MoSelectionHandler selectionHandler, MoAccess moAccess, Field disclosureField, ReportingTag reportingTag) {
		this.reportingTag = reportingTag;
		putValue(SMALL_ICON, reportingTag.icon);
		putValue(LONG_DESCRIPTION, reportingTag.title+"...");
		putValue(SHORT_DESCRIPTION, reportingTag.title+"...");
		putValue(NAME, reportingTag.title+"...");

		// Access depends on the tag's unit right object.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(reportingTag.unitRightMo));

		selectionHandler.addListener(disclosureField.getObjectType(), new MoSingleSelectionListener(){
			@Override
			public void moSelected(final ManagedObject mo) {
				setEnabled(mo != null);
			}}
				);

		setEnabled(false);
	}

	@Override
	public void actionPerformed() {
		// The frame object depends only on the tag, so every invocation opens the frame for the
		// same tag.
		ManagedObject frameMo = ReportingTagDisclosureAssociationFrameType.frameMo(reportingTag);
		FrameManager.open(frameMo);
	}

}
