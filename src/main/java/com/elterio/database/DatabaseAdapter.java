/*
 * Keeps the app's local SQLite store: it builds the schema from SQL text supplied by the model
 * classes, wipes and rebuilds it when the version number rises, and maps model objects to and from
 * rows for patients, doctors, midwives, primary information, kick counts, voice messages,
 * contacts, suggested actions, test results and outcomes. Several save methods delete any row with
 * the same id before inserting, so they act as replace operations. A synced_with_server column
 * carries upload state: getTableData hands out rows flagged 0, the updateSynchronizedRow methods
 * set 1, and other queries read rows flagged 2 or 3. Methods that return a Cursor leave closing it
 * to the caller.
 */
package com.elterio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.elterio.objects.Admin;
import com.elterio.objects.Contacts;
import com.elterio.objects.KickCount;
import com.elterio.objects.Messages;
import com.elterio.objects.MidWife;
import com.elterio.objects.OutCome;
import com.elterio.objects.Patient;
import com.elterio.objects.PatientTests;
import com.elterio.objects.PrimaryInformation;
import com.elterio.objects.SuggestActions;
import com.elterio.objects.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every method reaches the database through getWritableDatabase. SQLiteOpenHelper opens the file
 * on the first call, running onCreate or onUpgrade if needed, and returns the same cached
 * connection afterwards, so the repeated calls inside one method share one connection.
 */
public class DatabaseAdapter extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "elterio";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older file.
     * onUpgrade here drops every table, so all local rows are lost on each version bump, including
     * rows still flagged 0.
     */
    private static final int DATABASE_VERSION = 13;

    /**
     * No file is opened here; the named database is created or opened lazily on the first
     * getWritableDatabase call. The null factory means default cursors are used.
     */
    public DatabaseAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Runs when the database file does not exist yet, and again from onUpgrade. Table definitions
     * come from each model class's getSqlQuery, so schema changes belong there together with a
     * version bump. The two trigger statements come last because SQLite needs the table a trigger
     * is attached to to exist when the trigger is created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(Admin.getSqlQuery());

        db.execSQL(User.getSqlQuery());

        db.execSQL(Contacts.getSqlQuery());

        db.execSQL(KickCount.getSqlQuery());

        db.execSQL(Messages.getSqlQuery());

        db.execSQL(MidWife.getSqlQuery());

        db.execSQL(OutCome.getSqlQuery());

        db.execSQL(PatientTests.getSqlQuery());

        db.execSQL(PrimaryInformation.getSqlQuery());

        db.execSQL(SuggestActions.getSqlQuery());

        db.execSQL(Patient.getMarkOutComeTriger());

        db.execSQL(Patient.getMarkValidTriger());

    }


    /**
     * SQLiteOpenHelper calls this only when the stored version is lower than DATABASE_VERSION, so
     * the guard always holds here. No data is migrated: both triggers and all ten tables are
     * dropped, then onCreate rebuilds an empty schema. IF EXISTS lets each statement succeed even
     * when an object is absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < newVersion) {

            db.execSQL("DROP TRIGGER IF EXISTS trg_isvalid_primaryinfo");

            db.execSQL("DROP TRIGGER IF EXISTS trg_mark_outcome");

            db.execSQL("DROP TABLE IF EXISTS tbl_admin_users");

            db.execSQL("DROP TABLE IF EXISTS tbl_register_user");

            db.execSQL("DROP TABLE IF EXISTS tbl_contacts");

            db.execSQL("DROP TABLE IF EXISTS tbl_kick_count");

            db.execSQL("DROP TABLE IF EXISTS tbl_voice_messages");

            db.execSQL("DROP TABLE IF EXISTS tbl_mid_wife");

            db.execSQL("DROP TABLE IF EXISTS tbl_outcome");

            db.execSQL("DROP TABLE IF EXISTS tbl_patient_tests");

            db.execSQL("DROP TABLE IF EXISTS tbl_primary_information");

            db.execSQL("DROP TABLE IF EXISTS tbl_suggest");

            db.execSQL("DROP TRIGGER IF EXISTS trg_isvalid_primaryinfo");

            db.execSQL("DROP TRIGGER IF EXISTS trg_mark_outcome");

            // Reusing onCreate gives a rebuilt database the same schema as a freshly installed
            // one.
            onCreate(db);

        }

    }

    /**
     * Changes only the image column of the row whose user_id matches. When no row matches, update
     * changes nothing and raises no error.
     */
    public void updateUserImage(User user) {
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            values.put("image", user.getImage_url());

            getWritableDatabase().update("tbl_register_user", values, "user_id=? ",
                    new String[]{user.getUser_id()});
        }
    }

    /**
     * Blood group and eating habit are written only when non-null and non-empty, so an empty
     * string keeps the stored value. Smoking and drinking are always written as 1 or 0, so a User
     * whose flags were never set overwrites both with 0. getUserInfo reads these two columns back
     * by comparing them with the text 1.
     */
    public void updateUserMedicalInfo(User user) {
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            if (user.getBlood_group() != null && user.getBlood_group().isEmpty() == false)
                values.put("bloodgroup", user.getBlood_group());
            if (user.getEating() != null && user.getEating().isEmpty() == false)
                values.put("eating", user.getEating());
            values.put("smoking", user.isSmoking() ? 1 : 0);
            values.put("drinking", user.isDrinking() ? 1 : 0);
            getWritableDatabase().update("tbl_register_user", values, "user_id=? ",
                    new String[]{user.getUser_id()});
        }
    }

    /**
     * A partial update: each column is written only when its field is non-null and non-empty, so
     * blank fields leave stored values untouched. If every field is blank, values stays empty and
     * SQLiteDatabase.update throws IllegalArgumentException, so at least one field must be
     * supplied. updatePatient, by contrast, writes its columns even when they are null.
     */
    public void updateUserInfo(User user) {
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            if (user.getContact_number() != null && user.getContact_number().isEmpty() == false)
                values.put("contact_number", user.getContact_number());
            if (user.getHusband_number() != null && user.getHusband_number().isEmpty() == false)
                values.put("husband_number", user.getHusband_number());
            if (user.geteMailID() != null && user.geteMailID().isEmpty() == false)
                values.put("email", user.geteMailID());
            if (user.getDate_of_birth() != null && user.getDate_of_birth().isEmpty() == false)
                values.put("date_of_birth", user.getDate_of_birth());

            if (user.getAddress() != null && user.getAddress().isEmpty() == false)
                values.put("address", user.getAddress());
            if (user.getTown_area() != null && user.getTown_area().isEmpty() == false)
                values.put("town_area", user.getTown_area());
            if (user.getState() != null && user.getState().isEmpty() == false)
                values.put("state", user.getState());
            if (user.getDistrict() != null && user.getDistrict().isEmpty() == false)
                values.put("district", user.getDistrict());
            if (user.getPin_number() != null && user.getPin_number().isEmpty() == false)
                values.put("pin_code", user.getPin_number());
            if (user.getDoctors_contact_no() != null && user.getDoctors_contact_no().isEmpty() == false)
                values.put("doctors_contact_number", user.getDoctors_contact_no());
            if (user.getDoctors_name() != null && user.getDoctors_name().isEmpty() == false)
                values.put("doctors_name", user.getDoctors_name());
            if (user.getDoctors_id() != null && user.getDoctors_id().isEmpty() == false)
                values.put("doctors_id", user.getDoctors_id());
            getWritableDatabase().update("tbl_register_user", values, "user_id=? ",
                    new String[]{user.getUser_id()});


        }
    }

    /**
     * Acts as a replace keyed on admin_id. An existing row is deleted, and then a fresh row is
     * inserted with every column taken from the Admin, so a field left null on the object becomes
     * NULL in the table. insert reports a rejected row by returning -1 rather than throwing.
     */
    public void registerNewDoctor(Admin admin) {
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            String query = "SELECT * FROM tbl_admin_users WHERE admin_id=?;";
            Cursor mcursor = getWritableDatabase()
                    .rawQuery(query, new String[]{String.valueOf(admin.getAdmin_id())});
            // A non-zero count means a row with this admin_id already exists. Deleting it before
            // the insert below keeps a single row per admin_id when rows arrive through this
            // method.
            if (mcursor.getCount() != 0) {
                getWritableDatabase().delete("tbl_admin_users", "admin_id=?",
                        new String[]{admin.getAdmin_id()});

            }
        }
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            values.put("admin_id", admin.getAdmin_id());
            values.put("f_name", admin.getF_name());
            values.put("l_name", admin.getL_name());
            values.put("date_of_birth", admin.getDate_of_birth());
            values.put("hospital_id", admin.getHospital_id());
            values.put("doctor_clinic_code", admin.getDoctor_clinic_code());
            values.put("doctor_add1", admin.getDoctor_add1());
            values.put("doctor_add2", admin.getDoctor_add2());
            values.put("doctor_nationality", admin.getDoctor_nationality());
            values.put("doctor_country", admin.getDoctor_country());
            values.put("doctor_state", admin.getDoctor_state());
            values.put("doctor_dist", admin.getDoctor_dist());
            values.put("doctor_city", admin.getDoctor_city());
            values.put("doctor_village", admin.getDoctor_village());
            values.put("doctor_pincode", admin.getDoctor_pincode());
            values.put("email_id", admin.getEmailId());
            values.put("doctor_website", admin.getDoctor_website());
            values.put("contact_no", admin.getContact_no());
            values.put("Reg_Id", admin.getReg_Id());
            values.put("doctor_hospitaladd", admin.getDoctor_hospitaladd());
            values.put("doctor_degree", admin.getDoctor_degree());
            values.put("username", admin.getUsername());
            values.put("password", admin.getPassword());
            values.put("hospital_landline", admin.getHospital_landline());
            values.put("doctor_alternateno", admin.getDoctor_alternateno());
            values.put("hospital_name", admin.getHospital_name());
            values.put("Clinic_Name", admin.getClinic_Name());
            values.put("image", admin.getImage());
            values.put("trial_date", admin.getTrial_date());

            // Inserting Row
            getWritableDatabase().insert("tbl_admin_users", null, values);
        }
    }

    /**
     * Same replace pattern as registerNewDoctor, for patients keyed on user_id, but the insert
     * goes through InsertHelper and the outcome is reported as text. Any exception from the
     * lookup, delete or insert is caught and its message returned in place of the success text, so
     * nothing propagates to the caller.
     */
    public String registerNewUer(User user) {
        String res = "";
        try {
            if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
                String query = "SELECT * FROM tbl_register_user WHERE user_id=?;";
                Cursor mcursor = getWritableDatabase()
                        .rawQuery(query, new String[]{String.valueOf(user.getUser_id())});
                if (mcursor.getCount() != 0) {
                    getWritableDatabase().delete("tbl_register_user", "user_id=?",
                            new String[]{user.getUser_id()});

                }
            }
            // The insert is attempted only when isDbLockedByOtherThreads reports no other thread
            // holding the database lock; otherwise the block is skipped without an exception.
            if (getWritableDatabase() != null && getWritableDatabase().isOpen() && !getWritableDatabase().isDbLockedByOtherThreads()) {

                // InsertHelper compiles an INSERT for the table's columns. prepareForInsert clears
                // bindings left from an earlier use, each bind looks a column up by name, and
                // execute runs the statement. The boolean binds for drinking and smoking are
                // stored as 1 or 0, matching the equals checks against the text 1 in getUserInfo.
                DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(getWritableDatabase(), "tbl_register_user");
                ih.prepareForInsert();

                ih.bind(ih.getColumnIndex("first_name"), user.getFirstName());
                ih.bind(ih.getColumnIndex("middle_name"), user.getMiddleName());
                ih.bind(ih.getColumnIndex("surname"), user.getSurname());
                ih.bind(ih.getColumnIndex("adhar_id"), user.getAdharId());
                ih.bind(ih.getColumnIndex("address"), user.getAddress());
                ih.bind(ih.getColumnIndex("town_area"), user.getTown_area());
                ih.bind(ih.getColumnIndex("district"), user.getDistrict());
                ih.bind(ih.getColumnIndex("state"), user.getState());
                ih.bind(ih.getColumnIndex("pin_code"), user.getPin_number());
                ih.bind(ih.getColumnIndex("date_of_birth"), user.getDate_of_birth());
                ih.bind(ih.getColumnIndex("age"), user.getAge());
                ih.bind(ih.getColumnIndex("contact_number"), user.getContact_number());
                ih.bind(ih.getColumnIndex("husband_number"), user.getHusband_number());
                ih.bind(ih.getColumnIndex("education"), user.getEducation());
                ih.bind(ih.getColumnIndex("drinking"), user.isDrinking());
                ih.bind(ih.getColumnIndex("smoking"), user.isSmoking());
                ih.bind(ih.getColumnIndex("email"), user.geteMailID());
                ih.bind(ih.getColumnIndex("login_name"), user.getLogin_name());
                ih.bind(ih.getColumnIndex("password"), user.getPassword());
                ih.bind(ih.getColumnIndex("image"), user.getImage_url());
                ih.bind(ih.getColumnIndex("doctors_name"), user.getDoctors_name());
                ih.bind(ih.getColumnIndex("doctors_id"), user.getDoctors_id());
                ih.bind(ih.getColumnIndex("midwife_id"), user.getMidwifeID());
                ih.bind(ih.getColumnIndex("doctors_contact_number"), user.getDoctors_contact_no());
                ih.bind(ih.getColumnIndex("created_date"), user.getCreated_date());
                ih.bind(ih.getColumnIndex("town_id"), user.getTown_id());
                ih.bind(ih.getColumnIndex("user_id"), user.getUser_id());
                ih.bind(ih.getColumnIndex("synced_with_server"), user.getSynced_with_server());
                ih.bind(ih.getColumnIndex("isvalid"), user.isValid());
                ih.bind(ih.getColumnIndex("highrisk"), user.getHighrisk());
                ih.bind(ih.getColumnIndex("cause"), user.getHigh_risk_reason());
                ih.execute();
            }
            // Callers get this exact text when no exception was caught, and the exception message
            // otherwise.
            res = "Sucessfully Stored..!";
        } catch (Exception ex) {
            res = ex.getMessage();
        }
        return res;
    }

    /**
     * Keeps one primary information row per user: any existing row for user_id is deleted, then
     * the full row is inserted. Returns the success text, or the message of an exception caught by
     * the outer try.
     */
    public String insertPrimaryInformation(PrimaryInformation user) {

        String res = "";
        try {
            if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
                String query = "SELECT * FROM tbl_primary_information"
                        + " WHERE user_id"
                        + "=?;";
                Cursor mcursor = getWritableDatabase()
                        .rawQuery(query, new String[]{String.valueOf(user.getUser_id())});
                if (mcursor.getCount() != 0) {
                    getWritableDatabase().delete("tbl_primary_information",
                            "user_id=?",
                            new String[]{user.getUser_id()});
                }
                ContentValues values = new ContentValues();
                values.put("gravida", user.getGravida());
                values.put("parity", user.getParity());
                values.put("abortion", user.getAbortion());
                values.put("still_birth", user.getStill_birth());
                values.put("first_pregnancy", user.getFirst_pregnancy());
                values.put("livin_childrens", user.getLiving_childrens());
                values.put("age_list", user.getAge_list());
                values.put("sex_list", user.getSex_list());
                values.put("interval", user.getInterval());
                values.put("nature", user.getNature());
                values.put("date_lmp", user.getDate_lmp());
                values.put("date_edd", user.getDate_edd());
                values.put("gest_age", user.getGest_age());

                values.put("illness", user.getIllness());
                values.put("date_first_ckh", user.getDate_first_ckh());
                values.put("contraseptive_knowledge", user.getContraseptive_knowledge());
                values.put("contra_type", user.getContra_type());
                values.put("contra_freq", user.getContra_freq());
                values.put("high_risk", user.getHigh_risk());
                values.put("outcome", user.getOutcome());
                values.put("created_date", user.getCreated_date());
                values.put("server_id", user.getServer_id());
                // synced_with_server arrives as a String and is parsed. A null or non-numeric
                // value throws NumberFormatException, which the outer catch turns into the
                // returned message, and by then the old row for this user has already been
                // deleted.
                values.put("synced_with_server", Integer.parseInt(user.getSynced_with_server()));
                values.put("user_id", user.getUser_id());
                try {
                    // insert returns the new row id, or -1 when SQLite rejects the row. The value
                    // is only printed and does not change the returned text.
                    long i = getWritableDatabase().insert(
                            "tbl_primary_information", null, values);
                    System.out.print("result of primary info insert" + i);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            res = "Successfully Stored..!";
        } catch (Exception ex) {
            res = ex.getMessage();
        }
        return res;
    }

    /**
     * Replace keyed on midwife_id, as in registerNewDoctor: any existing row with that id is
     * removed before the new one is written.
     */
    public void insertMidWife(MidWife mWife) {
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            String query = "SELECT * FROM tbl_mid_wife"
                    + " WHERE midwife_id"
                    + "=?;";
            Cursor mcursor = getWritableDatabase()
                    .rawQuery(query, new String[]{String.valueOf(mWife.getMidwife_id())});
            if (mcursor.getCount() != 0) {
                getWritableDatabase().delete("tbl_mid_wife",
                        "midwife_id=?",
                        new String[]{mWife.getMidwife_id()});
            }
        }
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            values.put("midwife_id", mWife.getMidwife_id());
            values.put("name", mWife.getName());
            values.put("contact_no", mWife.getContact_no());
            values.put("image", mWife.getImage());
            values.put("doctor_id", mWife.getDoctor_id());
            getWritableDatabase().insert("tbl_mid_wife", null,
                    values);

        }
    }

    /**
     * Checks credentials by an exact text match on login_name and password in tbl_register_user
     * and builds a User from the first matching row, copying only the nine columns read below.
     * Returns null when nothing matches or when any exception occurs. String.valueOf turns a null
     * argument into the text null, which is then matched literally.
     */
    public User isUserLogin(String username, String password) {
        User user = null;
        try {
            String query = "select * from tbl_register_user where login_name=? and password=?";
            Cursor cursor = getWritableDatabase().rawQuery(query,
                    new String[]{String.valueOf(username), String.valueOf(password)});
            Log.v("MotherCare", "isUserLogin query :" + query + " " + cursor.getCount());
            if (cursor != null && cursor.moveToFirst()) {

                user = new User();
                user.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                user.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
                user.setMiddleName(cursor.getString(cursor.getColumnIndex("middle_name")));
                user.setSurname(cursor.getString(cursor.getColumnIndex("surname")));
                user.setImage_url(cursor.getString(cursor.getColumnIndex("image")));
                user.setContact_number(cursor.getString(cursor.getColumnIndex("contact_number")));
                user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                user.setDate_of_birth(cursor.getString(cursor.getColumnIndex("date_of_birth")));
                user.setLogin_name(cursor.getString(cursor.getColumnIndex("login_name")));
                return user;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a cursor over every row of the named table flagged 0, the value that the
     * updateSynchronizedRow methods replace with 1. The table name is joined into the SQL text, so
     * it must be an existing table with a synced_with_server column. The caller owns the cursor
     * and must close it.
     */
    public Cursor getTableData(String table_name) {
        String query = "select * from " + table_name + " where " +
                "synced_with_server=0 ;";
        Log.v("MotherCare",
                "Getting all data from " + table_name);
        Cursor mCursor = getWritableDatabase().rawQuery(query,
                null);
        return mCursor;
    }

    /**
     * Works like getTableData but selects rows flagged 3 whose BIID is non-zero, so the named
     * table needs both columns. Of the tables written in this class, only tbl_outcome is given a
     * BIID, by insertOutCome.
     */
    public Cursor getTableUpdateData(String table_name) {
        String query = "select * from " + table_name + " where " +
                "synced_with_server=3 AND BIID!=0 ;";
        Log.v("MotherCare",
                "Getting all data from " + table_name);
        Cursor mCursor = getWritableDatabase().rawQuery(query,
                null);
        return mCursor;
    }

    /**
     * Joins each patient flagged 3 with their primary information row and adds its age_list,
     * sex_list and interval columns. These are the same three fields that updatePatient writes to
     * tbl_primary_information. The inner join leaves out patients with no primary information row.
     */
    public Cursor updatePatientData() {
        String query = "select u.*,p.age_list,p.sex_list,p.interval from tbl_register_user u " +
                "inner join tbl_primary_information p on u.user_id=p.user_id where u." +
                "synced_with_server=3 ;";
        Log.v("MotherCare",
                "Getting all data from to update");
        Cursor mCursor = getWritableDatabase().rawQuery(query,
                null);
        return mCursor;
    }

    /**
     * Returns selected patient and primary information columns for patients flagged 2. The inner
     * join drops any patient without a primary information row. The caller closes the cursor.
     */
    public Cursor getPatientData() {
        String query = "SELECT U.user_id,U.first_name,U.middle_name,U.surname,U.contact_number,U.image,U.doctors_id," +
                " P.first_pregnancy,P.gravida,P.parity,P.abortion,P.still_birth,P.livin_childrens,P.nature," +
                "P.date_lmp,P.date_first_ckh,P.created_date,P.high_risk FROM tbl_register_user U " +
                "inner join tbl_primary_information P on U.user_id=P.user_id  " +
                "where U.synced_with_server=2";

        Log.v("MotherCare",
                "Getting all data from both " + "tables");
        Cursor mCursor = getWritableDatabase().rawQuery(query,
                null);
        return mCursor;
    }

    /**
     * Sets one column of the rows that match user_id. Table and column names are joined into the
     * SQL text, while value and user_id are bound as parameters. bindString throws
     * IllegalArgumentException for null, so both must be non-null. For example, passing
     * tbl_register_user, an id, image and a path changes only that patient's image.
     */
    public void updateTableForColumn(String table_name, String user_id,
                                     String column, String value) {
        String strSQL = "UPDATE " + table_name + " SET " + column
                + "=? WHERE user_id=?";

        SQLiteStatement myStatement = getWritableDatabase().compileStatement(strSQL);

        myStatement.bindString(1, value);
        myStatement.bindString(2, user_id);

        // The statement is closed after it runs, which releases its compiled program; each call
        // compiles a new one.
        myStatement.execute();
        myStatement.close();
    }

    /**
     * Marks rows as sent by setting synced_with_server to 1. created_date serves as the row key,
     * so every row in the table holding exactly the same created_date text is marked. Two rows
     * saved with an identical created_date are marked together.
     */
    public void updateSynchronizedRow(String table, String created_date) {
        String strSQL = "UPDATE " + table + " SET synced_with_server"
                + "= 1 WHERE created_date=?";

        SQLiteStatement myStatement = getWritableDatabase().compileStatement(strSQL);
        myStatement.bindString(1, created_date);
        myStatement.execute();
        myStatement.close();
    }

    /* The server's id of a sent row, so that a later download leaves the row out */
    public void updateTrackerId(String table, String created_date, int tracker_id) {
        // execSQL binds tracker_id as an integer and created_date as text. As in
        // updateSynchronizedRow, every row sharing that created_date receives the id.
        getWritableDatabase().execSQL("UPDATE " + table + " SET tracker_id=? WHERE created_date=?",
                new Object[]{tracker_id, created_date});
    }

    /**
     * Sets synced_with_server to 1 on the tbl_outcome row matched by both row_id and user_id. The
     * logged number is the count of rows changed, which is 0 when none matched.
     */
    public void updateSynchronizedRowOutcome(String table, int row_id, String user_id) {
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            values.put("synced_with_server", 1);
            long i = getWritableDatabase().update("tbl_outcome", values,
                    "row_id = ? AND user_id=?",
                    new String[]{String.valueOf(row_id), user_id});
            Log.i("~~~~~Outcome ", "Data operation result" + i);
        }
    }

    /**
     * Removes the rows of the given table that match both row_id and user_id. For tbl_outcome this
     * is the same key that updateSynchronizedRowOutcome uses.
     */
    public void deleteOldOutcome(String table, int row_id, String user_id) {
        getWritableDatabase().delete(table,
                "row_id=? AND user_id=?",
                new String[]{String.valueOf(row_id), user_id});
    }

    /**
     * General form of updateSynchronizedRow: the caller chooses the key column, which is joined
     * into the SQL, and the value is bound as text. Called with user_id as the column, it marks
     * every row of that user in the table, not just one.
     */
    public void updateSynchronizedRowForColumn(String table, String column,
                                               String value) {
        String strSQL = "UPDATE " + table + " SET synced_with_server"
                + "= 1 WHERE " + column + "=?";

        SQLiteStatement myStatement = getWritableDatabase().compileStatement(strSQL);
        myStatement.bindString(1, value);
        myStatement.execute();
        myStatement.close();
    }

    /**
     * Reads the first tbl_admin_users row with this admin_id into an Admin, or returns null when
     * none exists. The id on the result is the argument itself and is not read back from the row.
     */
    public Admin getAdminInfo(String doctor_id) {
        Admin ad = null;
        String query = "select * from tbl_admin_users where "
                + "admin_id=?";
        Log.v("MotherCare", "getAdminInfo query :" + query);
        Cursor cursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(doctor_id)});
        if (cursor != null && cursor.moveToNext()) {
            ad = new Admin();
            ad.setAdmin_id(doctor_id);
            ad.setF_name(cursor.getString(cursor.getColumnIndex("f_name")));
            ad.setL_name(cursor.getString(cursor.getColumnIndex("l_name")));
            ad.setDate_of_birth(cursor.getString(cursor.getColumnIndex("date_of_birth")));
            ad.setHospital_id(cursor.getString(cursor.getColumnIndex("hospital_id")));
            ad.setDoctor_clinic_code(cursor.getString(cursor.getColumnIndex("doctor_clinic_code")));
            ad.setDoctor_add1(cursor.getString(cursor.getColumnIndex("doctor_add1")));
            ad.setDoctor_add2(cursor.getString(cursor.getColumnIndex("doctor_add2")));
            ad.setDoctor_nationality(cursor.getString(cursor.getColumnIndex("doctor_nationality")));
            ad.setDoctor_country(cursor.getString(cursor.getColumnIndex("doctor_country")));
            ad.setDoctor_state(cursor.getString(cursor.getColumnIndex("doctor_state")));
            ad.setDoctor_dist(cursor.getString(cursor.getColumnIndex("doctor_dist")));
            ad.setDoctor_city(cursor.getString(cursor.getColumnIndex("doctor_city")));
            ad.setDoctor_village(cursor.getString(cursor.getColumnIndex("doctor_village")));
            ad.setDoctor_pincode(cursor.getString(cursor.getColumnIndex("doctor_pincode")));
            ad.setEmailId(cursor.getString(cursor.getColumnIndex("email_id")));
            ad.setDoctor_website(cursor.getString(cursor.getColumnIndex("doctor_website")));
            ad.setContact_no(cursor.getString(cursor.getColumnIndex("contact_no")));
            ad.setReg_Id(cursor.getString(cursor.getColumnIndex("Reg_Id")));
            ad.setDoctor_hospitaladd(cursor.getString(cursor.getColumnIndex("doctor_hospitaladd")));
            ad.setDoctor_degree(cursor.getString(cursor.getColumnIndex("doctor_degree")));
            ad.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            ad.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            ad.setHospital_landline(cursor.getString(cursor.getColumnIndex("hospital_landline")));
            ad.setDoctor_alternateno(cursor.getString(cursor.getColumnIndex("doctor_alternateno")));
            ad.setHospital_name(cursor.getString(cursor.getColumnIndex("hospital_name")));
            ad.setClinic_Name(cursor.getString(cursor.getColumnIndex("Clinic_Name")));
            ad.setImage(cursor.getString(cursor.getColumnIndex("image")));
            ad.setTrial_date(cursor.getString(cursor.getColumnIndex("trial_date")));
        }
        return ad;
    }

    /**
     * Builds a User from the first tbl_register_user row with this user_id, or returns null when
     * none exists. drinking and smoking become true only for the text 1, as written by
     * registerNewUer and updateUserMedicalInfo. A NULL in either column makes getString return
     * null, so the equals call throws NullPointerException, which propagates.
     */
    public User getUserInfo(String user_id) {

        User us = null;
        String query = "select * from tbl_register_user where "
                + "user_id=?";
        Log.v("MotherCare", "getUserInfo query :" + query);
        Cursor cursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(user_id)});
        if (cursor != null && cursor.moveToNext()) {
            us = new User();
            us.setUser_id(user_id);
            us.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
            us.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            us.setMiddleName(cursor.getString(cursor.getColumnIndex("middle_name")));
            us.setLogin_name(cursor.getString(cursor.getColumnIndex("login_name")));
            us.setSurname(cursor.getString(cursor.getColumnIndex("surname")));
            us.setImage_url(cursor.getString(cursor.getColumnIndex("image")));
            us.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            us.setTown_area(cursor.getString(cursor.getColumnIndex("town_area")));
            us.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
            us.setState(cursor.getString(cursor.getColumnIndex("state")));
            us.setPin_number(cursor.getString(cursor.getColumnIndex("pin_code")));
            us.setDate_of_birth(cursor.getString(cursor.getColumnIndex("date_of_birth")));
            us.setContact_number(cursor.getString(cursor.getColumnIndex("contact_number")));
            us.setDoctors_name(cursor.getString(cursor.getColumnIndex("doctors_name")));
            us.setDoctors_id(cursor.getString(cursor.getColumnIndex("doctors_id")));
            us.setDoctors_contact_no(cursor.getString(cursor.getColumnIndex("doctors_contact_number")));
            us.seteMailID(cursor.getString(cursor.getColumnIndex("email")));
            us.setHusband_number(cursor.getString(cursor.getColumnIndex("husband_number")));
            us.setBlood_group(cursor.getString(cursor.getColumnIndex("bloodgroup")));
            us.setEating(cursor.getString(cursor.getColumnIndex("eating")));
            us.setDrinking(cursor.getString(cursor.getColumnIndex("drinking")).equals("1"));
            us.setSmoking(cursor.getString(cursor.getColumnIndex("smoking")).equals("1"));
            us.setAdharId(cursor.getString(cursor.getColumnIndex("adhar_id")));
            // isvalid is read with getColumnIndexOrThrow, which throws IllegalArgumentException if
            // the column is missing instead of returning -1. A NULL value gives false; otherwise
            // any text containing 1 counts as valid, so both 1 and 10 give true.
            if (cursor.getString(cursor.getColumnIndexOrThrow("isvalid")) != null) {
                us.setValid(cursor.getString(cursor.getColumnIndexOrThrow("isvalid")).contains("1"));
            } else {
                us.setValid(false);
            }

        }
        return us;
    }

    /**
     * Never returns null: when no row exists for the user, an empty PrimaryInformation comes back,
     * so the result alone does not show whether a row was found. first_pregnancy and high_risk are
     * true only for the text 1, and a NULL in either throws NullPointerException.
     */
    public PrimaryInformation getPrimaryInfo(String user_id) {
        String query = "select * from tbl_primary_information"
                + " where user_id=?";
        Log.v("MotherCare", "getPrimaryInfo query :" + query);
        Cursor cursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(user_id)});
        PrimaryInformation pi = new PrimaryInformation();
        if (cursor != null && cursor.moveToNext()) {
            pi.setGravida(cursor.getString(cursor.getColumnIndex("gravida")));
            pi.setParity(cursor.getString(cursor.getColumnIndex("parity")));
            pi.setAbortion(cursor.getString(cursor.getColumnIndex("abortion")));
            pi.setStill_birth(cursor.getString(cursor.getColumnIndex("still_birth")));
            pi.setFirst_pregnancy(cursor.getString(cursor.getColumnIndex("first_pregnancy")).equals("1"));
            pi.setLiving_childrens(cursor.getString(cursor.getColumnIndex("livin_childrens")));
            pi.setAge_list(cursor.getString(cursor.getColumnIndex("age_list")));
            pi.setSex_list(cursor.getString(cursor.getColumnIndex("sex_list")));
            pi.setInterval(cursor.getString(cursor.getColumnIndex("interval")));
            pi.setNature(cursor.getString(cursor.getColumnIndex("nature")));
            pi.setDate_lmp(cursor.getString(cursor.getColumnIndex("date_lmp")));
            pi.setDate_edd(cursor.getString(cursor.getColumnIndex("date_edd")));
            pi.setGest_age(cursor.getString(cursor.getColumnIndex("gest_age")));

            pi.setIllness(cursor.getString(cursor.getColumnIndex("illness")));
            pi.setDate_first_ckh(cursor.getString(cursor.getColumnIndex("date_first_ckh")));
            // Unlike the neighbouring flags, contraceptive knowledge falls back to false when the
            // column is NULL or the read fails.
            try {
                pi.setContraseptive_knowledge(cursor.getString(cursor.getColumnIndex("contraseptive_knowledge")).equals("1"));
            } catch (Exception ex) {
                pi.setContraseptive_knowledge(false);
            }
            pi.setContra_type(cursor.getString(cursor.getColumnIndex("contra_type")));
            pi.setContra_freq(cursor.getString(cursor.getColumnIndex("contra_freq")));
            pi.setHigh_risk(cursor.getString(cursor.getColumnIndex("high_risk")).equals("1"));
        }
        return pi;
    }

    /**
     * Fills validity and age on the given User instead of returning a result. No matching row sets
     * valid to false. A row with NULL isvalid leaves both fields as they were. Otherwise age is
     * copied, and valid becomes true when isvalid contains the text 1.
     */
    public void validateUser(User user) {
        String query = "select isvalid,age from tbl_register_user"
                + " where user_id=?";
        Log.v("MotherCare", "getPrimaryInfo query :" + query);
        Cursor cursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(user.getUser_id())});
        if (cursor != null && cursor.moveToNext()) {
            if (cursor.getString(0) != null) {
                user.setAge(cursor.getString(1));
                if (cursor.getString(0).contains("1"))
                    user.setValid(true);
                else
                    user.setValid(false);
            }
        } else {
            user.setValid(false);
        }
    }

    /**
     * Appends one kick count row; nothing is replaced. Both synced_with_server and kick_count are
     * parsed from strings before the try, so a null or non-numeric value throws
     * NumberFormatException to the caller; the catch below covers only SQLException.
     */
    public void insertKickCount(KickCount mTest) {
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            values.put("created_date", mTest.getCreated_date());
            values.put("server_id", mTest.getServer_id());
            values.put("synced_with_server", Integer.parseInt(mTest.getSynced_with_server()));
            values.put("user_id", mTest.getUser_id());
            values.put("kick_count", Integer.parseInt(mTest.getKick_count()));
            try {
                long i = getWritableDatabase().insert(
                        "tbl_kick_count", null, values);
                System.out.print("result of kick insert" + i);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null, not an empty list, when the user has no kick counts. Only kick_count and
     * created_date are copied. With no ORDER BY, the rows come back in whatever order SQLite
     * chooses.
     */
    public ArrayList<KickCount> getKickCount(String user_id) {
        ArrayList<KickCount> kicks = null;
        KickCount mkick = null;
        String query = "select * from tbl_kick_count where user_id=?";
        Log.v("MotherCare", "getKIckCount query :" + query);
        Cursor mCursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(user_id)});
        if (mCursor != null && mCursor.moveToFirst()) {
            kicks = new ArrayList<>();
            do {
                mkick = new KickCount();
                mkick.setKick_count(mCursor.getString(mCursor.getColumnIndex("kick_count")));
                mkick.setCreated_date(mCursor.getString(mCursor.getColumnIndex("created_date")));
                kicks.add(mkick);
            } while (mCursor.moveToNext());
        }
        return kicks;
    }

    /**
     * Builds the chat list from the union of three groups: patients whose doctors_id or midwife_id
     * equals id (type 2), every admin user (type 1) and every midwife (type 3). A contact is kept
     * only when its id appears as to_user_id or from_user_id of some stored message, with the
     * caller's own id excluded. The four bindings are id, used twice for the patient filter and
     * twice for the message exclusions.
     */
    public ArrayList<Contacts> getAllActiveChatContacts(String id, String user_type) {
        String query = "SELECT C.* FROM(select first_name,surname,contact_number as contact_no,image,user_id,  '2' as user_type from tbl_register_user where (doctors_id=? or midwife_id=?)  union select username as first_name,'doctor' as surname,contact_no ,image,admin_id as user_id,  '1' as user_type from tbl_admin_users  union select name as first_name, 'MidWife' as surname,contact_no ,image,midwife_id as user_id,  '3' as user_type from tbl_mid_wife ) C inner join (Select * from (select to_user_id as user_id from tbl_voice_messages where to_user_id != ? Union select from_user_id as user_id from tbl_voice_messages where from_user_id != ?)) M on C.user_id = M.user_id";
        Log.i("user_type", query);
        ArrayList<Contacts> cts = new ArrayList<>();
        Cursor mCursor = getWritableDatabase().rawQuery(query,
                new String[]{String.valueOf(id), String.valueOf(id), String.valueOf(id), String.valueOf(id)});
        // Each row is added even if reading a field throws, so a Contacts with some fields unset
        // can appear. An empty result gives an empty list, not null.
        if (mCursor.moveToFirst()) {
            do {
                Contacts con = new Contacts();
                try {
                    con.setName(mCursor.getString(mCursor.getColumnIndex("first_name")) + " "
                            + mCursor.getString(mCursor.getColumnIndex("surname")));
                    con.setUser_id(mCursor.getString(mCursor.getColumnIndex("user_id")));
                    con.setUser_type(mCursor.getString(mCursor.getColumnIndex("user_type")));
                    con.setContact_no(mCursor.getString(mCursor.getColumnIndex("contact_no")));
                    con.setImage(mCursor.getString(mCursor.getColumnIndex("image")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cts.add(con);
            } while (mCursor.moveToNext());
        }
        return cts;
    }


    /**
     * Returns the conversation between two users in both directions. AND binds tighter than OR, so
     * the WHERE reads as (to is A and from is B) or (to is B and from is A). The second four
     * arguments swap the pair to fill the reverse half. For example, messages B sent to A and
     * messages A sent to B both come back, ordered by msg_id.
     */
    public ArrayList<Messages> getMessages(String to_user_id,
                                           String to_user_type, String from_user_id, String from_user_type) {
        String query = "select * from tbl_voice_messages"
                + " where to_user_id"
                + " = ? and to_user_type=?"
                + " and from_user_id=?"
                + " and from_user_type=?"
                + " or to_user_id = ?"
                + " and to_user_type=?"
                + " and from_user_id=? and "
                + "from_user_type=? ORDER BY msg_id;";
        Log.v("MotherCare", "Getting test data from tbl_voice_messages");
        ArrayList<Messages> msgs = new ArrayList<>();
        Cursor mCursor = getWritableDatabase().rawQuery(query,
                new String[]{String.valueOf(to_user_id), String.valueOf(to_user_type),
                        String.valueOf(from_user_id), String.valueOf(from_user_type),
                        String.valueOf(from_user_id), String.valueOf(from_user_type),
                        String.valueOf(to_user_id), String.valueOf(to_user_type)});
        if (mCursor.moveToFirst()) {
            do {
                Messages msg = new Messages();
                try {
                    // sent is true only for the text 1. If any read here throws, the message is
                    // still added with the fields set so far.
                    msg.setSent(mCursor.getString(mCursor.getColumnIndex("sent")).equals("1"));
                    msg.setPath(mCursor.getString(mCursor.getColumnIndex("path")));
                    msg.setMode(mCursor.getInt(mCursor.getColumnIndex("mode")));
                    msg.setCreated_date(mCursor.getString(mCursor.getColumnIndex("created_date")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msgs.add(msg);
            } while (mCursor.moveToNext());
        }
        return msgs;
    }

    /**
     * Appends one voice message row. msg_id is not set here, and getMessages orders results by it.
     */
    public void insertMessages(Messages msg) {
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            values.put("to_user_id", msg.getTo_user_id());
            values.put("to_user_type", msg.getTo_user_type());
            values.put("from_user_id", msg.getFrom_user_id());
            values.put("from_user_type", msg.getFrom_user_type());
            values.put("voice_msg", msg.getVoice_msg());
            values.put("path", msg.getPath());
            values.put("sent", msg.getSent());
            values.put("mode", msg.getMode());
            values.put("synced_with_server",
                    msg.getSynced_with_server());
            values.put("created_date", msg.getCreated_date());
            // Inserting Row

            getWritableDatabase().insert("tbl_voice_messages", null, values);
        }
    }

    /**
     * Lists every possible contact without the message filter of getAllActiveChatContacts: the
     * caller's patients plus all admin users and midwives. Rows are sorted by upper(first_name),
     * so letter case does not affect the order for ASCII names. The constant surnames doctor and
     * MidWife become part of the displayed name built below.
     */
    public ArrayList<Contacts> getAllContacts(String id) {
        String query = "SELECT * FROM(select first_name,surname,contact_number as contact_no,image,user_id,  '2' as user_type from tbl_register_user where (doctors_id=? or midwife_id=?)  union select username as first_name,'doctor' as surname,contact_no ,image,admin_id as user_id,  '1' as user_type from tbl_admin_users  union select name as first_name, 'MidWife' as surname,contact_no ,image,midwife_id as user_id,  '3' as user_type from tbl_mid_wife ) order by upper(first_name) asc ";
        Log.v("MotherCare", "Getting test data from tbl_contacts");
        ArrayList<Contacts> cts = new ArrayList<>();
        Cursor mCursor = getWritableDatabase().rawQuery(query,
                new String[]{String.valueOf(id), String.valueOf(id)});
        if (mCursor.moveToFirst()) {
            do {
                Contacts con = new Contacts();
                try {
                    con.setName(mCursor.getString(mCursor.getColumnIndex("first_name")) + " "
                            + mCursor.getString(mCursor.getColumnIndex("surname")));
                    con.setUser_id(mCursor.getString(mCursor.getColumnIndex("user_id")));
                    con.setUser_type(mCursor.getString(mCursor.getColumnIndex("user_type")));
                    con.setContact_no(mCursor.getString(mCursor.getColumnIndex("contact_no")));
                    con.setImage(mCursor.getString(mCursor.getColumnIndex("image")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cts.add(con);
            } while (mCursor.moveToNext());
        }
        return cts;

    }

    /**
     * Filters the same contact union with a LIKE pattern. name is wrapped as %name%, so a search
     * for an matches any name containing an anywhere. SQLite's LIKE ignores case for ASCII letters
     * by default, and a % or _ in the search text acts as a wildcard. A null name becomes the text
     * null through concatenation. Display names are built in SQL here rather than in Java.
     */
    public ArrayList<Contacts> getAllContacts(String id, String name) {
        String query = "SELECT * FROM(select first_name||' '||surname as name ,contact_number as contact_no,image,user_id,  '2' as user_type from tbl_register_user where (doctors_id=? or midwife_id=?) and name like ?  union select username||' doctor' as name,contact_no ,image,admin_id as user_id,  '1' as user_type from tbl_admin_users where name like ?  union select name ||' MidWife' as name,contact_no ,image,midwife_id as user_id,  '3' as user_type from tbl_mid_wife where name like ? ) order by upper(name) asc ";
        String pattern = "%" + name + "%";
        Log.v("MotherCare", "Getting test data from tbl_contacts");
        ArrayList<Contacts> cts = new ArrayList<>();
        Cursor mCursor = getWritableDatabase().rawQuery(query,
                new String[]{String.valueOf(id), String.valueOf(id), pattern, pattern, pattern});
        if (mCursor.moveToFirst()) {
            do {
                Contacts con = new Contacts();
                try {
                    con.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                    con.setUser_id(mCursor.getString(mCursor.getColumnIndex("user_id")));
                    con.setUser_type(mCursor.getString(mCursor.getColumnIndex("user_type")));
                    con.setContact_no(mCursor.getString(mCursor.getColumnIndex("contact_no")));
                    con.setImage(mCursor.getString(mCursor.getColumnIndex("image")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cts.add(con);
            } while (mCursor.moveToNext());
        }
        return cts;

    }


    /**
     * Looks the same id up in patients, admin users and midwives and returns the first row found
     * as a Contacts, or null when none matches. There is no ORDER BY, so if the id exists in more
     * than one table, SQLite decides which row is returned.
     */
    public Contacts getContactDetails(String id) {
        String query = "SELECT * FROM(select first_name||' '||surname as name ,contact_number as contact_no,image,user_id,  '2' as user_type from tbl_register_user where user_id=? union select username||' doctor' as name,contact_no ,image,admin_id as user_id,  '1' as user_type from tbl_admin_users where admin_id=? union select name||' MidWife' as name,contact_no ,image,midwife_id as user_id,  '3' as user_type from tbl_mid_wife where midwife_id=?)";
        Log.v("MotherCare", "Getting test data from tbl_contacts");
        Contacts con = null;
        Cursor mCursor = getWritableDatabase().rawQuery(query,
                new String[]{String.valueOf(id), String.valueOf(id), String.valueOf(id)});
        if (mCursor != null && mCursor.moveToFirst()) {

            con = new Contacts();
            con.setName(mCursor.getString(mCursor.getColumnIndex("name")));
            con.setUser_id(mCursor.getString(mCursor.getColumnIndex("user_id")));
            con.setUser_type(mCursor.getString(mCursor.getColumnIndex("user_type")));
            con.setContact_no(mCursor.getString(mCursor.getColumnIndex("contact_no")));
            con.setImage(mCursor.getString(mCursor.getColumnIndex("image")));

        }
        return con;

    }

    /**
     * Inserts each contact into tbl_contacts in list order without removing existing rows, so
     * calling it again with the same list writes further rows unless the table rejects them. An
     * empty list inserts nothing, and a null list throws NullPointerException at size().
     */
    public void saveAllContacts(ArrayList<Contacts> contacts) {
        int i = 0, n = contacts.size();
        while (i < n) {
            if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {

                ContentValues values = new ContentValues();
                values.put("name", contacts.get(i).getName());
                values.put("user_id", contacts.get(i).getUser_id());
                values.put("user_type", contacts.get(i).getUser_type());
                values.put("contact_no", contacts.get(i).getContact_no());
                values.put("image", contacts.get(i).getImage());

                getWritableDatabase().insert("tbl_contacts", null, values);
            }
            i++;
        }

    }

    /**
     * count(*) always yields exactly one row, so the result is the number of patients. The 0
     * branch is reached only if no cursor comes back.
     */
    public int getUserCount() {
        String query = "select count(*) from tbl_register_user"
                + ";";
        Log.v("MotherCare", "getUserCount query :" + query);
        Cursor cursor = getWritableDatabase().rawQuery(query, null);
        if (cursor != null && cursor.moveToNext()) {
            return cursor.getInt(0);
        } else {
            return 0;
        }
    }


    /**
     * Collects unfollowed suggestions for patients whose doctors_id equals id, joined with each
     * patient's name, phone and image, and ordered by followup_date as text, descending. Each
     * visit also gets two Date fields derived from its date strings. Both strings are first
     * normalised to dd MM yyyy so that one substring routine can read day, month and year. A row
     * whose parsing fails partway is still added with whatever fields were set.
     */
    public ArrayList<SuggestActions> getVisits(String id) {
        ArrayList<SuggestActions> visits = null;
        String query = "select a.row_id, a.user_id,a.description, a.followup_date ,a.type,a.created_date, c.first_name,c.surname,c.contact_number as contact_no,image from tbl_suggest a inner join tbl_register_user c on a.user_id=c.user_id "
                + "where followed = 0 and doctors_id =? "
                + "order by followup_date desc ;";
        Log.v("MotherCare", "Getting test data from tbl_suggest");
        visits = new ArrayList<>();
        Cursor mCursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(id)});
        if (mCursor.moveToFirst()) {
            do {
                SuggestActions visit = new SuggestActions();
                try {
                    visit.setUser_id(mCursor.getString(mCursor.getColumnIndex("user_id")));
                    visit.setRow_id(mCursor.getString(mCursor.getColumnIndex("row_id")));
                    visit.setName(mCursor.getString(mCursor.getColumnIndex("first_name")) + " " + mCursor.getString(mCursor.getColumnIndex("surname")));
                    visit.setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
                    visit.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
                    String tDate = mCursor.getString(mCursor.getColumnIndex("followup_date"));
                    visit.setFollowup_date(tDate);
                    visit.setContact_no(mCursor.getString(mCursor.getColumnIndex("contact_no")));
                    visit.setImage(mCursor.getString(mCursor.getColumnIndex("image")));
                    String cDate = mCursor.getString(mCursor.getColumnIndex("created_date"));
                    visit.setCreated_date(cDate);

                    // These formats are built without a locale, so they use the device's default
                    // locale, and month names in created_date must match that locale's
                    // abbreviations. created_date is expected as month name, day, year and 12-hour
                    // time with am/pm, and is reduced to dd MM yyyy.
                    SimpleDateFormat cF = new SimpleDateFormat("MMM d yyyy h:mma");
                    SimpleDateFormat fF = new SimpleDateFormat("MMM d yyyy");
                    SimpleDateFormat sF = new SimpleDateFormat("dd MM yyyy");
                    cDate = sF.format(cF.parseObject(cDate));
                    // A followup_date of ten or more characters is tried as dd-MM-yyyy, which is
                    // exactly ten characters long. Anything shorter, or null, falls back to the
                    // created date.
                    if (tDate != null && tDate.length() > 9)
                        try {
                            Date date = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(tDate);
                            DateFormat formatNew = new SimpleDateFormat("dd MM yyyy", Locale.ENGLISH);
                            tDate = formatNew.format(date);
                        } catch (Exception e) {
                            // If the dd-MM-yyyy parse fails, the value is tried as month name, day
                            // and year. A failure here escapes to the outer catch and leaves the
                            // visit without its tracker and created Date values.
                            tDate = sF.format(fF.parseObject(tDate));
                        }
                    else {
                        tDate = cDate;
                    }
                    try {

                        // Reads the normalised dd MM yyyy text by position: day at 0-2, month at
                        // 3-5 and year from 6 on. Calendar months start at 0, so month text 04
                        // becomes 3, which is April. Only the date fields are set, so the time of
                        // day stays at the current time taken by Calendar.getInstance.
                        Calendar c = Calendar.getInstance();
                        c.set(Integer.parseInt(tDate.substring(6)),
                                Integer.parseInt(tDate.substring(3, 5)) - 1,
                                Integer.parseInt(tDate.substring(0, 2)));
                        Date date = new Date(c.getTimeInMillis());
                        visit.setTrackerDate(date);

                        c.set(Integer.parseInt(cDate.substring(6)),
                                Integer.parseInt(cDate.substring(3, 5)) - 1,
                                Integer.parseInt(cDate.substring(0, 2)));
                        Date cdate = new Date(c.getTimeInMillis());
                        visit.setCreatedDate(cdate);
                    } catch (Exception ex) {
                        // If the positional parse fails, both Date fields get the same fixed date
                        // in year 2000 rather than staying unset.
                        Calendar c = Calendar.getInstance();
                        c.set(2000, 0, 1);
                        visit.setTrackerDate(c.getTime());
                        visit.setCreatedDate(c.getTime());
                        ex.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                visits.add(visit);
            } while (mCursor.moveToNext());
        }
        return visits;
    }

    /**
     * Returns the user's unfollowed suggestions with id, description, follow-up date and type, or
     * null when there are none. Unlike getVisits, the name, contact and Date fields stay unset
     * here.
     */
    public ArrayList<SuggestActions> getSuggestions(String user_id) {
        ArrayList<SuggestActions> visits = null;
        String query = "select a.row_id, a.user_id,a.description, a.followup_date,a.type from tbl_suggest a where user_id=?"
                + " and followed = 0;";
        Log.v("MotherCare", "Getting test data from tbl_suggest");
        Cursor mCursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(user_id)});
        if (mCursor.moveToFirst()) {
            visits = new ArrayList<>();
            do {
                SuggestActions visit = new SuggestActions();
                try {
                    visit.setRow_id(mCursor.getString(mCursor.getColumnIndex("row_id")));
                    visit.setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
                    visit.setFollowup_date(mCursor.getString(mCursor.getColumnIndex("followup_date")));
                    visit.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                visits.add(visit);
            } while (mCursor.moveToNext());
        }
        return visits;
    }

    /**
     * When isOnline is true, a delete on tbl_suggest filtered by tracker_id runs first. The rest
     * matches the one-argument getSuggestions, including the null result when there are no rows.
     */
    public ArrayList<SuggestActions> getSuggestions(String user_id, boolean isOnline) {
        if (isOnline)
            getWritableDatabase().delete("tbl_suggest", "tracker_id=?", new String[]{""});
        ArrayList<SuggestActions> visits = null;
        String query = "select a.row_id, a.user_id,a.description, a.followup_date,a.type from tbl_suggest a where user_id=?"
                + " and followed = 0;";
        Log.v("MotherCare", "Getting test data from tbl_suggest");
        Cursor mCursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(user_id)});
        if (mCursor.moveToFirst()) {
            visits = new ArrayList<>();
            do {
                SuggestActions visit = new SuggestActions();
                try {
                    visit.setRow_id(mCursor.getString(mCursor.getColumnIndex("row_id")));
                    visit.setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
                    visit.setFollowup_date(mCursor.getString(mCursor.getColumnIndex("followup_date")));
                    visit.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                visits.add(visit);
            } while (mCursor.moveToNext());
        }
        return visits;
    }

    /**
     * Before each insert, rows for all users that have tracker_id 0 and are already flagged synced
     * are deleted. The new suggestion is then appended, with its synced flag, tracker id and
     * followed state taken from the object as given.
     */
    public void insertActions(SuggestActions act) {
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            String query = "delete from tbl_suggest where tracker_id=0 and synced_with_server=1";

            getWritableDatabase().execSQL(query);

        }
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            values.put("user_id", act.getUser_id());
            values.put("description", act.getDescription());
            values.put("followup_date", act.getFollowup_date());
            values.put("type", act.getType());
            values.put("tracker_id", act.getTracker_id());
            values.put("followed", act.getFollowed());
            values.put("followed_date", act.getFollowed_date());
            values.put("created_date", act.getCreated_date());
            values.put("synced_with_server", act.getSynced_with_server());

            getWritableDatabase().insert("tbl_suggest", null, values);
        }
    }

    /**
     * Marks the suggestion with this row_id as followed, stores the followed date and resets
     * synced_with_server to 0, so getTableData for tbl_suggest returns it again for sending. The
     * true value is stored as 1, which the followed = 0 filters in getVisits and getSuggestions
     * exclude.
     */
    public void updateActions(SuggestActions act) {
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            values.put("followed_date", act.getFollowed_date());
            values.put("followed", true);
            values.put("synced_with_server", 0);

            getWritableDatabase().update("tbl_suggest", values, "row_id = ?", new String[]{act.getRow_id()});
        }
    }

    /**
     * Joins all non-null values of one column into comma-separated text ending in 0. For example,
     * values 5 and 7 give 5,7,0, and an empty table gives just 0. The result has the shape of an
     * SQL IN list. Table and column names are joined into the query, so both must exist.
     */
    public String getPrimaryKeysInt(String TABLE_NAME, String COLOUMN) {
        String keys = "";
        String query = "select " + COLOUMN + " from " + TABLE_NAME
                + " where " + COLOUMN + " is not null;";

        Log.v("MotherCare", "Getting " + COLOUMN + " Data" + " from "
                + TABLE_NAME);
        Cursor mCursor = getWritableDatabase().rawQuery(query,
                null);
        if (mCursor.moveToFirst()) {
            do {
                try {
                    String temp = mCursor.getString(mCursor
                            .getColumnIndex(COLOUMN));
                    keys = keys + temp + ",";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (mCursor.moveToNext());
            if (keys.length() > 1)
                keys.substring(0, keys.length() - 1);
        }
        // the trailing comma is kept and closed by the "0" entry
        keys += "0";
        return keys;
    }

    /**
     * Quoted variant of getPrimaryKeysInt: each value is wrapped in single quotes and the list
     * ends in '0'. For example, values a and b give 'a','b','0', and no rows give '0' alone.
     */
    public String getPrimaryKeysString(String TABLE_NAME, String COLOUMN) {
        String keys = "";
        String query = "select " + COLOUMN + " from " + TABLE_NAME
                + " where " + COLOUMN + " is not null;";

        Log.v("MotherCare", "Getting " + COLOUMN + " Data" + " from "
                + TABLE_NAME);
        Cursor mCursor = getWritableDatabase().rawQuery(query,
                null);
        if (mCursor.moveToFirst()) {
            do {
                try {
                    String temp = mCursor.getString(mCursor
                            .getColumnIndex(COLOUMN));
                    keys = keys + "'" + temp + "',";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (mCursor.moveToNext());
        }
        keys += "'0'";
        return keys;
    }

    /**
     * Appends one test result row. The logged value is the new row id, or -1 when SQLite rejected
     * the row.
     */
    public void insertPatientTest(PatientTests Test) {
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            values.put("tracker_id", Test.getTracker_id());
            values.put("user_id", Test.getUser_id());
            values.put("type", Test.getType());
            values.put("test_values", Test.getValues());
            values.put("synced_with_server",
                    Test.getSynced_with_server());
            values.put("created_date", Test.getCreated_date());
            long i = getWritableDatabase().insert(
                    "tbl_patient_tests", null, values);
            Log.i("~~~~~Patient test", "" + i);
        }
    }

    /**
     * Returns the newest test of the given type for the user, or null when none exists.
     * created_date is ordered after a CAST to REAL, so it must hold numeric text to sort by time.
     * SQLite casts text without a leading number to 0, which puts such rows last in this
     * descending order.
     */
    public PatientTests getLastTestValues(String user_id, int type) {

        PatientTests obj = null;
        String query = "select * from tbl_patient_tests where " +
                "user_id =? and type =" + type + " order by cast(created_date as real) desc LIMIT 1";
        Log.v("MotherCare", "Getting Last Data from tbl_patient_tests");
        Cursor mCursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(user_id)});
        if (mCursor.moveToFirst()) {
            obj = new PatientTests();
            obj.setUser_id(user_id);
            obj.setCreated_date(mCursor.getString(mCursor.getColumnIndex("created_date")));
            obj.setValues(mCursor.getString(mCursor.getColumnIndex("test_values")));
            obj.setType(type);
        }
        return obj;

    }

    /**
     * Returns every test of one type for the user, newest first by numeric created_date, or null
     * when none exist.
     */
    public ArrayList<PatientTests> getAllPatientTestValuesSymptoms(String user_id, int type) {
        ArrayList<PatientTests> tests = null;
        String query = "select * from tbl_patient_tests where "
                + "user_id =?" +
                " and "
                + "type='" + type + "' order by cast(created_date as real) desc";
        Log.v("MotherCare", "Getting Last Data from tbl_patient_tests");
        Cursor mCursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(user_id)});

        if (mCursor.moveToFirst()) {
            tests = new ArrayList<>();
            do {
                PatientTests obj = new PatientTests();
                obj.setUser_id(user_id);
                obj.setCreated_date(mCursor.getString(mCursor.getColumnIndex("created_date")));
                obj.setValues(mCursor.getString(mCursor.getColumnIndex("test_values")));
                obj.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
                tests.add(obj);
            } while (mCursor.moveToNext());
        }
        return tests;
    }

    /**
     * Returns all tests of every type for the user, newest first, or null when there are none.
     * Each item keeps its own type from the row.
     */
    public ArrayList<PatientTests> getAllPatientTestValues(String user_id) {
        ArrayList<PatientTests> tests = null;
        String query = "select * from tbl_patient_tests where "
                + "user_id =?" +
                " order by cast(created_date as real) desc";
        Log.v("MotherCare", "Getting Last Data from tbl_patient_tests");
        Cursor mCursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(user_id)});

        if (mCursor.moveToFirst()) {
            tests = new ArrayList<>();
            do {
                PatientTests obj = new PatientTests();
                obj.setUser_id(user_id);
                obj.setCreated_date(mCursor.getString(mCursor.getColumnIndex("created_date")));
                obj.setValues(mCursor.getString(mCursor.getColumnIndex("test_values")));
                obj.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
                tests.add(obj);
            } while (mCursor.moveToNext());
        }
        return tests;
    }

    /**
     * Delegates with type fixed at 10; the two-argument form runs the query.
     */
    public ArrayList<PatientTests> getAllPatientReports(String user_id) {
        return getAllPatientReports(user_id, 10);
    }

    /**
     * Runs the same query as getAllPatientTestValuesSymptoms with the type chosen by the caller,
     * and returns null when no rows match.
     */
    public ArrayList<PatientTests> getAllPatientReports(String user_id, int type) {

        ArrayList<PatientTests> tests = null;
        String query = "select * from tbl_patient_tests where "
                + "user_id =?" +
                " and "
                + "type='" + type + "' order by cast(created_date as real) desc";
        Log.v("MotherCare", "Getting Last Data from tbl_patient_tests");
        Cursor mCursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(user_id)});

        if (mCursor.moveToFirst()) {
            tests = new ArrayList<>();
            do {
                PatientTests obj = new PatientTests();
                obj.setUser_id(user_id);
                obj.setCreated_date(mCursor.getString(mCursor.getColumnIndex("created_date")));
                obj.setValues(mCursor.getString(mCursor.getColumnIndex("test_values")));
                obj.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
                tests.add(obj);
            } while (mCursor.moveToNext());
        }
        return tests;
    }

    /**
     * Returns the tests of one type oldest first as an n by 2 array, with the value in column 0
     * and created_date in column 1. For example, three stored tests give a 3 by 2 array. Returns
     * null, not an empty array, when nothing matches.
     */
    public String[][] getPatientTestValuesForGraph(String user_id, int type) {
        String[][] tests = null;
        String query = "select * from tbl_patient_tests where "
                + "user_id =?" +
                " and "
                + "type=" + type + " order by cast(created_date as real)";
        Log.v("MotherCare", "Getting Last Data from tbl_patient_tests");
        Cursor mCursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(user_id)});
        if (mCursor.moveToFirst()) {
            int i = 0;
            tests = new String[mCursor.getCount()][2];
            do {
                tests[i][1] = mCursor.getString(mCursor.getColumnIndex("created_date"));
                tests[i][0] = mCursor.getString(mCursor.getColumnIndex("test_values"));
                i++;
            } while (mCursor.moveToNext());
        }
        return tests;
    }

    /**
     * Overwrites the patient's profile columns with every value from the User, including nulls,
     * unlike updateUserInfo, which skips blanks. It then copies the child age list, sex list and
     * pregnancy interval into the primary information row. Both tables receive the same
     * synced_with_server value.
     */
    public void updatePatient(User user) {

        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            values.put("first_name", user.getFirst_name());
            values.put("middle_name", user.getMiddleName());
            values.put("surname", user.getSurname());
            values.put("image", user.getImage_url());
            values.put("husband_number", user.getHusband_number());
            values.put("email", user.geteMailID());
            values.put("address", user.getAddress());
            values.put("town_area", user.getTown_area());
            values.put("state", user.getState());
            values.put("district", user.getDistrict());
            values.put("pin_code", user.getPin_number());
            values.put("date_of_birth", user.getDate_of_birth());
            values.put("age", user.getAge());
            values.put("drinking", user.isDrinking());
            values.put("smoking", user.isSmoking());
            values.put("education", user.getEducation());
            values.put("eating", user.getEating());
            values.put("synced_with_server", user.getSynced_with_server());

            long result = getWritableDatabase().update("tbl_register_user", values, "user_id = ?", new String[]{user.getUser_id()});
            if (result != -1) {
                values.clear();
                values.put("age_list", user.getStr_pi_child_age_list());
                values.put("sex_list", user.getStr_pi_sex_list());
                values.put("interval", user.getInt_pi_2pregnency_interval());
                values.put("synced_with_server", user.getSynced_with_server());
                getWritableDatabase().update("tbl_primary_information", values, "user_id =?", new String[]{user.getUser_id()});
            }
        }
    }

    /**
     * Writes the new password to the admin row whose username matches and to the patient row whose
     * login_name matches. A name found in both tables changes both rows, and a name found in
     * neither changes nothing without raising an error.
     */
    public void updatePassword(String user_name, String old_password,
                               String password) {
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            values.put("password", password);
            getWritableDatabase().update("tbl_admin_users", values,
                    "username = ?", new String[]{user_name});
            getWritableDatabase().update("tbl_register_user", values, "login_name = ?", new String[]{user_name});

        }
    }

    /**
     * Appends one outcome row. getTableUpdateData filters on BIID, and
     * updateSynchronizedRowOutcome and deleteOldOutcome key on row_id with user_id. The logged
     * value is the new row id, or -1 when SQLite rejected the row.
     */
    public void insertOutCome(OutCome out) {
        if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
            ContentValues values = new ContentValues();
            values.put("pregnancy_id", out.getPregnancy_id());

            values.put("user_id", out.getUser_id());

            values.put("birth_type", out.getBirth_type());

            values.put("date_of_delivery", out.getDate_of_delivery());

            values.put("place_of_delivery", out.getPlace_of_delivery());
            values.put("type_of_delivery", out.getType_of_delivery());
            values.put("complications", out.getComplications());
            values.put("weight", out.getWeight());
            values.put("sex", out.getSex());
            values.put("BIID", out.getBIID());
            values.put("created_by", out.getCreated_by());
            values.put("synced_with_server", out.getSynced_with_server());
            values.put("created_date", out.getCreated_date());

            long i = getWritableDatabase().insert("tbl_outcome", null, values);
            Log.i("~~~~~Outcome ", "Data operation result" + i);

        }
    }

}
