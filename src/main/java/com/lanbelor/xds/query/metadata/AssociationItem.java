package com.lanbelor.xds.query.metadata;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * AssociationItem.java	<br/>
 * Represents an Association between XDS Objects.  Contains all elements
 * necessary to represent an ASSOC.  That is Status, ID, Source, Target, 
 * and Association Type.  For Association Transforms, the previously mentioned
 * parameters will be nested inside an AssociationItem.
 *
 */
public class AssociationItem implements JSONString {
	
	private String association_status = null;
	private String id = null;
	private String source = null;
	private String target = null;
	private String association_type = null;
	private SubmissionSetItem submission_set = null;
	/**
	 * Nested association used for transforms. toString recurses into it, adding one tab per level.
	 */
	private AssociationItem association = null;
	
	/**
	 * Default Constructor
	 * @param association_status - Status
	 * @param id - ID
	 * @param source - Source
	 * @param target - Target
	 * @param association_type - Association Type
	 */
	public AssociationItem(String association_status, String id, String source, String target, String association_type) {
		// Each value goes through its setter. None is checked, so any of them may be null.
		setAssociationStatus(association_status);
		setId(id);
		setSource(source);		
		setTarget(target);
		setAssociationType(association_type);
	}

	
	/**
	 * Returns the association status
	 * @return	the association status
	 */
	public String getAssociationStatus() {
		return association_status;
	}

	
	/**
	 * Sets the association status
	 * @param association_status - association status
	 */
	public void setAssociationStatus(String association_status) {
		this.association_status = association_status;
	}


	/**
	 * Sets the association id
	 * @param id - association id
	 */
	public void setId(String id) {
		this.id = id;
	}


	/**
	 * Returns the association id
	 * @return	the association id
	 */
	public String getId() {
		return id;
	}


	/**
	 * Sets the association source
	 * @param source - association source
	 */
	public void setSource(String source) {
		this.source = source;
	}


	/**
	 * Returns the association source
	 * @return	the association source
	 */
	public String getSource() {
		return source;
	}


	/**
	 * Sets the association target
	 * @param target - association target
	 */
	public void setTarget(String target) {
		this.target = target;
	}


	/**
	 * Returns the association target
	 * @return	the association target
	 */
	public String getTarget() {
		return target;
	}


	/**
	 * Sets the association type
	 * @param association_type - association type
	 */
	public void setAssociationType(String association_type) {
		this.association_type = association_type;
	}


	/**
	 * Returns the association type
	 * @return	the association type
	 */
	public String getAssociationType() {
		return association_type;
	}

	
	/**
	 * Set a submission set associated with this association
	 */
	public void setSubmissionSet(SubmissionSetItem ssi) {
		submission_set = ssi;
	}
	
	
	/**
	 * Returns the submission set associated with this association, if any
	 */
	public SubmissionSetItem getSubmissionSet() {
		return submission_set;
	}
		
	
	/**
	 * Set an object association to this Item.
	 * All Association items are retrieved through a SubmissionSet or
	 * DocumentEntry.  In the case that a SubmissionSet doesn't contain
	 * all the Associations, this property makes that readily available.
	 */
	public void setAssociationItem(AssociationItem association) {
		this.association = association;
	}
	
	
	/**
	 * Returns the object association to this Item.
	 * All Association items are retrieved through a SubmissionSet or
	 * DocumentEntry.  In the case that a SubmissionSet doesn't contain
	 * all the Associations, this property makes that readily available.
	 */
	public AssociationItem getAssociationItem() {
		return association;
	}
	
	
	/**
	 * Returns a toString() representation of this Association
	 */
	@Override
	public String toString() {
		return toString(true);
	}	
	
	
	/**
	 * Returns a toString() representation of this Association.
	 * Allows the caller to decide if associated SubmissionSet is printed
	 */
	public String toString(boolean printSubSet) {
		return toString(printSubSet, "");
	}
	
	
	/**
	 * Returns a toString() representation of this Association.
	 * Allows the caller to decide if associated SubmissionSet is printed, 
	 * as well as the Tab length.
	 * @param printSubSet - Indication to print submission set or not
	 * @param tab - Tab space
	 * @return	a string representation of this Association
	 */
	public String toString(boolean printSubSet, String tab) {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("\n" + tab + "--> Association <--");
		// Values are printed as they are, so unset fields show as "null".
		buffer.append("\n\t" + tab + "Status:                     " + getAssociationStatus());		
		buffer.append("\n\t" + tab + "ID:                         " + getId());		
		buffer.append("\n\t" + tab + "Source:                     " + getSource());
		buffer.append("\n\t" + tab + "Target:                     " + getTarget());
		buffer.append("\n\t" + tab + "AssociationType:            " + getAssociationType());
		
		// printSubSet gates both the nested association and the submission set. The nested call
		// gets the same flag, so false stops all nesting.
		if (getAssociationItem() != null && printSubSet) {
			buffer.append("\n\n\t" + tab + "Association Association" + getAssociationItem().toString(printSubSet, tab + "\t"));
		}
		
		if (getSubmissionSet() != null && printSubSet) {
			buffer.append("\n\n\t" + tab + "Association SubmissionSet" + getSubmissionSet().toString(tab + "\t"));
		}					
	
		return buffer.toString();
	}

	
	/**
	 * Returns a JSONString version of the AssociationItem.
	 * 
	 *  {
	 *  	"fromUUID": "URN:UUID:", 
	 *  	"toUUID": "URN:UUID:", 
	 *  	"type":"Addendum"
	 *  }
	 *  
	 */
	@Override
	public String toJSONString() throws JSONException {
		// Status and ID are not part of the JSON form; only source, target and type are written.
		return toJSONObject().toString();
	}


	/**
	 * Similar to 'toJSONString()' returns a JSONObject of the Association
	 */
	public JSONObject toJSONObject() throws JSONException {
		
		JSONObject obj = new JSONObject();
	
		// JSONObject.put with a null value removes the key, so a null source, target or type
		// leaves that key out instead of writing null.
		obj.put("fromUUID", getSource());
		obj.put("toUUID", getTarget());
		obj.put("type", getAssociationType());
	
		return obj;
	}
}
