/*
 * Attaches an optional PostCancelAndReplaceFunctor to an ObjectType as additional data under one
 * private key, and reads it back.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public class PostCancelAndReplace {

	private static final KeyInfo<PostCancelAndReplaceFunctor> ID = TypeKeyInfoGenerator.createKey();

	public static void registerPostCancelAndReplace(ObjectType objectType, PostCancelAndReplaceFunctor postCancelAndReplace) {
		objectType.registerAdditionalData(ID, postCancelAndReplace);
	}
	
	/**
	 * Returns PostCancelAndReplaceFunctor.NULL when nothing was registered, so callers can invoke
	 * postDelete without a null check.
	 */
	public static PostCancelAndReplaceFunctor getPostCancelAndReplace(ObjectType objectType) {
		if (objectType.getAdditionalData(ID) == null) {
			return PostCancelAndReplaceFunctor.NULL;
		}
		return objectType.getAdditionalData(ID);
	}
}
