/*
 * Shows an error screen whose message is picked by the integer "Error" extra of the launching
 * intent; its back button returns to the previous screen.
 */
package moa.randomsamplegenerator;

import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import moa.randomsamplegenerator.Business.MOAActionBar;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_error)
public class Error extends SherlockActivity {

    @ViewById
    TextView ErrorText;

    @ViewById
    Button btnBack;

    @Click(R.id.btnBack)
    void goBack() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MOAActionBar.setBar(this, getSupportActionBar());
        // MainScreen sends 1 when the sample count exceeds the population and 2 when both or
        // neither of count and percentage were given; 0 (the default when the extra is absent) or
        // any other value leaves the layout's text as it is.
        int errorType = getIntent().getIntExtra("Error", 0);
        if (errorType == 1) {
            ErrorText.setText(R.string.ErrorSamplePopulation);
        }else if(errorType==2)
        {
            ErrorText.setText(R.string.ErrorSampleNOrPercentage);
        }
    }
}
