/*
 * Holds one comment entry with its text, counters, author Member and image data, as plain fields
 * with accessors.
 */
package com.pelvalin.store.model;

import java.util.ArrayList;

public class Command {
    int comment_id;
    String content;
    String created_at;
    /**
     * zan_num is an int count; the class never changes it except through setZan_num.
     */
    int zan_num;
    String updated_at;
    Member member;
    /**
     * images is a list of Command objects of this same type, so each image entry is read through
     * getImage on an element; the elements can in turn hold their own images lists.
     */
    ArrayList<Command> images;
    String image;

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getZan_num() {
        return zan_num;
    }

    public void setZan_num(int zan_num) {
        this.zan_num = zan_num;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public ArrayList<Command> getImages() {
        return images;
    }

    public void setImages(ArrayList<Command> images) {
        this.images = images;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
