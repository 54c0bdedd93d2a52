/*
 * Shows each recording path as a row labelled with its file name, plus a checkbox whose state
 * lives in selectedList rather than in the recycled views. Checking or unchecking adds or removes
 * that row's path and reports the new selection count to the listener. Tapping the name reports
 * the path itself. Rows at a position above the highest one animated so far slide in from the
 * right, and getSelectedList exposes the live selection.
 */
package com.elterio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elterio.activities.R;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that displays recording file paths, tracks the selected ones
 * and reports clicks and selection changes to the given {@link OnClickEventListener}.
 */
public class RecordingRecyclerViewAdapter extends RecyclerView.Adapter<RecordingRecyclerViewAdapter.ViewHolder> {

    private final ArrayList<String> mValues;
    private OnClickEventListener listner;
    /**
     * Selection is keyed by path string, so equal paths in mValues share one selected state.
     */
    private ArrayList<String> selectedList;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;
    private final Context mContext;

    public RecordingRecyclerViewAdapter(Context _context, ArrayList<String> items, OnClickEventListener _listner) {
        mValues = items;
        listner = _listner;
        selectedList = new ArrayList<String>();
        mContext = _context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fhr_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mView.setTag(position);
        holder.path=mValues.get(position);
        // "dir/rec1.wav" shows as "rec1.wav", and a path with no '/' gives index -1 + 1 = 0, so
        // the whole string is shown.
        holder.txtFhrName.setText(holder.path.substring(holder.path.lastIndexOf('/')+1));
        // Unselected rows are drawn at half alpha and selected rows at full alpha. The checkbox is
        // set straight to the row's state: its listener already sees the new path, so unchecking
        // a recycled checked box first would drop a selected row from the selection.
        boolean selected = selectedList.contains(mValues.get(position));
        holder.txtFhrName.setAlpha(selected ? 1f : .5f);
        holder.ckhBoxSelected.setChecked(selected);
        // lastPosition only grows, so rows scrolled back into view are not animated again.
        setAnimation(holder.itemView,position);

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView txtFhrName;
        public final CheckBox ckhBoxSelected;
        public String path;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtFhrName = (TextView) view.findViewById(R.id.recName);
            ckhBoxSelected = (CheckBox) view.findViewById(R.id.ckhBoxSelected);
            txtFhrName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, clicks and selection changes only update local state.
                    if (listner != null) {
                        listner.OnFhrItemClick(path);
                    }
                }
            });
            ckhBoxSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        txtFhrName.setAlpha(1f);
                        // The contains check keeps each path in the list at most once.
                        if (!selectedList.contains(path))
                            selectedList.add(path);
                    } else {
                        txtFhrName.setAlpha(.5f);
                        if (selectedList.contains(path))
                            selectedList.remove(path);
                    }
                    if (listner != null) {
                        // Reports the number of selected paths after this change; this also runs
                        // during binding when a recycled box changes state.
                        listner.OnFrrItemsSelected(selectedList.size());
                    }
                }
            });
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Returns the live list, not a copy, so the caller's edits change which rows bind as selected.
     */
    public ArrayList<String> getSelectedList() {
        return selectedList;
    }

    public interface OnClickEventListener {
        void OnFhrItemClick(String item);

        void OnFrrItemsSelected(int totalItems);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            android.view.animation.Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
