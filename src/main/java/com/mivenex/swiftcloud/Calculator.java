/*
 * Builds its screen in code from one text field and an "=" button. A press evaluates the text and,
 * if it parses, hands the rounded value back to the caller and closes. If it does not parse, the
 * field shows an error and the screen stays open.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Works out a typed sum (numbers with + - * /, * and / first) and returns it, to two decimals, as
 * "result".
 */
public class Calculator extends Activity {

	private EditText sumEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		sumEdit = new EditText(this);
		sumEdit.setHint("e.g. 12.50*4-5");
		Button equalsButton = new Button(this);
		equalsButton.setText("=");
		equalsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnResult();
			}
		});
		layout.addView(sumEdit);
		layout.addView(equalsButton);
		setContentView(layout);
	}

	private void returnResult() {
		try {
			// Rounds the evaluated value to two places, so "10/3" gives 3.3333333333 and returns
			// "3.33", and "12.50*4-5" gives 45.00 and returns "45.00".
			String result = evaluate(sumEdit.getText().toString()).setScale(2, RoundingMode.HALF_UP).toPlainString();
			setResult(RESULT_OK, new Intent().putExtra("result", result));
			finish();
		} catch (RuntimeException e) {
			sumEdit.setError("Not a sum");
		}
	}

	/** The value of a sum of terms; each term a product or quotient of numbers. */
	static BigDecimal evaluate(String sum) {
		// The lookahead split keeps each sign on its term, so "12.50*4-5" gives "12.50*4" and
		// "-5", and subtraction becomes adding a negative term.
		String[] terms = sum.replace(" ", "").split("(?=[+-])");
		BigDecimal total = BigDecimal.ZERO;
		for (String term : terms) {
			String[] factors = term.split("(?=[*/])");
			// The first factor carries the term's sign, so "-5" parses as -5.
			BigDecimal value = new BigDecimal(factors[0]);
			for (int i = 1; i < factors.length; i++) {
				BigDecimal factor = new BigDecimal(factors[i].substring(1));
				// Quotients are cut to ten places because an exact BigDecimal divide throws on
				// non-terminating results such as 1/3.
				value = factors[i].charAt(0) == '*' ? value.multiply(factor)
						: value.divide(factor, 10, RoundingMode.HALF_UP);
			}
			total = total.add(value);
		}
		return total;
	}
}
