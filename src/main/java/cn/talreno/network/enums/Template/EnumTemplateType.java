package cn.talreno.network.enums.Template;

/**
 * 模版类型; value() is sent as "type" (1 企业, 2 法人, 3 个人, as the SDK's seal types).
 */
public enum EnumTemplateType {
    org(1), legal(2), person(3);

    private int mValue;

    EnumTemplateType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
