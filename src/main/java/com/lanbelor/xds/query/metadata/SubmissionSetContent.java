package com.lanbelor.xds.query.metadata;

/**
 * Represents a Submission Set Content object: a submission set with its documents, folders and
 * associations.
 */
public class SubmissionSetContent extends BaseContent {

	public SubmissionSetContent() {
		super();
	}
}
