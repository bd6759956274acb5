/*
 * Sends HTTP requests with OkHttp and returns the response body as text, with helpers that parse a
 * GET body as a JSON object or array. Each fetch overload passes its arguments down to the
 * list-of-files version. That version chooses query parameters, a multipart form or a JSON body
 * from what it is given, adds headers, and runs the call on a newly built client.
 */
package com.melsazo.http;

import com.melsazo.ListResponse;
import com.melsazo.MapResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {
    /**
     * One file part for a multipart form: the form field name, the filename sent with it, and the
     * bytes wrapped with their media type.
     */
    public static class FileParam {
        public final String param;
        public final String filename;
        public final RequestBody requestBody;

        public FileParam(String param, String filename, byte[] body, String type) {
            this.param = param;
            this.filename = filename;
            this.requestBody = RequestBody.create(body, MediaType.parse(type));
        }
    }

    public static String fetch(String url) throws IOException {
        return fetch(url, "GET",null,null,null);
    }

    /**
     * org.json throws JSONException if the GET body is not a JSON object; toList likewise needs a
     * JSON array.
     */
    public static MapResponse toMap(String url) throws IOException {
        return new MapResponse(new JSONObject(fetch(url)));
    }

    public static ListResponse toList(String url) throws IOException {
        return new ListResponse(new JSONArray(fetch(url)));
    }

    public static String fetch(String url, String method, HashMap<String, String> params, JSONObject json, HashMap<String, String> headers) throws IOException {
        return fetch(url, method, params, json, headers, (FileParam) null);
    }

    /**
     * A single file becomes a one-element list, while null stays null, so no file part is sent.
     */
    public static String fetch(String url, String method, HashMap<String, String> params, JSONObject json, HashMap<String, String> headers, FileParam file) throws IOException {
        List<FileParam> files = file == null ? null : new ArrayList<FileParam>(1);
        if (files != null) {
            files.add(file);
        }
        return fetch(url, method, params, json, headers, files);
    }

    public static String fetch(String url, String method, HashMap<String, String> params, JSONObject json, HashMap<String, String> headers, List<FileParam> files) throws IOException {
        Request.Builder request = new Request.Builder();

        // For GET only params count, and they go into the query string, so files on a GET are
        // dropped. This also means params is non-null inside the GET branch. Any other method gets
        // a multipart form whenever there are params or files.
        if ((params != null && params.size() > 0) || (files != null && !files.isEmpty() && !"get".equalsIgnoreCase(method))) {
            if ("get".equalsIgnoreCase(method)) {
                HttpUrl httpUrl = HttpUrl.parse(url);
                assert httpUrl != null;
                HttpUrl.Builder builder = httpUrl.newBuilder();
                params.forEach(builder::addQueryParameter);

                request.url(builder.build());
            } else {
                request.url(url);
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (params != null) params.forEach(multipartBuilder::addFormDataPart);
                if (files != null) {
                    files.forEach(f -> multipartBuilder.addFormDataPart(f.param, f.filename, f.requestBody));
                }
                request.method(method, multipartBuilder.build());
            }
        } else {
            request.url(url);
        }

        if (headers != null) {
            // header replaces any earlier value with the same name.
            headers.forEach(request::header);
        }

        if (json != null) {
            // The JSON body is set last, so for a non-GET method it replaces any multipart body
            // built above.
            request.method(method, RequestBody.create(json.toString(), MediaType.parse("application/json")));
        }

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .build();

        Response response = okHttpClient.newCall(request.build()).execute();

        ResponseBody responseBody = response.body();

        // The body text is returned whatever the status code; the result is null only when OkHttp
        // gives no body.
        return responseBody == null ? null : responseBody.string();
    }
}
