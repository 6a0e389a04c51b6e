package com.zenronix.android.filtermania2.market;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenronix.android.filtermania2.R;

/**
 * Bottom bar of the market: the "buy all" button, showing the price for all categories or that
 * they are owned. The market sets these when billing connects, which comes after its start has
 * made this view.
 */
public class FilterMarketBottomFragment extends Fragment implements View.OnClickListener {
	public interface IFilterMarketBottomFragmentInterface {
		void onBuyAll();
	}

	/**
	 * Null until onCreateView, so setPriceForAll and setBoughtAll may only be called after the
	 * view is made.
	 */
	private Button mButtonBuyAll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.filter_market_bottom_fragment, container, false);
		mButtonBuyAll = (Button) v.findViewById(R.id.buttonFilterMarketBuyAll);
		mButtonBuyAll.setOnClickListener(this);
		return v;
	}

	/**
	 * The host activity must implement IFilterMarketBottomFragmentInterface; it is cast on each
	 * click, not on attach.
	 */
	@Override
	public void onClick(View v) {
		((IFilterMarketBottomFragmentInterface) getActivity()).onBuyAll();
	}

	public void setPriceForAll(String price) {
		// getString needs the fragment to be attached; the price is placed into the button's text.
		mButtonBuyAll.setText(getString(R.string.button_buy_all_for, price));
	}

	public void setBoughtAll() {
		mButtonBuyAll.setText(R.string.button_owend);
		// Once owned the button stays disabled: no method here enables it again.
		mButtonBuyAll.setEnabled(false);
	}
}
