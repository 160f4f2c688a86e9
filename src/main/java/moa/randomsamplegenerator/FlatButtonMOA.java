/*
 * Subclass of the process-button library's FlatButton that adds only the constructor used when
 * inflating from XML.
 */
package moa.randomsamplegenerator;

import android.content.Context;
import android.util.AttributeSet;

import com.dd.processbutton.FlatButton;

public class FlatButtonMOA extends FlatButton {

    public FlatButtonMOA(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
