/*
 * Shows a home page list of news items fetched from the app server, with a feed ad spliced in, a
 * pull-to-refresh gesture and a settings button. onCreateView wires the views and starts loadNews.
 * A successful response refills newsList, installs a fresh NewsAdapter over it, then requests a
 * feed ad whose callback inserts into that same list. newsList is the one data source shared by
 * the server callback, the ad callback and the item click handler. adNative is created before the
 * first loadNews because loadFeedAd relies on it.
 */
package com.drasalin.safetyme.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.drasalin.safetyme.R;
import com.drasalin.safetyme.about.AboutActivity;
import com.drasalin.safetyme.base.AppConstants;
import com.drasalin.safetyme.entity.HomePageResult;
import com.drasalin.safetyme.entity.NewsInfo;
import com.drasalin.safetyme.main.WebActivity;
import com.drasalin.safetyme.main.adapter.NewsAdapter;
import com.drasalin.safetyme.net.OkHttpManager;
import com.drasalin.safetyme.net.api.ServerUrls;
import com.drasalin.safetyme.net.callback.ResultCallback;
import com.drasalin.safetyme.util.Logger;
import com.drasalin.safetyme.view.TitleView;
import com.drasalin.safetyme.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends Fragment {

    private Activity activity;
    protected View rootView;
    private final String tag = "HomePageFragment";
    private WaitDialog loadingDialog;
    private TitleView titleView;
    private PullRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Backing list for the adapter; server results and wrapped ads both live here, in display
     * order.
     */
    private List<NewsInfo> newsList = new ArrayList<>();
    /**
     * Rebuilt on each successful load and set to null by a refresh; the ad callback checks it
     * before notifying.
     */
    private NewsAdapter newsAdapter;


    /**
     * Builds the request URL by appending the method query to the server base URL and passes the
     * loading dialog to the request. Both callbacks stop the refresh spinner, but only the success
     * path goes on to load an ad, so a failed request shows no ad.
     */
    private void loadNews() {
        String url = ServerUrls.appUrl + "?method=getAppAdvisory";

        OkHttpManager.getInstance().getRequest(url, HomePageResult.class, loadingDialog, new ResultCallback<HomePageResult>() {
            @Override
            public void OnError(Exception exception) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnSuccess(HomePageResult object) {
                refreshLayout.setRefreshing(false);
                newsList.clear();
                // Status "0" is the only one whose result is used; any other status leaves the
                // list empty after the clear above, and the toast is shown.
                if ("0".equals(object.getSTATUS())) {
                    newsList.addAll(object.getResult());
                } else {
                    Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
                }
                // A new adapter either way: the list view must not keep an adapter whose list
                // changed without a notification.
                newsAdapter = new NewsAdapter(activity, newsList);
                listView.setAdapter(newsAdapter);

                // Requested after the adapter is set, so the ad is inserted into the list that
                // adapter displays.
                loadFeedAd();
            }


        });
    }

    private void initTitleBar() {
        titleView.setBackVisibility(View.GONE);
        titleView.setTitle("首页");
        // The right-hand settings icon opens the about screen.
        titleView.setRightListener(R.drawable.icon_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Created in onCreateView before the first loadNews, since loadFeedAd calls it.
     */
    private TTAdNative adNative;

    private void loadFeedAd() {

        // Asks for a single ad with a 640 by 320 size for both express view and image.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AppConstants.feedCodeId).
                setSupportDeepLink(true).
                        setExpressViewAcceptedSize(640, 320).
                        setImageAcceptedSize(640, 320).setAdCount(1).build();
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.i(tag, "onError" + code + "---" + message);

            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // Each ad is wrapped in a NewsInfo so the adapter can show it among the news
                // items. With five news items, the ad lands at position 2 and the last three news
                // items each move down one.
                if (list != null && !list.isEmpty()) {
                    int index = newsList.size();
                    for (TTFeedAd ad : list) {
                        NewsInfo info = new NewsInfo();
                        ad.setActivityForDownloadApp(activity);
                        info.setAd(ad);
                        // insert the ad as the third item, or at the end of a shorter list
                        newsList.add(Math.min(2, newsList.size()), info);
                    }

                    // The adapter is null while a refresh is still pending, so the ad sits in
                    // newsList and shows only once that load sets an adapter.
                    if (newsAdapter != null) {
                        newsAdapter.notifyDataSetChanged();
                    }


                } else {
                    Logger.i(tag, "isEmpty");

                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is an Activity; any other Context fails this cast.
        this.activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, but the lookups, listeners and load
        // below run again on every call.
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(
                    R.layout.fragment_homepage, container, false);
        }

        adNative = TTAdSdk.getAdManager().createAdNative(activity);

        loadingDialog = new WaitDialog(activity, R.style.CustomDialog);
        loadingDialog.setMessage("正在加载...");

        titleView = rootView.findViewById(R.id.titleview);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        listView = rootView.findViewById(R.id.listview);

        // The position counts ad entries too, so it is used on newsList as is.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", newsList.get(position).getLink_url());
                startActivity(intent);
            }
        });

        refreshLayout.setRefreshStyle(0);
        
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.i(tag, "刷新");
                // Dropping the reference means an ad arriving before the new data is loaded does
                // not trigger a notify; a fresh adapter is created when the server answers.
                newsAdapter = null;
                loadNews();
            }
        });

        initTitleBar();

        // First load for this view; it clears and refills newsList each time the view is created.
        loadNews();
        return rootView;
    }


    /**
     * Adds nothing to the default teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
