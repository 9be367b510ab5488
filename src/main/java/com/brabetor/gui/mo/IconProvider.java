package com.brabetor.gui.mo;

import com.brabetor.core.mo.ManagedObject;

import javax.swing.Icon;

/**
 * Maps a managed object to an icon; NULL always gives null.
 */
public interface IconProvider {
	IconProvider NULL = mo -> null;

	Icon getIcon(ManagedObject mo);
}
