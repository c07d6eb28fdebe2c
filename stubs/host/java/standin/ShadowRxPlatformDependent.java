// Host fix, not a stand-in: RxJava 1.1.10 finds the Android version through the system class
// loader, whose unshadowed android.os.Build cannot initialise on the JVM (RxJava issue 4697, fixed
// upstream after the last version that has the Observable.fromAsync the code calls).
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadow of rx.internal.util.PlatformDependent that hands it Robolectric's class loader, as the
 * upstream fix does with the default one, so RxJava reads the SDK level of the host.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowRxPlatformDependent {

	@Implementation
	protected static ClassLoader getSystemClassLoader() {
		return ShadowRxPlatformDependent.class.getClassLoader();
	}
}
