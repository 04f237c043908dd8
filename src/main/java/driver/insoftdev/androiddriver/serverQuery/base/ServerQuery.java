/*
 * Builds and runs one HTTP request to the app's API through a shared Volley queue, then exposes
 * the outcome in public fields (serverResponseString, serverResponse, errorString,
 * httpResponseCode) and runs a callback. Callers first set the path, URL params, filter queries,
 * body or files, credentials and cache options, then call start(). start() assembles the final
 * URL, derives a cache key, and then serves a cached reply, sends a multipart or string request,
 * or fails with a no-connection error. The outcomes handled by start() are reported through
 * requestFinished, which on the UI thread marks completion, stops the timeout timer, runs the
 * callback and prepends an entry to a static log list.
 */
package driver.insoftdev.androiddriver.serverQuery.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.Timer;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class ServerQuery {

	/**
	 * Shared by all queries, newest entry first; saveLog trims it to 50 entries.
	 */
	public static ArrayList<RequestLog> requestLogArray = new ArrayList<RequestLog>();
	/**
	 * One queue for every instance, created by the first constructor call that has a non-null
	 * context.
	 */
	private static RequestQueue mRequestQueue;
	/**
	 * Base64 of method, URL, username, company ID and body; it stays null unless allowCache was
	 * set before start(), and it names the cache files read and written through DefaultsManager.
	 */
	private String cacheKey;
	public SQResult finishCallback;
	private LoginCredentials loginCredentials;
	private Request request;
	private String requestPath;
	public int requestNumber;
	public int retryCount = 0;
	/**
	 * Indexed by the Volley method constant to label logs; the order matches Request.Method (GET=0
	 * … PATCH=7), so -1 or larger values fall outside it.
	 */
	String[] methods = new String[]{"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

	/**
	 * Filter objects from addQuery, sent as a single "q" URL parameter by start().
	 */
	private JSONArray queryArray = new JSONArray();
	private String originalURL = AppSettings.apiURL();
	private String requestedURL = AppSettings.apiURL();
	/**
	 * Appended to the URL unencoded as key=value; being a HashMap, the parameter order is not
	 * fixed.
	 */
	private Map<String, Object> queryMap = new HashMap<>();
	/**
	 * Parts keyed by form field name; a later part with the same name replaces the earlier one.
	 */
	private Map<String, DataPart> filesMap = new HashMap<>();
	protected String postJsonString = null;
	protected byte[] postBytes = null;
	public Map<String, String> headerMap = new HashMap<>();
	private Boolean isForm = false;
	private Boolean disableErrorReporting = false;
	/**
	 * False after overwriteResource: then no account credentials are added automatically, the
	 * company ID stays out of the cache key, and unparseable errors keep Volley's own message.
	 */
	private Boolean useDefaultAPI = true;
	private String cachedResponseString = null;
	private Boolean didReadCachedResponse = false;
	protected Boolean allowCache = false;
	protected Boolean forcedCache = false;
	protected Date cacheExpireDate = null;
	ArrayList<Integer> errCodesToIgnore = new ArrayList<>();

	public String serverResponseString = "";
	public JSONObject serverResponse = new JSONObject();
	/**
	 * Equal to SQError.NoErr means success; any other value set before start() stops the request
	 * from being sent.
	 */
	public String errorString = SQError.NoErr;
	public Integer httpResponseCode = 0;
	private RequestLog requestLog;
	/**
	 * Read by the timeout timer so it does not fire on a request that already finished.
	 */
	private boolean requestFinished = false;
	Timer timer = null;

	private int method;
	/**
	 * Delay passed to Timer.scheduledTimer before an unanswered request is cancelled as timed out.
	 */
	public int timeout = 7;

	/**
	 * 10 MB disk cache under the app cache dir, and a HurlStack that passes each URL through
	 * Config::outsideURL before connecting; start() launches the queue's dispatcher threads.
	 */
	public static void initRequestQueue(Context context) {
		Cache cache = new DiskBasedCache(new File(context.getCacheDir(), "volley"), 10 * 1024 * 1024);
		Network network;
		network = new BasicNetwork(new HurlStack(driver.insoftdev.androidpassenger.Config::outsideURL));
		mRequestQueue = new RequestQueue(cache, network);
		mRequestQueue.start();
	}

	public ServerQuery(int method) {
		this(AppSettings.getDefaultContext(), method);
	}

	/**
	 * With a null context only errorString is set, so start() skips the network and reports that
	 * error at once; method then stays 0 (GET).
	 */
	public ServerQuery(Context context, int method) {
		if (context != null) {
			if (mRequestQueue == null) {
				initRequestQueue(context);
			}
			this.method = method;
			errorReportIgnore(0);
			errorReportIgnore(400);
			errorReportIgnore(401);
			errorReportIgnore(404);
			errorReportIgnore(409);
			errorReportIgnore(502);
		} else {
			errorString = "Invalid application context";
		}
	}

	public void setResultCallback(SQResult resultCallback) {
		finishCallback = resultCallback;
	}

	/**
	 * The given path replaces the whole base URL, not just the resource part.
	 */
	public void overwriteResource(String path) {
		originalURL = path;
		disableErrorReporting = true;
		useDefaultAPI = false;
	}

	/**
	 * The path is URL-encoded in start() before being appended, so "orders/5" is sent as
	 * "orders%2F5".
	 */
	public void setPath(String path) {
		requestPath = path;
	}

	public void setToForm(Boolean make) {
		isForm = make;
	}

	/**
	 * A null key or value is silently ignored.
	 */
	public void addURLParam(String key, String val) {
		if (key != null && val != null) {
			queryMap.put(key, val);
		}
	}

	/**
	 * The list is stored as JSON text, e.g. [1, 2] becomes "[1,2]".
	 */
	public void addURLParam(String key, ArrayList val) {
		if (key != null && val != null) {
			queryMap.put(key, new JSONArray(val).toString());
		}
	}

	public void addURLParam(String key, Double val) {
		if (key != null && val != null) {
			queryMap.put(key, val);
		}
	}

	public void addURLParam(String key, Integer val) {
		if (key != null && val != null) {
			queryMap.put(key, val);
		}
	}

	/**
	 * A one-element list makes queryJson store the value as a plain value rather than an array.
	 */
	public void addQuery(String key, Integer val, String operator) {
		addQuery(key, Arrays.asList(val), operator);
	}

	public void addQuery(String key, String val, String operator) {
		addQuery(key, Arrays.asList(val), operator);
	}

	public void addQuery(String key, List valArray, String operator) {
		JSONObject jsonObject = queryJson(key, valArray, operator);
		queryArray.put(jsonObject);
	}

	/**
	 * Example: ("status", ["a","b"], "in") gives {"key":"status","value":["a","b"],"op":"in"};
	 * ["a"] gives "value":"a". An empty or null list throws inside the try, which sets errorString
	 * and so blocks start().
	 */
	public JSONObject queryJson(String key, List valArray, String operator) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key", key);
			if (valArray.size() > 1) {
				jsonObject.put("value", new JSONArray(valArray));
			} else {
				jsonObject.put("value", valArray.get(0));
			}
			jsonObject.put("op", operator);
		} catch (Exception e) {
			errorString = Localization.capitalizedSentence(R.string.invalid_request_parameters);
		}
		return jsonObject;
	}

	public void setCredentials(LoginCredentials credentials) {
		loginCredentials = credentials;
	}

	public void addPostImage(Bitmap bitmap) {
		// Names follow the part count, so with one part already added this becomes "picture2".
		String name = "picture" + (filesMap.size() + 1);
		addPostImage(bitmap, name);
	}

	public void addPostImage(Bitmap bitmap, String name) {
		setToForm(true);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Encodes as PNG, for which the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
		DataPart dataPart = new DataPart(name + ".png", byteArrayOutputStream.toByteArray(), "image/jpeg");
		filesMap.put(name, dataPart);
	}

	/**
	 * Reads the whole file into a buffer sized by file.length(); on a read failure errorString is
	 * set, which blocks start(), but the part is still stored.
	 */
	public void addPostFile(File file, String fieldName) {
		setToForm(true);
		byte[] bFile = new byte[(int) file.length()];
		try {
			//convert file into array of bytes
			FileInputStream fileInputStream = new FileInputStream(file);
			fileInputStream.read(bFile);
			for (int i = 0; i < bFile.length; i++) {
				System.out.print((char) bFile[i]);
			}
		} catch (FileNotFoundException e) {
			errorString = Localization.capitalizedSentence(R.string.invalid_file);
		} catch (IOException e) {
			errorString = Localization.capitalizedSentence(R.string.invalid_file);
		}
		// Guessed from the file name only and may be null for unknown extensions.
		String mime = URLConnection.guessContentTypeFromName(file.getName());
		String filename = Utilities.getFileNameFromPath(file.getPath());
		DataPart dataPart = new DataPart(filename, bFile, mime);
		filesMap.put(fieldName, dataPart);
	}

	public void addPostBytes(String fieldName, String filename, byte[] bytes, String mime) {
		setToForm(true);
		DataPart dataPart = new DataPart(filename, bytes, mime);
		filesMap.put(fieldName, dataPart);
	}

	/**
	 * A null argument keeps any body set earlier; in multipart mode this JSON is turned into form
	 * fields.
	 */
	public void setPostJson(JSONObject data) {
		if (data != null) {
			postJsonString = data.toString();
		}
	}

	public void setPostJsonArray(JSONArray data) {
		if (data != null) {
			postJsonString = data.toString();
		}
	}

	public void setPostJsonString(String data) {
		if (data != null) {
			postJsonString = data;
		}
	}

	/**
	 * Takes priority over postJsonString in plain requests and is not used in multipart requests.
	 */
	public void setPostBytes(byte[] bytes) {
		postBytes = bytes;
	}

	public void start(SQResult callback) {
		setResultCallback(callback);
		start();
	}

	public void start() {
		try {
			// Rebuilt from originalURL on every call, so a second start() does not append the path
			// twice.
			requestedURL = originalURL;
			if (requestPath != null) {
				requestedURL = (requestedURL + URLEncoder.encode(requestPath, "UTF-8"));
			}
		} catch (Exception e) {
			errorString = e.getLocalizedMessage();
		}
		// Filters go out as "q", replacing any earlier "q" value.
		if (queryArray != null && queryArray.length() > 0) {
			addURLParam("q", queryArray.toString());
		}
		String getParams = "";
		if (queryMap.size() > 0) {
			for (String key : queryMap.keySet()) {
				String dividor;
				// The first key gets "?", later ones "&": {a=1, b=2} yields "?a=1&b=2".
				if (getParams.equals("")) {
					dividor = "?";
				} else {
					dividor = "&";
				}
				getParams = getParams + dividor + key + "=" + queryMap.get(key);
			}
		}
		requestedURL = requestedURL + getParams;
		if (AppSettings.getInstance().loggingEnabled) {
			String method = "???";
			try {
				// An out-of-range method throws here; the label then stays "???".
				method = methods[this.method];
			} catch (Exception e) {
			}
			DefaultsManager.log(method + " " + requestedURL + "\n\r" + Utilities.getServerStringFromDate(new Date()) + (postJsonString != null ? "\n\r"+ postJsonString : ""));
		}

		//Repair url issue if url has 'space' char...
		try {
			// If escaping fails, the URL is used as built.
			requestedURL = Utilities.convertToURLEscapingIllegalCharacters(requestedURL).toString();
		} catch (Exception e) {
		}
		// Account credentials fill in only for the default API and only when none were set
		// explicitly.
		if (AccountManager.getInstance().isLogged() && loginCredentials == null) {
			if (useDefaultAPI) {
				loginCredentials = AccountManager.getInstance().loginCredentials;
			}
		}

//CACHE ...
		if (allowCache) {
			// Example: method 0, URL ".../orders?x=1", user "bob", company ID and body are joined,
			// trimmed, then Base64-encoded without line breaks.
			String loginUsername = loginCredentials != null ? loginCredentials.username : "";
			cacheKey = method + requestedURL + loginUsername ;
			if (useDefaultAPI) {
				cacheKey += DefaultsManager.getCompanyID();
			}
			if (postJsonString != null) {
				cacheKey += postJsonString;
			}
			cacheKey = Base64.encodeToString(cacheKey.trim().getBytes(), Base64.NO_WRAP);
		}

//PLAIN LOG ...
		try {
			Timber.i("%s %s", methods[method], URLDecoder.decode(requestedURL, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (postJsonString != null) {
			Timber.d(postJsonString);
		}

		// Any earlier error (bad context, parameters or file) skips the network and goes straight
		// to the callback.
		if (errorString.equalsIgnoreCase(SQError.NoErr)) {
			// Forced cache serves an unexpired stored reply without going online even when a
			// connection exists.
			if (forcedCache && cacheKey != null && getCachedStringResponse() != null) {
				serverResponseString = getCachedStringResponse();
				serverResponse = getCachedJsonResponse();
				requestFinished();
			} else if (Utilities.hasInternetConnection()) {
				// Error message priority: timeout, no connection, then the server's
				// records.userMessage, then a generic or Volley message.
				Response.ErrorListener errorListener = error -> {
					if (error != null) {
						try {
							// networkResponse is null when no reply arrived; the exception leaves
							// the code at 0.
							httpResponseCode = error.networkResponse.statusCode;
						} catch (Exception e) {
							httpResponseCode = 0;
						}
						if (error instanceof TimeoutError) {
							errorString = Localization.capitalizedSentence(R.string.request_timeout);
						} else if (error instanceof NoConnectionError) {
							errorString = Localization.capitalizedSentence(R.string.no_internet);
						} else {
							try {
								serverResponseString = new String(error.networkResponse.data, "UTF-8");
								serverResponse = new JSONObject(serverResponseString);
								// Expects a body like {"records":{"userMessage":"..."}}; anything
								// else falls to the catch.
								errorString = serverResponse.getJSONObject("records").getString("userMessage");
							} catch (Exception e) {
								if (useDefaultAPI) {
									errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
								} else {
									errorString = error.getMessage();
								}
								// Example: no message and status 500 gives errorString "500".
								if (errorString == null) {
									errorString = "" + httpResponseCode;
								}
							}
						}
					}
					sendErrorReport();
					if (serverResponse == null) {
						serverResponse = new JSONObject();
					}
					requestFinished();
				};
				// Parsing and cache writing run on a background AsyncTask; requestFinished then
				// moves back to the UI thread.
				Response.Listener<String> success = responseString -> AsyncTask.execute(() -> {
					serverResponseString = responseString;
					try {
						// A JSON array or non-JSON body fails here, which also keeps the reply out
						// of the cache.
						serverResponse = new JSONObject(responseString);
					} catch (Exception e) {
						errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
					}
					// Only successful replies are cached; an expire date, if any, goes into a
					// sibling file named key + "-expireDate".
					if (errorString.equals(SQError.NoErr) && serverResponseString != null && allowCache && cacheKey != null) {
						DefaultsManager.writeStringToFile(serverResponseString, cacheKey);
						if (cacheExpireDate != null) {
							DefaultsManager.writeStringToFile(Utilities.getServerStringFromDate(cacheExpireDate), cacheKey + "-expireDate");
						}
					}

					if (serverResponse == null) {
						serverResponse = new JSONObject();
					}
					requestFinished();
				});
				if (isForm) {
					request = new VolleyMultipartRequest(method, requestedURL, getHeader(),
							response -> {
								// Status is recorded before the body is decoded with the platform
								// default charset.
								httpResponseCode = response.statusCode;
								success.onResponse(new String(response.data));
							},
							errorListener) {
						@Override
						protected Map<String, String> getParams() {
							Type typeOfHashMap = new TypeToken<HashMap<String, String>>() {
							}.getType();
							// postJsonString is read as a flat JSON object of text fields; a null
							// body gives an empty map.
							Map<String, String> params = new Gson().fromJson(ServerQuery.this.postJsonString, typeOfHashMap); // Convert JSON string to HashMap
							if (params == null) {
								params = new HashMap<>();
							}
							// Null values become empty strings before being sent as form fields.
							return checkParams(params);
						}

						@Override
						protected Map<String, DataPart> getByteData() {
							return ServerQuery.this.filesMap;
						}
					};
				} else {
					request = new StringRequest(method, requestedURL, success, errorListener) {
						@Override
						public Map<String, String> getHeaders() {
							return getHeader();
						}

						@Override
						public String getBodyContentType() {
							// Only the Content-Type entry of headerMap is used here; without it
							// Volley's default form-urlencoded type applies.
							if (headerMap.get("Content-Type") == null) {
								return super.getBodyContentType();
							}
							return headerMap.get("Content-Type");
						}

						@Override
						public byte[] getBody() {
							// Body priority: postBytes, then postJsonString as UTF-8, else no
							// body.
							if (postBytes != null) {
								return postBytes;
							} else if (postJsonString != null) {
								try {
									return postJsonString.getBytes("utf-8");
								} catch (Exception e) {
									return null;
								}
							}
							return null;
						}

						@Override
						protected Response<String> parseNetworkResponse(NetworkResponse response) {
							httpResponseCode = response.statusCode;
							try {
								// Charset comes from the response headers, with UTF-8 when none is
								// given.
								String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
								return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
							} catch (UnsupportedEncodingException e) {
								return Response.error(new ParseError(e));
							} catch (Exception e) {
								return Response.error(new ParseError(e));
							}
						}
					};
				}
				// Volley's own cache is off; caching is done with files named by cacheKey instead.
				request.setShouldCache(false);
				startRequest();
			} else if (allowCache && cacheKey != null && getCachedStringResponse() != null) {
				serverResponseString = getCachedStringResponse();
				serverResponse = getCachedJsonResponse();
				requestFinished();
			} else {
				// No connection and no cache: empty JSON plus SQError.NoConnectionError.
				serverResponseString = "{}";
				serverResponse = new JSONObject();
				errorString = SQError.NoConnectionError;
				requestFinished();
			}
		} else {
			requestFinished();
		}
	}

	public void setAllowCache(Boolean allow) {
		setAllowCache(allow, null);
	}

	/**
	 * A null date means no expire file is written, so the cached reply never expires.
	 */
	public void setAllowCache(Boolean allow, Date date) {
		allowCache = allow;
		cacheExpireDate = date;
	}

	public void setForcedCache(Boolean cache) {
		setForcedCache(cache, null);
	}

	/**
	 * Forcing the cache also enables it, but turning forcing off leaves allowCache as it was.
	 */
	public void setForcedCache(Boolean cache, Date date) {
		cacheExpireDate = date;
		forcedCache = cache;
		if (cache) {
			allowCache = true;
		}
	}

	/**
	 * If the stored expire date is in the past, the cache file is overwritten with null and null
	 * is returned; a missing expire file counts as no expiry.
	 */
	public String getCachedStringResponse() {
		String prevExpireDateStr = DefaultsManager.readStringFromFile(cacheKey + "-expireDate");
		Date prevExpireDate = Utilities.getDateFromString(prevExpireDateStr);
		if (prevExpireDate != null && prevExpireDate.compareTo(new Date()) < 0) {
			DefaultsManager.writeStringToFile(null, cacheKey);
			return null;
		}
		if (!didReadCachedResponse) {
			cachedResponseString = DefaultsManager.readStringFromFile(cacheKey);
		}
		return cachedResponseString;
	}

	public JSONObject getCachedJsonResponse() {
		// A missing or unparseable cached reply becomes an empty JSONObject.
		JSONObject object = Utilities.jsonObjcectFromJsonString(getCachedStringResponse());
		if (object == null) {
			object = new JSONObject();
		}
		return object;
	}

	/**
	 * Carries only the Authorization header taken from the credentials, if any.
	 */
	final Map<String, String> getHeader() {
		// initial the header
		Map<String, String> params = new HashMap<>();
		if (loginCredentials != null) {
			params.put("Authorization", loginCredentials.getAuthorization());
		}
		return params;
	}

	private Map<String, String> checkParams(Map<String, String> map) {
		// put on an existing key is not a structural change, so iterating the entry set stays
		// valid.
		for (Map.Entry<String, String> pairs : map.entrySet()) {
			if (pairs.getValue() == null) {
				map.put(pairs.getKey(), "");
			}
		}
		return map;
	}


	public void sendErrorReport() {
		if (useDefaultAPI) {
		}
	}

	public void errorReportIgnore(Integer httpStatusCode) {
		errCodesToIgnore.add(httpStatusCode);
	}

	/**
	 * One entry per finished request, filled in by saveLog.
	 */
	public class RequestLog {
		public String url;
		public String params;
		public String method;
		public String responseString;
		public Integer responseCode;

		/**
		 * Format: "POST url", a blank line, "PARAMS : body", a blank line, "RESPONSE 200:" and the
		 * reply text.
		 */
		public String fullDescription() {
			String desc = method + " " + url;
			desc += "\n\nPARAMS : " + params;
			desc += "\n\nRESPONSE " + responseCode + ":";
			desc += "\n" + responseString;
			return desc;
		}
	}

	private static TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
		// Takes the first manager as X509; a different type there throws ClassCastException.
		final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
		return new TrustManager[]{
				new X509TrustManager() {
					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return originalTrustManager.getAcceptedIssuers();
					}

					public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
						originalTrustManager.checkClientTrusted(certs, authType);
					}

					public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
						originalTrustManager.checkServerTrusted(certs, authType);
					}
				}};
	}

	// Access internal .crt in res/raw folder
	private static SSLSocketFactory getSSLSocketFactory(Context context) throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
		// Loading CAs from an InputStream
		CertificateFactory cf = null;
		// Builds a TLS socket factory that trusts only the CA certificate bundled as a raw
		// resource.
		cf = CertificateFactory.getInstance("X.509");
		Certificate ca;
		InputStream cert = context.getResources().openRawResource(R.raw.insoftd_cert);
		ca = cf.generateCertificate(cert);
		cert.close();

		// Creating a KeyStore containing our trusted CAs
		KeyStore keyStore = KeyStore.getInstance("BKS");
		// An empty load is required before setCertificateEntry, else the key store throws.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca);

		// Creating a TrustManager that trusts the CAs in our KeyStore.
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		tmf.init(keyStore);
		TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());

		// Creating an SSLSocketFactory that uses our TrustManager
		SSLContext sslContext = null;
		sslContext = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate; null randomness uses the default source.
		sslContext.init(null, wrappedTrustManagers, null);
		SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
		return sslSocketFactory;
	}

	/**
	 * Any earlier timer is stopped first; the new one is armed before queueing so a stalled
	 * request is still cancelled.
	 */
	private void startRequest() {
		if (timer != null) {
			timer.invalidate();
		}
		// start the timer..
		timer = Timer.scheduledTimer(timeout, false, () -> {
			// The flag check keeps the timeout from firing after a reply has already been handled.
			if (!requestFinished) {
				errorString = Localization.capitalizedSentence(R.string.request_timeout);
				request.cancel();
				requestFinished();
			}

		});
		mRequestQueue.add(request);
	}

	/**
	 * Needs a non-null default activity; everything runs on the UI thread, and the callback runs
	 * before the log entry is saved.
	 */
	private void requestFinished() {
		Activity activity = AppSettings.getDefaultActivity();
		activity.runOnUiThread(() -> {
			if (errorString.equals(SQError.NoErr)) {
				Timber.i("API-REQUEST-OK : %s", requestedURL);
			} else {
				String postDescription = postJsonString == null ? "NO BODY" : postJsonString;
				String serverDescription = serverResponseString == null ? "EMPTY RESPONSE" : serverResponseString;
				Timber.i("API-REQUEST-FAILED : %s\n%s\n%s", requestedURL, postDescription, serverDescription);
			}
			requestFinished = true;
			if (timer != null) {
				timer.invalidate();
			}
			if (finishCallback != null) {
				finishCallback.onComplete();
			}
			saveLog();
		});
	}

	private void saveLog() {
		requestLog = new RequestLog();
		try {
			requestLog.url = URLDecoder.decode(requestedURL, "UTF-8");
		} catch (Exception e) {
			requestLog.url = requestedURL;
		}
		requestLog.params = postJsonString;

		// Only four methods get a name; HEAD, for example, is logged as "??? 4".
		if (method == Request.Method.GET) {
			requestLog.method = "GET";
		} else if (method == Request.Method.POST) {
			requestLog.method = "POST";
		} else if (method == Request.Method.DELETE) {
			requestLog.method = "DELETE";
		} else if (method == Request.Method.PUT) {
			requestLog.method = "PUT";
		} else {
			requestLog.method = "??? " + method;
		}
		requestLog.responseString = serverResponseString;
		requestLog.responseCode = httpResponseCode;

		if (requestLogArray == null) {
			requestLogArray = new ArrayList<>();
		}
		// Newest first: when a 51st entry arrives, the oldest is removed from the end.
		requestLogArray.add(0, requestLog);
		if (requestLogArray.size() > 50) {
			requestLogArray.remove(requestLogArray.size() - 1);
		}

	}
}
