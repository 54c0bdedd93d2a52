/*
 * Runs one saveKickCount call on a background thread using the public fields set before start. It
 * stores the reply, or the exception text on failure, in KickCountActivity.kick_count_rslt.
 */
package com.elterio.classes;

import com.elterio.activities.KickCountActivity;

public class KickCountCaller  extends Thread {

    public String patient_code;
    public int preganancy_id;
    public String kick_count;
    public String created_date;
    public CallSoap cs;

    @Override
    public void run()
    {
        try
        {
            cs = new CallSoap();
            String rsl = cs.saveKickCount(patient_code,preganancy_id,kick_count,created_date);

            KickCountActivity.kick_count_rslt = rsl;

        }
        catch(Exception ex)
        {
            KickCountActivity.kick_count_rslt = ex.toString();
        }

    }

}
