/*
 * Tags the kind of entity an EmailEntity holds; its only constant marks a mail.
 */
package com.veltanex.utils.mail.entity;

public enum EntityType {
	TYPE_EMAIL;
}
