/*
 * Pairs the tbl_kick_count table definition with a record that holds one row's values as Strings.
 */
package com.elterio.objects;

public class KickCount {

	public final static String TABLE_NAME = "tbl_kick_count";
	public final static String USER_ID = "user_id";
	public final static String CREATED_DATE = "created_date";
	public final static String KICK_COUNT = "kick_count";

	/**
	 * Besides the three named constants, the table gets server_id and synced_with_server.
	 * synced_with_server defaults to 0, so a row inserted without it starts at 0. user_id is
	 * written as a literal equal to USER_ID.
	 */
	public static String getSqlQuery() {
		return "CREATE TABLE \""+TABLE_NAME+"\" (\""+CREATED_DATE+"\" TEXT,\"server_id\" TEXT,\"synced_with_server\" INTEGER DEFAULT (0) ,\"user_id\" TEXT, \"" + KICK_COUNT
				+ "\" INTEGER)";
	}
	
	/**
	 * Returns the same value as TABLE_NAME.
	 */
	public static String getTableName() {
		return TABLE_NAME;
	}



	/**
	 * All fields are Strings with no initial value, including kick_count and synced_with_server
	 * whose columns are INTEGER, so getters return null until set.
	 */
	private String kick_count;
	private String created_date;
	private String user_id;
	private String server_id;
	private String synced_with_server;
	
	public String getKick_count() {
		return kick_count;
	}

	public void setKick_count(String kick_count) {
		this.kick_count = kick_count;
	}

	public String getCreated_date() {
		return created_date;
	}

	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getServer_id() {
		return server_id;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public String getSynced_with_server() {
		return synced_with_server;
	}

	public void setSynced_with_server(String synced_with_server) {
		this.synced_with_server = synced_with_server;
	}


}
