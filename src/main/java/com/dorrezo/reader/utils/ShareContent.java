package com.dorrezo.reader.utils;

/** What a share sends: a card with title, text, link and picture, and the book it is about. */
public class ShareContent {
    public String bookId;
    public String title;
    /** The short text of a WeChat card; for a book card, its cover address. */
    public String summary;
    /** The longer text of a QQ card. */
    public String description;
    /** The page the card opens; an invite code is appended to it once known. */
    public String url;
    public String imageUrl;
    public String inviteCode;
}
