/*
 * Holds one constant, package1, so the sign mode has one choice.
 */
package cn.talreno.network.enums.Sign;

/**
 * 签名模式
 */
public enum EnumSignModel {
    package1
}
