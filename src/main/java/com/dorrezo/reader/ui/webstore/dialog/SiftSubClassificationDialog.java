/*
 * Shows a top-anchored, undimmed dropdown that lists the sub-classifications of one main
 * classification. An "all" entry always comes first and the current pick is marked. onCreate reads
 * the main id from the arguments and fills the shared list, either from a JSON cache file when it
 * exists and parses, or from the app-configuration request, which also rewrites that cache.
 * onCreateView binds the same list to a RecyclerView adapter and sizes the window to the item
 * count, and the network callback refreshes both when data arrives later. Selection changes and
 * dismissal are reported to the host Activity only when it implements DismissListener.
 */
package com.dorrezo.reader.ui.webstore.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.db.MessageRecord;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.SiftDividerItemDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 筛选的的分类
 */
public class SiftSubClassificationDialog extends DialogFragment {
    /**
     * Backing list for both the adapter and the click handler; RecyclerView positions index
     * straight into it, and index 0 is always the "all" entry added by loadClassifications.
     */
    List<SubClassItem> subClassifications = new ArrayList<>();
    /**
     * Id of the checked row; it starts as "all", so the whole-category entry is marked until the
     * user picks another row.
     */
    public String selectedId = "all";
    /**
     * Main classification whose children are shown; only the cached or fetched bean whose id
     * equals this value contributes rows.
     */
    public String mainId;
    ItemAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set only when the host Activity implements DismissListener; otherwise it stays null and
     * every callback is skipped.
     */
    DismissListener listener;
    /**
     * Cache of the full classification list across all main ids; fetchClassifications writes it as
     * JSON and loadClassifications reads it back.
     */
    String cacheFilePath = StoragePaths.dirPath + "classification.json";

    /**
     * The main id travels in the fragment arguments, so Android can restore it when it recreates
     * the fragment.
     */
    public static SiftSubClassificationDialog newInstance(String mainId) {
        SiftSubClassificationDialog dialog = new SiftSubClassificationDialog();
        Bundle bundle = new Bundle();
        bundle.putString("mainId", mainId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof DismissListener) {
            listener = (DismissListener) context;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before loadClassifications, which compares every bean id against mainId.
        mainId = getArguments().getString("mainId");
        // Runs before onCreateView creates the adapter, so on the cache path the list is already
        // complete when the adapter first counts it.
        loadClassifications();
    }

    /**
     * Last window height chosen by configureWindow; the local variable of the same name inside it
     * holds the half-screen cap.
     */
    int maxHeight;

    /**
     * Fits every row up to half the screen height. If dpToPx turns 45.5 dp into 91 px on a 1920 px
     * screen, 3 rows give 273 px, while 12 rows give 1092 px and are capped at 960 px. The method
     * runs again after a network load because the row count changes.
     */
    private void configureWindow() {
        int itemHeight = DensityUtils2.dpToPx(getContext(), 45.5f);
        int itemCount = adapter.getItemCount();
        int totalHeight = itemHeight * itemCount;
        int maxHeight = (int) (0.5 * DensityUtils2.getScreenHeight(getContext().getApplicationContext()));
        this.maxHeight = Math.min(maxHeight, totalHeight);
        Window window = getDialog().getWindow();
        // The transparent background and zero decor padding let the rows span the full width below
        // the top offset.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.dimAmount = 0.0f;
        // With Gravity.TOP, y is measured down from the top edge, so the dropdown opens 96.5 dp
        // below it.
        lp.y = DensityUtils2.dpToPx(getContext(), 96.5f);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = this.maxHeight;
        window.setAttributes(lp);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be requested before the dialog content is shown; it removes the title bar so the
        // window height is taken up by rows only.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.siftsubclassificationview, container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        adapter = new ItemAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        SiftDividerItemDecoration itemDecoration = new SiftDividerItemDecoration(getContext(), manager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Depends on the adapter set just above, since the height comes from its item count.
        configureWindow();
        return rootView;
    }

    /**
     * Returns the parsed list, or null when reading or parsing throws; loadClassifications treats
     * null as the signal to use the network instead.
     */
    private List<AppConfResponse.classificationBean> readCachedClassifications(File confFile) {
        List<AppConfResponse.classificationBean> classifications = new ArrayList<>();
        try {
            String content = FileUtils.readFileToString(confFile);
            classifications = SharedGson.getInstance().getGson().fromJson(content,
                    new TypeToken<List<AppConfResponse.classificationBean>>() {
                    }.getType());
        } catch (Exception e) {
            classifications = null;
        }
        return classifications;
    }

    /**
     * Resets the list to the single "all" entry, then appends the children of the first bean whose
     * id equals mainId. If the cache exists but holds no such bean, only "all" is shown.
     */
    private void loadClassifications() {
        subClassifications.clear();
        SubClassItem item = new SubClassItem("all", "全部");
        subClassifications.add(item);
        File confFile = new File(cacheFilePath);
        boolean confExists = confFile.exists();
        List<AppConfResponse.classificationBean> classifications = null;
        if (confExists) {
            classifications = readCachedClassifications(confFile);
            // An unreadable or malformed cache falls back to the network request, with "all"
            // already in place for the callback to append after.
            if (classifications == null) {
                fetchClassifications();
                return;
            }
            for (AppConfResponse.classificationBean bean : classifications) {
                if (!mainId.equals(bean.getId())) {
                    continue;
                }
                List<AppConfResponse.SubClassification> subClassifications = bean.getSubClassification();
                for (AppConfResponse.SubClassification subClassification : subClassifications) {
                    item = new SubClassItem(subClassification.getId(), subClassification.getTitle());
                    this.subClassifications.add(item);
                }
                break;
            }
        } else {
            fetchClassifications();
        }
    }

    /**
     * Requests the app configuration, caches its whole classification list, and appends the
     * matching children to the list seeded by loadClassifications.
     */
    private void fetchClassifications() {
        String userId = UserSessionUtils.getUserId();
        HashMap<String, Object> params = new HashMap<>();
        // The newest stored message id is sent only for a logged-in user; otherwise the request
        // carries device parameters alone.
        if (!TextUtils.isEmpty(userId)) {
            params.put("maxMessageId", MessageRecord.queryMaxId(userId));
        }
        params = DeviceUtils.addDeviceParams(params);
        ApiServiceManager.getInstance().appConf(params)
                .subscribe(new ReaderSubscriber<BaseResponse<AppConfResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(BaseResponse<AppConfResponse> response) {
                        // A response without data leaves the list at just "all" and the cache
                        // untouched.
                        if (response.getData() == null) {
                            return;
                        }
                        List<AppConfResponse.classificationBean> classifications;
                        classifications = response.getData().getClassifications();
                        File confFile = new File(cacheFilePath);
                        // Clears an old cache file before the write below, or creates the file
                        // when it is missing.
                        if (confFile.exists()) {
                            confFile.delete();
                        } else {
                            try {
                                confFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The complete list for every main id is cached, not only the filtered
                        // children, so dialogs for other main ids can read it later.
                        FileUtils.writeStringToFile(confFile, SharedGson.getInstance().getGson().toJson(classifications));
                        // Same filtering as loadClassifications: the children of the first bean
                        // matching mainId are appended after "all".
                        for (AppConfResponse.classificationBean bean : classifications) {
                            if (!mainId.equals(bean.getId())) {
                                continue;
                            }
                            List<AppConfResponse.SubClassification> subClassifications = bean.getSubClassification();
                            for (AppConfResponse.SubClassification subClassification : subClassifications) {
                                SubClassItem item = new SubClassItem(subClassification.getId(), subClassification.getTitle());
                                SiftSubClassificationDialog.this.subClassifications.add(item);
                            }
                            break;
                        }
                        // The callback can arrive before onCreateView has built the adapter; once
                        // the adapter exists, the rows are redrawn from the grown list.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        configureWindow();
                    }

                    @Override
                    public void onError(RestError restError) {
                        super.onError(restError);
                    }
                });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Fires on every dismissal, including the ones triggered by a row click.
        if (listener != null) {
            listener.onSifiSubClassificationDialogDismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView checkView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_view);
            checkView = (TextView) itemView.findViewById(R.id.check_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position maps one-to-one onto subClassifications because the adapter
            // reads the same list.
            int position = getAdapterPosition();
            SubClassItem item = subClassifications.get(position);
            switch (v.getId()) {
                // id of the item's root view
                case R.id.ll_item_container:
                    // Tapping the already-checked row only closes the dropdown and reports no
                    // change.
                    if (selectedId.equals(item.classificationId)) {
                        dismiss();
                        return;
                    }
                    // Moves the check mark, closes, then reports the new id and title. For
                    // example, with rows "all", "A" and "B" and "all" checked, tapping "B" sets
                    // selectedId to B's id and sends it with B's title.
                    selectedId = item.classificationId;
                    adapter.notifyDataSetChanged();
                    dismiss();
                    if (listener != null) {
                        listener.subClassificationIdChanged(item.classificationId, item.classificationTitle);
                    }
                    break;
            }

        }
    }

    /***
     * 二级分类
     */
    public static class SubClassItem {
        /**
         * One row: the id is compared against selectedId and reported on selection, and the title
         * is shown and reported with it.
         */
        public SubClassItem(String classificationId, String classificationTitle) {
            this.classificationId = classificationId;
            this.classificationTitle = classificationTitle;
        }

        String classificationId;
        String classificationTitle;
    }

    /**
     * Renders subClassifications directly, so any change to that list needs notifyDataSetChanged
     * before it appears.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private LayoutInflater inflater;

        public ItemAdapter() {
            this.inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getItemCount() {
            return subClassifications == null ? 1 : subClassifications.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            SubClassItem item = subClassifications.get(position);
            holder.titleView.setText(item.classificationTitle);

            // The row whose id equals selectedId shows the check view and the highlight color;
            // every other row hides the check and uses the normal text color.
            if (selectedId.equals(item.classificationId)) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(getResources().getColor(R.color.cffa200));
            } else {
                holder.checkView.setVisibility(View.GONE);
                holder.titleView.setTextColor(getResources().getColor(R.color.c333333));
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.siftsubclassificationview_item, parent, false);
            return new ItemViewHolder(view);
        }


    }

    /**
     * Host callbacks, picked up in onAttach when the Activity implements this interface; dismissal
     * is reported for every close, and a selection only when a different row is picked.
     */
    public interface DismissListener {
        void onSifiSubClassificationDialogDismiss();

        void subClassificationIdChanged(String classificationId, String classificationTitle);
    }

}
