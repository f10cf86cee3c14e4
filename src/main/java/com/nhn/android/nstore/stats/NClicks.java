/*
 * Reports UI click events as HTTP GET requests, one request per event, and holds the string codes
 * that name each event. A static send overload first removes finished entries from the shared
 * mRequestList, then builds an NClickRequest, lets it send, and keeps it in the list.
 * NClickRequest creates its HttpSender on first use, stamps it with the class-wide user agent and
 * referer, and builds a query from the click code, an optional id and an optional rank. Its
 * listener releases the sender on success or failure. A request whose httpSender is null counts as
 * finished, and that is the only thing the pruning step checks.
 */
package com.nhn.android.nstore.stats;

import android.os.Build;
import android.text.TextUtils;

import com.nhn.android.navernotice.HttpSender;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;

import java.io.InputStream;
import java.util.Vector;

/**
 * Apart from the nested request class, every member here is static, and nothing reads instance
 * fields of NClicks.
 */
public class NClicks {
	/**
	 * Computed once at class initialization by calling getNClicksUserAgent. Each request reads
	 * this field at send time, so a new value assigned from the same package affects only later
	 * sends.
	 */
	static String sNClicksUserAgent = getNClicksUserAgent();
	/**
	 * Sent as the Referer of every click request. Like the user agent, it is read again on each
	 * send rather than stored inside the request.
	 */
	static String sNClicksReferer = "client://appstore";
	/**
	 * Each constant from here on is a plain string. When passed to send, it becomes the a
	 * parameter of the request URL exactly as written, including '*' and '.'. Changing a single
	 * character therefore changes the code that is reported.
	 */
	public static final String ID_SHORTCUT_NAPPSTORE = "set*i.nappstore";
	public static final String ID_SHORTCUT_APPMANAGER = "set*i.appmanager";
	public static final String ID_SHORTCUT_BACKUP = "set*i.appbackup";
	public static final String ID_SHORTCUT_BACK = "set*i.back";
	public static final String ID_APPEND_BUY = "inf.nappbuy";
	public static final String ID_APPEND_CRAWLING_APP_BUY = "inf.gplaybuy";
	/**
	 * 공유하기
	 */
	public static final String ID_APPEND_SHARE = "inf.share";
	/**
	 * 좋아요
	 */
	public static final String ID_APPEND_FAVORITE = "inf.fav";
	/**
	 * 좋아요 취소
	 */
	public static final String ID_APPEND_UNFAVORITE = "inf.unfav";
	public static final String ID_APPEND_RATING = "inf.rating";
	public static final String ID_APPEND_HOME = "inf.home";
	/**
	 * 접어주세요
	 */
	public static final String ID_APPEND_NFOLD = "inf.nfold";
	/**
	 * 펼쳐주세요
	 */
	public static final String ID_APPEND_NUNFOLD = "inf.nunfold";
	/**
	 * Most update codes use the inu*u. prefix, while ID_UPDATE_BACK further down uses plain inu.
	 * The string is sent unchanged, so the prefix in each constant matters.
	 */
	public static final String ID_UPDATE_ITEM = "inu*u.append";
	/**
	 * Download codes use the dwn. prefix. The wording of a name and its code can differ:
	 * ID_DOWNLOAD_STOP sends dwn.pause and ID_DOWNLOAD_DELETE sends dwn.del.
	 */
	public static final String ID_DOWNLOAD_ITEM = "dwn.append";
	public static final String ID_DOWNLOAD_INSTALL = "dwn.install";
	public static final String ID_DOWNLOAD_APP_DOWNLOAD = "dwn.download";
	public static final String ID_DOWNLOAD_CONTINUE_DOWNLOAD = "dwn.resume";
	public static final String ID_DOWNLOAD_STOP = "dwn.pause";
	public static final String ID_DOWNLOAD_DELETE = "dwn.del";
	public static final String ID_DOWNLOAD_OPEN = "dwn.open";
	public static final String ID_DOWNLOAD_BACK = "dwn.back";
	public static final String ID_DOWNLOAD_SIZE_POPUP_CONFIRM = "dwn.cok";
	public static final String ID_DOWNLOAD_SIZE_POPUP_CANCEL = "dwn.ccancel";
	public static final String ID_UPDATE_EACH_UPDATE = "inu*u.eachup";
	public static final String ID_UPDATE_ALL_UPDATE = "inu*u.allup";
	public static final String ID_UPDATE_SIZE_POPUP_CONFIRM = "inu*u.cok";
	public static final String ID_UPDATE_SIZE_POPUP_CANCEL = "inu*u.ccancel";
	public static final String ID_UPDATE_EACH_STOP = "inu*u.pause";
	/**
	 * ID_UPDATE_EACH_STOP sends inu*u.pause and ID_UPDATE_EACH_CANCEL sends inu*u.stop, so names
	 * and codes do not line up word for word.
	 */
	public static final String ID_UPDATE_EACH_CANCEL = "inu*u.stop";
	public static final String ID_UPDATE_ALL_STOP = "inu*u.stopup";
	public static final String ID_UPDATE_BACK = "inu.back";
	public static final String ID_DOWNLOAD_SHOW_ALL_APPLIST = "dwn.goall";
	public static final String ID_DOWNLOAD_TAB_DELETED = "dwn.reins";
	public static final String ID_DOWNLOAD_TAB_ALL = "dwn.all";
	public static final String ID_DOWNLOAD_FILTER_PAYOFF = "dwn.payoff";
	public static final String ID_DOWNLOAD_FILTER_PAYON = "dwn.payon";
	public static final String ID_DOWNLOAD_FILTER_FREEOFF = "dwn.freeoff";
	public static final String ID_DOWNLOAD_FILTER_FREEON = "dwn.freeon";

	public static final String ID_UPDATE_INSTALL = "inu*u.install";
	public static final String ID_UPDATE_CONTINUE_DOWNLOAD = "inu*u.resume";
	public static final String ID_UPDATE_DOWNLOAD = "inu*u.down";
	/**
	 * This code uses the evt. prefix, unlike the eve. prefix of the next three codes.
	 */
	public static final String ID_MY_EVENT_STARTER_DETAIL = "evt.starter";
	public static final String ID_EVE_SALE = "eve.sale";
	public static final String ID_EVE_GIFT = "eve.gift";
	public static final String ID_EVE_MILEAGE = "eve.mileage";
	public static final String ID_TOP_TOP25 = "top.top25";
	public static final String ID_TOP_MY = "top.my";
	public static final String ID_TOP_CATEGORY = "top.category";
	public static final String ID_TOP_EVENT = "top.event";
	public static final String ID_TOP_RECOMMEND = "top.rcm";
	public static final String ID_TOP_NEW = "top.new";
	public static final String ID_TITLE_SEARCH = "top.search";
	/**
	 * 최신앱
	 */
	public static final String ID_CAT_RECENT = "cat.new";
	/**
	 * 유료앱
	 */
	public static final String ID_CAT_CHARGED = "cat.paid";
	/**
	 * 무료앱
	 */
	public static final String ID_CAT_FREE = "cat.free";
	/**
	 * The mys. codes run through this block, interleaved with a few other prefixes.
	 */
	public static final String ID_MY_APPS = "mys.myapp";
	/**
	 * 닉네임변경
	 */
	public static final String ID_MY_NICK = "mys.nick";
	/**
	 * 좋아요
	 */
	public static final String ID_MY_LIKE = "mys.like";
	/**
	 * 공지사항
	 */
	public static final String ID_MY_NOTICES = "mys.notice";
	/**
	 * 친구초대
	 */
	public static final String ID_MY_FRIENDS = "mys.friends";
	/**
	 * 네이버 APP
	 */
	public static final String ID_MY_NVAPPS = "mys.nvapps";
	/**
	 * 선물함
	 */
	public static final String ID_MY_GIFT = "mys.gift";
	public static final String ID_MY_DOWNLAOD = "mys.download";
	public static final String ID_MY_UPDATE = "mys.update";
	/**
	 * 캐쉬
	 */
	public static final String ID_MY_CASH = "mys.cash";
	/**
	 * 좋아요
	 */
	public static final String ID_MY_LIKE_SELECT = "lke.list";
	/**
	 * 백업
	 */
	public static final String ID_MY_BACKUP = "mys.backup";
	/**
	 * 용량
	 */
	public static final String ID_MY_MEMORY = "mys.memory";
	public static final String ID_MY_OPEN = "mys.open";
	/**
	 * Shares the lke. prefix with ID_MY_LIKE_SELECT. ID_MY_LIKE, despite the same Korean note,
	 * sends mys.like.
	 */
	public static final String ID_MY_LIKE_BACK = "lke.back";
	public static final String ID_MY_MILEAGE = "mys.mileage";
	/**
	 * 개인사진변경
	 */
	public static final String ID_MY_PHOTO = "mys.photo";
	public static final String ID_UPDATE_LATER = "upd.later";
	public static final String ID_UPDATE_UPDTE = "upd.update";
	public static final String ID_PROGRAM_START = "exe.cnt";
	public static final String ID_PROGRAM_REAL_START = "exe.fst";
	/**
	 * 무료만
	 */
	public static final String ID_SCH_FREE = "sch.free";
	/**
	 * 유료만
	 */
	public static final String ID_SCH_CHARGED = "sch.charged";
	/**
	 * 전체
	 */
	public static final String ID_SCH_ALL = "sch.all";
	/**
	 * 검색 취소
	 */
	public static final String ID_SCH_CANCEL = "sch.cancel";
	/**
	 * 검색
	 */
	public static final String ID_SCH_SEARCH = "sch.search";
	/**
	 * 뒤로가기
	 */
	public static final String ID_THEME_BACK = "atm.back";
	/**
	 * 검색
	 */
	public static final String ID_THEME_SEARCH = "atm.sch";
	/**
	 * 유료
	 */
	public static final String ID_TPL_CHARGED = "tpl.paid";
	/**
	 * 무료
	 */
	public static final String ID_TPL_FREE = "tpl.free";
	/**
	 * The charged variant uses paid here, as cat.paid and tpl.paid do. Among the search codes,
	 * only sch.charged keeps the word charged.
	 */
	public static final String ID_NEW_FREE = "new.free";
	public static final String ID_NEW_CHARGED = "new.paid";

	/**
	 * Backup codes in this block use bup*r. except BACK_UP_PREV, which is plain bup.back.
	 */
	public static final String BACK_UP_BAR_DOWNLOAD_ALL = "bup*r.dnall";
	public static final String BACK_UP_BAR_CHECK_OFF = "bup*r.checkoff";
	public static final String BACK_UP_BAR_CHECK_ON = "bup*r.checkon";
	public static final String BACK_UP_PREV = "bup.back";
	/**
	 * 복원하러가기
	 */
	public static final String BACK_UP_RESTORE_GO_BACK = "bup*r.gobackup";
	/**
	 * 앱을 이동 버튼
	 */
	public static final String BACK_UP_RESTORE_MOVE = "bup*r.move";
	public static final String BACK_UP_RESTORE_MOVE_POPUP_CANCEL = "bup*r.mcancel";
	public static final String BACK_UP_RESTORE_MOVE_POPUP_OK = "bup*r.mok";
	public static final String BACK_UP_RESTORE_RUN = "bup*r.runapp";
	public static final String BACK_UP_RESTORE_INSTALL_BUTTON = "bup*r.install";
	public static final String BACK_UP_RESTORE_STOP_BUTTON = "bup*r.stop";
	public static final String BACK_UP_RESTORE_INSTALLED_EXPAND = "bup*r.iunfold";
	public static final String BACK_UP_RESTORE_INSTALLED_FOLD = "bup*r.ifold";
	public static final String BACK_UP_RESTORE_OTHER_MARKET_EXPAND = "bup*r.cunfold";
	public static final String BACK_UP_RESTORE_OTHER_MARKET_FOLD = "bup*r.cfold";

	/**
	 * The mym., mya. and set. codes are interleaved here. Each string stands alone, so their order
	 * in the file has no effect on what is sent.
	 */
	public static final String ID_MYAPPS_PURCHASE = "mya.purchase";
	public static final String ID_SET_LOGIN = "set.login";
	public static final String ID_MYMENU_PROFILE = "mym.profile";
	public static final String ID_MYMENU_NAVERAPP = "mym.naverapp";
	public static final String ID_MYMENU_PURCHASE = "mym.purchase";
	public static final String ID_MYMENU_UPDATE = "mym.update";
	public static final String ID_SET_ALLAPPS = "set.allapps";
	/**
	 * 도움말
	 */
	public static final String ID_SET_HELP = "set.help";
	/**
	 * 문제신고
	 */
	public static final String ID_SET_REPORT = "set.report";
	public static final String ID_MYMENU_MILEAGE = "mym.mileage";

	/**
	 * Theme launcher codes use atm*l., while ID_THEME_BACK and ID_THEME_SEARCH earlier use plain
	 * atm.
	 */
	public static final String ID_THEME_DODOL_LAUNCHER_RIGHT = "atm*l.rdlaunch";
	public static final String ID_THEME_DODOL_LAUNCHER = "atm*l.dlaunch";
	public static final String ID_SET_UPDATEOFF = "set.updateoff";
	public static final String ID_SET_UPDATEON = "set.updateon";
	public static final String ID_SET_WIFI_UP = "set.wifiup";
	/**
	 * 네이버앱스토어 자동 업데이트 해제
	 */
	public static final String ID_SET_WIFI_UPDATE_OFF = "set.nappstoreoff";
	/**
	 * 네이버앱스토어 자동 업데이트 설정
	 */
	public static final String ID_SET_WIFI_UPDATE_ON = "set.nappstoreon";
	/**
	 * The four time-of-day codes and the back code share the set*u. prefix, unlike the set. codes
	 * around them.
	 */
	public static final String ID_SET_WIFI_UPDATE_MORNING = "set*u.morning";
	public static final String ID_SET_WIFI_UPDATE_AFTERNOON = "set*u.afternoon";
	public static final String ID_SET_WIFI_UPDATE_EVENING = "set*u.evening";
	public static final String ID_SET_WIFI_UPDATE_NIGHT = "set*u.night";
	public static final String ID_SET_WIFI_UPDATE_BACK = "set*u.back";
	/**
	 * 쿠폰함
	 */
	public static final String ID_MYMENU_COUPON_BOX = "mym.box";
	public static final String ID_SET_MYLOCK = "set.mylock";
	public static final String ID_SET_REPLYON = "set.replyon";
	public static final String ID_SET_REPLYOFF = "set.replyoff";
	public static final String ID_MYMENU_FAVORITE = "mym.favorite";
	public static final String ID_SET_ERRON = "set.erron";
	public static final String ID_SET_INFO = "set.info";
	/**
	 * 잠금화면 설정
	 */
	public static final String ID_SET_LOCKON = "set.lockon";
	public static final String ID_MY_CLOSE = "mys.close";
	public static final String ID_SET_DELAPK = "set.delapk";
	public static final String ID_SET_LICENSE = "set.license";

	/**
	 * Settings toggles get one code per state, for example set.popon and set.popoff. Callers pick
	 * the code matching the new state.
	 */
	public static final String ID_SET_POPUP_ON = "set.popon";
	public static final String ID_SET_POPUP_OFF = "set.popoff";
	public static final String ID_MY_SET = "mys.set";
	public static final String ID_SET_LOCKOFF = "set.lockoff";
	public static final String ID_SET_AGMNT = "set.agmnt";
	public static final String ID_SET_ERROFF = "set.erroff";
	public static final String ID_SET_ADREGON = "set.adregon";
	public static final String ID_SET_ADREGOFF = "set.adregoff";
	public static final String ID_SET_SERVICEON = "set.serviceon";
	public static final String ID_SET_SERVICEOFF = "set.serviceoff";
	/**
	 * 웹페이지 이동 (웹으로 설정하기)
	 */
	public static final String ID_SET_MOVEWEB = "set.moveweb";

	public static final String ID_SET_SHCUT = "set.shcut";
	public static final String ID_ADD_SHORTCUT_ON = "set.iconon";
	public static final String ID_ADD_SHORTCUT_OFF = "set.iconoff";

	public static final String ID_INAVI_ALERT = "nvi.pop";

	public static final String ID_SET_UPDATE = "set.update";

	public static final String BACKUP_DOBACKUP_ALERT_CANCEL = "bup*b.cancel";
	public static final String BACKUP_DOBACKUP_ALERT_OK = "bup*b.ok";

	/**
	 * NEW_ID_APP_MUST_MUST and NEW_ID_APP_MUST_THEME use aes., while the next three use alb., the
	 * same prefix as the home list codes further down.
	 */
	public static final String NEW_ID_APP_MUST_MUST = "aes.essential";
	public static final String NEW_ID_APP_MUST_THEME = "aes.theme";
	public static final String NEW_ID_APP_MUST_L = "alb.less";
	public static final String NEW_ID_APP_MUST_R = "alb.ress";
	public static final String NEW_ID_APP_MUST = "alb.ess";
	public static final String ID_MYAPPS_UPDATE = "mya.update";
	public static final String NEW_ID_GNB_NAVER = "gnb.naver";
	public static final String NEW_ID_MENU_COUPON = "sld.coupon";

	public static final String ID_IAP_NORMAL = "iap.normal";
	public static final String ID_IAP_TEST = "iap.test";

	/**
	 * Uses the myp. prefix, shared with the NEW_ID_MY_* codes further down.
	 */
	public static final String NOTI_UPDATE = "myp.notice";

	/**
	 * 전송 중인 요청 목록
	 */
	static Vector<NClickRequest> mRequestList = new Vector<NClickRequest>();

	/**
	 * Represents one outgoing click. It owns at most one HttpSender at a time and marks itself
	 * finished by setting httpSender back to null, which the static send methods read when pruning
	 * mRequestList. An instance can be reused, since a send after release builds a new sender.
	 */
	public static class NClickRequest {

		/**
		 * Within this class, it is null before the first non-empty send and again after release.
		 * It is non-null only while a sender created by send has not yet been released.
		 */
		public HttpSender httpSender = null;

		/**
		 * Does nothing. The sender is created lazily in send, so an empty click name never
		 * allocates one.
		 */
		public NClickRequest() {
		}

		/**
		 * Delegates with an empty id and rank -1, so the URL carries an empty i value and no r
		 * parameter.
		 */
		public void send(String clickName) {
			send(clickName, "", -1);
		}

		/**
		 * Builds the tracking URL and hands it to the sender. Rank -1 is the sentinel for "no
		 * rank", so a real rank of -1 cannot be reported; any other int, including 0 and
		 * negatives, is appended as r. Example: clickName "inf.share", id "" and rank 3 produce
		 * the query a=inf.share&i=&nsc=androidapp.appstore&m=0&u=about%3Ablank&r=3 after the
		 * configured host and /cc path.
		 */
		public void send(String clickName, String id, int rank) {

			// TextUtils.isEmpty is true for null or zero length. In that case nothing is sent and
			// httpSender is left as it was; if it was null, the owning list entry is pruned on the
			// next static send.
			if (!TextUtils.isEmpty(clickName)) {
				// Reuses this object's sender if it already has one. Otherwise it creates one
				// whose listener releases it on either outcome, so completion of any kind marks
				// the request finished.
				if (httpSender == null) {
					httpSender = new HttpSender(1,
							new HttpSender.Listener() {
								public void onSuccess(String url,
										InputStream input) {
									// The response body is ignored; only completion matters, so
									// the input stream is not read here.
									release();
								}

								public void onFailure(String url) {
									// Failure is handled exactly like success. The sender is
									// released, nothing is retried, and the event is dropped.
									release();
								}
							}, "NClickHandler");
				}

				// Set on every send, not only when the sender is created, so a reused sender picks
				// up the current static values.
				httpSender.setUserAgent(sNClicksUserAgent);
				httpSender.setReferer(sNClicksReferer);

				StringBuilder urlStr = new StringBuilder();
				
				urlStr.append("http://");
				// The host comes from the app config entry named "nclicks", with the literal host
				// passed as the second argument. Changing that entry redirects every click without
				// touching this class.
				urlStr.append(AppstoreAppConfig.getInstance().getValue("nclicks", "cc.naver.com"));
				urlStr.append("/cc?a=");
				// clickName is appended as given, with no URL encoding.
				urlStr.append(clickName);
				urlStr.append("&i=");
				// A null or empty id still leaves "i=" in the URL, just with no value after it.
				if (!TextUtils.isEmpty(id)) {
					urlStr.append(id);
				} else {
					urlStr.append("");
				}

				// nsc는 고정값
				urlStr.append("&nsc=androidapp.appstore");
				// Fixed parameters m=0 and u=about%3Ablank. %3A is the percent-encoded colon, so
				// the server receives about:blank.
				urlStr.append("&m=0&u=about%3Ablank");

				// Only rank -1 omits r. For example, rank 0 adds &r=0.
				if (rank != -1) {
					urlStr.append("&r=");
					urlStr.append(String.valueOf(rank));
				}

				// Hands the complete URL to the sender. The outcome comes back only through the
				// listener created above.
				httpSender.requestSendByGetMethod(urlStr.toString());
			}
		}

		/**
		 * Quits the sender and nulls the field. The null check makes repeated calls harmless: only
		 * the first one calls quit.
		 */
		public void release() {
			if (httpSender != null) {
				httpSender.quit();
				httpSender = null;
			}
		}
	}

	/**
	 * [NClicks] UA설정
	 */
	public static String getNClicksUserAgent() {
		// Example: on Android release "4.4" with model "M1", this returns "appstore/1.1.7 (android
		// 4.4; M1)". The app version part is a fixed literal, not read from the package.
		return "appstore/1.1.7 (android " + android.os.Build.VERSION.RELEASE
				+ "; " + android.os.Build.MODEL + ")";
	}

	/**
	 * [NClicks] 전송.
	 * 
	 * @param clickName
	 */
	public static synchronized boolean send(String clickName) {
		// drop requests that have already finished
		Vector<NClickRequest> deleteRequestList = new Vector<NClickRequest>();
		// Finished requests are gathered first and removed in a second pass. Removing from
		// mRequestList inside this for-each would make its iterator throw
		// ConcurrentModificationException. Example: with three entries, two of them with a null
		// sender, the list shrinks to one before the new request is added, leaving two.
		for (NClickRequest request : mRequestList) {
			if (request.httpSender == null) {
				deleteRequestList.add(request);
			}
		}
		// Re-checks the sender before removing, so only entries still marked finished are dropped.
		for (NClickRequest request : deleteRequestList) {
			if (request.httpSender == null) {
				mRequestList.remove(request);
			}
		}
		// The temporary list is local and unreachable after return; clearing it only drops its
		// references early.
		deleteRequestList.clear();

		// 새로운 nclick보내기
		NClickRequest newRequest = new NClickRequest();
		// The request is sent before it is added to the list. If its listener releases it first,
		// it is still added and is pruned by the next call. A request with an empty clickName also
		// enters the list with a null sender and is pruned the same way.
		newRequest.send(clickName);
		mRequestList.add(newRequest);

		// Always returns true; nothing in this method reports whether the event was delivered.
		return true;
	}

	/**
	 * [NClicks] 전송. rank값까지.
	 * 
	 * @param clickName
	 * @param rank
	 */
	public static synchronized boolean send(String clickName, int rank) {
		// drop requests that have already finished
		Vector<NClickRequest> deleteRequestList = new Vector<NClickRequest>();
		// Same pruning as the single-argument send. All three overloads are static synchronized,
		// so they lock the class object and never prune or add at the same time as each other.
		for (NClickRequest request : mRequestList) {
			if (request.httpSender == null) {
				deleteRequestList.add(request);
			}
		}
		for (NClickRequest request : deleteRequestList) {
			if (request.httpSender == null) {
				mRequestList.remove(request);
			}
		}
		deleteRequestList.clear();

		NClickRequest newRequest = new NClickRequest();
		// Passes an empty id and the given rank, so rank -1 makes this behave like
		// send(clickName). Example: send("apl.pop", 5) produces
		// a=apl.pop&i=&nsc=androidapp.appstore&m=0&u=about%3Ablank&r=5.
		newRequest.send(clickName, "", rank);
		mRequestList.add(newRequest);

		// Always true, as in the other overloads.
		return true;
	}

	/**
	 * [NClicks] 전송. id 값까지
	 * 
	 * @param clickName
	 * @param id
	 */
	public static synchronized boolean send(String clickName, String id) {
		// drop requests that have already finished
		Vector<NClickRequest> deleteRequestList = new Vector<NClickRequest>();
		// Third copy of the pruning step. If the rule for a finished request changes, all three
		// copies must change together.
		for (NClickRequest request : mRequestList) {
			if (request.httpSender == null) {
				deleteRequestList.add(request);
			}
		}
		for (NClickRequest request : deleteRequestList) {
			if (request.httpSender == null) {
				mRequestList.remove(request);
			}
		}
		deleteRequestList.clear();

		NClickRequest newRequest = new NClickRequest();
		// Passes id as the i value with rank -1, so no r parameter is added. A null id produces
		// the same empty "i=" as an empty one.
		newRequest.send(clickName, id, -1);
		mRequestList.add(newRequest);

		return true;
	}

	/**
	 * Same shape as GAME_CENTER_GO_DOWNLOAD_MANAGER further down, with are. in place of gre.
	 */
	public static final String APP_CENTER_GO_DOWNLOAD_MANAGER = "are.goinstall";

	//////////////////////////////////////////////////////////////////
	// Home Menu 상단 버튼
	//////////////////////////////////////////////////////////////////
	public static final String NEW_ID_GNB_APP = "gnb.app";
	/**
	 * Top-menu codes use gnb. NEW_ID_GNB_NAVER, defined earlier, shares the prefix.
	 */
	public static final String NEW_ID_GNB_GAME = "gnb.game";
	public static final String NEW_ID_GNB_MY = "gnb.my";
	public static final String NEW_ID_GNB_SEARCH = "gnb.sch";
	///////////////////////////////////////
	public static final String NEW_ID_MENU_FAVORITE = "sld.fav";
	/**
	 * Side-menu codes use sld., the same prefix as NEW_ID_MENU_COUPON earlier.
	 */
	public static final String NEW_ID_MENU_PURCHASE = "sld.purchase";
	public static final String NEW_ID_MENU_CASH = "sld.cash";
	public static final String NEW_ID_MENU_UPDATE = "sld.update";
	public static final String NEW_ID_MENU_LOGIN = "sld.login";
	public static final String NEW_ID_MENU_SETTING = "sld.setting";
	public static final String NEW_ID_PREV = "tba.prev";
	///////////////////////////////////////
	public static final String NEW_ID_APP_POPULAR = "alb.top";
	/**
	 * Left and right variants add l or r in front of the action name after alb.; for example,
	 * alb.top becomes alb.ltop and alb.rtop.
	 */
	public static final String NEW_ID_APP_POPULAR_L = "alb.ltop";
	public static final String NEW_ID_APP_POPULAR_R = "alb.rtop";
	/**
	 * The apl. codes sit beside the alb. entries above. The game block mirrors them with gpl.
	 */
	public static final String NEW_ID_APP_POPULAR_BESTSALES = "apl.sale";
	public static final String NEW_ID_APP_POPULAR_HOTISSUE = "apl.hissue";
	public static final String NEW_ID_APP_POPULAR_NEW = "apl.new";
	public static final String NEW_ID_APP_POPULAR_POPULAR = "apl.pop";
	///////////////////////////////////////
	public static final String NEW_ID_APP_CATEGORY = "alb.category";
	public static final String NEW_ID_APP_CATEGORY_L = "alb.lcategory";
	/**
	 * NEW_ID_APP_CATEGORY_MUST sends act.ess. The game category block defines no gct. code with
	 * that action.
	 */
	public static final String NEW_ID_APP_CATEGORY_MUST = "act.ess";
	public static final String NEW_ID_APP_CATEGORY_NEW = "act.new";
	public static final String NEW_ID_APP_CATEGORY_POPULAR = "act.pop";
	public static final String NEW_ID_APP_CATEGORY_BACK = "act.back";
	public static final String NEW_ID_APP_CATEGORY_SEARCH = "act.sch";
	///////////////////////////////////////
	public static final String NEW_ID_APP_EVENT = "alb.event";
	public static final String NEW_ID_APP_EVENT_L = "alb.levent";
	public static final String NEW_ID_APP_EVENT_R = "alb.revent";
	public static final String NEW_ID_APP_EVENT_SPECIAL = "aev.special";
	public static final String NEW_ID_APP_EVENT_GIFT = "aev.gift";
	public static final String NEW_ID_APP_EVENT_FREE_DISCOUNT = "aev.discount";
	public static final String NEW_ID_APP_EVENT_MILEAGE = "aev.mileage";
	///////////////////////////////////////
	public static final String NEW_ID_APP_RECOMMEND = "alb.pick";
	public static final String NEW_ID_APP_RECOMMEND_L = "alb.lpick";
	public static final String NEW_ID_APP_RECOMMEND_R = "alb.rpick";
	///////////////////////////////////////
	public static final String NEW_ID_GAME_POPULAR = "glb.top";
	/**
	 * Game codes mirror the app codes with g in place of a at the start of the prefix: alb.
	 * becomes glb., apl. becomes gpl., act. becomes gct. and aev. becomes gev.
	 */
	public static final String NEW_ID_GAME_POPULAR_L = "glb.ltop";
	public static final String NEW_ID_GAME_POPULAR_R = "glb.rtop";
	public static final String NEW_ID_GAME_POPULAR_BESTSALES = "gpl.sale";
	public static final String NEW_ID_GAME_POPULAR_HOTISSUE = "gpl.hissue";
	public static final String NEW_ID_GAME_POPULAR_NEW = "gpl.new";
	public static final String NEW_ID_GAME_POPULAR_POPULAR = "gpl.pop";
	///////////////////////////////////////
	public static final String NEW_ID_GAME_CATEGORY = "glb.category";
	public static final String NEW_ID_GAME_CATEGORY_L = "glb.lcategory";
	public static final String NEW_ID_GAME_CATEGORY_NEW = "gct.new";
	public static final String NEW_ID_GAME_CATEGORY_POPULAR = "gct.pop";
	/**
	 * NEW_ID_GAME_CATEGORY_R has no app-side counterpart here; the app category block defines only
	 * the L variant.
	 */
	public static final String NEW_ID_GAME_CATEGORY_R = "glb.rcategory";
	public static final String NEW_ID_GAME_CATEGORY_BACK = "gct.back";
	public static final String NEW_ID_GAME_CATEGORY_SEARCH = "gct.sch";
	///////////////////////////////////////
	public static final String NEW_ID_GAME_EVENT = "glb.event";
	public static final String NEW_ID_GAME_EVENT_L = "glb.levent";
	public static final String NEW_ID_GAME_EVENT_R = "glb.revent";
	public static final String NEW_ID_GAME_EVENT_SPECIAL = "gev.special";
	public static final String NEW_ID_GAME_EVENT_FREE_DISCOUNT = "gev.discount";
	public static final String NEW_ID_GAME_EVENT_MILEAGE = "gev.mileage";
	///////////////////////////////////////
	public static final String NEW_ID_GAME_RECOMMEND = "glb.pick";
	public static final String NEW_ID_GAME_RECOMMEND_R = "glb.rpick";
	///////////////////////////////////////
	public static final String ID_MYAPPS_FAVORITE = "mya.favorite";
	/**
	 * These myp. codes share their prefix with NOTI_UPDATE, defined earlier.
	 */
	public static final String NEW_ID_MY_FAVORITE = "myp.fav";
	public static final String NEW_ID_MY_PURCHASE = "myp.purchase";
	public static final String NEW_ID_MY_UPDATE = "myp.update";
	//////////////////////////////////////////////////////////////////

	public static final String NEW_ID_GAME_PROFILE_PICTURE_EDIT = "mpr.imgedit";
	/**
	 * Profile codes use the mpr. prefix.
	 */
	public static final String NEW_ID_GAME_PROFILE_CODE_COPY = "mpr.codecopy";
	public static final String NEW_ID_GAME_PROFILE_SAVE = "mpr.save";

	///////////////////////////////////////
	public static final String ID_MYMENU_LOGIN = "mym.login";
	///////////////////////////////////////
	public static final String ID_MY_COUPON = "mys.coupon";

	/**
	 * Codes under esp.; the close code is the single letter x after the prefix.
	 */
	public static final String ID_RECOMMENDATION_ALL_DOWNLOAD = "esp.alldown";
	public static final String ID_RECOMMENDATION_CLOSE = "esp.x";
	public static final String ID_RECOMMENDATION_DOWNLOAD = "esp.down";

	public static final String ID_MY_AGREE = "mys.agree";

	//////////////////////////////////////////////////////////////////
	// Backup Move Popup
	//////////////////////////////////////////////////////////////////
	public static final String ID_BACKUP_NDRIVE = "bup*b.ndrive";
	/**
	 * ID_BACKUP_* codes use bup*b. and ID_BACKUP_POPUP_* codes use bup*r. The ndrive and ncontact
	 * action names repeat under both prefixes as separate codes.
	 */
	public static final String ID_BACKUP_CONTACT = "bup*b.ncontact";
	// ///////////////////////////////////////////////////////////////
	public static final String ID_BACKUP_POPUP_CLOSE = "bup*r.popx";
	public static final String ID_BACKUP_POPUP_NDRIVE = "bup*r.ndrive";
	public static final String ID_BACKUP_POPUP_CONTACT = "bup*r.ncontact";
	//////////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////////
	// Attach Shortcut Icon
	//////////////////////////////////////////////////////////////////
	public static final String ID_SHORTCUT_POPUP_CANCEL = "ico.cancel";
	/**
	 * The ico. codes come as on/off pairs for backup and manager, plus one code each for cancel
	 * and add.
	 */
	public static final String ID_SHORTCUT_POPUP_CONFIRM = "ico.add";
	public static final String ID_SHORTCUT_POPUP_BACKUP_ON = "ico.buon";
	public static final String ID_SHORTCUT_POPUP_BACKUP_OFF = "ico.buoff";
	public static final String ID_SHORTCUT_POPUP_MANAGER_ON = "ico.mngon";
	public static final String ID_SHORTCUT_POPUP_MANAGER_OFF = "ico.mngoff";
	//////////////////////////////////////////////////////////////////

	public static final String ID_THEME_KAKAO_THEME_LEFT = "atm*l.lcatalk";
	/**
	 * These theme codes share atm*l. Left and right variants add l or r before the action name, as
	 * in the home lists.
	 */
	public static final String ID_THEME_KAKAO_THEME_RIGHT = "atm*l.rcatalk";
	public static final String ID_THEME_KAKAO_THEME = "atm*l.catalk";
	public static final String ID_THEME_DODOL_LOCKER = "atm*l.dlocker";
	public static final String ID_THEME_DODOL_LOCKER_LEFT = "atm*l.ldlocker";
	// ///////////////////////////
	public static final String BACK_UP_BUTTON_FIRST = "bup*b.fbackup";
	public static final String BACK_UP_BUTTON_EVER = "bup*b.backup";
	public static final String BACK_UP_BAR_STOP_ALL = "bup*r.stopall";
	// ///////////////////////////

	public static final String ID_UPDATE_IMPROVE_POPUP = "inu*u.improve";

	//////////////////////////////////////////////////////////////////
	// 특수앱 업데이트
	//////////////////////////////////////////////////////////////////
	public static final String ID_SPECIAL_UPDATE_NOTI = "uds.notice";
	/**
	 * The uds. codes end with a close code of uds.x, in the same style as esp.x above.
	 */
	public static final String ID_SPECIAL_UPDATE_DOWNLOAD = "uds.down";
	public static final String ID_SPECIAL_UPDATE_DETAIL = "uds.detail";
	public static final String ID_SPECIAL_UPDATE_POPUP_INSTALL = "uds.get";
	public static final String ID_SPECIAL_UPDATE_POPUP_CLOSE = "uds.x";
	//////////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////////
	// GAME CENTER OR APP CENTER AND MANAGER, BACK UP & RESTORE, UPDATE, DOWNLOAD
	//////////////////////////////////////////////////////////////////
	public static final String GAME_CENTER_GO_DOWNLOAD_MANAGER = "gre.goinstall"; // 게임센터에서 다운로드/설치관리리스트로 가기
	public static final String UPDATE_TAB = "inu.update"; // 새로운 업데이트 탭 보이기
	/**
	 * DOWNLAOD_MANAGER codes use inu*i., a sub-prefix separate from the inu*u. update codes
	 * earlier, though both sit under inu.
	 */
	public static final String DOWNLAOD_MANAGER_PAUSE = "inu*i.pause"; // 일시 중지 클릭 of 다운로드/설치 관리
	public static final String DOWNLAOD_MANAGER_CONTINUE_DOWNLOAD = "inu*i.resume"; // 계속받기 클릭 of 다운로드/설치 관리
	public static final String DOWNLAOD_MANAGER_INSTALL = "inu*i.install"; // 설치 클릭 of 다운로드/설치 관리
	public static final String DOWNLAOD_MANAGER_DELETE = "inu*i.del"; // 삭제 클릭 of 다운로드/설치 관리
	public static final String BACK_UP_TAB = "bup.btab"; // 백업 탭 클릭시
	public static final String BACK_UP_RESTORE_TAB = "bup.rtab"; // 복원 탭 클릭시
	public static final String DOWNLOAD_MANAGER_TAB = "inu.install";
	//////////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////////
	// NAVER center
	//////////////////////////////////////////////////////////////////
	public static final String NAVERCENTER_ALL_DOWNLOAD = "nac*n.all";
	/**
	 * The nac. codes split into nac*n., nac*u. and nac*h. sub-prefixes, plus plain nac. tab codes.
	 */
	public static final String NAVERCENTER_ALL_DOWNLOAD_STOP = "nac*n.stop";
	public static final String NAVERCENTER_ALL_UPDATE = "nac*u.all";
	public static final String NAVERCENTER_ALL_UPDATE_STOP = "nac*u.stop";
	public static final String NAVERCENTER_OPEN = "nac*h.open";
	public static final String NAVERCENTER_TAB_NEWDOWNLOAD = "nac.new";
	public static final String NAVERCENTER_TAB_UPDATE = "nac.up";
	public static final String NAVERCENTER_TAB_INSTALLED = "nac.have";

	public static final String NAVERCENTER_DOWNLOAD = "nac*n.down";
	public static final String NAVERCENTER_DOWNLOAD_STOP = "nac*n.pause";

	// 신규앱 탭
	public static final String NAVERCENTER_NEWDOWNLOAD_CONTINUE_DOWNLOAD = "nac*n.resume"; 
	public static final String NAVERCENTER_NEWDOWNLOAD_INSTALL = "nac*u.install";  
	public static final String NAVERCENTER_NEWDOWNLOAD_DOWNLOAD_CANCEL = "nac*u.install"; 

	// 업데이트 탭
	public static final String NAVERCENTER_UPDATE = "nac*u.update";
	public static final String NAVERCENTER_UPDATE_CONTINUE_DOWNLOAD = "nac*u.resume";
	public static final String NAVERCENTER_UPDATE_DOWNLOAD_CANCEL = "nac*u.cancel";
	public static final String NAVERCENTER_UPDATE_INSTALL = "nac*u.install";
	public static final String NAVERCENTER_UPDATE_STOP = "nac*u.pause";

	/**
	 * NAVERCENTER_BACK sends nac.header rather than a code with back in it.
	 */
	public static final String NAVERCENTER_BACK = "nac.header";
	//////////////////////////////////////////////////////////////////

	public static final String ID_UPDATE_INFO = "inu*u.info";

	// AEP
	public static final String APPEND_SEARCH = "aep.search"; // 검색
	/**
	 * The aep., gep. and cep. blocks mirror each other by action name. The cep. block has only
	 * search, pdown, fdown, share and back.
	 */
	public static final String APPEND_PURCHASE = "aep.pdown"; // 유료앱 다운로드
	public static final String APPEND_FREE = "aep.fdown"; // 무료앱 다운로드
	public static final String APPEND_UPDATE = "aep.update"; // 업데이트
	public static final String APPEND_INSTALL = "aep.install"; // 설치
	public static final String APPEND_OPEN = "aep.open"; // 열기
	public static final String APPEND_PUBLISHER = "aep.publisher"; // 판매자앱 다른앱보기
	public static final String APPEND_CATEGORY = "aep.category"; // 전체 어플리케이션 카테고리
	public static final String APPEND_DOWNLOAD_CANCEL = "aep.stop"; // 다운로드 중단 및 취소
	public static final String APPEND_CONTINUE_DOWNLOAD = "aep.resume"; // 다운로드 계속하기
	public static final String APPEND_DOWNLOAD_PAUSE = "aep.pause"; // 다운로드 일시중지
	public static final String APPEND_SHARE = "aep.share"; // 공유하기
	public static final String APPEND_BACK = "aep.back"; // 뒤로가기
	// GEP
	public static final String GAMEEND_SEARCH = "gep.search";
	public static final String GAMEEND_PURCHASE = "gep.pdown";
	public static final String GAMEEND_FREE = "gep.fdown";
	public static final String GAMEEND_UPDATE = "gep.update";
	public static final String GAMEEND_INSTALL = "gep.install";
	public static final String GAMEEND_OPEN = "gep.open";
	public static final String GAMEEND_PUBLISHER = "gep.publisher";
	public static final String GAMEEND_CATEGORY = "gep.category";
	public static final String GAMEEND_DOWNLOAD_CANCEL = "gep.stop";
	public static final String GAMEEND_CONTINUE_DOWNLOAD = "gep.resume";
	public static final String GAMEEND_DOWNLOAD_PAUSE = "gep.pause";
	public static final String GAMEEND_SHARE = "gep.share";
	public static final String GAMEEND_BACK = "gep.back";
	// CEP
	public static final String CRAWLINGEND_SEARCH = "cep.search";
	public static final String CRAWLINGEND_PURCHASE = "cep.pdown";
	public static final String CRAWLINGEND_FREE = "cep.fdown";
	public static final String CRAWLINGEND_SHARE = "cep.share";
	public static final String CRAWLINGEND_BACK = "cep.back";
	//////////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////////
	// 앱 end
	//////////////////////////////////////////////////////////////////
	public static final String APP_END_AEN_BFDOWN = "aen.bfdown";
	/**
	 * The aen. and gen. blocks list the same 23 actions. An action written with a leading b, such
	 * as bfdown next to fdown, is a separate code from its plain form.
	 */
	public static final String APP_END_AEN_FDOWN = "aen.fdown";
	public static final String APP_END_AEN_BPDOWN = "aen.bpdown";
	public static final String APP_END_AEN_PDOWN = "aen.pdown";
	public static final String APP_END_AEN_BINSTALL = "aen.binstall";
	public static final String APP_END_AEN_INSTALL = "aen.install";
	public static final String APP_END_AEN_BOPEN = "aen.bopen";
	public static final String APP_END_AEN_OPEN = "aen.open";
	public static final String APP_END_AEN_SEARCH = "aen.search";
	public static final String APP_END_AEN_PUBLISHER = "aen.publisher";
	public static final String APP_END_AEN_TSEARCH = "aen.tsearch";
	public static final String APP_END_AEN_TBACK = "aen.tback";
	public static final String APP_END_AEN_BRESUME = "aen.bresume";
	public static final String APP_END_AEN_RESUME = "aen.resume";
	public static final String APP_END_AEN_PLAY = "aen.play";
	public static final String APP_END_AEN_BSTOP = "aen.bstop";
	public static final String APP_END_AEN_STOP = "aen.stop";
	public static final String APP_END_AEN_BPAUSE = "aen.bpause";
	public static final String APP_END_AEN_BUPDATE = "aen.bupdate";
	public static final String APP_END_AEN_UPDATE = "aen.update";
	public static final String APP_END_AEN_BSHARE = "aen.bshare";
	public static final String APP_END_AEN_PAUSE = "aen.pause";
	public static final String APP_END_AEN_BACK = "aen.back";

	// 게임 end
	public static final String APP_END_GEN_BFDOWN = "gen.bfdown";
	public static final String APP_END_GEN_FDOWN = "gen.fdown";
	public static final String APP_END_GEN_BPDOWN = "gen.bpdown";
	public static final String APP_END_GEN_PDOWN = "gen.pdown";
	public static final String APP_END_GEN_BINSTALL = "gen.binstall";
	public static final String APP_END_GEN_INSTALL = "gen.install";
	public static final String APP_END_GEN_BOPEN = "gen.bopen";
	public static final String APP_END_GEN_OPEN = "gen.open";
	public static final String APP_END_GEN_SEARCH = "gen.search";
	public static final String APP_END_GEN_PUBLISHER = "gen.publisher";
	public static final String APP_END_GEN_TSEARCH = "gen.tsearch";
	public static final String APP_END_GEN_TBACK = "gen.tback";
	public static final String APP_END_GEN_BRESUME = "gen.bresume";
	public static final String APP_END_GEN_RESUME = "gen.resume";
	public static final String APP_END_GEN_PLAY = "gen.play";
	public static final String APP_END_GEN_BSTOP = "gen.bstop";
	public static final String APP_END_GEN_STOP = "gen.stop";
	public static final String APP_END_GEN_BPAUSE = "gen.bpause";
	public static final String APP_END_GEN_BUPDATE = "gen.bupdate";
	public static final String APP_END_GEN_UPDATE = "gen.update";
	public static final String APP_END_GEN_BSHARE = "gen.bshare";
	public static final String APP_END_GEN_PAUSE = "gen.pause";
	public static final String APP_END_GEN_BACK = "gen.back";
	//////////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////////
	// MANAGE APPLIST
	//////////////////////////////////////////////////////////////////
	public static final String APP_MANAGE_PREV = "map.back";
	/**
	 * The manage-apps screen uses map. for tabs, map*a. for the installed list and map*d. for the
	 * deleted list. The installed sort codes are cap, date and abc; the deleted sort codes are
	 * date and abc.
	 */
	public static final String APP_MANAGE_INSTALL_TAB = "map.apps";
	public static final String APP_MANAGE_INSTALL_SORT_STORAGE = "map*a.cap";
	public static final String APP_MANAGE_INSTALL_SORT_DATE = "map*a.date";
	public static final String APP_MANAGE_INSTALL_SORT_ALPHABET = "map*a.abc";
	public static final String APP_MANAGE_INSTALL_EXECUTE_BUTTON = "map*a.exe";
	public static final String APP_MANAGE_INSTALL_DELETE_BUTTON = "map*a.del";
	public static final String APP_MANAGE_INSTALL_GO_END = "map*a.detail";
	///////////////////////////////////////
	public static final String APP_MANAGE_CATEGORY_TAB = "map.category";
	public static final String APP_MANAGE_CATEGORY_NAME = "mam*c.name";
	/**
	 * APP_MANAGE_POPULAR_TAB sends mam*c.pop, under the category sub-prefix rather than map.
	 */
	public static final String APP_MANAGE_POPULAR_TAB = "mam*c.pop";
	public static final String APP_MANAGE_CATEGORY_DELETE_TAB = "mam*c.del";
	public static final String APP_MANAGE_CATEGORY_RUN_TAB = "mam*c.run";
	///////////////////////////////////////
	public static final String APP_MANAGE_DELETE_TAB = "map.deleted";
	public static final String APP_MANAGE_DELETE_SORT_DATE = "map*d.date";
	public static final String APP_MANAGE_DELETE_SORT_ALPHABET = "map*d.abc";
	public static final String APP_MANAGE_DELETE_INSTALL_BUTTON = "map*d.install";
	public static final String APP_MANAGE_DELETE_INITIAL = "map*d.ini";
	public static final String APP_MANAGE_DELETE_GO_END = "map*d.detail";
	///////////////////////////////////////
	public static final String APP_MANAGER_MORE = "map.more";
	public static final String APP_MANAGER_CATEGORY = "mam.category";
	public static final String APP_MANAGER_PERMISSION = "mam.permission";
	/**
	 * Permission codes use mam*p., while APP_MANAGER_PERMISSION itself is mam.permission with no
	 * sub-prefix.
	 */
	public static final String APP_MANAGER_PERMISSION_DETAIL = "mam*p.app";
	public static final String APP_MANAGER_PERMISSION_MESSAGE = "mam*p.message";
	public static final String APP_MANAGER_PERMISSION_CONTACT = "mam*p.contact";
	public static final String APP_MANAGER_PERMISSION_CALENDAR = "mam*p.calendar";
	public static final String APP_MANAGER_PERMISSION_CALL = "mam*p.call";
	public static final String APP_MANAGER_PERMISSION_NETWORK = "mam*p.network";
	public static final String APP_MANAGER_PERMISSION_ACCOUNT = "mam*p.account";
	public static final String APP_MANAGER_PERMISSION_LOCATION = "mam*p.location";
	public static final String APP_MANAGER_PERMISSION_SYSTEM = "mam*p.system";
	public static final String APP_MANAGER_PERMISSION_BATTERY = "mam*p.battery";
	public static final String APP_MANAGER_PERMISSION_DELETE = "mam*p.del";
	/**
	 * APP_MANAGER_PERMISSION_POPUP_DELETE sends mam*p.pel, a different code from the mam*p.del
	 * sent by APP_MANAGER_PERMISSION_DELETE.
	 */
	public static final String APP_MANAGER_PERMISSION_POPUP_DELETE = "mam*p.pel";
	public static final String APP_MANAGER_PERMISSION_POPUP = "mam*p.permission";
	public static final String APP_MANAGER_PERMISSION_POPUP_CLOSE = "mam*p.x";
	//////////////////////////////////////////////////////////////////

}
