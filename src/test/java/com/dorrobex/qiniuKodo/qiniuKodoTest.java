/*
 * Runs the qiniuKodo module's putObject against a local Python server that checks key pair AK/SK.
 * startServer launches it, publishes the module's feature values as system properties and writes
 * one file that serves both as a plain path and as a widget asset. Each put sets the secret key
 * and calls the module with a 20 s wait. assertUploaded then checks the event sequence and the
 * bytes saved under target/kodo/bucket.
 */
package com.dorrobex.qiniuKodo;

import static org.junit.Assert.*;

import com.dorrobex.ModuleHost;
import com.qiniu.android.utils.UrlSafeBase64;
import com.uzmap.pkg.uzcore.UZWebView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Uploads through Qiniu's SDK to stubs/kodo_server.py, started here with ak AK and sk SK. */
@RunWith(RobolectricTestRunner.class)
public class qiniuKodoTest {

	private static final byte[] BYTES = "bytes to keep".getBytes();
	private static Process server;
	private static String file;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ProcessBuilder("python3", "stubs/kodo_server.py", "AK", "SK").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// read blocks until the server writes its first byte, so no upload starts before it
		// listens.
		server.getInputStream().read(); // it prints once it listens
		System.setProperty("qiniuKodo.ak", "AK");
		System.setProperty("qiniuKodo.bucket", "bucket");
		Path assets = Files.createTempDirectory("assets"); // widget/asset.txt is also the plain file
		file = Files.write(Files.createDirectory(assets.resolve("widget")).resolve("asset.txt"), BYTES).toString();
		System.setProperty("uz.assets", assets.toString());
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	private static List<JSONObject> put(String sk, String key, String path, String token) throws Exception {
		// System properties are global and the wrong-key test changes this one, so every put sets
		// it again.
		System.setProperty("qiniuKodo.sk", sk);
		String json = new JSONObject().put("objectKey", key).put("filePath", path).putOpt("token", token).toString();
		return ModuleHost.call(new qiniuKodo(new UZWebView(RuntimeEnvironment.getApplication())), "putObject", json, 20000).results;
	}

	/** Progress up to 100 percent, then onComplete, and the server holds the bytes. */
	private static void assertUploaded(List<JSONObject> results, String key) throws Exception {
		// Taking the last result off the list leaves only progress events for the loop; an empty
		// result list throws here.
		JSONObject last = results.remove(results.size() - 1);
		assertEquals("onComplete " + key + " 200", last.getString("eventType") + " " + last.getString("key") + " " + last.get("status"));
		assertFalse(last.getString("requestID").isEmpty());
		for (JSONObject progress : results) {
			assertEquals("onProgress", progress.getString("eventType"));
		}
		// The expected value is a Long, so the module must report percent as a long; an Integer
		// 100 would not be equal.
		assertEquals(100L, results.get(results.size() - 1).get("percent"));
		assertArrayEquals(BYTES, Files.readAllBytes(Paths.get("target/kodo/bucket", key)));
	}

	@Test
	public void uploadsFileAndWidgetAsset() throws Exception {
		assertUploaded(put("SK", "file.txt", file, null), "file.txt");
		assertUploaded(put("SK", "asset.txt", "widget://asset.txt", null), "asset.txt");
	}

	@Test
	public void wrongSkFailsAndCallerTokenWins() throws Exception {
		// With the wrong secret, the module's own signature is refused, so onError comes last and
		// no file is written.
		List<JSONObject> results = put("wrong", "refused.txt", file, null);
		assertEquals("onError", results.get(results.size() - 1).getString("eventType"));
		assertFalse(Files.exists(Paths.get("target/kodo/bucket/refused.txt")));

		// The token is the url-safe Base64 of a policy scoped to bucket:token.txt with a deadline
		// 60 s ahead, signed by HMAC-SHA1 under SK and prefixed with AK.
		String policy = UrlSafeBase64.encodeToString(new JSONObject().put("scope", "bucket:token.txt")
				.put("deadline", System.currentTimeMillis() / 1000 + 60).toString());
		String token = "AK:" + UrlSafeBase64.encodeToString(qiniuKodo.HmacSHA1Encrypt(policy, "SK")) + ":" + policy;
		// The sk is still wrong here, so success shows that a token passed by the caller is used
		// instead of one the module signs itself.
		assertUploaded(put("wrong", "token.txt", file, token), "token.txt");
	}
}
