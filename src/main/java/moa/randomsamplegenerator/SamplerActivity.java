/*
 * Draws a random sample of distinct integers from 1 to N, shows it, and can email the full list as
 * a CSV file. onStart parses the Operand JSON extra, sets the header and starts doProcess on a
 * background thread. doProcess fills finalSamples and reports progress, then afterProcess on the
 * UI thread sorts the list and shows it. The isProcessing and hasProcessed flags keep later
 * onStart calls from sampling again. The email path runs in order EmailClick, preMailSteps,
 * CreateCSV in the background, then SendMail on the UI thread, which attaches the cached file
 * written from finalSamples.
 */
package moa.randomsamplegenerator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.andreabaccega.widget.FormEditText;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.common.base.Joiner;
import com.google.common.primitives.Ints;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import moa.randomsamplegenerator.Business.MOAActionBar;
import moa.randomsamplegenerator.Business.Operand;
import moa.randomsamplegenerator.Business.Randomizer.MersenneTwisterFast;
import moa.randomsamplegenerator.Business.email.BackgroundMail;
import moa.randomsamplegenerator.Business.email.Utils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.activity_sampler)
public class SamplerActivity extends SherlockActivity {

    //region Fields
    boolean isProcessing = false;
    /**
     * Together with isProcessing, this stops onStart from starting a new run when the activity
     * comes back to the foreground; both are false only before the first run.
     */
    boolean hasProcessed = false;
    /**
     * Picks MersenneTwisterFast instead of java.util.Random for each draw in doProcess; nothing in
     * this class changes it from true.
     */
    boolean useMersenne = true;
    String CSVFileName;
    SharedPreferences prefs;
    /**
     * Filled as an ArrayList by doProcess, then replaced in afterProcess by a sorted list that
     * wraps an int array (Ints.asList, fixed size); CreateCSV writes this sorted list.
     */
    List<Integer> finalSamples;
    //endregion

    //region Views

    @ViewById
    public static ActionProcessButton btnSendMail;
    @ViewById
    TextView Header, Samples;
    @ViewById
    ProgressWheel Progress;
    @ViewById
    FlatButtonMOA btnStartOver, btnEmail;
    @ViewById
    RelativeLayout ProgressScreen;
    @ViewById
    FormEditText EmailAddress;
    @ViewById
    LinearLayout EmailLayout;


    @Click(R.id.btnStartOver)
    void ShowMain() {
        // Finishes this screen and returns to the input screen; CLEAR_TOP removes any activities
        // above an existing MainScreen.
        finish();
        Intent intent = new Intent(this, MainScreen_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isProcessing && !hasProcessed) {
            MOAActionBar.setBar(this, getSupportActionBar());
            String op = getIntent().getStringExtra("operand");
            Operand o = new Gson().fromJson(op, Operand.class);
            CSVFileName = getString(R.string.csvfilename);
            prefs = getPreferences(MODE_PRIVATE);
            if (o.isPercentage) {
                // In percentage mode the header shows p with a percent sign, for example "15%";
                // otherwise it shows the count n, each with the population N.
                Header.setText(getString(R.string.HeaderSamplerText, o.p + "%", o.N));
            } else {
                Header.setText(getString(R.string.HeaderSamplerText, o.n, o.N));
            }
            ProgressScreen.setVisibility(View.VISIBLE);
            // doProcess is queued on a background thread and returns at once; afterProcess is
            // posted back to this UI thread, so it cannot run before isProcessing is set below.
            doProcess(o);
            isProcessing = true;
        }
    }

    @UiThread
    void afterProcess() {
        fadeOutView(ProgressScreen);
        isProcessing = false;
        hasProcessed = true;
        if (!finalSamples.isEmpty()) {
            // Sorts a copy ascending and shows at most the first 50 values: with 120 samples the
            // 50 smallest are displayed, while the whole sorted list stays for the CSV.
            int[] samples = Ints.toArray(finalSamples);
            Arrays.sort(samples);
            finalSamples.clear();
            finalSamples = Ints.asList(samples);
            int[] displayPurpose;
            if (samples.length > 50) {
                displayPurpose = Arrays.copyOf(samples, 50);
            } else {
                displayPurpose = samples;
            }
            // Arrays.toString gives "[3, 8, 15]"; removing the brackets leaves "3, 8, 15".
            String csv = Arrays.toString(displayPurpose).replace("[", "").replace("]", "");
            Samples.setText(csv);
        }
    }

    @Click(R.id.btnEmail)
    void EmailClick() {
        // The email panel slides in only the first time; later taps just reset the button mode and
        // refill the address.
        if (EmailLayout.getVisibility() != View.VISIBLE) {
            slideInView(EmailLayout);
        }
        btnSendMail.setMode(ActionProcessButton.Mode.ENDLESS);
        // Refills the address saved by an earlier send, if there is one.
        String email = prefs.getString("EmailAddress", null);
        if (email != null && !email.isEmpty()) {
            EmailAddress.setText(email);
        }
    }

    @Click(R.id.btnSendMail)
    void preMailSteps() {
        // Progress 1 starts the endless spinner; each failure path below sets -1 instead.
        btnSendMail.setProgress(1);  //lets start spinning it.
        if (EmailAddress.testValidity()) {
            //lets first set prefs.
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("EmailAddress", EmailAddress.getText().toString());
                // commit writes the address synchronously, so it is saved before the CSV is built.
                editor.commit();
                //now lets send mail.
                btnSendMail.setClickable(false); //cant click.
                // CreateCSV runs in the background and returns at once; exceptions thrown there
                // are caught inside it, not here. The button stays unclickable unless SendMail
                // fails.
                CreateCSV();
            } catch (Exception ex) {
                ex.printStackTrace();
                btnSendMail.setClickable(true);
                btnSendMail.setProgress(-1);
            } //set prefs and submit.
        } else {
            btnSendMail.setProgress(-1);
        }
    }


    @UiThread
    void SendMail() {

        try {
            File file = new File(getCacheDir(), CSVFileName);
            // The mail is built only if the CSV file exists; on any exception the button is
            // re-enabled and set to the -1 state.
            if (file.exists()) {
                BackgroundMail bm = new BackgroundMail(this);
                bm.setGmailUserName(getString(R.string.MailFrom));
                bm.setGmailPassword(Utils.decryptIt(getString(R.string.CryptedKey)));
                bm.setMailTo(EmailAddress.getText().toString());
                bm.setFormSubject(getString(R.string.MailSubject));
                bm.setFormBody(getString(R.string.MailBody));
                bm.setAttachmentPath(file.getPath());
                bm.setProcessVisibility(true);
                bm.send();
            }
        } catch (Exception ex) {
            btnSendMail.setClickable(true);
            btnSendMail.setProgress(-1);

        }
    }
    /**
     * The id lets onBackPressed and onDestroy cancel this task by name.
     */
    @Background(id = "CreateCSV")
    void CreateCSV() {
        try {
            File file = new File(getCacheDir(), CSVFileName);
            // Any CSV left from an earlier send is removed before the new one is written.
            if (file.exists()) {
                //lets delete then.
                deleteFile(CSVFileName);
            }
            File.createTempFile(CSVFileName, null, getApplicationContext().getCacheDir());
            File csvFile = new File(getCacheDir(), CSVFileName);
            Joiner joiner = Joiner.on("\n").skipNulls();
            // One sample per line with nulls skipped: a sorted list 3, 8, 15 becomes "3\n8\n15".
            String csv = joiner.join(finalSamples);
            FileWriter fw = new FileWriter(csvFile);
            fw.write(csv);
            fw.close();
            // SendMail is annotated @UiThread, so this call is posted to the main thread after the
            // file is closed.
            SendMail();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @UiThread
    void slideInView(final View v) {
        v.setVisibility(View.VISIBLE);
        // Starting at zero height with the pivot at the top-left corner makes the view grow
        // downward from its top edge over 300 ms.
        v.setScaleY(0);
        v.setPivotX(0);
        v.setPivotY(0);
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator headAnim = ObjectAnimator.ofFloat(
                v, "scaleY", 0, 1);

        set.play(headAnim);


        set.setDuration(300);
        set.setInterpolator(new LinearInterpolator());

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //nothing
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the end scale to exactly 1 in case the last animation frame stops short of
                // it.
                v.setScaleY(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //nothing
            }
        });

        set.start();
    }

    @Override
    public void onBackPressed() {
        // Cancels both background tasks by id; true allows a task that is already running to be
        // interrupted.
        BackgroundExecutor.cancelAll("CreateCSV", true);
        BackgroundExecutor.cancelAll("doProcess", true);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        BackgroundExecutor.cancelAll("CreateCSV", true);
        BackgroundExecutor.cancelAll("doProcess", true);
        super.onDestroy();
    }

    @UiThread
    void fadeOutView(final View v) {
        // Fades alpha from 1 to 0, speeding up toward the end.
        Animation fadeOut = new AlphaAnimation(1, 0);  // AlphaAnimation
        // object(1-->0)
        // fully transparent
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(300);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE after the fade so the progress overlay no longer takes layout space or
                // touches.
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        v.startAnimation(fadeOut);
    }

    @UiThread
    void UpdateProgress(int value) {
        Progress.incrementProgressByValue(value);
    }


    /**
     * Start process
     *
     * @param o operand
     */
    @Background(id = "doProcess")
    void doProcess(Operand o) {

        try {
            int n, N;
            if (o.isPercentage) {
                // A percentage is rounded up to a whole count: p = 15 of N = 30 gives 4.5, so n =
                // 5.
                n = (int) Math.ceil((double) o.p / 100 * o.N);
            } else {
                n = o.n;
            }
            N = o.N;

            // With n of zero or less no samples are drawn.
            if (n > 0) {
                Random random = new Random();
                MersenneTwisterFast mersenne = new MersenneTwisterFast();
                finalSamples = new ArrayList<Integer>();
                for (int i = 1; i <= n; i++) {
                    int rnd;
                    if (useMersenne) {
                        // nextInt(N) returns 0 to N-1, so adding 1 gives values from 1 to N.
                        rnd = mersenne.nextInt(N) + 1;
                    } else {
                        rnd = random.nextInt(N) + 1;
                    }
                    if (!finalSamples.isEmpty()) {
                        // Redraws until a value not already chosen appears, so the sample has no
                        // duplicates; contains scans the whole list, so each draw gets slower as
                        // the list grows.
                        while (finalSamples.contains(rnd)) {
                            if (useMersenne) {
                                rnd = mersenne.nextInt(N) + 1;
                            } else {
                                rnd = random.nextInt(N) + 1;
                            }
                        }
                    }
                    finalSamples.add(rnd);
                    // The value rises from 360/n to 360 at the last draw: n = 4 gives 90, 180,
                    // 270, 360.
                    UpdateProgress((int) ((double) i / n * 360));
                }
            }
        } catch (Exception e) {
            // On failure the flags are still set to finished, so onStart does not start another
            // run.
            isProcessing = false;
            hasProcessed = true;
        }
        // Runs after both success and failure, so the progress overlay always fades out.
        afterProcess();
    }
}
