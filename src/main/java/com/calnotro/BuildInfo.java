package com.calnotro;

public class BuildInfo {
    /**
     * Return true when this is an engineering build and false if it is a release build
     * @return true if engineering version
     */
    public static boolean isEngineeringVersion() {
        boolean isEng = false;
        if ("AvlitePro".toLowerCase().contains("engineering")) {
            isEng = true;
        }
        return isEng;
    }
}
