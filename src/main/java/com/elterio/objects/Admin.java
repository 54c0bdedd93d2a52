/*
 * Describes a doctor account both as a database table and as an in-memory record. The static
 * constants hold the column names, and getSqlQuery joins them into one CREATE TABLE statement for
 * tbl_admin_users. Renaming a constant therefore renames its column in any table created
 * afterwards. Each instance keeps one String per column, reached through plain getters and
 * setters, and toString prints only a few of them.
 */
package com.elterio.objects;

public class Admin {

	/**
	 * Column names are the exact strings written here. Reg_Id and Clinic_Name keep their mixed
	 * case, and because getSqlQuery quotes every name they are declared with that same spelling.
	 */
	public final static String TABLE_NAME = "tbl_admin_users";
	public final static String REG_ID = "Reg_Id";
	public final static String ADMIN_ID = "admin_id";
	/**
	 * UER_NAME is the constant getSqlQuery uses for the username column.
	 */
	public final static String UER_NAME = "username";
	public final static String PASSWORD = "password";
	public final static String EMAIL_ID = "email_id";
	public final static String CONTACT_NO = "contact_no";
	public final static String FIRST_NAME = "f_name";
	public final static String LAST_NAME = "l_name";
	public final static String DOB = "date_of_birth";
	public final static String HOSPITAL_ID = "hospital_id";
	public final static String HOSPITAL_NAME = "hospital_name";
	public final static String CLINIC_CODE = "doctor_clinic_code";
	public final static String ADDRESS_LINE_1 = "doctor_add1";
	public final static String ADDRESS_LINE_2 = "doctor_add2";
	public final static String NATIONALITY = "doctor_nationality";
	public final static String COUNTRY = "doctor_country";
	public final static String STATE = "doctor_state";
	public final static String DIST = "doctor_dist";
	public final static String CITY = "doctor_city";
	public final static String VILLAGE = "doctor_village";
	public final static String PINCODE = "doctor_pincode";
	public final static String WEBSITE = "doctor_website";
	public final static String HOSPITAL_ADDRESS = "doctor_hospitaladd";
	public final static String DEGREE = "doctor_degree";
	public final static String HOSPITAL_LANDLINE = "hospital_landline";
	public final static String ALTERNATE_NUMBER = "doctor_alternateno";
	public final static String CLINIC_NAME = "Clinic_Name";
	public final static String IMAGE = "image";
	public final static String TRIAL_DATE = "trial_date";
	

	/**
	 * Concatenates the constants, each inside escaped double quotes, so they reach SQL as quoted
	 * identifiers. Column order in the table follows this string, not the order of the constants.
	 * The table starts with username, password, image and admin_id and ends with trial_date. Every
	 * column is text, and email_id and Reg_Id also state a null default. The statement declares no
	 * primary key or unique constraint, so duplicate admin_id values are accepted at this level.
	 */
	public static String getSqlQuery() {
		return "CREATE TABLE \""+TABLE_NAME+"\" (\""+UER_NAME+"\" text,\""+PASSWORD+"\" text,\""+IMAGE+"\" text,\""+ADMIN_ID+"\" text,\"" +CONTACT_NO + "\" TEXT,\""+HOSPITAL_NAME+"\" TEXT,\""+HOSPITAL_ID+"\" TEXT,\""+EMAIL_ID+"\" TEXT DEFAULT (null) ,\""+FIRST_NAME+"\" TEXT,\""+LAST_NAME+"\" TEXT,\""+REG_ID
				+ "\" TEXT DEFAULT (null) , \""+DOB+"\" TEXT, \""+CLINIC_CODE+"\" TEXT, \""+ADDRESS_LINE_1+"\" TEXT, \""+ADDRESS_LINE_2+"\" TEXT, \""+NATIONALITY+"\" TEXT, \""+COUNTRY+"\" TEXT, \""+STATE+"\" TEXT, \""+DIST+"\" TEXT, \""+CITY+"\" TEXT, \""+VILLAGE+"\" TEXT, \""+PINCODE+"\" TEXT, \""+WEBSITE+"\" TEXT, \""+HOSPITAL_ADDRESS+"\" TEXT, \""+DEGREE+"\" TEXT, \""+HOSPITAL_LANDLINE+"\" TEXT, \""+ALTERNATE_NUMBER+"\" TEXT, \""+CLINIC_NAME+"\" TEXT, \""+TRIAL_DATE+"\" TEXT)";
	}

	
	/**
	 * The trial_date accessors sit above the field list but work like the rest: a plain read and
	 * write of the field.
	 */
	public String getTrial_date() {
		return trial_date;
	}

	public void setTrial_date(String trial_date) {
		this.trial_date = trial_date;
	}

	/**
	 * Every field starts as an empty string, so a fresh Admin returns "" rather than null from any
	 * getter until a setter stores null.
	 */
	private String admin_id = "";
	private String f_name = "";
	private String l_name = "";
	private String date_of_birth = "";
	private String hospital_id = "";
	private String doctor_clinic_code = "";
	private String doctor_add1 = "";
	private String doctor_add2 = "";
	private String doctor_nationality = "";
	private String doctor_country = "";
	private String doctor_state = "";
	private String doctor_dist = "";
	private String doctor_city = "";
	private String doctor_village = "";
	private String doctor_pincode = "";
	private String email_id = "";
	private String doctor_website = "";
	private String contact_no = "";
	/**
	 * Reg_Id and Clinic_Name copy the column capitalisation. Their setters can assign without
	 * this. only because the parameter names differ in case.
	 */
	private String Reg_Id = "";
	private String doctor_hospitaladd = "";
	private String doctor_degree = "";
	/**
	 * username and password are kept exactly as set; nothing in this class transforms or checks
	 * them.
	 */
	private String username = "";
	private String password = "";
	private String hospital_landline = "";
	private String doctor_alternateno = "";
	private String hospital_name = "";
	private String Clinic_Name = "";
	private String image = "";
	private String trial_date = "";
	
	

	public String getAdmin_id() {
		return admin_id;
	}

	public void setAdmin_id(String admin_id) {
		this.admin_id = admin_id;
	}

	/**
	 * Only username, password, admin_id and email_id are printed, so the other fields never appear
	 * in text built from toString.
	 */
	@Override
	public String toString() {
		return "Admin [username=" + username + ", password=" + password + ", admin_id=" + admin_id + ", email_id="
				+ email_id + "]";
	}

	public String getF_name() {
		return f_name;
	}

	public void setF_name(String f_name) {
		this.f_name = f_name;
	}

	public String getL_name() {
		return l_name;
	}

	public void setL_name(String l_name) {
		this.l_name = l_name;
	}

	public String getDate_of_birth() {
		return date_of_birth;
	}

	public void setDate_of_birth(String date_of_birth) {
		this.date_of_birth = date_of_birth;
	}

	public String getHospital_id() {
		return hospital_id;
	}

	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}

	public String getDoctor_clinic_code() {
		return doctor_clinic_code;
	}

	public void setDoctor_clinic_code(String doctor_clinic_code) {
		this.doctor_clinic_code = doctor_clinic_code;
	}

	public String getDoctor_add1() {
		return doctor_add1;
	}

	public void setDoctor_add1(String doctor_add1) {
		this.doctor_add1 = doctor_add1;
	}

	public String getDoctor_add2() {
		return doctor_add2;
	}

	public void setDoctor_add2(String doctor_add2) {
		this.doctor_add2 = doctor_add2;
	}

	public String getDoctor_nationality() {
		return doctor_nationality;
	}

	public void setDoctor_nationality(String doctor_nationality) {
		this.doctor_nationality = doctor_nationality;
	}

	public String getDoctor_country() {
		return doctor_country;
	}

	public void setDoctor_country(String doctor_country) {
		this.doctor_country = doctor_country;
	}

	public String getDoctor_state() {
		return doctor_state;
	}

	public void setDoctor_state(String doctor_state) {
		this.doctor_state = doctor_state;
	}

	public String getDoctor_dist() {
		return doctor_dist;
	}

	public void setDoctor_dist(String doctor_dist) {
		this.doctor_dist = doctor_dist;
	}

	public String getDoctor_city() {
		return doctor_city;
	}

	public void setDoctor_city(String doctor_city) {
		this.doctor_city = doctor_city;
	}

	public String getDoctor_village() {
		return doctor_village;
	}

	public void setDoctor_village(String doctor_village) {
		this.doctor_village = doctor_village;
	}

	public String getDoctor_pincode() {
		return doctor_pincode;
	}

	public void setDoctor_pincode(String doctor_pincode) {
		this.doctor_pincode = doctor_pincode;
	}

	/**
	 * Unlike the other accessors, this pair uses camel case (setEmailId/getEmailId) rather than
	 * the field name email_id, so callers must use this spelling.
	 */
	public void setEmailId(String email_id) {
		this.email_id = email_id;
	}

	public String getEmailId() {
		return email_id;
	}

	public String getDoctor_website() {
		return doctor_website;
	}

	public void setDoctor_website(String doctor_website) {
		this.doctor_website = doctor_website;
	}

	public String getContact_no() {
		return contact_no;
	}

	public void setContact_no(String contact_no) {
		this.contact_no = contact_no;
	}

	public String getReg_Id() {
		return Reg_Id;
	}

	/**
	 * reg_Id has a lower-case r, so the bare name Reg_Id on the left refers to the field.
	 */
	public void setReg_Id(String reg_Id) {
		Reg_Id = reg_Id;
	}

	public String getDoctor_hospitaladd() {
		return doctor_hospitaladd;
	}

	public void setDoctor_hospitaladd(String doctor_hospitaladd) {
		this.doctor_hospitaladd = doctor_hospitaladd;
	}

	public String getDoctor_degree() {
		return doctor_degree;
	}

	public void setDoctor_degree(String doctor_degree) {
		this.doctor_degree = doctor_degree;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHospital_landline() {
		return hospital_landline;
	}

	public void setHospital_landline(String hospital_landline) {
		this.hospital_landline = hospital_landline;
	}

	public String getDoctor_alternateno() {
		return doctor_alternateno;
	}

	public void setDoctor_alternateno(String doctor_alternateno) {
		this.doctor_alternateno = doctor_alternateno;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}

	public String getClinic_Name() {
		return Clinic_Name;
	}

	/**
	 * clinic_Name starts lower case, so the bare Clinic_Name on the left is the field.
	 */
	public void setClinic_Name(String clinic_Name) {
		Clinic_Name = clinic_Name;
	}

	/**
	 * Held as a plain String to match the image text column; the class does no encoding or
	 * decoding.
	 */
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
