package moa.randomsamplegenerator;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressWheel extends com.pnikosis.materialishprogress.ProgressWheel {

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the wheel's progress to value / 360 rather than adding to it; for example, 90 gives
     * 0.25 and 360 gives 1.
     */
    public void incrementProgressByValue(int value) {
        setProgress(value / 360f);
    }
}
