/*
 * Shows a book list, loaded once per creation, with loading, list and empty states, and blocks use
 * during night hours. A static reference to the live instance lets other screens finish it through
 * finishIfActive. Each resume between 22:00 and 06:00 shows a full-screen dialog that cannot be
 * cancelled; one button ends the process and the other opens the mode screen. Back presses are
 * ignored while the dialog shows. Otherwise it takes two presses within two seconds to send the
 * user to the home screen.
 */
package com.dorrezo.reader.ui.teenager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.TeenModeBookResponse;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.common.BaseSwipeBackActivity;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.ToastUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TeenagerZoneActivity extends BaseSwipeBackActivity {

    /**
     * Set in onCreate and cleared by finishIfActive or by this instance's onDestroy. The activity
     * stays reachable from static code until one of those runs.
     */
    private static TeenagerZoneActivity instance;

    private TextView enterModeButton;
    private RecyclerView bookList;
    private LinearLayout emptyView;
    private LinearLayout loadingView;
    private TeenagerBookAdapter bookAdapter;
    private Dialog dialog;
    /**
     * True for two seconds after a first back press; a second press inside that window goes home.
     */
    private boolean exitPending = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, TeenagerZoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * When there is no instance, or it is already finishing, this only clears the reference.
     */
    public static void finishIfActive() {
        if (instance != null && !instance.isFinishing()) {
            instance.finish();
        }
        instance = null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_zone);
        context = this;
        instance = this;
        initViews();
        loadBooks();
    }

    @Override
    public String getPageName() {
        return "青少年专区";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the reference. Clearing only a matching one
        // keeps the newer instance reachable by finishIfActive.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so coming back at night shows the dialog again unless it
        // is still up.
        if (isNightTime() && (this.dialog == null || !this.dialog.isShowing())) {
            showTeenModeDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the night dialog is up, so the dialog's two buttons are the only
        // ways out.
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (!this.exitPending) {
            ToastUtils.getInstance().show("再按一次退出");
            this.exitPending = true;
            // Posted on the main looper. After two seconds it only resets the flag, so a later
            // single press starts the countdown again.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    TeenagerZoneActivity.this.resetExitPending();
                }
            }, 2000);
            return;
        }
        this.exitPending = false;
        // The second press starts the launcher home intent rather than finishing, so this activity
        // stays in its task.
        Intent home = new Intent("android.intent.action.MAIN");
        home.addCategory("android.intent.category.HOME");
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    private void initViews() {
        this.enterModeButton = (TextView) findViewById(R.id.teenager_zone_enter_mode);
        this.bookList = (RecyclerView) findViewById(R.id.teenager_book_list);
        this.emptyView = (LinearLayout) findViewById(R.id.teenager_book_empty);
        this.loadingView = (LinearLayout) findViewById(R.id.teenager_loading_layout);
        this.bookAdapter = new TeenagerBookAdapter(this, getSupportFragmentManager());
        this.bookList.setLayoutManager(new LinearLayoutManager(this));
        this.bookList.setAdapter(this.bookAdapter);
        this.enterModeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TeenagerZoneActivity.this.onEnterModeClick(v);
            }
        });
    }

    private void onEnterModeClick(View view) {
        TeenagerModeActivity.start(this.context, false);
    }

    /**
     * deviceId is the only request parameter. Both callbacks hide loading first. Errors and null
     * or empty lists both end in the empty view, and only errors add a toast.
     */
    private void loadBooks() {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", DeviceUtils.getDeviceId());
        ApiServiceManager.getInstance().getTeenModeBookList(params)
                .subscribe(new ReaderSubscriber<List<TeenModeBookResponse>>() {
                    @Override
                    public void onSuccess(List<TeenModeBookResponse> books) {
                        TeenagerZoneActivity.this.hideLoading();
                        if (books == null || books.isEmpty()) {
                            TeenagerZoneActivity.this.showEmpty();
                        } else {
                            TeenagerZoneActivity.this.showBooks(books);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        TeenagerZoneActivity.this.hideLoading();
                        TeenagerZoneActivity.this.showEmpty();
                        ToastUtils.getInstance().show("加载书单失败");
                    }
                });
    }

    private void showLoading() {
        // Hides the list and empty view too, so whichever state follows only has to reveal its own
        // view.
        this.loadingView.setVisibility(View.VISIBLE);
        this.bookList.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
    }

    private void hideLoading() {
        this.loadingView.setVisibility(View.GONE);
    }

    private void showBooks(List<TeenModeBookResponse> books) {
        this.bookList.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.bookAdapter.setBooks(books);
    }

    private void showEmpty() {
        this.bookList.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
    }

    // Night time is 22:00 to 06:00
    private boolean isNightTime() {
        int hour = Calendar.getInstance().get(11);
        // The range wraps past midnight, so the test is an OR. For example, 23 and 5 give true,
        // while 6 and 21 give false.
        return hour >= 22 || hour < 6;
    }

    private void showTeenModeDialog() {
        // The translucent theme, transparent background and full layout make the dialog cover the
        // screen. The two cancel flags block back presses and outside taps.
        this.dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        this.dialog.setContentView(R.layout.dialog_teen_mode);
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        Window window = this.dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(-1, -1);
        window.setGravity(17);

        TextView exitApp = (TextView) this.dialog.findViewById(R.id.dialog_teen_exit_app);
        TextView enterMode = (TextView) this.dialog.findViewById(R.id.dialog_teen_enter_mode);
        exitApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TeenagerZoneActivity.this.onDialogExitClick(v);
            }
        });
        enterMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TeenagerZoneActivity.this.onDialogEnterClick(v);
            }
        });
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                TeenagerZoneActivity.this.onDialogDismissed(dialog);
            }
        });
        this.dialog.show();
    }

    private void onDialogExitClick(View view) {
        exitApp();
    }

    private void onDialogEnterClick(View view) {
        TeenagerModeActivity.start(this.context, false);
        // dialog is nulled both here and in onDialogDismissed. After either, a night-time onResume
        // builds a fresh dialog.
        this.dialog.dismiss();
        this.dialog = null;
    }

    private void onDialogDismissed(DialogInterface dialog) {
        this.dialog = null;
    }

    private void resetExitPending() {
        this.exitPending = false;
    }

    private void exitApp() {
        // Ends the whole process rather than just this screen, so every other screen of the app
        // goes with it.
        finish();
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
