/*
 * Defines tbl_outcome and a record for one delivery outcome tied to a user and a pregnancy_id.
 * Constants name each column, and getSqlQuery builds the CREATE TABLE statement from them. Each
 * instance holds one row's values in public fields that also have getters and setters, so writing
 * a field directly and calling its setter have the same effect.
 */
package com.elterio.objects;

public class OutCome {

	public final static String TABLE_NAME = "tbl_outcome";
	
	public final static String ROW_ID = "row_id";
	public final static String BIID_CODE = "BIID";
	public final static String USER_ID = "user_id";
	public final static String PREGNANCY_ID = "pregnancy_id";
	public final static String BIRTH_TYPE = "birth_type";
	public final static String DATE_OF_DELIVERY = "date_of_delivery";
	public final static String PLACE_OF_DELIVERY = "place_of_delivery";
	public final static String TYPE_OF_DELIVERY = "type_of_delivery";
	public final static String COMPLICATIONS = "complications";
	public final static String WEIGHT = "weight";
	public final static String SEX = "sex";
	public final static String CREATED_BY = "created_by";
	public final static String CREATED_DATE = "created_date";
	public final static String SYNC_WITH_SERVER = "synced_with_server";
	
	
		
	/**
	 * The fields are public and have no initialiser, so ints and weight start at 0 and Strings at
	 * null. A row_id or BIID of 0 therefore looks the same as one never set.
	 */
	public int row_id;
	public int BIID;
	public String user_id;
	public int pregnancy_id;	
	public int birth_type;
	public String date_of_delivery;	
	public String place_of_delivery;
	public String type_of_delivery;
	public String complications;	
	/**
	 * Held as a float although the column is DOUBLE, so a weight kept in this object has only
	 * float precision; 3.1 is stored as about 3.0999999.
	 */
	public float weight;
	public String sex;
	public String created_by;
	public String created_date;
	public int synced_with_server;
	
	
	/**
	 * row_id is INTEGER PRIMARY KEY, so an insert that omits it gets a new rowid from the
	 * database. user_id, pregnancy_id, birth_type, place_of_delivery, type_of_delivery,
	 * created_date, created_by and synced_with_server are NOT NULL. created_date and created_by
	 * default to null, so an insert must supply them or it fails, whereas synced_with_server falls
	 * back to 0. BIID is added last and may hold null.
	 */
	public static String getSqlQuery()
	{	
		return "CREATE TABLE \""+TABLE_NAME+"\" (\""+ROW_ID+"\" INTEGER PRIMARY KEY ," +
				"\""+USER_ID+"\" TEXT NOT NULL ," +
				"\""+PREGNANCY_ID+"\" INTEGER NOT NULL ," +
				"\""+BIRTH_TYPE+"\" INTEGER NOT NULL ," +
				"\""+DATE_OF_DELIVERY+"\" TEXT," +
				"\""+PLACE_OF_DELIVERY+"\" TEXT NOT NULL ," +
				"\""+TYPE_OF_DELIVERY+"\" TEXT NOT NULL ," +
				"\""+COMPLICATIONS+"\" TEXT," +
				"\""+WEIGHT+"\" DOUBLE DEFAULT (null) ," +
				"\""+SEX+"\" TEXT DEFAULT (null) ," +
				"\""+CREATED_DATE+"\" TEXT NOT NULL  DEFAULT (null) ," +
				"\""+CREATED_BY+"\" TEXT NOT NULL  DEFAULT (null) ," +
				"\""+SYNC_WITH_SERVER+"\" INTEGER NOT NULL  DEFAULT (0) , \""+BIID_CODE+"\" INTEGER)";		
	}

	
	public int getBIID() {
		return BIID;
	}

	public void setBIID(int BIID) {
		this.BIID = BIID;
	}
	
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	/**
	 * row_id is the int key that updateSynchronizedRowOutcome and deleteOldOutcome in
	 * DatabaseHelper take.
	 */
	public int getRow_id() {
		return row_id;
	}

	public void setRow_id(int row_id) {
		this.row_id = row_id;
	}
	
	public int getPregnancy_id() {
		return pregnancy_id;
	}

	public void setPregnancy_id(int pregnancy_id) {
		this.pregnancy_id = pregnancy_id;
	}
	
	public int getBirth_type() {
		return birth_type;
	}

	public void setBirth_type(int birth_type) {
		this.birth_type = birth_type;
	}
	
	public String getDate_of_delivery() {
		return date_of_delivery;
	}

	public void setDate_of_delivery(String date) {
		this.date_of_delivery = date;
	}
	
	public String getPlace_of_delivery() {
		return place_of_delivery;
	}

	public void setPlace_of_delivery(String place_of_delivery) {
		this.place_of_delivery = place_of_delivery;
	}
	
	public String getType_of_delivery() {
		return type_of_delivery;
	}

	public void setType_of_delivery(String type_of_delivery) {
		this.type_of_delivery = type_of_delivery;
	}
	
	public String getComplications() {
		return complications;
	}

	public void setComplications(String complications) {
		this.complications = complications;
	}
	
	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
	
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public String getCreated_by() {
		return created_by;
	}

	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}
	
	public String getCreated_date() {
		return created_date;
	}

	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}
	
	/**
	 * 0 is the column default; this class never sets any other value itself.
	 */
	public int getSynced_with_server() {
		return synced_with_server;
	}

	public void setSynced_with_server(int synced_with_server) {
		this.synced_with_server = synced_with_server;
	}

}
