package com.calderio.cqts.view;

/**
 * Has no members.
 */
public class NewBookView {

}
