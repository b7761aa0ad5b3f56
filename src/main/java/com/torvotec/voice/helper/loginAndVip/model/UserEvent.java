/*
 * Empty class with no fields or methods, so an instance carries nothing but its type.
 */
package com.torvotec.voice.helper.loginAndVip.model;

public class UserEvent {

}
