/*
 * Mutable holder of seven string fields that describe one eID check: holder identity, the eID's
 * issuer and serial details, and the signing input and signature. Each field has one getter and
 * one setter, with no validation or conversion. Nothing here fills the bean, so every field stays
 * null until its setter is called. The two signature fields carry Base64 text rather than raw
 * bytes.
 */
package com.garlator.dyrz.bean;

/**
 * 描述： eID认证信息
 */
public class EidInfoBean {

    private String userName;//姓名
    private String idNo;//身份证号
    private String eidIssuer;//eID签发者
    private String eidSn;//eID序列号
    private String eidIssuerSn;//签发者序列号
    private String dataToSign;//待签名数据(Base64)
    private String eidSign;//eID签名(Base64)

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getEidIssuer() {
        return eidIssuer;
    }

    public void setEidIssuer(String eidIssuer) {
        this.eidIssuer = eidIssuer;
    }

    public String getEidSn() {
        return eidSn;
    }

    public void setEidSn(String eidSn) {
        this.eidSn = eidSn;
    }

    public String getEidIssuerSn() {
        return eidIssuerSn;
    }

    public void setEidIssuerSn(String eidIssuerSn) {
        this.eidIssuerSn = eidIssuerSn;
    }

    public String getDataToSign() {
        return dataToSign;
    }

    public void setDataToSign(String dataToSign) {
        this.dataToSign = dataToSign;
    }

    public String getEidSign() {
        return eidSign;
    }

    public void setEidSign(String eidSign) {
        this.eidSign = eidSign;
    }
}
