/*
 * Holds one app version record (display name, package file name, version code, update notes in two
 * languages and an int server-update flag) and makes it Parcelable so Android components can pass
 * it between each other. writeToParcel and the Parcel constructor form a pair: fields go out and
 * come back in one fixed order.
 */
package com.cyveren.grandvpn.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionBean implements Parcelable {

    private String name;//版本名称
    private String file;//服务器软件包名称
    private String des_zh;//中文版本更新日志
    private int code;//版本号
    private String des_en;//英文版本更新日志
    private int isUpdateServer;//是否更新服务器

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDes_zh() {
        return des_zh;
    }

    public void setDes_zh(String des_zh) {
        this.des_zh = des_zh;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDes_en() {
        return des_en;
    }

    public void setDes_en(String des_en) {
        this.des_en = des_en;
    }

    public int getIsUpdateServer() {
        return isUpdateServer;
    }

    public void setIsUpdateServer(int isUpdateServer) {
        this.isUpdateServer = isUpdateServer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (string, string, string, int, string, int) must match the read
        // order in VersionBean(Parcel) exactly. Parcel data carries no field names, so reordering
        // or adding a field on only one side shifts every later value.
        dest.writeString(this.name);
        dest.writeString(this.file);
        dest.writeString(this.des_zh);
        dest.writeInt(this.code);
        dest.writeString(this.des_en);
        dest.writeInt(this.isUpdateServer);
    }

    public VersionBean() {
    }

    protected VersionBean(Parcel in) {
        this.name = in.readString();
        this.file = in.readString();
        this.des_zh = in.readString();
        this.code = in.readInt();
        this.des_en = in.readString();
        this.isUpdateServer = in.readInt();
    }

    /**
     * The platform uses this to rebuild instances from a Parcel; newArray only allocates an array
     * of nulls.
     */
    public static final Parcelable.Creator<VersionBean> CREATOR = new Parcelable.Creator<VersionBean>() {
        @Override
        public VersionBean createFromParcel(Parcel source) {
            return new VersionBean(source);
        }

        @Override
        public VersionBean[] newArray(int size) {
            return new VersionBean[size];
        }
    };
}
