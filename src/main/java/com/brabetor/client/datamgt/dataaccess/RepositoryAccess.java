/*
 * Loads instrument-type repository information through a MoAccess into a DrimHandler once per
 * instance, then answers field label lookups from that handler.
 */
package com.brabetor.client.datamgt.dataaccess;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.repository.DrimHandler;

public class RepositoryAccess
{

  private final DrimHandler drimHandler;

  private RepositoryAccess(final MoAccess moAccess)
  {// private constructor, instances are created through init
    // Loading runs here, using the accessor's locale, so each init call reloads the repository
    // information rather than reusing an earlier instance.
    MoSet moSet = MoSetBuilder.init(moAccess.getLocale())
        .addAll(DrimHandler.loadDrimInformations(moAccess, ATTRInstrumentType.INSTANCE))
        .getMoSet();
    drimHandler = new DrimHandler(moSet, moAccess.getDescriptionHandler(), ATTRInstrumentType.INSTANCE);
  }

  public static RepositoryAccess init(final MoAccess moAccess)
  {
    return new RepositoryAccess(moAccess);
  }

  public String getFieldDescriptionByKey(Field udClassifField)
  {
    return drimHandler.getFreeLabel(udClassifField);
  }
}
