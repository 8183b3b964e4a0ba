/*
 * Blocking HTTP helpers: GET with a query string and POST with a form-urlencoded body, both over
 * HttpURLConnection. Each returns the response body as one string, or a string starting with
 * "Exception:" instead of throwing. The Async variants run these on an AsyncTask and hand the
 * result to an HttpRequesterListener on the main thread. upLoadFile posts a file through NoHttp
 * via CallServer. Callers tell failure apart from success only by the "Exception:" prefix.
 */
package com.obtato.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequester {

    private static final String TAG = "HttpRequester";

    public static String GetJson(String host, String api, HashMap<String, String> params)
    {
        String response = "";

        try
        {
            String query = "";

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = URLEncoder.encode(entry.getValue(), "UTF-8");
                    // This identity check holds because query still refers to the same "" literal
                    // until the first assignment.
                    if("" == query){
                        query = "?" + key + "=" + value;
                    }
                    else{
                        query += ("&" + key + "=" + value);
                    }
                }
            }

            URL url = new URL(host + "/" + api + query);

            Log.e(TAG, url.toString());
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            // HttpURLConnection throws here for error statuses such as 404 or 500, so these come
            // back through the catch as "Exception:..." strings.
            InputStream vin = urlConnection.getInputStream();
            InputStreamReader input = new InputStreamReader(vin, "UTF-8");
            BufferedReader buffer = new BufferedReader(input);
            StringBuffer sb = new StringBuffer();
            String inputLine;
            // Lines are joined with no separator, so line breaks in the body are lost. An empty
            // body returns "".
            while ((inputLine = buffer.readLine()) != null) {
                sb.append(inputLine);
            }
            buffer.close();
            input.close();
            vin.close();
            response = sb.toString();
        }
        catch(Exception e)
        {
            Log.e(TAG, "httpRequest error," + e);
            // QueryTask uses this prefix to choose between onSucceed and onFailed.
            return "Exception:" + e.getMessage();
        }

        //返回数据
        Log.e(TAG, response);
        return response;
    }

    public static String PostData(String host, String api, HashMap<String, String> formData)
    {
        // This default is returned unchanged when the status is not 200, so such replies yield the
        // bare "Exception:" with no message.
        String response = "Exception:";

        try
        {
            String query = "";
            if(formData != null){
                for (Map.Entry<String, String> entry : formData.entrySet()) {
                    String key = entry.getKey();
                    String value = URLEncoder.encode(entry.getValue(), "UTF-8");
                    // The same encoding as GetJson, but without the leading "?", because the pairs
                    // form the request body.
                    if("" == query){
                        query = key + "=" + value;
                    }
                    else{
                        query += ("&" + key + "=" + value);
                    }
                }
            }

            // Content-Length is taken from this same array, so the header matches the bytes
            // written below.
            byte[] buffer = query.getBytes();

            Log.e(TAG, host + "/" + api);
            URL url = new URL(host + "/" + api);
            Log.e(TAG, url.toString());
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(buffer.length));
            conn.connect();

            conn.getOutputStream().write(buffer, 0, buffer.length);

            int code = conn.getResponseCode();

            // Only exactly 200 reads the body. Statuses such as 201 or 204 return the default
            // string.
            if (code == 200) {
                InputStream vin = conn.getInputStream();
                InputStreamReader input = new InputStreamReader(vin, "UTF-8");
                BufferedReader reader = new BufferedReader(input);

                StringBuffer sb = new StringBuffer();
                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    sb.append(inputLine);
                }
                reader.close();
                input.close();
                vin.close();
                response = sb.toString();
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "httpRequest error," + e);
            return "Exception:" + e.getMessage();
        }

        //返回数据
        Log.e(TAG, response);
        return response;
    }

    /**
     * AsyncTask.execute must be called from the main thread. The listener gets onSucceed or
     * onFailed according to the "Exception:" prefix.
     */
    public static void GetJsonAsync(String host,
                                    String api,
                                    HashMap<String, String> params,
                                    HttpRequesterListener listener)
    {
        QueryTask queryTask = new QueryTask(host, api, params, listener);
        queryTask.execute();
    }

    /**
     * Unlike GetJsonAsync, every result, including "Exception:" strings, reaches onSucceed, so the
     * listener must check the prefix itself.
     */
    public static void PostDataAsync(String host,
                                     String api,
                                     HashMap<String, String> formData,
                                     HttpRequesterListener listener)
    {
        PostDataTask queryTask = new PostDataTask(host, api, formData, listener);
        queryTask.execute();
    }

    /**
     * A missing file calls onFailed at once on the caller's thread, and no request is sent.
     * listener must not be null here. The file is sent under the form field "key". Both callbacks
     * receive the response body from response.get().
     */
    public static void upLoadFile(String url, String path, final HttpRequesterListener listener) {
        File file = new File(path);
        if (!file.exists()) {
            listener.onFailed("文件不存在, 请检查路径后重试");
            return;
        }
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("key", new FileBinary(file));
        CallServer.getInstance().request(0, request, new SimpleResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.e("Unity", "成功: " + response);
                listener.onSucceed(response.get());
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                Log.e("Unity", "失败: " + response);
                listener.onFailed(response.get());
            }
        });
    }

    private static class PostDataTask extends AsyncTask<Void, Void, String>
    {
        private final String mHost;
        private final String mApi;
        private final HashMap<String, String>  mFields;
        private final HttpRequesterListener mListener;

        PostDataTask(String host, String api, HashMap<String, String> params, HttpRequesterListener listener)
        {
            this.mHost  = host;
            this.mApi   = api;
            this.mFields = params;
            this.mListener = listener;
        }

        protected String doInBackground(Void[] params)
        {
            return HttpRequester.PostData(this.mHost, this.mApi, this.mFields);
        }

        /**
         * onFailed is never called from this task, whatever PostData returned.
         */
        protected void onPostExecute(String result)
        {
            if (this.mListener != null)
                this.mListener.onSucceed(result);
        }
    }

    private static class QueryTask extends AsyncTask<Void, Void, String>
    {
        private final String mHost;
        private final String mApi;
        private final HashMap<String, String>  mFields;
        private final HttpRequesterListener mListener;

        QueryTask(String host, String api, HashMap<String, String> params, HttpRequesterListener listener)
        {
            this.mHost  = host;
            this.mApi   = api;
            this.mFields = params;
            this.mListener = listener;
        }

        protected String doInBackground(Void[] arg0)
        {
            return HttpRequester.GetJson(this.mHost, this.mApi, this.mFields);
        }

        protected void onPostExecute(String result)
        {
            if (this.mListener == null)
                return;

            // result is never null, because GetJson always returns a body or an "Exception:"
            // string.
            if(!result.startsWith("Exception:")){
                this.mListener.onSucceed(result);
            }
            else{
                this.mListener.onFailed(result);
            }
        }
    }
}
