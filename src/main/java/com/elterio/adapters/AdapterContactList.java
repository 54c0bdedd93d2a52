/*
 * Lists chat contacts with name, number and a photo decoded from Base64, and opens
 * VoiceRecordActivity for the tapped contact. The adapter holds the signed-in user's id and type,
 * given at construction. It passes them as intent extras together with the contact's own id, type,
 * name and image, so the next screen gets both ends of the conversation. Rows are recycled through
 * a ViewHolder, and text, photo and click handler are reset on every bind.
 */
package com.elterio.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elterio.activities.R;
import com.elterio.activities.VoiceRecordActivity;
import com.elterio.objects.Contacts;
import com.elterio.utils.RippleView;
import com.elterio.utils.RoundedImageView;

import java.util.ArrayList;

public class AdapterContactList extends BaseAdapter {

	private Context mContext;
	private ArrayList<Contacts> mContacts;
	/**
	 * The sender's id and type, copied into every intent as from_user_id and from_user_type.
	 */
	String user_id,user_type;
	public AdapterContactList(Context context,String uid,String utp, ArrayList<Contacts> contacts){
		this.mContext = context;
		this.mContacts = contacts;
		this.user_id = uid;
		this.user_type = utp;
		
	}

	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;

		if (convertView == null) {
			// Inflated with a null root, so the layout params of the item layout's root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_chat_contact, null);

			viewHolder = new ViewHolder();
			viewHolder.parentLayout = (LinearLayout) convertView
					.findViewById(R.id.parentLayout);
			viewHolder.rvRipple = (RippleView) convertView.findViewById(R.id.rvRipple);

			viewHolder.photoImage = (RoundedImageView) convertView
					.findViewById(R.id.photoImage);

			viewHolder.txtLabName = (TextView) convertView
					.findViewById(R.id.txt1);
			viewHolder.txtContactNo = (TextView) convertView
					.findViewById(R.id.txt2);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txtLabName.setText(mContacts.get(pos).getName());
		viewHolder.txtContactNo.setText(mContacts.get(pos).getContact_no());

		// The image is a Base64 string. When it is null, the row shows the layout's placeholder,
		// also in a recycled row that showed another contact's photo.
		if (mContacts.get(pos).getImage() != null) {

			// A malformed Base64 string makes decode throw IllegalArgumentException. If the bytes
			// are not an image, decodeByteArray returns null and the image view is left empty.
			byte[] bitmapdata = Base64.decode(mContacts.get(pos).getImage(),
					Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0,
					bitmapdata.length);
			viewHolder.photoImage.setImageBitmap(bitmap);
		} else {
			viewHolder.photoImage.setImageResource(R.drawable.ic_launcher);
		}

		// Set on every bind rather than only at inflation, so every row ends up white whatever its
		// view showed before.
		viewHolder.parentLayout.setBackgroundColor(Color.WHITE);

		// A tap opens the screen for this row once; the ripple only shows it.
		viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startVoiceRecordActivity(mContext, pos);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Builds an explicit intent from the contact at the given position. The extra keys are plain
	 * strings, so a reader must use exactly these names.
	 */
	private void startVoiceRecordActivity(Context context, int position)
	{
		Intent intent = new Intent();
		intent.setClass(context, VoiceRecordActivity.class);
		intent.putExtra("to_user_id",  mContacts.get(position).getUser_id());
		intent.putExtra("to_user_type", mContacts.get(position).getUser_type());
		intent.putExtra("name", mContacts.get(position).getName());
		intent.putExtra("from_user_id", user_id);
		intent.putExtra("from_user_type", user_type);
		// dp carries the same Base64 photo string shown in the row, or null when the contact has
		// none.
		intent.putExtra("dp",  mContacts.get(position).getImage());

		
		context.startActivity(intent);
		
	}

	/**
	 * Cached row views, stored as the row view's tag.
	 */
	static class ViewHolder {
		LinearLayout parentLayout;
		RoundedImageView photoImage;
		TextView txtLabName, txtContactNo;
		RippleView rvRipple;
	}
}
