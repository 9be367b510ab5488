/*
 * Stateless service contract used for Rimes data. It exposes feed families, feeds, Rimes fields
 * and Rimes types as managed-object lists, builds feed streams for a selection, and validates feed
 * streams, feeds over a date range or pending history instances. NULL is an implementation in
 * which every list and map is empty, no streams are built and validation never throws.
 */
package com.brabetor.di.engine;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.StatelessService;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.sources.factories.rimes.FeedStream;
import com.brabetor.di.sources.factories.rimes.HistoryInstance;
import com.brabetor.di.sources.factories.rimes.RimesSourceInfo;

import java.util.Date;
import java.util.Set;

public interface RimesDataProviderService extends StatelessService<RimesDataProviderService> {

  MoList getFeedFamilyMos();

  MoList getFeedMos();

  MoList getRimesFieldMos();

  MoList getRimesTypeMos();

  FeedStream[] createFeedStreams(
      String rimesType, String feedFamily, Set<String> feeds, RimesSourceInfo.AllType allType,
      FollowupHandler followupHandler);

  /**
   * Failures surface as RimesException, which is unchecked, so the throws clause tells callers
   * what to expect without forcing a catch.
   */
  void validate(FeedStream[] feedStreams, boolean autoValidateFeed) throws RimesException;

  void validate(Set<String> feeds, Date beginDate, Date endDate) throws RimesException;

  MultiValuesHashMap<String, HistoryInstance> getInstancesToValidate(Set<String> feeds) throws RimesException;

  /**
   * Every method here returns an empty value or does nothing; createFeedStreams returns a
   * zero-length array rather than null, so a caller can loop over the result directly.
   */
  RimesDataProviderService NULL = new RimesDataProviderService() {

    @Override public MoList getFeedFamilyMos() {
      return MoList.empty();
    }

    @Override public MoList getFeedMos() {
      return MoList.empty();
    }

    @Override public MoList getRimesFieldMos() {
      return MoList.empty();
    }

    @Override public MoList getRimesTypeMos() {
      return MoList.empty();
    }

    @Override public FeedStream[] createFeedStreams(
        String rimesType, String feedFamily, Set<String> feeds, RimesSourceInfo.AllType allType, FollowupHandler followupHandler) {
      return new FeedStream[0];
    }

    @Override public void validate(FeedStream[] feedStreams, boolean autoValidateFeed) {
    }

    @Override public void validate(Set<String> feeds, Date beginDate, Date endDate) throws RimesException {

    }

    @Override public MultiValuesHashMap<String, HistoryInstance> getInstancesToValidate(Set<String> feeds) throws RimesException {
      return MultiValuesHashMap.emptyMap();
    }
  };
}
