/*
 * Shows the segmentation's classification icon for every row, with no condition, and renders its
 * text with the stringifier the description handler gives for the segment type attribute.
 */
package com.brabetor.client.classification.mo.utils;

import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import javax.swing.ImageIcon;

/**
 * IconConveter qui prend simplement l'icone de la segmentation.
 * 
 *
 */
class UdSegmentIconConverter implements IconConverter {

	private final MoDescriptionHandler descriptionHandler;

	UdSegmentIconConverter(final MoDescriptionHandler descriptionHandler) {
		this.descriptionHandler = descriptionHandler;
	}

	@Override
	public ImageIcon toIcon(final ManagedObject udSegmentMo) {
		// Unlike the group-based converter, no root group lookup is made here.
		return ClassificationIcons.getClassificationIcon(udSegmentMo);
	}

	@Override
	public MoStringifier getStringifier() {
		return descriptionHandler.getStringifier(UdSegmentType.SEGMENT_TYPE_ID);
	}
}
