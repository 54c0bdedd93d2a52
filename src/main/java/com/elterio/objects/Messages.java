/*
 * Defines tbl_voice_messages and a record for one message between two parties, each side given by
 * an id and a type. getSqlQuery creates the table with an auto-assigned msg_id key. Instances
 * carry the sender and receiver, voice_msg, path, the sent flag, mode and sync state through
 * getters and setters.
 */
package com.elterio.objects;

public class Messages {

	public final static String TABLE_NAME = "tbl_voice_messages";
	public final static String FROM_USER_TYPE = "from_user_type";
	public final static String FROM_USER_ID = "from_user_id";
	public final static String TO_USER_TYPE = "to_user_type";
	public final static String TO_USER_ID = "to_user_id";
	public final static String VOICE_MSG = "voice_msg";
	public final static String SENT = "sent";
	public final static String PATH = "path";
	public final static String MODE = "mode";

	/**
	 * msg_id is INTEGER PRIMARY KEY AUTOINCREMENT, so the database assigns it and does not reuse
	 * old values. mode and synced_with_server are NOT NULL with default 0, so an insert that
	 * leaves them out stores 0. created_date defaults to null.
	 */
	public static String getSqlQuery() {
		return "CREATE TABLE \""+TABLE_NAME+"\" (\"msg_id\" INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ,\""+FROM_USER_TYPE+"\" TEXT,\""+FROM_USER_ID+"\" TEXT,\""+TO_USER_TYPE+"\" TEXT ,\""+TO_USER_ID+"\" TEXT,\""+VOICE_MSG+"\" TEXT ,\""+SENT
				+ "\" BOOL,\"created_date\" TEXT DEFAULT (null) ,\""+PATH+"\" TEXT, \""+MODE+"\" INTEGER NOT NULL  DEFAULT 0, \"synced_with_server\" INTEGER NOT NULL  DEFAULT 0)";
	}

	public String getTo_user_id() {
		return to_user_id;
	}

	public void setTo_user_id(String to_user_id) {
		this.to_user_id = to_user_id;
	}

	public String getTo_user_type() {
		return to_user_type;
	}

	public void setTo_user_type(String to_user_type) {
		this.to_user_type = to_user_type;
	}

	public String getFrom_user_id() {
		return from_user_id;
	}

	public void setFrom_user_id(String from_user_id) {
		this.from_user_id = from_user_id;
	}

	public String getFrom_user_type() {
		return from_user_type;
	}

	public void setFrom_user_type(String from_user_type) {
		this.from_user_type = from_user_type;
	}

	public String getVoice_msg() {
		return voice_msg;
	}

	public void setVoice_msg(String voice_msg) {
		this.voice_msg = voice_msg;
	}

	/**
	 * sent is a Java boolean while its column is declared BOOL; this class does no conversion
	 * between the two.
	 */
	public boolean getSent() {
		return sent;
	}

	public void setSent(boolean value) {
		this.sent = value;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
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

	public int getSynced_with_server() {
		return synced_with_server;
	}

	public void setSynced_with_server(int synced_with_server) {
		this.synced_with_server = synced_with_server;
	}

	/**
	 * No field has an initial value: Strings start as null, sent as false, and synced_with_server
	 * and mode as 0. For mode, 0 matches the column default.
	 */
	private String to_user_id;
	private String to_user_type;
	private String from_user_id;
	private String from_user_type;
	private String voice_msg;
	private boolean sent;
	private String created_date;
	private String path;
	private String user_id;
	private String server_id;
	private int synced_with_server;
	private int mode;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
