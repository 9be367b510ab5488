/*
 * Carries an audit log query's criteria as request arguments and turns the result bytes into audit
 * log records plus a cap flag. getArgumentsImpl hands the nine criteria to the static serialize,
 * which packs them through the nested Arguments class, and the Arguments(byte[]) constructor reads
 * the same nine values back in the same order. processOperationResult fills the record list, then
 * reads whether the result was cut short and at what cap, and the getters expose these after that
 * call. Before a result is processed the list is empty, the flag is false and the limitation is 0.
 */
package com.brabetor.interfaces.tech.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.audit.AuditLogType;

import java.util.Date;
import java.util.List;

public class AuditLogOperationContext extends AbstractMoOperationContext {

	public static final Integer ALL_ENTITY = -1;

	private final Integer entityTypeId;
	private final Integer entityId;
	private final Date beginDate;
	private final Date endDate;
	private final Integer userId;
	/**
	 * Created once and refilled in place, so a caller still holding the list from getAuditLogMos
	 * sees each new result.
	 */
	private final MoList auditLogMos = new MoList();
	private final String xmlFilter;
	private final List<Integer> auditPerimeterTypeIds;
	private final Boolean onlyManualChanges;
	private final String lgCode;
	/**
	 * Both are set only by processOperationResult and stay false and 0 until a result has been
	 * read.
	 */
	private boolean isLimitationReached;
	private int limitation;

	public AuditLogOperationContext(Integer entityTypeId, Integer entityId, String xmlFilter,
			List<Integer> auditPerimeterTypeIds, Date beginDate, Date endDate, Integer userId,
			Boolean onlyManualChanges, String lgCode, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.AUDIT_LOG, errorCallback);
		this.entityTypeId = entityTypeId;
		this.entityId = entityId;
		this.xmlFilter = xmlFilter;
		this.auditPerimeterTypeIds = auditPerimeterTypeIds;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.userId = userId;
		this.onlyManualChanges = onlyManualChanges;
		this.lgCode = lgCode;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		// Delegates to the static serialize so the byte layout is defined in one place, the
		// Arguments class.
		return serialize(entityTypeId, entityId, xmlFilter, auditPerimeterTypeIds, beginDate, endDate, userId,
				onlyManualChanges, lgCode);
	}

	@Override
	public void processOperationResult(byte[] result) {
		SerializationUtils.deserializeFromByteArray(result, inputStream -> {
			// The repository holds only AuditLogType, so the records read below are decoded
			// against that single type.
			ObjectTypeRepositoryBuilder builder = ObjectTypeRepositoryBuilder.init();
			builder.add(AuditLogType.INSTANCE);
			ObjectTypesRepository repository = builder.getRepository();
			// Clearing first makes a later result replace an earlier one instead of adding to it.
			auditLogMos.clear();
			MoSerializer.deserialize(inputStream, repository, auditLogMos);
			// The flag and cap follow the records in the stream, so the sender must write them
			// after the records and in this order: a boolean, then an int.
			this.isLimitationReached = Boolean.TRUE.equals(inputStream.readBoolean());
			this.limitation = inputStream.readInt();
		});
	}

	public MoList getAuditLogMos() {
		return auditLogMos;
	}

	public boolean isLimitationReached() {
		return isLimitationReached;
	}

	public int getLimitation() {
		return limitation;
	}

	/**
	 * Public and static so bytes in this layout can be produced from plain values without building
	 * a context.
	 */
	public static byte[] serialize(Integer entityTypeId, Integer entityId, String xmlFilter,
			List<Integer> auditPerimeterTypeIds, Date beginDate, Date endDate, Integer userId,
			Boolean onlyManualChanges, String lgCode) {
		return new Arguments(entityTypeId, entityId, xmlFilter, auditPerimeterTypeIds, beginDate, endDate, userId,
				onlyManualChanges, lgCode).serialize();
	}

	/**
	 * Holds the nine criteria and fixes their wire order. The byte constructor and serialize must
	 * list the fields in exactly the same order, because each value is read back by position and
	 * cast. A mismatch either fails a cast or silently puts a value in the wrong field, as with
	 * entityTypeId and entityId, which are both Integer.
	 */
	public static class Arguments {

		private Integer entityTypeId;
		private Integer entityId;
		private String xmlFilter;
		private List<Integer> auditPerimeterTypeIds;
		private Date beginDate;
		private Date endDate;
		private Integer userId;
		private Boolean onlyManualChanges;
		private String lgCode;

		public Arguments(Integer entityTypeId, Integer entityId, String xmlFilter,
				List<Integer> auditPerimeterTypeIds, Date beginDate, Date endDate, Integer userId,
				Boolean onlyManualChanges, String lgCode) {
			this.entityTypeId = entityTypeId;
			this.entityId = entityId;
			this.xmlFilter = xmlFilter;
			this.auditPerimeterTypeIds = auditPerimeterTypeIds;
			this.beginDate = beginDate;
			this.endDate = endDate;
			this.userId = userId;
			this.onlyManualChanges = onlyManualChanges;
			this.lgCode = lgCode;
		}

		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, (inputStream) -> {
				// Read back in the order serialize writes them. The list cast below is unchecked,
				// so its element types are not verified here.
				this.entityTypeId = (Integer) inputStream.readObject();
				this.entityId = (Integer) inputStream.readObject();
				this.xmlFilter = (String) inputStream.readObject();
				this.auditPerimeterTypeIds = (List<Integer>) inputStream.readObject();
				this.beginDate = (Date) inputStream.readObject();
				this.endDate = (Date) inputStream.readObject();
				this.userId = (Integer) inputStream.readObject();
				this.onlyManualChanges = (Boolean) inputStream.readObject();
				this.lgCode = (String) inputStream.readObject();

			});
		}

		public Integer getEntityTypeId() {
			return entityTypeId;
		}

		public Integer getEntityId() {
			return entityId;
		}

		public String getXmlFilter() {
			return xmlFilter;
		}

		public List<Integer> getAuditPerimeterTypeIds() {
			return auditPerimeterTypeIds;
		}

		public Date getBeginDate() {
			return beginDate;
		}

		public Date getEndDate() {
			return endDate;
		}

		public Integer getUserId() {
			return userId;
		}

		public Boolean getOnlyManualChanges() {
			return onlyManualChanges;
		}

		public String getLgCode() {
			return lgCode;
		}

		byte[] serialize() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(outputStream -> {
				outputStream.writeObject(entityTypeId);
				outputStream.writeObject(entityId);
				outputStream.writeObject(xmlFilter);
				outputStream.writeObject(auditPerimeterTypeIds);
				outputStream.writeObject(beginDate);
				outputStream.writeObject(endDate);
				outputStream.writeObject(userId);
				outputStream.writeObject(onlyManualChanges);
				outputStream.writeObject(lgCode);
			});
		}
	}
}
