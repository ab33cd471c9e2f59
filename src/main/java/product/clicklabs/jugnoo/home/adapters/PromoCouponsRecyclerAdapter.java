/*
 * Shows the offers as rows, followed by one code-entry row that always sits at the last position.
 * The list position doubles as the index passed to the callback. The radio state is read back from
 * callback.getSelectedCoupon on every bind, so the adapter keeps no selection of its own and
 * redraws everything after a tap to move the radio.
 */
package product.clicklabs.jugnoo.home.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.utils.Fonts;
import production.green.rider.R;

/**
 * The offers the user can apply, each with a radio, and last a box to type a code in. Tapping an
 * offer applies it; tapping the applied one removes it.
 */
public class PromoCouponsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View types: an offer row inflated from rowLayout, or the code-entry row.
	 */
	private static final int TYPE_COUPON = 0, TYPE_CODE = 1;

	private Activity activity;
	private int rowLayout;
	private ArrayList<PromoCoupon> promoCoupons;
	private PromoCouponDialog.Callback callback;
	private RecyclerView recyclerView;

	public PromoCouponsRecyclerAdapter(Activity activity, int rowLayout, ArrayList<PromoCoupon> promoCoupons,
									   PromoCouponDialog.Callback callback, RecyclerView recyclerView) {
		this.activity = activity;
		this.rowLayout = rowLayout;
		this.promoCoupons = promoCoupons;
		this.callback = callback;
		this.recyclerView = recyclerView;
	}

	/**
	 * Swaps in a new list and redraws all rows; null leaves only the code row.
	 */
	public void setList(ArrayList<PromoCoupon> promoCoupons) {
		this.promoCoupons = promoCoupons;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// One more than the offers, for the code row: 3 offers give 4 items, and a null or empty
		// list gives 1.
		return (promoCoupons == null ? 0 : promoCoupons.size()) + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Example with 3 offers: positions 0 to 2 are offers and position 3, the last, is the code
		// row.
		return position < getItemCount() - 1 ? TYPE_COUPON : TYPE_CODE;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_COUPON) {
			return new CouponHolder(LayoutInflater.from(activity).inflate(rowLayout, parent, false));
		}
		return new CodeHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_promo_code_entry, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof CouponHolder) {
			// Only offer rows reach this branch, so the position lies within the list; the code
			// row needs no binding.
			PromoCoupon promoCoupon = promoCoupons.get(position);
			CouponHolder couponHolder = (CouponHolder) holder;
			couponHolder.textViewTitle.setText(promoCoupon.getTitle());
			couponHolder.imageViewRadio.setImageResource(promoCoupon.matches(callback.getSelectedCoupon()) ?
					R.drawable.ic_radio_button_selected : R.drawable.ic_radio_button_normal);
			// An offer whose getIsValid is not 1 shows its title disabled.
			couponHolder.textViewTitle.setEnabled(promoCoupon.getIsValid() == 1);
		}
	}

	class CouponHolder extends RecyclerView.ViewHolder {
		TextView textViewTitle;
		ImageView imageViewRadio;

		CouponHolder(View itemView) {
			super(itemView);
			textViewTitle = (TextView) itemView.findViewById(R.id.textViewCouponTitle);
			textViewTitle.setTypeface(Fonts.regularFont(activity));
			imageViewRadio = (ImageView) itemView.findViewById(R.id.imageViewCouponRadio);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read at tap time rather than captured at bind, since rows can move; with no
					// current position, for example after the list changed and before layout, the
					// tap is dropped.
					int position = getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					// Tapping the applied offer passes -1, which the callback takes as removing
					// it; any other offer passes its position. notifyDataSetChanged then rebinds
					// all rows, so both the old and the new radio update.
					callback.selectPromoCoupon(promoCoupons.get(position).matches(callback.getSelectedCoupon()) ? -1 : position);
					notifyDataSetChanged();
				}
			});
		}
	}

	class CodeHolder extends RecyclerView.ViewHolder {
		CodeHolder(View itemView) {
			super(itemView);
			final EditText editTextCode = (EditText) itemView.findViewById(R.id.editTextPromoCode);
			Button buttonApply = (Button) itemView.findViewById(R.id.buttonApplyPromoCode);
			buttonApply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Trimmed first, so a blank or whitespace-only entry never reaches the
					// callback.
					String code = editTextCode.getText().toString().trim();
					if (!TextUtils.isEmpty(code)) {
						callback.onCouponSubmitted(code);
					}
				}
			});
		}
	}
}
