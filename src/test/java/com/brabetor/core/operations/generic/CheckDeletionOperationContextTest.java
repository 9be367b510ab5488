/*
 * Builds a deletion check for the currency type with one custom message counted twice. It feeds
 * the check a serialized empty result from the server and expects it to fail with exactly that one
 * message.
 */
package com.brabetor.core.operations.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;

/**
 * The deletion check of one currency: the server finds no link, and the caller counted two.
 */
public class CheckDeletionOperationContextTest {

	/**
	 * Proxy that answers every method with the string Currency, so any type name the context asks
	 * for is that word.
	 */
	private static final MoDescriptionHandler NAMES = (MoDescriptionHandler) Proxy.newProxyInstance(
			MoDescriptionHandler.class.getClassLoader(), new Class<?>[] {MoDescriptionHandler.class},
			(proxy, method, args) -> "Currency");

	@Test
	public void countedCustomMessageBlocksTheDeletion() {
		CheckDeletionOperationContext context = CheckDeletionOperationContext
				.init(TCurrencyType.INSTANCE, NAMES, BrabetorTypesRepository.get(), MoOperationErrorCallback.EMPTY)
				.addCustomMessage(2, "Templates");

		// The list of links is empty, so the failing status and the single message can come only
		// from the custom message added with count 2.
		context.processOperationResult(CheckDeletionOperation.serializeData(Collections.emptyList()));

		assertFalse(context.getResultStatus());
		assertEquals(1, context.getMessages().size());
	}
}
