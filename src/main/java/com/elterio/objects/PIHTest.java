/*
 * Holds one PIH test record as plain strings and names the columns of the tbl_pih_test table, so
 * code that reads or writes that table can use the constants as keys instead of literal column
 * names. Each measured or observed value is kept as a String with a matching getter and setter,
 * and no field is parsed, checked or converted here. Unlike PatientTests, PrimaryInformation and
 * SuggestActions, this class defines no SQL for creating its table, only the table name and column
 * names.
 */
package com.elterio.objects;

public class PIHTest {

	public static final String TABLE_NAME="tbl_pih_test";

	/**
	 * Column names for the body measurements; each constant's value equals the name of the field
	 * that holds it, for example WEIGHT is "weight" and pairs with the weight field and its
	 * getWeight/setWeight accessors.
	 */
	public static final String ANKLE_SWELLING="ankle_swelling";
	public static final String WEIGHT="weight";
	public static final String BLOOG_PRESSURE_DIA="blood_pressure_dia";
	public static final String BLOOG_PRESSURE_SYS="blood_pressure_sys";

	/**
	 * Column names for reported symptoms and signs such as headache, vomiting or convulsions, each
	 * stored as a single string whose format is not constrained by this class.
	 */
	public static final String SYMPTOMS="symptoms";
	public static final String TEMPERATURE="temperature";
	public static final String FOETAL_HEART_RATE="foetal_heart_rate";
	public static final String HEADACHE="headache";
	public static final String EYE_PAINING="eye_paining";
	public static final String VOMITING="vomiting";
	public static final String FOETAL_MOVEMENT="foetal_movement";
	public static final String BLEEDING_PV="bleeding_pv";
	public static final String CONVULSIONS="convulsions";

	/**
	 * Column names for the lab values, kept as strings in the same way as the other readings.
	 */
	public static final String CREATININE="creatinine";
	public static final String ALBUMIN="albumin";
	public static final String SUGAR="sugar";
	/**
	 * Every reading is a String, so numbers such as weight, temperature or blood pressure stay in
	 * whatever text form the caller supplies, and a field that was never set reads back as null.
	 */
	private String ankle_swelling;
	private String weight;
	private String blood_pressure_dia;
	private String blood_pressure_sys;
	private String symptoms;
	private String temperature;
	private String foetal_heart_rate;
	private String headache;
	private String eye_paining;
	private String vomiting;
	private String foetal_movement;
	private String bleeding_pv;
	private String convulsions;
	private String creatinine;
	private String albumin;
	public String getBlood_pressure_dia() {
		return blood_pressure_dia;
	}
	public void setBlood_pressure_dia(String blood_pressure_dia) {
		this.blood_pressure_dia = blood_pressure_dia;
	}
	public String getBlood_pressure_sys() {
		return blood_pressure_sys;
	}
	public void setBlood_pressure_sys(String blood_pressure_sys) {
		this.blood_pressure_sys = blood_pressure_sys;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getAnkle_swelling() {
		return ankle_swelling;
	}
	public void setAnkle_swelling(String ankle_swelling) {
		this.ankle_swelling = ankle_swelling;
	}
	public String getSymptoms() {
		return symptoms;
	}
	public void setSymptoms(String symptoms) {
		this.symptoms = symptoms;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getFoetal_heart_rate() {
		return foetal_heart_rate;
	}
	public void setFoetal_heart_rate(String foetal_heart_rate) {
		this.foetal_heart_rate = foetal_heart_rate;
	}
	public String getHeadache() {
		return headache;
	}
	public void setHeadache(String headache) {
		this.headache = headache;
	}
	public String getEye_paining() {
		return eye_paining;
	}
	public void setEye_paining(String eye_paining) {
		this.eye_paining = eye_paining;
	}
	public String getVomiting() {
		return vomiting;
	}
	public void setVomiting(String vomiting) {
		this.vomiting = vomiting;
	}
	public String getFoetal_movement() {
		return foetal_movement;
	}
	public void setFoetal_movement(String foetal_movement) {
		this.foetal_movement = foetal_movement;
	}
	public String getBleeding_pv() {
		return bleeding_pv;
	}
	public void setBleeding_pv(String bleeding_pv) {
		this.bleeding_pv = bleeding_pv;
	}
	public String getConvulsions() {
		return convulsions;
	}
	public void setConvulsions(String convulsions) {
		this.convulsions = convulsions;
	}
	public String getCreatinine() {
		return creatinine;
	}
	public void setCreatinine(String creatinine) {
		this.creatinine = creatinine;
	}
	public String getAlbumin() {
		return albumin;
	}
	public void setAlbumin(String albumin) {
		this.albumin = albumin;
	}
	/**
	 * Bookkeeping fields that, unlike the readings above, have no column-name constant in this
	 * class, so code that stores them must spell their column names itself.
	 */
	private String created_date;
	private String user_id;
	private String server_id;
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
	/**
	 * synced_with_server is a String in this record, while PatientTests and SuggestActions hold
	 * the same flag as an int, so code that handles all three must convert accordingly.
	 */
	public String getSynced_with_server() {
		return synced_with_server;
	}
	public void setSynced_with_server(String synced_with_server) {
		this.synced_with_server = synced_with_server;
	}
	private String synced_with_server;

	/**
	 * Static accessor that returns TABLE_NAME, giving callers a method as well as the constant for
	 * the table name.
	 */
	public static String getTableName() {
		return TABLE_NAME;
	}
}
