/*
 * Runs the SOAP authentication call on its own thread using username and passward assigned before
 * start(). It stores the response, or the exception text, in static result fields of two
 * activities.
 */
package com.elterio.classes;

import com.elterio.activities.LoginActivity;
import com.elterio.activities.PaatientRegistrationActivity;

public class AuthenticateUserCaller extends Thread
{
	public CallSoap cs;
	public String passward;
	public String username;
	
	public  void run()
	{
		try
		{						
			cs=new CallSoap();
			String response=cs.AuthenticateCall(username,passward);
			LoginActivity.authenticate_rslt=response;
			PaatientRegistrationActivity.authenticate_rslt=response;
		}		
		catch(Exception e)
		{
			LoginActivity.authenticate_rslt=e.toString();
			PaatientRegistrationActivity.authenticate_rslt=e.toString();
		}
	}
}
