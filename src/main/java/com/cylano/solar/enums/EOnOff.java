/*
 * Two-state switch; PageFragment hides the station id when the setting is off.
 */
package com.cylano.solar.enums;

public enum EOnOff {
	off, on
}
