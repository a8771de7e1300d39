package com.zalnorio.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.zalnorio.prefs.PreferenceUtil;
import com.zalnorio.service.response.AliceResponse;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FetchAreaService extends IntentService {
    /**
     * These are the area list types. Any other value, including a missing extra, fetches both "0"
     * and "1".
     */
    public static final String TYPE_ZERO = "0";
    public static final String TYPE_ONE = "1";
    public static final String TYPE_TEN = "10";


    public static final String EXTRA_TYPE = "type";

    public static final String AREA_LIST_PREFIX = "area_list_";

    public FetchAreaService() {
        super("FetchAreaService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        // This is read once, before any request. In the both-types branch, both requests therefore
        // use the same stamp, even after the first save has updated it.
        String lastStamp = PreferenceUtil.getString("area_stamp", null);
        try {
            //类型为0或1时只获取对应数据，其他情况两种都获取并分别存成对应文件
            if (TYPE_ZERO.equals(type) || TYPE_ONE.equals(type)) {
                AliceResponse response = ApiClient.getInstance().getConfigRegionList(lastStamp, type).blockingFirst();
                saveAreaList(type, response);
            } else {
                // If the type "0" request throws, the exception skips the type "1" fetch for this
                // run.
                AliceResponse zeroResult = ApiClient.getInstance().getConfigRegionList(lastStamp, TYPE_ZERO).blockingFirst();
                saveAreaList(TYPE_ZERO, zeroResult);
                AliceResponse oneResult = ApiClient.getInstance().getConfigRegionList(lastStamp, TYPE_ONE).blockingFirst();
                saveAreaList(TYPE_ONE, oneResult);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }


    /**
     * A null or failed response writes nothing and leaves the stored stamp as it was, as does a
     * failed write. Otherwise the file is overwritten, not appended; for type "0" it is area_list_0
     * under the app files directory.
     */
    private void saveAreaList(String type, AliceResponse response) {
        if (response != null && response.isOk()) {
            String resultStr = response.getData().toString();
            String filePath = this.getFilesDir() + "/" + AREA_LIST_PREFIX + type;
            BufferedOutputStream bufs = null;
            try {
                bufs = new BufferedOutputStream(new FileOutputStream(filePath, false));
                // Uses the platform default charset.
                bufs.write(resultStr.getBytes());
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                return; // the stamp stays, so the next fetch asks for this data again
            } finally {
                if (bufs != null) {
                    try {
                        bufs.close();
                    } catch (IOException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        return; // the buffered rest was not written either
                    }
                }
            }
            //存储本次获取到的时间戳到SP里
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                // If the data has no "lastStamp" key, the JSONException is logged and the previous
                // stamp is kept.
                String lastStamp = jsonObject.getString("lastStamp");
                PreferenceUtil.putString("area_stamp", lastStamp);
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }


    }


}
