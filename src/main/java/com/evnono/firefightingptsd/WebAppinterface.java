package com.evnono.firefightingptsd;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

//자바스크립트와 통신하기 위한 함수 정의
public class WebAppinterface {

	private final static String TAG = "WebAppinterface"; 
	Context mContext;
	 
	/**
	 * c must be a MainActivity, because every bridge method casts it.
	 */
	public WebAppinterface(Context c) {
		mContext = c;
	}
	
	//getData - 설문조사 결과 조회
	@JavascriptInterface
	public void getData(String type) {
		((MainActivity)mContext).getDBData(type);
	}

	//setData - 설문조사결과 각 항목별 세부사항 저장
	@JavascriptInterface
	public void setData(String type, String date, String point, String result) {
		((MainActivity)mContext).setDBData(type, date, point, result);
	}
	
	//setLOG - 자바스크립트 로그 출력
	@JavascriptInterface
	public void setLOG(String message) {
		// Logs at error level whatever the message is, so JavaScript output appears in the error
		// log.
		Log.e(TAG, message);
	}
	
	//MakeToast - 토스트메시지 출력
	@JavascriptInterface
	public void MakeToast(String message) {
		((MainActivity)mContext).makeToast(mContext, message);
	}
	
	//MakeAlert - 알럿 띄우기
	@JavascriptInterface
	public void MakeAlert(String title, String message) {
		((MainActivity)mContext).makeAlert(title, message);
	}
	
	//getTime - 현재 시간 조회
	@JavascriptInterface
	public String getTime() {
		// Returns the same "yyyy-MM-dd HH:mm:ss" text that DATE values sort on, or "" on failure.
		return ((MainActivity)mContext).getDateTime();
	}
	
	//getSelect_upward - 설문조사 관계자 선택 값 가져오기
	@JavascriptInterface
	public String getSelect_upward() {
		return ((MainActivity)mContext).getSelect_upward();
	}

	//setSelect_upward - 설문조사 관계자 선택 값 저장
	@JavascriptInterface
	public void setSelect_upward(String value) {
		((MainActivity)mContext).setSelect_upward(value);
	}
}
