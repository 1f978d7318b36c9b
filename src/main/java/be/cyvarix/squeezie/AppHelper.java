/*
 * Two static helpers for screens: a network check that can warn the user with a snackbar linking
 * to the Wi-Fi settings, and a French "time ago" label built from a Joda-Time period. Neither
 * keeps any state between calls.
 */
package be.cyvarix.squeezie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import be.cyvarix.itkit.ITKit;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class AppHelper {

	/**
	 * Returns false when ITKit reports no network, and shows the snackbar only if showSnackbar is
	 * true, so callers can also test without any prompt.
	 */
	public static boolean checkInternetConnection(final Activity activity, boolean showSnackbar) {
		boolean internetCheck = true;

		if (!ITKit.haveNetworkConnection(activity)) {
			internetCheck = false;

			if (showSnackbar) {
				Snackbar
						.with(activity.getApplicationContext())
						.text("Pas de connection internet !")
						.textColor(-1)
						.color(Color.parseColor("#b80c0c"))
						.actionLabel("Paramètres")
						.actionColor(Color.WHITE)
						.actionListener(new ActionClickListener() {
							@Override
							public void onActionClicked(Snackbar snackbar) {
								// Tapping the action opens the system Wi-Fi picker, started from
								// the activity that was passed in.
								Intent _intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
								activity.startActivity(_intent);
							}
						})
						.show(activity);
			}
		}

		return internetCheck;
	}

	public static String formatTimeAgo(Date date) {

		DateTime now = new DateTime();
		DateTime then = new DateTime(date);

		// The period from then to now is split into years, months, weeks, days, hours, minutes and
		// seconds, so a date 10 days ago gives 1 week and 3 days.
		Period period = new Period(then, now);

		PeriodFormatterBuilder periodFormatterBuilder = new PeriodFormatterBuilder();
		// Only the largest nonzero unit is appended, so the example above prints "1 semaine"; if
		// no field is above zero, as for a date under a second old or in the future, nothing is
		// appended and the result is an empty string.
		if (period.getYears() > 0) {
			periodFormatterBuilder.appendYears().appendSuffix(period.getYears() > 1 ? " ans" : " an");
		}
		else if (period.getMonths() > 0){
			// "mois" is the same in singular and plural, so no count check is needed.
			periodFormatterBuilder.appendMonths().appendSuffix(" mois");
		}
		else if (period.getWeeks() > 0){
			periodFormatterBuilder.appendWeeks().appendSuffix(period.getWeeks() > 1 ? " semaines" : " semaine");
		}
		else if (period.getDays() > 0) {
			periodFormatterBuilder.appendDays().appendSuffix(period.getDays() > 1 ? " jours" : " jour");
		}
		else if (period.getHours() > 0){
			periodFormatterBuilder.appendHours().appendSuffix(period.getHours() > 1 ? " heures" : " heure");
		}
		else if (period.getMinutes() > 0){
			periodFormatterBuilder.appendMinutes().appendSuffix(period.getMinutes() > 1 ? " minutes" : " minute");
		}
		else if (period.getSeconds() > 0){
			periodFormatterBuilder.appendSeconds().appendSuffix(period.getSeconds() > 1 ? " secondes" : " seconde");
		}

		PeriodFormatter periodFormatter = periodFormatterBuilder.toFormatter();
		String formatted = periodFormatter.print(period);
		return formatted;

	}
}
