/*
 * Describes one patient test row: column-name constants, the CREATE TABLE statement for
 * tbl_patient_tests, and a record whose fields mirror those columns. The fields are public and
 * also have getters and setters, so both styles of access reach the same values.
 */
package com.elterio.objects;

public class PatientTests {

	public static final String TABLE_NAME="tbl_patient_tests";
	
	public static final String USER_ID="user_id";
	public static final String TRACKER_ID="tracker_id";
	public static final String ROW_ID="row_id";
	public static final String TYPE="type";
	/**
	 * The column is test_values while the field is values, so mapping code must pair this constant
	 * with the values field rather than reuse the field name as the column name.
	 */
	public static final String VALUES="test_values";
	
	public  String user_id;
	public  int row_id;
	public  int type;
	public  String values;
	public  String created_date;
	public  int synced_with_server;
	public  int tracker_id;
	/**
	 * row_id is filled in by the database on insert, synced_with_server starts at 0 unless a value
	 * is given, and tracker_id is the only column that may be NULL; user_id, type, test_values and
	 * created_date must all be supplied.
	 */
	public static String getSqlQuery() {
		return "CREATE TABLE \""+TABLE_NAME+"\" ("
				+ "\""+ROW_ID+"\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  , "
				+ "\""+USER_ID+"\" TEXT NOT NULL , "
				+ "\""+TYPE+"\" INTEGER NOT NULL , "
				+ "\""+VALUES+"\" TEXT NOT NULL , "
				+ "\"created_date\" TEXT NOT NULL , "
				+ "\"synced_with_server\" INTEGER NOT NULL  DEFAULT 0, "
				+ "\"tracker_id\" INTEGER"
				+ ")";
		

	}
	public int getSynced_with_server() {
		return synced_with_server;
	}
	public void setSynced_with_server(int synced_with_server) {
		this.synced_with_server = synced_with_server;
	}
	
	public int getTracker_id() {
		return tracker_id;
	}
	public void setTracker_id(int tracker_id) {
		this.tracker_id = tracker_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public int getRow_id() {
		return row_id;
	}
	public void setRow_id(int row_id) {
		this.row_id = row_id;
	}
	public String getValues() {
		return values;
	}
	public void setValues(String values) {
		this.values = values;
	}
	public String getCreated_date() {
		return created_date;
	}
	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}
}
