/*
 * Holds one billing transaction: its progress state, product and stamp identifiers, a service
 * payload and an error object, each given a non-null default. The State enum ties each stage to a
 * numeric code, which Gson uses through the serialized names and getStateFromValue uses for plain
 * integers.
 */
package kr.co.callalin.toy.api.result.model;

import com.google.gson.annotations.SerializedName;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyBillingTransaction extends NXClassInfo {

    /**
     * Codes rise in declaration order from 0 to 99 with gaps, and Canceled and Failed hold the two
     * highest codes.
     */
    public enum State {

        /**
         * Gson writes and reads this constant as the string "0" instead of its name, and each
         * serialized name equals the constructor value.
         */
        @SerializedName("0")
        Initialized(0),

        @SerializedName("2")
        PromotionInitialized(2),

        @SerializedName("5")
        VendorChecked(5),

        @SerializedName("10")
        Issued(10),

        @SerializedName("15")
        VendorPurchased(15),

        @SerializedName("17")
        PromotionPurchased(17),

        @SerializedName("20")
        Purchased(20),

        @SerializedName("30")
        Consumed(30),

        @SerializedName("35")
        PaymentCompleted(35),

        @SerializedName("40")
        Verified(40),

        @SerializedName("50")
        Finished(50),

        @SerializedName("93")
        Canceled(93),

        @SerializedName("99")
        Failed(99);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Reverse lookup of the codes above; any other number, such as 1 or 100, yields null
         * instead of throwing.
         */
        public static State getStateFromValue(int value) {
            switch (value) {
                case 0:
                    return Initialized;
                case 2:
                    return PromotionInitialized;
                case 5:
                    return VendorChecked;
                case 10:
                    return Issued;
                case 15:
                    return VendorPurchased;
                case 17:
                    return PromotionPurchased;
                case 20:
                    return Purchased;
                case 30:
                    return Consumed;
                case 35:
                    return PaymentCompleted;
                case 40:
                    return Verified;
                case 50:
                    return Finished;
                case 93:
                    return Canceled;
                case 99:
                    return Failed;
            }

            return null;
        }
    }

    /**
     * A new transaction starts at code 0.
     */
    public State state = State.Initialized;
    public String productId = "";
    public String stampId = "";
    public String stampToken = "";
    /**
     * Defaults to the text of an empty JSON object, not an empty string.
     */
    public String servicePayload = "{}";
    /**
     * Each transaction gets its own error instance, so the error field is non-null by default.
     */
    public NXToyBillingTransactionError error = new NXToyBillingTransactionError();

}
