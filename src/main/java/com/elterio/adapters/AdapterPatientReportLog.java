/*
 * Shows a patient's report images, one per row, with the time each was logged. Each entry's values
 * hold a Base64-encoded image. It is decoded and shown only when the entry's type equals the type
 * given at construction; other entries get an empty row. Views are recycled through a ViewHolder.
 */
package com.elterio.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elterio.activities.R;
import com.elterio.objects.PatientTests;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterPatientReportLog extends BaseAdapter {

	private Context mContext;
	private ArrayList<PatientTests> mTests;
	/**
	 * Only entries of this type are drawn; the caller chooses it.
	 */
	private int mType;

	public AdapterPatientReportLog(Context context,
			ArrayList<PatientTests> tests, int type) {
		this.mContext = context;
		this.mTests = tests;
		this.mType = type;
	}

	@Override
	public int getCount() {
		return mTests.size();
	}

	@Override
	public Object getItem(int position) {
		return mTests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_report_log, null);

			viewHolder = new ViewHolder();

			viewHolder.parentLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_parentLayout);

			viewHolder.ivReport = (ImageView) convertView
					.findViewById(R.id.ivReport);
			viewHolder.txtDate = (TextView) convertView
					.findViewById(R.id.txtDateTime);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SimpleDateFormat sdf = new SimpleDateFormat("MMM d h:m a");
		// Parsed before the type check, so every entry, shown or not, needs a numeric
		// created_date.
		Date date = new Date(Long.parseLong(mTests.get(position)
				.getCreated_date()));
		int typ = mTests.get(position).getType();
		// Entries of other types still produce a row, with no image and no date.
		if (typ == mType) {
			String val = mTests.get(position).getValues();
			// Invalid Base64 throws IllegalArgumentException. Bytes that are not an image yield a
			// null bitmap, which leaves the view empty.
			byte[] bitmapdata = Base64.decode(val, Base64.DEFAULT);
			Bitmap image = BitmapFactory.decodeByteArray(bitmapdata, 0,
					bitmapdata.length);
			viewHolder.ivReport.setImageBitmap(image);
			viewHolder.txtDate.setText(sdf.format(date));
		} else {
			// Cleared explicitly so a recycled row does not keep the previous entry's image and
			// time.
			viewHolder.ivReport.setImageBitmap(null);
			viewHolder.txtDate.setText("");
		}

		return convertView;
	}

	static class ViewHolder {
		RelativeLayout parentLayout;
		ImageView ivReport;
		TextView txtDate;
	}
}
