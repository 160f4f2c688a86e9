/*
 * Shows the licence text, rendered from an HTML string resource into txtLicense, and opens the
 * main input screen when the get-started button is tapped.
 */
package moa.randomsamplegenerator;

import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import moa.randomsamplegenerator.Business.MOAActionBar;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FromHtml;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_license_screen)
public class LicenseScreen extends SherlockActivity {

    @FromHtml(R.string.LicenceText)
    @ViewById(R.id.txtLicense)
    TextView txtLicense;

    @ViewById
    FlatButtonMOA btnGetStarted;

    @Override
    public void onBackPressed() {
        // Finishing is posted to the main thread's queue instead of running at once, so it happens
        // after the current back-key event returns; the default back behaviour is not called.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });

    }

    @Click(R.id.btnGetStarted)
    void ShowMainScreen() {
        Intent intent = new Intent(this, MainScreen_.class);
        // Launched for a result, but this class reads no result, so the request code 0 has no
        // effect here.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the shared action-bar setup each time the screen becomes visible.
        MOAActionBar.setBar(this, getSupportActionBar());
    }


}
