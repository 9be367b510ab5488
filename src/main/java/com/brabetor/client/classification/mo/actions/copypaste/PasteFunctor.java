/*
 * Declares the operations a clipboard paste strategy supplies: paste or move copied objects onto a
 * tree node, check whether that is allowed, and explain a refusal to the user.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import java.util.List;

public interface PasteFunctor {

	void paste(List<ManagedObject> copiedMos, ManagedObject moInTree, Integer typoDescrIdCopy,
			ReadOnlyMoSet readOnlyMoSet);
	
	void move(List<ManagedObject> copiedMos, ManagedObject moInTree);

	boolean isEnabled(List<ManagedObject> copiedMos, ManagedObject moInTree);

	void showNotEnabledDialog(List<ManagedObject> copiedMos, ManagedObject moInTree);
	
}
