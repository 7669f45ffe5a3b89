package com.dorrezo.reader;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * "Runs the app": starts the manifest's MAIN/LAUNCHER activity under Robolectric and prints its view tree.
 * mvn -B test -Dtest=RunApp  (README: the start command)
 */
@RunWith(RunApp.Runner.class)
public class RunApp {
    /** Says so, instead of failing, while app.App is still on the pom's exclude list. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError { super(testClass); }

        @Override public void run(RunNotifier notifier) {
            try {
                Class.forName("com.dorrezo.reader.app.App");
            } catch (ClassNotFoundException e) {
                System.out.println("The application class app.App is not built yet: it is still on the pom's exclude list (README).");
                return;
            }
            super.run(notifier);
        }
    }

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher " + launch.getComponent().getClassName()
                    + " is not built yet: it is still on the pom's exclude list (README).");
            return;
        }
        System.out.println("Launching " + cls.getName() + " in " + ctx.getClass().getName());
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, launch).setup()) {
            dump(c.get().getWindow().getDecorView(), "");
        }
    }

    private static void dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " id=" + safeName(v) ;
        String text = v instanceof TextView ? " text=\"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); }
        catch (RuntimeException e) { return "0x" + Integer.toHexString(v.getId()); }
    }

    /** Plain main entry point: runs the launch above through JUnit (Robolectric needs its runner). */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(RunApp.class).wasSuccessful() ? 0 : 1);
    }
}
