/*
 * Turns a Rimes selection into import sources, one per feed stream returned by the data provider.
 * It also supplies an acknowledger that posts validation status for those same streams. create
 * stores the streams in a field that the acknowledger reads when it runs, so create must come
 * first. Each source pulls record elements from its stream with StAX and exposes the configured
 * attributes, sorted by position, as columns followed by the feed name.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.di.engine.Aknowledger;
import com.brabetor.di.engine.RimesDataProviderService;
import com.brabetor.di.engine.RimesException;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.sources.Source;
import com.brabetor.di.sources.SourceType;
import com.brabetor.di.sources.factories.SourceFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RimesSourceFactory implements SourceFactory {
	private static final Log log = LogFactory.getLog(RimesSourceFactory.class);
	private static final String RECORD_TAG = "record";

	private final RimesSourceInfo rimesSourceInfo;

	private final RimesDataProviderService rimesDataProviderService;
	/**
	 * Filled by create and read later by the acknowledger; null until create has run.
	 */
	private FeedStream[] feedStreams;

	public RimesSourceFactory(RimesSourceInfo rimesSourceInfo, RimesDataProviderService rimesDataProviderService) {
		super();
		this.rimesSourceInfo = rimesSourceInfo;
		this.rimesDataProviderService = rimesDataProviderService;
	}

	@Override
	public Aknowledger createAknowledger(final FollowupHandler followupHandler) {
		return () -> {
            try {
                rimesDataProviderService.validate(feedStreams, rimesSourceInfo.isAutoValidateFeed());
            } catch (RimesException e) {
                throw new MessageException(e.getLogMessage());
            }
        };
	}

	@Override
	public Source[] create(FollowupHandler followupHandler, DIMessageHandler messageHandler) {
		try {
			feedStreams = rimesSourceInfo.createFeedStreams(rimesDataProviderService, followupHandler);

			List<Source> sources = new ArrayList<Source>();
			for (FeedStream feedStream : feedStreams) {
				try {
					sources.add(new RimesSource(rimesSourceInfo, feedStream, followupHandler));
				} catch (Exception e) {
					Message message = Message.error("msg.technicalError").set("MSG", e.getLocalizedMessage());
					throw new MessageException(message, e);
				}

			}
			return sources.toArray(new Source[0]);
		} catch (MessageException e) {
			messageHandler.addMessage(null, e.getFunctionalMessage());
		}
		return new Source[0];

	}

	private static class RimesSource implements Source {
		private final RimesSourceInfo rimesSourceInfo;
		private final FeedStream feedStream;
		private final FollowupHandler followupHandler;
		private int line = -1;
		private XMLStreamReader xmlStreamReader;
		private InputStream feedReader;
		private QName currentQName;

		private RimesSource(RimesSourceInfo rimesSourceInfo, FeedStream feedStream, FollowupHandler followupHandler) {
			super();
			this.rimesSourceInfo = rimesSourceInfo;
			this.feedStream = feedStream;
			this.followupHandler = followupHandler;
		}

		@Override
		public String getName() {
			return "Rimes";
		}

		@Override
		public int getCurrentLineNumber() {
			return line;
		}

		@Override
		public String getCurrentLine() {
			List<RimesSettingsParser.RimesField> attributes = rimesSourceInfo.getAttributes();
			Collections.sort(attributes);
			StringBuilder builder = new StringBuilder();
			for (RimesSettingsParser.RimesField attribute : attributes) {
				// For example, fields px at pos 1 and ccy at pos 2, a record with px="10"
				// ccy="EUR" and feed F give "10;EUR;F;"; a missing attribute is appended as
				// "null".
				builder.append(xmlStreamReader.getAttributeValue(currentQName.getNamespaceURI(), attribute.getRimesField())).append(";");
			}
			builder.append(feedStream.getFeed()).append(";");
			return builder.toString();
		}

		@Override
		public boolean next() {
			try {
				// The reader is opened lazily on the first call, so the feed is not fetched until
				// records are requested.
				if (xmlStreamReader == null) {
					XMLInputFactory inputFactory = XMLInputFactory.newInstance();
					// Feed data must not pull in external entities
					inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
					feedReader = feedStream.getReader(followupHandler);
					xmlStreamReader = inputFactory.createXMLStreamReader(feedReader);
				}
				boolean hasNext;
				// Non-element events and elements not named record are skipped; the match uses the
				// local name only, ignoring any namespace prefix.
				while (hasNext = xmlStreamReader.hasNext()) {
					int eventType = xmlStreamReader.next();
					if (eventType != XMLStreamReader.START_ELEMENT) {
						continue;
					}

					QName name = xmlStreamReader.getName();
					if (RECORD_TAG.equals(name.getLocalPart())) {
						currentQName = name;
						line++;
						break;
					}
				}

				// True after a record was found; false once the document runs out without another
				// record.
				return hasNext;
			} catch (Exception e) {
				log.error("Error occured in Rimes Source NEXT() methode", e);
				followupHandler.addMessage(null, Message.error("msg.di.sourceParsingError"), e);
				return false;
			}
		}

		@Override
		public String getColumnValue(Integer position, boolean isOptionalColumn) {
			// The column after the last attribute holds the feed name; for example, with three
			// attributes, positions 0 to 2 are attributes and 3 is the feed.
			if (rimesSourceInfo.getAttributes().size() == position) {
				return feedStream.getFeed();
			}

			RimesSettingsParser.RimesField rimesField = rimesSourceInfo.getAttribute(position);
			return xmlStreamReader.getAttributeValue(currentQName.getNamespaceURI(), rimesField.getRimesField());
		}

		@Override
		public int getColumnCount() {
			// One column per configured attribute plus the feed column.
			return rimesSourceInfo.getAttributes().size() + 1;
		}

		@Override
		public SourceType getSourceType() {
			return SourceType.RIMES;
		}

		@Override
		public void close() {
			// line is the zero-based index of the last record read
			log.warn((line + 1) + " records loaded");
			// Each resource is closed on its own, so a failure while closing the reader still lets
			// the underlying stream close.
			if (xmlStreamReader != null) {
				try {
					xmlStreamReader.close();
					xmlStreamReader = null;
				} catch (Exception e) {
					// nothing to do
				}
			}
			if (feedReader != null) {
				try {
					feedReader.close();
				} catch (Exception e) {
					// nothing to do
				}
				feedReader = null;
			}
		}

	}
}
