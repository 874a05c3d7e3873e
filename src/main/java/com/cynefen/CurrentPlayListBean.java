package com.cynefen;

import java.io.Serializable;

/** One entry of a play list: its title, stream link and picture URL. */
public class CurrentPlayListBean implements Serializable {
    private final String title;
    private final String link;
    private final String image;

    public CurrentPlayListBean(String title, String link, String image) {
        this.title = title;
        this.link = link;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }
}
