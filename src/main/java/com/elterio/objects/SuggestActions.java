/*
 * Represents one suggested action with its follow-up schedule and builds the CREATE TABLE
 * statement for tbl_suggest. Column-name constants cover the stored fields. The object also
 * carries display data such as name, contact number, image, Date copies of the created and tracker
 * dates and a selected flag, none of which has a column in that table.
 */
package com.elterio.objects;

import java.util.Date;

public class SuggestActions {
	public static final String TABLE_NAME="tbl_suggest";
	public static final String TYPE="type";
	public static final String DESCRIPTION="description";
	public static final String FOLLOWUP_DATE="followup_date";
	public static final String FOLLOWED_DATE="followed_date";
	public static final String FOLLOWED="followed";
	public static final String TRACKER_ID="tracker_id";
	public static final String ROW_ID="row_id";
	/**
	 * row_id is held as a String although its column is an auto-incremented INTEGER, so it is text
	 * on the object and a number in the table.
	 */
	private String row_id;
	private String description;
	private String followup_date;
	private String followed_date;
	/**
	 * Primitive boolean, so it reads false until set; setFollowed takes a Boolean and unboxes it,
	 * which throws NullPointerException when given null.
	 */
	private boolean followed;
	private int type;
	private String created_date;
	private String user_id;
	private String contact_no;
	private String name;
	private int tracker_id;
	private String image;
	private Date createdDate;
	private Date trackerDate;
	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	public Date getTrackerDate() {
		return trackerDate;
	}
	public void setTrackerDate(Date trackerDate) {
		this.trackerDate = trackerDate;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * followup_date and followed_date default to NULL and followed to 0, so a new row starts as
	 * not yet followed with no dates unless they are given. user_id, created_date and type have no
	 * default and must be supplied, and row_id is assigned by the database.
	 */
	public static String getSqlQuery() {
		return "CREATE TABLE \""+TABLE_NAME+"\" ("
				+ "\""+ROW_ID+"\" INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL, "
				+ "\""+TRACKER_ID+"\" INTEGER,"
				+ "\"user_id\" TEXT NOT NULL ,"
				+ "\""+DESCRIPTION+"\" TEXT,"
				+ "\""+FOLLOWUP_DATE+"\" TEXT NULL  DEFAULT (null) ,"
				+ "\"created_date\" TEXT NOT NULL ,"
				+ "\""+FOLLOWED+"\" BOOL NOT NULL  DEFAULT (0) ,"
				+ "\""+FOLLOWED_DATE+"\" TEXT DEFAULT (null) ,"
				+ "\""+TYPE+"\" INTEGER NOT NULL ,"
				+ "\"synced_with_server\" INTEGER NOT NULL  DEFAULT (0) "
				+ ")";
		

	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFollowup_date() {
		return followup_date;
	}
	public void setFollowup_date(String followup_date) {
		this.followup_date = followup_date;
	}
	public boolean getFollowed() {
		return followed;
	}
	public void setFollowed(Boolean followed) {
		this.followed = followed;
	}
	public String getFollowed_date() {
		return followed_date;
	}
	public void setFollowed_date(String followed_date) {
		this.followed_date = followed_date;
	}
	public int getType() {
		return type;
	}
	/**
	 * The argument is stored as the type column value; nothing here limits which ints are
	 * accepted.
	 */
	public void setType(int actionFlag) {
		this.type = actionFlag;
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
	private int synced_with_server;
	public int getSynced_with_server() {
		return synced_with_server;
	}
	public void setSynced_with_server(int synced_with_server) {
		this.synced_with_server = synced_with_server;
	}
	/**
	 * selected has no column and exists only on the object, so it is false on every new instance
	 * until setSelected changes it.
	 */
	private boolean selected;
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getRow_id() {
		return row_id;
	}
	public void setRow_id(String row_id) {
		this.row_id = row_id;
	}
	public int getTracker_id() {
		return tracker_id;
	}
	public void setTracker_id(int tracker_id) {
		this.tracker_id = tracker_id;
	}
}
