package unnamed;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivenex.swiftcloud.Order;

import java.util.ArrayList;

/**
 * The PrePlus features of a product, one row each: its prompt, then a choice of its values for a
 * LIST feature or a typed value for any other. A collapsed row shows its prompt and value; a tap
 * expands it. Each change goes back to the Order (setFeatures); with a listener, the listener is
 * told and, once every feature has a value, the Order looks for the product they lead to.
 */
public class FeatureAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<Feature> features;
	private final boolean editable;
	private final FeatureChangeListener listener;

	public FeatureAdapter(Activity activity, ArrayList<Feature> features, boolean editable,
			FeatureChangeListener listener) {
		this.activity = activity;
		this.features = features;
		this.editable = editable;
		this.listener = listener;
	}

	private static String valueOf(Feature feature) {
		FeatureValue value = feature.getFeatureValue();
		return value == null || value.getValue() == null ? "" : value.getValue();
	}

	private static void setValue(Feature feature, String value) {
		if (feature.getFeatureValue() == null) {
			feature.setFeatureValue(new FeatureValue());
		}
		feature.getFeatureValue().setValue(value);
	}

	public boolean hasFeatures() {
		return features != null && !features.isEmpty();
	}

	public ArrayList<Feature> getFeatures() {
		return features;
	}

	/** An order holding the features as chosen. */
	public OrderDetails getOrderDetails() {
		OrderDetails orderDetails = new OrderDetails();
		orderDetails.setFeatures(features);
		return orderDetails;
	}

	/** Every feature has a value. */
	public boolean isValid() {
		for (Feature feature : features) {
			if (TextUtils.isEmpty(valueOf(feature))) {
				return false;
			}
		}
		return true;
	}

	/** Every feature has a default value. */
	public boolean hasDefaults() {
		for (Feature feature : features) {
			if (TextUtils.isEmpty(feature.getDefaultValue())) {
				return false;
			}
		}
		return true;
	}

	private void choose(Feature feature, String value) {
		if (value.equals(valueOf(feature))) {
			return;
		}
		setValue(feature, value);
		boolean valid = isValid();
		if (listener != null) {
			listener.onFeatureChanged(true);
		}
		((Order) activity).setFeatures(features, valid);
		if (valid && listener != null) {
			((Order) activity).checkForExistingSku();
		}
	}

	public int getCount() {
		return features.size();
	}

	public Object getItem(int position) {
		return features.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, final ViewGroup parent) {
		final Feature feature = features.get(position);
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.VERTICAL);
		TextView prompt = new TextView(activity);
		prompt.setText(feature.isExpanded() ? feature.getPrompt() : feature.getPrompt() + ": " + valueOf(feature));
		row.addView(prompt);
		if (!feature.isExpanded()) {
			prompt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					feature.setExpanded(true);
					notifyDataSetChanged();
					((Order) activity).fitListToContent((ListView) parent);
				}
			});
			return row;
		}
		if ("LIST".equalsIgnoreCase(feature.getType())) {
			final ArrayList<String> choices = new ArrayList<String>();
			choices.add(feature.getPrompt() == null ? "" : feature.getPrompt());
			if (feature.getValues() != null) {
				choices.addAll(feature.getValues());
			}
			Spinner spinner = new Spinner(activity);
			spinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, choices));
			spinner.setSelection(Math.max(0, choices.indexOf(valueOf(feature))));
			spinner.setEnabled(editable);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The prompt row stands for no value.
					choose(feature, position == 0 ? "" : choices.get(position));
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			row.addView(spinner);
		} else {
			EditText edit = new EditText(activity);
			edit.setText(valueOf(feature));
			edit.setEnabled(editable);
			edit.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					choose(feature, s.toString().trim());
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
			row.addView(edit);
		}
		return row;
	}
}
