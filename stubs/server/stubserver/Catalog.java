/*
 * Part of the stand-in store server: the apps it knows, read from catalog.json beside it.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class Catalog {

	/** One app of the store. */
	public static class App {
		public String productNo;
		public String packageName;
		public String appName;
		public int versionCode;
		public String versionName;
		public int price;
		public String category;
		public String categoryName;
		public String developer;
		public boolean naverApp;
		public boolean game;
		public float starScore;
	}

	public final List<App> apps = new ArrayList<App>();

	static Catalog load() throws IOException {
		InputStream in = Catalog.class.getResourceAsStream("catalog.json");
		try {
			List<App> read = StubStoreServer.MAPPER.readValue(in, new TypeReference<List<App>>() {
			});
			Catalog catalog = new Catalog();
			catalog.apps.addAll(read);
			return catalog;
		} finally {
			in.close();
		}
	}

	public App byProductNo(String productNo) {
		for (App app : apps) {
			if (app.productNo.equals(productNo)) {
				return app;
			}
		}
		return null;
	}

	public App byPackage(String packageName) {
		for (App app : apps) {
			if (app.packageName.equals(packageName)) {
				return app;
			}
		}
		return null;
	}

	/** The bytes of the app's APK: a zip that names the package and version. */
	public byte[] apk(App app) throws IOException {
		return apk(app.packageName, app.versionCode);
	}

	/** An APK of the package and version: a zip whose manifest names them. */
	static byte[] apk(String packageName, int versionCode) throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
		java.util.zip.ZipEntry manifest = new java.util.zip.ZipEntry("META-INF/MANIFEST.MF");
		// A fixed time keeps every build of one app's archive the same bytes.
		manifest.setTime(0);
		zip.putNextEntry(manifest);
		zip.write(("Manifest-Version: 1.0\nPackage: " + packageName + "\nVersion-Code: " + versionCode + "\n")
				.getBytes(StubStoreServer.UTF8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	static Map<String, Object> summary(App app) {
		Map<String, Object> map = new java.util.LinkedHashMap<String, Object>();
		map.put("productNo", app.productNo);
		map.put("appId", app.productNo);
		map.put("packageName", app.packageName);
		map.put("appName", app.appName);
		map.put("versionCode", app.versionCode);
		map.put("versionName", app.versionName);
		map.put("price", app.price);
		map.put("categoryCode", app.category);
		map.put("categoryName", app.categoryName);
		map.put("developerName", app.developer);
		map.put("starScore", app.starScore);
		return map;
	}
}
