/*
 * Temperature scale read from Settings and passed to forecast getHigh and getLow.
 */
package com.cylano.solar.enums;

public enum ETempType {
	C, F
}
