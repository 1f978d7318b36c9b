/*
 * Listens for connectivity-change broadcasts, turns the broadcast's NetworkInfo and the telephony
 * state into a NetworkState snapshot, stores it in a volatile field and then hands it to every
 * registered ConnectivityListener. onReceive fetches the two system managers first, and the
 * runnable it builds relies on them; the runnable always updates the state before notifying. When
 * the broadcast arrives on the main looper the work runs on a new thread, so listeners can be
 * called off the UI thread. Listeners live in a copy-on-write set, so registering one while a
 * notification is running does not disturb the loop.
 */
package com.gardenor.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.net.ConnectivityManagerCompat;
import android.telephony.TelephonyManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A receiver which notifies its listeners of network events.<br>
 * A {@link ConnectivityListener} is notified on each connectivity change.
 */
public class ConnectivityReceiver extends BroadcastReceiver
{
	private static final String TAG = ConnectivityReceiver.class.getSimpleName();

	/**
	 * Both managers are reassigned on every matching broadcast, before the runnable that reads
	 * them is started or run.
	 */
	private ConnectivityManager mConnectivityManager;
	private TelephonyManager mTelephonyManager;
	/**
	 * As a set, adding the same listener twice keeps one entry; iteration walks a snapshot, so
	 * concurrent addListener calls do not throw during notifyListeners.
	 */
	private Set<ConnectivityListener> mConnectivityChangeListeners = new CopyOnWriteArraySet<>();

	/**
	 * Written by the runnable, possibly on a worker thread, and read in notifyListeners; volatile
	 * makes the newly built snapshot visible across threads.
	 */
	private volatile NetworkState mNetworkInfo;

	/**
	 * NONE is what a fresh NetworkState holds until updateNetworkState sees a non-null
	 * NetworkInfo.
	 */
	public static enum NetworkType
	{
		MOBILE,
		WIFI,
		OTHER,
		NONE
	}

	/**
	 * Its private fields are filled only by the outer class in updateNetworkState; listeners only
	 * read them through the getters.
	 */
	public static class NetworkState
	{

		private boolean mIsConnected;
		private NetworkType mNetworkType;

		// specific network type can be a generation for a mobile or the type name for other.
		private String mSpecificNetworkType;

		// Network name is the mobile operator name (GSM phones only).
		private String mNetworkName;

		/**
		 * Default snapshot: not connected, type NONE and both strings null, which is exactly what
		 * listeners get when the broadcast reports no connectivity.
		 */
		public NetworkState()
		{
			mNetworkType = NetworkType.NONE;
		}

		public boolean isConnected()
		{
			return mIsConnected;
		}

		public NetworkType getNetworkType()
		{
			return mNetworkType;
		}

		public String getSpecificNetworkType()
		{
			return mSpecificNetworkType;
		}

		public String getNetworkName()
		{
			return mNetworkName;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}
			NetworkState that = (NetworkState) o;
			// All four fields take part, with null-safe string checks, so two snapshots built from
			// equivalent broadcasts compare equal.
			return mIsConnected == that.mIsConnected
					&&
					mNetworkType == that.mNetworkType
					&&
					(mSpecificNetworkType != null ? mSpecificNetworkType.equals(that.mSpecificNetworkType) : that.mSpecificNetworkType == null)
					&&
					(mNetworkName != null ? mNetworkName.equals(that.mNetworkName) : that.mNetworkName == null);
		}

		@Override
		public int hashCode()
		{
			// Hashes the same four fields that equals compares, keeping the two consistent for use
			// in hash collections.
			int result = mNetworkType != null ? mNetworkType.hashCode() : 0;
			result = 31 * result + (mSpecificNetworkType != null ? mSpecificNetworkType.hashCode() : 0);
			result = 31 * result + (mNetworkName != null ? mNetworkName.hashCode() : 0);
			result = 31 * result + (mIsConnected ? 1 : 0);
			return result;
		}
	}

	/**
	 * Implements this interface in order to receive network events.
	 */
	public static interface ConnectivityListener
	{
		/**
		 * Call when the connectivity changed.
		 */
		void onConnectivityChanged(NetworkState networkState);
	}

	public void addListener(ConnectivityListener listener)
	{
		mConnectivityChangeListeners.add(listener);
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
		{
			mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Runnable onConnectivityChangedRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					NetworkInfo currentNetworkInfo;

					// The extra defaults to false when it is absent, so only an explicit
					// no-connectivity flag skips reading the NetworkInfo.
					boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

					if (noConnectivity == true)
					{
						currentNetworkInfo = null;
					}
					else
					{
						// Get NetworkInfo object.
						currentNetworkInfo = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(mConnectivityManager, intent);
					}

					// Update must come first: notifyListeners reads mNetworkInfo, and swapping the
					// calls would deliver the previous snapshot.
					updateNetworkState(currentNetworkInfo);
					notifyListeners();
				}
			};

			// NOTE: le receiver s'execute dans le thread UI, on doit rediriger manuellement
			// les appels coûteux dans un thread dédié.

			if (Looper.getMainLooper() == Looper.myLooper())
			{
				// On the main thread, the lookups and every listener callback move to a newly
				// started thread.
				new Thread(onConnectivityChangedRunnable).start();
			}
			else
			{
				// Already off the main thread, so the work runs inline on the calling thread.
				onConnectivityChangedRunnable.run();
			}
		}
	}

	private void updateNetworkState(NetworkInfo networkInfo)
	{
		NetworkState networkState = new NetworkState();

		// A null NetworkInfo leaves the default snapshot, reported as disconnected with type NONE.
		if (networkInfo != null)
		{
			networkState.mIsConnected = networkInfo.isConnected();
			switch (networkInfo.getType())
			{
				case ConnectivityManager.TYPE_MOBILE:
					networkState.mNetworkType = NetworkType.MOBILE;
					// For example, a mobile link whose telephony network type is LTE gets the
					// label "4G".
					networkState.mSpecificNetworkType = getSpecificNetworkType(mTelephonyManager.getNetworkType());
					// The operator name is kept only for GSM phones; on any other phone type it is
					// null.
					networkState.mNetworkName = (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM ? mTelephonyManager.getNetworkOperatorName()
							: null);
					break;
				case ConnectivityManager.TYPE_WIFI:
					networkState.mNetworkType = NetworkType.WIFI;
					networkState.mSpecificNetworkType = null;
					break;
				default:
					networkState.mNetworkType = NetworkType.OTHER;
					// Any other transport stores the type name reported by NetworkInfo as its
					// specific type.
					networkState.mSpecificNetworkType = networkInfo.getTypeName();
					break;
			}
		}
		mNetworkInfo = networkState;
	}

	/**
	 * Groups telephony network-type constants into generation labels; an unknown or unlisted
	 * constant yields null.
	 */
	private static String getSpecificNetworkType(int networkType)
	{
		switch (networkType)
		{
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2G";

			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSDPA:

			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return "3G";

			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4G";

			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default:
				return null;
		}
	}

	private void notifyListeners()
	{
		if (mConnectivityChangeListeners != null)
		{
			// The volatile field is read once, so every listener in this pass gets the same
			// snapshot even if another broadcast replaces it meanwhile.
			NetworkState networkState = mNetworkInfo;
			for (ConnectivityListener listener : mConnectivityChangeListeners)
			{
				// If no snapshot has been built yet, a default, disconnected state is sent instead
				// of null.
				listener.onConnectivityChanged(networkState != null ? networkState : new NetworkState());
			}
		}
	}
}
