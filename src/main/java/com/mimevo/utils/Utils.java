package com.mimevo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

public class Utils {

	public static void showToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	/**
	 * Amounts shown to the user: "1,234.5".
	 */
	public static DecimalFormat getMoneyDecimalFormat() {
		return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}

	/**
	 * Amounts as numbers: "1234.5", also what the server reads.
	 */
	public static DecimalFormat getDecimalFormat() {
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}

	/**
	 * The amount after the currency's symbol: the server's symbol when it sent one, else the
	 * symbol of the ISO code, else the code itself.
	 */
	public static String formatCurrencyAmount(double amount, String currencyCode, String currency) {
		String symbol = currency;
		if (TextUtils.isEmpty(symbol)) {
			try {
				symbol = Currency.getInstance(currencyCode).getSymbol(Locale.ENGLISH);
			} catch (Exception e) {
				symbol = currencyCode == null ? "" : currencyCode;
			}
		}
		return symbol + getMoneyDecimalFormat().format(amount);
	}
}
