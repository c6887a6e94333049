/*
 * Holds a book's id, name and author; only the name and author can be read.
 */
package com.sytanix.changsha.bean;

public class BookInfo {
    private String BookId, BookName, Author;

    public String getBookName() { return BookName; }
    public String getAuthor() { return Author; }
}
