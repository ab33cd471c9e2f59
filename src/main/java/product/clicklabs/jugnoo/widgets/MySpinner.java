package product.clicklabs.jugnoo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that can also tell when the user picks the item already selected.
 */
public class MySpinner extends AppCompatSpinner {

	private AdapterView.OnItemSelectedListener listener;

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The listener hears every pick, the same item again included.
	 */
	public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
		setOnItemSelectedListener(listener);
	}

	@Override
	public void setSelection(int position) {
		boolean unchanged = position == getSelectedItemPosition();
		super.setSelection(position);
		if (unchanged && listener != null) {
			listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}
}
