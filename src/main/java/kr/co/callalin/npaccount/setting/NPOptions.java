/*
 * Carries the default login type list and a three-state push agreement flag. NPOptionsResult is a
 * plain field copy, used for toString and for rebuilding an instance with the raw flag through the
 * package constructor.
 */
package kr.co.callalin.npaccount.setting;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NPOptions {

    private List<Integer> defaultLoginTypeList;
    private int skipPushAgree;

    public NPOptions() {
        this(null);
    }

    public NPOptions(List<Integer> loginTypes) {
        defaultLoginTypeList = loginTypes;
        // Public construction starts the flag at NotInitialized, which NPOptionManager treats as
        // leaving the stored value alone.
        skipPushAgree = PushAgreeOption.NotInitialized;
    }

    /*package*/ NPOptions(List<Integer> loginTypes, int skipPushAgree) {
        defaultLoginTypeList = loginTypes;

        this.skipPushAgree = skipPushAgree;
    }

    public void setSkipPushAgree(boolean skip) {
        if(skip) {
            skipPushAgree = PushAgreeOption.Disabled;
        }else {
            skipPushAgree = PushAgreeOption.Enabled;
        }
    }

    public boolean isSkipPushAgree() {
        return skipPushAgree == PushAgreeOption.Disabled;
    }

    /*package*/ int getSkipPushAgree() {
        return skipPushAgree;
    }

    public void setLoginTypeList(List<Integer> loginTypes) {
        defaultLoginTypeList = loginTypes;
    }

    public List<Integer> getLoginTypeList() {
        return defaultLoginTypeList;
    }

    @Override
    public String toString() {
        return new NPOptionsResult(this).toString();
    }

    public static class NPOptionsResult extends NXClassInfo {
        public List<Integer> defaultLoginTypeList;
        public int skipPushAgree;

        public NPOptionsResult(NPOptions options) {
            // With null input the fields keep Java defaults, so skipPushAgree is 0 (Enabled),
            // unlike the no-argument constructor, which sets NotInitialized.
            if(options != null){
                defaultLoginTypeList = options.defaultLoginTypeList;
                skipPushAgree = options.skipPushAgree;
            }
        }

        public NPOptionsResult() {
            skipPushAgree = PushAgreeOption.NotInitialized;
            defaultLoginTypeList = null;
        }

        public NPOptions toNPOptions() {
            return new NPOptions(defaultLoginTypeList, skipPushAgree);
        }
    }

    /**
     * An enum with no constants, used only to group the int flag values; Disabled (1) is what
     * isSkipPushAgree reports as true.
     */
    public enum PushAgreeOption {
        ;

        public static final int Disabled = 1;
        public static final int Enabled = 0;
        public static final int NotInitialized = -1;
    }
}
