package pe.talrolor.applock;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonFetcher {

	/**
	 * These fields are static, so every instance shares them and a reply that does not parse returns
	 * whatever the previous call left in json.
	 */
	static InputStream stream = null;
	static String response = "";
	static JSONObject json = null;

	// constructor
	public HttpJsonFetcher() {

	}

	/**
	 * Sends params as a form body for "POST" or as a query string for "GET". Any other method
	 * string sends nothing and leaves stream as it was. Returns null if the request or its read
	 * fails, or if no call has ever parsed.
	 */
	public JSONObject requestJson(String url, String method, List<NameValuePair> params) {

		try {
			if ("POST".equals(method)) {
				// request method is POST
				// defaultHttpClient
				DefaultHttpClient httpClient = new DefaultHttpClient();

			
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				stream = httpEntity.getContent();

			} else if ("GET".equals(method)) {
				// request method is GET
				DefaultHttpClient httpClient = new DefaultHttpClient();

				// The params are encoded as UTF-8, so a pair a=b c becomes ?a=b+c appended to the
				// URL.
				String paramString = URLEncodedUtils.format(params, "utf-8");
				url += "?" + paramString;
				HttpGet httpGet = new HttpGet(url);

				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				stream = httpEntity.getContent();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		try {
			// The body is decoded as UTF-8 with an 8-char buffer. Each line gets "\n"
			// re-appended, so parsing sees the original line breaks.
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
			StringBuilder stringBuilder = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}
			stream.close();
			response = stringBuilder.toString();
		

		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
			try {
				stream.close();
			} catch (Exception closeError) {
			}
			return null;
		}

		// try parse the string to a JSON object
		try {
			// If the parse fails, json keeps its earlier value rather than becoming null.
			json = new JSONObject(response);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		return json;

	}
}
