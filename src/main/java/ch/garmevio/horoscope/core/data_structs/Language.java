package ch.garmevio.horoscope.core.data_structs;

import android.content.Context;

import ch.garmevio.common.tools.Tools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Language
{
	public String code;
	public String flag;
	public String name;         //  non english name of the language, can be null for the special "default" language
	public String nameEnglish;  //english name of the language, can be null for the special "default" language

	/**Retrieves a list of all supported languages. */
	public static List<Language> listAll(Context ctx)
	{
		final String strLangFileRaw = "languages";
		List<Language> listLanguages/*result*/ = new ArrayList<Language>();
		try
		{
			InputStream fstrm = Tools.getFileFromResource(strLangFileRaw, "raw");
			byte[] fdata = new byte[fstrm.available()];
			fstrm.read(fdata);
			fstrm.close();
			String strContent = new String(fdata, "UTF-8");
			String[] arrLines = strContent.split("\n");

			{
				// The all-null default entry is always present and sorts first, even when the file
				// cannot be read.
				final Language defLang = new Language();//default 1st item null language added
				defLang.code = null;
				defLang.flag = null;
				defLang.name = null;
				defLang.nameEnglish = null;
				listLanguages.add(defLang);//default null language code is inserted
			}

			// Only lines with exactly four ';' fields (code;flag;name;English name) are kept. All
			// other lines are skipped.
			for (int nIline = 0; nIline < arrLines.length; ++nIline)
			{
				final String[] arrParts = arrLines[nIline].split(";");
				if (arrParts.length == 4)
				{
				  Language lang = new Language();
				  lang.code        = arrParts[0];
				  lang.flag        = arrParts[1];
				  lang.name        = arrParts[2];
				  lang.nameEnglish = arrParts[3];

				  listLanguages.add(lang);
				}
			}
		}
		catch (Exception e){}
		Collections.sort(listLanguages, new LanguageComparator());
		return listLanguages;
	}

	/**
	 * A null code sorts first. All other entries are ordered by English name.
	 */
	private static class LanguageComparator implements Comparator<Language>
	{
		public int compare(final Language object1, final Language object2)
		{
			int nResult = 0;
			if  (object1.code == null)
				nResult = -1;
			else if (object2.code == null)
				nResult = 1;
			else
				nResult = object1.nameEnglish.compareTo(object2.nameEnglish);
			return nResult;
		}
	}

	/**validates a language designation. If 'code' is null or not supported, the device language
	 * is returned in the lowercase form when supported, otherwise English.*/
	private static final String DEFAULT_LANGUAGE_ENGLISH = "en";
	/**
	 * This re-reads the language file on every call. Only a lowercase code that appears in the
	 * file is returned. Otherwise it falls back to the device locale, then to "en".
	 */
	public  static       String validateCode(final Context ctx, final String code)
	{
		String strResult = null;
		if  (code != null)
		{
			String strLowerCodeSane = code.toLowerCase();
			List<Language> listLangs = listAll(ctx);
			for (int nIlang = 0; nIlang < listLangs.size(); ++nIlang)
			{
				if  (strLowerCodeSane.equals(listLangs.get(nIlang).code))
				{
					strResult = strLowerCodeSane;
					break;
				}
			}
		}
		if  (strResult == null)
		{
			String strLang = Locale.getDefault().getLanguage();
			if (null != strLang)
			{
				// A locale may report Hebrew as "iw". Both "he" and "iw" are treated as "he".
				strLang = strLang.equalsIgnoreCase("he")||strLang.equalsIgnoreCase("iw")?"he":strLang;
				if (strLang.equalsIgnoreCase("zh"))
				{
					final String strCountry = Locale.getDefault().getCountry();
					// Chinese maps to "hk" for Taiwan or Hong Kong and to "cn" for any other
					// country. Either code is used only if it is listed in the file.
					strLang = (strCountry.equalsIgnoreCase("tw") || strCountry.equalsIgnoreCase("hk"))?"hk":"cn";
				}
				final String strLowerLangSane = strLang.toLowerCase();
				List<Language> listLangs = listAll(ctx);
				for (int nIlang = 0; nIlang < listLangs.size(); ++nIlang)
				{
					if  (strLowerLangSane.equals(listLangs.get(nIlang).code))
					{
						strResult = strLowerLangSane;
						break;
					}
				}
			}
		}


		return strResult != null ? strResult : DEFAULT_LANGUAGE_ENGLISH;
	}

	/**translate a language code to a non english, actually native language name.*/
	public static String codeToName(final Context ctx, final String code)
	{
		String strResult = null;
		List<Language> langsall = listAll(ctx);
		for (Language lang : langsall)
		{
			// The default entry is never matched, so a null or unknown code returns null.
			if (lang != null && lang.code != null && lang.code.equals(code))
			{
				strResult = lang.name;
				break;
			}
		}
		return strResult;
	}

}
