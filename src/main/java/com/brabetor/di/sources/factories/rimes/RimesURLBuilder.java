/*
 * Builds URL strings for a remote feed service by appending paths and query parameters to the root
 * URL held by a RimesContext. It also builds XML request bodies that mark feed instances as loaded
 * or validated. Instances come from init, and all dates are formatted through the shared context.
 * The list, data and history builders check their inputs and throw RimesException before building
 * anything, while the simple endpoint getters only concatenate.
 */
package com.brabetor.di.sources.factories.rimes;

import static java.lang.String.format;

import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.engine.RimesException;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class RimesURLBuilder {
	private final RimesContext rimesContext;

	private RimesURLBuilder(RimesContext rimesContext) {
		this.rimesContext = rimesContext;
	}

	static RimesURLBuilder init(RimesContext rimesContext) {
		return new RimesURLBuilder(rimesContext);
	}

	/**
	 * No separator is inserted between the root and the path, so the root must end with its own
	 * separator.
	 */
	public String getFeedsURL() {
		return rimesContext.getUrlRoot() + "feeds";

	}

	public String getMetaDataURL() {
		return rimesContext.getUrlRoot() + "metadata";

	}

	/**
	 * Requires a type, then lets allType choose the filters: NONE needs a family and feeds,
	 * ALL_FEEDS needs only a family, and any other value adds neither. For example, type T, family
	 * F and feeds [a, b] with NONE give the root followed by
	 * "updates?mode=new&facets=raw&types=T&families=F&feeds=a,b".
	 */
	public String getListInstancesURL(final String rimesType, final String feedFamily, final Collection<String> feeds, final RimesSourceInfo.AllType allType)
			throws RimesException {
		if (StringUtils.isEmptyString(rimesType)) {
			throw new RimesException("Rimes type is mandatory");
		}

		final StringBuilder rootUrl = new StringBuilder(rimesContext.getUrlRoot());
		rootUrl.append("updates").append("?mode=new").append("&facets=raw").append("&types=").append(rimesType);

		switch (allType) {
			case NONE:
				// let's check parameters if necessary
				if (StringUtils.isEmptyString(feedFamily)) {
					throw new RimesException("feed family is mandatory");
				}
				if (feeds == null || feeds.isEmpty()) {
					throw new RimesException("feeds are mandatory");
				}

				rootUrl.append("&families=").append(feedFamily).append("&feeds=");
				appendList(feeds, rootUrl);
				break;
			case ALL_FEEDS:
				if (StringUtils.isEmptyString(feedFamily)) {
					throw new RimesException("feed family is mandatory");
				}
				rootUrl.append("&families=").append(feedFamily);
				break;
		}

		return rootUrl.toString();
	}

	/**
	 * Both arguments are checked before anything is built, and the date goes through the context's
	 * formatDate, giving the root followed by "fetch?feed=", the name, "&facet=raw&date=" and the
	 * formatted date.
	 */
	public String getDataURL(final String feedName, final Date date) throws RimesException {
		if (StringUtils.isEmptyString(feedName)) {
			throw new RimesException("feed name is mandatory for fetch");
		}
		if (date == null) {
			throw new RimesException("date is mandatory for fetch");
		}

		final StringBuilder rootUrl = new StringBuilder(rimesContext.getUrlRoot());
		final StringBuilder fetchUrl = rootUrl.append("fetch").append("?feed=").append(feedName)
				.append("&facet=raw").append("&date=").append(rimesContext.formatDate(date));

		return fetchUrl.toString();
	}

	public String getUpdateStatusURL() {
		return rimesContext.getUrlRoot() + "status";

	}

	public String getFieldsURL(String type) {
		return rimesContext.getUrlRoot() + "spec?type=" + type;

	}

	/**
	 * Passes null for both dates, so the URL gets neither datefrom nor dateto.
	 */
	public String getListHistoryURL(Collection<String> feeds) throws RimesException {
		return getListHistoryURL(feeds, null, null);
	}

	/**
	 * Each date is added only when non-null, and the feed list always comes last. For example,
	 * only a begin date D and feeds [a] give "history?mode=loaded&facets=raw&datefrom=D&feeds=a"
	 * after the root.
	 */
	public String getListHistoryURL(Collection<String> feeds, Date beginDate, Date endDate) throws RimesException {
		if (feeds == null || feeds.isEmpty()) {
			throw new RimesException("feed are mandatory");
		}
		final StringBuilder rootUrl = new StringBuilder(rimesContext.getUrlRoot());
		rootUrl.append("history").append("?mode=loaded").append("&facets=raw");

		if (beginDate != null) {
			rootUrl.append("&datefrom=").append(rimesContext.formatDate(beginDate));
		}

		if (endDate != null) {
			rootUrl.append("&dateto=").append(rimesContext.formatDate(endDate));
		}
		rootUrl.append("&feeds=");

		appendList(feeds, rootUrl);

		return rootUrl.toString();
	}

	/**
	 * Writes one self-closing request per history instance of each feed, all with facet raw and
	 * status validated. An empty map yields only the opening and closing requests tags.
	 */
	public String createStatusRequest(MultiValuesHashMap<String, HistoryInstance> datesByFeed) {
		StringBuilder request = new StringBuilder("<requests>");

		// The spaces around each attribute keep consecutive attributes apart, as in " date='X' ".
		String tag = " %s='%s' ";

		for (Map.Entry<String, List<HistoryInstance>> entry : datesByFeed.entries()) {
			String feed = entry.getKey();
			List<HistoryInstance> historyInstances = entry.getValue();
			for (HistoryInstance historyInstance : historyInstances) {
				request.append("<request ")
						.append(format(tag, "date", rimesContext.formatDate(historyInstance.getDate())))
						.append(format(tag, "feed", feed))
						.append(format(tag, "version", historyInstance.getVersion()))
						.append(format(tag, "facet", "raw"))
						.append(format(tag, "status", "validated"))
						.append("/>");
			}
		}
		request.append("</requests>");
		return request.toString();
	}

	/**
	 * Each stream gets a loaded request, and with autoValidateFeed a validated one right after it.
	 * Two streams with auto-validation therefore give four elements in the order loaded,
	 * validated, loaded, validated.
	 */
	public String createStatusRequest(final FeedStream[] feedStreams, final boolean autoValidateFeed) {
		final StringBuilder request = new StringBuilder("<requests>");
		final String tag = " %s='%s' ";
		for (final FeedStream feedStream : feedStreams) {
			request.append("<request ").append(format(tag, "date", rimesContext.formatDate(feedStream.getDate())))
					.append(format(tag, "feed", feedStream.getFeed())).append(format(tag, "version", feedStream.getVersion()))
					.append(format(tag, "facet", "raw")).append(format(tag, "status", "loaded")).append("/>");
			if (autoValidateFeed) {
				request.append("<request ").append(format(tag, "date", rimesContext.formatDate(feedStream.getDate())))
						.append(format(tag, "feed", feedStream.getFeed())).append(format(tag, "version", feedStream.getVersion()))
						.append(format(tag, "facet", "raw")).append(format(tag, "status", "validated")).append("/>");
			}
		}

		request.append("</requests>");
		return request.toString();
	}

	/**
	 * Joins with commas and no trailing comma, so [a, b, c] becomes "a,b,c". The callers reject
	 * empty lists before calling it.
	 */
	private void appendList(Collection<String> strings, StringBuilder stringBuilder) {
		for (final Iterator<String> iterator = strings.iterator(); iterator.hasNext();) {
			final String feed = iterator.next();
			stringBuilder.append(feed);
			if (iterator.hasNext()) {
				stringBuilder.append(",");
			}

		}

	}
}
