package ch.garmevio.horoscope.core.data_structs;

import android.graphics.Bitmap;

/**general data of a zodiac sign such as its icon and name.*/
public class HoroscopeSign
{
	public int number;
	public String name;
	public Bitmap icon;
	public HoroscopeSign(){}
	/**
	 * This is a shallow copy: the icon Bitmap is shared with the original, not duplicated.
	 */
	public HoroscopeSign(final HoroscopeSign original)
	{
		number = original.number;
		name = original.name;
		icon = original.icon;
	}
}
