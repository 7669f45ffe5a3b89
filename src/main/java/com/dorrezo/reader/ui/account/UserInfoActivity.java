/*
 * Shows the signed-in user's profile (nickname, account id, gender, profile text and avatar) and
 * lets the user change the avatar, nickname or gender, or log out. The views are filled once from
 * UserSessionUtils in onCreate. Edits go through UserInfoPresenter, which calls back into
 * updateUserInfoSuccess or updateUserInfoFail. Avatar and nickname changes return through
 * onActivityResult under the request codes used in onClick, while gender is picked in a bottom
 * dialog that is built on first use. Each save opens a loading dialog, and the two presenter
 * callbacks dismiss it.
 */
package com.dorrezo.reader.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.event.UserInfoChangedEvent;
import com.dorrezo.reader.event.Visibility;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.nickname.ChangeNicknameActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.BitmapUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.ZLTopBar;

import java.io.InputStream;

/**
 * 描述：用户个人信息页活动
 */
public class UserInfoActivity extends BaseActivity implements UserInfoCallback
{
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.rl_avatar)
    RelativeLayout rlAvatar;
    @BindView(R.id.iv_nickname_editable_flag)
    ImageView ivNicknameEditableFlag;
    @BindView(R.id.rl_nickname)
    RelativeLayout rlNickname;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_account_id)
    TextView tvAccountId;
    @BindView(R.id.tv_gender)
    TextView tvGender;
    @BindView(R.id.rl_gender)
    RelativeLayout rlGender;
    @BindView(R.id.btn_change_account)
    Button btnChangeAccount;
    @BindView(R.id.zl_topbar)
    ZLTopBar zlTopBar;
    @BindView(R.id.rl_des)
    RelativeLayout rl_des;
    @BindView(R.id.tv_des)
    TextView tv_des;
    @BindView(R.id.iv_des_flag)
    ImageView iv_des_flag;

    /**
     * Session user read in showUserInfo, and null when no one is signed in. updateUserInfoSuccess
     * does not update it, because its parameter of the same name shadows this field.
     */
    User user;
    /**
     * Created at the end of onCreate. saveGender and uploadAvatar need it, and onDestroy cancels
     * its pending request.
     */
    UserInfoPresenter presenter;
    /**
     * Built by the first showGenderDialog call and reused after that.
     */
    Dialog genderDialog;

    private void showSavingDialog()
    {
        this.showLoadingDialog("正在保存...", true);
    }

    /**
     * Sends only the gender, because the presenter drops empty fields; for example saveGender("1")
     * sends {gender: "1"}. The loading dialog stays up until a presenter callback dismisses it.
     */
    private void saveGender(String gender)
    {
        this.showLoadingDialog("正在保存...", true);
        presenter.updateUserInfo(gender, "", "", "");
    }

    private void uploadAvatar(Bitmap bitmap)
    {
        // The whole decoded bitmap is encoded as Base64 and sent in the avatar field.
        String avatarBase64Str = BitmapUtils2.bitmapToBase64(bitmap);
        // Posting puts the dialog on the main thread's queue, so it appears after onActivityResult
        // returns, while the request below starts at once.
        new Handler().post(() -> showSavingDialog());
        this.presenter.updateUserInfo("", "", avatarBase64Str, "");
    }

    public static Intent newIntent(Context packageContext)
    {
        Intent intent = new Intent(packageContext, UserInfoActivity.class);
        return intent;
    }

    private void showUserInfo()
    {
        user = UserSessionUtils.getCurrentUser();
        // With no session user, every view keeps its layout default.
        if (user == null)
        {
            return;
        }

        // 昵称
        String nickname = user.getNickName();
        tvNickname.setText(nickname == null ? "" : nickname);

        // 用户Id
        String accountId = String.valueOf(user.getUserId());
        tvAccountId.setText(accountId);


        // 性别
        showGender(user.getGender());

        // 昵称是否可编辑
        String nicknameEditableFlag = user.getNicknameEditable();
        // Only the flag value "1" enables the nickname row and shows its edit marker; null or any
        // other value disables the row and hides the marker.
        if ("1".equals(nicknameEditableFlag))
        {
            rlNickname.setEnabled(true);
            ivNicknameEditableFlag.setVisibility(View.VISIBLE);
        }
        else
        {
            rlNickname.setEnabled(false);
            ivNicknameEditableFlag.setVisibility(View.GONE);
        }

        // The profile row's edit marker is always hidden here.
        iv_des_flag.setVisibility(View.GONE);
        tv_des.setText(user.getPersonalProfile());


        // 用户头像
        GlideImageUtils.loadImageWithPlaceholderAndError(this, user.getAvatarUrl(), ivAvatar, R.drawable.ic_default_avatar_96, R.drawable.ic_default_avatar_96);
    }

    private void showGender(String gender)
    {
        // Any value other than "0", "1", "2" or empty leaves the current label unchanged.
        if ("1".equals(gender))
        {
            tvGender.setText("男");
        }
        else if ("0".equals(gender))
        {
            tvGender.setText("女");
        }
        else if ("2".equals(gender)||TextUtils.isEmpty(gender))
        {
            tvGender.setText("未设置");
        }
    }

    private void createGenderDialog()
    {
        genderDialog = new Dialog(context, R.style.BottomDialogTheme);
        // Inflated with no parent; setContentView below attaches it to the dialog.
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_gender, null);
        Button btnMale = (Button) root.findViewById(R.id.btn_male);
        Button btnFemale = (Button) root.findViewById(R.id.btn_female);

        btnMale.setOnClickListener(v -> onMaleClick(v));
        btnFemale.setOnClickListener(v -> onFemaleClick(v));
        // A minimum width larger than the screen makes the content stretch as wide as the dialog
        // window allows.
        root.setMinimumWidth(10000);
        WindowManager.LayoutParams lp = genderDialog.getWindow().getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // BOTTOM gravity anchors the dialog to the bottom edge, and onWindowAttributesChanged
        // applies these attributes before the content is set.
        lp.gravity = Gravity.BOTTOM;
        genderDialog.onWindowAttributesChanged(lp);
        genderDialog.setCanceledOnTouchOutside(true);//在dialog外点击dialog消失
        genderDialog.setContentView(root);
    }

    private void onMaleClick(View v)
    {
        genderDialog.dismiss();
        saveGender("1");
    }

    private void onFemaleClick(View v)
    {
        genderDialog.dismiss();
        saveGender("0");
    }
    private void onBackClick(View v)
    {
        scrollToFinishActivity();
    }

    @Override
    public void cancelEvent(String tag)
    {
        super.cancelEvent(tag);

    }

    @Override
    public void confirmDialogPositiveEvent(String actionTag)
    {

        // Matches the tag that onClick passes to showConfirmDialog for the logout button; positive
        // clicks from other tags are ignored.
        if (actionTag.contains("user_tag_logut"))
        {
            logoutAccount();
        }
    }
    /**
     * Tells ChapterCache the account is changing, posts a Visibility event on the app bus, then
     * returns RESULT_OK to the caller and closes.
     */
    public void logoutAccount()
    {
        ChapterCache.getInstance().sendChangeAccountAction(this);
        AppEventBus.getInstance().post(new Visibility());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 300 is the nickname screen started from onClick, which returns the new nickname and
        // the edit flag as extras.
        if (requestCode == 300 && RESULT_OK == resultCode)
        {
            String nickname = data.getStringExtra("nickname");
            String nicknameEditableFlag = data.getStringExtra("nickNameEditable");

            // Uses the same "1" rule as showUserInfo, so the row shows whether a further change is
            // allowed.
            if ("1".equals(nicknameEditableFlag))
            {
                rlNickname.setEnabled(true);
                ivNicknameEditableFlag.setVisibility(View.VISIBLE);
            }
            else
            {
                rlNickname.setEnabled(false);
                ivNicknameEditableFlag.setVisibility(View.GONE);
            }

            // An empty returned nickname keeps the current text.
            if(!TextUtils.isEmpty(nickname)){
                tvNickname.setText(nickname);
            }

        }
        else if (requestCode == 301 && RESULT_OK == resultCode)
        {
            // Code 301 returns new profile text; empty text keeps the old value.
            String des = data.getStringExtra("des");

            if(!TextUtils.isEmpty(des)){
                tv_des.setText(des);
            }
        }
        else
        {
            // Code 2001 comes from the gallery pick in onClick. A missing URI or an undecodable
            // image shows 未选择照片, and any exception or out-of-memory error while reading shows
            // 读取图片失败.
            if (requestCode == 2001 && RESULT_OK == resultCode)
            {
                if (data == null || data.getData() == null)
                {
                    ToastUtils.getInstance().showShortToast("未选择照片");
                    return;
                }
                Uri originalUri = data.getData();
                Bitmap bm = null;
                try
                {
                    InputStream input = getContentResolver().openInputStream(originalUri);
                    bm = BitmapFactory.decodeStream(input);
                    if (input != null)
                    {
                        input.close();
                    }
                    if (bm == null)
                    {
                        ToastUtils.getInstance().showShortToast("未选择照片");
                        return;
                    }
                    uploadAvatar(bm);
                }
                catch (Exception | OutOfMemoryError e)
                {
                    ToastUtils.getInstance().showShortToast("读取图片失败");
                }
            }
        }
    }

    /**
     * Click listeners come from UserInfoActivity_ViewBinding, which drops rapid repeat clicks.
     */
    @OnClick({R.id.rl_avatar, R.id.rl_nickname, R.id.rl_gender, R.id.btn_change_account, R.id.rl_des})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_avatar:
                Intent intentPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // onActivityResult matches 2001, then decodes the picked image and uploads it.
                startActivityForResult(intentPhoto, 2001);
                break;
            case R.id.rl_nickname:
                // Passes the nickname currently shown and false; the result comes back under code
                // 300.
                startActivityForResult(ChangeNicknameActivity.newIntent(context, tvNickname.getText().toString(),false), 300);
                break;
            case R.id.rl_gender:
                showGenderDialog();
                break;
            case R.id.btn_change_account:
                String title = getString(R.string.title_logout_account);

                // Offline mode only changes the dialog title; confirming does the same thing.
                if (DeviceUtils.isOfflineMode()) { // 离线流程
                    title = getString(R.string.offline_title_logout_account);
                }
                // The "user_tag_logut" tag sends the positive button to
                // confirmDialogPositiveEvent, which logs out.
                showConfirmDialog(getString(R.string.logout_account),title, getString(R.string.offline_confirm), getString(R.string.offline_cancel), "user_tag_logut");
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before ButterKnife.bind, which looks up views in this layout and throws if a
        // required one is missing.
        setContentView(R.layout.activity_user_info);
        // createGenderDialog and the nickname intent both use context.
        context = this;
        ButterKnife.bind(this);

        zlTopBar.backButton.setOnClickListener(v -> onBackClick(v));
        zlTopBar.setCenterTitle("个人信息");

        showUserInfo();

        presenter = new UserInfoPresenter(this);
    }

    @Override
    protected void onDestroy()
    {
        // Unsubscribes the presenter's latest request before the activity is torn down.
        if (this.presenter != null)
        {
            this.presenter.cancelRequest();
        }
        super.onDestroy();
    }

    public void showGenderDialog()
    {
        if (genderDialog == null)
        {
            createGenderDialog();
        }
        genderDialog.show();
    }

    @Override
    public void updateUserInfoFail(RestError error)
    {
        // Dismisses the saving dialog first. A toast appears only when DeviceUtils accepts the
        // error; otherwise the failure is silent.
        pdDismisLoadingDialog();
        if (DeviceUtils.isValidRestError(error))
        {
            ToastUtils.getInstance().showShortToast(error.getMsg());
        }
    }

    @Override
    public void updateUserInfoSuccess(String message, User user)
    {
        // Only the gender and profile text are refreshed from the returned user, and the avatar
        // and nickname views keep what they show. The user is saved to UserTable, and a
        // UserInfoChangedEvent is posted on the app bus.
        if (!TextUtils.isEmpty(message))
        {
            ToastUtils.getInstance().showShortToast(message);
        }
        pdDismisLoadingDialog();
        showGender(user.getGender());
        UserTable.save(UserTable.fromUser(user, 1L));
        AppEventBus.getInstance().post(new UserInfoChangedEvent());
        tv_des.setText(user.getPersonalProfile());
    }

    @Override
    public String getWkAnswerPageCode()
    {
        return "zlr28";
    }
}
