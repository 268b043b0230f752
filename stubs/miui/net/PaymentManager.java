package miui.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the platform's private billing service miui.net.PaymentManager. There is no
 * billing here: every order is answered unpaid.
 */
public class PaymentManager {
	public interface PaymentListener {
		void onSuccess(String productId, Bundle extraData);

		void onFailed(String productId, int error, String errorMessage, Bundle extraData);
	}

	public static final int ERROR_CODE_SERVICE_UNAVAILABLE = 1;

	private PaymentManager() {
	}

	public static PaymentManager get(Context context) {
		return new PaymentManager();
	}

	/** Always answers that the order was not paid. */
	public void payForOrder(Activity activity, String productId, String order, Bundle extra, PaymentListener listener) {
		// The listener is called back at once, before payForOrder returns. The platform service
		// answers only after its payment flow has run.
		listener.onFailed(productId, ERROR_CODE_SERVICE_UNAVAILABLE, "payment service not available", extra);
	}
}
