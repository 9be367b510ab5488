/*
 * A check that warns when an update changes the reporting flag of a portfolio classification
 * segment while comment associations of a given entity type exist. It runs only for the portfolio
 * classification segment type. It then walks the pending changes of the MoSet given at
 * construction, not the read-only set passed to process, which serves only to look up the changed
 * segment. The association count is queried once and cached in the instance.
 */
package com.brabetor.client.classification.mo.checks;

import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

import java.util.Date;

public class ReportingClassificationAnalyseImpactCheck implements MoCheck {

	private final MoAccess moAccess;
	private final MoSet moSet;
	/**
	 * Null until first needed; after that it holds the count for the object's lifetime, because
	 * reset leaves it alone.
	 */
	private Integer assocCount;

	public ReportingClassificationAnalyseImpactCheck(MoAccess moAccess, MoSet moSet) {
		this.moAccess = moAccess;
		this.moSet = moSet;
	}

	@Override
	public ObjectType getTargetType() {
		return TSegmentTypeType.INSTANCE;
	}

	@Override
	public ObjectType[] getOtherExpectedTypes() {
		return new ObjectType[] {};
	}

	@Override
	@SuppressWarnings("unchecked")
	public void process(ManagedObject segmentTypeMo, Date beginDate, Date endDate, ReadOnlyMoSet readOnlyMoSet,
			QueryBuilderFactory queryBuilderFactory, MoReport report) {

		if (!TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(segmentTypeMo.get(TSegmentTypeType.ID))) {
			return;
		}

		moSet.safeVisitChanges(new ChangeSetVisitor() {
			@Override
			public void visitUpdate(final Key moKey, FieldValueSet fieldValues, int changeCount) {
				if (!isPortfolioClassification(moKey, readOnlyMoSet)) {
					return;
				}
				fieldValues.safeApplyOnFields(new FieldValueFunctor() {
					@Override
					public void processField(Field field, Object value, Object oldValue) {
						// Any update touching IS_REPORTING qualifies, whatever its old and new
						// values. Because of the short-circuit, the count query runs only when
						// such a field first appears.
						if (UdSegmentType.IS_REPORTING.equals(field) && getOrCreateCount() > 0) {

							report.addMessage(moKey, UdSegmentType.IS_REPORTING, Message.warning("msg.classification.reporting.impact.change"));

						}
					}

				});

			}

			// Creations and deletions raise no warning.
			@Override
			public void visitDelete(Key moKey) {

			}

			@Override
			public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) {

			}

		});

	}

	@SuppressWarnings("unchecked")
	private int getOrCreateCount() {

		if (assocCount == null) {
			AggregateQuery.AggregateValue<Integer>[] values = moAccess.getCount(CommentAssocType.INSTANCE, Constraints
					.equal(CommentAssocType.ENTITY_TYPE_ID, (43)), CommentAssocType.ID);
			// A missing, empty or non-positive result is stored as 0, which suppresses the
			// warning.
			if (values == null || values.length == 0 || values[0].getValue() <= 0) {
				assocCount = 0;
			} else {
				assocCount = values[0].getValue();
			}
		}
		return assocCount;
	}

	/**
	 * Keys of other types, and segments absent from the read-only set, are not treated as
	 * portfolio classifications.
	 */
	private boolean isPortfolioClassification(Key moKey, ReadOnlyMoSet readOnlyMoSet) {
		if (!UdSegmentType.INSTANCE.equals(moKey.getObjectType())) {
			return false;
		}
		ManagedObject segment = readOnlyMoSet.findMo(moKey);
		if (segment == null) {
			return false;
		}

		return ClassificationMoUtils.isPortfolioClassifType(segment);
	}

	@Override
	public void reset() {

	}

}
