package com.galnetia.pulseflex.ui;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of a controller that serves several screens at once. Each screen (a Ui) attaches under its
 * own key and gets its callbacks, built for it by the subclass, at once. The controller keeps only
 * soft references to the screens.
 *
 * @param <U> the screens' interface
 * @param <UC> the callbacks the screens call
 */
public abstract class SLBaseUiController<U extends SLBaseUiController.Ui<UC>, UC> {

	/**
	 * A screen served by the controller.
	 */
	public interface Ui<UC> {
		void setCallbacks(UC callbacks);
	}

	/**
	 * Concurrent, because native callbacks walk it on their own threads while screens attach and
	 * detach on the main thread.
	 */
	private final Map<String, SoftReference<U>> mUis = new ConcurrentHashMap<String, SoftReference<U>>();

	private boolean mInited;

	public void init() {
		mInited = true;
		onInited();
	}

	public boolean isInited() {
		return mInited;
	}

	public void suspend() {
		mInited = false;
		onSuspended();
	}

	/**
	 * Called by init; subclasses register their listeners here.
	 */
	protected void onInited() {
	}

	/**
	 * Called by suspend; subclasses unregister here.
	 */
	protected void onSuspended() {
	}

	/**
	 * Called after a screen has attached and received its callbacks.
	 */
	protected void onUiAttached(U ui) {
	}

	protected abstract UC createUiCallbacks(SoftReference<U> ui);

	/**
	 * Stores the screen under the key, replacing any screen attached under it before, hands it
	 * its callbacks at once, then calls onUiAttached.
	 */
	public void attachUi(String key, U ui) {
		SoftReference<U> uiReference = new SoftReference<U>(ui);
		mUis.put(key, uiReference);
		ui.setCallbacks(createUiCallbacks(uiReference));
		onUiAttached(ui);
	}

	public void detachUi(String key) {
		mUis.remove(key);
	}

	public Map<String, SoftReference<U>> getUis() {
		return mUis;
	}
}
