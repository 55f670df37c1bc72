/*
 * Wraps a server's HTTP interface as blocking GET calls for accounts, gateways, devices, rooms,
 * remote controllers, speakers and push messages, reached through one lazily created shared
 * instance. Each network method picks a base URL (its realbaseurl argument, else myBaseURL, else
 * the static baseURL), appends an endpoint path and a query string, and sends secretKey and
 * Content-type headers, often a token header too. Methods taking a LifeApiBack hand it the raw
 * body plus a Gson-parsed HashMap, or an IOException; the others only print. setAppToken and
 * setMyBaseURL feed later calls, and methods that read apis need instanceLifeMainApis to have run
 * first.
 */
package com.quamera.wxapi;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

/**
 * 用于生活类接口
 */
public class LifeMainApis {
	/**
	 * Log tag. Only doNewAddDevice uses it, for a debug line showing the request it built; every
	 * other method writes to System.out instead.
	 */
	private static final String TAG = "LifeMainApis";

	/**
	 * Last-resort base URL, used only when both the realbaseurl argument and myBaseURL are null.
	 * It ends in a slash, so endpoint paths such as server/NewUserLogin are appended directly. It
	 * is public, static and non-final, so assigning it changes the default for every instance at
	 * once.
	 */
	public static String baseURL = "https://api.example:1443/";
	/**
	 * Per-instance override installed by setMyBaseURL. While it stays null, requests fall back to
	 * the static baseURL.
	 */
	public String myBaseURL;
	/**
	 * Value many methods send as the secretKey header, often in place of whatever the caller
	 * passed. It starts as an empty string and setAppToken refuses null, so it can only become
	 * null if a caller assigns this public field directly.
	 */
	public String apksToken = "";
	/**
	 * Shared instance, set only by instanceLifeMainApis. Several methods read apis.apksToken
	 * directly; those throw NullPointerException if the factory has not been called yet, even when
	 * they run on another instance.
	 */
	private static LifeMainApis apis;
	/**
	 * One Gson instance parses every response. It is assigned here and never reassigned anywhere
	 * in this class, so each gson != null check below always passes.
	 */
	private Gson gson = new Gson();
	/**
	 * Client reused across calls. Only doNewSelectDeviceSate builds it (on its first run) and
	 * reads it; every other method builds a fresh OkHttpClient per request.
	 */
	private OkHttpClient httpClient;
	/**
	 * Limits a connection to TLS 1.2 with three AES-128-GCM cipher suites. Only
	 * doNewSelectDeviceSate installs it, and as the sole ConnectionSpec on that client it leaves
	 * no cleartext spec, so OkHttp refuses a plain http base URL on that path with an IOException.
	 */
	private ConnectionSpec specSSL = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
			.tlsVersions(TlsVersion.TLS_1_2)
			.cipherSuites(
					CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
					CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
					CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
			.build();

	/**
	 * Stores the token that later requests send as their secretKey header. It changes no request
	 * already in flight; it only affects calls made afterwards.
	 */
	public void setAppToken(String appToken){
		// A null argument is ignored and the previous token stays, so this setter cannot clear the
		// field to null; passing an empty string resets it.
		if (appToken != null)
			this.apksToken = appToken;
	}

	/**
	 * Installs a per-instance base URL that outranks the static baseURL. The value should end with
	 * a slash, because endpoint paths like server/GetAbout are appended without one.
	 */
	public void setMyBaseURL(String mybaseurl){
		// Null is ignored, so once an override is set this setter cannot remove it; only assigning
		// the public field directly can.
		if (mybaseurl != null) {
			myBaseURL = mybaseurl;
		}
	}

	/**
	 * Returns the shared instance, creating it on the first call and returning that same object
	 * afterwards. Methods that read apis.apksToken depend on this having happened.
	 */
	public static LifeMainApis instanceLifeMainApis() {
		// The instance is built only when apis is still null, so the first caller decides which
		// object every later caller gets, including its myBaseURL and apksToken values.
		if (apis == null)
			apis = new LifeMainApis();
		return apis;
	}

	/**
	 * Manual entry point that asks the default server for its address document and ignores the
	 * answer, printing only a failure's stack trace.
	 */
	public static void main(String args[]) {
		// Both arguments are null, so the URL becomes myBaseURL or baseURL followed by the default
		// action server/GetServerUrl.
		LifeMainApis.instanceLifeMainApis().checkRealBaseURL(null, null, new LifeApiBack() {
			@Override
			public void responseString(String data,HashMap<String,Object> map) {
			}

			@Override
			public void responseException(IOException e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Fetches a server address document with HttpURLConnection rather than OkHttp. A 200 reply
	 * reaches back.responseString as text with a null map, since this body is never parsed; any
	 * other status produces no callback at all. URL and I/O failures go to back.responseException.
	 * back is used without a null check, so it must be non-null.
	 */
	public void checkRealBaseURL(String realbaseurl, String action, LifeApiBack back) {
		String requestUrl = null;
		// The else pairs with the inner if, not the outer one. So a non-null realbaseurl passes
		// through untouched, while a null one becomes myBaseURL when set, else baseURL. Every
		// request method below opens with the same shape and the same result.
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// A null action selects server/GetServerUrl; a caller-supplied action is used as given and
		// must not start with a slash, since the base already ends with one.
		if (action == null)
			action = "server/GetServerUrl";

		// Plain concatenation with no separator logic. Example: with both arguments null and no
		// override, the result is baseURL followed by server/GetServerUrl.
		requestUrl = realbaseurl + action;
		try {
			// new URL throws MalformedURLException for an unknown scheme or a malformed string;
			// that reaches responseException through the first catch below.
			URL url = new URL(requestUrl);
			//创建http连接对象
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			//创建链接请求方式 get方式
			connection.setRequestMethod("GET");
			// Timeouts in milliseconds: up to 5 s to connect and 5 s waiting on each read.
			// Exceeding either raises SocketTimeoutException, an IOException, which the second
			// catch forwards.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			//创建获取服务器响应状态值
			int code = connection.getResponseCode();
			// getResponseCode sends the request and waits for the status line. Only exactly 200
			// counts here, so a 201 or 204 is treated like a failure and, like one, produces no
			// callback.
			if (code == 200) {
				InputStream inputStream = connection.getInputStream();
				// Reads the whole body into a string and closes the stream; see inputStream2String
				// for the charset used.
				String data = inputStream2String(inputStream);
				// The map argument is null for this endpoint: the body travels on as text only,
				// and any parsing is left to the callback.
				back.responseString(data,null);
				// Printed after the callback returns, so an exception thrown inside responseString
				// skips this line.
				System.out.println("数据是： " + data);
			}
		} catch (MalformedURLException e) {
			// MalformedURLException extends IOException, so it must be caught before the
			// IOException clause; both forward the exception unchanged.
			back.responseException(e);

		} catch (IOException e) {
			back.responseException(e);
		}
	}

	/**
	 * Requests a registration code for mobi from server/NewReginStart, sending token as the
	 * secretKey header. It uses 2 s timeouts, shorter than the 5 s used by registerAccount. A 200
	 * body is parsed into a map and handed to back if present; other codes are only printed. back
	 * may be null here.
	 */
	public void checkRequestCodeBaseURL(String realbaseurl,String mobi,String token,LifeApiBack back){
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// Unlike checkRealBaseURL there is no action argument; the endpoint path is fixed.
		requestUrl=realbaseurl+"server/NewReginStart";
		try {
			// mobi is appended unchanged. A null mobi becomes the text null in the query, because
			// Java string concatenation renders null that way.
			URL url = new URL(requestUrl+"?mobi="+mobi);
			//创建http连接对象
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			//创建链接请求方式 get方式
			connection.setRequestMethod("GET");
			// The token argument is sent as given; this method does not fall back to apksToken the
			// way many OkHttp-based methods do.
			connection.setRequestProperty("secretKey",token);
			connection.setRequestProperty("Content-type", "application/json");
			// 2000 ms each for connecting and per read; a slow server fails here as
			// SocketTimeoutException and is forwarded by the IOException catch.
			connection.setConnectTimeout(2000);
			connection.setReadTimeout(2000);
			//创建获取服务器响应状态值
			int code = connection.getResponseCode();
			// Only exactly 200 takes the success path; anything else prints fail 1 and leaves the
			// callback uncalled.
			if (code == 200) {
				InputStream inputStream = connection.getInputStream();
				String data = inputStream2String(inputStream);
				// Gson fills a raw HashMap: JSON numbers arrive as Double and nested objects as
				// Gson's own map type, so readers must cast accordingly. A body that is not a JSON
				// object throws JsonSyntaxException, which is unchecked and has no catch in this
				// method, so it reaches the caller.
				HashMap<String,Object> backMap = null;
				if(gson != null)
					backMap = gson.fromJson(data,HashMap.class);
				// The callback is optional: with back null the body is still read, parsed and
				// printed.
				if (back != null)
					back.responseString(data,backMap);
				System.out.println("checkRequestCodeBaseURL： " + data);
			}  else {
				System.out.println("checkRequestCodeBaseURL： fail 1");
			}
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		} catch (IOException e) {
			// ConnectException and SocketTimeoutException are IOException subclasses, so they
			// arrive here too; each is printed as fail 2 and then forwarded.
			System.out.println("checkRequestCodeBaseURL： fail 2");
			if (back != null)
				back.responseException(e);
		}
	}

	/**
	 * 注册账号接口
	 * - mobi 手机号
	 * - pass 登陆密码
	 * - code 验证码
	 */
	public void registerAccount(String realbaseurl,String token,String mobi,String pass,String code,LifeApiBack back){
		// Registers a new account at server/NewReginReturn with the phone number, the password and
		// the verification code (sent as data). The password is hashed by MD5 before sending, so
		// the server receives 32 uppercase hex characters rather than the plain text. A 200 body
		// is parsed and delivered; other codes are printed. Timeouts are 5 s.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}
		// Only non-null passwords are hashed; a null one stays null and appears as the text null
		// in the query. MD5 itself returns null on failure, which would show up the same way.
		if (pass != null) {
			pass = MD5(pass);
		}

		requestUrl = realbaseurl + "server/NewReginReturn";
		try {
			// Query order is mobi, pass, data. Example: pass abc becomes its 32-character MD5 hex
			// string, giving ?mobi=<number>&pass=<hex>&data=<code>; none of the values is
			// URL-encoded.
			URL url = new URL(requestUrl+"?mobi="+mobi+"&pass="+pass+"&data="+code);
			//创建http连接对象
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			//创建链接请求方式 get方式
			connection.setRequestMethod("GET");
			connection.setRequestProperty("secretKey",token);
			connection.setRequestProperty("Content-type", "application/json");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			//创建获取服务器响应状态值
			int responseCode = connection.getResponseCode();
			// A non-200 reply is printed only, so the caller sees neither success nor an exception
			// in that case.
			if (responseCode == 200) {
				InputStream inputStream = connection.getInputStream();
				String data = inputStream2String(inputStream);
				HashMap<String,Object> backMap = null;
				if(gson != null)
					backMap = gson.fromJson(data,HashMap.class);
				if (back != null)
					back.responseString(data,backMap);
				System.out.println("registerAccount： " + data);
			}  else {
				System.out.println("registerAccount： fail");
			}
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		}
	}

	/**
	 * 登陆接口
	 * - mobi 手机号码
	 * - pass 登陆密码的 MD5（见 MD5 方法），原样发送
	 */
	public void loginAccount(String realbaseurl, String mobi, String pass, String barCode ,LifeApiBack back){
		// Logs in through OkHttp instead of HttpURLConnection. The secretKey header comes from
		// this.apksToken, not from a parameter, so setAppToken should run first. barCode travels
		// as the token query parameter. Unlike most methods, the body is parsed and delivered
		// whatever the status code, and back is used without a null check, so it must be non-null.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl = realbaseurl + "server/NewUserLogin";
		try {
			// The pass value goes out as the caller gives it; registerAccount and findPassword
			// hash inside, but this method does not, so callers apply MD5 themselves.
			URL url = new URL(requestUrl+"?mobi="+mobi+"&pass="+pass+"&token="+barCode);

			// A fresh OkHttpClient per call brings OkHttp's default 10 s connect, read and write
			// timeouts and a new connection pool each time.
			OkHttpClient client = new OkHttpClient();
			// method("GET", null) is the builder form of a GET without a body; OkHttp rejects a
			// non-null body for GET, so the null is required.
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",this.apksToken)
					.header("Content-type", "application/json").build();

			Call call = client.newCall(request);
			// execute() blocks the calling thread until the response headers arrive; on Android
			// this must not be the main thread, which forbids network calls.
			Response response = call.execute();
			// string() reads the entire body into memory and closes it, so the response needs no
			// separate close on this path.
			String data = response.body().string();
			HashMap<String,Object> backMap = null;
			if(gson != null)
				backMap = gson.fromJson(data,HashMap.class);
			System.out.println("loginAccount： " + data);
			// Called after printing, so a body of any status, including an error page parsed
			// successfully as JSON, reaches the callback as if it were a normal reply.
			back.responseString(data,backMap);

		} catch (MalformedURLException e) {
			back.responseException(e);
		}catch (ConnectException e){
			System.out.println("loginAccount： " +" ConnectException \n"+ e.getMessage());
			back.responseException(e);
		}catch (IOException e) {
			back.responseException(e);
		} catch (JsonSyntaxException e) {
			// JsonSyntaxException is unchecked and not an IOException; wrapping it lets the
			// callback's single exception type also cover a body that is not a JSON object.
			back.responseException(new IOException(e));
		}
	}

	/**
	 * 修改密码接口
	 * - newpass 新密码
	 * - oldpass 旧密码
	 * - mobi 手机号
	 */
	public void updatePassword(String realbaseurl,String token,String mobi,String oldpass,String newpass){
		// Changes a password at server/NewUpdateUserPass. Both passwords are sent as given,
		// without hashing, and nothing reaches the caller: there is no callback, and the response
		// or any error is only printed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}


		requestUrl = realbaseurl + "server/NewUpdateUserPass";
		try {
			// Query order is newpass, oldpass, mobi, each appended unencoded.
			URL url = new URL(requestUrl+"?newpass="+newpass+"&oldpass="+oldpass+"&mobi="+mobi);
			//创建http连接对象
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			//创建链接请求方式 get方式
			connection.setRequestMethod("GET");
			connection.setRequestProperty("secretKey",token);
			connection.setRequestProperty("Content-type", "application/json");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			//创建获取服务器响应状态值
			int code = connection.getResponseCode();
			if (code == 200) {
				InputStream inputStream = connection.getInputStream();
				// The body is read only to print it; a non-200 status prints fail instead.
				System.out.println("updatePassword： " + inputStream2String(inputStream));
			}  else {
				System.out.println("updatePassword： fail");
			}
		} catch (MalformedURLException e) {
			// Errors stop here after printing, so a caller cannot tell a failed change from a
			// successful one.
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 找回密码接口
	 * - mobi 手机号
	 * - pass 新密码
	 */
	public void findPassword(String realbaseurl,String token,String mobi,String pass,String code,LifeApiBack back){
		// Resets a forgotten password at server/NewUpdateNewPass using a verification code. Like
		// registerAccount it hashes pass with MD5 before sending; like checkRequestCodeBaseURL it
		// uses 2 s timeouts. Success needs exactly 200, after which the parsed map reaches back if
		// present.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// A null pass skips hashing and is sent as the text null.
		if (pass != null) {
			pass = MD5(pass);
		}

		requestUrl = realbaseurl + "server/NewUpdateNewPass";
		try {
			// Parameter order is pass, data (the code), mobi; the server sees the hash in pass.
			URL url = new URL(requestUrl+"?pass="+pass+"&data="+code+"&mobi="+mobi);
			//创建http连接对象
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			//创建链接请求方式 get方式
			connection.setRequestMethod("GET");
			connection.setRequestProperty("secretKey",token);
			connection.setRequestProperty("Content-type", "application/json");
			// The 2000 ms limits apply to connect and to each read separately, so a reply
			// trickling in slowly can take longer in total.
			connection.setConnectTimeout(2000);
			connection.setReadTimeout(2000);
			//创建获取服务器响应状态值
			int responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				InputStream inputStream = connection.getInputStream();
				String data = inputStream2String(inputStream);
				HashMap<String,Object> backMap = null;
				if(gson != null)
					backMap = gson.fromJson(data,HashMap.class);
				if (back != null)
					back.responseString(data,backMap);
				System.out.println("findPassword： " + data);
			}  else {
				System.out.println("findPassword： fail");
			}
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		}
	}

	/**
	 * 登出接口
	 */
	public void exitLogin(String realbaseurl,String token,String barcode){
		// Logs out at server/ExitLogin. The barcode argument goes as the token query parameter and
		// the token argument as the secretKey header. The result is printed, not returned, and
		// errors are swallowed after printing.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl = realbaseurl + "server/ExitLogin";
		try {
			// A null barcode becomes token=null in the query.
			URL url = new URL(requestUrl+"?token="+barcode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",token)
					.header("Content-type", "application/json")
					.build();

			Call call = client.newCall(request);
			// The call blocks until headers arrive; the status code is not checked, so any reply
			// body is printed.
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("exitLogin： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			// A refused or unreachable server prints here instead of producing a stack trace.
			System.out.println("exitLogin： " +" ConnectException \n"+e.toString());

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * app版本号检测
	 */
	public void appNewVersionChecking(String realbaseurl,String token,String barcode,String ordtype,LifeApiBack back){
		// Queries server/NewGetVarsion for the version of app type ordtype. The secretKey header
		// is a fixed literal rather than any token value, and the token header carries the
		// adjusted barcode. A 200 body is parsed and passed to back; any other status becomes an
		// IOException whose message is OkHttp's description of the response.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (token == null)
			token = apis.apksToken;
		else
			token = this.apksToken;

		if (barcode == null)
			barcode = DataUtils.token;
		else
			barcode ="";

		// The path is fixed; only appType varies in the query.
		requestUrl = realbaseurl + "server/NewGetVarsion";
		try {
			// Only appType goes in the query; a null ordtype is sent as appType=null.
			URL url = new URL(requestUrl+"?appType="+ordtype);

			OkHttpClient client = new OkHttpClient();
			// header() replaces any earlier value with the same name; OkHttp rejects a null header
			// value, so the barcode used below must be non-null.
			Request request = new Request.Builder().url(url)
					.method("GET", null)
					.header("secretKey", "SECRET_KEY_PLACEHOLDER")
					.header("Content-type", "application/json")
					.header("token",barcode)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;

			// Exactly 200 counts as success here; a 304 or other 2xx code takes the error branch.
			if (response.code()== 200) {
				String data = response.body().string();
				if(gson != null)
					backMap = gson.fromJson(data,HashMap.class);
				// The debug print sits inside the callback check, so with back null the body is
				// read and parsed but never printed.
				if (back != null) {
					back.responseString(data, backMap);
					System.out.println("appNewVersionChecking： " + data);
				}
			}else {
				// Response.toString gives the protocol, status code, message and URL, so the
				// callback can read the failing status from the exception message.
				if (back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		} catch (ConnectException e){
			// Printed for diagnosis, then forwarded so the caller still learns of the failure.
			System.out.println("appNewVersionChecking： "+" ConnectException \n"+e.toString());
			if (back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if (back != null)
				back.responseException(e);
		}
	}

	/**
	 * OEM注册接口
	 */
	public void appOEMRegin(String realbaseurl,String token,String mobi,String pass){
		// Registers an OEM account at server/OEMRegin with mobi and pass sent as given, without
		// hashing. The output is printed only, so the caller has no way to learn the result, and
		// the token argument is used unchanged as the secretKey header.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl = realbaseurl + "server/OEMRegin";
		try {
			// Both values are appended unencoded after the fixed path.
			URL url = new URL(requestUrl+"?mobi="+mobi+"&pass="+pass);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",token)
					.header("Content-type", "application/json").build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("appOEMRegin： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("appOEMRegin： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * OEM修改登陆密码接口
	 */
	public void appOEMUpdatePassword(String realbaseurl,String token,String mobi,String pass){
		// Same request shape as appOEMRegin, against server/OEMUpdatePass: mobi and pass go
		// unhashed and unencoded, token becomes secretKey, and the reply is only printed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl = realbaseurl + "server/OEMUpdatePass";

		try {
			URL url = new URL(requestUrl+"?mobi="+mobi+"&pass="+pass);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",token)
					.header("Content-type", "application/json").build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("appOEMUpdatePassword： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("appOEMUpdatePassword： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取关于信息
	 */
	public void deviceGetAbout(String realbaseurl,String token,String deviceType) {
		// Fetches about information for a device type from server/GetAbout and prints it. There is
		// no callback; errors are printed and swallowed. The token argument is used as the
		// secretKey header and must be non-null, as OkHttp rejects null header values.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/GetAbout";
		URL url = null;
		try {
			// deviceType is appended unencoded; a null becomes deviceType=null.
			url = new URL(requestUrl+"?deviceType="+deviceType);

			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",token)
					.header("Content-type", "application/json").build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("deviceGetAbout： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ConnectException e){
			System.out.println("deviceGetAbout： "+" ConnectException \n"+e.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加 Miche 设备
	 */
	public void deviceRoleMicheRegin(String realbaseurl,String token,String name
			,String shortmi, String longmi){
		// Registers a Miche device at server/RoleMiche. name goes as deviceName, shortmi as
		// deviceNumber and longmi as gatewayid, all unencoded. The reply is printed only.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/RoleMiche";
		URL url = null;
		try {
			// Three parameters in fixed order; a name containing spaces or an ampersand is placed
			// into the URL as it is.
			url = new URL(requestUrl+"?deviceName="+name+"&deviceNumber="+shortmi+"&gatewayid="+longmi);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",token)
					.header("Content-type", "application/json").build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("deviceRoleMicheRegin： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ConnectException e){
			System.out.println("deviceRoleMicheRegin： "+" ConnectException \n"+e.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除 Miche 设备
	 */
	public void deviceRoleMicheDelete(String realbaseurl,String token,String shortmi, String longmi){
		// Deletes a Miche device at server/DeleteRoleMiche by the same deviceNumber and gatewayid
		// pair that registration sends. Print-only, with errors swallowed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/DeleteRoleMiche";

		URL url = null;
		try {
			// shortmi and longmi map to deviceNumber and gatewayid exactly as in
			// deviceRoleMicheRegin.
			url = new URL(requestUrl+"?deviceNumber="+shortmi+"&gatewayid="+longmi);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",token)
					.header("Content-type", "application/json").build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("deviceRoleMicheDelete： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("deviceRoleMicheDelete： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询 Miche 设备
	 */
	public void deviceRoleMicheSelectMiche(String realbaseurl,String token){
		// Lists Miche devices from server/SelectMiche. No query parameters are sent; token is the
		// secretKey header. The reply is printed only.
		String requestUrl = null;

		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/SelectMiche";
		URL url = null;
		try {
			// The URL is just base plus path, so only a malformed base can raise
			// MalformedURLException here.
			url = new URL(requestUrl);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",token)
					.header("Content-type", "application/json").build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("deviceRoleMicheDelete： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("deviceRoleMicheDelete： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除 Miche 设备
	 */
	public void deleteMiche(String realbaseurl,String token,String shortmi){
		// Deletes a device at server/deleteMiche by deviceNumber alone, with no gateway id.
		// Print-only.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}


		// This path starts with a lower-case d while the others start upper-case; the server
		// receives it exactly as written.
		requestUrl=realbaseurl+"server/deleteMiche";
		URL url = null;
		try {
			url = new URL(requestUrl+"?deviceNumber="+shortmi);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",token)
					.header("Content-type", "application/json").build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("deleteMiche： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("deleteMiche： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据MAC获取网关ID
	 */
	public void checkNewGetGatewayidbyMAC(String realbaseurl,String secretkey,String token
			,String mac, LifeApiBack back){
		// Looks up a gateway id for a MAC address at server/NewGetGatewayidbyMAC. A 200 body is
		// parsed and delivered; any other status becomes an IOException describing the response.
		// Connection failures are printed and forwarded.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// The secretkey argument is overwritten: the header uses this.apksToken, or apis.apksToken
		// only when this instance's field is null, which needs a direct null assignment since
		// setAppToken refuses null.
		secretkey = this.apksToken == null ? apis.apksToken : this.apksToken;

		// The token argument works as a switch: null sends an empty token header, and anything
		// else is replaced by DataUtils.token. Example: passing the text x sends DataUtils.token,
		// not x.
		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl= realbaseurl+"server/NewGetGatewayidbyMAC";
		URL url = null;
		try {
			url = new URL(requestUrl+"?mac="+mac);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String,Object> backMap = null;
			// Only exactly 200 is parsed; the label printed below names a different method, so
			// search logs by both.
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if(back != null)
					back.responseString(data,backMap);
				System.out.println("doActionNewBindGateway： " + data);
			}else{
				// For a non-200 reply the body is left unread and only its description goes into
				// the exception.
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if(back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("checkNewGetGatewayidbyMAC： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 扫码绑定网关
	 */
	public void doActionQRBindGateway(String realbaseurl,String secretkey,String token
			,String gatewaycode,LifeApiBack back){
		// Binds a gateway from a scanned code at server/QRCBind, sending the code as barGate. A
		// null secretkey falls back to apis.apksToken, while a given one is kept. A null token is
		// sent as an empty header, and a non-null token is sent as given, unlike methods that swap
		// in DataUtils.token.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// Reads the shared instance directly, so instanceLifeMainApis must have run before a call
		// with secretkey null.
		if (secretkey == null)
			secretkey = apis.apksToken;

		requestUrl=realbaseurl+"server/QRCBind";
		URL url = null;
		try {
			// An empty string rather than null, because OkHttp's header() rejects null values.
			if (token == null)
				token = "";

			// gatewaycode is appended unencoded under the name barGate.
			url = new URL(requestUrl+"?barGate="+gatewaycode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if(back != null)
					back.responseString(data,backMap);
				System.out.println("doActionNewBindGateway： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if(back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doActionQRBindGateway： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 绑定网关
	 */
	public void doActionNewBindGateway(String realbaseurl,String secretkey,String token
			,String gatewaycode,String gatewayName,String type,LifeApiBack back){
		// Binds a gateway by id at server/NewBindGateway with a display name and a type.
		// gatewayName passes through encodeParam so spaces and non-ASCII names survive the query;
		// gatewaycode and type go as given. A null gatewayName makes encodeParam throw
		// NullPointerException, which is none of the types caught here.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// Only a null secretkey is replaced; a caller's value reaches the header.
		if (secretkey == null)
			secretkey = apis.apksToken;

		requestUrl=realbaseurl+"server/NewBindGateway";
		URL url = null;
		try {
			if (token == null)
				token = "";

			// Example: gatewayName Living Room becomes Living%20Room, giving
			// ?gatewayid=<id>&gatewayName=Living%20Room&type=<type>.
			url = new URL(requestUrl+"?gatewayid="+gatewaycode+"&gatewayName="+encodeParam(gatewayName)+"&type="+type);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if(back != null)
					back.responseString(data,backMap);
				System.out.println("doActionNewBindGateway： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if(back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doActionNewBindGateway： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 删除网关（管理员）
	 */
	public void doActionNewDeleteGatewayAmin(String realbaseurl,String secretkey,String token
			,String gatewaycode,LifeApiBack back){
		// Deletes a gateway at server/NewDeleteGatewayAmin, using its id. A 200 body is parsed and
		// delivered; other statuses become an IOException describing the response.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// The argument only chooses between apis.apksToken (when null) and this.apksToken
		// (otherwise). When this object is the shared instance both branches read the same field,
		// so the caller's own value never reaches the header.
		if (secretkey == null)
			secretkey = apis.apksToken;
		else
			secretkey = this.apksToken;

		// Same switch as in checkNewGetGatewayidbyMAC: null gives an empty header, anything else
		// gives DataUtils.token.
		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"server/NewDeleteGatewayAmin";
		URL url = null;
		try {
			url = new URL(requestUrl+"?gatewayid="+gatewaycode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if(back != null)
					back.responseString(data,backMap);
				System.out.println("doActionNewDeleteGatewayAmin： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if(back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doActionNewDeleteGatewayAmin： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}


	/**
	 * 更换网关管理员
	 */
	public void doUpateAdminForGateway(String realbaseurl,String token,String gatewaycode,String othermobi){
		// Hands a gateway's admin role to othermobi at server/UpateAdmin. Here token is the
		// secretKey header, and no token header is sent. The reply is printed only.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/UpateAdmin";
		URL url = null;
		try {
			// Both values go unencoded; a null othermobi is sent as newmobi=null.
			url = new URL(requestUrl+"?gatewayid="+gatewaycode+"&newmobi="+othermobi);
			OkHttpClient client = new OkHttpClient();
			// The token argument must be non-null, because OkHttp rejects a null header value and
			// this method applies no fallback.
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",token)
					.header("Content-type", "application/json").build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doUpateAdminForGateway： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doUpateAdminForGateway： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除网关
	 */
	public void doNewDeleteGateway(String realbaseurl,String secretkey,String token,String gatewaycode , String othermobi,
										 LifeApiBack back){
		// Deletes a gateway at server/NewDeleteGateway, with othermobi in the query. This one
		// parses and delivers the body whatever the status code, and catches JsonSyntaxException,
		// so a non-JSON error page reaches back as an IOException instead of escaping.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;
		else
			secretkey = this.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"server/NewDeleteGateway";
		URL url = null;
		try {
			url = new URL(requestUrl+"?gatewayid="+gatewaycode+"&othermobi="+othermobi);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			// The body is read before any status check, so error replies flow through the same
			// parse-and-deliver path as successes.
			String data = response.body().string();
			HashMap<String,Object> backMap = null;
			if (gson != null)
				backMap = gson.fromJson(data,HashMap.class);
			if (back != null)
				back.responseString(data,backMap);
			System.out.println("doNewDeleteGateway： " + data);

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doNewDeleteGateway： "+" ConnectException \n"+e.toString());
			if (back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if (back != null)
				back.responseException(e);
		} catch (JsonSyntaxException e) {
			// The parse error becomes the cause of a new IOException, so the callback can reach
			// the detail through getCause().
			if (back != null)
				back.responseException(new IOException(e));
		}
	}

	/**
	 * 更新网关名称
	 */
	public void doNewUpateGatewayName(String realbaseurl,String secretkey,String token,String gatewaycode , String newname,
									 LifeApiBack back){
		// Renames a gateway at server/NewUpateGatewayName. newname is encoded with encodeParam and
		// gatewaycode is not. Only a 200 reply is parsed; others become an IOException built from
		// the response description.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;
		else
			secretkey = this.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"server/NewUpateGatewayName";
		URL url = null;
		try {
			// A null newname throws NullPointerException inside encodeParam, outside the caught
			// types.
			url = new URL(requestUrl+"?gatewayid="+gatewaycode+"&gatewayName="+encodeParam(newname));
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String,Object> backMap = null;
			// Exactly 200 is required; the success and error labels printed here name
			// doNewDeleteGateway, so log searches must use that name.
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("doNewDeleteGateway： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doNewDeleteGateway： "+" ConnectException \n"+e.toString());
			if (back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if (back != null)
				back.responseException(e);
		}
	}

	/**
	 * 查询某网关信息
	 */
	public void doSelectGatewayidVer(String realbaseurl,String token,String gatewaycode){
		// Queries version details of one gateway at server/SelectGatewayidVer and prints them.
		// token is the secretKey header; no token header is sent. There is no callback.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/SelectGatewayidVer";

		URL url = null;
		try {
			url = new URL(requestUrl+"?gatewayid="+gatewaycode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",token)
					.header("Content-type", "application/json").build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doSelectGatewayidVer： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doSelectGatewayidVer： "+" ConnectException \n"+e.toString());
		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网关版本新版本检测
	 */
	public void doSelectNewGatewayidV(String realbaseurl,String token,String gatewaycode){
		// Asks server/SelectNewGatewayidV whether a newer version exists for the gateway and
		// prints the reply. Errors are printed and swallowed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/SelectNewGatewayidV";

		URL url = null;
		try {
			url = new URL(requestUrl+"?gatewayid="+gatewaycode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",token)
					.header("Content-type", "application/json").build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doSelectNewGatewayidV： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doSelectNewGatewayidV： "+" ConnectException \n"+e.toString());
		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网关版本升级状态
	 */
	public void doIsNewGatewayidV(String realbaseurl,String token,String gatewaycode){
		// Asks server/IsNewGatewayidV for the gateway's upgrade state and prints the reply;
		// print-only, like its two neighbours.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/IsNewGatewayidV";

		URL url = null;
		try {
			url = new URL(requestUrl+"?gatewayid="+gatewaycode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",token)
					.header("Content-type", "application/json").build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doIsNewGatewayidV： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doIsNewGatewayidV： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends to the same server/IsNewGatewayidV path as doIsNewGatewayidV, with cobV as the extra
	 * comV parameter. The reply is printed only.
	 */
	public void doSetGatewayid(String realbaseurl,String token,String gatewaycode,String cobV){
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/IsNewGatewayidV";

		URL url = null;
		try {
			// Two parameters, both unencoded; the parameter name comV differs from the argument
			// name cobV.
			url = new URL(requestUrl+"?gatewayid="+gatewaycode+"&comV="+cobV);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",token)
					.header("Content-type", "application/json").build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doSetGatewayid： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doSetGatewayid： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取网关清单
	 */
	public void doGetGatewayidList(String realbaseurl,String secretKey,String token,LifeApiBack back){
		// Fetches the user's gateway list from server/GetGatewayidList with no query. Every
		// failure, including URL and connection errors, reaches back wrapped in a new IOException,
		// so the callback sees the original only as the cause.
		String requestUrl = null;

		if (realbaseurl == null)
			if (myBaseURL == null){
				realbaseurl = this.baseURL;
			}else
				realbaseurl = this.myBaseURL;

			// Despite the indentation, this block and the token block below run on every call: the
			// outer if ended with the preceding else.
			if (secretKey == null)
				secretKey = apis.apksToken;
			else
				secretKey = this.apksToken;

			// A non-null token is swapped for DataUtils.token; null sends an empty header.
			if (token == null)
				token = "";
			else
				token = DataUtils.token;
			requestUrl=realbaseurl+"server/GetGatewayidList";

			URL url = null;
		try {
			url = new URL(requestUrl);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretKey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if(back != null)
					back.responseString(data,backMap);
				System.out.println("doGetGatewayidList： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			// Wrapping differs from sibling methods, which forward the original; a caller checking
			// instanceof MalformedURLException must inspect getCause() here.
			if (back != null)
				back.responseException(new IOException(e));

		}catch (ConnectException e){
			System.out.println("doGetGatewayidList： "+" ConnectException \n"+e.toString());
			if (back != null)
				back.responseException(new IOException(e));

		}  catch (IOException e) {
		if (back != null)
			back.responseException(new IOException(e));
		}
	}

	/**
	 * 共享
	 */
	public void doNewShareToOther(String realbaseurl,String secretkey,String token,LifeApiBack back){
		// Calls server/NewShareToOther with no query parameters. A null secretkey falls back to
		// apis.apksToken, a given one is kept. The body is parsed regardless of status, and parse
		// failures are wrapped as IOException.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// Requires the shared instance when secretkey is null, since apis is read directly.
		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"server/NewShareToOther";

		URL url = null;
		try {
			url = new URL(requestUrl);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			// No status check: whatever the server returns is parsed and, if back is set,
			// delivered.
			String data = response.body().string();
			HashMap<String,Object> backMap = null;
			if(gson != null)
				backMap = gson.fromJson(data, HashMap.class);
			if(back != null)
				back.responseString(data,backMap);
			System.out.println("doNewShareToOther： " + data);

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doNewShareToOther： "+" ConnectException \n"+e.toString());
			if (back != null)
				back.responseException(e);

		}  catch (IOException e) {
			if (back != null)
				back.responseException(e);
		} catch (JsonSyntaxException e) {
			if (back != null)
				back.responseException(new IOException(e));
		}
	}

	/**
	 * 共享
	 */
	public void doNewShareToOwn(String realbaseurl,String secretkey,String token){
		// Calls server/NewShareToOwn with secretkey and token placed straight into the headers, no
		// fallbacks. Both must therefore be non-null, since OkHttp rejects null header values.
		// Print-only.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/NewShareToOwn";

		URL url = null;
		try {
			url = new URL(requestUrl);
			OkHttpClient client = new OkHttpClient();
			// Two header values taken directly from the arguments; this is the one share method
			// that sends both unchanged.
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doNewShareToOwn： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doNewShareToOwn： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取网关信息
	 */
	public void doGetGatewayMsg(String realbaseurl,String secretkey,String token,String gatewaycode,LifeApiBack back){
		// Fetches details of one gateway from server/GetGatewayMsg. Header values follow the same
		// switches as doActionNewDeleteGatewayAmin: secretKey from an apksToken field, token from
		// DataUtils.token or empty. Only a 200 reply is parsed and delivered.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// The caller's secretkey only selects which apksToken field is read; its own value is
		// dropped.
		if (secretkey == null)
			secretkey = apis.apksToken;
		else
			secretkey = this.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"server/GetGatewayMsg";

		URL url = null;
		try {
			url = new URL(requestUrl+"?gatewayid="+gatewaycode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if(gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if(back != null)
					back.responseString(data,backMap);
				System.out.println("doGetGatewayMsg： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if(back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doGetGatewayMsg： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 共享网关
	 */
	public void doShareGatewayMsg(String realbaseurl,String secretkey,String token,String gatewaycode,LifeApiBack back){
		// Sends a share payload as dataMsg to server/ShareGatewayMsg. Only 200 is parsed and
		// delivered; other statuses become an IOException describing the response.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;
		else
			secretkey = this.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"server/ShareGatewayMsg";

		URL url = null;
		try {
			// URLEncoder is called directly here, so spaces become plus signs rather than the %20
			// encodeParam produces. Example: a b&c encodes to a+b%26c. A null gatewaycode throws
			// NullPointerException; UnsupportedEncodingException is an IOException and is caught
			// below.
			url = new URL(requestUrl+"?dataMsg="+java.net.URLEncoder.encode(gatewaycode, "UTF-8"));
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if(gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if(back != null)
					back.responseString(data,backMap);
				System.out.println("doShareGatewayMsg： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if(back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doShareGatewayMsg： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 共享网关
	 */
	public void doNewAddGatewayNewMobi(String realbaseurl,String secretkey,String token,String gatewaycode,String dateTime,String othermobi,LifeApiBack back){
		// Adds another user to a gateway at server/NewAddGatewayNewMobi, with gatewayid, dateTime
		// and userName (taken from othermobi) appended unencoded. Headers follow the apksToken and
		// DataUtils.token switches; only a 200 reply is parsed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;
		else
			secretkey = this.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"server/NewAddGatewayNewMobi";

		URL url = null;
		try {
			// Parameter names differ from argument names: othermobi is sent as userName.
			url = new URL(requestUrl+"?gatewayid="+gatewaycode+"&dateTime="+dateTime+"&userName="+othermobi);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if(gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if(back != null)
					back.responseString(data,backMap);
				System.out.println("doNewAddGatewayNewMobi： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if(back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doNewAddGatewayNewMobi： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 获取设备清单
	 */
	public void doNewGetDeviceList(String realbaseurl,String secretkey,String token,String gatewaycode,LifeApiBack back){
		// Fetches a gateway's device list from server/NewGetDeviceList. Here a non-null token is
		// sent as given, not swapped for DataUtils.token, and a null secretkey falls back through
		// instanceLifeMainApis, which creates the shared instance if needed instead of reading
		// apis directly. The body is parsed whatever the status code.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// Going through the factory means this fallback works even before any other code has
		// created the shared instance.
		if (secretkey == null)
			secretkey = instanceLifeMainApis().apksToken;

		try {
			// Only null is replaced; empty strings and real tokens pass through.
			if (token == null)
				token = "";

			requestUrl = realbaseurl + "server/NewGetDeviceList";

			URL url = new URL(requestUrl + "?gatewayid=" + gatewaycode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			// Read before any status check, so error pages are parsed too; a non-JSON page ends in
			// the JsonSyntaxException catch.
			String data = response.body().string();
			HashMap<String, Object> backMap = null;
			if (gson != null)
				backMap = gson.fromJson(data, HashMap.class);
			if (back != null)
				back.responseString(data, backMap);
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doNewGetDeviceList： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);

		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		} catch (JsonSyntaxException e) {
			// Logged under the tag JsonSyntaxException rather than TAG, then wrapped and forwarded
			// like the other failures.
			Log.e("JsonSyntaxException", e.getMessage());
			if (back != null)
				back.responseException(new IOException(e));
		}

	}

	/**
	 * 验证设备
	 */
	public void doVerificationDevice(String realbaseurl,String secretkey,String token,String barcode, LifeApiBack back){
		// Checks a device barcode at server/VerificationDevice. Secretkey falls back through
		// instanceLifeMainApis, and a non-null token is kept as given. Only a 200 reply is parsed;
		// other statuses become an IOException with the response description.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = instanceLifeMainApis().apksToken;

		try {
			if (token == null)
				token = "";

			requestUrl = realbaseurl + "server/VerificationDevice";

			URL url = new URL(requestUrl + "?barCode=" + barcode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String, Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				// The data != null test skips parsing only for a null body; an empty body still
				// goes to Gson, which returns null for empty input, so back can receive a null map
				// either way.
				if (gson != null && data != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("doVerificationDevice： " + data);
			}else {
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doVerificationDevice： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);

		}catch (MalformedJsonException e){
			// MalformedJsonException is an IOException subclass, so this clause must precede the
			// IOException one; both forward the exception unchanged.
			if (back != null)
				back.responseException(e);
		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		}
	}

	/**
	 * 添加设备用户
	 */
	public void doNewAddDeviceUser(String realbaseurl,String secretkey,String token,String barcode, LifeApiBack back){
		// Adds the current user to a device by barcode at server/NewAddDeviceUser. Header rules
		// match doVerificationDevice: a null token becomes empty, a non-null one is kept, and a
		// null secretkey falls back to the shared instance's apksToken. Only a 200 reply is
		// parsed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = instanceLifeMainApis().apksToken;

		try {
			if (token == null)
				token = "";

			requestUrl = realbaseurl + "server/NewAddDeviceUser";

			URL url = new URL(requestUrl + "?barCode=" + barcode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String, Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("doNewAddDeviceUser： " + data);
			}else {
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doNewAddDeviceUser： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);

		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		}
	}

	/**
	 * 删除设备用户
	 */
	public void doNewDeleteDeviceUser(String realbaseurl,String secretkey,String token,String barcode, LifeApiBack back){
		// Counterpart of doNewAddDeviceUser at server/NewDeleteDeviceUser, with the same header
		// fallbacks, the same 200 check and the same exception forwarding.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = instanceLifeMainApis().apksToken;

		try {
			if (token == null)
				token = "";

			requestUrl = realbaseurl + "server/NewDeleteDeviceUser";

			URL url = new URL(requestUrl + "?barCode=" + barcode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String, Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("doNewDeleteDeviceUser： " + data);
			}else {
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doNewDeleteDeviceUser： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);

		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		}
	}


	/**
	 * Renames a user's device at server/NewUpdateDeviceUser: barCode goes unencoded and deviceName
	 * through encodeParam. Unlike its add and delete siblings, a non-null token is replaced by
	 * DataUtils.token, and the secretkey fallback reads apis directly, so the shared instance must
	 * already exist.
	 */
	public void doNewUpdateDeviceUser(String realbaseurl,String secretkey,String token,String barcode,
										 String name, LifeApiBack back){
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;

		try {
			// Inside the try only for placement; these assignments cannot throw.
			if (token == null)
				token = "";
			else
				token = DataUtils.token;

			requestUrl = realbaseurl + "server/NewUpdateDeviceUser";

			// Example: name Desk Lamp becomes deviceName=Desk%20Lamp; a null name throws
			// NullPointerException from encodeParam, which is not caught here.
			URL url = new URL(requestUrl + "?barCode=" + barcode + "&deviceName=" + encodeParam(name));
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String, Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("doNewUpdateDeviceUser： " + data);
			}else {
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doNewUpdateDeviceUser： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);

		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		}
	}

	/**
	 * 添加设备到网关
	 */
	public void doNewAddDevice(String realbaseurl,String secretkey,String token,String barcode,String name
			,String roomID,String gatewayID,LifeApiBack back){
		// Adds a device to a gateway at server/NewAddDevice. The request carries a fixed secretKey
		// literal and the switched token; barCode, deviceName, roomID and gatewayid are appended
		// unencoded. The body is parsed whatever the status code, and JSON errors are wrapped as
		// IOException.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// 请求头使用固定的secretKey，此值不参与请求
		if (secretkey != null)
			secretkey = apis.apksToken;

		// A non-null token becomes DataUtils.token; null becomes an empty header.
		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		// A missing room defaults to 0, so the device is sent with roomID=0.
		if (roomID == null)
			roomID = "0";


		try {
			requestUrl = realbaseurl + "server/NewAddDevice";

			// The device name is appended raw here, unlike the rename methods that run names
			// through encodeParam.
			URL url = new URL(requestUrl + "?barCode=" + barcode+ "&deviceName=" +name+ "&roomID=" +roomID+ "&gatewayid=" +gatewayID);
			OkHttpClient client = new OkHttpClient();
			// get() is OkHttp's shorthand for a GET without a body, equivalent to method("GET",
			// null) used elsewhere.
			Request request = new Request.Builder().url(url)
					.get()
					.header("secretKey", "SECRET_KEY_PLACEHOLDER")
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			// Request.toString includes the method and URL, so this debug line shows the full
			// query string under TAG.
			Log.d(TAG, "doNewAddDevice: "+request.toString());
			Call call = client.newCall(request);
			Response response = call.execute();
			// No status check: the body of any reply goes to Gson and then to back.
			String data = response.body().string();
			HashMap<String, Object> backMap = null;
			if (gson != null)
				backMap = gson.fromJson(data, HashMap.class);
			if (back != null)
				back.responseString(data, backMap);
			System.out.println("doNewAddDevice： " + data);
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doNewAddDevice： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);

		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		} catch (JsonSyntaxException e) {
			if (back != null)
				back.responseException(new IOException(e));
		}
	}

	/**
	 * 删除网关里的设备
	 */
	public void doNewDeleteDevice(String realbaseurl,String secretkey,String token,String barcode,String gatewayID,LifeApiBack back){
		// Removes a device from a gateway by barCode at server/NewDeleteDevice. A null secretkey
		// falls back to apis.apksToken. Only a 200 reply is parsed and delivered; other statuses
		// become an IOException describing the response.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// Reads apis directly; instanceLifeMainApis must have run before a call with secretkey
		// null.
		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		try {
			requestUrl = realbaseurl + "server/NewDeleteDevice";

			URL url = new URL(requestUrl + "?barCode=" + barcode+ "&gatewayid=" +gatewayID);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String, Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("doNewDeleteDevice： " + data);
			}else {
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doNewDeleteDevice： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);

		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		}
	}

	/**
	 * 更新网关设备名称
	 */
	public void doNewUpadateDevice(String realbaseurl,String secretkey,String token,String name,String barcode,String gatewayID,LifeApiBack back){
		// Renames a gateway device at server/NewUpadateDevice; deviceName is encoded with
		// encodeParam and placed last in the query. Only a 200 reply is parsed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;


		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl = realbaseurl + "server/NewUpadateDevice";

		try {
			// Example: barcode B1, gateway G1, name Hall Light gives
			// ?barCode=B1&gatewayid=G1&deviceName=Hall%20Light.
			URL url = new URL(requestUrl + "?barCode=" + barcode+ "&gatewayid=" +gatewayID + "&deviceName=" +encodeParam(name));
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String, Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("doNewUpadateDevice： " + data);
			}else {
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doNewUpadateDevice： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);

		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		}
	}

	/**
	 * 更新网关设备的回路名称
	 */
	public void doNewUpadateDeviceLoopName(String realbaseurl,String secretkey,String token,String gatewayID,String loopName,String loopNumber,String barcode,LifeApiBack back){
		// Renames one loop of a device, selected by loopNumber, at
		// server/NewUpadateDeviceLoopName. The URL is built inline without requestUrl. A null
		// token becomes empty, a non-null one is kept. The body is parsed for any status.
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}


		// The fallback goes through instanceLifeMainApis, so it works before the shared instance
		// exists.
		if (secretkey == null)
			secretkey = instanceLifeMainApis().apksToken;
		if (token == null)
			token = "";

		try {
			// loopName is the only encoded value; gatewayID, loopNumber and barcode go as given.
			URL url = new URL(realbaseurl + "server/NewUpadateDeviceLoopName?gatewayid=" + gatewayID+ "&loopName=" +encodeParam(loopName) + "&loopNumber=" +loopNumber+ "&barCode=" +barcode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			// Parsing happens inside the callback check, so with back null the body is read and
			// printed but never parsed.
			if (back != null)
				back.responseString(data, gson.fromJson(data, HashMap.class));
			System.out.println("doNewUpadateDeviceLoopName： " + data);
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doNewUpadateDeviceLoopName： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);

		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		} catch (JsonSyntaxException e) {
			if (back != null)
				back.responseException(new IOException(e));
		}
	}

	/**
	 * 查询设备状态
	 */
	public void doNewSelectDeviceSate(String realbaseurl,String secretkey,String token,String gatewayid,String barcode,LifeApiBack back){
		// Queries a device's state at server/NewSelectDeviceSate. It is the one method that reuses
		// a client, and that client only speaks TLS 1.2 with the specSSL suites. The secretkey
		// argument only selects which apksToken field is read. Only a 200 reply is parsed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;
		else
			secretkey = this.apksToken;


		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl = realbaseurl + "server/NewSelectDeviceSate";

		try {
			URL url = new URL(requestUrl + "?gatewayid=" + gatewayid+ "&barCode=" +barcode);
			// Built on the first call with 10 s to connect and 15 s per read, then kept in the
			// field, so its connection pool carries over between state queries on this instance.
			if (httpClient == null) {
				httpClient = new OkHttpClient.Builder().
						connectTimeout(10, TimeUnit.SECONDS).
						readTimeout(15, TimeUnit.SECONDS).
						connectionSpecs(Collections.singletonList(specSSL))
						.build();
			}

			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			// Uses the cached client, so the specSSL restriction and the 15 s read limit apply to
			// every state query, not just the first.
			Response response = httpClient.newCall(request).execute();

			HashMap<String, Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("doNewSelectDeviceSate： " + data);
			}else {
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doNewSelectDeviceSate： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);

		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		}
	}

	/**
	 * 控制设备
	 */
	public void doNewActionDevice(String realbaseurl,String secretkey,String token
			,String gatewaycode,String barcode,String loopNumber,String actionmark,LifeApiBack back){
		// Sends a control command to one loop of a device at server/NewActionDevice. The secretkey
		// argument is ignored in favour of apksToken, and a dedicated client waits up to 20 s to
		// connect and 20 s per read, twice OkHttp's defaults. Only a 200 reply is parsed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// Same override as checkNewGetGatewayidbyMAC: this.apksToken unless that field is null.
		secretkey = this.apksToken == null ? apis.apksToken : this.apksToken;

		requestUrl=realbaseurl+"server/NewActionDevice";
		URL url = null;
		try {
			if (token == null)
				token = "";
			else
				token = DataUtils.token;

			// Example: gateway G1, barcode B1, loop 2, actionmark 1 gives
			// ?gatewayid=G1&barCode=B1&loopNumber=2&actionmark=1, all unencoded.
			url = new URL(requestUrl+"?gatewayid="+gatewaycode+"&barCode="+barcode+"&loopNumber="+loopNumber+"&actionmark="+actionmark);
			// A new client per command; the longer timeouts give a device-side action time to
			// answer before a SocketTimeoutException is raised.
			OkHttpClient client = new OkHttpClient.Builder()
    				.connectTimeout(20000, TimeUnit.MILLISECONDS)
    				.readTimeout(20000, TimeUnit.MILLISECONDS)
					.build();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				// The body is printed twice on success: raw here and with a label below.
				System.out.println(data);
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if(back != null)
					back.responseString(data,backMap);
				System.out.println("doNewActionDevice： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if(back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doNewActionDevice： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 设置面板关联
	 */
	public void doSetPaneAssociation(String realbaseurl,String secretkey,String token,String gatewayid,String controlbarCode,String controlloop
			,String triggerbarCode,String triggerloop){
		// Links a trigger loop on one barcode to a control loop on another at
		// server/SetPaneAssociation. secretkey and token go into the headers as given, so both
		// must be non-null, as OkHttp rejects null header values. Print-only.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/SetPaneAssociation";
		URL url = null;
		try {
			// Five parameters in the order gatewayid, controlbarCode, controlloop, triggerbarCode,
			// triggerloop, all unencoded.
			url = new URL(requestUrl+"?gatewayid="+gatewayid+"&controlbarCode="+controlbarCode+"&controlloop="+controlloop
					+"&triggerbarCode="+triggerbarCode+"&triggerloop="+triggerloop);
			OkHttpClient client = new OkHttpClient();
			// No fallback to apksToken or DataUtils.token here; the caller supplies both header
			// values.
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doSetPaneAssociation： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doSetPaneAssociation： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除面板关联
	 */
	public void doDeletePaneAssociation(String realbaseurl,String secretkey,String token,String gatewayid,String controlbarCode,String controlloop
			,String triggerbarCode,String triggerloop){
		// Removes the association made by doSetPaneAssociation at server/DeletePaneAssociation,
		// with the same five query parameters in the same order. Print-only.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/DeletePaneAssociation";
		URL url = null;
		try {
			url = new URL(requestUrl+"?gatewayid="+gatewayid+"&controlbarCode="+controlbarCode+"&controlloop="+controlloop
					+"&triggerbarCode="+triggerbarCode+"&triggerloop="+triggerloop);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doDeletePaneAssociation： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doDeletePaneAssociation： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取设备信息
	 */
	public void doGetInformation(String realbaseurl,String secretkey,String token,String gatewayid,String barcode){
		// Reads device information from server/GetInformation and prints it. It tests
		// isSuccessful(), so any status from 200 to 299 counts, unlike the exact 200 checks
		// elsewhere; other statuses are dropped silently.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/GetInformation";
		URL url = null;
		try {
			url = new URL(requestUrl+"?gatewayid="+gatewayid+"&barCode="+barcode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			// isSuccessful is true for codes 200 through 299; a 204 would print an empty body.
			if(response.isSuccessful()) {
				String data = response.body().string();
				System.out.println("doGetInformation： " + data);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doGetInformation： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置设备信息
	 */
	public void doSetupInformation(String realbaseurl,String secretkey,String token,String gatewayid,String barcode,String data){
		// Writes device information at server/SetupInformation. The data argument is appended
		// unencoded as data=. Print-only; the header values are taken as given.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}
		requestUrl=realbaseurl+"server/SetupInformation";
		URL url = null;
		try {
			// data can carry arbitrary text; it enters the URL unchanged, so characters like & or
			// # alter how the query is read.
			url = new URL(requestUrl+"?gatewayid="+gatewayid+"&barCode="+barcode+"&data="+data);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			// A separate name is needed because data is already the parameter being sent.
			String responseData = response.body().string();
			System.out.println("doSetupInformation： " + responseData);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doSetupInformation： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置面板场景
	 */
	public void doSetPaneScene(String realbaseurl,String secretkey,String token,String gatewayid,String controlBarCode,String controlloop
			,String controlloopData,String img,LifeApiBack back){
		// Configures a panel scene at server/SetPaneScene with the control barcode, its loop, loop
		// data and an img value. back is used without a null check, so it is required. The body is
		// parsed whatever the status, and JSON errors are wrapped as IOException.
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}


		if (secretkey == null)
			secretkey = instanceLifeMainApis().apksToken;

		try {
			// A non-null token is replaced by DataUtils.token; null becomes an empty header.
			if (token == null)
				token = "";
			else
				token = DataUtils.token;
			// Built inline from five values, all appended unencoded.
			URL url = new URL(realbaseurl + "server/SetPaneScene" + "?gatewayid=" + gatewayid+ "&controlBarCode=" +controlBarCode
					+ "&controlloop=" + controlloop+ "&controlloopData=" +controlloopData
					+ "&img=" +img);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			HashMap<String, Object> backMap = null;
			if (gson != null)
				backMap = gson.fromJson(data, HashMap.class);
			System.out.println("doSetPaneScene： " + data);
			// Called after printing; an exception thrown by the callback's responseString
			// propagates out of this method, since none of the catches below matches a runtime
			// exception other than JsonSyntaxException.
			back.responseString(data, backMap);
		} catch (MalformedURLException e) {
			back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doSetPaneScene： " + " ConnectException \n" + e.toString());
			back.responseException(e);

		} catch (IOException e) {
			back.responseException(e);
		} catch (JsonSyntaxException e) {
			back.responseException(new IOException(e));
		}
	}

	/**
	 * 更新设备图片
	 */
	public void doNewUpadateDeviceImage(String realbaseurl,String secretkey,String token,String gatewayid,String barcode ,String deviceImage){
		// Sets a device image value at server/NewUpadateDeviceImage. Headers follow the fallbacks:
		// secretkey through instanceLifeMainApis, token as DataUtils.token or empty. Print-only,
		// with markers printed on URL and I/O errors.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = instanceLifeMainApis().apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl = realbaseurl+"server/NewUpadateDeviceImage";

		try {
			URL url = new URL(requestUrl+"?gatewayid="+gatewayid+"&barCode="+barcode+"&deviceImage="+deviceImage);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doNewUpadateDeviceImage： " + data);

		} catch (MalformedURLException e) {
			// The printed marker tells which catch handled the error before the stack trace
			// follows.
			System.out.println("doNewUpadateDeviceImage： " + "out");
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doNewUpadateDeviceImage： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			// Timeouts and other I/O errors print this second marker; ConnectException is handled
			// separately above.
			System.out.println("doNewUpadateDeviceImage： "+ "out3");
			e.printStackTrace();
		}
	}

	/**
	 * 更新设备回路图片
	 */
	public void doNewUpadateDeviceLoopImage(String realbaseurl,String secretkey,String token,String gatewayid,String barcode ,String loopImage,String loopNumber){
		// Sets the image of one loop, selected by loopNumber, at server/NewUpadateDeviceLoopImage.
		// Print-only.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = instanceLifeMainApis().apksToken;

		// Only a null token is filled in: from DataUtils.token when that is set, else empty. A
		// non-null token is sent unchanged, and the inner check keeps a null DataUtils.token out
		// of the header.
		if (token == null) {
			if (DataUtils.token == null)
				token = "";
			else
				token = DataUtils.token;
		}

		requestUrl = realbaseurl+"server/NewUpadateDeviceLoopImage";

		try {
			URL url = new URL(requestUrl+"?gatewayid="+gatewayid+"&barCode="+barcode+"&loopImage="+loopImage+"&loopNumber="+loopNumber);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doNewUpadateDeviceLoopImage： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doNewUpadateDeviceLoopImage： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 最新设备清单
	 */
	public void doNewSendDeviceList(String realbaseurl,String secretkey,String token,LifeApiBack back){
		// Fetches the latest device list from server/NewSendDeviceList, with no query. A non-null
		// token is kept as given, and a null secretkey falls back through instanceLifeMainApis.
		// Only a 200 reply is parsed and delivered.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = instanceLifeMainApis().apksToken;

		try{
			// Only null is replaced; the caller's token otherwise reaches the header unchanged.
			if (token == null)
				token = "";

			requestUrl = realbaseurl + "server/NewSendDeviceList";

			URL url = new URL(requestUrl);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();

			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("doNewSendDeviceList： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doNewSendDeviceList： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 播放器管理 查询
	 */
	public void doSelectSpeaker(String realbaseurl,String secretkey,String token,String gatewaycode,String barcode,String addre){
		// Queries a player at server/SelectSpeaker, addressed by gatewayid, barCode and addre.
		// Print-only; secretkey and token go straight into headers and must be non-null.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/SelectSpeaker";

		URL url = null;
		try {
			url = new URL(requestUrl+"?gatewayid="+gatewaycode+"&barCode="+barcode+"&addre="+addre);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doSelectSpeaker： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doSelectSpeaker： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放器控制
	 */
	public void doActionSpeaker(String realbaseurl,String secretkey,String token,String gatewaycode,String barcode,String addre,String parameter){
		// Controls the player addressed as in doSelectSpeaker, with parameter carrying the command
		// value. Print-only, with errors swallowed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/ActionSpeaker";

		URL url = null;
		try {
			// Four values, none encoded; parameter is appended last.
			url = new URL(requestUrl+"?gatewayid="+gatewaycode+"&barCode="+barcode+"&addre="+addre+"&parameter="+parameter);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doActionSpeaker： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doActionSpeaker： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads from server/SelectGatewayAction with no query and parses the body for any status. back
	 * is called without a null check, yet every failure, including a JSON error, is only printed,
	 * so on failure the callback hears nothing. token goes into the header as given and must be
	 * non-null.
	 */
	public void doSelectGatewayAction(String realbaseurl,String secretkey,String token,LifeApiBack back){
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}


		if (secretkey == null)
			secretkey = instanceLifeMainApis().apksToken;

		requestUrl=realbaseurl+"server/SelectGatewayAction";

		URL url = null;
		try {
			url = new URL(requestUrl);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			HashMap<String,Object> backmap = null;
			if(gson != null)
				backmap = gson.fromJson(data,HashMap.class);
			// Reached only after parsing succeeds, so the callback always gets a map here unless
			// the body was empty.
			back.responseString(data,backmap);
			System.out.println("SelectGatewayAction： " + data);

		} catch (MalformedURLException e) {
			// Errors end at the stack trace; none is forwarded to back.
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("SelectGatewayAction： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks server/SelectGatewayConn about one gateway's connection. The body is always printed and
	 * reaches back for any status, and the brace test below decides whether a map accompanies it.
	 * secretkey falls back through instanceLifeMainApis; a null token becomes empty.
	 */
	public void doSelectGatewayConn(String realbaseurl,String secretkey,String token,String gatewayid,LifeApiBack back){
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = instanceLifeMainApis().apksToken;
		if (token == null)
			token = "";

		requestUrl=realbaseurl+"server/SelectGatewayConn";

		URL url = null;
		try {
			url = new URL(requestUrl+"?gatewayid="+gatewayid);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			// Read before any status check, so error replies follow the same path as successes.
			String data = response.body().string();
			System.out.println("doSelectGatewayConn： " + data);

			// 只在返回内容像JSON时才解析，否则回调时结果为空
			if(gson != null && back != null && data.contains("{")) {
				// contains looks anywhere in the text, so a body with a brace that is still not a
				// JSON object reaches Gson and returns through the JsonSyntaxException catch as an
				// IOException.
				HashMap<String,Object> backMap = gson.fromJson(data,HashMap.class);
				back.responseString(data, backMap);
			} else if (back != null)
				back.responseString(data, null);

		} catch (MalformedURLException e) {
			if(back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doSelectGatewayConn： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);

		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		} catch (JsonSyntaxException e) {
			if (back != null)
				back.responseException(new IOException(e));
		}
	}

	/**
	 * 添加房间
	 */
	public void doAddRoom(String realbaseurl,String secretkey,String token,String gatewayid,String roomname,LifeApiBack back){
		// Creates a room named roomname on a gateway at server/AddRoom; the name goes through
		// encodeParam. A null secretkey falls back to apis.apksToken. The body is parsed whatever
		// the status, and JSON errors are wrapped as IOException.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}


		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;
		requestUrl = realbaseurl +"server/AddRoom";

		try {
			// Example: roomname Guest Room gives ?gatewayid=<id>&roomName=Guest%20Room.
			URL url = new URL(requestUrl+"?gatewayid="+gatewayid+"&roomName="+encodeParam(roomname));
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String,Object> backMap = null;
			String data = response.body().string();
			// string() does not return null for a body that was read, so this guard only matters
			// if that changes; an empty body makes Gson return null.
			if(gson != null && data != null)
				backMap = gson.fromJson(data,HashMap.class);
			if(back != null)
				back.responseString(data,backMap);
			System.out.println("doAddRoom： " + data);
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doAddRoom： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);

		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		} catch (JsonSyntaxException e) {
			if (back != null)
				back.responseException(new IOException(e));
		}
	}

	/**
	 * 房间查询
	 */
	public void doSelectRoom(String realbaseurl,String secretkey,String token ,String gatewayid,LifeApiBack back){
		// Lists a gateway's rooms at server/SelectRoom. secretkey is overwritten from apksToken as
		// in doNewActionDevice, and the token switch applies. The body is parsed for any status;
		// IOExceptions are printed and forwarded.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// The caller's secretkey is discarded before use.
		secretkey = this.apksToken == null ? apis.apksToken : this.apksToken;
		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl = realbaseurl+"server/SelectRoom";

		try {
			URL url = new URL(requestUrl + "?gatewayid=" + gatewayid);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String, Object> backMap = null;
			String data = response.body().string();
			if (gson != null)
				backMap = gson.fromJson(data, HashMap.class);
			if (back != null)
				back.responseString(data, backMap);
			System.out.println("doSelectRoom： " + data);
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doSelectRoom： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);
		} catch (IOException e) {
			// This catch both prints the stack trace and forwards, unlike most siblings that only
			// forward.
			e.printStackTrace();
			if (back != null)
				back.responseException(e);
		} catch (JsonSyntaxException e) {
			if (back != null)
				back.responseException(new IOException(e));
		}
	}

	/**
	 * 房间删除
	 */
	public void doDeleteRoom(String realbaseurl,String secretkey,String token ,String gatewayid,String roomid,LifeApiBack back){
		// Deletes room roomid from a gateway at server/DeleteRoom, with the same header switches
		// and status-independent parsing as doAddRoom.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;

		// The path is fixed before the token switch; the order of these two steps does not matter.
		requestUrl = realbaseurl + "server/DeleteRoom";
		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		try {
			URL url = new URL(requestUrl + "?gatewayid=" + gatewayid+ "&roomId=" + roomid);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey", secretkey)
					.header("Content-type", "application/json")
					.header("token", token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String, Object> backMap = null;
			String data = response.body().string();
			if (gson != null)
				backMap = gson.fromJson(data, HashMap.class);
			if (back != null)
				back.responseString(data, backMap);
			System.out.println("doDeleteRoom： " + data);
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doDeleteRoom： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);
		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		} catch (JsonSyntaxException e) {
			if (back != null)
				back.responseException(new IOException(e));
		}
	}

	/**
	 * 房间名称更新
	 */
	public void doUpdateRoomName(String realbaseurl,String secretkey,String token,String gatewayid,String roomid,String roomname,LifeApiBack back){
		// Renames a room at server/UpdateRoomName. The secretkey argument is replaced by
		// apksToken, the token switch applies, and the new name passes through encodeParam after
		// gatewayid and roomId.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		secretkey = this.apksToken == null ? apis.apksToken : this.apksToken;

		requestUrl = realbaseurl + "server/UpdateRoomName";
		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		try {
			// Only roomName is encoded; gatewayid and roomId go as given.
			URL url = new URL(requestUrl + "?gatewayid=" + gatewayid+ "&roomId=" + roomid + "&roomName=" +encodeParam(roomname));
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String, Object> backMap = null;
			String data = response.body().string();
			if (gson != null)
				backMap = gson.fromJson(data, HashMap.class);
			if (back != null)
				back.responseString(data, backMap);
			System.out.println("doUpdateRoomName： " + data);
		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);
		} catch (ConnectException e) {
			System.out.println("doUpdateRoomName： " + " ConnectException \n" + e.toString());
			if (back != null)
				back.responseException(e);
		} catch (IOException e) {
			if (back != null)
				back.responseException(e);
		} catch (JsonSyntaxException e) {
			if (back != null)
				back.responseException(new IOException(e));
		}
	}

	/**
	 * 设备更换房间
	 */
	public void doUpdateDeviceRoom(String realbaseurl,String secretkey,String token,String gatewayid,String barcode,String roomid,LifeApiBack back){
		// Moves a device into room roomid at server/UpdateDeviceRoom. A null secretkey falls back
		// to apis.apksToken, and the token switch applies. Only a 200 reply is parsed and
		// delivered.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// The same path serves doUpdateControllerRoom below, which sends different parameters.
		requestUrl=realbaseurl+"server/UpdateDeviceRoom";

		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;
		URL url = null;
		try {
			url = new URL(requestUrl+"?gatewayid="+gatewayid+"&barCode="+barcode+"&roomId="+roomid);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if(back != null)
					back.responseString(data,backMap);
				System.out.println("doUpdateDeviceRoom： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if(back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doUpdateDeviceRoom： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 控制器更换房间
	 */
	public void doUpdateControllerRoom(String realbaseurl,String secretkey,String token,String devicecode,String controllerNumber,String roomid){
		// Sends to the same server/UpdateDeviceRoom path as doUpdateDeviceRoom, with deviceCode
		// and controllerNumber in place of gatewayid and barCode. Print-only; header values are
		// passed as given and must be non-null.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// Shared path with doUpdateDeviceRoom; only the query parameters tell the two requests
		// apart.
		requestUrl=realbaseurl+"server/UpdateDeviceRoom";
		URL url = null;
		try {
			url = new URL(requestUrl+"?deviceCode="+devicecode+"&controllerNumber="+controllerNumber+"&roomId="+roomid);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doUpdateControllerRoom： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doUpdateControllerRoom： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 控制按钮添加控制
	 */
	public void doAddDeviceCodeToGate(String realbaseurl,String secretkey,String token,String devicecode,String gatewayid){
		// Attaches a device code to a gateway at server/AddDeviceCodeToGate. Print-only; secretkey
		// and token are sent as given.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"server/AddDeviceCodeToGate";
		URL url = null;
		try {
			url = new URL(requestUrl+"?deviceCode="+devicecode+"&gatewayid="+gatewayid);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doAddDeviceCodeToGate： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doAddDeviceCodeToGate： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 控制按钮查询
	 */
	public void doSelectDeviceCode(String realbaseurl,String secretkey,String token,String gatewayid){
		// Lists device codes for a gateway from the api group of endpoints rather than the server
		// group. Print-only; header values are taken as given.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		// This path begins with a slash, unlike the server/ paths earlier, and is appended right
		// after the base.
		requestUrl=realbaseurl+"/api/SelectDeviceCode";
		URL url = null;
		try {
			url = new URL(requestUrl+"?gatewayid="+gatewayid);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doSelectDeviceCode： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doSelectDeviceCode： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除控制按钮
	 */
	public void doDeleteDeviceCode(String realbaseurl,String secretkey,String token,String devicecode,String gatewayid){
		// Removes a device code from a gateway at api/DeleteDeviceCode. Print-only, with errors
		// swallowed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		requestUrl=realbaseurl+"/api/DeleteDeviceCode";
		URL url = null;
		try {
			url = new URL(requestUrl+"?gatewayid="+gatewayid+"&deviceCode="+devicecode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			String data = response.body().string();
			System.out.println("doDeleteDeviceCode： " + data);

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}catch (ConnectException e){
			System.out.println("doDeleteDeviceCode： "+" ConnectException \n"+e.toString());

		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取推送未读消息
	 */
	public void doGetPushMsg(String realbaseurl,String secretkey,String token,String gatewayid,String indexsize,LifeApiBack back){
		// Fetches push messages for a gateway from server/GetPushMsg, sending indexsize as
		// indexSize. A null secretkey falls back to apis.apksToken and the token switch applies.
		// Only a 200 reply is parsed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (null == secretkey)
			secretkey = apis.apksToken;


		if (null == token)
			token = "";
		else
			token = DataUtils.token;


		requestUrl=realbaseurl+"/server/GetPushMsg";
		URL url = null;
		try {
			// indexsize is a String, so any paging number must be formatted by the caller.
			url = new URL(requestUrl+"?gatewayid="+gatewayid+"&indexSize="+indexsize);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (null != gson)
					backMap = gson.fromJson(data, HashMap.class);
				if (null != back)
					back.responseString(data, backMap);
				System.out.println("doGetPushMsg： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (null != back)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doGetPushMsg： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 删除处理好的消息
	 */
	public void doDeletePushState(String realbaseurl,String secretkey,String token,String msg_ids
			,LifeApiBack back){
		// Deletes handled push messages at server/DeletePushState. msg_ids is sent as a single
		// msg_id value, unencoded. Only a 200 reply is parsed and delivered.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token  = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"/server/DeletePushState";
		URL url = null;
		try {
			// The whole msg_ids string becomes one parameter value.
			url = new URL(requestUrl+"?msg_id="+msg_ids);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("doDeletePushState： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doDeletePushState： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 获取设备的遥控器品牌id 和名称
	 */
	public void doSelectRidsByControllerType(String realbaseurl,String secretkey,String token,String devicecode,String controllerType
			,String brandID,LifeApiBack back){
		// Looks up remote ids for a controller type and brand at api/SelectRidsByControllerType.
		// Header fallbacks follow apis.apksToken and DataUtils.token. Only a 200 reply is parsed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"/api/SelectRidsByControllerType";
		URL url = null;
		try {
			// Three parameters: deviceCode, controllerType, brandID, all unencoded.
			url = new URL(requestUrl+"?deviceCode="+devicecode+"&controllerType="+controllerType+"&brandID="+brandID);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("SelectRidsByControllerType： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("SelectRidsByControllerType： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 获取品牌id
	 */
	public void doGetAllControllerBrandList(String realbaseurl,String secretkey,String token,String devicecode,String controllerType,LifeApiBack back){
		// Lists brands for a controller type on a device. Only a 200 reply is parsed and
		// delivered; other statuses become an IOException describing the response.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;


		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		// The endpoint is named GetAllBrandList although the method name mentions controllers;
		// logs below use the endpoint name.
		requestUrl=realbaseurl+"/api/GetAllBrandList";

		URL url = null;
		try {
			url = new URL(requestUrl+"?deviceCode="+devicecode+"&controllerType="+controllerType);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("GetAllBrandList： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("GetAllBrandList： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 获取已添加的控制器
	 */
	public void doGetAllController(String realbaseurl,String secretkey,String token,String devicecode,LifeApiBack back){
		// Lists the controllers already added to a device at api/GetAllController. Only a 200
		// reply is parsed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"/api/GetAllController";
		URL url = null;
		try {
			url = new URL(requestUrl+"?deviceCode="+devicecode);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("doGetAllController： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doSelectDeviceCode： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 发送无线编码
	 */
	public void doTestPowerSupplyController(String realbaseurl,String secretkey,String token,String devicecode,String controllerType,String remoteId
			,LifeApiBack back){
		// Sends a remote id for a controller type to a device at api/TestPowerSupply; the same
		// remoteId parameter name is used by doSaveController. Only a 200 reply is parsed and
		// delivered.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;



		requestUrl=realbaseurl+"/api/TestPowerSupply";
		URL url = null;
		try {
			// Three unencoded values: deviceCode, controllerType, remoteId.
			url = new URL(requestUrl+"?deviceCode="+devicecode+"&controllerType="+controllerType+"&remoteId="+remoteId);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("TestPowerSupply： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("TestPowerSupply： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 添加控制器
	 */
	public void doSaveController(String realbaseurl,String secretkey,String token,String devicecode,String controllerType,String controllerName
			,String rids,LifeApiBack back){
		// Saves a controller on a device at api/SaveController. controllerName goes through
		// encodeParam, and rids is sent under the name remoteId. Only a 200 reply is parsed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"/api/SaveController";
		URL url = null;
		try {
			// Example: controllerName Bedroom AC becomes Bedroom%20AC; a null name throws
			// NullPointerException from encodeParam.
			url = new URL(requestUrl+"?deviceCode="+devicecode+"&controllerType="+controllerType+"&controllerName="+encodeParam(controllerName)+"&remoteId="+rids);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("SaveController： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("SaveController： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 控制器重命名
	 */
	public void doUpdateControllerName(String realbaseurl,String secretkey,String token,String devicecode,String controllerNumber,String controllerName
			,LifeApiBack back){
		// Renames controller controllerNumber on a device at api/UpdateControllerName; the new
		// name is encoded with encodeParam. Only a 200 reply is parsed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"/api/UpdateControllerName";
		URL url = null;
		try {
			url = new URL(requestUrl+"?deviceCode="+devicecode+"&controllerNumber="+controllerNumber+"&controllerName="+encodeParam(controllerName));
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("UpdateControllerName： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doSelectDeviceCode： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 删除控制器
	 */
	public void doDeleteController(String realbaseurl,String secretkey,String token,String devicecode,String controllerNumber
			,LifeApiBack back){
		// Deletes controller controllerNumber from a device at api/DeleteController. Header
		// fallbacks match its neighbours; only a 200 reply is parsed.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"/api/DeleteController";
		URL url = null;
		try {
			url = new URL(requestUrl+"?deviceCode="+devicecode+"&controllerNumber="+controllerNumber);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("DeleteController： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doSelectDeviceCode： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 控制非空调
	 */
	public void doYunActionNotController(String realbaseurl,String secretkey,String token,String devicecode,String controllerNumber
			,String kfid,LifeApiBack back){
		// Sends a kfid value to controller controllerNumber at api/YunActionNotController, while
		// doYunActionController below carries a full state instead. Only a 200 reply is parsed and
		// delivered.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"/api/YunActionNotController";
		URL url = null;
		try {
			url = new URL(requestUrl+"?deviceCode="+devicecode+"&controllerNumber="+controllerNumber+"&kfid="+kfid);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("YunActionController： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doSelectDeviceCode： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 控制空调
	 */
	public void doYunActionController(String realbaseurl,String secretkey,String token,String devicecode,String controllerNumber
			,String powerState,String modelType,String windSpeed,String temp,LifeApiBack back){
		// Sends a complete controller state (power, mode, wind speed and temperature) in one
		// request at api/YunActionController. Only a 200 reply is parsed and delivered.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"/api/YunActionController";
		URL url = null;
		try {
			// Each value is a String appended as given, so numbers such as the temperature must
			// already be formatted by the caller; a null becomes the text null.
			url = new URL(requestUrl+"?deviceCode="+devicecode+"&controllerNumber="+controllerNumber+"&powerState="+powerState
					+"&modelType="+modelType+"&windSpeed="+windSpeed+"&temp="+temp);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("YunActionController： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doSelectDeviceCode： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 查询控制器状态
	 */
	public void doSelectControllerState(String realbaseurl,String secretkey,String token,String devicecode,String controllerNumber,LifeApiBack back){
		// Reads a controller's state at api/SelectControllerState. Only a 200 reply is parsed;
		// other statuses become an IOException describing the response.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;


		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"/api/SelectControllerState";

		URL url = null;
		try {
			url = new URL(requestUrl+"?deviceCode="+devicecode+"&controllerNumber="+controllerNumber);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;
			if(response.code() == 200) {
				String data = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(data, HashMap.class);
				if (back != null)
					back.responseString(data, backMap);
				System.out.println("SelectControllerState： " + data);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doSelectDeviceCode： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}

	/**
	 * 将输入流直接转换为String
	 */
	public static String inputStream2String(InputStream input) throws IOException {
		//每次读取使用2048长度的byte[]作为缓冲区
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Bytes are copied in chunks of up to 2048; the output buffer grows as needed, so body
		// size is limited only by memory.
		byte[] buffer = new byte[2048];
		// read returns up to buffer.length bytes, or -1 at the end; writing just length bytes
		// keeps stale buffer contents out. Example: a 5000-byte body might arrive as 2048, 2048
		// and 904.
		for (int length = 0; (length = input.read(buffer)) != -1; ) {
			outputStream.write(buffer, 0, length);
		}
		// The input is closed here, so callers must not read from it again.
		input.close();
		outputStream.close();
		// toString() decodes with the platform default charset, which on Android is UTF-8.
		return outputStream.toString();
	}

	/**
	 * A typed value for a query string, with spaces as %20.
	 */
	private static String encodeParam(String value) throws IOException {
		// URLEncoder.encode uses form encoding, turning each space into a plus sign; replace then
		// swaps each plus for %20. A literal plus in the input was already encoded as %2B, so it
		// survives. Example: a+b c becomes a%2Bb+c, then a%2Bb%20c. A null value throws
		// NullPointerException.
		return java.net.URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

	/*
     * 利用java原生的摘要实现MD5加密，输出大写十六进制
     */
	public static String MD5(String password) {
		// Lookup table from a 4-bit value to its uppercase hex digit, which makes the output
		// uppercase.
		char[] charArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		// getBytes() without an argument uses the platform default charset, so the digest of
		// non-ASCII passwords depends on that charset.
		try {
			// 1,指定摘要算法
			String algorithm = "MD5";
			// 2,获取摘要对象
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
			// 3,获取明文字节数组
			byte[] plainTextBytes = password.getBytes();
			// 4,执行摘要方法
			byte[] digest = messageDigest.digest(plainTextBytes);
			// 5,循环, 转化成十六进制数
			char[] chars = new char[digest.length * 2];
			int index = 0;
			for (byte b : digest) {
				// b & 255 turns a signed byte into 0 to 255; without it a negative byte would give
				// a negative index. Example: byte -1 gives 255, whose halves 15 and 15 both map to
				// F, producing FF.
				int i = b & 255;
				// i >>> 4 picks the high four bits and i & 15 the low four, so 0x3A writes 3 and
				// then A.
				chars[index++] = charArray[i >>> 4];
				chars[index++] = charArray[i & 15];

			}
			// MD5 yields 16 bytes, so the result is always 32 characters.
			return new String(chars);
		} catch (Exception e) {
			// Any failure, including a NullPointerException from a null password, returns null
			// instead of throwing.
			return null;
		}
	}

	/**
	 * 语音播报
	 */
	public void doSpeechController(String realbaseurl,String secretkey,String token,String data,String gatewayid,String barGate
			,LifeApiBack back){
		// Sends data with gatewayid and barGate to server/LineVoice. Header fallbacks follow
		// apis.apksToken and DataUtils.token. Only a 200 reply is parsed; its body is held in
		// responseData because data is already the parameter name.
		String requestUrl = null;
		if (realbaseurl == null)
			if (myBaseURL == null) {
				realbaseurl = this.baseURL;
			} else {
				realbaseurl = this.myBaseURL;
			}

		if (secretkey == null)
			secretkey = apis.apksToken;

		if (token == null)
			token = "";
		else
			token = DataUtils.token;

		requestUrl=realbaseurl+"/server/LineVoice";
		URL url = null;
		try {
			// All three values are appended unencoded, so text in data enters the URL exactly as
			// given.
			url = new URL(requestUrl+"?data="+data+"&gatewayid="+gatewayid+"&barGate="+barGate);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).method("GET", null)
					.header("secretKey",secretkey)
					.header("Content-type", "application/json")
					.header("token",token)
					.build();
			Call call = client.newCall(request);
			Response response = call.execute();

			HashMap<String,Object> backMap = null;
			// Exactly 200 is required; any other status becomes an IOException carrying OkHttp's
			// response description.
			if(response.code() == 200) {
				String responseData = response.body().string();
				if (gson != null)
					backMap = gson.fromJson(responseData, HashMap.class);
				if (back != null)
					back.responseString(responseData, backMap);
				System.out.println("YunActionController： " + responseData);
			}else{
				if(back != null)
					back.responseException(new IOException(response.toString()));
			}

		} catch (MalformedURLException e) {
			if (back != null)
				back.responseException(e);

		}catch (ConnectException e){
			System.out.println("doSelectDeviceCode： "+" ConnectException \n"+e.toString());
			if(back != null)
				back.responseException(e);
		}  catch (IOException e) {
			if(back != null)
				back.responseException(e);
		}
	}
}
