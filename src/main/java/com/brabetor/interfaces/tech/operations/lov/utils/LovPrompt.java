/*
 * Holds a named prompt tied to a ManagedObject, with an optional parent link that forms a tree of
 * prompts. The static helpers treat a HashSet of these prompts as one tree: getRoot walks parent
 * links upward, and getChildren scans the set for direct children.
 */
package com.brabetor.interfaces.tech.operations.lov.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class LovPrompt {

	private final String promptName;
	private final ManagedObject lovMo;
	private LovPrompt parentLovPrompt;

	public LovPrompt(String promptName, ManagedObject lovMo) {
		this.promptName = promptName;
		this.lovMo = lovMo;
	}

	/**
	 * Matches on the name alone; the lovMo plays no part.
	 */
	boolean isPromptOf(Field promptField) {
		return this.getPromptName().equals(promptField.getName());
	}

	/**
	 * Compares the parent with equals, so a different instance with the same name and lovMo still
	 * counts as the parent.
	 */
	boolean isParentOf(LovPrompt lovPrompt) {
		return lovPrompt.getParentLovPrompt() != null && lovPrompt.getParentLovPrompt().equals(this);
	}

	public LovPrompt getParentLovPrompt() {
		return this.parentLovPrompt;
	}

	void setParentLovPrompt(LovPrompt parentLovPrompt) {
		this.parentLovPrompt = parentLovPrompt;
	}

	public String getPromptName() {
		return promptName;
	}

	public ManagedObject getLovMo() {
		return lovMo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof LovPrompt))
			return false;

		LovPrompt that = (LovPrompt) o;

		// Equality ignores the parent link, and hashCode does the same. Two prompts with equal
		// names and lovMo are equal even when they sit at different places in the tree.
		if (lovMo != null ? !lovMo.equals(that.lovMo) : that.lovMo != null)
			return false;
		return Objects.equals(promptName, that.promptName);

	}

	@Override
	public int hashCode() {
		int result = promptName != null ? promptName.hashCode() : 0;
		result = 31 * result + (lovMo != null ? lovMo.hashCode() : 0);
		return result;
	}

	/**
	 * Starts from whichever element the HashSet yields first and follows parents upward. The
	 * result is the shared root only if every prompt in the set leads to it. A null or empty set
	 * returns null.
	 */
	public static LovPrompt getRoot(HashSet<LovPrompt> lovPrompts) {
		if(lovPrompts == null){
			return null;
		}

		Iterator<LovPrompt> iterator = lovPrompts.iterator();
		if (iterator.hasNext()) {
			LovPrompt lovPrompt = iterator.next();

			LovPrompt root = lovPrompt.getParentLovPrompt();

			if (root == null) {
				return lovPrompt;
			}

			// walk up the parent chain to the topmost prompt
			while(root != null){
				lovPrompt = root;
				root = root.getParentLovPrompt();
			}

			return lovPrompt;
		}
		return null;
	}

	/**
	 * Scans the set once, so the children come out in HashSet iteration order. A null lovPrompt
	 * yields an empty list, because equals(null) is false.
	 */
	public static List<LovPrompt> getChildren(HashSet<LovPrompt> lovPrompts, LovPrompt lovPrompt){
		List<LovPrompt> children = new ArrayList<>();
		for (LovPrompt curLovPrompt : lovPrompts) {
			if (curLovPrompt.getParentLovPrompt() != null && curLovPrompt.getParentLovPrompt().equals(lovPrompt)) {
				children.add(curLovPrompt);
			}
		}
		
		return  children;
	}

}
