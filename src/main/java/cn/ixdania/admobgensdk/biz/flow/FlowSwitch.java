package cn.ixdania.admobgensdk.biz.flow;

// 类说明：流量上报开关, set from the ad backend's configuration ("flow")
public final class FlowSwitch {
    private static volatile boolean enabled;

    private FlowSwitch() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
