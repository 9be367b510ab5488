/*
 * Supplies the audit comment ID to use for a given AuditCommentInfo. NULL returns null for every
 * argument, and ConstantAuditCommentIdProvider returns one fixed value.
 */
package com.brabetor.core.sql.audit;

public interface AuditCommentIdProvider {

	Integer getAuditCommentId(AuditInfo.AuditCommentInfo auditCommentInfo);

	public static final AuditCommentIdProvider NULL = new AuditCommentIdProvider() {
		@Override
		public Integer getAuditCommentId(AuditInfo.AuditCommentInfo auditCommentInfo) {
			return null;
		}
	};
}
