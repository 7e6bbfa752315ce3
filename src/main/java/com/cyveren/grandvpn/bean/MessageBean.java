/*
 * Holds one message's title and content in Chinese and English plus its creation time, all as
 * strings, and carries it between components through a Parcel. writeToParcel writes the five
 * fields in a fixed order, the Parcel constructor reads them back in that same order, and CREATOR
 * is what Android calls to rebuild single instances and arrays.
 */
package com.cyveren.grandvpn.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cloud message in both languages, passed to the message screen as a Parcelable.
 */
public class MessageBean implements Parcelable {

    private String title_zh;//中文标题
    private String title_en;//英文标题
    private String content_zh;//中文内容
    private String content_en;//英文内容
    /**
     * Kept as a plain string; nothing in this class parses it as a date.
     */
    private String create_at;//创建时间

    public String getTitle_zh() {
        return title_zh;
    }

    public void setTitle_zh(String title_zh) {
        this.title_zh = title_zh;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getContent_zh() {
        return content_zh;
    }

    public void setContent_zh(String content_zh) {
        this.content_zh = content_zh;
    }

    public String getContent_en() {
        return content_en;
    }

    public void setContent_en(String content_en) {
        this.content_en = content_en;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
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
        // Null strings survive the round trip, since Parcel's writeString and readString carry
        // null.
        dest.writeString(this.title_zh);
        dest.writeString(this.title_en);
        dest.writeString(this.content_zh);
        dest.writeString(this.content_en);
        dest.writeString(this.create_at);
    }

    /**
     * Needed to build an empty bean and fill it through the setters, since declaring the Parcel
     * constructor removes the implicit no-argument one.
     */
    public MessageBean() {
    }

    protected MessageBean(Parcel in) {
        this.title_zh = in.readString();
        this.title_en = in.readString();
        this.content_zh = in.readString();
        this.content_en = in.readString();
        this.create_at = in.readString();
    }

    /**
     * Android finds this public static field by its exact name when unparceling, so the name and
     * type must stay as they are.
     */
    public static final Parcelable.Creator<MessageBean> CREATOR = new Parcelable.Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel source) {
            return new MessageBean(source);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };
}
