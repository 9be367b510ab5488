/*
 * Returns the same comment ID, fixed at construction, for every AuditCommentInfo and ignores its
 * argument; built with null, it behaves like AuditCommentIdProvider.NULL.
 */
package com.brabetor.core.sql.audit;

public class ConstantAuditCommentIdProvider implements AuditCommentIdProvider {
	private final Integer auditCommentId;

	public ConstantAuditCommentIdProvider(Integer auditCommentId) {
		this.auditCommentId = auditCommentId;
	}

	@Override
	public Integer getAuditCommentId(AuditInfo.AuditCommentInfo auditCommentInfo) {
		return this.auditCommentId;
	}
}
