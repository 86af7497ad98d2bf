/*
 * Holds one submission set from a query result, adding a home community ID and a flag that tells
 * whether the set is shared by more than one referring item. Each referrer calls
 * increaseReferenceCounter, which recomputes the flag from the running count. toString and
 * toJSONObject render the metadata as indented text or as a JSON object.
 */
package com.lanbelor.xds.query.metadata;

import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

public class SubmissionSetItem extends SubmissionSetMetadata implements JSONString {

	private static final long serialVersionUID = 2591343818060442568L;
	
	private String						home_community_id = null;
	
	private int							reference_counter = 0;
	private boolean						is_single_submission = true;
	
	public SubmissionSetItem(String node_id) {
	
		setUUID(node_id);
	}
	
	public String getHomeCommunityID() {
		
		return home_community_id;
	}

	public void setHomeCommunityID(String home_community_id) {
		
		this.home_community_id = home_community_id;
	}

	/**
	 * The flag follows the count. The first call gives 1 and keeps it true, the second gives 2 and
	 * turns it false, and it stays false after that. A value set through setIsSingleSubmission
	 * holds only until the next call here.
	 */
	public void increaseReferenceCounter() {
		
		reference_counter++;
		
		is_single_submission = (reference_counter <= 1);
	}

	public void setIsSingleSubmission(boolean is_single_submission) {
		
		this.is_single_submission = is_single_submission;
	}
	
	public boolean isSingleSubmission() {
		
		return is_single_submission;
	}
	
	public String toString() {
		
		return toString("");
	}
	
	public String toString(String tab) {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString(tab));

		buffer.append("\n" + tab + "--> SubmissionSet Item <--");
		buffer.append("\n\t" + tab + "singleSubmission:         " + isSingleSubmission());
		buffer.append("\n\t" + tab + "Home CommunityID:         " + home_community_id);
		
		return buffer.toString();
	}

	@Override
	public String toJSONString() throws JSONException {

		return toJSONObject().toString();
	}
	
	public JSONObject toJSONObject() throws JSONException {
		
		JSONObject obj = new JSONObject();
		
		// The author key is always written, as an empty array when there are no authors, while
		// other null values drop their keys under org.json's put.
		JSONArray author = new JSONArray();
		List<AuthorMetadata> authors = getAuthor();
		if (authors != null) {
			
			for (AuthorMetadata am : authors) {
				
				author.put(am.toJSONObject());
			}
		}
		
		obj.put("author", author);
		obj.put("comments", getDescription());
		obj.put("contentTypeCode", getContentTypeCode());
		obj.put("entryUUID", getUUID());
		obj.put("homeCommunityId", getHomeCommunityID());
		obj.put("intendedRecipient", getIntendedRecipients());
		obj.put("patientId", getPatientID());
		obj.put("sourceID", getSourceID());
		obj.put("submissionTime", getSubmissionTime());
		obj.put("title", getName());
		obj.put("uniqueId", getUniqueID());
		
		return obj;
	}
}
