/*
 * Tests MainActivity on Robolectric by calling the object it registers as the page's "Android"
 * bridge, as the page's scripts would, and then reading the results through shadows. The results
 * checked are database rows, URLs loaded into the WebView, dialogs, toasts, log lines and started
 * intents. Each test gets a new activity, WebView and bridge from start(). Calls backed by the
 * database report back only after their AsyncTask ends, so those tests call finishTasks() before
 * checking. Back-key tests first place the WebView on a page by pushing history entries and
 * loading its URL.
 */
package com.evnono.firefightingptsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.compat.Compatibility;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnono.data.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** Each job started from MainActivity as the app joins it; the page's part is played through "Android". */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Every page URL the tests expect is built from this prefix, so it must match the app's loads
	 * exactly.
	 */
	private static final String WWW = "file:///android_asset/www/";

	private MainActivity activity;
	private WebView webView;
	private WebAppinterface android;

	@Before
	public void start() {
		// setup() runs the activity through create, start and resume, so the splash page is loaded
		// and the bridge is registered before any test body runs.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.mWebView;
		// This is null if no interface was added under "Android"; the first test asserts it isn't.
		android = (WebAppinterface) shadowOf(webView).getJavascriptInterface("Android");
	}

	/** Lets the app's AsyncTasks finish, then runs their onPostExecute on the main looper. */
	private static void finishTasks() throws Exception {
		// SERIAL_EXECUTOR runs tasks one at a time in the order queued, so this no-op finishes
		// only after every task queued before it, and get() blocks until then.
		FutureTask<Void> last = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get();
		// Each onPostExecute is posted to the main looper; without idling, the progress dialog
		// would still show and no result URL would be loaded.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog shownProgressDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Tests call this right after setData or getData and before finishTasks(), which shows the
		// dialog comes up before the work ends.
		assertTrue(dialog instanceof ProgressDialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void startsSplashWithoutTitleWithJavaScriptAndConsumesLongPress() {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// Returning true means the listener consumes the long press.
		assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
		assertEquals(WWW + "Splash.html", shadowOf(webView).getLastLoadedUrl());
		assertNotNull(android);
	}

	@Test
	public void setDataInsertsOneRowBehindAProgressDialog() throws Exception {
		android.setData("본인", "2026-12-01 10:00:00", "3", "전문가 상담 권장");
		Dialog progress = shownProgressDialog();
		finishTasks();
		assertFalse(progress.isShowing());

		// A second DBHelper on the same context reads the table directly, and the assertions
		// expect it to see the app's insert; try-with-resources closes the cursor.
		try (Cursor rows = new DBHelper(activity).getReadableDatabase()
				.rawQuery("SELECT TYPE, DATE, POINT, RESULT FROM PTSD", null)) {
			assertEquals(1, rows.getCount());
			rows.moveToFirst();
			assertEquals("본인", rows.getString(0));
			assertEquals("2026-12-01 10:00:00", rows.getString(1));
			assertEquals("3", rows.getString(2));
			assertEquals("전문가 상담 권장", rows.getString(3));
		}
	}

	@Test
	public void getDataGivesThatTypesRowsNewestFirst() throws Exception {
		android.setData("동료", "2026-12-01 09:00:00", "1", "정상 범위");
		android.setData("동료", "2026-12-02 09:00:00", "4", "전문가 상담 권장");
		android.setData("가족", "2026-12-03 09:00:00", "0", "정상 범위");
		// All three inserts must be done before getData is queued, or the query could run on a
		// partial table.
		finishTasks();

		// The rows come back as a javascript: URL that calls getDataResult with a JSON array.
		android.getData("동료");
		Dialog progress = shownProgressDialog();
		finishTasks();
		assertFalse(progress.isShowing());
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url.startsWith("javascript:getDataResult(") && url.endsWith(")"));
		// Strips the prefix and the closing parenthesis, so "javascript:getDataResult([...])"
		// becomes "[...]".
		JSONArray rows = new JSONArray(url.substring("javascript:getDataResult(".length(), url.length() - 1));
		// The row of the other type is left out, so two of the three rows remain, and the later
		// DATE comes first.
		assertEquals(2, rows.length());
		assertEquals("2026-12-02 09:00:00", rows.getJSONObject(0).getString("DATE"));
		assertEquals("2026-12-01 09:00:00", rows.getJSONObject(1).getString("DATE"));
		assertEquals("동료", rows.getJSONObject(1).getString("TYPE"));
	}

	@Test
	public void getDataOfATypeWithNoRowsGivesNull() throws Exception {
		android.setData("가족", "2026-12-03 09:00:00", "0", "정상 범위");
		android.getData("본인");
		// One wait covers both calls, because the serial executor runs the insert and then the
		// query in order.
		finishTasks();
		// With no rows of that type, the literal null is passed to the page's function.
		assertEquals("javascript:getDataResult(null)", shadowOf(webView).getLastLoadedUrl());
	}

	/** The device's toast (a LinearLayout with its TextView first), as an app targeting SDK 29 gets it. */
	@Implements(Toast.class)
	public static class DeviceToast extends ShadowToast {
		/**
		 * This is the Toast being shadowed, and it is passed to the reflector so that calls reach
		 * its real methods.
		 */
		@RealObject Toast realToast;

		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// The @Direct calls go past ShadowToast to the framework's own code, so the toast gets
			// the view that the platform builds.
			return reflector(ToastReflector.class).makeText(context, text, duration);
		}

		@Implementation
		protected View getView() {
			return reflector(ToastReflector.class, realToast).getView();
		}

		@Implementation
		protected int getDuration() {
			return reflector(ToastReflector.class, realToast).getDuration();
		}

		@ForType(Toast.class)
		interface ToastReflector {
			@Static @Direct Toast makeText(Context context, CharSequence text, int duration);
			@Direct View getView();
			@Direct int getDuration();
		}
	}

	@Test
	@Config(shadows = DeviceToast.class)
	public void makeToastShowsLongCentredToastAt22sp() {
		// Turns off "text toasts in the system" (change 147798919), as for a target of SDK 29.
		Compatibility.setOverrides(new Compatibility.ChangeConfig(
				Collections.emptySet(), Collections.singleton(147798919L)));
		try {
			android.MakeToast("저장되었습니다.");
		} finally {
			Compatibility.clearOverrides();
		}
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		assertEquals(Gravity.CENTER, toast.getGravity());
		TextView text = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
		assertEquals("저장되었습니다.", text.getText().toString());
		assertEquals(Gravity.CENTER, text.getGravity());
		// 22 sp is converted with the display metrics, which at a scale of 1.0 gives 22 px, within
		// a tolerance of 0.01.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
				activity.getResources().getDisplayMetrics()), text.getTextSize(), 0.01f);
	}

	@Test
	public void makeAlertClosesOnlyByItsButton() {
		android.MakeAlert("알림", "모든 문항에 답해 주세요.");
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("알림", shadowOf(alert).getTitle().toString());
		assertEquals("모든 문항에 답해 주세요.", shadowOf(alert).getMessage().toString());
		// Back leaves the dialog showing, so only the button closes it.
		alert.onBackPressed();
		assertTrue(alert.isShowing());
		assertEquals("닫기", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The button's dismiss is posted to the main looper, so the dialog stays up until the
		// looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
	}

	@Test
	public void getTimeGivesLocalTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String before = format.format(new Date());
		String time = android.getTime();
		String after = format.format(new Date());
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The fields are zero-padded and fixed-width, so string order matches time order, and the
		// value must fall between the two readings.
		assertTrue(time, before.compareTo(time) <= 0 && time.compareTo(after) <= 0);
	}

	@Test
	public void selectUpwardIsKeptAcrossPages() {
		android.setSelect_upward("가족");
		// Loading another page doesn't reset the value, since it lives on the Java bridge object.
		webView.loadUrl(WWW + "Survey.html");
		assertEquals("가족", android.getSelect_upward());
	}

	@Test
	public void setLogWritesUnderWebAppinterface() {
		android.setLOG("2");
		// Reads the first log entry under the tag, so this test must not log anything earlier
		// under it.
		assertEquals("2", ShadowLog.getLogsForTag("WebAppinterface").get(0).msg);
	}

	/** Presses and releases Back as a device does; the release must not close the activity. */
	private AlertDialog pressBackForExitDialog() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The release is sent too, because the activity must still not be finishing after both
		// events.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(exit);
		assertEquals("종료", shadowOf(exit).getTitle().toString());
		assertEquals("어플리케이션을 종료하시겠습니까?", shadowOf(exit).getMessage().toString());
		return exit;
	}

	@Test
	public void backOnSplashAsksAndCancelStays() {
		AlertDialog exit = pressBackForExitDialog();
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backOnMainAsksAndConfirmFinishes() {
		// With the history at Splash then Main and Main loaded, Back asks to exit instead of going
		// back.
		shadowOf(webView).pushEntryToHistory(WWW + "Splash.html");
		shadowOf(webView).pushEntryToHistory(WWW + "Main.html");
		webView.loadUrl(WWW + "Main.html");
		AlertDialog exit = pressBackForExitDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Confirming finishes the activity without ever calling goBack.
		assertEquals(0, shadowOf(webView).getGoBackInvocations());
	}

	@Test
	public void backOnOtherPageGoesBackInHistory() {
		shadowOf(webView).pushEntryToHistory(WWW + "Main.html");
		shadowOf(webView).pushEntryToHistory(WWW + "Survey.html");
		webView.loadUrl(WWW + "Survey.html");
		// On any page other than Splash or Main, Back is consumed and calls goBack once, with no
		// dialog.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void telLinkOpensDialerOtherLinksLoadInWebView() {
		// Returning true keeps the WebView from loading the tel: URI itself; instead an
		// ACTION_VIEW intent carrying the same URI is started.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:1577-0199"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:1577-0199", dial.getDataString());

		// Any other URL is loaded into the WebView itself and starts no activity; its return value
		// isn't checked.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, WWW + "Result.html");
		assertEquals(WWW + "Result.html", shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
