/*
 * Holds a patient's primary information record and builds the CREATE TABLE statement for
 * tbl_primary_information, with a constant for most column names. Most values are Strings; first
 * pregnancy, contraceptive knowledge, high risk and outcome are Boolean wrappers, so null can
 * stand for a value that was never set. The outcome column starts at 0 and is set to 1 by the
 * trigger that Patient builds for inserts into tbl_outcome, while Patient's other trigger fires on
 * inserts into this table. The name, image, contact and doctor fields near the end travel with the
 * record but have no column in the table built here.
 */
package com.elterio.objects;

public class PrimaryInformation {

	
	public static final String TABLE_NAME="tbl_primary_information";
	public static final String GRAVIDA="gravida";

	public static final String PARITY="parity";

	public static final String ABORTION="abortion";
	public static final String STILL_BIRTH="still_birth";

	public static final String FIRST_PREGNANCY="first_pregnancy";
	
	public static final String LIVING_CHILDREN="livin_childrens";
	/**
	 * The age_list and sex_list columns each hold one TEXT value, and their fields are single
	 * Strings; this class does not split or join any items inside them.
	 */
	public static final String AGE="age_list";
	public static final String SEX="sex_list";
	
	public static final String INTERVAL="interval";
	public static final String NATURE="nature";
	
	public static final String DATE_LMP="date_lmp";
	public static final String DATE_EDD="date_edd";
	public static final String GEST_AGE="gest_age";
	public static final String ILLNESS="illness";
	
	public static final String DATE_FIRST_CHK="date_first_ckh";
	public static final String CONTRA_KNOWLEDGE="contraseptive_knowledge";
	public static final String CONTRA_TYPE="contra_type";
	public static final String CONTRA_FREQ="contra_freq";
	
	/**
	 * HIGH_RISK and OUTCOME are BOOL columns; OUTCOME defaults to 0 in getSqlQuery and is the
	 * column that Patient's outcome trigger sets to 1 for the matching user_id.
	 */
	public static final String HIGH_RISK="high_risk";
	public static final String OUTCOME="outcome";
	/**
	 * The insert trigger from Patient matches tbl_register_user rows on new.user_id, so a row
	 * inserted here with a null user_id compares NULL = NULL, which is never true, and marks no
	 * user valid.
	 */
	private String user_id;
	private String gravida;
	private String parity;
	private String abortion;
	private String still_birth;
	/**
	 * Boolean rather than boolean, so an unset answer stays null instead of defaulting to false;
	 * the same holds for contraseptive_knowledge, high_risk and outcome.
	 */
	private Boolean first_pregnancy;
	private String living_childrens;
	private String age_list;
	private String sex_list;
	private String interval;
	private String nature;
	private String date_lmp;
	private String date_edd;
	private String gest_age;
	private String illness;
	private String date_first_ckh;
	private Boolean contraseptive_knowledge;
	private String contra_type;
	private String contra_freq;
	private Boolean high_risk;
	/**
	 * created_date, server_id and synced_with_server have no column-name constant; getSqlQuery
	 * writes their column names as literals.
	 */
	private String created_date;
	private String server_id;
	private String synced_with_server;
	private Boolean outcome;
	
	public String getGravida() {
		return gravida;
	}
	public void setGravida(String gravida) {
		this.gravida = gravida;
	}
	public String getParity() {
		return parity;
	}
	public void setParity(String parity) {
		this.parity = parity;
	}
	public String getAbortion() {
		return abortion;
	}
	public void setAbortion(String abortion) {
		this.abortion = abortion;
	}
	public String getStill_birth() {
		return still_birth;
	}
	public void setStill_birth(String still_birth) {
		this.still_birth = still_birth;
	}
	public Boolean getFirst_pregnancy() {
		return first_pregnancy;
	}
	public void setFirst_pregnancy(Boolean first_pregnancy) {
		this.first_pregnancy = first_pregnancy;
	}
	public String getLiving_childrens() {
		return this.living_childrens;
	}
	public void setLiving_childrens(String livin_childrens) {
		this.living_childrens = livin_childrens;
	}
	public String getAge_list() {
		return age_list;
	}
	public void setAge_list(String age_list) {
		this.age_list = age_list;
	}
	public String getSex_list() {
		return sex_list;
	}
	public void setSex_list(String sex_list) {
		this.sex_list = sex_list;
	}
	public String getInterval() {
		return interval;
	}
	public void setInterval(String interval) {
		this.interval = interval;
	}
	public String getNature() {
		return nature;
	}
	public void setNature(String nature) {
		this.nature = nature;
	}
	public String getDate_lmp() {
		return date_lmp;
	}
	public void setDate_lmp(String date_lmp) {
		this.date_lmp = date_lmp;
	}
	public String getDate_edd() {
		return date_edd;
	}
	public void setDate_edd(String date_edd) {
		this.date_edd = date_edd;
	}
	public String getGest_age() {
		return gest_age;
	}
	public void setGest_age(String gest_age) {
		this.gest_age = gest_age;
	}
	public String getIllness() {
		return illness;
	}
	public void setIllness(String illness) {
		this.illness = illness;
	}
	public String getDate_first_ckh() {
		return date_first_ckh;
	}
	public void setDate_first_ckh(String date_first_ckh) {
		this.date_first_ckh = date_first_ckh;
	}
	public Boolean getContraseptive_knowledge() {
		return contraseptive_knowledge;
	}
	public void setContraseptive_knowledge(Boolean contraseptive_knowledge) {
		this.contraseptive_knowledge = contraseptive_knowledge;
	}
	public String getContra_type() {
		return contra_type;
	}
	public void setContra_type(String contra_type) {
		this.contra_type = contra_type;
	}
	public String getContra_freq() {
		return contra_freq;
	}
	public void setContra_freq(String contra_freq) {
		this.contra_freq = contra_freq;
	}
	public Boolean getHigh_risk() {
		return high_risk;
	}
	public void setHigh_risk(Boolean high_risk) {
		this.high_risk = high_risk;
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
	/**
	 * Builds the CREATE TABLE text by concatenating one quoted column name and type per line. No
	 * column carries NOT NULL or a primary key, and only outcome has a default, so any field may
	 * be left out on insert. Example: a row inserted with just user_id and gravida gets outcome 0
	 * and NULL in every other column.
	 */
	public static String getSqlQuery() {
		return "CREATE TABLE \""+TABLE_NAME+"\" ("
				+ "\"user_id\" TEXT, "
				+ "\""+GRAVIDA+"\" TEXT, "
				+ "\""+PARITY+"\" TEXT, "
				+ "\""+ABORTION+"\" TEXT, "
				+ "\""+STILL_BIRTH+"\" TEXT, "
				+ "\""+FIRST_PREGNANCY+"\" BOOL, "
				+ "\""+LIVING_CHILDREN+"\" TEXT, "
				+ "\""+AGE+"\" TEXT, "
				+ "\""+SEX+"\" TEXT, "
				+ "\""+INTERVAL+"\"TEXT,"
				+ "\""+NATURE+"\"TEXT,"
				+ "\""+DATE_LMP+"\" TEXT, "
				+ "\""+DATE_EDD+"\" TEXT, "
				+ "\""+GEST_AGE+"\" TEXT, "
				+ "\""+ILLNESS+"\"TEXT,"
				+ "\""+DATE_FIRST_CHK+"\" TEXT, "
				+ "\""+CONTRA_KNOWLEDGE+"\" BOOL, "
				+ "\""+CONTRA_TYPE+"\" TEXT, "
				+ "\""+CONTRA_FREQ+"\" TEXT, "
				+ "\""+HIGH_RISK+"\" BOOL, "
				+ "\"created_date\" TEXT, "
				+ "\"server_id\" TEXT,"
				+ "\"synced_with_server\"INEGER, "
				+ "\""+OUTCOME+"\" BOOL DEFAULT 0"
				+ ")";
	}
	/**
	 * These name, image, contact and doctor fields exist only on the object; getSqlQuery declares
	 * no column for them, so values set here are not part of this table's rows.
	 */
	private String fName;
	private String mName;
	private String lName;
	public String getfName() {
		return fName;
	}
	public void setfName(String fName) {
		this.fName = fName;
	}
	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}
	public String getlName() {
		return lName;
	}
	public void setlName(String lName) {
		this.lName = lName;
	}
	private String image;
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	
	private String contactNo;

	public String getContactNo() {
		return contactNo;
	}

	public void setContactNo(String contactNo) {
		this.contactNo = contactNo;
	}
	private String doctorID;
	private String doctorContact;
	public String getDoctorID() {
		return doctorID;
	}
	public void setDoctorID(String doctorID) {
		this.doctorID = doctorID;
	}
	public String getDoctorContact() {
		return doctorContact;
	}
	public void setDoctorContact(String doctorContact) {
		this.doctorContact = doctorContact;
	}
	/**
	 * Returns the Boolean wrapper, which is null when never set on this object, a state distinct
	 * from the column's default of 0.
	 */
	public Boolean getOutcome() {
		return outcome;
	}
	public void setOutcome(Boolean outcome) {
		this.outcome = outcome;
	}
	
	
}
