/*
 * Mutable Header implementation whose state is set through setters and read back through the
 * Header methods. Check box calls delegate to an optional MoTableColumnCheckListener. applyFilter
 * forwards to a Consumer supplied by setColumnFilterFunctor. The popup menu is rebuilt from the
 * registered actions on every request. checkBoxClicked and getCheckBoxIcon dereference the
 * listener, and applyFilter dereferences the functor, so each must be set before those calls.
 */
package com.brabetor.gui.mo.table.header;

import com.brabetor.core.mo.utils.MoFilter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class HeaderColumn implements Header {

	/**
	 * Null means the column has no checkable header, which is what isColumnWithCheckableHeader
	 * reports.
	 */
	private MoTableColumnCheckListener checkHeader;

	private final List<Action> headerActions = new ArrayList<>();

	protected String headerToolTip;

	private Color foregroundHeaderColor;

	private Color backgroundHeaderColor;

	private boolean filterable = false;

	/**
	 * Kept apart from filterable: a column can allow filtering without a filter being currently
	 * active.
	 */
	private boolean isFilterEnabled = false;

	private Consumer<MoFilter> columnFilterFunctor;

	private boolean mouseInHeader;

	@Override
	public boolean isColumnWithCheckableHeader() {
		return checkHeader != null;
	}

	@Override
	public boolean isChecked() {
		// With no listener the header reads as unchecked instead of failing.
		return checkHeader != null && checkHeader.isChecked();
	}

	@Override
	public void checkBoxClicked() {
		// No null guard here, so callers should check isColumnWithCheckableHeader first.
		checkHeader.checkBoxClicked();
	}

	@Override
	public ImageIcon getCheckBoxIcon(boolean isSelected) {
		return checkHeader.getCheckBoxIcon(isSelected);
	}

	@Override
	public JPopupMenu getHeaderMenu() {
		// Returns null, not an empty menu, when no actions were added.
		if (headerActions.isEmpty()) {
			return null;
		}
		// A fresh menu is built on each call, with the actions in the order they were added. The
		// same Action objects are shared by every menu built.
		JPopupMenu menu = new JPopupMenu();
		for (Action action : headerActions) {
			menu.add(action);
		}
		return menu;
	}

	@Override
	public boolean isColumnFilterable() {
		return filterable;
	}

	@Override
	public boolean isFilterEnabled() {
		return isFilterEnabled;
	}

	@Override
	public void applyFilter(MoFilter filter) {
		// Only forwards the filter; the consumer set by setColumnFilterFunctor decides what
		// applying it means.
		columnFilterFunctor.accept(filter);
	}

	@Override
	public String getHeaderToolTip() {
		return headerToolTip;
	}

	@Override
	public Color getForegroundHeaderColor() {
		return foregroundHeaderColor;
	}

	@Override
	public Color getBackgroundHeaderColor() {
		return backgroundHeaderColor;
	}

	public void setCurrentColumnHeaderToolTip(final String headerToolTip) {
		this.headerToolTip = headerToolTip;
	}

	public void addHeaderPopupAction(final Action action) {
		headerActions.add(action);
	}

	public void setCheckHeader(MoTableColumnCheckListener checkHeader) {
		this.checkHeader = checkHeader;
	}

	public void setCurrentColumnHeaderColor(final Color headerColor) {
		this.foregroundHeaderColor = headerColor;
	}

	public void setCurrentBackgroundColumnHeaderColor(Color backgroundHeaderColor) {
		this.backgroundHeaderColor = backgroundHeaderColor;
	}

	public void setFilterable() {
		// One-way: nothing in this class sets filterable back to false.
		this.filterable = true;
	}

	public void setColumnFilterFunctor(Consumer<MoFilter> columnFilterFunctor) {
		this.columnFilterFunctor = columnFilterFunctor;
	}

	public void setFilterEnabled(boolean isFilterEnabled) {
		this.isFilterEnabled = isFilterEnabled;
	}

	@Override
	public boolean isMouseInHeader() {
		return mouseInHeader;
	}

	public void setMouseInHeader(boolean mouseInHeader) {
		this.mouseInHeader = mouseInHeader;
	}

}
