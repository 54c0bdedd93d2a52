/*
 * Sends the registration fields to CallSoap.Call on a background thread and stores the reply, or
 * the exception's text, in RegistrationActivity.rslt. Every public field is read once inside run,
 * so all of them must be set before start(). A failure is told apart from a reply only by the
 * stored string's content.
 */
package com.elterio.classes;

import com.elterio.activities.RegistrationActivity;

public  class  Caller extends Thread
{
	public CallSoap cs;
	public  String  first_name;
	public  String  surname;
	public  String  middle_name;
	public  String  user_name;
	public  String  password;
	public String adhar_id;
	public String date_of_birth;
	public String age ;
	public String doctor_id;
	public String midwifeID;
	public String address;
	public String town;
	public String district;
	public String state ;
	public String country ;
	public String pin_number ;
	public String  contact_number;
	public String alt_cont_num ;
	public String image;
	public String doctor_name ;
	public String doctor_number ;
	public String  user_id;
	public String  created_date;
	
	public  void run()
	{
		try
		{						
			cs=new CallSoap();			
			// Arguments are passed in Call's parameter order, not in field declaration order, so
			// reordering either breaks the mapping.
			String response=cs.Call(first_name, middle_name, surname, adhar_id, address,
					contact_number, alt_cont_num, user_name, password, date_of_birth, age, 
					doctor_id, town, state, district, image, doctor_name, doctor_number, country,
					pin_number, user_id, midwifeID,created_date);
			RegistrationActivity.rslt=response;
		}	
		catch(Exception e)
		{			
			RegistrationActivity.rslt=e.toString();	
		}
	}
}
