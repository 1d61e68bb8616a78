/*
 * Immutable Serializable value holding one news item's title, link, description, date and header
 * image reference, so it can travel in a Bundle or Intent extra.
 */
package com.zalmeno.ablecore.NewsLoader;

import java.io.Serializable;
import java.util.Date;

public class News implements Serializable {

    private final String title, link, description, headerImage;
    /**
     * The Date is stored and returned as the same object, so a caller changing it changes this
     * item.
     */
    private final Date date;

    public News(String title, String link, String description, Date date, String headerImage) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.date = date;
        this.headerImage = headerImage;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }

    public String getHeaderImage() {
        return headerImage;
    }
}
