/*
 * String constants shared across the app: key and flag names, table and column names, fixed
 * values, validation messages and the language menu labels, plus two static fields that are not
 * final.
 */
package com.elterio.classes;

public class StaticMembers {

    /**
     * Not final, so any class can reassign it and every later reader sees the new value; it starts
     * as its own name.
     */
    public static String RegisterClassName = "RegisterClassName";


    public static final String PREFS       = "shared_prefs";
    public static final String REMEMBER_ME   = "remember_me";

    /**
     * The flag values are strings, so a stored "0" or "1" must be compared as text with equals,
     * not with ==.
     */
    public static final String ZERO	   = "0";
    public static final String ONE	   = "1";

    /**
     * Each role, admin, user and midwife, has its own logged-in flag here and its own stored ID
     * key below.
     */
    public static final String IS_ADMIN_LOGGEDIN = "is_admin_already_loggedin";
    public static final String IS_USER_LOGGEDIN = "is_user_already_loggedin";
    public static final String IS_MIDWIFE_LOGGEDIN = "is_midwife_already_loggedin";

    public static final String LOGGED_USER_ID  = "logged_user_id";
    public static final String LOGGED_ADMIN_ID  = "logged_admin_id";
    public static final String LOGGED_MIDWIFE_ID  = "logged_midwife_id";
    public static final String OK  			   = "Ok";

    public static final String USER_ID			= "user_id";
    public static final String SERVER_ID		= "server_id";
    public static final String SYNCED_WITH_SERVER	= "synced_with_server";

    public static final String LOGIN_NAME		= "login_name";
    public static final String PASSWORD			= "password";
    public static final String FIRST_NAME		= "first_name";
    public static final String SURNAME			= "surname";
    public static final String DATE_OF_BIRTH	= "date_of_birth";
    public static final String AGE				= "age";
    public static final String ADHAR_ID			= "adhar_id";
    public static final String MIDDLE_NAME		= "middle_name";
    public static final String CONTACT_NUMBER	= "contact_number";
    public static final String ADDRESS			= "address";
    public static final String TABLE_REGISTER_USER = "tbl_register_user";
    public static final String STATE			= "state";
    public static final String DISTRICT			= "district";
    public static final String TOWN_ID			= "town_id";
    public static final String TOWN_AREA			= "town_area";
    public static final String DOCTORS_NAME			= "doctors_name";
    public static final String DOCTORS_ID		= "doctors_id";
    public static final String DOCTORS_CONTACT_NUMBER			= "doctors_contact_number";
    public static final String IMAGE			= "image";

    public static final String CREATED_DATE			= "created_date";
    public static final String STATES	    		= "states";
    public static final String STATE_AND_DISTRICTS_WEB	    		= "states_districts_web";
    public static final String STATE_AND_DISTRICTS	    		= "states_districts";

	/* primary information table */
	
	 public static final String TABLE_PRIMARY_INFORMATION = "tbl_primary_information";

	public static final String BLANK = "";
	public static final String ERROR = "Error";
    public static final String INVALID_LOGIN_NAME = "Invalid login name";
	public static final String INVALID_PASSWORD = "Invalid password";
	public static final String INVALID_DATE_OF_FIRST_CHECKUP = "Invalid first checkup date";
    public static final String INVALID_DATE_OF_LMP = "Invalid date of lmp";

	/**
	 * This field is static and not final, so its value is shared by every screen that reads it and
	 * lasts only while the process runs.
	 */
	public static String LMP_Date ="";
	public static final String LANGUAGE_CHANGED = "language_changed";
	
	// English, Hindi, Marathi
	 public static final String[] languageMenu = {"English", "\u0939\u093f\u0902\u0926\u0940", "\u092e\u0930\u093e\u0920\u0940"};
}
