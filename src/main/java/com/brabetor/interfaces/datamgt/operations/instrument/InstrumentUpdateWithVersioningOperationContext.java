/*
 * Carries the inputs of an instrument update-with-versioning operation, turns them into a byte
 * array of arguments, and decodes the returned list of messages. One factory takes an event date
 * and a map of modifications keyed by integer. The other takes a single instrument id and a set of
 * impacted ids. Each factory fixes the versioning type and leaves the other mode's fields null or
 * empty. Arguments writes six objects in a fixed order, and its byte constructor reads them back
 * in that same order, so the two must change together. Modification values are either field-name
 * based or integer-id based with a source id.
 */
package com.brabetor.interfaces.datamgt.operations.instrument;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstrumentUpdateWithVersioningOperationContext extends AbstractMoOperationContext {

  private final Date eventDate;
  private final MultiValuesHashMap<Integer, Modification> instrumentModifications;
  private final String auditComment;
  private final Integer instrumentId;
  private final VersionningType versionningType;
  /**
   * Stays null until processOperationResult runs; getMessages hides that by returning an empty
   * list.
   */
  private List<Message> messages;

  /**
   * In date mode this starts as an empty set. In instrument mode it is the caller's set, stored by
   * reference, so changes the caller makes before the arguments are serialized are included.
   */
  private Set<Integer> impactedMixedSourcesTypogensIds;

  /**
   * Date-based mode: the versioning type becomes ON_INSTRUMENT_MODIFICATION_AT_DATE and
   * instrumentId stays null.
   */
  public static InstrumentUpdateWithVersioningOperationContext create(Date eventDate,
      MultiValuesHashMap<Integer, Modification> instrumentModifications, String auditComment,
      MoOperationErrorCallback errorCallback) {
    return new InstrumentUpdateWithVersioningOperationContext(eventDate, instrumentModifications, auditComment,
        errorCallback);
  }

  /**
   * Instrument-based mode: the versioning type becomes ON_INSTRUMENT, the modification map is
   * empty and eventDate stays null.
   */
  public static InstrumentUpdateWithVersioningOperationContext create(Integer instrumentId, String auditComment,
      MoOperationErrorCallback errorCallback, Set<Integer> impactedMixedSourcesTypogensIds) {
    return new InstrumentUpdateWithVersioningOperationContext(instrumentId, auditComment, errorCallback,
        impactedMixedSourcesTypogensIds);
  }

  private InstrumentUpdateWithVersioningOperationContext(Date eventDate,
      MultiValuesHashMap<Integer, Modification> instrumentModifications, String auditComment,
      MoOperationErrorCallback errorCallback) {
    super(OperationConstants.INSTRUMENT_UPDATE_AND_VERSIONING, errorCallback);
    this.instrumentModifications = instrumentModifications;
    // An empty set rather than null, so this mode always writes a set object for the impacted ids.
    this.impactedMixedSourcesTypogensIds = new HashSet<>();
    this.instrumentId = null;
    this.eventDate = eventDate;
    this.auditComment = auditComment;
    this.versionningType = VersionningType.ON_INSTRUMENT_MODIFICATION_AT_DATE;
  }

  private InstrumentUpdateWithVersioningOperationContext(Integer instrumentId, String auditComment,
      MoOperationErrorCallback errorCallback, Set<Integer> impactedMixedSourcesTypogensIds) {

    super(OperationConstants.INSTRUMENT_UPDATE_AND_VERSIONING, errorCallback);
    // An empty map, so the modifications slot is never null in this mode.
    this.instrumentModifications = new MultiValuesHashMap<>();
    this.impactedMixedSourcesTypogensIds = impactedMixedSourcesTypogensIds;
    this.instrumentId = instrumentId;
    this.eventDate = null;
    this.auditComment = auditComment;
    this.versionningType = VersionningType.ON_INSTRUMENT;
  }

  @Override
  public void processOperationResult(byte[] result) {
    // The result must hold exactly one object, a list of messages. The cast is unchecked, so a
    // list of another element type would only fail later, when an element is read as a Message.
    SerializationUtils.deserializeFromByteArray(result,
        inputStream -> InstrumentUpdateWithVersioningOperationContext.this.messages =
            (List<Message>) inputStream.readObject());
  }

  /**
   * Static, so the same byte layout can be built without a context instance. Note the parameter
   * order: auditComment comes before the modifications, unlike in the constructors.
   */
  public static byte[] serializeArguments(Date eventDate, String auditComment,
      MultiValuesHashMap<Integer, Modification> instrumentModifications, Integer instrumentId,
      VersionningType versionningType, Set<Integer> impactedMixedSourcesTypogensIds) {
    return new Arguments(eventDate, auditComment, instrumentModifications, instrumentId, versionningType,
        impactedMixedSourcesTypogensIds).serialise();
  }

  public List<Message> getMessages() {
    return this.messages == null ? Collections.emptyList() : this.messages;
  }

  @Override
  protected byte[] getArgumentsImpl() throws Exception {
    // Every field is passed, including those null or empty for the chosen mode, so readers always
    // find six objects.
    return serializeArguments(eventDate, auditComment, instrumentModifications, instrumentId, versionningType,
        impactedMixedSourcesTypogensIds);
  }


  /**
   * Pairs a value constructor with serialise for writing, and a byte constructor for reading the
   * same layout.
   */
  public static class Arguments {

    private Date eventDate;
    private String auditComment;
    private MultiValuesHashMap<Integer, Modification> instrumentModifications;
    private Set<Integer> impactedMixedSourcesTypogensIds;
    private Integer instrumentId;
    private VersionningType versionningType;

    public Arguments(Date eventDate, String auditComment,
        MultiValuesHashMap<Integer, Modification> instrumentModifications, Integer instrumentId,
        VersionningType versionningType, Set<Integer> impactedMixedSourcesTypogensIds) {
      this.eventDate = eventDate;
      this.auditComment = auditComment;
      this.instrumentModifications = instrumentModifications;
      this.instrumentId = instrumentId;
      this.versionningType = versionningType;
      this.impactedMixedSourcesTypogensIds = impactedMixedSourcesTypogensIds;
    }

    /**
     * Reads date, comment, map, id, type and set in exactly the order serialise writes them. A
     * shifted order makes a cast fail with ClassCastException.
     */
    public Arguments(byte[] data) throws InvalidDataException {
      SerializationUtils.deserializeFromByteArray(data, inputStream -> {
        Arguments.this.eventDate = (Date) inputStream.readObject();
        Arguments.this.auditComment = (String) inputStream.readObject();
        Arguments.this.instrumentModifications = (MultiValuesHashMap<Integer, Modification>) inputStream.readObject();
        Arguments.this.instrumentId = (Integer) inputStream.readObject();
        Arguments.this.versionningType = (VersionningType) inputStream.readObject();
        Arguments.this.impactedMixedSourcesTypogensIds = (Set<Integer>) inputStream.readObject();
      });
    }

    byte[] serialise() throws InvalidDataException {
      return SerializationUtils.serializeInByteArray(outputStream -> {
        outputStream.writeObject(Arguments.this.eventDate);
        outputStream.writeObject(Arguments.this.auditComment);
        outputStream.writeObject(Arguments.this.instrumentModifications);
        outputStream.writeObject(Arguments.this.instrumentId);
        outputStream.writeObject(Arguments.this.versionningType);
        outputStream.writeObject(Arguments.this.impactedMixedSourcesTypogensIds);
      });
    }

    public Date getEventDate() {
      return this.eventDate;
    }

    public String getAuditComment() {
      return this.auditComment;
    }

    public MultiValuesHashMap<Integer, Modification> getInstrumentModifications() {
      return this.instrumentModifications;
    }

    public VersionningType getVersionningType() {
      return this.versionningType;
    }

    public Integer getInstrumentId() {
      return this.instrumentId;
    }

    public Set<Integer> getImpactedMixedSourcesTypogensIds() {
      return this.impactedMixedSourcesTypogensIds;
    }
  }

  public enum VersionningType {
    ON_INSTRUMENT, ON_INSTRUMENT_MODIFICATION_AT_DATE
  }

  /**
   * getFieldInfo returns a field name for instrument changes and an integer id for typogen
   * changes; isTypogen tells the reader which one to expect.
   */
  public interface Modification {
    Object getValue();

    Object getFieldInfo();

    /**
     * -1 is the default when an implementation has no source.
     */
    default Integer getSourceId() {
      return -1;
    }

    boolean isTypogen();
  }

  /**
   * Serializable because instances are written inside the modifications map through writeObject.
   * The Object value must be serializable as well.
   */
  public static class InstrumentModification implements Serializable, Modification {

    private final String fieldName;
    private final Object value;

    public InstrumentModification(String fieldName, Object value) {
      this.fieldName = fieldName;
      this.value = value;
    }

    public String getFieldName() {
      return this.fieldName;
    }

    @Override
    public Object getValue() {
      return this.value;
    }

    @Override
    public Object getFieldInfo() {
      return this.fieldName;
    }

    @Override
    public boolean isTypogen() {
      return false;
    }

  }

  /**
   * Overrides getSourceId with the value given at construction, which may be null if the caller
   * passed null.
   */
  public static class TypogenModification implements Serializable, Modification {

    private final Integer typogenId;
    private final Object value;
    private final Integer sourceId;

    public TypogenModification(Integer typogenId, Object value,
        Integer sourceId) {
      this.typogenId = typogenId;
      this.value = value;
      this.sourceId = sourceId;
    }

    @Override
    public Object getValue() {
      return this.value;
    }

    @Override
    public Object getFieldInfo() {
      return this.typogenId;
    }

    @Override
    public Integer getSourceId() {
      return this.sourceId;
    }

    @Override
    public boolean isTypogen() {
      return true;
    }

  }
}
