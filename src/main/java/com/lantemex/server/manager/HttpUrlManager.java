/*
 * Each getter adds an endpoint path and query to the base and context path through
 * getDefaultFormat. The exceptions are getUrl, which may use the static SERVER_URL, the two GPS
 * getters and the geocoder getter. Several getters return templates that still contain {name}
 * placeholders. Most builders that fill values catch any exception and return null, such as the
 * NullPointerException that String.replace or URLEncoder.encode throws on a null argument. On
 * failure, getNoDoTaskUrl and getNoticeUrl return the unfilled template instead, and the builders
 * without a try block let the exception reach the caller.
 */
package com.lantemex.server.manager;

import android.content.Context;

import com.lantemex.server.R;
import com.lantemex.server.util.DateUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds request URLs as "base/contextPath/path?query" from string resources read once at
 * construction. Query values are inserted with plain String.replace; lastTime in getNoticeUrl and
 * the free text a user types (names, addresses, titles, remarks, reasons, times, search text) are
 * UTF-8 URL-encoded first.
 */
public class HttpUrlManager {

	/**
	 * Shared by all instances. When it is empty, getUrl falls back to defaultUrl. It must not be
	 * null, because getUrl calls equals on it.
	 */
	public static String SERVER_URL = "";
	public String defaultUrl = null;
	public String defaultContextPath = null;
	public String versionCode;
	public Context context;
	/**
	 * Base for the GPS endpoints. Unlike defaultUrl, it is used without the context path.
	 */
	private String gpsUrl;

	/**
	 * Reads all four strings from resources once, so an existing instance keeps the values it was
	 * built with.
	 */
	public HttpUrlManager(Context context) {
		this.context = context;
		this.defaultUrl = context.getResources().getString(R.string.defaulturl);
		this.defaultContextPath = context.getResources().getString(
				R.string.contextpath);
		this.versionCode = context.getResources().getString(
				R.string.versionCode);
		this.gpsUrl=context.getResources().getString(
				R.string.gpsUrl);
	}

	/**
	 * Joins the parts with single slashes and checks nothing: format("a", "b", "c?x=1") gives
	 * "a/b/c?x=1", and a base that already ends in a slash yields a double slash.
	 */
	public String format(String uri, String contextPath, String otherUrl) {
		return String.format("%s/%s/%s", uri, contextPath, otherUrl);
	}

	public String getDefaultFormat(String otherUrl) {
		return format(defaultUrl, defaultContextPath, otherUrl);
	}

	/**
	 * The only builder that uses SERVER_URL; every getter that calls getDefaultFormat goes
	 * straight to defaultUrl.
	 */
	public String getUrl(String otherUrl) {
		if(SERVER_URL.equals("")) return getDefaultFormat(otherUrl);
		return format(SERVER_URL, defaultContextPath, otherUrl);
	}

	public String getCheckRegisterUrl() {
		// versionCode is the raw resource string and is not URL-encoded.
		String otherUrl = "IsRegist.mjm" + "?versionCode=" + versionCode
				+ "&type=0";
		return getDefaultFormat(otherUrl);
	}

	public String getRegisterUrl() {
		// {series} and {imsi} are left unreplaced in the returned string.
		String otherUrl = "Regist.mjm" + "?series={series}&imsi={imsi}"
				+ "&versionCode=" + versionCode + "&type=0";
		return getDefaultFormat(otherUrl);
	}

	/**
	 * There is no try block here, so a null imsi makes String.replace throw NullPointerException
	 * to the caller.
	 */
	public String getLoginUrl(String imsi) {
		String otherUrl = "Login.mjm" + "?imsi={imsi}" + "&versionCode="
				+ versionCode;
		otherUrl = otherUrl.replace("{imsi}", imsi);
		return getDefaultFormat(otherUrl);
	}

	public String getAgreementUrl() {
		// All three placeholders are returned unfilled.
		String otherUrl = "Agreement.mjm" + "?imsi={imsi}&license={license}&licenseShow={licenseShow}";
		return getDefaultFormat(otherUrl);
	}

	public String getTasksUrl(String imsi,String status) {
		// timestamp is sent with an empty value; imsi and status go in unencoded, and a null one
		// throws to the caller.
		String otherUrl = "TaskList.mjm?imsi={imsi}&status={status}&timestamp=";
		otherUrl = otherUrl.replace("{imsi}", imsi).replace("{status}", status);
		return getDefaultFormat(otherUrl);
	}

	public String getClientLogUrl(String imsi,String type,String switchs,String remark) {
		String otherUrl = "ClientLogServer.mjm?imsi={imsi}&type={type}&switchs={switchs}&remark={remark}";
		// None of the four values is URL-encoded, unlike the remark in getNoDoTaskUrl; a null
		// value throws NullPointerException to the caller.
		otherUrl = otherUrl.replace("{imsi}", imsi).replace("{type}", type).replace("{switchs}", switchs).replace("{remark}", remark);
		return getDefaultFormat(otherUrl);
	}

	public String getTasksDetail(String phoneCode, String taskId) {
		String otherUrl = "TaskDetail.mjm" + "?phoneCode={phoneCode}&taskId={taskId}";
		// A null phoneCode or taskId throws to the caller, since there is no try block.
		otherUrl = otherUrl.replace("{phoneCode}", phoneCode).replace(
				"{taskId}", taskId);
		return getDefaultFormat(otherUrl);
	}

	public String getNewTasksUrl() {
		// Same endpoint as getTasksUrl but with no status parameter; {imsi} and {timestamp} are
		// left for the caller.
		String otherUrl = "TaskList.mjm?imsi={imsi}&timestamp={timestamp}";
		return getDefaultFormat(otherUrl);
	}

	public String getCompleteTaskUrl() {
		String otherUrl = "CompleteTask.mjm";
		return getDefaultFormat(otherUrl);
	}

	public String getNoDoTaskUrl(String imsi,String taskId,String remark){
		String otherUrl ="NoDoTaskServer.mjm?imsi={imsi}&taskId={taskId}&remark={remark}";
		try {
			// If any replacement throws, for example on a null remark, the assignment never
			// happens and the returned URL still holds all three placeholders instead of null.
			otherUrl = otherUrl.replace("{imsi}",imsi).replace("{taskId}",taskId).replace("{remark}",URLEncoder.encode(remark,"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getDefaultFormat(otherUrl);
	}

	public String getUploadPictureUrl() {
		String otherUrl = "UpPic.mjm";
		return getDefaultFormat(otherUrl);
	}

	public String getUploadPicDataUrl() {
		String otherUrl = "UpPicDataServer.mjm";
		return getDefaultFormat(otherUrl);
	}

	public String getUploadLocationUrl() {
		// Returns the same UpPic.mjm path as getUploadPictureUrl.
		String otherUrl = "UpPic.mjm";
		return getDefaultFormat(otherUrl);
	}
	
	public String getUpgradeUrl(){
		// Points at a static text file under the context path instead of an .mjm endpoint.
		String otherUrl="update/android/person/version.txt";
		return getDefaultFormat(otherUrl);
	}
	
	public String getNoticeUrl(String phone,long lastTime){
		// lastTime is epoch milliseconds, formatted by DateUtils.getDateTime and then encoded; the
		// phone value is inserted as is, through the {phoneCode} placeholder.
		String date=DateUtils.getDateTime(new Date(lastTime));
        String otherUrl = "NoticeServer.mjm?phone={phoneCode}&lastTime={lastTime}";
        try {
			// As in getNoDoTaskUrl, a failure leaves the template unchanged, and that template is
			// still returned.
			otherUrl=otherUrl.replace("{phoneCode}", phone).replace("{lastTime}", URLEncoder.encode(date,"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
        return getDefaultFormat(otherUrl);
	}
	
	public String getGpsUrl(){
		// Skips the context path and leaves {phoneCode} for the caller: a gpsUrl of "g" gives
		// "g/CheckPhoneTimeServer?phoneCode={phoneCode}".
		return gpsUrl+"/CheckPhoneTimeServer?phoneCode={phoneCode}";
	}
	
	public String getGpsUpUrl(){
		return gpsUrl+"/TrackServer";
	}
	/**
	 * Returns null on any failure, including a null argument or a selDay that is not yyyyMMdd
	 * (e.g. "20240105" parses, "2024年01月05日" does not; the lenient parse reads "2024-01-05" as
	 * another day). The shifted date is computed but never used; the URL carries selDay and
	 * selEDay unchanged.
	 */
	public String getTrackUrl(String phoneCode,String indexType,String selDay,String selEDay) {
		String otherUrl=null;
		try {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sfd=new SimpleDateFormat("yyyyMMdd");
			// parsing selDay validates its format; an unparsable day yields null
			Date date=DateUtils.addReduceDay(format1.parse(selDay), 1);
			sfd.format(date);
			otherUrl = "Locate.mjm" + "?phoneCode={phoneCode}" + "&indexType={indexType}"
					+ "&selSDay={selSDay}&selEDay={selEDay}";
			// selDay fills selSDay. selEDay is inserted as given, without the parse check applied
			// to selDay.
			otherUrl = otherUrl.replace("{phoneCode}", phoneCode)
					.replace("{indexType}", indexType)
					.replace("{selSDay}",  selDay).replace("{selEDay}", selEDay);
			otherUrl = getDefaultFormat(otherUrl);
		} catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}

	/**
	 * Same yyyyMMdd check as getTrackUrl; the day is sent as selSDay.
	 */
	public String getOffWork(String imsi,String selDay) {
		String otherUrl=null;
		try {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sfd=new SimpleDateFormat("yyyyMMdd");
			// parsing selDay validates its format; an unparsable day yields null
			Date date=DateUtils.addReduceDay(format1.parse(selDay), 1);
			sfd.format(date);
			// type is fixed at 3 here; addOffWork sends 1 and deleteOffWork sends 5 to the same
			// endpoint.
			otherUrl = "OffWorkServer.mjm?imsi={imsi}&type=3&selSDay={selSDay}";
			otherUrl = otherUrl.replace("{imsi}", imsi)
					.replace("{selSDay}",  selDay);
			otherUrl = getDefaultFormat(otherUrl);
		} catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}
	public String addOffWork(String imsi,String qjtime,String reason) {
		String otherUrl=null;
		try {
			// eTime is always sent empty. Only the start time and the reason are encoded, while
			// imsi goes in raw.
			otherUrl = "OffWorkServer.mjm?imsi={imsi}&type=1&sTime={qjtime}&eTime=&reason={reason}";
			otherUrl = otherUrl.replace("{imsi}", imsi).replace("{qjtime}", URLEncoder.encode(qjtime,"UTF-8")).replace("{reason}", URLEncoder.encode(reason,"UTF-8"));
			otherUrl = getDefaultFormat(otherUrl);
		} catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}

	public String deleteOffWork(String id) {
		String otherUrl=null;
		try {
			otherUrl = "OffWorkServer.mjm?type=5&id={id}";
			// The id is inserted unencoded; a null id is caught and yields null.
			otherUrl = otherUrl.replace("{id}", id);
			otherUrl = getDefaultFormat(otherUrl);
		} catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}

	public String getVisitList(String csmId) {
		String otherUrl=null;
		try{
		otherUrl = "VisitServer.mjm?csmId={csmId}&type=2";
		// csmId is inserted unencoded; a null value is caught and yields null.
		otherUrl=otherUrl.replace("{csmId}",csmId);
		otherUrl = getDefaultFormat(otherUrl);
		}catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}
	public String getUploadVisitUrl(){
		String otherUrl="VisitServer.mjm";
		return getDefaultFormat(otherUrl);
	}


		public String getCustomer(String imsi,String customerName) {
		String otherUrl=null;
		try {
			// type is 3 on the customer endpoint, and the name is encoded, so an empty name sends
			// customerName= with no value.
			otherUrl = "CustomerServer.mjm?imsi={imsi}&type=3&customerName={customerName}";
			otherUrl = otherUrl.replace("{imsi}", imsi).replace("{customerName}", URLEncoder.encode(customerName,"UTF-8"));
			otherUrl = getDefaultFormat(otherUrl);
		} catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}

	public String deleteCustomer(String id) {
		String otherUrl=null;
		try {
			otherUrl = "CustomerServer.mjm?type=2&id={id}";
			otherUrl = otherUrl.replace("{id}", id);
			otherUrl = getDefaultFormat(otherUrl);
		} catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}

	public String addCustomer(String imsi,String name,String contact,String phone,String addr,String longitude,String latitude,String mapAddr) {
		String otherUrl=null;
		try {
			// imsi, longitude and latitude go in raw, while the other five values, phone included,
			// are encoded.
			otherUrl = "CustomerServer.mjm?imsi={imsi}&type=1&name={name}&contact={contact}&phone={phone}&addr={addr}&longitude={longitude}&latitude={latitude}&mapAddr={mapAddr}";
			otherUrl = otherUrl.replace("{imsi}", imsi).replace("{name}", URLEncoder.encode(name,"UTF-8")).replace("{contact}", URLEncoder.encode(contact,"UTF-8")).replace("{phone}", URLEncoder.encode(phone,"UTF-8")).
					replace("{addr}", URLEncoder.encode(addr,"UTF-8")).replace("{longitude}", longitude).replace("{latitude}", latitude).replace("{mapAddr}", URLEncoder.encode(mapAddr,"UTF-8"));
			otherUrl = getDefaultFormat(otherUrl);
		} catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}

	public String addVisitTitle(String customId,String title,String remark,String visitPerson) {
		String otherUrl=null;
		try {
			// type is 3 on the visit endpoint; getVisitList uses 2 and editVisitLog uses 4.
			otherUrl = "VisitServer.mjm?customId={customId}&type=3&title={title}&remark={remark}&visitPerson={visitPerson}";
			otherUrl = otherUrl.replace("{customId}", customId).replace("{title}", URLEncoder.encode(title,"UTF-8")).replace("{remark}", URLEncoder.encode(remark,"UTF-8")).replace("{visitPerson}", URLEncoder.encode(visitPerson,"UTF-8"));
			otherUrl = getDefaultFormat(otherUrl);
		} catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}

	public String editVisitLog(String visitId,String remark){
		String otherUrl=null;
		try {
			otherUrl = "VisitServer.mjm?visitId={visitId}&type=4&remark={remark}";
			// visitId goes in raw and only the remark is encoded.
			otherUrl = otherUrl.replace("{visitId}", visitId).replace("{remark}", URLEncoder.encode(remark,"UTF-8"));
			otherUrl = getDefaultFormat(otherUrl);
		} catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}

	public String editCustomer(String imsi,String name,String contact,String phone,String addr,String id,String longitude,String latitude,String mapAddr) {
		String otherUrl=null;
		try {
			// Same layout as addCustomer, with type=4 and an extra raw id.
			otherUrl = "CustomerServer.mjm?imsi={imsi}&type=4&name={name}&contact={contact}&phone={phone}&addr={addr}&id={id}&longitude={longitude}&latitude={latitude}&mapAddr={mapAddr}";
			otherUrl = otherUrl.replace("{imsi}", imsi).replace("{name}", URLEncoder.encode(name,"UTF-8")).replace("{contact}", URLEncoder.encode(contact,"UTF-8")).replace("{phone}", URLEncoder.encode(phone,"UTF-8")).
					replace("{addr}", URLEncoder.encode(addr,"UTF-8")).replace("{id}",id).replace("{longitude}", longitude).replace("{latitude}", latitude).replace("{mapAddr}", URLEncoder.encode(mapAddr,"UTF-8"));
			otherUrl = getDefaultFormat(otherUrl);
		} catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}

	public String addTravel(String imsi,String cldjTitle,String cldjSlot,String cldjRemark){
		String otherUrl=null;
		try {
			// The placeholder names differ from the query keys: {cldjTitle} fills title,
			// {cldjRemark} fills remark and {cldjSlot} fills timeSlot.
			otherUrl = "TravelServer.mjm?imsi={imsi}&type=1&title={cldjTitle}&remark={cldjRemark}&timeSlot={cldjSlot}";
			otherUrl = otherUrl.replace("{imsi}", imsi).replace("{cldjTitle}", URLEncoder.encode(cldjTitle,"UTF-8")).replace("{cldjSlot}", URLEncoder.encode(cldjSlot,"UTF-8")).
					replace("{cldjRemark}", URLEncoder.encode(cldjRemark,"UTF-8"));
			otherUrl = getDefaultFormat(otherUrl);
		} catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}

	public String registTravel(){
		String otherUrl="TravelServer.mjm";
		return getDefaultFormat(otherUrl);
	}
	public String deleteTravel(String id){
		String otherUrl=null;
		try {
			otherUrl = "TravelServer.mjm?type=5&id={id}";
			otherUrl = otherUrl.replace("{id}", id);
			otherUrl = getDefaultFormat(otherUrl);
		} catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}

	public String getTravel(String imsi,String cldjTitle){
		String otherUrl=null;
		try {
			// Searches with type=3 and an encoded title; addTravel sends 1 and deleteTravel sends
			// 5.
			otherUrl = "TravelServer.mjm?imsi={imsi}&type=3&title={title}";
			otherUrl = otherUrl.replace("{imsi}", imsi).replace("{title}", URLEncoder.encode(cldjTitle,"UTF-8"));
			otherUrl = getDefaultFormat(otherUrl);
		} catch (Exception e) {
			e.printStackTrace();
			otherUrl=null;
		}
		return otherUrl;
	}

	public String getAddrByLongLat(String longitude, String latitude,String baidu_server_key){
		String url;
		try {
			// Returns an absolute external reverse-geocoding URL that ignores defaultUrl; location
			// is written latitude first, then longitude.
			url="http://api.map.baidu.com/geocoder/v2/?ak={baidu_server_key}&callback=renderReverse&location={latitude},{longitude}&output=json&pois=0";
			// The coordinates and the key are inserted unencoded; a null one makes replace throw,
			// and the method returns null.
			url=url.replace("{longitude}",longitude).replace("{latitude}",latitude).replace("{baidu_server_key}",baidu_server_key);
		} catch (Exception e) {
			e.printStackTrace();
			url=null;
		}
		return url;
	}

}
