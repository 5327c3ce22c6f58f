/*
 * Holds one constant, hmacSha256, the only algorithm choice offered.
 */
package cn.talreno.network.enums.Sign;

/**
 * 签名算法
 */
public enum EnumAlgorithm {
    hmacSha256
}
