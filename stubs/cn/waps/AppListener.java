// Stand-in for the cn.waps ad SDK, which can't be had here: only what the app calls.
package cn.waps;

public interface AppListener {
	void onOffersClose();
}
