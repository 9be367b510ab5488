/*
 * Shows a boolean lock flag of a managed object as a table icon plus tooltip text. The field to
 * test is fixed at construction, and toIcon and the stringifier apply the same test, so the icon
 * and the text agree.
 */
package com.brabetor.client.utils.icons;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public class LockedIconConverter implements IconConverter {

	private static final ImageIcon CLOSED_ICON = IconsResource.getImageIcon("closed");
	private static final String TOOLTIP = ATRResource.getString("gips.compositionLocked");
	private static final String TOOLTIP_UNLOCKED = ATRResource.getString("gips.compositionNotLocked");

	private final BooleanField isLockedField;

	public LockedIconConverter(BooleanField isLockedField) {
		this.isLockedField = isLockedField;
	}

	@Override
	public ImageIcon toIcon(final ManagedObject mo) {
		// Only Boolean.TRUE counts as locked; false or an unset field returns null, meaning no
		// icon is drawn.
		if (Boolean.TRUE.equals(mo.get(isLockedField))) {
			return CLOSED_ICON;
		} else {
			return null;
		}
	}

	@Override
	public MoStringifier getStringifier() {
		return new MoStringifier(){

			@Override
			public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
				if (Boolean.TRUE.equals(mo.get(isLockedField))) {
					return TOOLTIP;
				} else {
					// Both false and a null field value reach this branch, so an unset flag reads
					// as not locked.
					return TOOLTIP_UNLOCKED;
				}
			}

		};
	}

}
