/*
 * Two filter modes for the audit log, each pairing a resource key for its localized display text,
 * which toString returns, with an icon key that getIcon resolves through the icon resources.
 */
package com.brabetor.client.tech.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public enum AuditLogFilterMode {

	ENTITY_NAME_FILTER("entity.name.filter", "filter.off"),
	CUSTOMIZED_FILTER("customized.filter", "filter.on");

	private final String key;

	private final String iconKey;

	private AuditLogFilterMode(String key, String iconKey) {
		this.key = key;
		this.iconKey = iconKey;
	}

	@Override
	public String toString() {
		return ATRResource.getString(key);
	}

	public ImageIcon getIcon() {
		return IconsResource.getImageIcon(iconKey);
	}
}
