/*
 * Feeds a ListView from a list of NewsInfo entries. getItemViewType sorts each entry into one of
 * two row kinds: an entry with a non-null getAd() becomes an ad row that shows only the ad's
 * title, and every other entry becomes a news row. getView inflates the matching layout when there
 * is no recycled view and then fills the text fields. News rows also load their picture through
 * Glide.
 */
package com.drasalin.safetyme.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drasalin.safetyme.R;
import com.drasalin.safetyme.entity.NewsInfo;

import java.util.List;

/**
 * Rows of the home page: a news item (title, publish time, picture) or, for an entry holding an
 * ad, an ad row.
 */
public class NewsAdapter extends BaseAdapter {

    private static final int TYPE_NEWS = 0;
    private static final int TYPE_AD = 1;

    private final Activity activity;
    private final List<NewsInfo> newsList;

    public NewsAdapter(Activity activity, List<NewsInfo> newsList) {
        this.activity = activity;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types give the ListView separate recycling pools, so a convertView passed to
        // getView always comes from the same layout as the row being drawn.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getView, which uses this same test to choose the layout and the fields
        // it fills.
        return newsList.get(position).getAd() != null ? TYPE_AD : TYPE_NEWS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsInfo info = newsList.get(position);
        // Both layouts use R.id.title_tv, but the ad branch returns early and never touches
        // time_tv or pic_iv.
        if (getItemViewType(position) == TYPE_AD) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_news_ad, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.title_tv)).setText(info.getAd().getTitle());
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_news, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title_tv)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.time_tv)).setText(info.getPublish_time());
        // A null picture path becomes "", which fails to load and shows news_default, the same
        // drawable used while loading. Glide also replaces any earlier request on a recycled
        // ImageView, so an old picture cannot land in a reused row.
        Glide.with(activity)
                .load(info.getPic_path() == null ? "" : info.getPic_path())
                .placeholder(R.drawable.news_default)
                .error(R.drawable.news_default)
                .into((ImageView) convertView.findViewById(R.id.pic_iv));
        return convertView;
    }
}
