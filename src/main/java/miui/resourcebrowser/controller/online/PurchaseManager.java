/*
 * Runs a single product purchase from login through order creation, payment and payment
 * verification, reporting each stage to a PurchaseListener. purchase must be called on the main
 * thread; it asks LoginManager to log in. On success, a ProductBoughtTask checks ownership and
 * creates an order in the background, and its onPostExecute either reports success, reports a
 * failure code, or hands the order to PaymentManager. A successful payment runs
 * ProductPayVerifyTask before the final success notice. mCurrentPurchaseStep blocks a second
 * purchase until a success, a failure or cancelBeforePayment resets it to NONE, and the Context
 * must be an Activity.
 */
package miui.resourcebrowser.controller.online;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.voicerecognizer.xunfei.R;

import java.io.InputStream;

import miui.net.PaymentManager;
import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.LoginManager;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {
    public static enum ProductType {
        SINGLE, PACK, EXCHANGE_CODE
    };

    /**
     * Progress stages in the order they occur; NONE means no purchase is running.
     */
    public static enum PurchaseStep {
        NONE, GETTING_ORDER, WAITING_PAYMENT, VERIFYING_PAYMENT
    };

    /**
     * Failure codes raised by this class are negative: -1 empty id, -2 ownership check exception,
     * -3 no order, -4 abnormal account, -5 server alert, -6 mapped from payment error 14. Any
     * other payment error code is passed through unchanged.
     */
    public interface PurchaseListener {
        public void onPrePurchase();

        public void onPurchaseProgress(PurchaseStep purchaseStep, String tip);

        public void onPurchaseSuccessful(Bundle resultBundle);

        public void onPurchaseFailed(int errorCode, String errorMessage);
    }

    private Context mContext;
    private ResourceContext mResContext;

    private PurchaseStep mCurrentPurchaseStep = PurchaseStep.NONE;
    private PurchaseListener mListener;
    private ProductBoughtTask mProductBoughtTask;

    public PurchaseManager(Context context, ResourceContext resContext) {
        this.mContext = context;
        this.mResContext = resContext;
    }

    public void setPurchaseListener(PurchaseListener listener) {
        this.mListener = listener;
    }

    // will be called in main thread, non async.
    private void notifyPrePurchase() {
        if (mListener != null) {
            mListener.onPrePurchase();
        }
    }

    /**
     * Does nothing when idle or when no listener is set. Otherwise it passes the step together
     * with its localized tip text.
     */
    private void notifyPurchaseProgress() {
        if (mListener == null || mCurrentPurchaseStep == PurchaseStep.NONE)
            return;
        int strResId = 0;
        if (mCurrentPurchaseStep == PurchaseStep.GETTING_ORDER) {
            strResId = R.string.resource_purchase_getting_order;
        } else if (mCurrentPurchaseStep == PurchaseStep.WAITING_PAYMENT) {
            strResId = R.string.resource_purchase_waiting_payment;
        } else if (mCurrentPurchaseStep == PurchaseStep.VERIFYING_PAYMENT) {
            strResId = R.string.resource_purchase_verifying_payment;
        }
        mListener.onPurchaseProgress(mCurrentPurchaseStep, mContext.getString(strResId));
    }

    private void notifyPurchaseSuccessful(Bundle result) {
        cleanPurchaseState();
        if (mListener != null) {
            mListener.onPurchaseSuccessful(result);
        }
    }

    private void notifyPurchaseFailed(int errorCode, String errorMessage) {
        cleanPurchaseState();
        if (mListener != null) {
            mListener.onPurchaseFailed(errorCode, errorMessage);
        }
    }

    /**
     * Resetting to NONE is what lets purchase start again, so every finishing path goes through
     * here.
     */
    private void cleanPurchaseState() {
        mCurrentPurchaseStep = PurchaseStep.NONE;
        mProductBoughtTask = null;
    }

    /**
     * Only the order-fetching stage can be cancelled: the task is interrupted, state is reset and
     * true is returned. Once payment has started, or when idle, nothing changes and false is
     * returned.
     */
    public boolean cancelBeforePayment() {
        Log.i("Theme", "Send cancel purchasing before payment msg: " + mCurrentPurchaseStep);
        if (mCurrentPurchaseStep == PurchaseStep.GETTING_ORDER) {
            this.mProductBoughtTask.cancel(true);
            cleanPurchaseState();
            return true;
        }
        return false;
    }

    public void purchase(String productId) {
        purchase(productId, ProductType.SINGLE);
    }

    /**
     * A call made during another purchase is ignored without notifying the listener. An empty id
     * fails at once with -1. With no network, only a toast is shown and the purchase still
     * proceeds, so any failure surfaces later from the tasks.
     */
    public void purchase(String productId, ProductType productType) {
        Utils.ensureOnMainThread();

        // avoid purchasing a product when purchasing other product
        if (mCurrentPurchaseStep != PurchaseStep.NONE) {
            Log.i("Theme", "You can't call purchase() method when other purchase task is going.");
            return;
        }

        if (TextUtils.isEmpty(productId)) {
            Log.i("Theme", "Fail to buy resource because of empty product ID.");
            notifyPurchaseFailed(-1, null);
            return;
        }

        if (!NetworkHelper.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, R.string.online_no_network, Toast.LENGTH_LONG).show();
        }
        checkAccountAndPurchase(productId, productType);
    }

    /**
     * The bought-check task is created only after login succeeds. On login failure the step stays
     * NONE and the listener is not told; only a dialog or toast is shown.
     */
    private void checkAccountAndPurchase(final String productId, final ProductType productType) {
        LoginManager.LoginCallback callback = new LoginManager.LoginCallback() {
            @Override
            public void loginSuccess() {
                mProductBoughtTask = new ProductBoughtTask(productId, productType);
                mProductBoughtTask.execute();
            }

            @Override
            public void loginFail(LoginManager.LoginError loginError) {
                if (loginError == LoginManager.LoginError.ERROR_LOGIN_UNACTIVATED) {
                    ResourceHelper.showActivateAccountDialog((Activity) mContext);
                } else {
                    Toast.makeText(mContext, R.string.fail_to_add_account, Toast.LENGTH_SHORT).show();
                }
                Log.i("Theme", "fail to login");
            }
        };
        AppInnerContext.getInstance().getLoginManager().login((Activity) mContext, callback);
    }

    private enum ProductState {
        HAS_BOUGHT, NOT_BOUGHT, UNKOWN_USER, UNKOWN_EXCEPTION
    };

    // checkResourceBoughtState return values:
    // throw exception -> UNKOWN_EXCEPTION
    // boolean value is true -> HAS_BOUGHT, boolean value is false or null -> NOT_BOUGHT
    private ProductState checkProductState(String pId, boolean isPack) {
        // This runs on ProductBoughtTask's background thread. That is why the blocking token
        // refresh can happen here, before the server check, when no service token is held yet.
        ProductState ret = ProductState.NOT_BOUGHT;
        if (!AppInnerContext.getInstance().getLoginManager().hasGetServiceToken()) {
            AppInnerContext.getInstance().getLoginManager().syncUpdateServiceToken();
        }
        try {
            Boolean hasBought = OnlineService.checkResourceBoughtState(isPack, new String[] {pId}).get(pId);
            if (hasBought != null && hasBought) {
                ret = ProductState.HAS_BOUGHT;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = ProductState.UNKOWN_EXCEPTION;
        }
        return ret;
    }

    /**
     * Sends the order and the payment result string to the verify URL, then reports success on the
     * main thread.
     */
    private class ProductPayVerifyTask extends AsyncTask<String, Void, String> {
        private ProductType pType;
        private String pOrder;

        public ProductPayVerifyTask(ProductType type, String pOrder) {
            this.pType = type;
            this.pOrder = pOrder;
        }

        @Override
        protected void onPreExecute() {
            mCurrentPurchaseStep = PurchaseStep.VERIFYING_PAYMENT;
            notifyPurchaseProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            // Network or read failures are swallowed and leave text null, which onPostExecute then
            // fails to parse.
            String pResult = params[0];
            InputStream is = null;
            String text = null;
            try {
                RequestUrl url = OnlineService.getPaymentVerifyUrl(pOrder, pResult);
                is = NetworkHelper.getUrlInputStream(url);
                text = RequestUrlHelper.getContent(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the activity is finishing, the listener is not notified at all.
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            // verifyRet starts at 1 so a parse failure counts as unverified, while an apiCode of 0
            // means verified. Either way only the log differs, and notifyPurchaseSuccessful gets
            // the bundle. The bundle holds a code entry only for an exchange-code purchase whose
            // response carried one.
            int verifyRet = 1;
            Bundle resultBundle = new Bundle();
            try {
                JSONObject obj = new JSONObject(result);
                verifyRet = obj.getInt("apiCode");
                if (pType == ProductType.EXCHANGE_CODE) {
                    JSONObject data = (JSONObject) obj.get("apiData");
                    String exchangeCode = data.optString("code", null);
                    if (exchangeCode == null) {
                        Log.e("Theme", "Exchange code returned by server is null: " + data);
                    } else {
                        resultBundle.putString("code", exchangeCode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (verifyRet != 0) {
                Log.e("Theme", "Fail to verify payment result: " + result);
            } else {
                Log.i("Theme", "Success to verify payment result.");
            }

            notifyPurchaseSuccessful(resultBundle);
        }
    }

    /**
     * Checks whether the product is already owned, creates an order if not, and picks the next
     * step in onPostExecute. order holds the server's order data as JSON text for PaymentManager
     * and the verify task.
     */
    private class ProductBoughtTask extends AsyncTask<Void, Void, ProductState> {
        private String pId, order, user;
        private ProductType pType;
        private HttpStatusException httpStatusException;

        public ProductBoughtTask(String pId, ProductType pType) {
            this.pId = pId;
            this.pType = pType;
        }

        @Override
        protected void onPreExecute() {
            // onPrePurchase fires before the step becomes GETTING_ORDER, and the first progress
            // notice follows.
            notifyPrePurchase();
            mCurrentPurchaseStep = PurchaseStep.GETTING_ORDER;
            notifyPurchaseProgress();
        }

        @Override
        protected ProductState doInBackground(Void... params) {
            ProductState ret = ProductState.NOT_BOUGHT;

            // Exchange codes skip the ownership check and always request a new order. SINGLE and
            // PACK differ only in the isPack flag.
            if (pType == ProductType.EXCHANGE_CODE) {
                ret = ProductState.NOT_BOUGHT;
            } else {
                boolean isPack = (pType == ProductType.PACK ? true : false);
                ret = checkProductState(pId, isPack);
            }

            if (ret == ProductState.NOT_BOUGHT) {
                String error = "";

                try {
                    RequestUrl url = null;
                    user = AppInnerContext.getInstance().getLoginManager().getUser();
                    if (pType == ProductType.PACK) {
                        url = new OnlineService(mResContext).getCreatingPackOrderUrl(user, pId);
                    } else if (pType == ProductType.EXCHANGE_CODE) {
                        url = new OnlineService(mResContext).getCreatingOrderUrl(user, pId, true);
                    } else {
                        url = new OnlineService(mResContext).getCreatingOrderUrl(user, pId, false);
                    }

                    InputStream is = NetworkHelper.getUrlInputStream(url);
                    String tmp = RequestUrlHelper.getContent(is);
                    JSONObject jsObj = new JSONObject(tmp);
                    // Only errcode 200 yields an order; any other code leaves order null, which
                    // onPostExecute reports as -3. A zero orderFee skips payment entirely by
                    // marking the product as bought.
                    if (jsObj.getInt("errcode") == 200) {
                        JSONObject data = (JSONObject) jsObj.get("data");
                        // fee == 0, don't verify payment
                        if (data.getInt("orderFee") == 0) {
                            Log.i("Theme", "Auto purchasing because of free resource.");
                            ret = ProductState.HAS_BOUGHT;
                        } else {
                            order = data.toString();
                        }
                    }
                } catch (HttpStatusException e) {
                    // Kept so that onPostExecute can report a server alert as -5 ahead of the
                    // generic missing-order failure.
                    this.httpStatusException = e;
                    error = "HttpStatusException(" + e.getResponseCode() + ", " + e.getResponseReason() + ")";
                    e.printStackTrace();
                } catch (JSONException e) {
                    error = "JSONException";
                    e.printStackTrace();
                } catch (Exception e) {
                    error = "Exception";
                    e.printStackTrace();
                }
                if (ret == ProductState.NOT_BOUGHT) {
                    if (TextUtils.isEmpty(order)) {
                        Log.i("Theme", " Fail to getting order: " + error);
                    }
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ProductState result) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            // A result that arrives after the purchase was reset is dropped, so a stale task
            // cannot start payment.
            if (mCurrentPurchaseStep != PurchaseStep.GETTING_ORDER) {
                Log.i("Theme", "-- missing purchase step: " + mCurrentPurchaseStep + " vs "
                        + PurchaseStep.GETTING_ORDER);
                return;
            }

            // Used both by PaymentManager and directly below, so every outcome goes through one
            // place. A null extraData, as in the already-bought path, means success without
            // verification; otherwise the payment result string is verified first.
            PaymentManager.PaymentListener payListener = new PaymentManager.PaymentListener() {
                @Override
                public void onSuccess(String productId, Bundle extraData) {
                    if (extraData == null) {
                        notifyPurchaseSuccessful(null);
                    } else {
                        new ProductPayVerifyTask(pType, order).execute(extraData
                                .getString("payment_payment_result"));
                    }
                    Log.i("Theme", "PaymentListener: purchase success");
                }

                @Override
                public void onFailed(String productId, int error, String errorMessage, Bundle extraData) {
                    boolean eq = true;
                    // Error 7, a duplicated order, is reported as success, and 14 becomes -6.
                    if (error == 7) { // duplicated order
                        eq = true;
                    } else {
                        eq = false;
                    }
                    if (eq) {
                        notifyPurchaseSuccessful(null);
                    } else if (error == 14) {
                        notifyPurchaseFailed(-6, errorMessage);
                    } else {
                        notifyPurchaseFailed(error, errorMessage);
                    }
                    Log.i("Theme", "PaymentListener: purchase failed: code=" + error + " message="
                            + errorMessage);
                }
            };

            Log.i("Theme", "ProductBoughtTask return: " + result + " pId=" + pId + " user=" + user
                    + " type=" + pType);

            // Branches are checked in order: owned, then server alert, then missing order, then
            // payment. Example: a NOT_BOUGHT result with an HttpStatusException whose
            // isServerAlertErrorCode is true fails with -5 and the server reason, not with -3.
            if (result == ProductState.HAS_BOUGHT) {
                payListener.onSuccess(pId, null);
            } else if (httpStatusException != null && httpStatusException.isServerAlertErrorCode()) {
                payListener.onFailed(pId, -5, httpStatusException.getResponseReason(), null);
            } else if (result == ProductState.NOT_BOUGHT) {
                if (TextUtils.isEmpty(order)) {
                    payListener.onFailed(pId, -3, "fail to get purchasing order: " + pId, null);
                } else {
                    // WAITING_PAYMENT is set before handing off to payment, so cancelBeforePayment
                    // no longer applies from this point.
                    mCurrentPurchaseStep = PurchaseStep.WAITING_PAYMENT;
                    notifyPurchaseProgress();

                    // miui.net.PaymentManager
                    PaymentManager.get(mContext).payForOrder((Activity) mContext, null, order, null, payListener);
                }
            } else if (result == ProductState.UNKOWN_EXCEPTION) {
                payListener.onFailed(pId, -2, "checkProductState throw exception productId=" + pId, null);
            } else if (result == ProductState.UNKOWN_USER) {
                payListener.onFailed(pId, -4, "abnormal account", null);
            }
        }
    }
}
