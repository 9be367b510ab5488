/*
 * Creates one CSVSource per input resolved from a FileInfo; all share that FileInfo's settings and
 * each is named after its input. A MessageException during resolution or construction sends its
 * functional message to the message handler. An empty array is then returned instead of throwing.
 */
package com.brabetor.di.sources.factories.csv;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.multitenant.fileSystem.BOneFileSystem;
import com.brabetor.core.multitenant.fileSystem.BOneFileSystemFactory;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.sources.Source;
import com.brabetor.di.sources.factories.SourceFactory;

import java.util.ArrayList;
import java.util.List;

public class CsvSourceFactory implements SourceFactory {
	private final FileInfo fileInfo;

	public CsvSourceFactory(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	@Override
	public Source[] create(FollowupHandler followupHandler, DIMessageHandler messageHandler) {
		// This overload builds the file system from freshly initialised properties on every call.
		return create(followupHandler, messageHandler, BOneFileSystemFactory.init(BOneProperties.init()));
	}

	public Source[] create(FollowupHandler followupHandler, DIMessageHandler messageHandler,
			BOneFileSystem fileSystem) {
		try {
			List<CSVSource> sources = createSources(followupHandler, fileSystem);
			return sources.toArray(new Source[0]);
		} catch (MessageException e) {
			messageHandler.addMessage(null, e.getFunctionalMessage());
			return new Source[0];
		}
	}

	private List<CSVSource> createSources(FollowupHandler followupHandler, BOneFileSystem fileSystem) {
		// getInputs throws a MessageException when a directory path has no matching files; create
		// turns it into a message and an empty result.
		FileInfo.FileSource[] inputs = fileInfo.getInputs(fileSystem);
		List<CSVSource> sources = new ArrayList<>();
		for (FileInfo.FileSource input : inputs)
			try {
				sources.add(new CSVSource(input, fileInfo, followupHandler, input.getName()));
			} catch (Exception e) {
				Message message = Message.error("msg.technicalError").set("MSG", e.getLocalizedMessage());
				throw new MessageException(message, e);
			}
		return sources;
	}

}
