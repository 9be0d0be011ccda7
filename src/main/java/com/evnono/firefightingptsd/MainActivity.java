/*
 * Hosts the app's HTML pages in a full-screen WebView and acts as their native side through the
 * "Android" JavaScript object. setDBData and getDBData each run an AsyncTask that opens its own
 * DBHandler, works on the PTSD table in the background, and closes it. A read returns its rows by
 * calling the page's getDataResult function with a JSON array, so a page must define that function
 * before it calls getData. select_upward keeps one string in the activity that pages can set and
 * read across page loads.
 */
package com.evnono.firefightingptsd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnono.data.DBHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	/**
	 * The AsyncTask inner classes send results back to the page through this from onPostExecute.
	 */
	public WebView mWebView;
	private final static String TAG = "MainActivity"; 
	Context mContext;
	private String select_upward;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		//안드로이드 웹뷰 구성
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mContext = this;
		mWebView = findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setWebViewClient(new webViewClient());
		// Exposes WebAppinterface to page scripts as window.Android, which depends on JavaScript
		// being enabled above.
		mWebView.addJavascriptInterface(new WebAppinterface(this), "Android"); 
		mWebView.setOnLongClickListener(mOnLongClickListener);
		mWebView.clearCache(true);
		mWebView.loadUrl("file:///android_asset/www/Splash.html");	
		super.onCreate(savedInstanceState);
	}
	
	//Back Button Action
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) { 
    	// On the splash and main pages Back asks whether to exit; on other pages it steps back
    	// through WebView history. Both consume the key.
    	if(keyCode ==  KeyEvent.KEYCODE_BACK && (mWebView.getUrl().equals("file:///android_asset/www/Splash.html") || mWebView.getUrl().equals("file:///android_asset/www/Main.html"))) {
	    	ExitProgram();
	    	return true;
    	}else if(keyCode ==  KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
    		mWebView.goBack();
            return true;
    	}
    	return super.onKeyDown(keyCode, keyEvent);
    }
    
	/**
	 * Consumes every long press, so the WebView does not start its own long-press handling such as
	 * text selection.
	 */
	View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return true;
		}
	}; 
	
	/**
	 * The dialog cannot be cancelled with Back or by tapping outside, so the user must choose:
	 * confirm calls finish, and cancel only closes the dialog.
	 */
	public void ExitProgram() 
	{
        AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder (this);
        alertDialogBuilder.setTitle("종료");
        alertDialogBuilder.setMessage("어플리케이션을 종료하시겠습니까?");
        //----- 확인 버튼 설정 -------------------------
        alertDialogBuilder.setCancelable(false).setPositiveButton("확인",
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog,int id) {
        				finish();
        			}
        		}
        		);
        //----- 취소 버튼 설정 -------------------------
        alertDialogBuilder.setNegativeButton("취소", null);
        alertDialogBuilder.show();
    }
	
	/**
	 * The casts expect the default toast view, a LinearLayout whose first child is the TextView
	 * being centered and enlarged.
	 */
	public void makeToast(Context context, String message){
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG); 
        // toast의 view를 가져옴
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        // 텍스트가 들어있는 layout을 가져옴 , 텍스트뷰가 가장 첫번째라서 0.
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        // toast를 정중앙에 나오게 함
        toast.setGravity(Gravity.CENTER, 0, 0);   
        // 텍스트를 가운데 정렬
        toastTV.setGravity(Gravity.CENTER); 
        // text사이즈를 22sp로 지정
        toastTV.setTextSize(22);
        toast.show();
    }
	
	public void makeAlert(String title, String message)
	{
		AlertDialog.Builder alertbuilder = new AlertDialog.Builder(mContext);
		alertbuilder.setTitle(title)
					.setMessage(message)
					.setCancelable(false)
					.setNegativeButton("닫기", null);
		
		alertbuilder.show();
	}
	
	public String getDateTime()
    {
    	try
    	{
    		long now = System.currentTimeMillis();
			Date date = new Date(now);
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");

			String day = sdfNow.format(date.getTime());
			// Cuts the 14-digit stamp at offsets 4, 6, 8, 10 and 12 into fixed-width "yyyy-MM-dd
			// HH:mm:ss" text; an empty string is returned if anything throws.
			return day.subSequence(0, 4).toString() + "-" + day.subSequence(4, 6).toString() + "-" + day.subSequence(6, 8).toString() + " " + day.subSequence(8, 10).toString() + ":" + day.subSequence(10, 12).toString() + ":" + day.subSequence(12, 14).toString(); 
		} catch(Exception e){
			Log.e(TAG, "getDateTime - " + e);
		}
    	return "";
    }
	
	//setDBData - 설문조사결과 각 항목별 세부사항 저장
		private class Async_setData extends AsyncTask<String, Void, Void> {
			/**
			 * Inserts one row from the four params in the order TYPE, DATE, POINT, RESULT, with a
			 * blocking spinner shown while it runs.
			 */
			ProgressDialog mProgressDialog;
			
			protected void onPreExecute() {
				super.onPreExecute();
					mProgressDialog = new ProgressDialog(mContext);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.setMessage("설문조사 결과 저장 중입니다. 잠시만 기다려 주십시오...");
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(false);	
					mProgressDialog.show();
			}
			
			@Override
			protected Void doInBackground(String... params) {
				try {
		    		HashMap<String, String> hashmap = new HashMap<String, String>();
		    		hashmap.put("TYPE", params[0]); 
		    		hashmap.put("DATE", params[1]);
		    		hashmap.put("POINT", params[2]);
		    		hashmap.put("RESULT", params[3]);
			    	// The insert's row id is ignored and a failure is only logged, so the page
			    	// gets no callback in either case.
			    	DBHandler dbHandler = DBHandler.open(mContext,"PTSD"); 
			    	dbHandler.insert("PTSD", hashmap); 
			    	dbHandler.close();
		    	} catch(Exception e){
		    		Log.e(TAG, "Async_setData - " + e);
		    	}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Runs on the UI thread after doInBackground, whether or not the insert succeeded.
				mProgressDialog.dismiss();
			}
		}
	
	//setDBData - 설문조사결과 각 항목별 세부사항 저장
	public void setDBData(String type, String date, String point, String result)
	{
	
		// Returns at once; the row is written later on a background thread.
		new Async_setData().execute(type, date, point, result);
	
	}
	
	//Async_getData - 설문조사 결과 조회
	private class Async_getData extends AsyncTask<String, Void, String> {
		/**
		 * Reads every row for one TYPE, newest DATE first, and hands them to the page as a JSON
		 * array.
		 */
		ProgressDialog mProgressDialog;
		
		protected void onPreExecute() {
			super.onPreExecute();
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage("설문조사 결과 조회 중입니다. 잠시만 기다려 주십시오...");
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);	
				mProgressDialog.show();
        }
		
		@Override
		protected String doInBackground(String... params) {
			// Stays the text null when no rows match or the query fails, so the page receives
			// getDataResult(null) rather than an empty array.
			String result = "null";
			Cursor cursor = null;
			DBHandler dbHandler = null;
			try {
		        String type = params[0];
		        //DB 객체 생성
		    	dbHandler = DBHandler.open(mContext,"PTSD");
		    	// DATE DESC sorts text; with the fixed-width format from getDateTime, that order
		    	// matches time order.
		    	cursor = dbHandler.selectAll("PTSD", null, "TYPE = ?", new String[]{type}, null, null, "DATE DESC");
		    	JSONArray jsonArray = new JSONArray();
		    	if (cursor.getCount() > 0)
		    	{
			    	if (cursor.moveToFirst())
					{
			    		int type_index = cursor.getColumnIndex("TYPE"); 
					    int date_index = cursor.getColumnIndex("DATE"); 
					    int point_index = cursor.getColumnIndex("POINT"); 
					    int result_index = cursor.getColumnIndex("RESULT");  
					    do{
					    	JSONObject jsonObject = new JSONObject();
					    	jsonObject.put("TYPE",cursor.getString(type_index));
					    	jsonObject.put("DATE",cursor.getString(date_index));
					    	jsonObject.put("POINT",cursor.getString(point_index));
					    	jsonObject.put("RESULT",cursor.getString(result_index));
					    	jsonArray.put(jsonObject);
				   
					    } while (cursor.moveToNext());
					    result = jsonArray.toString();
					}
		    	}
			}
				catch(Exception e)
			{
				Log.e(TAG, "Async_getData - " + e);
			} finally { 
				// Closes the cursor before the handler on every path, including after an
				// exception.
				if (cursor != null) cursor.close(); 
			    if (dbHandler != null) dbHandler.close();
			} 
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Places the JSON text as a literal argument in a javascript: URL, so getDataResult
			// gets an array of objects keyed TYPE, DATE, POINT and RESULT, or null.
			mWebView.loadUrl("javascript:getDataResult(" + result + ")");
		}
	}
	
	//getDBData - 설문조사 결과 조회
	public void getDBData(String type)
	{
		// Returns at once; the result reaches the page later through getDataResult.
		new Async_getData().execute(type);
	}

	public void setSelect_upward(String value)
	{
		// Held only in this activity's memory, not in the database.
		select_upward = value;
	}
	
	public String getSelect_upward()
	{
		return select_upward;
	}
	//WebViewClient
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links go to the system as an ACTION_VIEW intent and are not loaded in the
			// WebView.
			if(url.startsWith("tel:")) {
				Intent intentTelephony = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intentTelephony);  
				return true;
				
			}else {
				// Every other link loads in this same WebView, so navigation stays in the app and
				// Back can step through its history.
				view.loadUrl(url);
			}
			return super.shouldOverrideUrlLoading(view, url); 
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}//webViewClient 종료

}
