/*
 * A message's id, title, content and date; only the title and date are read.
 */
package com.sytanix.changsha.bean;

public class MessageContentBean {
    private String MessageId, Title, Content, CreateDate;

    public String getTitle() { return Title; }
    public String getCreateDate() { return CreateDate; }
}
