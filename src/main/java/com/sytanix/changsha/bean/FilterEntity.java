/*
 * An empty type with no fields or methods.
 */
package com.sytanix.changsha.bean;

public class FilterEntity {
}
