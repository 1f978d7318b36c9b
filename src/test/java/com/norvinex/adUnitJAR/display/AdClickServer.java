package com.norvinex.adUnitJAR.display;

import com.google.gson.Gson;
import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateAdDisplayEvents;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.adUnitJAR.utils.AFURL;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The SDK's server on this machine for the ad views' tests: it answers each click URL with a
 * redirect to the store page of the package it names. The click task runs at once on the
 * calling thread. Also records the events the views track, as the SDK would get them, and the
 * calls the SDK's events delegate gets.
 */
public class AdClickServer implements AFAdSDKPrivateAdDisplayEvents {

	public final List<String> clicks = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> events = new ArrayList<String>();
	public final List<Long> finishedAds = new ArrayList<Long>();
	public final List<String> delegateCalls = new ArrayList<String>();
	private final HttpServer server;

	public AdClickServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String url = exchange.getRequestURI().toString();
			clicks.add(url);
			exchange.getResponseHeaders().add("Location", "market://details?id=" + url.replaceAll(".*[?&]pkg=([^&]*).*", "$1"));
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.start();
		System.setProperty(AFURL.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AFSDKFactory.getAFAdSDK().setEventsDelegate((AFAdSDKEventsDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AFAdSDKEventsDelegate.class }, (proxy, method, args) -> {
					delegateCalls.add(method.getName());
					return null;
				}));
	}

	public void stop() {
		AFSDKFactory.getAFAdSDK().setEventsDelegate(null);
		System.clearProperty(AFURL.SERVER_PROPERTY);
		server.stop(0);
	}

	/** An ad of the payload, for an app that costs nothing, with the given supported format. */
	public static Ad ad(String format) {
		return new Gson().fromJson("{uid: 77, supportedformats: ['" + format + "'], app: {id: 4242,"
				+ " pkgName: 'com.example.rocket', displayableTitle: 'Rocket Run', category: 'Games',"
				+ " tagline: 'Fly through the asteroid belt', price: '0', averageUserRating: '4.5',"
				+ " iconURL: 'http://127.0.0.1/icon.png', screenShotURLs: ['http://127.0.0.1/shot.jpg']}}", Ad.class);
	}

	@Override
	public void trackEvent(String zoneId, int eventType, Map<String, String> eventAttributes) {
		events.add(zoneId + " " + eventType + " ta=" + eventAttributes.get("target_app_id") + " c="
				+ eventAttributes.get("campaign_id") + " fmt=" + eventAttributes.get("ad_format"));
	}

	@Override
	public void onModalAdFinished(String zoneId, long adAppId) {
		finishedAds.add(adAppId);
	}
}
