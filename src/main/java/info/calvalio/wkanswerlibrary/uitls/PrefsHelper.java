/*
 * Static string get and put over the SharedPreferences file named by PREF_NAME, using the context
 * held in AnswerTracker.sContext.
 */
package info.calvalio.wkanswerlibrary.uitls;

import android.content.Context;
import android.content.SharedPreferences;

import app.answer.track.AnswerTracker;

/**
 * 这里对SharePreference进行了多一层封装
 */
public class PrefsHelper {


    public static String PREF_NAME = "m.zlr.sp";


    public static String getString(String key, String defVal) {

        Context context = AnswerTracker.sContext;
        // Without a context the default is returned, so reads made before AnswerTracker.sContext
        // is set do not fail.
        if (context == null) {

            return defVal;

        } else {

            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            return sp.getString(key, defVal);
        }
    }




    public static boolean putString(String key, String val) {

        // Unlike getString, needs AnswerTracker.sContext set; commit writes synchronously and
        // returns whether the write succeeded.
        SharedPreferences sp = AnswerTracker.sContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.putString(key, val);
        return et.commit();

    }


}
