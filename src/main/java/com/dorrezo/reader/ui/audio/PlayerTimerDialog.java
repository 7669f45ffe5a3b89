package com.dorrezo.reader.ui.audio;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sleep timer choices for the audiobook player. The activity that shows it implements
 * TimerListener; -1 switches the timer off.
 */
public class PlayerTimerDialog extends DialogFragment {
    private static final int[] MINUTES = {-1, 15, 30, 60, 90};

    public interface TimerListener {
        void taskTimeChanged(int mins);
    }

    private TextView countDownView;
    private final TextView[] optionViews = new TextView[MINUTES.length];

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        countDownView = new TextView(getContext());
        countDownView.setGravity(Gravity.CENTER);
        countDownView.setPadding(pad, pad, pad, pad);
        root.addView(countDownView);
        for (int i = 0; i < MINUTES.length; i++) {
            final int mins = MINUTES[i];
            TextView option = new TextView(getContext());
            option.setText(mins < 0 ? "不开启" : mins + "分钟");
            option.setPadding(pad, pad, pad, pad);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof TimerListener) {
                        ((TimerListener) getActivity()).taskTimeChanged(mins);
                    }
                    dismiss();
                }
            });
            optionViews[i] = option;
            root.addView(option);
        }
        return root;
    }

    /**
     * Shows the time left; minutes marks the chosen option, -1 none.
     */
    public void showTimer(String timeLeft, int minutes) {
        if (countDownView == null) {
            return;
        }
        countDownView.setText(minutes < 0 ? "" : timeLeft);
        for (int i = 0; i < MINUTES.length; i++) {
            optionViews[i].setSelected(MINUTES[i] == minutes);
        }
    }
}
