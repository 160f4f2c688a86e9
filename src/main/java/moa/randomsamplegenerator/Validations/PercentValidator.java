/*
 * Form validator that accepts a whole number from 1 to 100 and rejects any other text, showing the
 * message given to the superclass.
 */
package moa.randomsamplegenerator.Validations;

import android.widget.EditText;

import com.andreabaccega.formedittextvalidator.Validator;

public class PercentValidator extends Validator {

    public PercentValidator() {
        super("Give a whole percentage from 1 to 100");
    }

    @Override
    public boolean isValid(EditText et) {
        String text = et.getText().toString();
        // An empty field passes, so the percentage can be left blank when a sample count is given
        // instead. "150" fails the range check, and "abc" or "2.5" fail to parse.
        if (text.isEmpty()) {
            return true;
        }
        try {
            int percent = Integer.parseInt(text);
            return percent >= 1 && percent <= 100;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
