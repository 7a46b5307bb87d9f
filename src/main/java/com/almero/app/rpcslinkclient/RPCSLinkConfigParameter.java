/*
 * Carries a set of configuration values, all as plain strings except one string array, and lets
 * them pass through an Android Parcel. writeToParcel and readFromParcel handle the fields in one
 * fixed sequence, from OnOff to Timer_K, and the Parcel constructor used by CREATOR depends on
 * both sides keeping that sequence identical. Adding, removing or reordering a field on one side
 * only shifts every later value into the wrong field. The getters and setters store and return
 * references with no validation or parsing, so timers and retry intervals remain text.
 */
package com.almero.app.rpcslinkclient;

import android.os.Parcel;
import android.os.Parcelable;

public class RPCSLinkConfigParameter implements Parcelable {
    /**
     * The framework finds CREATOR by this exact name to rebuild instances; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<RPCSLinkConfigParameter> CREATOR = new Parcelable.Creator<RPCSLinkConfigParameter>() {
        @Override
        public RPCSLinkConfigParameter createFromParcel(Parcel source) {
            return new RPCSLinkConfigParameter(source);
        }

        @Override
        public RPCSLinkConfigParameter[] newArray(int size) {
            // Returns an array of nulls of the requested length, for example an empty array for
            // size 0.
            return new RPCSLinkConfigParameter[size];
        }
    };
    /**
     * Every field is null after the no-argument constructor, and writeString and readString carry
     * null through, so unset fields arrive as null on the other side.
     */
    private String AuthType;
    private String CSCF_Address;
    private String CSCF_Address_Type;
    private String Home_network_domain_name;
    private String OnOff;
    private String Private_User_Identity;
    private String Public_User_Identity;
    /**
     * The only array field, written with writeStringArray, which records the length before the
     * elements, so arrays of any size and a null array all round-trip.
     */
    private String[] RTP_Port;
    private String Realm;
    private String RegRetry_Interval_1;
    private String RegRetry_Interval_2;
    private String RegRetry_Interval_3;
    private String SBC_Address;
    private String SBC_Address_Type;
    private String SBC_TLS_Address;
    private String SBC_TLS_Address_Type;
    private String Timer_A;
    private String Timer_B;
    private String Timer_C;
    private String Timer_D;
    private String Timer_E;
    private String Timer_F;
    private String Timer_G;
    private String Timer_H;
    private String Timer_I;
    private String Timer_J;
    private String Timer_K;
    private String Timer_T1;
    private String Timer_T2;
    private String Timer_T4;
    private String UserName;
    private String UserPwd;
    private String Validity;
    private String Version;

    /**
     * Leaves all fields null; callers fill the wanted ones through the setters before writing the
     * object to a Parcel.
     */
    public RPCSLinkConfigParameter() {
    }

    /**
     * Reads from the parcel's current position, so the parcel must already point at the start of
     * this object's data, as it does when CREATOR is invoked.
     */
    public RPCSLinkConfigParameter(Parcel source) {
        readFromParcel(source);
    }

    public String getOnOff() {
        return this.OnOff;
    }

    public void setOnOff(String value) {
        this.OnOff = value;
    }

    public String getVersion() {
        return this.Version;
    }

    public void setVersion(String value) {
        this.Version = value;
    }

    public String getValidity() {
        return this.Validity;
    }

    public void setValidity(String value) {
        this.Validity = value;
    }

    /**
     * Returns the stored array itself, so element changes made by a caller show up here and in the
     * next writeToParcel.
     */
    public String[] getRTP_Port() {
        return this.RTP_Port;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later edits to that array change
     * this object too.
     */
    public void setRTP_Port(String[] value) {
        this.RTP_Port = value;
    }

    public String getCSCF_Address() {
        return this.CSCF_Address;
    }

    public void setCSCF_Address(String value) {
        this.CSCF_Address = value;
    }

    public String getCSCF_Address_Type() {
        return this.CSCF_Address_Type;
    }

    public void setCSCF_Address_Type(String value) {
        this.CSCF_Address_Type = value;
    }

    public String getSBC_Address() {
        return this.SBC_Address;
    }

    public void setSBC_Address(String value) {
        this.SBC_Address = value;
    }

    public String getSBC_Address_Type() {
        return this.SBC_Address_Type;
    }

    public void setSBC_Address_Type(String value) {
        this.SBC_Address_Type = value;
    }

    public String getSBC_TLS_Address() {
        return this.SBC_TLS_Address;
    }

    public void setSBC_TLS_Address(String value) {
        this.SBC_TLS_Address = value;
    }

    public String getSBC_TLS_Address_Type() {
        return this.SBC_TLS_Address_Type;
    }

    public void setSBC_TLS_Address_Type(String value) {
        this.SBC_TLS_Address_Type = value;
    }

    public String getPrivate_User_Identity() {
        return this.Private_User_Identity;
    }

    public void setPrivate_User_Identity(String value) {
        this.Private_User_Identity = value;
    }

    public String getPublic_User_Identity() {
        return this.Public_User_Identity;
    }

    public void setPublic_User_Identity(String value) {
        this.Public_User_Identity = value;
    }

    public String getHome_network_domain_name() {
        return this.Home_network_domain_name;
    }

    public void setHome_network_domain_name(String value) {
        this.Home_network_domain_name = value;
    }

    public String getAuthType() {
        return this.AuthType;
    }

    public void setAuthType(String value) {
        this.AuthType = value;
    }

    public String getRealm() {
        return this.Realm;
    }

    public void setRealm(String value) {
        this.Realm = value;
    }

    public String getUserName() {
        return this.UserName;
    }

    public void setUserName(String value) {
        this.UserName = value;
    }

    /**
     * The password is kept as an ordinary string field and written to the parcel as entry 17 of
     * 34, between UserName and RegRetry_Interval_1.
     */
    public String getUserPwd() {
        return this.UserPwd;
    }

    public void setUserPwd(String value) {
        this.UserPwd = value;
    }

    public String getRegRetry_Interval_1() {
        return this.RegRetry_Interval_1;
    }

    public void setRegRetry_Interval_1(String value) {
        this.RegRetry_Interval_1 = value;
    }

    public String getRegRetry_Interval_2() {
        return this.RegRetry_Interval_2;
    }

    public void setRegRetry_Interval_2(String value) {
        this.RegRetry_Interval_2 = value;
    }

    public String getRegRetry_Interval_3() {
        return this.RegRetry_Interval_3;
    }

    public void setRegRetry_Interval_3(String value) {
        this.RegRetry_Interval_3 = value;
    }

    /**
     * Like the other timers this is stored exactly as given; this class does no numeric
     * conversion, so any string, including a non-numeric one, is accepted and passed on.
     */
    public String getTimer_T1() {
        return this.Timer_T1;
    }

    public void setTimer_T1(String value) {
        this.Timer_T1 = value;
    }

    public String getTimer_T2() {
        return this.Timer_T2;
    }

    public void setTimer_T2(String value) {
        this.Timer_T2 = value;
    }

    public String getTimer_T4() {
        return this.Timer_T4;
    }

    public void setTimer_T4(String value) {
        this.Timer_T4 = value;
    }

    public String getTimer_A() {
        return this.Timer_A;
    }

    public void setTimer_A(String value) {
        this.Timer_A = value;
    }

    public String getTimer_B() {
        return this.Timer_B;
    }

    public void setTimer_B(String value) {
        this.Timer_B = value;
    }

    public String getTimer_C() {
        return this.Timer_C;
    }

    public void setTimer_C(String value) {
        this.Timer_C = value;
    }

    public String getTimer_D() {
        return this.Timer_D;
    }

    public void setTimer_D(String value) {
        this.Timer_D = value;
    }

    public String getTimer_E() {
        return this.Timer_E;
    }

    public void setTimer_E(String value) {
        this.Timer_E = value;
    }

    public String getTimer_F() {
        return this.Timer_F;
    }

    public void setTimer_F(String value) {
        this.Timer_F = value;
    }

    public String getTimer_G() {
        return this.Timer_G;
    }

    public void setTimer_G(String value) {
        this.Timer_G = value;
    }

    public String getTimer_H() {
        return this.Timer_H;
    }

    public void setTimer_H(String value) {
        this.Timer_H = value;
    }

    public String getTimer_I() {
        return this.Timer_I;
    }

    public void setTimer_I(String value) {
        this.Timer_I = value;
    }

    public String getTimer_J() {
        return this.Timer_J;
    }

    public void setTimer_J(String value) {
        this.Timer_J = value;
    }

    public String getTimer_K() {
        return this.Timer_K;
    }

    public void setTimer_K(String value) {
        this.Timer_K = value;
    }

    /**
     * Returns 0 because no field holds a file descriptor, the only content flag this value
     * reports.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The flag argument is ignored. The 34 entries go out in a fixed sequence with RTP_Port fourth
     * and the timers last (T1, T2, T4, then A through K), and readFromParcel must mirror it.
     */
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(this.OnOff);
        dest.writeString(this.Version);
        dest.writeString(this.Validity);
        dest.writeStringArray(this.RTP_Port);
        dest.writeString(this.CSCF_Address);
        dest.writeString(this.CSCF_Address_Type);
        dest.writeString(this.SBC_Address);
        dest.writeString(this.SBC_Address_Type);
        dest.writeString(this.SBC_TLS_Address);
        dest.writeString(this.SBC_TLS_Address_Type);
        dest.writeString(this.Private_User_Identity);
        dest.writeString(this.Public_User_Identity);
        dest.writeString(this.Home_network_domain_name);
        dest.writeString(this.AuthType);
        dest.writeString(this.Realm);
        dest.writeString(this.UserName);
        dest.writeString(this.UserPwd);
        dest.writeString(this.RegRetry_Interval_1);
        dest.writeString(this.RegRetry_Interval_2);
        dest.writeString(this.RegRetry_Interval_3);
        dest.writeString(this.Timer_T1);
        dest.writeString(this.Timer_T2);
        dest.writeString(this.Timer_T4);
        dest.writeString(this.Timer_A);
        dest.writeString(this.Timer_B);
        dest.writeString(this.Timer_C);
        dest.writeString(this.Timer_D);
        dest.writeString(this.Timer_E);
        dest.writeString(this.Timer_F);
        dest.writeString(this.Timer_G);
        dest.writeString(this.Timer_H);
        dest.writeString(this.Timer_I);
        dest.writeString(this.Timer_J);
        dest.writeString(this.Timer_K);
    }

    /**
     * Must read in exactly the sequence writeToParcel used; for example, swapping Timer_T1 and
     * Timer_T2 on one side only would place T2's value in Timer_T1. Every field is assigned, so
     * calling this on an existing object replaces all of its values, including those that are null
     * in the parcel.
     */
    public void readFromParcel(Parcel source) {
        this.OnOff = source.readString();
        this.Version = source.readString();
        this.Validity = source.readString();
        // readStringArray builds a new array from the recorded length, so the rebuilt object does
        // not share the writer's array.
        this.RTP_Port = source.readStringArray();
        this.CSCF_Address = source.readString();
        this.CSCF_Address_Type = source.readString();
        this.SBC_Address = source.readString();
        this.SBC_Address_Type = source.readString();
        this.SBC_TLS_Address = source.readString();
        this.SBC_TLS_Address_Type = source.readString();
        this.Private_User_Identity = source.readString();
        this.Public_User_Identity = source.readString();
        this.Home_network_domain_name = source.readString();
        this.AuthType = source.readString();
        this.Realm = source.readString();
        this.UserName = source.readString();
        this.UserPwd = source.readString();
        this.RegRetry_Interval_1 = source.readString();
        this.RegRetry_Interval_2 = source.readString();
        this.RegRetry_Interval_3 = source.readString();
        this.Timer_T1 = source.readString();
        this.Timer_T2 = source.readString();
        this.Timer_T4 = source.readString();
        this.Timer_A = source.readString();
        this.Timer_B = source.readString();
        this.Timer_C = source.readString();
        this.Timer_D = source.readString();
        this.Timer_E = source.readString();
        this.Timer_F = source.readString();
        this.Timer_G = source.readString();
        this.Timer_H = source.readString();
        this.Timer_I = source.readString();
        this.Timer_J = source.readString();
        // Timer_K is the last entry; whatever follows in the same parcel belongs to the next
        // object written.
        this.Timer_K = source.readString();
    }
}
