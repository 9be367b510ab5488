/*
 * Shows the results of a classification check in an internal frame. The constructor takes every
 * InspectionResultType object from the given MoSet and hands them, with the frame's moAccess and
 * the same set, to a BucketInspectionDetailRestitutionPanel placed in the centre. Only the Close
 * button stays visible, and commit always returns false, so the frame saves nothing itself while
 * its modified state comes from the panel. The frame manager builds it through @FrameBuilder with
 * the "moSet" and "segmentMo" parameters, then may call selectGroupId through @FrameInit with
 * "groupId" to preselect a group.
 */
package com.brabetor.client.classification;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

/**
 * Restitution des résultats du contrôle de classification
 * 
 * 
 */
public class ClassificationRestitutionStrucCheckIFrame extends
		ATRInternalFrame {
	private final BucketInspectionDetailRestitutionPanel panel;

	@FrameBuilder
	public ClassificationRestitutionStrucCheckIFrame(
			@FrameParameter("moSet") MoSet moSet,
			@FrameParameter("segmentMo") ManagedObject segmentMo) {
		super(TechUnitRightType.CLASSIFICATION);
		this.setTitle(ATRResource.getString("check.classif.results"));
		// The panel sees every inspection result held in the set, not only those of segmentMo.
		List<ManagedObject> resultMos = moSet.getAll(InspectionResultType.INSTANCE);
		this.panel = new BucketInspectionDetailRestitutionPanel(resultMos,
				this.moAccess, moSet);
		this.getContentPane().add(this.panel, BorderLayout.CENTER);
		this.setMinimumSize(new Dimension(800, 600));
		this.setPreferredSize(new Dimension(800, 600));
		this.pack();
		this.setMaximizable(true);
		this.setResizable(true);
		this.btCancel.setVisible(false);
		this.btClose.setVisible(true);
		// Cancel is hidden just above, so Close takes over its icon to look like the usual dismiss
		// button.
		this.btClose.setIcon(this.btCancel.getIcon());
		this.btOk.setVisible(false);
		this.setFrameIcon(IconsResource.getImageIcon("Classification"));
		MoStringifier classifStringifier = this.moAccess
				.getDescriptionHandler().getStringifier(
						UdSegmentType.INSTANCE);
		// Replaces the plain title set earlier with that title, " - " and the segment text from
		// the UdSegmentType stringifier, so frames opened for different segments can be told
		// apart.
		this.setTitle(ATRResource.getString("check.classif.results") + " - "
				+ classifStringifier.toString(segmentMo, moSet));
	}

	@Override
	protected boolean isModified() {
		return this.panel.isModified();
	}

	@Override
	protected boolean commit() {
		// Returning false means nothing is committed from this frame.
		return false;
	}

	@FrameInit
	public void selectGroupId(@FrameParameter("groupId") Integer selectedGroupId) {
		// A null groupId is passed on unchanged; the panel handles the lookup.
		this.panel.selectGroupMo(selectedGroupId);
	}

}
