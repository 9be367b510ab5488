/*
 * Fetches feed families, feeds, rimes types and rimes fields in one reply and splits them by type
 * into four lists. After the split, it appends one synthetic "all feeds" feed for every pairing of
 * a feed family with a rimes type. The lists start empty and stay empty when the reply is null or
 * has no bytes.
 */
package com.brabetor.interfaces.di.operations;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.di.metamodel.format.FeedFamilyType;
import com.brabetor.di.metamodel.format.FeedType;
import com.brabetor.di.metamodel.format.RimesFieldType;
import com.brabetor.di.metamodel.format.RimesTypeType;

public class DIFeedFamilyOperationContext extends AbstractMoOperationContext {

  /**
   * Each list is replaced by processOperationResult; before that, or on an empty reply, its getter
   * returns this initial empty list.
   */
  private MoList feedFamilyMos = new MoList();
  private MoList feedMos = new MoList();
  private MoList rimesTypeMos = new MoList();
  private MoList rimesFieldMos = new MoList();

  public DIFeedFamilyOperationContext(MoOperationErrorCallback errorCallback) {
    super(OperationConstants.DI_FEED_FAMILY, errorCallback);
  }

  @Override
  protected byte[] getArgumentsImpl() throws Exception {
    return new byte[0];
  }

  @Override
  public void processOperationResult(byte[] result) {
    // All four types must be registered, or their objects could not be rebuilt from the reply.
    ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(FeedType.INSTANCE).add(FeedFamilyType.INSTANCE).add(RimesFieldType.INSTANCE).add(RimesTypeType.INSTANCE).getRepository();
    if (result == null || result.length == 0) {
      return;
    }
    MoList resultMos = MoSerializer.deserialize(result, repository);
    feedFamilyMos = resultMos.filter(FeedFamilyType.INSTANCE);
    rimesFieldMos = resultMos.filter(RimesFieldType.INSTANCE);
    rimesTypeMos = resultMos.filter(RimesTypeType.INSTANCE);
    feedMos = resultMos.filter(FeedType.INSTANCE);
    // The nested loop adds families × rimes types extra feeds. For example, 2 families and 3 rimes
    // types append 6 synthetic feeds after the real ones.
    for (ManagedObject feedFamilyMo : feedFamilyMos) {
      for (ManagedObject rimesTypeMo : rimesTypeMos) {
        // The family name comes from the family, and the type and stream come from the rimes type.
        // The name and description are the same localized resource strings for every synthetic
        // feed.
        ManagedObject allFeedMo = ManagedObjectBuilder.init(FeedType.INSTANCE)
                .set(FeedType.FEED_NAME, ATRResource.getString("rimes.all.feeds"))
                .set(FeedType.DESCRIPTION, ATRResource.getString("rimes.all.feeds.desc"))
                .set(FeedType.FEED_FAMILY_NAME, feedFamilyMo.get(FeedFamilyType.FEED_FAMILY_NAME))
                .set(FeedType.TYPE, rimesTypeMo.get(RimesTypeType.NAME))
                .set(FeedType.STREAM, rimesTypeMo.get(RimesTypeType.STREAM))
                .getMo();
        feedMos.add(allFeedMo);
      }
    }
  }

  public MoList getFeedFamilyMos() {
    return feedFamilyMos;
  }

  public MoList getFeedMos() {
    return feedMos;
  }


  public MoList getRimesTypeMos() {
    return rimesTypeMos;
  }

  public MoList getRimesFieldMos() {
    return rimesFieldMos;
  }
}
