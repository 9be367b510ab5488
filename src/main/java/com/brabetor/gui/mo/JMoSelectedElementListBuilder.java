/*
 * Collects options for the selected-element list components through chained setters and hands them
 * to a constructor when built. The defaults are no include/exclude buttons, the "all" item on, the
 * default column count, at most 500 elements, a border and MoFilter.ALL. Add and remove listeners
 * gather in lists that the built JMoSelectedElementList keeps by reference.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.ArrayList;
import java.util.List;

public class JMoSelectedElementListBuilder {
	private final Field field;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSet moSet;
	private boolean includeExcludeEnabled = false;
	private boolean withAllItem = true;
	private String title;
	private IconProvider iconProvider = IconProvider.NULL;
	private int numberOfColumn = JMoSelectedElementList.DEFAULT_NUMBER_OF_COLUMN;
	/**
	 * Caps the picks made through the combo.
	 */
	private int maxElements = 500;
	private boolean withBorder = true;
	/**
	 * Handed over as is, so a listener added after building a JMoSelectedElementList still runs on
	 * that component.
	 */
	private final List<AddElementListener> addListeners = new ArrayList<>();
	private final List<RemoveElementListener> removeListeners = new ArrayList<>();

	private MoFilter moFilter = MoFilter.ALL;

	private JMoSelectedElementListBuilder(Field field, MoDescriptionHandler descriptionHandler, MoSet moSet) {
		this.field = field;
		this.descriptionHandler = descriptionHandler;
		this.moSet = moSet;
	}

	/**
	 * Field, description handler and set are required; every other option keeps the defaults
	 * above.
	 */
	public static JMoSelectedElementListBuilder init(Field field, MoDescriptionHandler descriptionHandler,
			MoSet moSet) {
		return new JMoSelectedElementListBuilder(field, descriptionHandler, moSet);
	}

	public JMoSelectedElementListBuilder withIncludeExcludeRadioButtons() {
		includeExcludeEnabled = true;
		return this;
	}

	public JMoSelectedElementListBuilder withoutAllItem() {
		withAllItem = false;
		return this;
	}

	public JMoSelectedElementListBuilder setMaxElements(int maxElements) {
		this.maxElements = maxElements;
		return this;
	}

	public JMoSelectedElementListBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

	public JMoSelectedElementListBuilder setIconProvider(IconProvider iconProvider) {
		this.iconProvider = iconProvider;
		return this;
	}

	/**
	 * Objects per row in the grid of picks; the grid takes a modulus by it, so zero throws
	 * ArithmeticException once more than one object is picked.
	 */
	public JMoSelectedElementListBuilder setNumberOfColumns(int nbOfColumns) {
		numberOfColumn = nbOfColumns;
		return this;
	}

	public JMoSelectedElementListBuilder withoutBorder() {
        this.withBorder = false;
        return this;
    }

	public JMoSelectedElementListBuilder addOnAddListenerElement(AddElementListener addElementListener) {
		this.addListeners.add(addElementListener);
		return this;
	}

	public JMoSelectedElementListBuilder addOnRemoveListenerElement(RemoveElementListener removeElementListener) {
		this.removeListeners.add(removeElementListener);
		return this;
	}

	public JMoSelectedElementList getJMoSelectedElementList() {
		return new JMoSelectedElementList(field, descriptionHandler, moSet, numberOfColumn, iconProvider, title,
				includeExcludeEnabled, withAllItem, maxElements, withBorder, addListeners, removeListeners, moFilter);
	}

	public JMoSelectedCategoryElementList getJMoSelectedCategoryElementList() {
		// Needs a LinkField, otherwise the cast throws ClassCastException; include/exclude, the
		// "all" item flag and moFilter are not passed on.
		return new JMoSelectedCategoryElementList((LinkField) field, descriptionHandler, moSet, numberOfColumn,
				iconProvider, title, maxElements, withBorder, addListeners, removeListeners);
	}

	/**
	 * ORed with the list's own "all" filter, so it cannot hide the "all" object.
	 */
	public JMoSelectedElementListBuilder withMoFilter(MoFilter moFilter) {
	    this.moFilter = moFilter;
	    return this;
    }

	public interface AddElementListener {
		void runOnAdd(ManagedObject addedMo);
	}

	public interface RemoveElementListener {
		void runOnRemove(ManagedObject removedMo);
	}
}
