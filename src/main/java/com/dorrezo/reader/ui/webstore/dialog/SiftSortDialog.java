/*
 * Shows a top-anchored dialog listing four sort orders in a RecyclerView and reports a new choice
 * to the host. onCreate fills sortItems, and onCreateView builds SortAdapter and sizes the window
 * from the item count. Each row click compares the row's key with selectedSort to decide whether
 * to notify the SortDialogListener before closing. The listener is taken from the host context in
 * onAttach, and onDismiss informs it whenever the dialog closes.
 */
package com.dorrezo.reader.ui.webstore.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.widget.SiftDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SiftSortDialog
        extends DialogFragment {

    /**
     * Rows in display order; both the adapter and the click handler index this list by adapter
     * position.
     */
    List<SortItem> sortItems = new ArrayList<>();
    private RecyclerView recyclerView;
    SortAdapter adapter;
    /**
     * Key of the checked row. It starts at "2", the first listed item, and is what clicks and
     * binding compare each row's key against.
     */
    public String selectedSort = "2";

    /**
     * Window height in px, set by applyWindowSize.
     */
    int maxHeight;

    public static class SortItem {
        String key;
        String label;

        public SortItem(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

    /**
     * Clears first so that a repeated onCreate does not duplicate rows. Keys are not in display
     * order: "2", "3", "4", then "1".
     */
    private void initSortItems() {
        sortItems.clear();

        sortItems.add(new SortItem("2", "按人气"));
        sortItems.add(new SortItem("3", "按打赏"));
        sortItems.add(new SortItem("4", "按收藏"));
        sortItems.add(new SortItem("1", "按最新"));
    }

    /**
     * Height is the smaller of half the screen and 45.5dp per row. For example, with 4 rows, dp2px
     * giving 91 px per row and a 1920 px screen, min(960, 364) = 364 px. It reads
     * adapter.getItemCount(), so the adapter must already exist.
     */
    private void applyWindowSize() {
        int maxItemHeight = DensityUtils2.dp2px(getContext(), 45.5f) * adapter.getItemCount();
        // at most half the screen height
        maxHeight = Math.min((int) (DensityUtils2.getScreenHeight(getContext().getApplicationContext()) * 0.5),
                maxItemHeight);

        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.translate);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        params.dimAmount = 0.0f;
        params.y = DensityUtils2.dp2px(getContext(), 96.5f);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = maxHeight;
        window.setAttributes(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SortDialogListener) {
            listener = (SortDialogListener) context;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSortItems();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.sift_sort_layout, container);

        recyclerView = (RecyclerView) view.findViewById(R.id.sort_list);
        adapter = new SortAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        SiftDividerItemDecoration dividerItemDecoration = new SiftDividerItemDecoration(getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Runs after setAdapter so that adapter is non-null for the height calculation.
        applyWindowSize();
        return view;
    }

    private class SortViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView titleView;
        TextView checkView;

        public SortViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.sort_text);
            checkView = (TextView) itemView.findViewById(R.id.sort_check);
            itemView.setOnClickListener(this);
        }

        /**
         * Picking the row that is already selected only closes the dialog. A different row updates
         * selectedSort, redraws the check marks, closes, and then calls sortByChanged with the new
         * key and label.
         */
        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            SortItem item = sortItems.get(position);
            // The click listener is set on itemView, so this case matches when the row layout's
            // root view has the id item_sort_dialog_layout.
            switch (v.getId()) {
                case R.id.item_sort_dialog_layout:
                    if (selectedSort.equals(item.key)) {
                        dismiss();
                    } else {
                        selectedSort = item.key;
                        adapter.notifyDataSetChanged();
                        dismiss();
                        if (listener != null) {
                            listener.sortByChanged(item.key, item.label);
                        }
                    }
                    break;
            }
        }
    }

    private class SortAdapter
            extends RecyclerView.Adapter<SortViewHolder> {
        /**
         * Created when the adapter is constructed, which happens in onCreateView while
         * getActivity() returns the attached activity.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public int getItemCount() {
            return sortItems == null ? 1 : sortItems.size();
        }

        @Override
        public void onBindViewHolder(SortViewHolder holder, int position) {
            SortItem item = sortItems.get(position);
            holder.titleView.setText(item.label);
            // The selected row shows its check view and year_primary text. Other rows hide the
            // check with GONE, so it takes no space, and use text_body.
            if (selectedSort.equals(item.key)) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(getResources().getColor(R.color.year_primary));
            } else {
                holder.checkView.setVisibility(View.GONE);
                holder.titleView.setTextColor(getResources().getColor(R.color.text_body));
            }
        }

        @Override
        public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.item_sort_dialog, parent, false);
            SortViewHolder holder = new SortViewHolder(view);
            return holder;
        }
    }


    /**
     * Null unless the attached context implements SortDialogListener; each call site checks for
     * null.
     */
    SortDialogListener listener;

    /**
     * sortByChanged fires only when the choice actually changes. onSortDialogDismiss fires on
     * every close, including the one after a selection.
     */
    public interface SortDialogListener {
        void sortByChanged(String sort, String label);

        void onSortDialogDismiss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onSortDialogDismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
    }
}
