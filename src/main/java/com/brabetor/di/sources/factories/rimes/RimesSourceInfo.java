/*
 * Holds one Rimes import selection (stream, feed family, chosen feeds and flags) and turns it into
 * feed streams and field lists through a RimesContext. setRimesContext must be called before
 * createFeedStreams, getAttributes or getAttribute, which all read the context.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.di.engine.RimesDataProviderService;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.sources.factories.SourceInfo;
import com.brabetor.di.sources.factories.SourceInfoVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RimesSourceInfo implements SourceInfo {
	/**
	 * A set, so adding the same feed twice keeps it once.
	 */
	private final Set<String> feeds = new HashSet<String>();

	private final String stream;
	private final String feedFamily;
	private final boolean autoValidateFeed;
	private final AllType allType;

	private RimesContext rimesContext;

	public static enum AllType {
		NONE, ALL_FEEDS, ALL_FAMILIES;

		/**
		 * An unknown or null name falls back to NONE instead of throwing.
		 */
		public static AllType find(String rimesAllEnumType) {
			try {
				return AllType.valueOf(rimesAllEnumType);
			} catch (Exception e) {
				return NONE;
			}
		}
	}

	public RimesSourceInfo(String stream, String feedFamily, boolean autoValidateFeed, AllType allType) {
		super();
		this.stream = stream;
		this.feedFamily = feedFamily;
		this.autoValidateFeed = autoValidateFeed;
		this.allType = allType;
	}

	public String getFeedFamily() {
		return feedFamily;
	}

	public void addFeed(String value) {
		feeds.add(value);
	}

	public boolean isAutoValidateFeed() {
		return autoValidateFeed;
	}

	public AllType getAllType() {
		return allType;
	}

	public void setRimesContext(RimesContext rimesContext) {
		this.rimesContext = rimesContext;
	}

	public FeedStream[] createFeedStreams(RimesDataProviderService rimesDataProviderService, FollowupHandler followupHandler) {
		String rimesType = rimesContext.getTypeFromStream(stream);
		return rimesDataProviderService.createFeedStreams(rimesType, feedFamily, feeds, allType, followupHandler);
	}

	public List<RimesSettingsParser.RimesField> getAttributes() {
		// Returns a copy, so callers may sort it without changing the context's list.
		return new ArrayList<RimesSettingsParser.RimesField>(rimesContext.getFieldsFromStream(stream));
	}

	/**
	 * position indexes the fields sorted by pos, not the pos value itself; for pos values 5, 2, 9,
	 * position 0 is the field with pos 2.
	 */
	public RimesSettingsParser.RimesField getAttribute(int position) {
		List<RimesSettingsParser.RimesField> fieldsFromStream = getAttributes();
		Collections.sort(fieldsFromStream);
		return fieldsFromStream.get(position);
	}

	@Override
	public void visit(SourceInfoVisitor sourceInfoVisitor) {
		sourceInfoVisitor.visit(this);
	}
}
