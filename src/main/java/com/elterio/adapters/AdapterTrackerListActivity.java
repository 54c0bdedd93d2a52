/*
 * Binds each SuggestActions item to a tracker_list_item row showing its name, a type label,
 * description, creation date, a Base64-decoded photo and a checkbox. For types 2 and 4 the
 * follow-up date is appended to the label. Ticking the checkbox writes the state back into the
 * bound item and sends a broadcast with a fixed action. The adapter keeps a reference to the
 * caller's list rather than a copy, so bind and count always read its current contents.
 */
package com.elterio.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elterio.activities.R;
import com.elterio.objects.SuggestActions;
import com.elterio.utils.RoundedImageView;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that displays a list of {@link SuggestActions} tracker items.
 */
public class AdapterTrackerListActivity extends RecyclerView.Adapter<AdapterTrackerListActivity.ViewHolder> {

    /**
     * Stored by reference as passed in, so the adapter and its owner share this list.
     */
    private final ArrayList<SuggestActions> mValues;

    public AdapterTrackerListActivity(ArrayList<SuggestActions> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tracker_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mView.setTag(position);
        holder.mItem = mValues.get(position);
        holder.txtUserName.setText(mValues.get(position).getName());
        // For example, type 4 gives "Visit on : " followed by the item's follow-up date, while
        // type 3 gives "Referral" with nothing appended.
        String type = getTrackerType(mValues.get(position).getType());

        if(mValues.get(position).getType() == 2 || mValues.get(position).getType() == 4)
            type =type + mValues.get(position).getFollowup_date();

        holder.txtTitle.setText(type);
        holder.txtDescription.setText(mValues.get(position).getDescription());
        String createdDate = mValues.get(position).getCreated_date();
        holder.checkDone.setTag(position);
        holder.txtCreatedDate.setText("Created on : "+ createdDate);
        // If the decoded bytes are not an image, decodeByteArray returns
        // null and the image view is cleared.
        byte[] bitmapdata = Base64.decode(mValues.get(position).getImage(), Base64.DEFAULT);
        Bitmap b = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
        holder.photoImage.setImageBitmap(b);
        // This can fire the checkbox listener when a recycled row's state differs, which sends the
        // broadcast again. mItem is assigned earlier in this method so that listener writes to the
        // right item.
        holder.checkDone.setChecked(mValues.get(position).isSelected());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's child views once per inflated row, while mItem changes on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final RoundedImageView photoImage;
        public final TextView txtUserName;;
        public final TextView txtTitle;
        public final TextView txtDescription;
        public final TextView txtVisitDate;
        public final TextView txtCreatedDate;
        public final CheckBox checkDone;

        /**
         * The item currently bound to this row, which the checkbox listener reads and updates.
         */
        public SuggestActions mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            photoImage = (RoundedImageView) view.findViewById(R.id.photoImage);
            txtUserName = (TextView) view.findViewById(R.id.txtUserName);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            txtVisitDate = (TextView) view.findViewById(R.id.txtVisitDate);
            txtCreatedDate = (TextView) view.findViewById(R.id.txtCreatedDate);
            checkDone = (CheckBox) view.findViewById(R.id.checkDone);
            checkDone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mItem.setSelected(isChecked);
                    // The broadcast carries no extras, so receivers must read the selection state
                    // from the items themselves.
                    Intent i = new Intent();
                    i.setAction("com.ElteRio.ACTION_TRACKER_LIST_ITEM_CHECKED");
                    buttonView.getContext().sendBroadcast(i);
                }
            });
        }

    }

    /**
     * Maps codes 1 to 4 to labels, and any other value, including 0 or a negative one, to
     * "Suggestion". Labels 2 and 4 end in ": " because a date is appended to them.
     */
    private String getTrackerType(int type)
    {
        return type == 1 ? "Recommendation": type == 2? "Immunization due Before : "
                :type == 3 ? "Referral" : type == 4 ? "Visit on : "
                :"Suggestion";

    }
}
