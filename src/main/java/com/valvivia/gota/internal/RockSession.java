/*
 * Holds the device fields and firmware description for one check, plus a DataCollect store for
 * states and tracking data. init fills the base fields, and genDeviceInfo turns them, with the
 * custom fields, into the connect request. parseCheckData copies the server's reply into the same
 * map, after which the getters and getFwInfo return firmware values. recordState tags each state
 * with the did and cid taken from that reply.
 */
package com.valvivia.gota.internal;

import android.content.Context;

import com.raldavel.util.Convert;
import com.raldavel.util.JsonDatabase;
import com.raldavel.util.Logger;
import com.valvivia.gota.FirmwareInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rock server session data: builds the device info sent to the server and keeps the firmware info parsed from its response
 */
public class RockSession {

	/**
	 * One map holds both init's base fields and the reply fields from parseCheckData, keyed by the
	 * KEY_ constants; clear empties it.
	 */
	private HashMap<String, String> datas = null;
	/**
	 * Copied into the "device" object; a later put replaces an earlier value for the same key.
	 */
	private HashMap<String, String> customDatas = null;
	private DataCollect dataCollect = null;
	
	private static final String KEY_DEV_CHANNEL = "ch";
	private static final String KEY_DEV_SN = "sn";
	private static final String KEY_DEV_BRAND = "br";
	private static final String KEY_DEV_MODEL = "m";
	private static final String KEY_DEV_CUR_VER = "sv";
	private static final String KEY_NET = "wo";

	private static final String KEY_ID = "did";
	private static final String KEY_CID = "cid";
	private static final String KEY_URI = "url";
	private static final String KEY_MD5 = "md5";
	private static final String KEY_RN = "rn";
	private static final String KEY_VER = "tv";
	private static final String KEY_SIZE = "size";
	private static final String KEY_MODE = "mode";
	private static final String DEF_CHANNEL = "default";
	
	public static final String DATABASE = "com.valvivia.Database";
	
	private boolean devInfoReady = false;
	/**
	 * True only after parseCheckData copied every required field; getFwInfo returns null while it
	 * is false.
	 */
	private boolean fwInfoReady = false;
	
	public RockSession(Context context){
		Logger.info("rock Session create");
		datas = new HashMap<String, String>();
		customDatas = new HashMap<String, String>();
		JsonDatabase db = JsonDatabase.get(context, DATABASE);
		dataCollect = new DataCollect(db);
	}
	
	public boolean initIsReady(){
		return devInfoReady;
	}
	
	public boolean fwIsReady(){
		return fwInfoReady;
	}
	
	public String getPkgUri(){
		return getData(KEY_URI);
	}
	
	public String getPkgMd5(){
		return getData(KEY_MD5);
	}
	
	public String getMode(){
		return getData(KEY_MODE);
	}
	
	/**
	 * The size arrives as a string in the reply; fwDownloadStart compares the downloaded byte
	 * count and free space against this value.
	 */
	public long getPkgSize(){
		return Convert.toLong(getData(KEY_SIZE));
	}
	
	public void clear(){
		Logger.info("clean rock session");
		fwInfoReady = false;
		devInfoReady = false;
		
		datas.clear();
		customDatas.clear();
	}
	
	/**
	 * Clears all earlier data, including firmware info and custom fields, then stores the base
	 * fields; returns false when model, brand or curVer is null, and a null or empty channel
	 * becomes "default".
	 */
	public boolean init(String ch, String brand, String model, String curVer){
		boolean ret = true;
	
		clear();
		
		if(model != null && brand != null && curVer != null){
			String channel = DEF_CHANNEL;
			if(ch != null && !ch.isEmpty()){
				channel = ch;
			}
			datas.put(KEY_DEV_CHANNEL, channel);
			datas.put(KEY_DEV_MODEL, model);
			datas.put(KEY_DEV_BRAND, brand);
			datas.put(KEY_DEV_CUR_VER, curVer);
			
			Logger.debug("ch="+channel+";brand="+brand+";model="+model+";ver="+curVer);
			devInfoReady = true;
		}else{
			Logger.error("input error");
			ret = false;
		}
		
		return ret;
	}

	public void setCustomDevInfo(HashMap<String, String> infos){
		customDatas.putAll(infos);
	}
	
	public JSONObject genDeviceInfo(){
		JSONObject jo = new JSONObject();
		try {
			// did is sent only after a reply has supplied it, together with updated set to false.
			if (datas.containsKey(KEY_ID)) {
				jo.put(KEY_ID, datas.get(KEY_ID));
				jo.put("updated", false);
			}
			
			String brand = datas.get(KEY_DEV_BRAND);
			jo.put(KEY_DEV_BRAND, brand);
			
			String model = datas.get(KEY_DEV_MODEL);
			jo.put(KEY_DEV_MODEL, model);
			
			jo.put(KEY_DEV_CUR_VER, datas.get(KEY_DEV_CUR_VER));
			
			JSONObject device = new JSONObject();
			jo.put("device", device);

			device.put(KEY_DEV_CHANNEL, datas.get(KEY_DEV_CHANNEL));
			String ua = "mtk;BRAND/"+brand+";MODEL/"+model;
			device.put("ua", ua);
			device.put("lang", Locale.getDefault().getLanguage());
			device.put(KEY_DEV_SN, datas.get(KEY_DEV_SN));
			
			// Custom fields are written last, so a custom key such as "lang" or "ch" replaces the
			// value set above.
			for (Map.Entry<String, String> entry : customDatas.entrySet()) {
				device.put(entry.getKey(), entry.getValue());
			}
			
		} catch (JSONException e) {
			Logger.error(e);
		}

		Logger.debug("Rock Connect : "+jo);
		return jo;
	}
	
	/**
	 * Fields are copied in order; a missing key, or an empty value for any key but rn, throws and
	 * leaves fwInfoReady false, while fields copied before the failure stay in datas.
	 */
	public boolean parseCheckData(JSONObject jo){
		
		if (jo == null){
			Logger.error("response is null");
			fwInfoReady = false;
		}else{
			try {
				
				addData(jo, KEY_ID, datas);
				// The tracking record is written as soon as did is read, even if a later field
				// fails.
				dataCollect.recordTrack(getData(KEY_DEV_SN), getData(KEY_ID));
			
				addData(jo, KEY_CID, datas);
				addData(jo, KEY_URI, datas);
				addData(jo, KEY_VER, datas);
				
				addData(jo, KEY_MD5, datas);
				addData(jo, KEY_RN, datas);
				addData(jo, KEY_SIZE, datas);
				addData(jo, KEY_NET, datas);
				addData(jo, KEY_MODE, datas);
				fwInfoReady = true;
			} catch (JSONException e) {
				Logger.error(e);
				fwInfoReady = false;
			}
		}
		
		return fwInfoReady;
	}
	
	/**
	 * saveFile is null after a check and is the downloaded file after a verified download.
	 */
	public FirmwareInfo getFwInfo(File saveFile){
		FirmwareInfo fwinfo = null;
		if(!fwInfoReady){
			Logger.info("no fw info exist");
		}else{
			fwinfo = new FirmwareInfo();
			fwinfo.packageSize = getData(KEY_SIZE);
			fwinfo.releaseNote = getData(KEY_RN);
			fwinfo.targetVer = getData(KEY_VER);
			fwinfo.pkgPath = saveFile;
			fwinfo.mode = getData(KEY_MODE);
		}
		
		return fwinfo;
	}
	
	private String getData(String key){
		return datas.get(key);
	}
	
	/**
	 * jo.getString throws when the key is absent, so every field is required; only rn may be empty
	 * and is then stored as "".
	 */
	private void addData(JSONObject jo, String key, HashMap<String, String> map) throws JSONException{
		String value = jo.getString(key);
		if(!value.isEmpty()){
			map.put(key, value);
		}else{
			if(!key.equals(KEY_RN))
				throw new JSONException("value is invalid = "+key);
			else
				map.put(key,"");
		}
	}

	/**
	 * Stores the state with the current did and cid, which are null until a reply supplies them.
	 */
	public boolean recordState(int state){
		return dataCollect.recordState(getData(KEY_ID), getData(KEY_CID), state);
	}
	
	public void recordTrackData(JSONObject jo){
		dataCollect.recordTrackData(jo);
	}
	
	public JSONObject genCollectData(List<String> tmpIds){
		return dataCollect.genCollectData(tmpIds);
	}
	
	public void delCollectData(List<String> ids){
		dataCollect.delCollectData(ids);
	}
}
