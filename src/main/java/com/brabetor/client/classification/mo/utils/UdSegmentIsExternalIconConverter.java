/*
 * Shows one shared icon for segmentations flagged as external and no icon for the others, with
 * text from the stringifier for the external flag attribute.
 */
package com.brabetor.client.classification.mo.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

/**
 * IconConverter qui affiche l'icone des segmentations externes.
 * 
 *
 */
class UdSegmentIsExternalIconConverter implements IconConverter {

	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Loaded once for the class and returned for every external row, so all such rows share one
	 * icon instance.
	 */
	private static final ImageIcon IS_EXTERNAL_ICON = IconsResource.getImageIcon("closed");

	UdSegmentIsExternalIconConverter(final MoDescriptionHandler descriptionHandler) {
		this.descriptionHandler = descriptionHandler;
	}

	@Override
	public ImageIcon toIcon(final ManagedObject udSegmentMo) {
		final boolean isExternal = udSegmentMo.get(UdSegmentType.IS_EXTERNAL);
		if (isExternal) {
			return IS_EXTERNAL_ICON;
		} else {
			// Null means no icon is returned for a segmentation that is not external.
			return null;
		}
	}

	@Override
	public MoStringifier getStringifier() {
		return descriptionHandler.getStringifier(UdSegmentType.IS_EXTERNAL);
	}
}
