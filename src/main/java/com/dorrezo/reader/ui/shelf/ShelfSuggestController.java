/*
 * Drives the bookshelf's suggestion panel, with updateSuggestVisibility as the entry point. That
 * method inflates the panel from a ViewStub through initViews and, on a first call with a network
 * connection, fetches suggestions while the stored list is empty. The fetch result goes into the
 * adapter and then back through updateSuggestVisibility(false), whose second pass through
 * initViews shows either the list or the empty layout, depending on whether suggestions holds
 * items. The host receives taps through ShelfSuggestListener, and hideSuggest or cancelRequest
 * drops an in-flight request.
 */
package com.dorrezo.reader.ui.shelf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.ShelfSuggestResponse;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.utils.NetworkUtils;

import java.util.List;

import rx.Subscription;

public class ShelfSuggestController implements ShelfSuggestAdapter.OnSuggestClickListener {

    /**
     * This is the adapter's per-book callback, and it is forwarded as openBook. Taps on a list
     * row go to openBookDetail from the item listener instead.
     */
    @Override
    public void onBookClick(String bookId) {
        if (listener != null) {
            listener.openBook(bookId);
        }
    }

    /**
     * Held so cancelRequest can unsubscribe the pending fetch; replaced on every loadSuggest call.
     */
    Subscription subscription;
    ShelfSuggestListener listener;
    /**
     * 荐书
     */
    private ListView listView;
    private ShelfSuggestAdapter adapter;
    private View suggestContainer;
    /**
     * Last list received from the server; null until the first successful fetch, and both the
     * empty check and the next-page button read it.
     */
    private List<ShelfSuggestResponse> suggestions;

    private View suggestLayout;
    private View emptyLayout;
    private View parentView;

    public ShelfSuggestController(View parentView, ShelfSuggestListener listener) {
        this.parentView = parentView;
        this.listener = listener;
    }

    private void loadSuggest() {
        // On success or error the panel is refreshed with first=false, so if hideSuggest has made
        // the container GONE in the meantime, the refresh returns early and the panel stays
        // hidden.
        subscription = ApiServiceManager.getInstance().getShelfSuggest().subscribe(
                new ReaderSubscriber<List<ShelfSuggestResponse>>(){
                    @Override
                    public void onError(RestError e) {
                        super.onError(e);
                        // With no suggestions stored, the refresh lands on the empty layout with
                        // its go-to-store title.
                        updateSuggestVisibility(false);
                    }
                    @Override
                    public void onNext(List<ShelfSuggestResponse> suggest) {
                        super.onNext(suggest);
                        suggestions = suggest;
                        adapter.setSuggestions(suggestions);
                        updateSuggestVisibility(false);
                    }
                }
        );
    }

    /**
     * The first call (suggestContainer null) inflates and wires the views but leaves layout
     * visibility alone; any later call only switches between the list and the empty layout.
     */
    private void initViews() {
        // init views
        if (suggestContainer == null) {
            ViewStub stub = (ViewStub) parentView.findViewById(R.id.suggest_stub);
            // The stub leaves the hierarchy once inflated, so inflation is skipped when it is not
            // found.
            if (stub != null) {
                stub.setVisibility(View.VISIBLE);
            }

            suggestContainer = parentView.findViewById(R.id.suggest_layout);
            suggestLayout = parentView.findViewById(R.id.suggest_content_layout);

            View hiddenAll = suggestLayout.findViewById(R.id.suggest_btn);
            hiddenAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Paging only works once the adapter has data; with an empty or missing list
                    // the tap does nothing.
                    if (suggestions != null && suggestions.size() > 0 && adapter != null) {
                        adapter.nextPage();
                    }
                }
            });

            emptyLayout = suggestContainer.findViewById(R.id.empty_suggest_layout);
            View emptyTitleView = emptyLayout.findViewById(R.id.title_view);
            emptyTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.goToStore();
                    }
                }
            });
            listView = (ListView) suggestLayout.findViewById(R.id.suggest_list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        // Reads from the list's own adapter, so the row maps to the book shown at
                        // that position; it opens the detail page rather than the book itself.
                        ShelfSuggestResponse suggest = (ShelfSuggestResponse) parent.getAdapter().getItem(position);
                        listener.openBookDetail(suggest.bookId);
                    }
                }
            });
            adapter = new ShelfSuggestAdapter(LayoutInflater.from(suggestContainer.getContext()), this);
            listView.setAdapter(adapter);
        } else {
            // For example, after a fetch returning 3 books this shows the list and hides the empty
            // layout, while a fetch returning an empty list shows the empty layout.
            if (suggestions != null && suggestions.size()>0) {
                suggestLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                suggestLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    private void loadSuggestIfEmpty() {
        if (suggestions == null || suggestions.size() == 0) {
            loadSuggest();
        }
    }

    public void cancelRequest() {
        // Skips unsubscribing when no request was ever made or it already finished.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void hideSuggest() {
        System.out.println("test_shelf_hiddenSuggest----");
        if (suggestContainer != null && suggestContainer.getVisibility() == View.VISIBLE)
            suggestContainer.setVisibility(View.GONE);
        cancelRequest();
    }

    /**
     * 是否显示推荐览，第一次进入显示
     */
    public void updateSuggestVisibility(boolean first) {
        // A non-first refresh never reopens a panel the user has hidden; only a first call can
        // bring it back.
        if ( !first && suggestContainer.getVisibility() == View.GONE) {
            return;
        }

        if (suggestContainer != null) {
            // A hidden container is just made visible again here, without the list/empty toggle in
            // initViews.
            if (suggestContainer.getVisibility() == View.GONE) {
                suggestContainer.setVisibility(View.VISIBLE);

            } else {
                initViews();
            }
        } else {
            initViews();
        }
        // Loading happens only on first calls, so the refresh triggered by a fetch result cannot
        // start another fetch.
        if (NetworkUtils.isNetworkAvailable() && first) {
            loadSuggestIfEmpty();
        }

    }

    interface ShelfSuggestListener {
        void openBook(String bookId);
        void openBookDetail(String bookId);
        void goToStore();
    }

}
