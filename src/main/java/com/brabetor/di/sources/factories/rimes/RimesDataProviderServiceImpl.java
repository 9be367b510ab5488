/*
 * Serves reference data and validation calls for a remote Rimes service, using settings parsed
 * once into a RimesContext. Each operation builds a URL with RimesURLBuilder, sends it through
 * RequestSender, and passes the response to a handler that collects managed objects, history
 * instances or feed streams. Feed, feed family, type and field lists are fetched on first request
 * and cached. The field list needs the type list, so reading fields may first trigger the metadata
 * request.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.engine.RimesDataProviderService;
import com.brabetor.di.engine.RimesException;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.metamodel.format.RimesTypeType;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RimesDataProviderServiceImpl implements RimesDataProviderService {
	private static final Log log = LogFactory.getLog(RimesDataProviderServiceImpl.class);
	/**
	 * Each list stays null until its getter first fetches it. A fetch that fails still leaves a
	 * non-null list: empty, or for rimesFieldMos whatever was gathered so far. Later getters
	 * return that list without retrying.
	 */
	private MoList feedMos;
	private MoList feedFamilyMos;
	private MoList rimesFieldMos;
	private MoList rimesTypeMos;
	private RimesContext rimesContext;

	private RimesContext getRimesContext() {
		// Settings are parsed on the first call that needs them and reused by every later request
		// of this instance.
		if (rimesContext == null) {
			rimesContext = RimesSettingsParser.parse(new RimesLocatorFromFile());
		}
		return rimesContext;
	}

	@Override
	public MoList getFeedFamilyMos() {
		// One metadata request fills both feedFamilyMos and rimesTypeMos, so whichever getter runs
		// first also primes the other.
		if (feedFamilyMos == null) {
			retrieveMetaDataMos();
		}

		return this.feedFamilyMos;
	}

	@Override
	public MoList getRimesTypeMos() {
		if (rimesTypeMos == null) {
			retrieveMetaDataMos();
		}

		return this.rimesTypeMos;
	}

	@Override
	public MoList getFeedMos() {
		if (feedMos == null) {
			retrieveFeedMos();
		}
		return feedMos;
	}

	@Override
	public MoList getRimesFieldMos() {
		if (rimesFieldMos == null) {
			retrieveRimesFieldMos();
		}
		return rimesFieldMos;
	}

	@Override
	public void validate(FeedStream[] feedStreams, boolean autoValidateFeed) throws RimesException {
		// The request body and the target URL come from two builders on the same context; if
		// building fails, nothing is posted.
		String request = RimesURLBuilder.init(getRimesContext()).createStatusRequest(feedStreams, autoValidateFeed);
		String urlString = RimesURLBuilder.init(getRimesContext()).getUpdateStatusURL();
		RequestSender.init(getRimesContext()).postRequest(urlString, request);
	}

	@Override
	public void validate(final Set<String> feeds, final Date beginDate, final Date endDate) throws RimesException {
		// Fetches the history of the given feeds between the two dates, logs each feed's instance
		// count, then posts a status request built from exactly those instances.
		HistoryHandler historyHandler = new HistoryHandler(getRimesContext());
		String urlString = RimesURLBuilder.init(getRimesContext()).getListHistoryURL(feeds, beginDate, endDate);
		RequestSender.init(getRimesContext()).send(urlString).receive(historyHandler);
		MultiValuesHashMap<String, HistoryInstance> datesByFeed = historyHandler.getDatesByFeed();

		log.info(String.format("Rimes validation from %s to %s", DateUtils.format(beginDate), DateUtils.format(endDate)));
		// Logging only; for example, two instances for feed A give the line "feeds 'A': 2
		// instances(s)".
		for (Map.Entry<String, List<HistoryInstance>> item : datesByFeed.entries()) {
			String feed = item.getKey();
			int instancesCount = item.getValue().size();
			log.info(String.format("\tfeeds '%s': %d instances(s)", feed, instancesCount));
		}

		String request = RimesURLBuilder.init(getRimesContext()).createStatusRequest(datesByFeed);
		String urlString1 = RimesURLBuilder.init(getRimesContext()).getUpdateStatusURL();
		RequestSender.init(getRimesContext()).postRequest(urlString1, request);
	}

	@Override
	public MultiValuesHashMap<String, HistoryInstance> getInstancesToValidate(Set<String> feeds) throws RimesException {
		HistoryHandler historyHandler = new HistoryHandler(getRimesContext());
		// Same history request as the dated validate but without a date range; the grouped
		// instances are returned instead of posted.
		String historyURL = RimesURLBuilder.init(getRimesContext()).getListHistoryURL(feeds);
		RequestSender.init(getRimesContext()).send(historyURL).receive(historyHandler);
		return historyHandler.getDatesByFeed();
	}

	@Override
	public FeedStream[] createFeedStreams(String rimesType, String feedFamily, Set<String> feeds, RimesSourceInfo.AllType allType, FollowupHandler followupHandler) {
		try {
			String urlString = RimesURLBuilder.init(getRimesContext())
					.getListInstancesURL(rimesType, feedFamily, feeds, allType);
			InstanceHandler instanceHandler = new InstanceHandler(getRimesContext());
			RequestSender.init(getRimesContext()).send(urlString).receive(instanceHandler);
			List<FeedStream> feedStreams =
					instanceHandler.getFeedStreams();
			return feedStreams.toArray(new FeedStream[0]);
		} catch (RimesException e) {
			followupHandler.addMessage(null, Message.error("msg.technicalError").set("MSG", e.getLocalizedMessage()), e);
			return new FeedStream[0];
		}
	}

	private void retrieveFeedMos() {
		FeedHandler feedHandler = new FeedHandler(getRimesContext());
		String urlString = RimesURLBuilder.init(getRimesContext()).getFeedsURL();
		try {
			RequestSender.init(getRimesContext()).send(urlString).receive(feedHandler);
		} catch (RimesException e) {
			// Assigning an empty list before throwing makes getFeedMos return it on later calls
			// rather than retry the request.
			feedMos = new MoList();
			throw new MessageException(e.getLogMessage());
		}
		feedMos = feedHandler.getFeedMos();
	}

	private void retrieveMetaDataMos() {
		MetaDataHandler metaDataHandler = new MetaDataHandler(getRimesContext());
		String metaDataUrlString = RimesURLBuilder.init(getRimesContext()).getMetaDataURL();
		try {
			RequestSender.init(getRimesContext()).send(metaDataUrlString).receive(metaDataHandler);
		} catch (RimesException e) {
			feedFamilyMos = new MoList();
			rimesTypeMos = new MoList();
			throw new MessageException(e.getLogMessage());
		}
		this.feedFamilyMos = metaDataHandler.getFeedFamilyMos();
		this.rimesTypeMos = metaDataHandler.getRimeTypeMos();
	}

	private void retrieveRimesFieldMos() {
		// Assigned before the loop, so an error part way leaves the fields already gathered for
		// earlier types in place.
		rimesFieldMos = new MoList();
		try {
			// May trigger the metadata request; each type's stream name selects the configured
			// field mapping that filters that type's field list.
			MoList rimesTypeMos = getRimesTypeMos();
			for (ManagedObject rimesTypeMo : rimesTypeMos) {
				String rimesType = rimesTypeMo.get(RimesTypeType.NAME);
				String rimesStream = rimesTypeMo.get(RimesTypeType.STREAM);
				List<RimesSettingsParser.RimesField> rimesFields = getRimesContext().getFieldsFromStream(rimesStream);
				String urlString = RimesURLBuilder.init(getRimesContext()).getFieldsURL(rimesType);
				RimesFieldHandler rimesFieldHandler = new RimesFieldHandler(rimesStream, rimesFields);
				RequestSender.init(getRimesContext()).send(urlString).receive(rimesFieldHandler);
				rimesFieldMos.addAll(rimesFieldHandler.getRimesFieldMos());
			}
		} catch (RimesException e) {
			throw new MessageException(e.getLogMessage());
		}

	}
}
