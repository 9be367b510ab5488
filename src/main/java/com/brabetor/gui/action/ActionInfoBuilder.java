/*
 * Fluent builder for ActionInfo: init creates an empty builder, the with* methods set fields and
 * return the same builder, and get checks the fields and fills the missing texts before creating
 * the ActionInfo.
 */
package com.brabetor.gui.action;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.util.StringUtils;

import javax.swing.ImageIcon;

public class ActionInfoBuilder {

	private String label;
	private String tooltip;
	private String helpDescription;
	private ImageIcon icon;

	private ActionInfoBuilder() {
		/* constructor is hidden to force using init. */
	}

	public static ActionInfoBuilder init() {
		return new ActionInfoBuilder();
	}

	public ActionInfoBuilder withLabel(String label) {
		this.label = label;
		return this;
	}

	public ActionInfoBuilder withTooltip(String tooltip) {
		this.tooltip = tooltip;
		return this;
	}

	public ActionInfoBuilder withHelpDescription(String helpDescription) {
		this.helpDescription = helpDescription;
		return this;
	}

	public ActionInfoBuilder withIcon(ImageIcon icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * Rejects a builder with neither label nor tooltip, then fills gaps: label "Save" with no
	 * tooltip or help gives tooltip "Save" and help "Save". The fallbacks are written into the
	 * builder fields, so a later get on the same builder sees them already set.
	 */
	public ActionInfo get() {
		if (StringUtils.isEmptyString(label) && StringUtils.isEmptyString(tooltip)) {
			throw new InvalidCodeException("Please set at least a name or a tooltip");
		}

		if (StringUtils.isNotEmpty(label) && StringUtils.isEmptyString(tooltip)) {
			tooltip = label; // if no tooltip use label
		}

		if (StringUtils.isEmptyString(helpDescription)) {
			helpDescription = tooltip; // no help description -> fallback to tooltip
		}

		return new ActionInfo(label, tooltip, helpDescription, icon);
	}
}
