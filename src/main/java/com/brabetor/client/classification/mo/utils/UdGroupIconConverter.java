/*
 * Gives a segmentation row its classification icon only when a root group can be found for it in
 * the MO set, and an empty icon otherwise. The description handler serves only to supply the
 * stringifier for the segment type attribute.
 */
package com.brabetor.client.classification.mo.utils;

import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import javax.swing.ImageIcon;

/**
 * 
 * IconConverter pour les segmentations. Il affiche l'icone de la segmentation si celle-ci
 * appartient à un groupe racine, sinon une icone vide.
 *
 */
public class UdGroupIconConverter implements IconConverter {
	private final MoDescriptionHandler descriptionHandler;
	private final MoSet moSet;

	/**
	 * Constructor.
	 * @param localMoSet
	 * @param descriptionHandler
	 */
	public UdGroupIconConverter(final MoSet localMoSet, final MoDescriptionHandler descriptionHandler) {
		this.moSet = localMoSet;
		this.descriptionHandler = descriptionHandler;
	}

	@Override
	public ImageIcon toIcon(final ManagedObject udSegmentMo) {
		final ManagedObject groupMo = ClassificationMoUtils.findRootUdGroupMo(udSegmentMo, moSet);
		// A null result means no root group was found, so the empty icon is returned instead of
		// the segmentation's own icon.
		if (groupMo == null) {
			return ClassificationIcons.EMPTY_ICON;
		}
		return ClassificationIcons.getClassificationIcon(udSegmentMo);
	}

	@Override
	public MoStringifier getStringifier() {
		return descriptionHandler.getStringifier(UdSegmentType.SEGMENT_TYPE_ID);
	}
}
