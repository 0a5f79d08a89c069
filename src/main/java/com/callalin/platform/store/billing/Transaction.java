/*
 * Holds the state of one purchase as it moves through issuing, vendor purchase, consumption and
 * completion. It also carries the purchase's identifiers, JSON metadata, service payload, raw
 * purchase data and error. Every state change goes through setState, which appends the state's
 * numeric value to a history list, so the transaction keeps a trace of each state it has been in.
 * Package-private setters keep most changes inside the billing package, while all getters and a
 * few setters are public.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

import java.util.ArrayList;

import org.json.JSONObject;

public class Transaction {

    /**
     * Null meta and service payload are replaced by empty JSON objects, so getMetaString,
     * getServicePayloadString and toString can read them without null checks. No setter replaces
     * them afterwards, so they stay non-null. The final setState call records the initial state as
     * the first history entry.
     */
    Transaction(State state, String productId, String stampId, String stampToken, String userId, JSONObject meta, JSONObject servicePayload, String purchaseData, Error error) {
        this.state = state;
        this.productId = productId;
        this.stampId = stampId;
        this.stampToken = stampToken;
        this.userId = userId;
        this.meta = meta;

        if (this.meta == null) {
            this.meta = new JSONObject();
        }

        this.servicePayload = servicePayload;
        if (this.servicePayload == null) {
            this.servicePayload = new JSONObject();
        }

        this.purchaseData = purchaseData;
        this.error = error;
        this.payload = null;
        this.product = null;

        this.setState(state);
    }

    public State getState() {
        return state;
    }

    /**
     * The history list is created on first use and then only grows. A transaction built as
     * VendorPurchased and later set to Consumed reports [15, 30] from getStateTransitionInfo.
     * Passing null fails at getValue.
     */
    void setState(State state) {
        this.state = state;

        if (stateTransitions == null) {
            this.stateTransitions = new ArrayList<>();
        }

        this.stateTransitions.add(state.getValue());
    }

    public String getStateTransitionInfo() {
        return this.stateTransitions.toString();
    }

    public String getProductId() {
        return productId;
    }

    void setProductId(String productId) {
        this.productId = productId;
    }

    public String getStampId() {
        return stampId;
    }

    void setStampId(String stampId) {
        this.stampId = stampId;
    }

    public String getStampToken() {
        return stampToken;
    }

    void setStampToken(String stampToken) {
        this.stampToken = stampToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getMetaString() {
        return this.meta.toString();
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getPurchaseData() {
        return this.purchaseData;
    }

    public String getServicePayloadString() {
        return this.servicePayload.toString();
    }

    public JSONObject getServicePayload() {
        return this.servicePayload;
    }

    public SkuDetails getProduct() {
        return product;
    }

    public void setProduct(SkuDetails product) {
        this.product = product;
    }

    public Error getError() {
        return error;
    }

    void setError(Error error) {
        this.error = error;
    }

    /**
     * Copies the code, message and description of the server error into a new Error.
     */
    void setError(StampApiError stampApiError) {
        this.error = Error.createError(stampApiError.getCode() , stampApiError.getMessage(), stampApiError.getDescription());
    }

    void setParseError() {
        this.error = Error.createError(Constants.ErrorCode.InternalParseError);
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return this.payload;
    }

    @Override
    public String toString() {
        // Purchase data and product details are left out of this text.
        String ret = "{"
                + "state:" + state + ", "
                + "productId:" + productId + ", "
                + "stampId:" + stampId + ", "
                + "stampToken:" + stampToken + ", "
                + "meta:" + meta + ", "
                + "servicePayload:" + servicePayload + ", "
                + "userId:" + userId + ", "
                + "payload:" + payload + ", "
                + "error:" + error + ", "
                + "stateTransitionInfo:" + stateTransitions + "}";

        return ret;
    }

    /**
     * The numeric values are spaced apart rather than consecutive and rise in declaration order.
     * They are what the transition history records.
     */
    public enum State {
        Initialized(0),

        PromotionInitialized(2),
        VendorChecked(5),

        Issued(10),

        VendorPurchased(15),

        PromotionPurchased(17),
        Purchased(20),

        VendorPreConsumed(29),
        Consumed(30),
        VendorPostConsumed(31),

        PaymentCompleted(35),

        Verified(40),
        Finished(50),
        Canceled(93),
        Failed(99),

        ;

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * The constructor calls setState with its own argument, so this initial value is always
     * overwritten.
     */
    private State state = Transaction.State.Initialized;

    private String productId;
    private String stampId;
    private String stampToken;
    private JSONObject meta;
    private JSONObject servicePayload;

    private String userId;
    private String payload;
    private Error error;
    private String purchaseData;
    private SkuDetails product;

    private ArrayList<Integer> stateTransitions;
}
