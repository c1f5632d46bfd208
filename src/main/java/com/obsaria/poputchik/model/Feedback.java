/*
 * Adds free text to a Like, so it is a feedback entry that carries a message and reports isLike as
 * false. Its creation, copying and author handling all come from Like.
 */
package com.obsaria.poputchik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Feedback extends Like {

    public static final String TEXT = "text";
    @JsonProperty(TEXT)
    private String mText = "";

    /**
     * For JSON
     */
    public Feedback() {
    }

    /**
     * Passes the author to Like, which reads author.getId(), so author must not be null.
     */
    public Feedback(int id, int userId, long createdAt, User author, String text) {
        super(id, userId, createdAt, author);
        this.mText = text;
    }

    public Feedback(Feedback from) {
        super(from);
        this.mText = from.mText;
    }

    @Override
    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    @Override
    public boolean isLike() {
        return false;
    }
}
