/*
 * Builds the sources for one configured input and reports through the given follow-up and message
 * handlers; the returned array is annotated as never null. Factories that need no acknowledger
 * inherit a default returning Aknowledger.NULL.
 */
package com.brabetor.di.sources.factories;

import com.brabetor.di.engine.Aknowledger;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.sources.Source;

import org.jetbrains.annotations.NotNull;

public interface SourceFactory {

	@NotNull Source[] create(FollowupHandler followupHandler, DIMessageHandler messageHandler);

	default Aknowledger createAknowledger(FollowupHandler followupHandler) {
		return Aknowledger.NULL;
	}

}
