/*
 * Lists PatientTests records as rows that show only a formatted creation time, and opens
 * FhrRecorderActivity with a record's values when its row is tapped. getView reuses rows through a
 * ViewHolder stored in the view's tag. It fills the label from the record at that position and
 * binds a click listener that passes the same position to startFhrRecordActivity. The list given
 * to the constructor is therefore read on every bind and on every click.
 */
package com.elterio.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elterio.objects.PatientTests;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterFhrList extends BaseAdapter {

    String user_id;
    private Context mContext;
    private ArrayList<PatientTests> mTest;

    // Constructor
    public AdapterFhrList(Context c, ArrayList<PatientTests> usersList) {
        mContext = c;
        // Only the reference is stored, so later changes to the caller's list appear here once the
        // adapter is notified.
        mTest = usersList;

    }

    @Override
    public int getCount() {

        return mTest.size();
    }

    @Override
    public Object getItem(int position) {
        return mTest.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.contact, null);
            holder = new ViewHolder();

            holder.parentLayout = (RelativeLayout) convertView
                    .findViewById(R.id.contact_listView_parent);

            holder.photoImage = (ImageView) convertView
                    .findViewById(R.id.photoImage);

            holder.txtLabName = (TextView) convertView
                    .findViewById(R.id.txtLabName);
            holder.txtContactNo = (TextView) convertView
                    .findViewById(R.id.txtContactNo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MMM d h:m a");
        // created_date must hold epoch milliseconds as a decimal string. With the "MMM d h:m a"
        // pattern, minutes are not zero-padded, so 21:05 on the 3rd shows as the month name, then
        // "3 9:5 PM".
        Date d = new Date(Long.parseLong(mTest.get(position).getCreated_date()));
        holder.txtLabName.setText(sdf.format(d));


        // These are set on every bind, not only at inflation, so a recycled row ends up in the
        // same state as a freshly inflated one.
        holder.photoImage.setVisibility(View.GONE);
        holder.txtContactNo.setVisibility(View.GONE);
        holder.parentLayout.setBackgroundColor(Color.WHITE);
        // Each bind attaches a new listener with the current position, so a recycled row never
        // opens the record it showed before.
        final int pos = position;

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startFhrRecordActivity(mContext, pos);
            }
        });

        return convertView;
    }

    private void startFhrRecordActivity(Context context, int position) {
        Intent i = new Intent();
        i.setClass(context, FhrRecorderActivity.class);
        // The receiving activity gets the record's values string under the "fhrString" key.
        i.putExtra("fhrString", mTest.get(position).getValues());
        context.startActivity(i);

    }


    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {

        ImageView photoImage;
        RelativeLayout parentLayout;
        TextView txtLabName;
        TextView txtContactNo;
    }
}
