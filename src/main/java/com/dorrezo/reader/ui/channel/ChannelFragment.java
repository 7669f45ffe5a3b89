/*
 * Hosts the channel-editing screen. The channel lists and selected index go in as arguments from
 * newInstance, are read in onCreate, and are handed to a ChannelAdapter in a four-column,
 * draggable grid built in onActivityCreated. saveChannels posts the adapter's current lists and
 * title as a ChannelConfig on the EventBus when an item is clicked, when the back control is
 * clicked, or when leaving outside edit mode. The lifecycle order matters because
 * setupRecyclerView needs both the argument lists and the bound RecyclerView.
 */
package com.dorrezo.reader.ui.channel;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChannelBean;
import com.dorrezo.reader.event.ChannelConfig;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.widget.ChannelDefaultItemAnimator;
import com.dorrezo.reader.widget.ChannelRecyclerView;
import com.dorrezo.reader.widget.ZLTopBar;

import java.util.ArrayList;

public class ChannelFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.zlTopBar)
    ZLTopBar zlTopBar;
    @BindView(R.id.channelRecyclerView)
    ChannelRecyclerView channelRecyclerView;
    /**
     * Created in setupRecyclerView, so it is null until onActivityCreated runs; shouldTrackPage
     * checks for that.
     */
    ChannelAdapter adapter;
    ArrayList<ChannelBean> myChannels;
    ArrayList<ChannelBean> moreChannels;
    int curSelected;

    /**
     * Arguments go in a Bundle rather than a constructor so the platform can recreate the fragment
     * with the same lists; the keys must match readArguments.
     */
    public static ChannelFragment newInstance(ArrayList<ChannelBean> myChannels, ArrayList<ChannelBean> moreChannels, int curSelected) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("myChannels", myChannels);
        bundle.putParcelableArrayList("moreChannels", moreChannels);
        bundle.putInt("curSelected", curSelected);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void saveChannels() {
        ChannelConfig channelConfig = new ChannelConfig();
        channelConfig.type = -1;
        channelConfig.setChannels(adapter.getChannels());
        channelConfig.setRecommendedChannels(adapter.getRecommendedChannels());
        channelConfig.setTitle(adapter.getTitle());
        // The posted values come from the adapter at call time, not from the fields read out of
        // the arguments.
        EventBus.getInstance().postDefault(channelConfig);
    }

    private void readArguments() {
        myChannels = getArguments().getParcelableArrayList("myChannels");
        moreChannels=getArguments().getParcelableArrayList("moreChannels");
        curSelected=getArguments().getInt("curSelected",0);
    }

    private void setupRecyclerView(){
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        channelRecyclerView.setLayoutManager(layoutManager);

        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(channelRecyclerView);

        // The adapter receives the same ItemTouchHelper; the callback disables long-press
        // dragging, so any drag has to be started through this helper.
        adapter = new ChannelAdapter(getContext(), helper, myChannels, moreChannels, curSelected);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                // View types 1, 3 and 4 take one of the four columns, so four such items share a
                // row; every other type spans all 4 columns and sits on a row alone.
                if (viewType == 1 || viewType == 4 || viewType == 3){
                    return 1;
                } else {
                    return 4;
                }

            }
        });

        channelRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ChannelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                saveChannels();
            }
        });

        ChannelDefaultItemAnimator itemAnimator = new ChannelDefaultItemAnimator();
        itemAnimator.setAddDuration(0);
        itemAnimator.setMoveDuration(400);
        channelRecyclerView.setChannelDefaultItemAnimator(itemAnimator);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the ButterKnife-bound channelRecyclerView is already set.
        setupRecyclerView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_bt) {
            saveChannels();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);
        View statusBar = view.findViewById(R.id.statusBar);
        if (statusBar != null) {
            // Above API 19 the spacer view gets the real status bar height; otherwise it is
            // collapsed to 0 so content starts at the top.
            if (Build.VERSION.SDK_INT > 19) {
                //沉浸式状态栏
                ViewGroup.LayoutParams params = statusBar.getLayoutParams();
                params.height = StatusBarUtils.getStatusBarHeight(getContext());
                statusBar.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = statusBar.getLayoutParams();
                params.height = 0;
                statusBar.setLayoutParams(params);
            }
        }
        ButterKnife.bind(this, view);
        zlTopBar.setTopBarBackBackgroundRes(0);
        zlTopBar.setOnClickListener(this);
        return view;
    }

    @Override
    public boolean shouldTrackPage() {
        // While editing, this call leaves edit mode instead of saving and reports true; only
        // outside edit mode are channels saved and the decision passed to the base class.
        if (adapter != null && adapter.editMode) {

            View header = channelRecyclerView.getChildAt(0);

            // Child 0 is the first laid-out view, which is adapter position 0 only when the list
            // is at the top; otherwise the header texts stay unchanged.
            if (header == channelRecyclerView.getLayoutManager().findViewByPosition(0)) {
                ((TextView) header.findViewById(R.id.itemTitle)).setText(R.string.shape_item_my_channelt);
                ((TextView) header.findViewById(R.id.itemEdit)).setText("切换频道");
            }

            adapter.exitEditMode(channelRecyclerView);

            return true;

        } else {
            saveChannels();
            return super.shouldTrackPage();
        }

    }
}
