package com.raldavel.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small JSON document store in the app's files dir: one folder per database and one file per
 * collection, holding its documents by id in the order they were first written.
 */
public class JsonDatabase
{
    private static final HashMap<String, JsonDatabase> databases = new HashMap<String, JsonDatabase>();

    private final File dir;
    private final HashMap<String, Collection> collections = new HashMap<String, Collection>();

    private JsonDatabase(File dir)
    {
        this.dir = dir;
    }

    public static synchronized JsonDatabase get(Context context, String name)
    {
        File dir = new File(context.getFilesDir(), name);
        JsonDatabase db = databases.get(dir.getAbsolutePath());
        if(db == null)
        {
            dir.mkdirs();
            db = new JsonDatabase(dir);
            databases.put(dir.getAbsolutePath(), db);
        }
        return db;
    }

    public synchronized Collection getCollection(String name)
    {
        Collection col = collections.get(name);
        if(col == null)
        {
            col = new Collection(new File(dir, name + ".json"));
            collections.put(name, col);
        }
        return col;
    }

    public static class Collection
    {
        private final File file;
        private boolean cachable = false;
        private JSONObject cache = null;
        // set when the file is there but could not be read, so that no write replaces it
        private boolean unreadable = false;

        Collection(File file)
        {
            this.file = file;
        }

        /**
         * A cachable collection reads its file once and keeps the documents in memory; otherwise
         * the file is read on each call. Writes always go to the file.
         */
        public synchronized void setCachable(boolean cachable)
        {
            this.cachable = cachable;
            if(!cachable)
                cache = null;
        }

        /**
         * null when there is no document with that id.
         */
        public synchronized JSONObject get(String id)
        {
            return load().optJSONObject(id);
        }

        /**
         * Writes data under id. A null id inserts it under a new id, and null data deletes the
         * document. A file that is there but could not be read is not written over.
         *
         * @return the id of the document
         */
        public synchronized String set(String id, JSONObject data)
        {
            JSONObject docs = load();
            if(id == null)
                id = UUID.randomUUID().toString();
            try
            {
                if(data == null)
                    docs.remove(id);
                else
                    docs.put(id, data);
                if(!unreadable)
                    save(docs);
            }
            catch(JSONException e)
            {
                Logger.error(e);
            }
            return id;
        }

        public synchronized int size()
        {
            return load().length();
        }

        public synchronized List<Document> list()
        {
            JSONObject docs = load();
            List<Document> list = new ArrayList<Document>();
            Iterator<String> ids = docs.keys();
            while(ids.hasNext())
            {
                String id = ids.next();
                list.add(new Document(id, docs.optJSONObject(id)));
            }
            return list;
        }

        private JSONObject load()
        {
            if(cache != null)
                return cache;
            JSONObject docs = null;
            unreadable = file.exists();
            if(file.exists())
            {
                try
                {
                    InputStream is = new FileInputStream(file);
                    byte[] buf = new byte[(int) file.length()];
                    int off = 0, n;
                    while(off < buf.length && (n = is.read(buf, off, buf.length - off)) > 0)
                        off += n;
                    is.close();
                    docs = new JSONObject(new String(buf, 0, off, "UTF-8"));
                    unreadable = false;
                }
                catch(IOException e)
                {
                    Logger.error(e);
                }
                catch(JSONException e)
                {
                    Logger.error(e);
                }
            }
            if(docs == null)
                docs = new JSONObject();
            if(cachable)
                cache = docs;
            return docs;
        }

        private void save(JSONObject docs)
        {
            try
            {
                OutputStream os = new FileOutputStream(file);
                os.write(docs.toString().getBytes("UTF-8"));
                os.close();
            }
            catch(IOException e)
            {
                Logger.error(e);
            }
        }
    }

    public static class Document
    {
        private final String id;
        private final JSONObject data;

        Document(String id, JSONObject data)
        {
            this.id = id;
            this.data = data;
        }

        public String getId()
        {
            return id;
        }

        public JSONObject getData()
        {
            return data;
        }
    }
}
