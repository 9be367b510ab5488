/*
 * Keeps one Editor per slot index, creating each on first request and reusing it afterwards, so
 * entries persist when a new dialog is built over the same container. The base version builds link
 * editors from a combo-box supplier, which must be set before the first getEditor call; subclasses
 * can override createEditor. The aggregate queries read only slots whose value is non-null.
 */
package com.brabetor.gui.mo.filter.multivalue;

import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Container of {@link Editor}s. Its responsibility is to manage scaling, label generation and Editors lazy-loading.
 */
public class EditorContainer {
	final Locale locale;
	private final Map<Integer, Editor> editors = new HashMap<>();
	Supplier<JMoComboBox> editorSupplier;

	EditorContainer(Locale locale) {
		this.locale = locale;
	}

	Editor createEditor(int index) {
		return new LinkEditor(index, editorSupplier);
	}

	void withEditorSupplier(Supplier<JMoComboBox> editorSupplier) {
		this.editorSupplier = editorSupplier;
	}

	public Editor getEditor(int index) {
		return editors.computeIfAbsent(index, this::createEditor);
	}

	void resizeComponents() {
		Dimension d = new Dimension(150, 20);
		editors.values().forEach(p -> JComponentUtils.resizeComponent(p.getComponent(), d));
	}

	boolean hasValues() {
		return editors.values().stream().anyMatch(p -> p.getValue() != null);
	}

	String getLabel() {
		String listOfStringValues = editors.values().stream().
				filter(p -> p.getValue() != null).
				map(Editor::getValueAsString).
				collect(Collectors.joining(", "));
		// Example: slot values "a" and "bb" give "(a, bb)"; with no values the label is empty
		// rather than "()".
		return listOfStringValues.isEmpty() ? "" : "(" + StringUtils.truncate(listOfStringValues, 34, true) + ")";
	}

	/**
	 * distinct drops duplicates, so two slots holding the same value yield one entry.
	 */
	List<Object> getValues() {
		return editors.values().stream().
				filter(o -> o.getValue() != null).
				map(Editor::getValue).
				distinct().
				collect(Collectors.toList());
	}
}
