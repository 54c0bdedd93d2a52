/*
 * Fetches child info for patient_code through CallSoap on a separate thread and leaves the reply,
 * or the exception text, in a static field of PregnancyDetailsActivity.
 */
package com.elterio.classes;

import com.elterio.activities.PregnancyDetailsActivity;

public class ChildInfoCaller  extends Thread
{
	public CallSoap cs;
	public  String  patient_code;

	public  void run()
	{
		try
		{						
			cs=new CallSoap();
			String response=cs.GetPIChildInfo(patient_code);
		
			PregnancyDetailsActivity.get_pi_child_Info_rslt=response;			
		}		
		catch(Exception e)
		{
			PregnancyDetailsActivity.get_pi_child_Info_rslt=e.toString();
		}
	}
}
