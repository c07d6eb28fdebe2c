package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.utils.SLSpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on this machine (not a test): starts the cloud stand-in and two bulb stand-ins
 * (bound to a demo user, demo@example.com / demo1234, one in a scene, one free), points the app at
 * them through the app's own settings, launches the app from its launcher activity under
 * Robolectric and walks the first-use path and the log-in as a person would. For each screen that opens it prints the screen's
 * visible text and writes a PNG of it under target/screens/. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private int mScreenCount;

	@Test
	public void start() throws Exception {
		// A phone always has an id; Robolectric's has none.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5f2a9c0e7b41d386");
		CloudStandIn cloud = new CloudStandIn();
		cloud.start();
		SLSpUtils sp = SLSpUtils.getInstance();
		sp.putString("UCENTER_BASE_IP", cloud.getBaseIp());
		sp.putString("UCENTER_PORT", String.valueOf(cloud.getPort()));
		sp.putString("C02_BASE_IP", cloud.getBaseIp());
		sp.putString("C02_PORT", String.valueOf(cloud.getPort()));
		// The bulb's own address during set-up, here a bulb stand-in's.
		sp.putString("DEVICE_CONFIG_IP", "127.0.0.2");
		SLWebUrl.getInstance().resetBaseUrlBefore();
		int userId = cloud.addUser("demo@example.com", "demo1234", "Demo");
		cloud.addScene("demo@example.com", "Living", "AA:00:00:00:00:02;");
		BulbStandIn[] bulbs = {new BulbStandIn("127.0.0.2", "AA:00:00:00:00:02", "Lamp1"),
				new BulbStandIn("127.0.0.3", "AA:00:00:00:00:03", "Lamp2")};
		for (BulbStandIn bulb : bulbs) {
			bulb.start();
			ShadowSLUpnp.register(bulb);
			cloud.addDevice(bulb.getMacAddress(), bulb.getName());
			cloud.bindDevice(bulb.getMacAddress(), userId);
		}
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity splash = open(launch);
			idle(2000);
			show(splash);
			splash.findViewById(R.id.btn_goto_login).performClick();
			Activity country = openNext();
			idle(1000);
			show(country);
			country.findViewById(R.id.titleBar_txtRight).performClick();
			Activity login = openNext();
			show(login);
			((EditText) login.findViewById(R.id.et_activityLoginEditEmail)).setText("demo@example.com");
			((EditText) login.findViewById(R.id.et_activityLoginEditPasswrod)).setText("demo1234");
			login.findViewById(R.id.btn_activityLoginBtLogin).performClick();
			for (int i = 0; i < 100 && !login.isFinishing(); i++) {
				Thread.sleep(50);
				idle(0);
			}
			Activity main = openNext();
			idle(3000);
			show(main);
		} finally {
			for (BulbStandIn bulb : bulbs) {
				ShadowSLUpnp.unregister(bulb);
				bulb.stop();
			}
			cloud.stop();
		}
	}

	private Activity openNext() throws ClassNotFoundException {
		idle(0);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			throw new IllegalStateException("the app opened no screen");
		}
		return open(intent);
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the screen's visible text and writes a PNG of it. */
	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		String name = String.format("%02d-%s", ++mScreenCount, activity.getClass().getSimpleName());
		System.out.println("== screen " + name + ":" + text);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collectText(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), text);
			}
		}
	}
}
