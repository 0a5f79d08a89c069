package kr.co.callalin.toy.api.request;

import java.util.Arrays;
import java.util.List;

public class NXToyRequestType {
    // the login codes NPLoginUIUtil names, 0 and -1 left out
    private static final List<Integer> LOGIN_TYPES = Arrays.asList(1, 3, 4, 5, 7, 8, 101, 102, 103, 104, 106, 9001, 9002, 9998, 9999);

    public static boolean isValidLoginType(int loginType) {
        return LOGIN_TYPES.contains(loginType);
    }
}
