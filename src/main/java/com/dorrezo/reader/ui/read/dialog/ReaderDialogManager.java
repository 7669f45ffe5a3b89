/*
 * Keeps one shared holder for the reader's popup and its four dialogs. Each create method builds
 * its dialog through that dialog's builder, stores the result in a field and returns it. The show
 * and dismiss methods then act only on those stored instances, so a show call does nothing until
 * the matching create call has run. dismissAll closes every stored dialog and clears its field,
 * which turns later show calls into no-ops until the dialogs are created again.
 */
package com.dorrezo.reader.ui.read.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dorrezo.reader.R;

public class ReaderDialogManager {
    /**
     * Built eagerly when the class loads, so getInstance never returns null and every caller
     * shares these fields.
     */
    private static ReaderDialogManager instance = new ReaderDialogManager();

    private ReaderDialogManager() {
    }

    public static ReaderDialogManager getInstance() {
        return instance;
    }

    /**
     * Each of these fields holds the last instance from its create method and keeps it until
     * dismissAll clears it; use the declared types, not the field names.
     */
    ReadMenuDialog loginDialog;
    ReadSettingsDialog menuDialog;
    ReaderSettingsDialog fontDialog;
    PageSpeedDialog settingDialog;
    ReadMenuPopup popupWindow;
    /**
     * Never assigned in this class; callers set it so that dismissAll closes it along with the
     * others.
     */
    public Dialog currentDialog;

    /**
     * Every branch runs on its own and ends by nulling its field. The ReadMenuDialog closes with
     * dismissWithAnimation, and all the others close with dismiss.
     */
    public void dismissAll() {
        if (loginDialog != null) {
            loginDialog.dismissWithAnimation();
            loginDialog = null;
        }
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }
        if (settingDialog != null) {
            settingDialog.dismiss();
            settingDialog = null;
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (fontDialog != null) {
            fontDialog.dismiss();
            fontDialog = null;
        }
    }

    /**
     * Overwrites any earlier popup reference without dismissing that popup; the given listener
     * handles this popup's clicks.
     */
    public ReadMenuPopup createPopupWindow(Context context, View.OnClickListener onClickListener) {
        popupWindow = new ReadMenuPopup(context);
        popupWindow.setListener(onClickListener);
        return popupWindow;
    }

    /**
     * The menu listener is wired to the back key, the font listener to outside touches and the
     * theme listener to close; the dialog is cancelable and uses the page-speed layout.
     */
    public PageSpeedDialog createSettingDialog(Context context, OnMenuSelectListener onMenuSelectListener, OnFontSelectListener onFontSelectListener,
                                               OnThemeSelectListener onThemeSelectListener) {
        PageSpeedDialog.PageSpeedDialogBuilder builder = new PageSpeedDialog.PageSpeedDialogBuilder(context);
        builder.setCancelable(true);
        builder.setLayoutRes(R.layout.layout_pop_content_page_speed);
        builder.setBackKeyListener(onMenuSelectListener);
        builder.setOutsideTouchListener(onFontSelectListener);
        builder.setCloseListener(onThemeSelectListener);
        settingDialog = builder.build();
        return settingDialog;
    }

    /**
     * Same listener wiring as createSettingDialog but with the settings layout; the result is
     * stored as menuDialog.
     */
    public ReadSettingsDialog createMenuDialog(Context context, OnMenuSelectListener onMenuSelectListener, OnFontSelectListener onFontSelectListener,
                                               OnThemeSelectListener onThemeSelectListener) {
        ReadSettingsDialog.ReadSettingsDialogBuilder builder = new ReadSettingsDialog.ReadSettingsDialogBuilder(context);
        builder.setCancelable(true);
        builder.setLayoutRes(R.layout.layout_pop_content_settings);
        builder.setBackKeyListener(onMenuSelectListener);
        builder.setOutsideTouchListener(onFontSelectListener);
        builder.setCloseListener(onThemeSelectListener);
        menuDialog = builder.build();
        return menuDialog;
    }

    /**
     * The theme listener becomes the dismiss listener here rather than a close listener, and the
     * dialog comes from create instead of build.
     */
    public ReaderSettingsDialog createFontDialog(Context context, OnMenuSelectListener onMenuSelectListener, OnFontSelectListener onFontSelectListener,
                                                 OnThemeSelectListener onThemeSelectListener) {
        ReaderSettingsDialog.Builder builder = new ReaderSettingsDialog.Builder(context);
        builder.setCancelable(true);
        builder.setLayoutRes(R.layout.dialog_reader_base);
        builder.setBackKeyListener(onMenuSelectListener);
        builder.setOutsideTouchListener(onFontSelectListener);
        builder.setDismissListener(onThemeSelectListener);
        fontDialog = builder.create();
        return fontDialog;
    }

    /**
     * Takes a top layout and a full-screen content layout; the menu listener handles back press,
     * the font listener close and the theme listener dismiss.
     */
    public ReadMenuDialog createLoginDialog(Context context, OnMenuSelectListener onMenuSelectListener, OnFontSelectListener onFontSelectListener,
                                            OnThemeSelectListener onThemeSelectListener) {
        ReadMenuDialog.Builder builder = new ReadMenuDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTopLayoutId(R.layout.pop_content_login);
        builder.setContentLayoutId(R.layout.pop_content_full_screen);
        builder.setBackPressListener(onMenuSelectListener);
        builder.setCloseListener(onFontSelectListener);
        builder.setDismissListener(onThemeSelectListener);
        loginDialog = builder.create();
        return loginDialog;
    }


    /**
     * Unlike dismissAll, this keeps the reference, so showMenuDialog can reopen the same instance
     * later; dismissFontDialog below works the same way.
     */
    public void dismissMenuDialog() {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }

    public void dismissFontDialog() {
        if (fontDialog != null && fontDialog.isShowing()) {
            fontDialog.dismiss();
        }
    }

    /**
     * hasGuideView serves as the showing check for this dialog, which closes with animation while
     * keeping its reference.
     */
    public void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.hasGuideView()) {
            loginDialog.dismissWithAnimation();
        }
    }

    /**
     * Shows only a dialog that exists and is not already showing, so repeated calls do not show it
     * twice.
     */
    public void showSettingDialog() {
        if (settingDialog != null && !settingDialog.isShowing()) {
            settingDialog.show();
        }
    }

    public void showMenuDialog() {
        if (menuDialog != null && !menuDialog.isShowing()) {
            menuDialog.show();
        }
    }

    public void showFontDialog() {
        if (fontDialog != null && !fontDialog.isShowing()) {
            fontDialog.show();
        }
    }

    /**
     * Shows only when hasGuideView is false, the reverse of the check in dismissLoginDialog.
     */
    public void showLoginDialog() {
        if (loginDialog != null && !loginDialog.hasGuideView()) {
            loginDialog.show();
        }
    }
}
