/*
 * Shows the user's in-progress audio downloads as DownloadInfo rows with progress and a per-row
 * action button, plus bulk start, pause and delete buttons. The tasks list comes from
 * DownloadManager2.getTasks in onCreate and is indexed by key in taskMap. The taskListener then
 * removes entries on start or on successful finish, and inserts a new DownloadInfo at the top on
 * each progress event. Each bound row registers its TaskViewHolder as that DownloadInfo's
 * TaskStatusListener and records the task key, so status and progress callbacks touch only the
 * matching row. onResume attaches every task and onPause pauses every task; if the host implements
 * DownloadCallback, start actions go to it instead of resuming tasks locally.
 */
package com.dorrezo.reader.ui.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.download.DownloadInfo;
import com.dorrezo.reader.download.DownloadListener2;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.download.TaskStatusListener;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.MyLinearLayoutManager;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadingFragment extends BaseFragment {
    RecyclerView recyclerView;
    TaskAdapter adapter;
    DownloadManager2 downloadManager;

    private List<DownloadInfo> tasks = new ArrayList();

    Context context;
    String audioDir;

    /**
     * Maps task key to DownloadInfo. Entries are added but never removed here, so keys stay mapped
     * after their task leaves tasks.
     */
    HashMap<String, DownloadInfo> taskMap = new HashMap<>();
    LinearLayout emptyView;
    /**
     * Set in onAttach only when the host context implements DownloadCallback; it stays null
     * otherwise.
     */
    DownloadCallback callback;

    /**
     * Handles start requests for the host. It receives 12 with a null DownloadInfo from the
     * start-all button, and 13 with the row's task from a row action.
     */
    public interface DownloadCallback {
        void startDownload(int vol, DownloadInfo downloadInfo);
    }

    private DownloadListener2 taskListener = new DownloadListener2() {
        @Override
        public void onStart(DownloadTask task) {
            // Only keys already in taskMap are handled. The mapped DownloadInfo is enqueued and
            // detached, then removed from the visible list, which relies on tasks containing an
            // entry equal to the mapped instance.
            if (taskMap.containsKey(task.key)) {
                taskMap.get(task.key).enqueue();
                taskMap.get(task.key).detach();
                tasks.remove(taskMap.get(task.key));
                adapter.notifyDataSetChanged();
                DownloadingFragment.this.updateEmptyView();
            }
        }

        @Override
        public void onProgress(DownloadTask task) {
            // Builds a fresh DownloadInfo from the task's fields on every progress event. taskMap
            // keeps the first instance stored under a key, while tasks gains the new instance at
            // index 0 each time; notifyItemInserted(0) matches that single insertion.
            DownloadInfo info = downloadManager.createTask(task.taskId, task.url,
                    task.key, String.valueOf(task.ownerId), task.ownerTag,
                    task.summary, task.bookTitle, task.extraInfo).build();
            if (!taskMap.containsKey(info.getKey())) {
                taskMap.put(info.getKey(), info);
            }
            tasks.add(0, info);
            if (DownloadingFragment.this.adapter != null) {
                DownloadingFragment.this.adapter.notifyItemInserted(0);
            }
            updateEmptyView();
        }

        @Override
        public void onPause(DownloadTask task) {
        }

        @Override
        public void onFinish(boolean successful, DownloadTask task) {
            // A successful finish removes the mapped entry from tasks. The loop below then copies
            // byte counts onto the first remaining entry with the same key, if there is one.
            if (successful && taskMap.containsKey(task.key)) {
                tasks.remove(taskMap.get(task.key));
                adapter.notifyDataSetChanged();
                DownloadingFragment.this.updateEmptyView();
            }
            for (DownloadInfo info : tasks) {
                if (info.getKey().equals(task.key)) {
                    // These sizes appear the next time that row is bound, since no notify call
                    // follows.
                    info.totalSize = task.totalBytes;
                    info.downloadedSize = task.downloadedBytes;
                    break;
                }
            }
        }
    };

    /**
     * An empty tasks list hides emptyView and a non-empty one shows it. emptyView is assigned in
     * onCreateView, so this must not run before that; it is called after each list change and once
     * at the end of onCreateView.
     */
    private void updateEmptyView() {
        if (tasks.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the context captured in onCreate; the adapter is created only here, after the views
        // exist, so code running earlier sees adapter as null.
        LinearLayoutManager layoutManager = new MyLinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.context, layoutManager.getOrientation());
        this.recyclerView.addItemDecoration(dividerItemDecoration);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new TaskAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DownloadCallback) {
            callback = (DownloadCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        this.audioDir = UserSessionUtils.getUserId();
        this.downloadManager = DownloadManager2.getInstance(this.context);
        // tasks becomes whatever list getTasks returns, and every entry is keyed into taskMap
        // before the listener is registered, so the first callbacks can already find them.
        List<DownloadInfo> downloadItems = downloadManager.getTasks();
        tasks = downloadItems;
        for (DownloadInfo taskInfo : tasks) {
            taskMap.put(taskInfo.getKey(), taskInfo);
        }
        this.downloadManager.addListener(taskListener);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no container layout params are applied to the root view.
        View view = inflater.inflate(R.layout.downloading_tab, null);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_downloading_view);
        view.findViewById(R.id.download_start_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a host callback, start-all is delegated with code 12 and no task; otherwise
                // every task is resumed here and a toast confirms it.
                if (callback != null) {
                    callback.startDownload(12, null);
                } else {
                    for (DownloadInfo task : tasks) {
                        task.resume();
                    }
                    ToastUtils.getInstance().showShortToast("已全部开始");
                }
            }
        });
        view.findViewById(R.id.download_stop_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop-all calls enqueue on each task, the same call the row button uses for
                // downloading or waiting tasks, and the toast reports everything as paused.
                for (DownloadInfo task : tasks) {
                    task.enqueue();
                }
                ToastUtils.getInstance().showShortToast("已全部暂停");
            }
        });
        view.findViewById(R.id.download_delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the dialog tagged "user_tag_del_all_downloading_res"; this listener
                // removes no tasks itself.
                DownloadingFragment.this.showConfirmDialog("删除提醒", "确定删除正在下载的任务？",
                        "取消", "删除", "user_tag_del_all_downloading_res");
            }
        });
        updateEmptyView();
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters first, so the manager stops calling back before tasks is set to null below.
        this.downloadManager.removeListener(taskListener);
        // Detaches the row holders that onBindViewHolder registered as task listeners.
        for (DownloadInfo info : tasks) {
            info.clearListener();
        }
        tasks.clear();
        // After this tasks is null. Only the adapter's count and type methods check for null; the
        // other loops over tasks do not.
        tasks = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every task is paused whenever the fragment leaves the foreground, and each is attached
        // again in onResume.
        for (DownloadInfo info : tasks) {
            info.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (DownloadInfo info : tasks) {
            info.attach();
        }
    }

    /**
     * Enqueues each task and collects its key, then hands all keys to downloadManager.addTasks
     * under the user id; with no tasks an empty key list is passed.
     */
    public void persistTasks() {
        List<String> baseTasks = new ArrayList();
        for (DownloadInfo task : tasks) {
            task.enqueue();
            baseTasks.add(task.getKey());
        }
        downloadManager.addTasks(audioDir, baseTasks);
    }

    /**
     * Same as the local branch of the start-all button, but it never consults callback, so a host
     * can call it directly.
     */
    public void startAllTasks() {
        for (DownloadInfo task : tasks) {
            task.resume();
        }
        ToastUtils.getInstance().showShortToast("已全部开始");
    }

    private class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public int getItemCount() {
            // With no tasks a single placeholder row is shown; a null list, as after onDestroy,
            // counts as empty.
            return (tasks == null || tasks.size() == 0) ? 1 : tasks.size();
        }

        @Override
        public int getItemViewType(int position) {
            return (tasks == null || tasks.size() == 0) ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            if (holder instanceof TaskViewHolder) {
                TaskViewHolder viewHolder = (TaskViewHolder) holder;
                // Binding ties the holder to this task: setTaskId records the key that filters
                // callbacks, and setListener registers the holder, so a recycled holder is
                // re-keyed whenever it is rebound.
                DownloadInfo taskInfo = tasks.get(pos);

                viewHolder.titleView.setText(taskInfo.getName());
                viewHolder.progressView.setText(FileUtils.formatSize(taskInfo.getDownloadedSize()) + "/" + FileUtils.formatSize(taskInfo.getTotalSize()));
                // The percentage is computed in float with the total floored at 1. For example,
                // 512 of 2048 bytes gives 25, and a total of 0 with nothing downloaded gives 0
                // instead of dividing by zero.
                viewHolder.progressBar.setProgress((int) (taskInfo.getDownloadedSize() * 100.0f / Math.max(taskInfo.getTotalSize(), 1L)));
                // getExtension supplies the cover image URL passed to Glide.
                GlideImageUtils.loadImageNoAnimate(App.getInstance().getApplicationContext(), taskInfo.getExtension(), viewHolder.coverView);
                viewHolder.setTaskId(taskInfo.getKey());
                taskInfo.setListener(viewHolder);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = inflater.inflate(R.layout.downloading_tab_empty_item, parent, false);
                    return new RecyclerView.ViewHolder(view) {
                    };
                default:
                    view = inflater.inflate(R.layout.downloading_item, parent, false);
                    return new TaskViewHolder(view);
            }
        }
    }

    private class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TaskStatusListener {
        ImageButton actionButton;
        ImageView coverView;
        ProgressBar progressBar;
        TextView progressView;
        TextView titleView;
        TextView statusView;
        /**
         * Last state received through onStateChanged; it starts at 0 and decides what the action
         * button does in onClick.
         */
        int state;
        /**
         * Key of the bound task; status and progress callbacks carrying any other key are ignored.
         */
        String taskId;

        public TaskViewHolder(View itemView) {
            super(itemView);
            this.coverView = (ImageView) itemView.findViewById(R.id.cover_view);
            this.titleView = (TextView) itemView.findViewById(R.id.title_view);
            this.statusView = (TextView) itemView.findViewById(R.id.downloading_item_status);
            this.progressView = (TextView) itemView.findViewById(R.id.progress_view);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            this.actionButton = (ImageButton) itemView.findViewById(R.id.action_button);
            // The long-press and click handlers are attached only on real task rows, which have an
            // action button; the placeholder layout never reaches this holder.
            if (this.actionButton != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return false;
                        }
                        // The task is captured at long-press time, and the OK handler checks it is
                        // still in tasks because the list can change while the dialog is open.
                        DownloadInfo taskInfo = tasks.get(position);
                        new AlertDialog.Builder(getActivity())
                                .setMessage("确定不再下载此资源?")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (tasks.contains(taskInfo)) {
                                            // Confirming enqueues the task and passes its key to
                                            // downloadManager.addTask under the user id, then
                                            // redraws the whole list.
                                            taskInfo.enqueue();
                                            downloadManager.addTask(audioDir, taskInfo.getKey());
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                this.actionButton.setOnClickListener(this);
            }
        }

        @Override
        public void onStateChanged(String taskId, int state) {
            // Events for other keys are dropped. A matching event stores the new state and sets
            // the status text and button icon: states 0, 3 and 4 show the play icon, states 5 and
            // 1 the pause icon.
            if (taskId.equals(this.taskId)) {
                this.state = state;
                switch (state) {
                    case 0: // not started
                        this.statusView.setText("下载");
                        this.actionButton.setImageResource(R.drawable.download_item_play);
                        return;
                    case 3: // failed
                        this.statusView.setText("下载失败");
                        this.actionButton.setImageResource(R.drawable.download_item_play);
                        return;
                    case 4: // paused
                        this.statusView.setText("已暂停");
                        this.actionButton.setImageResource(R.drawable.download_item_play);
                        return;
                    case 5: // waiting
                        this.statusView.setText("等待中");
                        this.actionButton.setImageResource(R.drawable.download_item_pause);
                        return;
                    case 1: // downloading
                        this.statusView.setText("下载中");
                        this.actionButton.setImageResource(R.drawable.download_item_pause);
                        return;
                    // Any other value is still stored in state but leaves the text and icon
                    // unchanged.
                    default:
                        return;
                }
            }
        }

        @Override
        public void onProgressUpdate(String taskId, long progress, long maxProgress) {
            // A matching progress event always sets the status text to downloading but does not
            // touch state, so the action button keeps its previous behaviour.
            if (taskId.equals(this.taskId)) {
                this.statusView.setText("下载中");
                this.progressView.setText(FileUtils.formatSize(progress) + "/" + FileUtils.formatSize(maxProgress));
                // Same float percentage as in onBindViewHolder; e.g. 300 of 1200 bytes gives 25,
                // and maxProgress 0 is floored to 1.
                this.progressBar.setProgress((int) ((((float) progress) * 100.0f) / ((float) Math.max(maxProgress, 1L))));
            }
        }

        void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            DownloadInfo taskInfo = tasks.get(position);
            switch (v.getId()) {
                case R.id.action_button:
                    // Branches on the last state from onStateChanged, not on anything read from
                    // the DownloadInfo. States 0 and 3 go to the callback with code 13, or else
                    // call delete. State 4 goes to the callback, or else resumes. States 5 and 1
                    // enqueue the task.
                    switch (this.state) {
                        case 0:
                        case 3:
                            if (callback != null) {
                                callback.startDownload(13, taskInfo);
                                return;
                            } else {
                                taskInfo.delete();
                                return;
                            }
                        case 4:
                            if (callback != null) {
                                callback.startDownload(13, taskInfo);
                                return;
                            } else {
                                taskInfo.resume();
                                return;
                            }
                        case 5:
                        case 1:
                            taskInfo.enqueue();
                            // Progress is redrawn right away from the task's stored sizes instead
                            // of waiting for the next callback.
                            this.progressView.setText(FileUtils.formatSize(taskInfo.getDownloadedSize()) + "/" + FileUtils.formatSize(taskInfo.getTotalSize()));
                            this.progressBar.setProgress((int) ((((float) taskInfo.getDownloadedSize()) * 100.0f) / ((float) Math.max(taskInfo.getTotalSize(), 1L))));
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }
}
