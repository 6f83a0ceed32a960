package com.seltavel.vestsign.base.bean;

import java.util.Date;

/**
 * 결과 확인용 데이터
 */
public class UCPIDResult {
    /**
     * 여성
     */
    public static final int GENDER_WOMAN = 0;
    /**
     * 남성
     */
    public static final int GENDER_MAN = 1;
    /**
     * 내국인
     */
    public static final int NATIONAL_LOCAL = 0;
    /**
     * 외국인
     */
    public static final int NATIONAL_FOREIGNER = 1;

    /** 검증결과 값 */
    private int verifyResultCode = 0;
    /** 검증결과 메시지 */
    private String verifyResultMessage = null;
    /** 응답전문 버전 */
    private int version = 0;
    /** 난수값 */
    private String ucpidNonce = null;
    /** CP 요청번호 */
    private String cpRequestNumber = null;
    /** 인증서 DN */
    private String certDn = null;
    /** CP 코드 */
    private String cpCode = null;

    /** CI (연계정보) */
    private String ci = null;
    /** DI (중복가입확인정보) */
    private String di = null;
    /** 성명 */
    private String realName = null;

    /** 성별 (0:여성  1:남성) */
    private int gender = -1;
    /** 내/외국인 (0:내국인 1:외국인) */
    private int nationalInfo = -1;
    /** 생년월일 */
    private Date birthDate = null;

    /**
     * @return the verifyResultCode
     */
    public int getVerifyResultCode() {
        // Reads 0 until set, with no separate marker for unset.
        return verifyResultCode;
    }

    /**
     * @param verifyResultCode
     *            the verifyResultCode to set
     */
    public void setVerifyResultCode(int verifyResultCode) {
        // Stored as given, with no range check.
        this.verifyResultCode = verifyResultCode;
    }

    /**
     * @return the verifyResultMessage
     */
    public String getVerifyResultMessage() {
        // Every String field here is null until set.
        return verifyResultMessage;
    }

    /**
     * @param verifyResultMessage
     *            the verifyResultMessage to set
     */
    public void setVerifyResultMessage(String verifyResultMessage) {
        this.verifyResultMessage = verifyResultMessage;
    }

    /**
     * @return the version
     */
    public int getVersion() {
        // Reads 0 until set, like verifyResultCode.
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * @return the ucpidNonce
     */
    public String getUcpidNonce() {
        return ucpidNonce;
    }

    /**
     * @param ucpidNonce
     *            the ucpidNonce to set
     */
    public void setUcpidNonce(String ucpidNonce) {
        // Stored without any format check. Passing null returns the field to its unset state.
        this.ucpidNonce = ucpidNonce;
    }

    /**
     * @return the cpRequestNumber
     */
    public String getCpRequestNumber() {
        return cpRequestNumber;
    }

    /**
     * @param cpRequestNumber
     *            the cpRequestNumber to set
     */
    public void setCpRequestNumber(String cpRequestNumber) {
        this.cpRequestNumber = cpRequestNumber;
    }

    /**
     * 인증서 DN
     * 
     * @return the certDn
     */
    public String getCertDn() {
        return certDn;
    }

    /**
     * @param certDn
     *            the certDn to set
     */
    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    /**
     * CP 코드
     * 
     * @return the cpCode
     */
    public String getCpCode() {
        return cpCode;
    }

    /**
     * @param cpCode
     *            the cpCode to set
     */
    public void setCpCode(String cpCode) {
        this.cpCode = cpCode;
    }

    /**
     * CI값
     * 
     * @return the ci
     */
    public String getCi() {
        return ci;
    }

    /**
     * @param ci
     *            the ci to set
     */
    public void setCi(String ci) {
        this.ci = ci;
    }

    /**
     * DI값
     * 
     * @return the di
     */
    public String getDi() {
        return di;
    }

    /**
     * @param di
     *            the di to set
     */
    public void setDi(String di) {
        this.di = di;
    }

    /** 성명 @return the realName */
    public String getRealName() {
        return realName;
    }

    /**
     * @param realName
     *            the realName to set
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * @return the gender
     */
    public int getGender() {
        // Reads -1 until set, which matches neither GENDER_WOMAN nor GENDER_MAN, so treat it as
        // unknown.
        return gender;
    }

    /**
     * @param gender
     *            the gender to set
     */
    public void setGender(int gender) {
        // Any int is stored, and nothing checks it against GENDER_WOMAN or GENDER_MAN.
        this.gender = gender;
    }

    /**
     * @return the nationalInfo
     */
    public int getNationalInfo() {
        // Reads -1 until set, matching neither NATIONAL_LOCAL nor NATIONAL_FOREIGNER.
        return nationalInfo;
    }

    /**
     * @param nationalInfo
     *            the nationalInfo to set
     */
    public void setNationalInfo(int nationalInfo) {
        // Any int is stored, with no check against the NATIONAL_ constants.
        this.nationalInfo = nationalInfo;
    }

    /**
     * @return the birthDate
     */
    public Date getBirthDate() {
        // Returns the stored Date itself, which is null until set. Date is mutable, so changes
        // made by the caller show up here.
        return birthDate;
    }

    /**
     * @param birthDate
     *            the birthDate to set
     */
    public void setBirthDate(Date birthDate) {
        // Keeps the caller's Date reference rather than a copy.
        this.birthDate = birthDate;
    }

}
