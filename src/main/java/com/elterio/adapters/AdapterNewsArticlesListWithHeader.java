package com.elterio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elterio.activities.R;
import com.elterio.objects.NewsArticles;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that shows the header article as a card at the top, then the
 * articles of the list. The header may also be an element of the list; it is shown only once, as
 * the card.
 */
public class AdapterNewsArticlesListWithHeader extends RecyclerView.Adapter<AdapterNewsArticlesListWithHeader.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public interface OnItemClickListener {
        void onItemClick(View view, NewsArticles obj, int position);
    }

    private final Context mContext;
    private final NewsArticles mHeader;
    /**
     * The list is kept by reference, so articles the caller adds show after a notify call.
     */
    private final List<NewsArticles> mValues;
    private OnItemClickListener mOnItemClickListener;

    public AdapterNewsArticlesListWithHeader(Context context, NewsArticles header, List<NewsArticles> items) {
        mContext = context;
        mHeader = header;
        mValues = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == TYPE_HEADER ? R.layout.item_news_header : R.layout.item_news_article, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NewsArticles obj = getArticle(position);
        holder.mItem = obj;
        holder.txtTitle.setText(obj.getTitle());
        holder.txtAuthor.setText(obj.getAuthor());
        holder.txtDate.setText(obj.getDate());
        if (holder.txtContent != null) {
            holder.txtContent.setText(obj.getContent());
        }
        // Picasso rejects an empty path; a null one just shows the placeholder.
        String image = TextUtils.isEmpty(obj.getImage()) ? null : obj.getImage();
        Picasso.with(mContext).load(image).placeholder(R.drawable.hourglass)
                .error(R.drawable.hourglass).into(holder.image);
    }

    /**
     * The header card, plus every article of the list but the header itself.
     */
    @Override
    public int getItemCount() {
        return 1 + mValues.size() - (mValues.indexOf(mHeader) >= 0 ? 1 : 0);
    }

    /**
     * Position 0 is the header; the others are the list's articles in order, the header left out.
     */
    private NewsArticles getArticle(int position) {
        if (position == 0) {
            return mHeader;
        }
        int index = position - 1;
        int headerIndex = mValues.indexOf(mHeader);
        if (headerIndex >= 0 && index >= headerIndex) {
            index++;
        }
        return mValues.get(index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView image;
        public final TextView txtTitle;
        public final TextView txtAuthor;
        public final TextView txtDate;
        /* Only the header card shows the text */
        public final TextView txtContent;

        public NewsArticles mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            image = (ImageView) view.findViewById(R.id.image);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtAuthor = (TextView) view.findViewById(R.id.txtAuthor);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtContent = (TextView) view.findViewById(R.id.txtContent);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, mItem, getAdapterPosition());
                    }
                }
            });
        }
    }
}
