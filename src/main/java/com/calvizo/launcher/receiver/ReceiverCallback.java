package com.calvizo.launcher.receiver;

/**
 * Told by a receiver that the host should close; the host decides whether it may.
 */
public interface ReceiverCallback {

	void finishIfAllowed();
}
