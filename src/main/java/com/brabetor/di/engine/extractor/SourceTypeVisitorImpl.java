/*
 * Turns a visited source description (CSV file, SQL, XML or Rimes) into the matching source
 * factory, then builds sources and an acknowledger from that factory. A caller first sends the
 * source info to one of the visit methods, which stores both the factory and the info. getSources,
 * getAknowledger and visitSourceInfo then work on whatever the most recent visit stored. Of the
 * four factories, only the Rimes one receives the Rimes data provider service.
 */
package com.brabetor.di.engine.extractor;

import com.brabetor.di.engine.Aknowledger;
import com.brabetor.di.engine.RimesDataProviderService;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.sources.Source;
import com.brabetor.di.sources.SourceTypeVisitor;
import com.brabetor.di.sources.factories.SourceFactory;
import com.brabetor.di.sources.factories.SourceInfo;
import com.brabetor.di.sources.factories.SourceInfoVisitor;
import com.brabetor.di.sources.factories.csv.CsvSourceFactory;
import com.brabetor.di.sources.factories.csv.FileInfo;
import com.brabetor.di.sources.factories.rimes.RimesSourceFactory;
import com.brabetor.di.sources.factories.rimes.RimesSourceInfo;
import com.brabetor.di.sources.factories.sql.SQLInfo;
import com.brabetor.di.sources.factories.sql.SqlSourceFactory;
import com.brabetor.di.sources.factories.xml.XmlInfo;
import com.brabetor.di.sources.factories.xml.XmlSourceFactory;

import org.jetbrains.annotations.NotNull;

public class SourceTypeVisitorImpl implements SourceTypeVisitor {

  /**
   * Null until a visit method runs; each visit replaces both this factory and sourceInfo.
   */
  private SourceFactory factory;
  private final FollowupHandler followupHandler;
  private final DIMessageHandler messageHandler;
  private final RimesDataProviderService rimesDataProviderService;
  private SourceInfo sourceInfo;

  public SourceTypeVisitorImpl(FollowupHandler followupHandler,
      DIMessageHandler messageHandler,
      RimesDataProviderService rimesDataProviderService) {
    this.followupHandler = followupHandler;
    this.messageHandler = messageHandler;
    this.rimesDataProviderService = rimesDataProviderService;
  }

  @Override
  public void visitCSV(FileInfo fileInfo) {
    factory = new CsvSourceFactory(fileInfo);
    sourceInfo = fileInfo;
  }

  @Override
  public void visitSQL(SQLInfo sqlInfo) {
    factory = new SqlSourceFactory(sqlInfo);
    sourceInfo = sqlInfo;
  }

  @Override
  public void visitXML(XmlInfo xmlInfo) {
    factory = new XmlSourceFactory(xmlInfo);
    sourceInfo = xmlInfo;
  }

  @Override
  public void visitRimes(RimesSourceInfo rimesSourceInfo) {
    // The Rimes factory is the only one that also gets the data provider service.
    factory = new RimesSourceFactory(rimesSourceInfo, rimesDataProviderService);
    sourceInfo = rimesSourceInfo;
  }

  /**
   * Forwards a second visitor to the stored source info, so a visit method must have run first.
   */
  public void visitSourceInfo(SourceInfoVisitor sourceInfoVisitor) {
    sourceInfo.visit(sourceInfoVisitor);
  }

  @NotNull
  public Source[] getSources() {
    // Before any visit, an empty array is returned instead of calling a factory.
    if (factory == null) {
      return new Source[0];
    }
    return factory.create(followupHandler, messageHandler);
  }

  /**
   * Must be called after a visit method, since the acknowledger comes from the stored factory.
   */
  public Aknowledger getAknowledger() {
    return factory.createAknowledger(followupHandler);
  }

}
