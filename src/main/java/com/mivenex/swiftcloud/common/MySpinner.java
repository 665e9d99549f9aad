package com.mivenex.swiftcloud.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A spinner that knows whether its selection was made for the user (touched) or is the one it
 * was filled with. A touched spinner reports a selection even when it is set to the position it
 * already shows, so a restored choice still goes on to the next level.
 */
public class MySpinner extends Spinner {

	private boolean spinnerTouched;

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSpinnerTouched(boolean spinnerTouched) {
		this.spinnerTouched = spinnerTouched;
	}

	@Override
	public void setSelection(int position, boolean animate) {
		boolean unchanged = position == getSelectedItemPosition();
		super.setSelection(position, animate);
		if (spinnerTouched && unchanged && getOnItemSelectedListener() != null) {
			spinnerTouched = false;
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
		}
	}
}
