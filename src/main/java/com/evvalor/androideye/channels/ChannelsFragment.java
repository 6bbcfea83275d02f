/*
 * Builds the channels screen: a fixed community section with three built-in channels, followed by
 * sections read from a JSON channel list. The list is loaded on an io thread in onViewCreated and
 * appended by bindChannels on the main thread. While the fragment is resumed, a timer asks the
 * adapter to rebind its rows so thumbnails past their cache time reload. The work is split into
 * two subscription groups by lifetime: the one-time load lasts until onDestroy, and the timer runs
 * only from onResume to onPause.
 */
package com.evvalor.androideye.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvalor.androideye.ActivityBars;
import com.evvalor.androideye.RxFunctions;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.assets.CloudAssetManager;
import com.evvalor.androideye.cloud.channels.Channel;
import com.evvalor.androideye.cloud.channels.ChannelList;
import com.evvalor.androideye.gallery.SectionSpanSizeLookup;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.transport.JacksonTypes;
import com.evvalor.utilities.CastUtils;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.util.async.Async;

public class ChannelsFragment extends Fragment {

    private ChannelAdapter adapter;
    private RecyclerView recyclerView;

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final CompositeSubscription refreshSubscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogger.logDebug(this, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channels, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.track(Events.ChannelsScreen.VIEWED);

        adapter = new ChannelAdapter(getActivity());
        recyclerView = (RecyclerView) ViewUtils2.findRequiredChild(view, R.id.channels_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Tablets get a three-column grid whose span sizes are set by SectionSpanSizeLookup from
        // the adapter; phones get a single vertical list.
        if (DeviceUtils.isTablet()) {
            int orientation = GridLayoutManager.VERTICAL;
            int columns = 3;
            boolean reverseLayout = false;
            GridLayoutManager manager = new GridLayoutManager(getActivity(), columns, orientation,
                    reverseLayout);
            manager.setSpanSizeLookup(new SectionSpanSizeLookup(manager, adapter));
            recyclerView.setLayoutManager(manager);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        // This section is added before the asset list is loaded, so it comes first and the loaded
        // sections are appended after it.
        adapter.addHeader(getString(R.string.channel_group_community));

        adapter.addItem(new LatestChannel(getActivity()));
        adapter.addItem(new StaffPicksChannel(getActivity()));
        adapter.addItem(new LeaderboardChannel(getActivity()));

        recyclerView.setAdapter(adapter);

        // On failure the error is only logged, so the screen keeps just the built-in section.
        subscriptions.add(Async.fromCallable(this::loadChannels, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindChannels, RxFunctions.logErrorAction(this, "Failed to open input stream for local asset file")));
    }

    private void bindChannels(List<ChannelList> channelLists) {
        // Sections keep the JSON order, with each header followed by its own channels.
        for (ChannelList channelList : channelLists) {
            adapter.addHeader(channelList.name);
            for (Channel channel : channelList.channels) {
                adapter.addItem(channel);
            }
        }
    }

    public List<ChannelList> loadChannels() throws IOException {
        InputStream is = null;
        try {
            is = CloudAssetManager.getInstance(getActivity()).openAsset("channels");
            if (is == null) {
                is = getActivity().getAssets().open("channels/channels.json");
            }
            ObjectMapper jsonMapper = new ObjectMapper();
            // Jackson reads the whole stream into a list of ChannelList. Read and parse errors
            // propagate to the subscriber's error action.
            return jsonMapper.readValue(is,
                    JacksonTypes.collectionType(List.class, ChannelList.class));
        } finally {
            // Closes whichever stream was opened, including when parsing fails.
            Checks.closeQuietly(is);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityBars.setTitle(getActivity(), R.string.drawer_channels);
        ActivityBars.setSubtitle(getActivity(), null);

        // The first tick comes three minutes after resume and then every three minutes; each
        // resume starts a new timer.
        refreshSubscriptions.add(Observable.interval(3L, 3L, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> onRefreshTick(t)));
    }

    private void onRefreshTick(Long t) {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear stops the timer but leaves the CompositeSubscription usable, so the next onResume
        // can add a new one.
        refreshSubscriptions.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes a channel load that has not finished, so bindChannels is not called after
        // the fragment is destroyed.
        subscriptions.clear();
        DebugLogger.logDebug(this, "onDestroy");
    }
}
