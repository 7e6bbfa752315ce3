/*
 * Describes one server point: a database id, a display name, an identifier, the connection
 * settings (method, port, ip, password) and three flags, each with a getter and a setter.
 * Parceling writes the seven strings first and then the three booleans as ints. The Parcel
 * constructor reads them back in exactly that order, so a field added on one side must be added on
 * the other at the same position.
 */
package com.cyveren.grandvpn.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One server point, stored in the local point table and passed between screens as a Parcelable.
 */
public class PointBean implements Parcelable {

    private String _id;//数据库编号
    private String name;//名称
    private String identifier;//标识
    private String method;//加密方式
    /**
     * The port is held as text, so a caller that needs a number has to parse it and handle a value
     * that is not one.
     */
    private String port;//端口
    private String ip;//服务器地址
    private String password;//密码
    /**
     * The getter and setter for this flag are isDefault() and setDefault(), not isIsDefault(); the
     * same holds for isSystem.
     */
    private boolean isDefault;//是否默认节点
    private boolean isSystem;//是否官方节点
    private boolean editable;//是否用户可编辑

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeString(this.identifier);
        dest.writeString(this.method);
        dest.writeString(this.port);
        dest.writeString(this.ip);
        dest.writeString(this.password);
        // Booleans travel as ints, 1 for true and 0 for false; for example, a default, non-system,
        // editable point writes 1, 0, 1 after its strings.
        dest.writeInt(this.isDefault ? 1 : 0);
        dest.writeInt(this.isSystem ? 1 : 0);
        dest.writeInt(this.editable ? 1 : 0);
    }

    /**
     * Needed to build an empty point and fill it through the setters, since declaring the Parcel
     * constructor removes the implicit no-argument one.
     */
    public PointBean() {
    }

    protected PointBean(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
        this.identifier = in.readString();
        this.method = in.readString();
        this.port = in.readString();
        this.ip = in.readString();
        this.password = in.readString();
        // Only exactly 1 reads back as true; any other int, such as 2, reads as false.
        this.isDefault = in.readInt() == 1;
        this.isSystem = in.readInt() == 1;
        this.editable = in.readInt() == 1;
    }

    /**
     * Android finds this public static field by its exact name when unparceling, so the name and
     * type must stay as they are.
     */
    public static final Parcelable.Creator<PointBean> CREATOR = new Parcelable.Creator<PointBean>() {
        @Override
        public PointBean createFromParcel(Parcel source) {
            return new PointBean(source);
        }

        @Override
        public PointBean[] newArray(int size) {
            return new PointBean[size];
        }
    };
}
