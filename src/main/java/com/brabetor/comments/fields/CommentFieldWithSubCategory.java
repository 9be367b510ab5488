/*
 * Pairs a comment field with an optional sub-category; the one-argument constructor leaves it
 * null, and hasSubCategory reports whether it is non-null.
 */
package com.brabetor.comments.fields;

public class CommentFieldWithSubCategory {
	private final CommentField commentField;
	private CommentFieldCategory fieldSubCategory = null;

	public CommentFieldWithSubCategory(CommentField commentField) {
		this.commentField = commentField;
	}
	
	public CommentFieldWithSubCategory(CommentField commentField, CommentFieldCategory fieldSubCategory) {
		this.commentField = commentField;
		this.fieldSubCategory = fieldSubCategory;
	}

	public CommentField getCommentField() {
		return this.commentField;
	}

	public CommentFieldCategory getFieldSubCategory() {
		return this.fieldSubCategory;
	}
	
	public boolean hasSubCategory() {
		return this.fieldSubCategory != null;
	}

}
