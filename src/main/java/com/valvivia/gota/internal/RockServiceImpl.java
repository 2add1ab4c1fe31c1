/*
 * Drives a firmware-update client. start must run before any other method, because it builds the
 * task services, HTTP service, RockSession and serial executor that every other method uses.
 * FwCheckStart posts LZString-compressed device info to the connect endpoint and lets RockSession
 * parse the firmware description from the reply. fwDownloadStart then downloads the package on the
 * serial executor, checks its size and MD5, and reports through the ICallBack. Each step records a
 * numbered state through reportState, which uploads collected data in the background, one report
 * at a time. The serviceType passed to the constructor picks the API base URL and which device
 * fields are sent.
 */
package com.valvivia.gota.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.raldavel.event.IEventHandler;
import com.raldavel.http.HttpSession;
import com.raldavel.service.AsyncTaskService;
import com.raldavel.service.HttpsService;
import com.raldavel.service.IAsyncTaskService;
import com.raldavel.service.IHttpsService;
import com.raldavel.service.IUITaskService;
import com.raldavel.service.UITaskService;
import com.raldavel.util.HttpHelper;
import com.raldavel.util.JsonHelper;
import com.raldavel.util.LZStringHelper;
import com.raldavel.util.Logger;
import com.raldavel.util.SerialExecutor;
import com.raldavel.util.SystemHelper;
import com.teldalia.zeround2.R;
import com.valvivia.gota.ICallBack;
import com.valvivia.gota.IRockServiceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class RockServiceImpl implements IRockServiceType {
	/**
	 * Resource ids of the base URLs; getUrl appends a sub-path such as "connect" or "data" to the
	 * chosen string.
	 */
	private static final int DEF_API_URI_TV = R.string.fota_api_uri_tv;
	private static final int DEF_API_URI_ROCK = R.string.fota_api_uri_rock;
	private static final int DEF_API_URI_IOT = R.string.fota_api_uri_iot;
	
	IAsyncTaskService asyncTask = null;
	IUITaskService uiTask = null;
	Context appContext;
	RockSession rockSession = null;
	IHttpsService httpSvc = null;
	/**
	 * Type 1 uses the IOT URL, type 2 the ROCK URL and any other value the TV URL; only type 0
	 * adds telephony, network and hardware fields to the device info.
	 */
	int serviceType = 0;
	/**
	 * Check session from FwCheckStart; while it is set, a new check is refused, and stopSession or
	 * the final state clears it.
	 */
	HttpSession session = null;
	/**
	 * Set while a report upload runs; reportState skips its pass while this is non-null.
	 */
	HttpSession reportSession = null;
	/**
	 * fwDownloadStart queues downloads here; stopSession stops it.
	 */
	SerialExecutor serialExecutor; // 串行
	public RockServiceImpl(int serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * Order matters: httpSvc takes uiTask and asyncTask, so both start first, and reportState(0)
	 * at the end needs rockSession and asyncTask; passing 0 records no state and only uploads
	 * collected data.
	 */
	public void start(Context app) {
		Logger.info("rock impl create");

		appContext = app;
		asyncTask = new AsyncTaskService();
		asyncTask.start();
		uiTask = new UITaskService();
		uiTask.start();
		httpSvc = new HttpsService(null, uiTask, asyncTask);
		httpSvc.start();
		
		rockSession = new RockSession(appContext);
		serialExecutor = new SerialExecutor();
		reportState(0);
	}

	public void initSession(String channel, String brand, String model, String version) {
		rockSession.init(channel, brand, model, version);
	}

	/**
	 * The caller's map (or a new one when null) is modified in place and merged into RockSession's
	 * custom fields, which travel inside the "device" object of the connect request; since
	 * RockSession.init clears those fields, call this after initSession.
	 */
	public void setCustomDeviceInfo(HashMap<String, String> devInfo) {
		if(devInfo == null){
			devInfo = new HashMap<String, String>();
		}
		
		devInfo.put("app", appContext.getPackageName());
		devInfo.put("app_v", SystemHelper.getAppVersion(appContext));
		devInfo.put("sd", "" + SystemHelper.hasSdcard(appContext));
		devInfo.put("os", "android");
		devInfo.put("os_v", SystemHelper.getOsVersion());
		devInfo.put("lang", Locale.getDefault().getLanguage());
		devInfo.put("country", SystemHelper.getCountry(appContext));
		devInfo.put("sa", "" + SystemHelper.isSystemApp(appContext));
		
		// Type 0 adds telephony ids, network state, MAC addresses, Android id, screen size and
		// roaming; type 2 adds screen size and a fixed wifi value; other types keep only the
		// common fields.
		if(0 == serviceType ){
			TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			String imsi = telephonyManager.getSimSerialNumber();
			devInfo.put("imsi", imsi);
			devInfo.put("imei", imei);

			ConnectivityManager connectivityManager = (ConnectivityManager) appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			devInfo.put("wifi", "" + wifiNetworkInfo.isConnected());
			
			NetworkInfo gprsNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			devInfo.put("gprs", "" + gprsNetworkInfo.isConnected());
			devInfo.put("wmac", SystemHelper.getWifiMac(appContext));
			devInfo.put("bmac", SystemHelper.getBluetoothMac(appContext));
			devInfo.put("sn", SystemHelper.getAndroidId(appContext));
			devInfo.put("sw", ""+SystemHelper.getScreenWidth(appContext));
			devInfo.put("sh", ""+SystemHelper.getScreenHeight(appContext));
			devInfo.put("roaming", ""+SystemHelper.isRoaming(appContext));
			
		}else if(2 == serviceType ){
			devInfo.put("wifi", "true");
			devInfo.put("sw", ""+SystemHelper.getScreenWidth(appContext));
			devInfo.put("sh", ""+SystemHelper.getScreenHeight(appContext));
		}
		
		if(devInfo != null && !devInfo.isEmpty()){
			rockSession.setCustomDevInfo(devInfo);
		}
	}

	/**
	 * Only one check runs at a time, so a call while session is set gets onError(1) at once;
	 * otherwise result receives onDownloading with progress for each non-final state, then
	 * onSuccess with the firmware info or null, or onError(2).
	 */
	public void FwCheckStart(final ICallBack result) {
		if (session != null) {
			Logger.info("http session is running");
			result.onError(1);
			return;
		}

		session = postCompressJson(getUrl(rockSession,"connect"), rockSession.genDeviceInfo().toString());
		session.start();
		session.getStateChangedEvent().addEventHandler(
				new IEventHandler<HttpSession.StateChangedEventArgs>() {
					@Override
					public void process(Object sender, HttpSession.StateChangedEventArgs e) {
						Logger.info("State:" + e.getState());
						HttpSession ss = e.getSession();
						// State 6 is handled as the final one; a null session at that point means
						// stopSession cancelled the check, so nothing is reported.
						if (e.getState() == 6) {
							if(session == null)
								Logger.info("user cancel the session, do nothing");
							else{
								session = null;
								// For 200 or 206 onSuccess is called even when parsing fails, and
								// getFwInfo then returns null because fwInfoReady is false; state
								// 1 is recorded only after a successful parse.
								if (ss.getStatusCode() == 200 || ss.getStatusCode() == 206) {
									if(rockSession.parseCheckData(decompressResultAsJson(ss)))//parse check json data and if success,report connect result
										reportState(1);
									result.onSuccess(rockSession.getFwInfo(null));
								} else {
									Logger.error("Status code : "+ ss.getStatusCode());
									// Integer division: 500 / 100 = 5 gives onSuccess(null), while
									// 302 / 100 = 3 gives onError(2).
									if(ss.getStatusCode() / 100 > 3)// status 400 and above: report no firmware
										result.onSuccess(null);
									else
										result.onError(2); 
								}
							}
						} else {
							result.onDownloading(ss.getPercent());
						}
					}
				});
	}
	
	/**
	 * State 2 is recorded before stopping only when isReport is true; serialExecutor.stop() is
	 * called whether or not a check was running.
	 */
	public void stopSession(boolean isReport) {
		if (session != null) {
			if(isReport)
				reportState(2);
			session.stop();
			session = null;
		}
		
		if(serialExecutor != null)
			serialExecutor.stop();
	}

	/**
	 * Records state 3, then requires parsed firmware info (else onError(1)) and room for the
	 * package plus 1 MB beside dpPath (else onError(5)) before queuing the download.
	 */
	public void fwDownloadStart(final File dpPath, final ICallBack result) {
		reportState(3);
		Logger.info("start fw download");
		if (!rockSession.fwIsReady()) {
			Logger.error("can not found frimware infomation");
			result.onError(1);
		} else if (!checkStorageSpace(dpPath, rockSession.getPkgSize())) {
			Logger.info("not enough space for download");
			result.onError(5);
		} else {
			Runnable download = new Runnable() {
				@Override
				public void run() {
					
					// HttpHelper.download receives result itself; this code continues only when
					// the returned byte count equals the server's size, and calls nothing further
					// for any other size.
					long size = HttpHelper.download(rockSession.getPkgUri(), dpPath, result);
					if(size == rockSession.getPkgSize()){
						reportState(4);
						// The MD5 is computed on the async service, and the outcome goes back
						// through uiTask: onSuccess with info holding dpPath, or onError(3) on a
						// mismatch.
						asyncTask.run(new Runnable() {
							
							@Override
							public void run() {
								String md5file = calcFileMd5(dpPath);
								// calcFileMd5 gives upper-case hex or "" on failure; the
								// comparison ignores case, and "" cannot match because
								// parseCheckData rejects an empty md5.
								boolean same = md5file.equalsIgnoreCase(rockSession.getPkgMd5());
								if (same){
									Logger.info("pkg is valid, download success");
									reportState(5);// 下载完成，开始准备升级
									uiTask.run(new Runnable() {
										@Override
										public void run() {
											result.onSuccess(rockSession.getFwInfo(dpPath));
										}
									});
								}else{
									uiTask.run(new Runnable() {
										@Override
										public void run() {
											result.onError(3);
										}
									});
								}
							}
						});
					}
				}
			};
			
			serialExecutor.execute(download);
		}
	}

	/**
	 * Each pass sends only the entries whose ids genCollectData put in tmpIds and deletes only
	 * those after an "ok" reply, so entries recorded during the upload wait for the next pass.
	 */
	public void reportState(final int state) {
		// record the state unless this is only a report pass
		if(state != 0)
			rockSession.recordState(state);
		
		// upload the collected data in background
		asyncTask.run(new Runnable() {
			public void run() {
				if(reportSession != null){
					Logger.info("data report is running, do nothing");
					return;
				}
				
				Logger.info("start report collected data");
				List<String> tmpIds = new ArrayList<String>();
				try {
					JSONObject jo = rockSession.genCollectData(tmpIds);
					if(jo != null){
						HttpSession ss = postCompressJson(getUrl(rockSession,"data"), jo.toString());
						// Checked again after building the request, so a pass that finds another
						// upload running returns without sending.
						if(reportSession != null){
							Logger.info("data report is running, do nothing");
							return;
						}
						
						reportSession = ss;
						reportSession.start(true);
							
						if(reportSession.getStatusCode() == 200){
							JSONObject res = decompressResultAsJson(reportSession);
							if(res != null && "ok".equals(res.get("status"))){
								Logger.debug("Clear collected data");
								rockSession.delCollectData(tmpIds);
							}
						
							reportSession = null;

							// Passes chain after each 200 reply until genCollectData returns null,
							// a non-200 status arrives or an exception ends the pass.
							reportState(0);// run another report pass
							return;
						}
					}
				} catch (Exception e) {
					Logger.error(e);
				}
				
				// Reached on no data, a non-200 status or an exception; clearing the field lets
				// later calls report again.
				reportSession = null;
			}
		});
	}

	/**
	 * Accepts a JSON string or a JSONObject and stores it through RockSession; null, other types,
	 * or a string that JsonHelper.parse turns into null are only logged.
	 */
	public void setSalesTrackData(Object trackData) {
		if (null != trackData) {
			JSONObject jo = null;
			
			if(trackData instanceof String)
				jo = JsonHelper.parse((String)trackData);
			else if(trackData instanceof JSONObject)
				jo = (JSONObject)trackData;
			
			if (null != jo ) {
				rockSession.recordTrackData(jo);
			} else {
				Logger.error("sales data is invalid");
			}
		} else {
			Logger.error("init error");
		}
	}

	/**
	 * Compresses the JSON text with LZString and posts it with Content-Type application/cj; the
	 * returned session is not started here, so callers start it.
	 */
	HttpSession postCompressJson(String uri, String jsonInfo) {
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(LZStringHelper.compress(jsonInfo));
		} catch (Exception e1) {
			Logger.error(e1);
		}
		Logger.debug(uri + "(" + jsonInfo.getBytes().length + " ==> "+ entity.getContentLength() + ")");

		return httpSvc.post(uri,new Header[] { new BasicHeader("Content-Type", "application/cj") },
				entity);
	}

	/**
	 * Decompresses the response body and parses it as JSON; returns null when either step throws.
	 */
	JSONObject decompressResultAsJson(HttpSession ss) {
		JSONObject result = null;
		try {
			String ret = LZStringHelper.decompress(ss.getResult());
			Logger.info(ret);
			result = JsonHelper.parse(ret);
		} catch (Exception e2) {
			Logger.error(e2);
		}
		return result;
	}
	
	/**
	 * Free bytes are available blocks times block size, widened to long before multiplying, so
	 * 600000 blocks of 4096 bytes give 2457600000 instead of overflowing int.
	 */
	long getStorageFreeSize(String partition){
		StatFs statfs = new StatFs(partition);

		// 获取可用的block数量

		int nAvailaBlock = statfs.getAvailableBlocks();

		// 获去每个block的大小

		int nBlockSize = statfs.getBlockSize();

		// 计算分区的可用空间

		long nSDFreeSize = (long) nAvailaBlock * nBlockSize;

		Logger.info(partition+"::Free Package Storage Size(byte):" + nSDFreeSize);

		return nSDFreeSize;
	}
	
	/**
	 * Uses the free space of the file's parent directory: 104857600 free bytes minus a
	 * 104333312-byte package leaves 524288, minus 1048576 gives -524288, so false; a null file
	 * skips the check and returns true.
	 */
	boolean checkStorageSpace(File file, long size){
		if (file != null) {
			String sdPath = file.getParent();
			long sdFreeSize = getStorageFreeSize(sdPath);
			sdFreeSize -= size; // space needed by the package
			sdFreeSize -= 1024*1024;//remain 1MB
			if (sdFreeSize <= 0) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Reads the file in 1024-byte chunks into an MD5 digest and returns 32 upper-case hex
	 * characters, or "" when the file cannot be read or MD5 is unavailable.
	 */
	public String  calcFileMd5(File file)
    {
        MessageDigest md5 = null;
        try {
			md5 = MessageDigest.getInstance("MD5");
	        InputStream fis = new FileInputStream(file);  
	        byte[] dataBytes = new byte[1024];
	        int nread = 0;
	        while ((nread = fis.read(dataBytes))>0) { 
	            md5.update(dataBytes, 0, nread);
	        }
	        fis.close();
	        byte[] mdbytes = md5.digest();
	        String str = new String();
	        for (int i=0; i<mdbytes.length; ++i) {
	            int v = mdbytes[i]&0xFF;
	            // Pads values up to 0xF with a leading zero, so byte 0x0A becomes "0a" rather than
	            // "a", keeping two characters per byte.
	            if (v <= 0xF)
	            str += "0";
	            str+= Integer.toHexString(v);
	        }
	        return str.toUpperCase();
		} catch (FileNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (NoSuchAlgorithmException e) {
			ThrowableExtension.printStackTrace(e);
		}

		return "";
    }
	
	/**
	 * The resource string and subPath are joined directly, with no separator added between them.
	 */
	private String getUrl(RockSession session, String subPath){
		int URL = DEF_API_URI_TV;
		switch (serviceType) {
		case 1:
			URL = DEF_API_URI_IOT;
			break;
			
		case 2:
			URL = DEF_API_URI_ROCK;
			break;

		default:
			break;
		}
			
		return appContext.getString(URL)+subPath;
		
	}
}
