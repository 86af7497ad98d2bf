/*
 * Carries one author of a document or submission set: institution, person and telecommunication
 * are fixed at construction, while role and speciality can be set afterwards, and the values can
 * be rendered as JSON or as a one-line string.
 */
package com.lanbelor.xds.metadata;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Author of a document or submission set (the slots of an author classification).
 */
public class AuthorMetadata implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<String> institution;
	private final String person;
	private final List<String> telecommunication;
	/**
	 * Unlike the first three fields these two are mutable and stay null until their setters run.
	 */
	private List<String> role;
	private List<String> speciality;

	public AuthorMetadata(List<String> institution, String person, List<String> telecommunication)
	{
		// The lists are stored as given, not copied, so later changes made through the caller's
		// reference show up here.
		this.institution = institution;
		this.person = person;
		this.telecommunication = telecommunication;
	}

	public List<String> getAuthorInstitution()
	{
		return institution;
	}

	public String getAuthorPerson()
	{
		return person;
	}

	public List<String> getAuthorTelecommunication()
	{
		return telecommunication;
	}

	public List<String> getAuthorRole()
	{
		return role;
	}

	public void setAuthorRole(List<String> role)
	{
		this.role = role;
	}

	public List<String> getAuthorSpeciality()
	{
		return speciality;
	}

	public void setAuthorSpeciality(List<String> speciality)
	{
		this.speciality = speciality;
	}

	public JSONObject toJSONObject()
	{
		// With org.json a put of a null value drops the key, so an author without roles yields no
		// authorRole entry; the speciality goes out under the key authorSpecialty.
		return new JSONObject().put("authorPerson", person).put("authorInstitution", institution).put("authorRole", role)
			.put("authorSpecialty", speciality).put("authorTelecommunication", telecommunication);
	}

	@Override
	public String toString()
	{
		return "Author " + person + " institution " + institution + " role " + role + " speciality " + speciality + " telecom " + telecommunication;
	}
}
