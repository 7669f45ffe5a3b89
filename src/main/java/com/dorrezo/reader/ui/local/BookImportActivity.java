/*
 * Shows scanned local text files grouped by folder in an expandable list, lets the user pick files
 * one by one, per folder, all at once or by inverting the picks, and imports the picked ones in
 * the background. The file groups are copied from the scanner's folder map when the activity is
 * created; their IsSelect and IsImport flags are the shared state that the adapter draws from and
 * that the buttons and import task change. After every change the list is redrawn and
 * updateImportButton recounts the picks to show or hide the bottom bar. A finished import clears
 * all picks and posts a shelf refresh event so the bookshelf reloads.
 */
package com.dorrezo.reader.ui.local;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.ShelfRefreshEvent;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookImportActivity extends BaseCommonActivity {
    @BindView(R.id.tv_right)
    public TextView tvRight;

    /**
     * Group positions whose folder checkbox is shown as ticked; presence of a key means ticked,
     * the value itself is not read.
     */
    HashMap<Integer, Boolean> selectedGroups = new HashMap<Integer, Boolean>();

    private FrameLayout bottomBar;

    // child view file info
    private ArrayList<ArrayList<FileInfo>> fileGroups = new ArrayList<ArrayList<FileInfo>>();

    /**
     * Count passed in by the caller, used for the title and for the empty tip, not recomputed from
     * fileGroups.
     */
    private int fileSize;
    private ExpandableListView listView;

    /**
     * Runs before the layout is set; it needs the intent extras to be present, and only copies
     * references, so flag changes here are seen through the scanner's lists too.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        fileSize = bundle.getInt("filesize", 0);
        for (String k : LocalBookScanner.folderBooks.keySet()) {
            fileGroups.add(LocalBookScanner.folderBooks.get(k));
        }
    }

    /**
     * Counts picked files across all groups, including any already imported file whose flag was
     * set by the invert button.
     */
    private int countSelected() {
        int selected = 0;
        for (ArrayList<FileInfo> list : fileGroups) {
            for (FileInfo fileInfo : list) {
                if (fileInfo.IsSelect) {
                    selected++;
                }
            }
        }
        return selected;
    }

    /**
     * Imports the picked files off the UI thread behind a loading dialog, then resets the screen
     * on the UI thread.
     */
    public class ImportBooksTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            for (ArrayList<FileInfo> list : fileGroups) {
                for (FileInfo fileInfo : list) {
                    if (fileInfo.IsSelect) {
                        // Marking IsImport after each file makes the row show its imported state
                        // and keeps it out of later select-all and folder picks.
                        importBook(fileInfo.Path_Name);
                        fileInfo.IsImport = true;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Every pick, folder and file, is cleared so the button count drops back to zero and
            // the button is disabled.
            selectedGroups.clear();
            for (ArrayList<FileInfo> list : fileGroups) {
                for (FileInfo fileInfo : list) {
                    fileInfo.IsSelect = false;
                }
            }
            adapter.notifyDataSetChanged();

            ((Button) findViewById(R.id.import_books_ok)).setText("确认导入");
            findViewById(R.id.import_books_ok).setEnabled(false);

            pdDismisLoadingDialog();
            EventBus.getInstance().postDefault(new ShelfRefreshEvent());
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog("导入中", false);
        }
    }

    /**
     * The book key is the MD5 of the file path combined with the user id; the file is imported
     * only when the shelf has no entry for that key, so importing the same path twice adds it
     * once.
     */
    private void importBook(String path) {
        List<BookShelf2> bookShelf2List = BookShelf2.findByBookAndUser(Md5Utils.getInstance().md5String(path), UserSessionUtils.getUserId());
        if (bookShelf2List == null || bookShelf2List.isEmpty()) {
            LocalBookScanner.importTxtBook(path);
        }
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
        findViewById(R.id.bottom_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });

        bottomBar = (FrameLayout) findViewById(R.id.layout_bottombar);
        // Titles show the scan count, for example 12 files gives a centre title ending in (12).
        tvLeftTitle.setText("智能扫描");
        tvCenterTitle.setVisibility(View.VISIBLE);
        tvCenterTitle.setText("扫描结果(" + fileSize + ")");
        tvRight.setVisibility(View.INVISIBLE);

        findViewById(R.id.import_books_selectall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // select all
                for (int position = 0; position < fileGroups.size(); position++) {
                    // Every folder is ticked, even one whose files are all imported.
                    selectedGroups.put(position, true);
                }

                for (ArrayList<FileInfo> list : fileGroups) {
                    for (FileInfo fileInfo : list) {
                        // Already imported files are skipped, so only new files become picked.
                        if (fileInfo.IsImport)
                            continue;
                        fileInfo.IsSelect = true;
                    }
                }

                adapter.notifyDataSetChanged();

                updateImportButton();
            }
        });

        // Inverts every file's pick and recomputes folder ticks from scratch.
        findViewById(R.id.import_books_readverse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reverse selected
                selectedGroups.clear();

                // for group view
                for (int position = 0; position < fileGroups.size(); position++) {

                    boolean isSelectedRemoved = true;

                    ArrayList<FileInfo> list = fileGroups.get(position);
                    for (int i = 0; i < list.size(); i++) {
                        FileInfo fileInfo = list.get(i);
                        if (fileInfo.IsSelect) {
                            fileInfo.IsSelect = false;
                            isSelectedRemoved = false;
                        } else {
                            fileInfo.IsSelect = true;
                        }
                    }

                    // A folder is ticked only when none of its files was picked before; for
                    // example a folder with 3 files and 1 picked ends with 2 picked and no tick,
                    // while one with 0 picked ends with all 3 picked and a tick.
                    if (isSelectedRemoved) {
                        selectedGroups.put(position, true);
                    }
                }

                adapter.notifyDataSetChanged();

                updateImportButton();
            }
        });

        findViewById(R.id.import_books_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ImportBooksTask().execute();
            }
        });
    }

    /**
     * Example: 4 picked files show the bar with a count label of 4 and enable the button; 0 picks
     * hide the bar and disable it.
     */
    private void updateImportButton() {
        int selected = countSelected();
        if (selected > 0) {
            bottomBar.setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.import_books_ok)).setText("确认导入(" + selected + ")");
            findViewById(R.id.import_books_ok).setEnabled(true);
        } else {
            bottomBar.setVisibility(View.GONE);
            ((Button) findViewById(R.id.import_books_ok)).setText("确认导入");
            findViewById(R.id.import_books_ok).setEnabled(false);
        }
    }

    private FileListAdapter adapter;

    /**
     * All groups start expanded; expand and collapse both redraw so the group rows rebuild their
     * ticks and selectors.
     */
    public void initParentView() {
        listView = (ExpandableListView) findViewById(R.id.empty_group_expandable_lv);
        adapter = new FileListAdapter(this);
        listView.setAdapter(adapter);

        for (int i = 0; i < fileGroups.size(); i++) {
            listView.expandGroup(i);
        }

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.local_importbooks);
        ButterKnife.bind(this);

        initViews();
        initParentView();

        // The empty tip follows the passed count, not the size of the loaded groups.
        if (fileSize == 0) {
            findViewById(R.id.no_doc_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_doc_tip).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Recounting on resume brings the bar and button in line with the flags, which may have
        // changed while the screen was away.
        super.onResume();
        updateImportButton();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getPageName() {
        return "扫描结果";
    }

    @Override
    public String getWkAnswerPageCode() {
        // Fixed page code returned to the base activity.
        return "zlr23";
    }

    /**
     * adapter
     */
    public class FileListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater groupInflater;
        private LayoutInflater childInflater;

        public FileListAdapter(Context context) {
            groupInflater = LayoutInflater.from(context);
            childInflater = LayoutInflater.from(context);
        }

        // Child Info
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the index itself, not the FileInfo; row views fetch the file from fileGroups
            // instead.
            return childPosition;
        }

        // Child ID
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        // Child View
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final FileInfo fileInfo = fileGroups.get(groupPosition).get(childPosition);

            convertView = childInflater.inflate(R.layout.local_importbook_global_filelist_item, null);
            ((TextView) convertView.findViewById(R.id.importbooks_file_name)).setText(fileInfo.Name);
            ((TextView) convertView.findViewById(R.id.importbooks_file_type)).setText("类型 : " + fileInfo.Type);
            ((TextView) convertView.findViewById(R.id.importbooks_file_desc)).setText("大小 :" + fileInfo.FileSize);

            final RelativeLayout leftSelector = (RelativeLayout) convertView.findViewById(R.id.leftSelector);
            final RelativeLayout leftSelectorImport = (RelativeLayout) convertView.findViewById(R.id.leftSelectorImport);
            final ImageView selectedIcon = (ImageView) convertView.findViewById(R.id.selected);
            if (fileInfo.IsSelect) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
            }
            // Imported files show a separate marker in place of the selector, so they cannot be
            // toggled from the row.
            if (fileInfo.IsImport) {
                leftSelector.setVisibility(View.INVISIBLE);
                leftSelectorImport.setVisibility(View.VISIBLE);
            } else {
                leftSelector.setVisibility(View.VISIBLE);
                leftSelectorImport.setVisibility(View.INVISIBLE);
            }

            leftSelector.setOnClickListener(new View.OnClickListener() {
                boolean toggled = false;

                @Override
                public void onClick(View v) {
                    toggled = !toggled;

                    // The new state is read from the icon's visibility, which was set from
                    // IsSelect when the row was built, so icon and flag flip together.
                    if (selectedIcon.getVisibility() == View.GONE) {
                        selectedIcon.setVisibility(View.VISIBLE);
                        fileInfo.IsSelect = true;
                    } else {
                        selectedIcon.setVisibility(View.GONE);
                        fileInfo.IsSelect = false;
                    }

                    // Picking a single file does not change the folder tick; only the count on the
                    // button changes.
                    updateImportButton();
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return fileGroups.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return "Group";
        }

        @Override
        public int getGroupCount() {
            return fileGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The folder label is the Path of the first file, so every group needs at least one
            // entry.
            final FileInfo fileInfo = fileGroups.get(groupPosition).get(0);

            convertView = groupInflater.inflate(R.layout.local_importbook_global_folder_item, null);
            ((TextView) convertView.findViewById(R.id.importbooks_file_name)).setText(fileInfo.Path);

            final RelativeLayout leftSelector = (RelativeLayout) convertView.findViewById(R.id.leftSelector);
            final ImageView selectedIcon = (ImageView) convertView.findViewById(R.id.selected);

            // find if there exists unimported file
            boolean needSelect = false;
            for (FileInfo file : fileGroups.get(groupPosition)) {
                if (!file.IsImport) {
                    needSelect = true;
                    break;
                }
            }

            // The folder selector is hidden once every file in it has been imported.
            if (needSelect) {
                leftSelector.setVisibility(View.VISIBLE);
            } else {
                leftSelector.setVisibility(View.INVISIBLE);
            }

            if (selectedGroups.get(groupPosition) != null) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
            }

            leftSelector.setOnClickListener(new View.OnClickListener() {
                boolean toggled = false;

                @Override
                public void onClick(View v) {
                    toggled = !toggled;

                    ArrayList<FileInfo> list = fileGroups.get(groupPosition);

                    // toggle the group's selection
                    if (selectedGroups.get(groupPosition) != null) {
                        selectedIcon.setVisibility(View.GONE);
                        selectedGroups.remove(groupPosition);

                        for (FileInfo fileInfo : list) {
                            fileInfo.IsSelect = false;
                        }
                    } else {
                        selectedIcon.setVisibility(View.VISIBLE);
                        selectedGroups.put(groupPosition, true);

                        for (FileInfo fileInfo : list) {
                            if (fileInfo.IsImport)
                                continue;
                            fileInfo.IsSelect = true;
                        }
                    }

                    // Redraw so the child rows show the folder's new picks.
                    adapter.notifyDataSetChanged();

                    updateImportButton();
                }
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows handle taps through their own selector views, so child clicks are not reported
            // to the list.
            return false;
        }
    }
}
