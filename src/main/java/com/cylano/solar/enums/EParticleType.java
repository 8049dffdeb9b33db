/*
 * Particle kinds, with NONE as the value for no particles.
 */
package com.cylano.solar.enums;

public enum EParticleType {

	RAIN, THUNDER, SNOW, NONE

}
