/*
 * Holds an id string and a content string, referenced by IndexInfo.
 */
package com.calderio.cqts.beans;

public class Message {
   public String id;
   public String content;
}
