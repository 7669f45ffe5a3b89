/*
 * Browses the device's storage starting at the sdcard path. Each directory listing from
 * FileListLoader is copied into fileList, which FileListAdapter shows. Tapping a directory opens
 * it. A .txt file is imported to the user's shelf in the background and then opened in
 * ReadActivity, and any other file is handed to the system with a VIEW intent. The right title
 * button runs ScanFilesTask over the current directory, which shows a progress popup fed by
 * handler messages and then opens BookImportActivity. The back key and the parent button move up
 * one directory and close the screen at the sdcard root.
 */
package com.dorrezo.reader.ui.local;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFilesActivity extends BaseCommonActivity {

	private LinearLayout backButton;
	private TextView pathView;
	private LinearLayout parentButton;
	/**
	 * This list is shared with the adapter, and loadDirectory replaces its contents in place so
	 * the adapter's reference stays valid.
	 */
	private List<FileInfo> fileList = new ArrayList();
	private String rootPath;
	/**
	 * Holds the directory on screen. It changes only after a listing succeeds, and the scan starts
	 * from it.
	 */
	private String currentPath;
	private BaseAdapter adapter = null;
	@BindView(R.id.tv_right)
	public TextView tvRight;
	@BindView(R.id.list)
	public ListView list;
	private Context context;

	private PopupWindow scanPopup;
	/**
	 * Because this flag is static, every instance shares it. The dismiss listener reads it to tell
	 * a dismiss by the finish button apart from a cancel.
	 */
	public static boolean isFinishSearch = false;
	private boolean scanCancelled;
	private TextView scannedCountView;
	private TextView fileCountView;
	private TextView foundCountView;
	/**
	 * Holds the last file count reported through handler, which is passed to BookImportActivity as
	 * the "filesize" extra.
	 */
	private int fileCount;
	private View popupView;

	/**
	 * Both paths start at the sdcard path, which is resolved when the activity is constructed.
	 */
	public LocalFilesActivity(){
		this.rootPath = LocalBookScanner.getSdcardPath();
		this.currentPath = this.rootPath;
	}

	Handler roorPathHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0: {
					LocalFilesActivity.this.loadDirectory(
							LocalFilesActivity.this.currentPath);
					break;
				}
			}
		}
	};
	Handler clickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0: {
					LocalFilesActivity.this.loadDirectory(
							LocalFilesActivity.this.currentPath);
					break;
				}
			}
		}
	};
	/**
	 * Receives scanner progress and dispatches on arg1 rather than what, with arg2 carrying the
	 * number. A value of 0 updates the scanned count, 1 updates the file count and stores it in
	 * fileCount, and 2 updates the found count. The handler is created with the activity, so its
	 * updates to the popup's views run on that thread while the scan runs in the background.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.arg1) {
				case 0:
					scannedCountView.setText("已扫描 " + message.arg2 + "个文件");
					break;
				case 1:
					fileCountView.setText("( " + message.arg2 + ")");
					fileCount= message.arg2;
					break;
				case 2:
					foundCountView.setText("(" + message.arg2 + ")");
					break;
			}
			super.handleMessage(message);
		};
	};
	private void goToParentDirectory() {
		// At the sdcard root, going up closes the screen instead of showing directories above it.
		// The path comparison ignores case.
		if (currentPath.equalsIgnoreCase(LocalBookScanner.getSdcardPath())) {
			scrollToFinishActivity();
		}else {
			File currentFile = new File(currentPath);

			String parentPath = currentFile.getParent();
			// getParent returns null only at a filesystem root such as "/", and in that case the
			// screen closes after a toast.
			if (parentPath != null) {
				loadDirectory(parentPath);
			} else {
				ToastUtils.getInstance().showToastText(context, "已经到根目录", Toast.LENGTH_SHORT);
				scrollToFinishActivity();
			}
		}
	}
	private void initFileList() {
		adapter = new FileListAdapter(this, fileList);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes fileList directly because the adapter renders that same
				// list.
				FileInfo fileInfo = fileList.get(position);
				if (fileInfo.IsDirectory)
					loadDirectory(fileInfo.Path);
				else
					openFile(fileInfo.Path);
			}
		});
		// The first listing must come after the adapter is assigned, because loadDirectory calls
		// adapter.notifyDataSetChanged.
		loadDirectory(currentPath);
	}

	/**
	 * Builds the scan progress popup, wires its cancel and finish paths, looks up the three
	 * counter views that handler updates, and shows it at the bottom of the root view.
	 */
	private void showScanPopup(){
		popupView = View.inflate(this, R.layout.layout_import_book, null);
		scanPopup = new PopupWindow(popupView,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// An outside touch can dismiss the popup only when a background drawable is set, and
		// setOutsideTouchable relies on that.
		scanPopup.setBackgroundDrawable(new BitmapDrawable());
		scanPopup.setFocusable(true);
		scanPopup.setOutsideTouchable(true);
		scanPopup.setAnimationStyle(R.style.ImportBookAnim);
		scanPopup.update();

		popupView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The menu key closes the popup and marks the scan cancelled, so
				// ScanFilesTask.onPostExecute does not open the import screen.
				if (keyCode == KeyEvent.KEYCODE_MENU && scanPopup.isShowing()) {
					scanPopup.dismiss();
					scanCancelled = true;
					return true;
				}
				return false;
			}
		});
		popupView.findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The flag is set before dismiss so the dismiss listener sees a finished search
				// and does not mark the scan cancelled.
				isFinishSearch = true;
				scanPopup.dismiss();
			}
		});
		scanPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Any dismiss not started by the finish button, such as an outside touch or the
				// menu key, counts as a cancel.
				if (!isFinishSearch) {
					scanCancelled = true;
					isFinishSearch = true;
				}
			}
		});

		scannedCountView = (TextView) popupView.findViewById(R.id.tv_scan_count_number);
		fileCountView = (TextView) popupView.findViewById(R.id.tv_file_count_number);
		foundCountView = (TextView) popupView.findViewById(R.id.tv_book_count_number);
		scanPopup.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
		scanPopup.setFocusable(true);
	}

	private void initViews() {
		pathView = (TextView) findViewById(R.id.pathView);

		backButton = (LinearLayout) findViewById(R.id.ll_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				scrollToFinishActivity();
			}
		});
		findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				scrollToFinishActivity();
			}
		});
		parentButton = (LinearLayout) findViewById(R.id.parentDirectoryButton);
		parentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToParentDirectory();
			}
		});
		tvLeftTitle.setText("本地书籍");
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ScanFilesTask().execute();
			}
		});

	}

	private void openFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// The suffix check is case-sensitive, so a file such as "BOOK.TXT" goes to an external
		// viewer instead of the importer.
		if (path.endsWith(".txt")) {
			new ImportTextTask().execute(path);
		} else {
			File fileToOpen = new File(path);
			String mimeType = LocalBookScanner.getMimeType(fileToOpen.getName());
			Intent i = new Intent("android.intent.action.VIEW");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri uriForFile = FileProvider.getUriForFile(context,
						DeviceUtils.getPackageName2() + ".provider", fileToOpen);
				i.setDataAndType(uriForFile, mimeType);
			}else{
				i.setDataAndType(Uri.fromFile(fileToOpen), mimeType);
			}
			startActivity(i);
		}
	}

	/**
	 * The book id is the MD5 of the file path, so the same path always maps to the same shelf
	 * entry. doInBackground imports the file only when the current user has no entry with that id.
	 * onPostExecute queries again and opens the reader only if an entry now exists.
	 */
	public class ImportTextTask extends AsyncTask<String, Void, String> {


		@Override
		protected String doInBackground(String... params) {
			String bookId = Md5Utils.getInstance().md5String(params[0]);
			List<BookShelf2> books = BookShelf2.findByBookAndUser(bookId, UserSessionUtils
					.getUserId());
			if (books == null || books.isEmpty()) {
				LocalBookScanner.importTxtBook(params[0]);
			}
			return bookId;
		}

		@Override
		protected void onPostExecute(String bookId) {
			// The loading dialog is dismissed before the check, so it does not stay on screen when
			// no shelf entry is found.
			pdDismisLoadingDialog();
			List<BookShelf2> books = BookShelf2.findByBookAndUser(bookId, UserSessionUtils
					.getUserId());
			if (books != null && !books.isEmpty()) {
				Intent localIntent = ReadActivity.newIntent(LocalFilesActivity.this, bookId, null);
				// onActivityResult does not check this request code. It reloads only when a result
				// carries a CURRENTPATH extra.
				startActivityForResult(localIntent, 1001);
			}
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog("导入中",true);
		}
	}

	/**
	 * When the listing fails, the loader has already shown a toast, and fileList, currentPath and
	 * the path label keep their previous values.
	 */
	private void loadDirectory(String directoryPath) {
		ArrayList<FileInfo> files = FileListLoader.loadFileList(this,
				directoryPath);
		if (files != null) {
			fileList.clear();
			fileList.addAll(files);
			// The loader's temporary list is emptied after its entries have been copied into
			// fileList.
			files.clear();

			currentPath = directoryPath;
			pathView.setText(directoryPath);

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
																	Intent data) {
		if (RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			// Only a RESULT_OK result whose extras contain CURRENTPATH changes the directory on
			// screen.
			if (bundle != null && bundle.containsKey("CURRENTPATH")) {
				String dir = bundle.getString("CURRENTPATH");
				loadDirectory(dir);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = LocalFilesActivity.this;
		setContentView(R.layout.activity_local_files);
		ButterKnife.bind(this);

		// initViews must run before initFileList, because initFileList's first loadDirectory
		// writes to pathView, which is looked up here.
		initViews();
		initFileList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key moves up one directory instead of closing the screen immediately.
		// goToParentDirectory closes it at the sdcard root.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToParentDirectory();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * onPreExecute shows the popup and resets the flags and count on the main thread.
	 * doInBackground scans currentPath and posts progress to handler. Unless the scan was
	 * cancelled, onPostExecute closes the popup and opens BookImportActivity with the file count.
	 */
	public class ScanFilesTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... param) {
			// The scanner fills folderBooks, which is static. Clearing it first keeps books from
			// an earlier scan out of this one's results.
			LocalBookScanner.folderBooks.clear();
			LocalBookScanner lBookScanner = new LocalBookScanner();
			File localFile = new File(currentPath);
			lBookScanner.scanDirectory(localFile,handler,context);
			return null;
		}

		protected void onPostExecute(Void result) {
			// A cancelled scan ends here, without opening the import screen.
			if (scanCancelled) {
				return;
			}

			if (scanPopup != null && scanPopup.isShowing()) {
				scanPopup.dismiss();
			}

			if (LocalBookScanner.folderBooks.size() >= 0) {
				Intent localIntent2 = new Intent(LocalFilesActivity.this,
						BookImportActivity.class);
				localIntent2.putExtra("filesize", fileCount);
				startActivity(localIntent2);
			}
		}

		protected void onPreExecute() {
			showScanPopup();
			scanCancelled = false;
			isFinishSearch = false;
			fileCount = 0;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public String getPageName() {
		return "本地导入";
	}

	@Override
	public String getWkAnswerPageCode() {
		return "zlr22";
	}
}
