/*
 * Wraps the platform LocationManager as a listener that picks a provider from Criteria, seeds a
 * last known fix and forwards every update to the subclass through locationChanged. A constructor
 * first checks that GPS or network is enabled and shows a dialog if not. Only when a service is
 * enabled does it configure the criteria and read an initial location. activate registers for
 * updates with the stored minTime and minDistance, and deactivate removes them. In between,
 * onLocationChanged keeps the best fix seen in lastKnownLocation. minTime, minDistance and
 * lastKnownLocation are static, so all instances share and overwrite them.
 */
package be.cyvarix.itkit.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import be.cyvarix.itkit.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public abstract class ITLocationManager implements LocationListener {

	private LocationManager locationManager;
	/**
	 * Filled in by instantiate. If services were off at construction, it keeps the settings of a
	 * fresh Criteria.
	 */
	private final Criteria criteria = new Criteria();
	private String bestAvailableProvider;
	private Context mContext;

	public static final int INTENT_SETTINGS = 112;
	/**
	 * Shared by every instance and null until some fix is found.
	 */
	public static Location lastKnownLocation;
	/**
	 * Passed to requestLocationUpdates in activate as milliseconds and metres, and overwritten by
	 * the constructors.
	 */
	private static int minTime = 4000;
	private static int minDistance = 5;
	/**
	 * A window in milliseconds used by isBetterLocation: a fix newer by more than this wins
	 * outright, and one older by more than this loses outright.
	 */
	private static int TWO_MINUTES = 4000;

	/**
	 * Uses fine accuracy, medium power, no altitude, bearing or speed, no cost, and 4000 ms.
	 * minDistance keeps whatever static value it already has.
	 */
	public ITLocationManager(Context context) {
		this(context,
				Criteria.ACCURACY_FINE,
				Criteria.POWER_MEDIUM,
				false,
				false,
				false,
				false,
				4000);
	}

	/**
	 * The system service comes from the application context, while mContext is kept for the dialog
	 * and string lookups. instantiate is skipped when neither GPS nor network is enabled.
	 */
	public ITLocationManager(Context context, int accuracy, int power,
			boolean altitudeRequired, boolean bearingRequired,
			boolean speedRequired, boolean costAllowed, int minTime) {

		this.mContext = context;

		locationManager = (LocationManager) this.mContext
				.getApplicationContext().getSystemService(
						Context.LOCATION_SERVICE);

		ITLocationManager.minTime = minTime;

		if (checkServicesEnabled()) {
			instantiate(accuracy, power, altitudeRequired, bearingRequired,
					speedRequired, costAllowed);

		}
	}

	/**
	 * Same as the previous constructor, except that it also overwrites the shared minDistance.
	 */
	public ITLocationManager(Context context, int accuracy, int power,
			boolean altitudeRequired, boolean bearingRequired,
			boolean speedRequired, boolean costAllowed, int minTime,
			int minDistance) {

		this.mContext = context;

		locationManager = (LocationManager) this.mContext
				.getApplicationContext().getSystemService(
						Context.LOCATION_SERVICE);

		ITLocationManager.minTime = minTime;
		ITLocationManager.minDistance = minDistance;

		if (checkServicesEnabled()) {
			instantiate(accuracy, power, altitudeRequired, bearingRequired,
					speedRequired, costAllowed);

		}
	}

	public abstract void locationChanged(Location location);

	public abstract void userClickedSettings(Intent intent);

	/**
	 * The last known fix is pushed through onLocationChanged, so the subclass's locationChanged
	 * can run during construction, before the subclass constructor body has run.
	 */
	public void instantiate(int accuracy, int power, boolean altitudeRequired,
			boolean bearingRequired, boolean speedRequired, boolean costAllowed) {

		this.criteria.setAccuracy(accuracy);
		this.criteria.setPowerRequirement(power);
		this.criteria.setAltitudeRequired(altitudeRequired);
		this.criteria.setBearingRequired(bearingRequired);
		this.criteria.setSpeedRequired(speedRequired);
		this.criteria.setCostAllowed(costAllowed);

		try {
			getBestAvailableProvider();
			Location initialLocation = getLastKnownLocation();

			if (initialLocation != null && locationManager != null) {
				onLocationChanged(initialLocation);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// If the criteria or provider calls throw IllegalArgumentException, it falls back to
			// the first cached fix from any enabled provider.
			lastKnownLocation = searchAnyLastLocation();
		}
	}

	/**
	 * Because enabledOnly is true, this returns null when no enabled provider fits the criteria.
	 * The result is also cached in bestAvailableProvider.
	 */
	public String getBestAvailableProvider() {
		bestAvailableProvider = locationManager.getBestProvider(criteria, true);
		return bestAvailableProvider;

	}

	/**
	 * Prefers the best provider's cached fix and otherwise falls back to any enabled provider's
	 * fix, storing what it finds in the static field. When neither has a fix, it returns the
	 * earlier lastKnownLocation, which may have been set by another instance. On a
	 * NullPointerException it returns whatever local fix it had, possibly null.
	 */
	public Location getLastKnownLocation() {

		Location last = null;
		try {
			final String provider = getBestAvailableProvider();
			last = provider != null ? locationManager.getLastKnownLocation(provider) : null;

			if (last == null) {
				Location lastLocation = searchAnyLastLocation();
				if (lastLocation != null) {
					lastKnownLocation = lastLocation;
				}
			} else {
				lastKnownLocation = last;
			}
		} catch (NullPointerException ex) {
			return last;
		}

		return lastKnownLocation;
	}

	/**
	 * Walks the enabled providers from the end of the list backward and returns the first non-null
	 * cached fix, or null if there is none.
	 */
	public Location searchAnyLastLocation() {

		List<String> providers = locationManager.getProviders(true);

		Location last = null;
		if (providers != null && providers.size() > 0) {
			for (int i = providers.size() - 1; i >= 0; i--) {
				final Location l = locationManager
						.getLastKnownLocation(providers.get(i));
				if (l != null) {
					last = l;
					break;
				}
			}
		}

		return last;
	}

	/**
	 * A null current fix always loses to the new one. Otherwise time is compared first and then
	 * accuracy, where a smaller radius is better. Example: a fix 1000 ms newer with accuracy 30
	 * against 20 has a delta of 10, so it is less accurate. It still wins if it comes from the
	 * same provider, because 10 is not over 200. It loses if the providers differ.
	 */
	public boolean isBetterLocation(Location location, Location currentBestLocation) {

		boolean isBetterLocation = true;

		if (currentBestLocation != null) {

			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {
				return true;
			} else if (isSignificantlyOlder) {
				return false;
			}

			// The cast drops fractional metres, so 20.7 against 20 gives 0 and counts as neither
			// more nor less accurate.
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
					.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			boolean isFromSameProvider = isSameProvider(
					location.getProvider(), currentBestLocation.getProvider());

			if (isMoreAccurate) {
				isBetterLocation = true;
			} else if (isNewer && !isLessAccurate) {
				isBetterLocation = true;
			} else if (isNewer && !isSignificantlyLessAccurate
					&& isFromSameProvider) {
				isBetterLocation = true;
			} else {
				isBetterLocation = false;
			}
		}

		return isBetterLocation;
	}

	/**
	 * Two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Verify that we have location services switched on
	 * 
	 * @return true if the GPS or the network provider is enabled
	 */
	private boolean checkServicesEnabled() {
		// Only GPS and network are checked. The dialog is shown without waiting, and false is
		// returned at once.
		boolean enabled = true;

		// Neither GPS nor network location enabled: alert the user
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			new AlertDialog.Builder(mContext)
					.setMessage(
							mContext.getString(R.string.noLocalisationServicesEnabled))
					.setCancelable(true)
					.setPositiveButton(mContext.getString(R.string.settings),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// The subclass decides how to launch the settings intent.
									userClickedSettings(new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS));

								}
							}).show();

			enabled = false;
		}

		return enabled;

	}

	/**
	 * @param context
	 *            The activity from which this was invoked
	 * @param showNoLocationToast
	 *            if user should be alerted if no location providers found
	 * @param fireActivity
	 *            if the location settings should be opened when no location
	 *            providers found
	 */
	public void activate(Context context, boolean showNoLocationToast,
			boolean fireActivity) {

		// When fireActivity is true, context must be an Activity because of the cast below. The
		// toast uses mContext instead.
		final String provider = getBestAvailableProvider();

		if (provider != null) {
			// Logs the field that getBestAvailableProvider has just set, so it always equals
			// provider.
			Log.d("ITLocationManager", "Provider = " + bestAvailableProvider);

			// request updates if there is any provider available otherwise
			// alert user
			locationManager.requestLocationUpdates(provider, minTime,
					minDistance, this);
		} else {
			if (showNoLocationToast) {
				Toast.makeText(mContext, "No location available", Toast.LENGTH_SHORT)
						.show();
			}

			if (fireActivity) {
				enableLocationSettings((Activity) context);
			}

		}
	}

	/**
	 * Call this on pause in the activity, or on conclusion of your retrieval
	 * GPS locations have been identified!
	 */
	public void deactivate() {

		// Removes only this listener's registration from the current locationManager.
		locationManager.removeUpdates(this);
	}

	/**
	 * 
	 * @return <p>
	 *         Is the provider found, enabled?
	 *         </p>
	 */
	public boolean providerEnabled() {
		final String provider = getBestAvailableProvider();
		// getBestProvider already filters to enabled providers, so this mostly rechecks the same
		// state.
		return provider != null && locationManager.isProviderEnabled(provider);
	}

	public void enableLocationSettings(Activity activity) {
		Intent settingsActivity = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(settingsActivity);
	}

	/**
	 * Fires when new location available so long as {@link #deactivate()} not
	 * called inbetween
	 */
	@Override
	public void onLocationChanged(Location currentLocation) {

		// The subclass gets every update, including fixes that do not replace lastKnownLocation.
		if (isBetterLocation(currentLocation, lastKnownLocation)) {
			lastKnownLocation = currentLocation;
		}

		locationChanged(currentLocation);

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * Updates registered by activate stay on the old manager, so call deactivate before swapping
	 * managers.
	 */
	public void setLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	/**
	 * Reverse-geocodes the shared lastKnownLocation as a blocking call and takes the first match.
	 * It returns null when there is no fix, no match or an IOException.
	 */
	public Address getLocationName() {
		Address addr = null;
		if (lastKnownLocation != null) {
			final Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			List<Address> addresses;
			try {
				addresses = geocoder.getFromLocation(
						lastKnownLocation.getLatitude(),
						lastKnownLocation.getLongitude(), 1);

				if (addresses != null && addresses.size() > 0) {
					addr = addresses.get(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return addr;
	}
}
