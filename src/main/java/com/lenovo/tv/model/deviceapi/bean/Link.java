/*
 * Plain Serializable holder for three strings, platform, sid and domain, set only through its
 * setters because it declares no constructor and so has just the default one.
 */
package com.lenovo.tv.model.deviceapi.bean;

import java.io.Serializable;

public class Link implements Serializable {
    private String platform;
    private String sid;
    private String domain;

    @Override
    public String toString() {
        // Prints every field, and a null field appears as the word null inside the quotes.
        return "Link{" +
                "platform='" + platform + '\'' +
                ", sid='" + sid + '\'' +
                ", domain='" + domain + '\'' +
                '}';
    }

    public String getDomain() {
        return domain;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSid() {
        return sid;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
