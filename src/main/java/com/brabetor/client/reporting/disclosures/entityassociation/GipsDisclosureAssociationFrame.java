/*
 * Internal frame that wraps the disclosure association panel and turns the frame buttons into a
 * Save and Close pair. It routes the frame manager's entity selection, and the frame's modified
 * and commit checks, to the panel. The annotated builder, name and init methods let the frame
 * manager create the frame, identify it and open it on a given firm, composite or comment.
 */
package com.brabetor.client.reporting.disclosures.entityassociation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.awt.BorderLayout;

public class GipsDisclosureAssociationFrame extends ATRInternalFrame {

    private final GipsDisclosureAssocMainPanel gipsDisclosureAssocMainPanel;

    @FrameBuilder
    public GipsDisclosureAssociationFrame() {
	// The no-argument builder uses the disclosures creation right and the association screen code.
	this(TechUnitRightType.GIPS_DISCLOSURES_CREATION, ScreenCodesType.GIPS_DISCLOSURES_ASSOC);
    }

    public GipsDisclosureAssociationFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
	super(unitRightMo, codeMo);
	setTitle(ATRResource.getString("gips.disclosures.assoc"));

	// Only Apply and Cancel stay visible; Apply gets the OK icon and a Save label, and Cancel
	// takes the Close label.
	getBtApply().setVisible(true);
	getBtOk().setVisible(false);
	getBtClose().setVisible(false);
	getBtCancel().setVisible(true);

	getBtApply().setIcon(getBtOk().getIcon());
	getBtApply().setText(ATRResource.getString("button.Save"));
	getBtCancel().setText(getBtClose().getText());

	setFrameIcon(IconRepository.GIPS_ASSOC_DISCLOSURE_ICON);

	// moAccess and isRightReadOnly come from the superclass constructor, which has already run by
	// this point.
	gipsDisclosureAssocMainPanel = new GipsDisclosureAssocMainPanel(moAccess, isRightReadOnly);

	getContentPane().add(gipsDisclosureAssocMainPanel, BorderLayout.CENTER);

	pack();
	// Set after pack, so it does not affect the size pack has just computed.
	setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    @FrameName
    public static String getFrameName() {
	return "GIPS_DISCLOSURES_ASSOC";
    }

    // entity type ids: 58 = firm, 60 = composite, 65 = comment
    @FrameInit
    public void selectEntity(@FrameParameter("entityTypeId") Integer entityType,
	    @FrameParameter("entityId") Integer entityId) {
	// Entity types other than firm, composite or comment are ignored.
	if (TEntityTypeType.FIRM == entityType.intValue()) {
	    gipsDisclosureAssocMainPanel.selectFirm(entityId);
	} else if (TEntityTypeType.COMPOSITE == entityType.intValue()) {
	    gipsDisclosureAssocMainPanel.selectComposite(entityId);
	} else if (TEntityTypeType.COMMENT == entityType.intValue()) {
	    gipsDisclosureAssocMainPanel.selectComment(entityId);
	}
    }

    protected boolean isModified() {
	return gipsDisclosureAssocMainPanel.isModified();
    }

    protected boolean commit() {
	try {
	    return gipsDisclosureAssocMainPanel.commit();
	} catch (Exception ex) {
	    ExceptionDialog.showException(ex);
	    return false;
	}
    }
}
