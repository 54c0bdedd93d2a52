/*
 * Builds the SQL text of two AFTER INSERT triggers: a new row in tbl_primary_information marks the
 * same user valid in tbl_register_user, and a new row in tbl_outcome sets that user's outcome flag
 * in tbl_primary_information.
 */
package com.elterio.objects;

public class Patient {
	public static final String MarkTrigger="trg_isvalid_primaryinfo";
	public static final String OutComeTrigger="trg_mark_outcome";
	

	
	public static String getMarkValidTriger() {
		
		return "CREATE TRIGGER "+MarkTrigger+
		" AFTER INSERT \nON "+PrimaryInformation.TABLE_NAME+"\n"+
		"BEGIN\n"+
		"   update tbl_register_user set isvalid=1  where user_id = new.user_id;\n"+
		"END";
	}
	public static String getMarkOutComeTriger() {
		return "CREATE TRIGGER "+OutComeTrigger+
		" AFTER INSERT \nON tbl_outcome\n"+
		"BEGIN\n"+
		"   update "+PrimaryInformation.TABLE_NAME+" set outcome=1  where user_id = new.user_id;\n"+
		"END";
		
	}
	

}
