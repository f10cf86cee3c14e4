/*
 * Part of the stand-in store server: the endpoints of the settings screen and of the push messages
 * (the banner images that image pushes show).
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import stubserver.StubStoreServer.Reply;

class SettingEndpoints {

	/** The event banner of an app, which image pushes show. */
	static String bannerPath(Catalog.App app) {
		return "/push/banner/" + app.productNo + ".png";
	}

	static void register(final StubStoreServer server) {
		// PushDialogActivity (IMAGE shape) downloads the payload's imageUrl into its image folder
		for (final Catalog.App app : server.catalog.apps) {
			server.on(bannerPath(app), request -> new Reply(200, "image/png", banner(app.packageName)));
		}
	}

	/** A 320x160 banner in a colour taken from the package name. */
	static byte[] banner(String name) throws Exception {
		BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(name.hashCode() & 0xffffff).getRGB();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
