/*
 * onCreateView reads the user id and type back from the arguments and inflates the list view. Each
 * onResume then loads the active chat contacts for that id and type from the local database into
 * an AdapterContactList. The inner AdapterChatList, with the ViewHolder it fills, is a separate
 * BaseAdapter over a plain row count; it inflates item_chat_contact rows without binding data to
 * them.
 */
package com.elterio.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elterio.adapters.AdapterContactList;
import com.elterio.objects.Contacts;
import com.elterio.utils.RoundedImageView;

import java.util.ArrayList;

/**
 * Shows the active chat contacts for the user id and type given to the constructor. They are
 * kept as arguments, so the fragment the system makes again (e.g. after a rotation) has them.
 */
public class FragmentChats extends Fragment {
    private String mUserId;
    private String mUserType;
    private Context mContext;
    private EditText edtSearch;
    private ListView listView;
    private ArrayList<Contacts> list;

    /**
     * The system calls this empty constructor when it recreates the fragment, and the fields are
     * then filled from the saved arguments.
     */
    public FragmentChats() {
    }

    /**
     * The context parameter is not stored; onCreateView takes the activity as the context instead.
     */
    public FragmentChats(String userId, String userType, Context context) {
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putString("user_type", userType);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getArguments() holds these keys only when the fragment came from the three-argument
        // constructor or had the same arguments set elsewhere.
        mUserId = getArguments().getString("user_id");
        mUserType = getArguments().getString("user_type");
        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView);

        return rootView;
    }

    private void setviews() {

        // Reloading on every resume picks up contacts added while the fragment was hidden. With a
        // null or empty result no adapter is set, so a list shown earlier stays on screen.
        list = MyApplication.getApplication().getDatabaseHelper().getAllActiveChatContacts(mUserId, mUserType);
        if (list != null && list.size() > 0) {
            AdapterContactList adapter = new AdapterContactList(mContext, mUserId, mUserType, list);
            listView.setAdapter(adapter);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        setviews();
    }

    public class AdapterChatList extends BaseAdapter {

        String user_type;
        String user_id;

        int size;
        boolean checkItemFlag = false;
        private Context mContext;

        /**
         * users is taken as the row count; getItem and getItemId both return the position itself.
         */
        public AdapterChatList(Context paramContext, int users) {
            this.mContext = paramContext;
            size = users;
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A newly inflated row gets a ViewHolder tag, and txt11 and txt22 are made visible
            // once; a recycled row is returned as it is.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_chat_contact, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.parentLayout = (LinearLayout) convertView
                        .findViewById(R.id.parentLayout);
                viewHolder.photoImage = (RoundedImageView) convertView
                        .findViewById(R.id.photoImage);
                viewHolder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
                viewHolder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
                viewHolder.txt11 = (TextView) convertView.findViewById(R.id.txt11);
                viewHolder.txt22 = (TextView) convertView.findViewById(R.id.txt22);

                viewHolder.txt11.setVisibility(View.VISIBLE);
                viewHolder.txt22.setVisibility(View.VISIBLE);

                convertView.setTag(viewHolder);

            } else {
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }

    }

    /**
     * Static, so it holds only a row's views and has no link to a fragment instance.
     */
    static class ViewHolder {
        LinearLayout parentLayout;
        RoundedImageView photoImage;
        TextView txt1;
        TextView txt2;
        TextView txt11;
        TextView txt22;
    }

}
