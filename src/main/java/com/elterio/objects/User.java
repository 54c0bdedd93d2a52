/*
 * Describes one registered user row of the local tbl_register_user table. Public String constants
 * name columns, getSqlQuery returns the statement that creates the table, and an instance is a
 * mutable holder that is filled and read through getters and setters. Values that the table
 * declares as integer or BOOL are still kept here as Strings or booleans. Several Java names
 * differ from their column names, for example eMailID against email, blood_group against
 * bloodgroup, image_url against image and pin_number against pin_code. A number of delivery and
 * pregnancy fields also live here, although the table has no column for them.
 */
package com.elterio.objects;

import java.util.Date;

public class User {
	
	/**
	 * Must stay equal to the table name hard-coded in getSqlQuery, because that statement does not
	 * use this constant.
	 */
	public static final String TABLE_NAME = "tbl_register_user";
	/**
	 * Each of these constants names a column that getSqlQuery creates. Columns such as first_name,
	 * user_id, login_name and midwife_id have no constant here.
	 */
	public static final String ADDRESS_LINE_1 = "address";
	public static final String TOWN_AREA = "town_area";
	
	public static final String DISTRICT = "district";
	public static final String STATE = "state";
	public static final String DOB = "date_of_birth";
	public static final String CONTACT_NUMBER = "contact_number";
	public static final String DOCTOR_NAME = "doctors_name";
	public static final String DOCTOR_ID = "doctors_id";
	public static final String DOCTOR_CONTACT = "doctors_contact_number";
	public static final String BLOODGROUP = "bloodgroup";
	public static final String IMAGE = "image";
	public static final String PIN_NO = "pin_code";
	public static final String EMAIL = "email";
	/**
	 * The column is husband_number, the same name as the field below, although the constant calls
	 * it a second contact number.
	 */
	public static final String SECOND_CONTACT_NUMBER = "husband_number";
	public static final String EATING = "eating";
	public static final String SMOKING = "smoking";
	public static final String DRINKING = "drinking";
	
	/**
	 * Fields without a modifier are package-private, so other classes in com.elterio.objects can
	 * reach them without going through the setters.
	 */
	String first_name,middle_name,surname,address, town_area,state,date_of_birth,contact_number,doctors_contact_no;
	String created_date,user_id,login_name,password,synced_with_server,server_id,image_url,blood_group,
	district,doctors_name,doctors_id,adhar_id,pin_number,town_id;
	private String husband_number;
	private String midwifeID;
	/**
	 * selected has no column in the table. The table has an isvalid column that defaults to 0,
	 * which matches the false that isValid starts with in a new instance.
	 */
	boolean selected,isValid;
	boolean highrisk,drinking,smoking;
	/**
	 * Apart from age, no field on this line or the next three has a column of its own in
	 * getSqlQuery's table.
	 */
	String age,birth_weight,complications,type,place;
	String still_birth,live,male,female,abortion,high_risk_reason;
	int int_pi_2pregnency_interval;
	String str_pi_child_age_list,str_pi_sex_list;
	private String eating;
	
	/**
	 * These Date fields are independent of the String created_date. setCreatedDate changes only
	 * createdDate, and setCreated_date changes only the String.
	 */
	private Date EDD,createdDate;

private String eMailID;

String education;

	public String getHigh_risk_reason() {
		return high_risk_reason;
	}
	public void setHigh_risk_reason(String high_risk_reason) {
		this.high_risk_reason = high_risk_reason;
	}
	public boolean isValid() {
		return isValid;
	}
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
	
	
	/**
	 * Returns a fixed CREATE TABLE statement without IF NOT EXISTS, so running it against a
	 * database that already has the table fails instead of doing nothing. BOOL columns default to
	 * 0 (false), and the contact and doctor numbers are declared integer with default 0. highrisk
	 * is NOT NULL, and midwife_id is NOT NULL with default 0, so an insert that omits midwife_id
	 * stores 0, while an explicit null violates the constraint.
	 */
	public static String getSqlQuery() {

		// The export and cause columns exist only in this statement; no field or constant of this
		// class refers to them.
		String strquery =                "CREATE TABLE \"tbl_register_user\" ("+
				"\"first_name\" text,"+
				"\"address\" text,"+
				"\"town_area\" text,"+
				"\"district\" text,"+
				"\"state\" text,"+
				"\"date_of_birth\" text,"+
				"\"contact_number\" integer DEFAULT (0) ,"+
				"\"login_name\" text,"+
				"\"password\" text,"+
				"\"image\" text,"+
				"\"doctors_name\" text,"+
				"\"doctors_id\" text,"+
				"\"doctors_contact_number\" integer DEFAULT (0) ,"+
				"\"synced_with_server\" integer DEFAULT (0) ,"+
				"\"created_date\" text,"+
				"\"town_id\" TEXT,"+
				"\"user_id\" text,"+
				"\"export\" integer DEFAULT (0) ,"+
				"\"middle_name\" text,"+
				"\"surname\" text,"+
				"\"adhar_id\" text,"+
				"\"pin_code\" TEXT,"+
				"\"isvalid\" BOOL DEFAULT (0) ,"+
				"\"age\" TEXT,"+
				"\"husband_number\" TEXT,"+
				"\"highrisk\" BOOL NOT NULL  DEFAULT (0) ,"+
				"\"cause\" TEXT,"+
				"\"education\" TEXT,"+
				"\"drinking\" BOOL DEFAULT (0) ,"+
				"\"smoking\" BOOL DEFAULT (0) , \"email\" TEXT, \"eating\" TEXT, \"midwife_id\" TEXT NOT NULL  DEFAULT 0" +
				", \"bloodgroup\" TEXT)";
		return strquery;

	}
	


	public String getStr_pi_child_age_list() {
		return str_pi_child_age_list;
	}
	public int getInt_pi_2pregnency_interval() {
		return int_pi_2pregnency_interval;
	}
	public void setStr_pi_child_age_list(String str_pi_child_age_list) {
		this.str_pi_child_age_list = str_pi_child_age_list;
	}
	public String getStr_pi_sex_list() {
		return str_pi_sex_list;
	}
	public void setStr_pi_sex_list(String str_pi_sex_list) {
		this.str_pi_sex_list = str_pi_sex_list;
	}
	public void setPlace(String delivery_place) {
		place = delivery_place;

	}
	public void setComplications(String delivery_comp) {
		complications = delivery_comp;

	}
	public void setBirth_weight(String delivery_weight) {
		birth_weight = delivery_weight;

	}
	/**
	 * date_of_delivery is declared further down the class, which Java allows. Several of these
	 * setters write fields whose names differ from the method, such as type for setDelivery_type
	 * and live for setLive.
	 */
	public void setDate_of_delivery(String delivery_date) {
		date_of_delivery = delivery_date;
		}
	public void setDelivery_type(String delivery_type) {
		type = delivery_type;
		}
	public void setLive(String pi_no_of_a_child) {
		live = pi_no_of_a_child;
		}
	public void setStill_birth(String pi_no_of_still_isse) {
		still_birth = pi_no_of_still_isse;
		
	}
	public String getAbortion() {
		return abortion;
	}
	public void setAbortion(String pi_no_of_abort_issue) {
		abortion = pi_no_of_abort_issue;
		
	}
	public String getMale() {
		return male;
	}
	public void setMale(String pi_male) {
		male = pi_male;
		
	}
	public void setFemale(String pi_female) {
		female = pi_female;
		
	}
	public void setInt_pi_2pregnency_interval(int pi_2pregnency_interval) {
		
		int_pi_2pregnency_interval = pi_2pregnency_interval;
	}
	String date_of_delivery;
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getContact_number() {
		return contact_number;
	}
	public void setContact_number(String contact_number) {
		this.contact_number = contact_number;
	}
	public String getCreated_date() {
		return created_date;
	}
	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}
	public String getDate_of_birth() {
		return date_of_birth;
	}
	public void setDate_of_birth(String date_of_birth) {
		this.date_of_birth = date_of_birth;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getDoctors_contact_no() {
		return doctors_contact_no;
	}
	public void setDoctors_contact_no(String doctors_contact_no) {
		this.doctors_contact_no = doctors_contact_no;
	}
	public String getDoctors_id() {
		return doctors_id;
	}
	public void setDoctors_id(String doctors_id) {
		this.doctors_id = doctors_id;
	}
	public String getDoctors_name() {
		return doctors_name;
	}
	public void setDoctors_name(String doctors_name) {
		this.doctors_name = doctors_name;
	}
	public String getAdharId() {
		return adhar_id;
	}
	public void setAdharId(String adhar_id) {
		this.adhar_id = adhar_id;
	}
	/**
	 * getFirst_name and getFirstName both return first_name, and setFirstName is the only setter
	 * that writes it.
	 */
	public String getFirst_name() {
		return first_name;
	}
	
	public String getHusband_number() {
		return husband_number;
	}
	public void setHusband_number(String husband_number) {
		this.husband_number = husband_number;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getLogin_name() {
		return login_name;
	}
	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getTown_area() {
		return town_area;
	}
	public void setTown_area(String town_area) {
		this.town_area = town_area;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getBlood_group() {
		return blood_group;
	}
	public void setBlood_group(String blood_group) {
		this.blood_group = blood_group;
	}
	/**
	 * Kept as a String, although the table declares synced_with_server as integer with default 0.
	 */
	public String getSynced_with_server() {
		return synced_with_server;
	}
	public void setSynced_with_server(String synced_with_server) {
		this.synced_with_server = synced_with_server;
	}
	public String getServer_id() {
		return server_id;
	}
	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}
	
	public String getFirstName() {
		return first_name;
	}
	public void setFirstName(String firstName) {
		this.first_name = firstName;
	}
	public String getMiddleName() {
		return middle_name;
	}
	public void setMiddleName(String middleName) {
		this.middle_name = middleName;
	}
	public String getSurname() {
		return surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	/**
	 * Selection state only; it has no column in getSqlQuery's table.
	 */
	public boolean getSelected() {
		return selected;
	}
	public void setSelected(boolean b) {
		this.selected = b;
		
	}
	
		public String getTown_id() {
		return town_id;
	}
	public String getPin_number() {
		return pin_number;
	}
	public void setPin_number(String pin_number) {
		this.pin_number = pin_number;
	}
	public boolean getHighrisk() {
		return highrisk;
	}
	/**
	 * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws a
	 * NullPointerException.
	 */
	public void setHighrisk(Boolean highrisk) {
		this.highrisk = highrisk;
	}


	public String geteMailID() {
		return eMailID;
	}
	public void seteMailID(String eMailID) {
		this.eMailID = eMailID;
	}
	public String getEducation() {
		return education;
	}
	public void setEducation(String  education) {
		this.education = education;
	}

	public boolean isSmoking() {
		return smoking;
	}
	public void setSmoking(boolean smoking) {
		this.smoking = smoking;
	}
	public boolean isDrinking() {
		return drinking;
	}
	public void setDrinking(boolean drinking) {
		this.drinking = drinking;
	}
	public String getEating() {
		return eating;
	}
	public void setEating(String eating) {
		this.eating = eating;
	}

	public String getMidwifeID() {
		return midwifeID;
	}
	public void setMidwifeID(String midwifeID) {
		this.midwifeID = midwifeID;
	}

	public void setEDD(Date EDD) {
		this.EDD = EDD;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
}
