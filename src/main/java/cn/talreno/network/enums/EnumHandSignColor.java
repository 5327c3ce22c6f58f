package cn.talreno.network.enums;

/**
 * 手写笔迹颜色; value() is the colour code sent to the server (1 红, 2 蓝, 3 黑).
 */
public enum EnumHandSignColor {
    red(1), blue(2), black(3);

    private int mValue;

    EnumHandSignColor(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
