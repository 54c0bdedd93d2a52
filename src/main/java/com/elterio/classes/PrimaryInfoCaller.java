/*
 * Sends one pregnancy's primary information to the server on a background thread. The caller sets
 * the public fields and then starts the thread, and run passes the fields to
 * CallSoap.primaryInfo_Call. The reply, or the exception text if the call throws, goes to
 * PregnancyDetailsActivity.primaryInfo_rslt, the thread's only output, so a reader should wait for
 * the thread to finish first.
 */
package com.elterio.classes;

import com.elterio.activities.PregnancyDetailsActivity;

public class PrimaryInfoCaller extends Thread {

    public String patient_code;
    public int preganancy_id;

    public int int_pi_gravidity;
    public int int_pi_parity;
    public int int_pi_abortion;


    public String str_pi_still_birth;
    public int int_pi_living_children;
    public String str_pi_previous_delivery_nature;
    public int int_pi_2pregnency_interval;

    public String str_pi_LMP;
    public String str_pi_EDD;
    public int int_pi_gestational_age;

    public String str_pi_any_illness;
    public String str_pi_date_of_first_checkup;


    public String str_pi_contraceptive_knowledge;
    public String str_pi_if_yes_ck;
    public String str_pi_contraceptive_use_frequency;

    public String str_pi_is_high_risk;
    public boolean bool_pi_is_first_pregnency;
    public String str_pi_child_age_list;
    public String str_pi_sex_list;
    public CallSoap cs;

    @Override
    public void run()
    {
        try
        {
            cs = new CallSoap();
            // The arguments are matched by position only, so several same-typed fields, such as
            // the int counts or the date strings, could be swapped in this list without any
            // compile error.
            String rsl = cs.primaryInfo_Call(patient_code, preganancy_id, int_pi_gravidity,
            int_pi_parity,
            int_pi_abortion,
            str_pi_still_birth,
            int_pi_living_children,
            str_pi_previous_delivery_nature,
            int_pi_2pregnency_interval,
            str_pi_LMP,
            str_pi_EDD,
            int_pi_gestational_age,
            str_pi_any_illness,
            str_pi_date_of_first_checkup,
            str_pi_contraceptive_knowledge,
            str_pi_if_yes_ck,
            str_pi_contraceptive_use_frequency,
            str_pi_is_high_risk,
            bool_pi_is_first_pregnency,
            str_pi_child_age_list,
            str_pi_sex_list);


            PregnancyDetailsActivity.primaryInfo_rslt = rsl;
        }
        catch(Exception ex)
        {
            // A failure lands in the same field as a success, as the exception's class name and
            // message, so the reader must tell the two apart by content.
            PregnancyDetailsActivity.primaryInfo_rslt = ex.toString();
        }

    }

}
