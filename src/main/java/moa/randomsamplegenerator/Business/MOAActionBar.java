/*
 * Sets an ActionBarSherlock bar's title to the app name and its background to the ActionBar color
 * resource, which is looked up through the given activity.
 */
package moa.randomsamplegenerator.Business;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;

import moa.randomsamplegenerator.R;

public class MOAActionBar {

    public static void setBar(Activity activity, ActionBar bar) {
        bar.setTitle(R.string.app_name);
        bar.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.ActionBar)));
    }
}
