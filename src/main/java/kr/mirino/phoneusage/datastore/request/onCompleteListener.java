/*
 * The defaults chain, so an implementer can override any level. onSuccess casts its result to
 * String before calling onResult.
 */
package kr.mirino.phoneusage.datastore.request;

/**
 * Result of an HttpAction. Callers implement either onSuccess/onFailed or only onResult: by
 * default a success hands the body to onResult and a failure hands null.
 */
public interface onCompleteListener {

	default void onSuccess(Object result) {
		onResult((String) result);
	}

	default void onFailed() {
		onResult(null);
	}

	default void onResult(String result) {
	}
}
