/*
 * Enumerates the reporting tags, each bundling a localized title, an icon, a unit-right
 * ManagedObject and a screen code.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public enum ReportingTag {

	/**
	 * The title and icon are looked up when the enum class initializes, so a missing resource key
	 * shows up at first use of ReportingTag.
	 */
	DISCLOSURE_AND_FOOT_NOTE(ATRResource.getString("tag.commentaries.association.title"), IconsResource.getImageIcon("pin"),
			TechUnitRightType.REPORTING_TAG_GIPS, ScreenCodesType.REPORTING_TAG_DISCLOSURES_FOOTNOTES),
	GIPS_DISCLOSURE(ATRResource.getString("tag.gips.association.title"), IconsResource.getImageIcon("pin"),
			TechUnitRightType.REPORTING_TAG_GIPS, ScreenCodesType.REPORTING_TAG_GIPS),
	/**
	 * Empty title, null icon and null screen code, so any code that reads icon or screenCodeMo
	 * must handle null for this constant.
	 */
	NULL("", null, TechUnitRightType.NO_RIGHT_DEFINED, null);

	public final String title;
	public final ImageIcon icon;
	public final ManagedObject unitRightMo;
	public final ScreenCodesType.MoScreenCodeType screenCodeMo;

	private ReportingTag(String title, ImageIcon icon, ManagedObject unitRightMo, ScreenCodesType.MoScreenCodeType screenCodeMo) {
		this.title = title;
		this.icon = icon;
		this.unitRightMo = unitRightMo;
		this.screenCodeMo = screenCodeMo;
	}

}
