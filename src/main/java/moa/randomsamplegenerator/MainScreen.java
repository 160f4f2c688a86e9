/*
 * Collects the population size and either a sample count or a percentage, then checks them and
 * either opens the error screen with a code or starts the sampler. The percentage field opens a
 * list popup when its right-hand icon is tapped, and a picked row is written back into the field.
 * Submit runs the form validators, parses each field (an empty optional field stays 0), and
 * requires exactly one of count and percentage. A valid request is packed into an Operand,
 * serialised to JSON with Gson, and passed as the "operand" extra, which SamplerActivity parses
 * back.
 */
package moa.randomsamplegenerator;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.andreabaccega.widget.FormEditText;
import com.google.gson.Gson;

import moa.randomsamplegenerator.Business.MOAActionBar;
import moa.randomsamplegenerator.Business.Operand;
import moa.randomsamplegenerator.Validations.PercentValidator;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main_screen)
public class MainScreen extends SherlockActivity implements View.OnTouchListener, AdapterView.OnItemClickListener {
    //region Fields
    ListPopupWindow lpw;
    /**
     * Labels from the all_percentages array; the popup adapter uses the same array, so a row
     * position indexes it directly.
     */
    String[] percents;
    //endregion

    //region Views
    @ViewById
    FormEditText PopulationSize, SampleSize, SampleSizePercent;

    @ViewById
    FlatButtonMOA btnSubmit;

    //endregion

    @Override
    protected void onStart() {
        super.onStart();
        MOAActionBar.setBar(this, getSupportActionBar());
        percents = getResources().getStringArray(R.array.all_percentages);
        SampleSizePercent.setOnTouchListener(this);
        // The popup is rebuilt on every start and anchored under the percentage field; being
        // modal, it takes touches until dismissed.
        lpw = new ListPopupWindow(this);
        lpw.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, percents));
        lpw.setAnchorView(SampleSizePercent);
        lpw.setModal(true);
        lpw.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Posted so it runs after this event; FLAG_ACTIVITY_CLEAR_TOP clears any activities above
        // an existing licence screen in the task instead of stacking a new one.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
                Intent intent = new Intent(MainScreen.this, LicenseScreen_.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = percents[position];
        SampleSizePercent.setText(item);
        lpw.dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (((EditText) v).getCompoundDrawables() != null) {
                // Index 2 is the right-hand compound drawable. A tap opens the popup when it lands
                // within that drawable's width plus 20% of it, measured from the right edge: width
                // 500 and drawable 40 give a threshold of 500 - 40 - 8 = 452.
                int drawWidth = ((EditText) v).getCompoundDrawables()[2].getBounds().width();
                if (event.getX() >= v.getWidth() - drawWidth - drawWidth * 0.2) {
                    lpw.show();
                    return true;
                }
            }
        }
        // Returning false lets the EditText handle other touches normally, for example placing the
        // cursor.
        return false;
    }

    @Click(R.id.btnSubmit)
    void Submit() {
        SampleSizePercent.addValidator(new PercentValidator());
        // The && chain short-circuits, so once one field fails, the later fields are not tested
        // and show no error.
        if (PopulationSize.testValidity() && SampleSize.testValidity() && SampleSizePercent.testValidity()) {
            // Zero means "not entered" for n and p, because empty fields are skipped and never
            // parsed.
            int N = 0;
            int n = 0;
            int p = 0;
            try {
                // Non-digit text or a value outside the int range makes parseInt throw; the field
                // shows the small_val_validation error and submit stops.
                N = Integer.parseInt(PopulationSize.getText().toString());
            } catch (Exception e) {
                PopulationSize.setError(getString(R.string.small_val_validation));
                return;
            }
            if (!SampleSize.getText().toString().isEmpty()) {
                try {
                    n = Integer.parseInt(SampleSize.getText().toString());
                } catch (Exception e) {
                    SampleSize.setError(getString(R.string.small_val_validation));
                    return;
                }
            }
            if (!SampleSizePercent.getText().toString().isEmpty()) {
                try {
                    p = Integer.parseInt(SampleSizePercent.getText().toString());
                } catch (Exception e) {
                    SampleSizePercent.setError(getString(R.string.small_val_validation));
                    return;
                }
            }
            if (N == 0) {
                Toast.makeText(this, "Population size cannot be zero", Toast.LENGTH_LONG).show();
            } else {
                // Exactly one of count and percentage must be non-zero: n = 10 with p = 0 passes,
                // while n = 10 with p = 5, or both 0, opens error code 2.
                if ((p != 0 && n != 0) || (p == 0 && n == 0)) {
                    Intent intent = new Intent(this, Error_.class);
                    intent.putExtra("Error", 2);
                    startActivityForResult(intent, 1);
                } else {
                    // Only the count path is checked against the population: N = 100 with n = 150
                    // opens error code 1.
                    if (n != 0 && n > N) {
                        Intent intent = new Intent(this, Error_.class);
                        intent.putExtra("Error", 1);
                        startActivityForResult(intent, 2);
                    } else {
                        Operand operand;
                        // true is passed when a percentage was entered, and then n is 0; false
                        // when a count was entered, and then p is 0.
                        if (p != 0) {
                            operand = new Operand(N, n, p, true);
                        } else {
                            operand = new Operand(N, n, p, false);
                        }
                        Intent intent = new Intent(this, SamplerActivity_.class);
                        intent.putExtra("operand", new Gson().toJson(operand));
                        startActivityForResult(intent, 3);
                    }
                }
            }
        }
    }
}
