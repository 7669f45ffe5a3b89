/*
 * Connects a ReadPageSettingActivity to its inflated views: the constructor looks up each required
 * view, stores it in the activity's field and installs one shared click listener that forwards to
 * the activity's onClick. unbind undoes both steps once, using the kept source view to find the
 * same ids again.
 */
package com.dorrezo.reader.ui.read;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ZLTopBar;

/**
 * Binds the @BindView fields of ReadPageSettingActivity and sends the @OnClick ids to onClick.
 * The llStyle rows are bound only where the layout has them.
 */
public class ReadPageSettingActivity_ViewBinding implements Unbinder {
  /**
   * Ids whose clicks go to target.onClick; the same array drives both installing and removing
   * listeners, so an id added here is covered by both.
   */
  private static final int[] CLICK_IDS = {R.id.btnAutoBuy, R.id.btnScreenTurn, R.id.btnAudioTurn, R.id.btnTimeSys,
      R.id.btnTimeFive, R.id.btnTen, R.id.btnTimeThirty, R.id.btnTimeForever, R.id.llStyle1, R.id.llStyle2,
      R.id.llStyle3, R.id.llStyle4, R.id.llStyle5};
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ReadPageSettingActivity target;
  /**
   * Kept so unbind can look the clickable views up again.
   */
  private final View source;

  @UiThread
  public ReadPageSettingActivity_ViewBinding(final ReadPageSettingActivity target, View source) {
    this.target = target;
    this.source = source;
    // findRequiredViewAsType throws when the id is missing or the view is not of the given class,
    // so each of these views must exist in the layout.
    target.btnAudioTurn = Utils.findRequiredViewAsType(source, R.id.btnAudioTurn, "field 'btnAudioTurn'", ImageButton.class);
    target.btnAutoBuy = Utils.findRequiredViewAsType(source, R.id.btnAutoBuy, "field 'btnAutoBuy'", ImageButton.class);
    target.btnFan1 = Utils.findRequiredViewAsType(source, R.id.btnFan1, "field 'btnFan1'", Button.class);
    target.btnFan2 = Utils.findRequiredViewAsType(source, R.id.btnFan2, "field 'btnFan2'", Button.class);
    target.btnLayout1 = Utils.findRequiredViewAsType(source, R.id.btnLayout1, "field 'btnLayout1'", Button.class);
    target.btnLayout2 = Utils.findRequiredViewAsType(source, R.id.btnLayout2, "field 'btnLayout2'", Button.class);
    target.btnLayout3 = Utils.findRequiredViewAsType(source, R.id.btnLayout3, "field 'btnLayout3'", Button.class);
    target.btnLine1 = Utils.findRequiredViewAsType(source, R.id.btnLine1, "field 'btnLine1'", Button.class);
    target.btnLine2 = Utils.findRequiredViewAsType(source, R.id.btnLine2, "field 'btnLine2'", Button.class);
    target.btnLine3 = Utils.findRequiredViewAsType(source, R.id.btnLine3, "field 'btnLine3'", Button.class);
    target.btnLine4 = Utils.findRequiredViewAsType(source, R.id.btnLine4, "field 'btnLine4'", Button.class);
    target.btnLine5 = Utils.findRequiredViewAsType(source, R.id.btnLine5, "field 'btnLine5'", Button.class);
    target.btnScreenTurn = Utils.findRequiredViewAsType(source, R.id.btnScreenTurn, "field 'btnScreenTurn'", ImageButton.class);
    target.btnTen = Utils.findRequiredViewAsType(source, R.id.btnTen, "field 'btnTen'", Button.class);
    target.btnTimeFive = Utils.findRequiredViewAsType(source, R.id.btnTimeFive, "field 'btnTimeFive'", Button.class);
    target.btnTimeForever = Utils.findRequiredViewAsType(source, R.id.btnTimeForever, "field 'btnTimeForever'", Button.class);
    target.btnTimeSys = Utils.findRequiredViewAsType(source, R.id.btnTimeSys, "field 'btnTimeSys'", Button.class);
    target.btnTimeThirty = Utils.findRequiredViewAsType(source, R.id.btnTimeThirty, "field 'btnTimeThirty'", Button.class);
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
    // One listener is shared by all clickable ids; the activity tells them apart by the view's id.
    View.OnClickListener click = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.onClick(v);
      }
    };
    for (int id : CLICK_IDS) {
      View v = source.findViewById(id);
      // Ids not found in this layout are skipped, which is what lets the llStyle rows be absent.
      if (v != null) v.setOnClickListener(click);
    }
  }

  @Override
  public void unbind() {
    ReadPageSettingActivity target = this.target;
    // A second unbind call throws instead of repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    for (int id : CLICK_IDS) {
      View v = source.findViewById(id);
      // Clearing the listeners drops each view's reference to the activity.
      if (v != null) v.setOnClickListener(null);
    }
    // Nulling the fields keeps the activity from reaching views after unbind.
    target.btnAudioTurn = null;
    target.btnAutoBuy = null;
    target.btnFan1 = null;
    target.btnFan2 = null;
    target.btnLayout1 = null;
    target.btnLayout2 = null;
    target.btnLayout3 = null;
    target.btnLine1 = null;
    target.btnLine2 = null;
    target.btnLine3 = null;
    target.btnLine4 = null;
    target.btnLine5 = null;
    target.btnScreenTurn = null;
    target.btnTen = null;
    target.btnTimeFive = null;
    target.btnTimeForever = null;
    target.btnTimeSys = null;
    target.btnTimeThirty = null;
    target.zlTopBar = null;
  }
}
