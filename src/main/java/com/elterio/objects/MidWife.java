/*
 * Holds one midwife row for SQLite. getSqlQuery builds the table's CREATE statement from the
 * column-name constants, and the getters and setters carry one value per column.
 */
package com.elterio.objects;

/**
 * Midwife record downloaded for the logged-in doctor. The String constants name columns of
 * tbl_mid_wife, and each field is spelled like its column.
 */
public class MidWife {

	public final static String TABLE_NAME = "tbl_mid_wife";
	public final static String MIDWIFE_ID = "midwife_id";
	public final static String NAME = "name";
	public final static String CONTACT_NO = "contact_no";
	public final static String IMAGE = "image";
	public final static String DOCTOR_ID = "doctor_id";

	public static String getSqlQuery() {
		// All five columns are TEXT, with no key or constraint, so duplicate midwife_id rows are
		// accepted. With no IF NOT EXISTS, this must run only while the table is absent. The
		// result begins CREATE TABLE "tbl_mid_wife" ("midwife_id" TEXT,...
		return "CREATE TABLE \"" + TABLE_NAME + "\" (\"" + MIDWIFE_ID + "\" TEXT,\"" + NAME + "\" TEXT,\""
				+ CONTACT_NO + "\" TEXT,\"" + IMAGE + "\" TEXT,\"" + DOCTOR_ID + "\" TEXT)";
	}

	/**
	 * Each field starts as an empty string, so the getters of an unfilled MidWife return "" rather
	 * than null.
	 */
	private String midwife_id = "";
	private String name = "";
	private String contact_no = "";
	private String image = "";
	private String doctor_id = "";

	public String getMidwife_id() {
		return midwife_id;
	}

	public void setMidwife_id(String midwife_id) {
		this.midwife_id = midwife_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}
}
