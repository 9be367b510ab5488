/*
 * Serializable record of a template's metadata. Only hasError can change after construction,
 * through setHasError, and toString joins the fields with tabs.
 */
package com.brabetor.interfaces.reporting.types;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TemplateInformation implements Serializable {
	private int id;
	private String name;
	private String owner;
	private Date creationDate;
	private String author;
	private String comments;
	private String keyWord;
	private String subject;
	private List<String> categoryNames;
	private String birtPath;
	/**
	 * Starts false and is changed only by setHasError.
	 */
	private boolean hasError;

	public TemplateInformation(final String name, final List<String> categoryNames, final String owner, final String author, final String comments, final String subject, final String birtPath) {
		// Delegates with id 0, the current time as creation date and an empty keyword, then sets
		// birtPath, which the other constructor leaves null.
		this(0, name, categoryNames, new Date(), owner, author, comments, "", subject);
		this.birtPath = birtPath;
	}

	/**
	 * This constructor leaves birtPath null and hasError false.
	 */
	public TemplateInformation(final int id, final String name, final List<String> categoryNames, final Date creationDate, final String owner, final String author, final String comments, final String keyWord, final String subject) {
		this.author = author;
		this.categoryNames = categoryNames;
		this.comments = comments;
		this.creationDate = creationDate;
		this.id = id;
		this.keyWord = keyWord;
		this.name = name;
		this.owner = owner;
		this.subject = subject;
	}

	public Date getCreationDate() {
		return this.creationDate;
	}

	public String getOwner() {
		return this.owner;
	}

	public List<String> getCategoryNames() {
		return this.categoryNames;
	}

	public String getComments() {
		return this.comments;
	}

	public String getKeyWord() {
		return this.keyWord;
	}

	public String getSubject() {
		return this.subject;
	}

	public String getName() {
		return this.name;
	}

	public String getBirtPath() {
		return this.birtPath;
	}

	public boolean hasError() {
		return this.hasError;
	}

	public void setHasError(final boolean hasError) {
		this.hasError = hasError;
	}

	@Override
	public String toString() {
		// The field order is name, id, owner, author, creationDate, subject, keyWord, comments.
		// categoryNames, birtPath and hasError are left out, and null fields print as null.
		return this.name + "\t" + this.id + "\t" + this.owner + "\t" + this.author + "\t" + this.creationDate + "\t" + this.subject + "\t" + this.keyWord + "\t" + this.comments;

	}

}
