/*
 * Maps a weather condition text and an icon name to a particle type and intensity; when nothing
 * matches, the result is NONE with intensity 0.
 */
package com.cylano.solar.holders;

import com.cylano.solar.enums.EParticleType;

import java.io.Serializable;

public class ParticleData implements Serializable {

	private static final long serialVersionUID = 2264132284625501167L;
	
	public EParticleType particleType = EParticleType.NONE;
	
	public float intensity = 0.0f;
	
	public ParticleData(String condition, String icon){
		
		String lowerCondition = condition.toLowerCase();
		
		// Checks run in the order rain, thunder, snow, so "Thunderstorms and Rain" gives RAIN;
		// thunder and snow are skipped when the text says "chance" unless the icon matches. Both
		// arguments must be non-null.
		if (lowerCondition.contains("rain") || icon.equals("rain")){
			particleType = EParticleType.RAIN;
			intensity = getIntensity(lowerCondition);
			
		}else if ((lowerCondition.contains("thunder")  && !lowerCondition.contains("chance")) || icon.equals("tstorms")){
			particleType = EParticleType.THUNDER;
			intensity = getIntensity(lowerCondition);
		}else if ((lowerCondition.contains("snow") && !lowerCondition.contains("chance")) || icon.equals("snow")){
			particleType = EParticleType.SNOW;
			intensity = getIntensity(lowerCondition);
		}
	}
	
	
	private float getIntensity(String condition){
		// Snow is tested first, so "Chance of Snow" with the snow icon gives 1.0, while "Chance of
		// Rain" gives 0.1 and "Light Rain" 0.5.
		if (condition.contains("snow")){
			return 1.0f;
		}else if (condition.contains("chance")){
			return 0.1f;
		}else if (condition.contains("light")){
			return 0.5f;
		}else{
			return 1.0f;
		}
	}

}
