/*
 * A billing error's code, message and description, rendered as JSON by toString.
 */
package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyBillingTransactionError extends NXClassInfo {
    public int code;
    public String message;
    public String description;
}
