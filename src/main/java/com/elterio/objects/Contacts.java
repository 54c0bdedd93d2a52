/*
 * Holds one contact row for SQLite. getSqlQuery builds the table's CREATE statement from the
 * column-name constants, and the getters and setters carry one value per column.
 */
package com.elterio.objects;

/**
 * Chat contact: a doctor (user_type 1), patient (2) or midwife (3). The String constants name
 * columns of tbl_contacts, and each field is spelled like its column.
 */
public class Contacts {

	public final static String TABLE_NAME = "tbl_contacts";
	public final static String NAME = "name";
	public final static String USER_ID = "user_id";
	public final static String USER_TYPE = "user_type";
	public final static String CONTACT_NO = "contact_no";
	public final static String IMAGE = "image";

	public static String getSqlQuery() {
		// Every column is TEXT, user_type included, and there is no key or constraint, so
		// duplicate user_id rows are accepted. With no IF NOT EXISTS, this must run only while the
		// table is absent. The result begins CREATE TABLE "tbl_contacts" ("name" TEXT,...
		return "CREATE TABLE \"" + TABLE_NAME + "\" (\"" + NAME + "\" TEXT,\"" + USER_ID + "\" TEXT,\"" + USER_TYPE
				+ "\" TEXT,\"" + CONTACT_NO + "\" TEXT,\"" + IMAGE + "\" TEXT)";
	}

	/**
	 * Each field starts as an empty string, so the getters of a Contacts whose setters were never
	 * called return "" rather than null.
	 */
	private String name = "";
	private String user_id = "";
	private String user_type = "";
	private String contact_no = "";
	/* Base64 of the contact's picture */
	private String image = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getContact_no() {
		return contact_no;
	}

	public void setContact_no(String contact_no) {
		this.contact_no = contact_no;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
