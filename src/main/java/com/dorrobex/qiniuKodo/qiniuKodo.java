/*
 * Uploads one local file to cloud storage through the Qiniu Android SDK. The upload's progress,
 * completion and error events are sent back to the calling page. The constructor builds a single
 * UploadManager, using automatic zone selection, which every putObject call shares. putObject
 * resolves the file path and copies packaged asset files to disk first. It then uses the caller's
 * token, or builds one locally by signing a put policy with HmacSHA1Encrypt and the module's
 * configured keys. The volatile isCancelled flag is what each upload's cancellation signal
 * reports.
 */
package com.dorrobex.qiniuKodo;

import com.dorrobex.lib.Util;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.UrlSafeBase64;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.InputStream;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class qiniuKodo extends UZModule {

	static String TAG="qiniuKodo";
	protected UploadManager uploadManager = null;
	private volatile boolean isCancelled = false;
	public qiniuKodo(UZWebView webView) {
		super(webView);
		Configuration config = new Configuration.Builder()
				.zone(AutoZone.autoZone)
				.build();
		uploadManager = new UploadManager(config);
	}

	public void jsmethod_putObject(final UZModuleContext moduleContext){

		String objectKey=moduleContext.optString("objectKey");
		String filePath=moduleContext.optString("filePath");

		String realUrl = UZUtility.makeRealPath(filePath, getWidgetInfo());
		// Files inside the app's assets are not ordinary files on disk, so they are copied to a
		// cache file and uploaded from there. If the copy throws, realUrl keeps the asset URL.
		if(realUrl.startsWith("file:///android_asset/")){
            try {
                InputStream is =UZUtility.guessInputStream(realUrl);
                // A random UUID gives every copy a distinct name, so concurrent uploads do not
                // overwrite each other's cache file.
                String newFile=UZUtility.getExternalCacheDir()+ UUID.randomUUID().toString()+".cache";

                Util.WriteFileByInputStream(newFile,is);

                realUrl=newFile;

            }catch (Exception e){
                e.printStackTrace();
            }
		}

		String token="";
		// A token supplied by the caller takes precedence; otherwise one is built from the "ak",
		// "sk" and "bucket" feature values.
		if (!moduleContext.isNull("token")){
			token=moduleContext.optString("token");
		}else {
			String ak=getFeatureValue("qiniuKodo","ak");
			String sk=getFeatureValue("qiniuKodo","sk");
			String bucket=getFeatureValue("qiniuKodo","bucket");

			try {

				JSONObject _json = new JSONObject();
				// Deadline is in Unix seconds, one hour ahead.
				long _deadline = System.currentTimeMillis() / 1000 + 3600;
				_json.put("deadline", _deadline);
				// Scope holds only the bucket name; the object name comes from the objectKey
				// passed to put below.
				_json.put("scope", bucket);
				String _encodePutPolicy = UrlSafeBase64.encodeToString(_json.toString().getBytes());
				// The signature is computed over the Base64-encoded policy string, not the raw
				// JSON, and that same encoded string becomes the token's last part.
				byte[] _sign = HmacSHA1Encrypt(_encodePutPolicy, sk);
				String _encodedSign = UrlSafeBase64.encodeToString(_sign);
				token=ak + ":" + _encodedSign + ":" + _encodePutPolicy;


			} catch (Exception e) {
				// If any step throws, token keeps its initial empty value, because it is assigned
				// only after every step succeeds.
				e.printStackTrace();
			}
		}



		uploadManager.put(realUrl, objectKey, token,
				new UpCompletionHandler() {
					public void complete(String key, ResponseInfo info, JSONObject res) {

						// Failures are also delivered through success rather than an error
						// callback, so the page tells outcomes apart by the "eventType" field.
						if (info.isOK()){
							JSONObject ret = new JSONObject();
							try {
								ret.put("eventType", "onComplete");
								ret.put("key", key);
								ret.put("status",info.statusCode);
								ret.put("requestID", info.reqId);

							} catch (JSONException e) {
								e.printStackTrace();

							}
							moduleContext.success(ret, true);
						}else {
							JSONObject ret = new JSONObject();
							try {
								ret.put("eventType", "onError");
								ret.put("msg", info.error);

							} catch (JSONException e) {
								e.printStackTrace();

							}
							moduleContext.success(ret, true);
						}

					}
				}, new UploadOptions(null, null, false,
						new UpProgressHandler() {
							public void progress(String key, double percent) {

								JSONObject ret = new JSONObject();
								try {
									ret.put("eventType", "onProgress");
									// The SDK reports percent as a fraction, which is scaled and
									// rounded to a whole number. For example, 0.456 becomes 45.6
									// and rounds to 46.
									ret.put("percent", Math.round(percent*100));

								} catch (JSONException e) {
									e.printStackTrace();

								}
								moduleContext.success(ret, false);
							}
						}, new UpCancellationSignal() {
					@Override
					public boolean isCancelled() {
						// Returns the shared module flag, so one value answers the cancellation
						// check for every upload started by this instance.
						return isCancelled;
					}
				}));


	}



	/**
	 * Computes a raw HMAC-SHA1 digest, always 20 bytes, of the text using the key. Both strings
	 * are converted to bytes with the platform default charset. The caller Base64-encodes the
	 * result.
	 */
	public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) throws Exception {
		byte[] data = encryptKey.getBytes();

		//根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
		SecretKey secretKey = new SecretKeySpec(data, "HmacSHA1");

		//生成一个指定 Mac 算法 的 Mac 对象
		Mac mac = Mac.getInstance("HmacSHA1");

		//用给定密钥初始化 Mac 对象
		mac.init(secretKey);

		byte[] text = encryptText.getBytes();
		//完成 Mac 操作
		return mac.doFinal(text);
	}




}
