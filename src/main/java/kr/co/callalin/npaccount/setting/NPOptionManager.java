/*
 * Persists account options into the shared preference store and rebuilds them from it. setOptions
 * splits an NPOptions into two independent saves: the login type list as a JSON array, and the
 * three-state push agreement value. getOptions reads both back. All three methods lock on the
 * class object, so a read cannot run between the two saves.
 */
package kr.co.callalin.npaccount.setting;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.api.request.NXToyRequestType;

public class NPOptionManager {

    private static NPOptionManager instance;

    public static NPOptionManager getInstance(){
        if( instance == null) {
            synchronized (NPOptionManager.class) {
                instance = new NPOptionManager();
            }
        }

        return instance;
    }

    public void setOptions(NPOptions params){
        synchronized (NPOptionManager.class) {

            // A null argument changes nothing in storage; it is only logged.
            if(params == null) {
                NXLog.debug("setOptions param is null");
            }else {
                NXLog.debug("setOptions params:" + params);

                saveDefaultLoginTypes(params);
                saveSkipPushAgree(params);
            }
        }

    }

    public NPOptions getOptions(){
        synchronized (NPOptionManager.class) {
            NPCommonPrefCtl commonPrefCtl = NPCommonPrefCtl.getInstance();

            String membershipJsonStr = commonPrefCtl.getOptionUseMemberships();
            Type listType = new TypeToken<LinkedList<Integer>>(){}.getType();
            List<Integer> loginTypes = NXJsonUtil.fromObject(membershipJsonStr, listType);

            int skipPushAgreeInt = commonPrefCtl.getSkipPushAgree();
            NPOptions options = new NPOptions(loginTypes);
            // Only a stored 1 (Disabled) becomes true, and any other stored value becomes false,
            // which setSkipPushAgree turns into Enabled. The returned options are therefore never
            // NotInitialized, and passing them back to setOptions writes the push value.
            options.setSkipPushAgree(skipPushAgreeInt == NPOptions.PushAgreeOption.Disabled);

            return options;
        }
    }

    private void saveDefaultLoginTypes(NPOptions params){
        List<Integer> membershipList = params.getLoginTypeList();

        if(membershipList == null || membershipList.size() == 0) {
            NXLog.debug("memberships size is 0");
            return;
        }

        List<Integer> filteredMembershipList = new LinkedList<>();
        boolean saveValid = false;

        // a single 0 entry means the saved membership list should be reset
        if(membershipList.size() == 1 && membershipList.get(0) == 0 ) {
            saveValid = true;
            NXLog.debug("NPOption's membership should be reset");
        }

        for (int i = 0, length = membershipList.size() ; i < length; i++) {
            int membership  = membershipList.get(i);

            if(NXToyRequestType.isValidLoginType(membership)){
                filteredMembershipList.add(membership);
                saveValid = true;
            }
        }

        // Codes rejected by isValidLoginType are dropped. If none pass and the input was not the
        // single-0 reset, nothing is written and the previously saved list stays. For [0],
        // saveValid is already true, so the filtered list is stored; it is empty unless 0 passes
        // the check.
        if(saveValid) {
            NXLog.debug("valid membershipList:" + filteredMembershipList);
            NPCommonPrefCtl commonPrefCtl = NPCommonPrefCtl.getInstance();

            String membershipJsonStr = NXJsonUtil.toJsonString(filteredMembershipList);
            commonPrefCtl.setOptionUseMemberships(membershipJsonStr);
        }
    }

    private void saveSkipPushAgree(NPOptions params) {
        int skipPushAgree = params.getSkipPushAgree();

        // NotInitialized means no choice was made, so the stored value is left as it was.
        if(skipPushAgree == NPOptions.PushAgreeOption.NotInitialized) {
            return;
        }

        NPCommonPrefCtl commonPrefCtl = NPCommonPrefCtl.getInstance();
        commonPrefCtl.setSkipPushAgree(skipPushAgree);
    }
}
