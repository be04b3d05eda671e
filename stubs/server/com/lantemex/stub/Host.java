/*
 * The host's part for the app under Robolectric (the start example and the tests): the server
 * replacement on its port, the JVM's proxy for Baidu's geocoding API pointed at it, the SIM's
 * IMSI, mounted storage and the position the location stand-in reports.
 */
package com.lantemex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.baidu.location.LocationClient;
import com.lantemex.server.base.WqszApplication;
import com.lantemex.server.entity.HttpResult;
import com.lantemex.server.manager.HttpUrlManager;
import com.lantemex.server.util.HttpUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

public class Host {
	private static StubServer server;

	/** Starts the server replacement once and gives the app a seeded phone, storage and a position. */
	public static StubServer start(String imsi) throws Exception {
		if (server == null) {
			server = new StubServer(StubServer.PORT, new File("stubs/seed.txt"));
			server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(StubServer.PORT));
		}
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocationClient.setHostPosition(24.874, 118.676, "福建省泉州市丰泽区刺桐路");
		return server;
	}

	/** As start, with the server's data cleared and the login reply kept on the application. */
	public static StubServer login(String imsi) throws Exception {
		start(imsi).data.clear();
		HttpResult login = HttpResult.parseJson(HttpUtil.doGet(new HttpUrlManager(RuntimeEnvironment.getApplication()).getLoginUrl(imsi)));
		login.setImsi(imsi);
		((WqszApplication) RuntimeEnvironment.getApplication()).setHttpResult(login);
		return server;
	}

	/** Runs the main looper (posted and delayed work) until the condition holds, 10 s at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}
}
