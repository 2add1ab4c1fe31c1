/*
 * Queues report records in a cached "Data" collection of a JsonDatabase and assembles them into
 * one JSON payload for upload. recordState and recordTrack wrap their payload in a record holding
 * a device id, the data and an optional type. genCollectData reads the queue back, keeps only
 * records of the first device id it finds, and collects their document ids so delCollectData can
 * clear exactly what was packed. A second "DevData" collection stores the sales-track template
 * and, for each serial number, the device id it was reported under.
 */
package com.valvivia.gota.internal;

import com.raldavel.util.JsonDatabase;
import com.raldavel.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCollect 
{
    public static final String COL_DATA = "Data";
    public static final String COL_DEV = "DevData";

    private static final String KEY_TYPE_STATE = "update";
    private static final String KEY_TIME = "at";
    private static final String KEY_TRACK = "sales.track";
    private static final String KEY_STATE = "state";
    private static final String KEY_CID = "cid";
    private static final String KEY_ROOT = "$";
    private static final String KEY_ID = "did";

    /**
     * Record fields are the device id, the wrapped payload and an optional type, which
     * genCollectData uses as the payload's top-level key.
     */
    private static final String RECORD_KEY_ID = KEY_ID;
    private static final String RECORD_KEY_DATA = "dt";
    private static final String RECORD_KEY_TYPE = "tp";
    private static final String RECORD_KEY_TRACK = "trackData";

    private JsonDatabase.Collection colData = null;
    private JsonDatabase.Collection colDev = null;
    /**
     * Device id used for queued records that lack one; when it is null, genCollectData skips those
     * records.
     */
    private String defDid = null;

    public DataCollect(JsonDatabase db)
    {
        Logger.info("data collect create");
        colData = db.getCollection(COL_DATA);
        colData.setCachable(true);
        colDev = db.getCollection(COL_DEV);
        colDev.setCachable(true);
    }

    public void setDefaultDeviceId(String defDid)
    {
        this.defDid = defDid;
    }

    public boolean recordState(String did, String cid, int state)
    {
        boolean result = false;
        // A null or empty cid stops here and returns false without writing anything.
        if(cid == null || cid.isEmpty())
            Logger.error("Not able to report state  and cid = " + cid);
        else
        {
            try
            {
                JSONObject jo = new JSONObject();
                jo.put(KEY_CID, cid);
                jo.put(KEY_STATE, state);
                // No type is passed, so genCollectData appends this {cid, state} object to the
                // "update" array.
                result = recordReportData(did, null, jo);
            }
            catch(Exception e)
            {
                Logger.error(e);
            }
        }
        return result;
    }

    public boolean recordTrack(String sn, String did)
    {
        boolean ret = false;
        // Nothing is recorded until recordTrackData has stored a track object.
        JSONObject jo = colDev.get(RECORD_KEY_TRACK);
        if(jo == null || sn == null)
            return ret;
        //begin save dev data
        Object o = colDev.get(sn);
        // A serial number already present in DevData means its track was recorded, so each sn is
        // queued at most once.
        if(o != null)
            return ret;
        Logger.debug("save track = " + sn);
        try {
            if(!recordReportData(did, KEY_TRACK, jo))
                return ret;
            JSONObject joc = new JSONObject();
            joc.put(RECORD_KEY_ID, did);
            // The sn marker is written only after the track record was queued, so a failed write
            // lets a later call try again.
            colDev.set(sn, joc);
        } 
        catch (JSONException e) 
        {
            e.printStackTrace();
        }
        ret = true;
        return ret;
    }

    public void recordTrackData(JSONObject data)
    {
        if(data != null)
        {
            Logger.debug("track data = " + data);
            JSONObject jo = colDev.get(RECORD_KEY_TRACK);
            // Only the first non-null data is kept; later calls do not overwrite it.
            if(jo == null)
                colDev.set(RECORD_KEY_TRACK, data);
        }
        else
        {
            Logger.error("track data is null ");
        }
    }

    private boolean recordReportData(String did, String type, Object jo)
    {
        boolean ret = false;
        try
        {
            if(did == null || did.isEmpty() || jo == null) 
            {
                Logger.error("record input is invalid!");
                return ret;
            }
            JSONObject jg = new JSONObject();
            jg.put(RECORD_KEY_ID, did);
            jg.put(RECORD_KEY_DATA, jo);
            if(type != null && !type.isEmpty())
                jg.put(RECORD_KEY_TYPE, type);
            // The id returned by set with a null key is only used for logging.
            String id = colData.set(null, jg);
            Logger.debug("Record Data " + id + ":" + jg);
            ret = true;
        }
        catch(Exception e)
        {
            Logger.error(e);
        }
        return ret;
    }

    public JSONObject genCollectData(List<String> ids)
    {
        JSONObject joa = null;
        // Returns null when nothing is queued, when no record has a usable device id, or on any
        // exception.
        if(colData == null || colData.size() <= 0)
        {
            Logger.info("no data to send");
            return joa;
        }
        try
        {
            List<JsonDatabase.Document> docs = colData.list();
            joa = new JSONObject();
            // The "$" object carries the commit time and the batch's device id; the data types sit
            // beside it at the top level.
            JSONObject joc = new JSONObject();
            joa.put(KEY_ROOT, joc);
            //commit time
            joc.put(KEY_TIME, System.currentTimeMillis()); 
            // The first usable record fixes the batch's device id, and records of other ids stay
            // queued for a later call; for example, queued ids A, B, A yield the two A records,
            // and only their ids are added.
            boolean isFirstTime = true;
            String pastDid = null;
            for(JsonDatabase.Document d : docs)
            {
                JSONObject jo = d.getData();
                String did = null;
                if(jo.has(RECORD_KEY_ID))
                    did = jo.getString(RECORD_KEY_ID);
                else
                {
                    if(defDid != null)
                        did = defDid;
                    else
                    {
                        Logger.debug("old data, skip");
                        continue;
                    }
                    Logger.debug("old data, use def did");
                }
                if(isFirstTime)
                {
                    joc.put(RECORD_KEY_ID, did);
                    pastDid = did;
                    isFirstTime = false;
                }
                else 
                {
                    if(!pastDid.equals(did))
                        continue;
                }
                if(jo.has(RECORD_KEY_TYPE))
                {
                    String type = jo.getString(RECORD_KEY_TYPE);
                    // A later record of the same type replaces the earlier one under this key.
                    joa.put(type, jo.get(RECORD_KEY_DATA));
                }
                else
                {
                    JSONArray joar = null;
                    if(joa.isNull(KEY_TYPE_STATE))
                    {
                        joar = new JSONArray();
                        joa.put(KEY_TYPE_STATE, joar);
                    }
                    else
                        joar = joa.getJSONArray(KEY_TYPE_STATE);
                    // Records from recordTestOldData have no dt field and are appended whole.
                    if(jo.has(RECORD_KEY_DATA))
                        joar.put(jo.get(RECORD_KEY_DATA));
                    else
                        joar.put(jo);
                }
                // Ids are gathered only for records that went into the payload, which keeps them
                // in step with delCollectData.
                if(ids != null)
                    ids.add(d.getId());
            }
            Logger.debug("Send collected data : " + joa);
            // If isFirstTime is still true, every record was skipped, so no payload is returned.
            if(isFirstTime)
                joa = null;
        }
        catch(Exception e)
        {
            Logger.error(e);
            joa = null;
        }
        return joa;
    }

    public void delCollectData(List<String> idList)
    {
        for(String id : idList)
        {
            Logger.debug("delete collect data id = " + id);
            // Each listed id is set to null in the Data collection.
            colData.set(id, null);
        }
    }
    
    /**
     * Writes a bare {cid, state} record with no device id, wrapper or type, unlike recordState; an
     * empty cid is accepted here.
     */
    public boolean recordTestOldData(String cid, int state)
    {
        boolean result = false;
        if(cid == null)
            Logger.error("Not able to report cid = " + cid);
        else
        {
            try
            {
                JSONObject jo = new JSONObject();
                jo.put(KEY_CID, cid);
                jo.put(KEY_STATE, state);
                String id = colData.set(null, jo);
                Logger.debug("Record Data " + id + ":" + jo);
                result = true;
            }
            catch(Exception e)
            {
                Logger.error(e);
            }
        }
        return result;
    }
}
