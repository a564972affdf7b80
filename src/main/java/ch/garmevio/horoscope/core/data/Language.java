/*
 * Loads the supported languages from a semicolon-separated raw resource and resolves a usable
 * language code from the user's choice, the phone locale or English. Every static method re-reads
 * and re-sorts the resource through listAll.
 */
package ch.garmevio.horoscope.core.data;

import android.content.Context;

import ch.garmevio.common.tools.Tools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Language {

	private static final String DEFAULT_LANGUAGE_ENGLISH = "en";
	
	public String code;
    public String flag;
    public String name;
    public String nameEnglish;
	
	public Language(){}
	
	public static List<Language> listAll(Context context){
		List<Language> languages = new ArrayList<Language>();
		try{
			// Each line must have exactly four ';' fields: code, flag, name and English name.
			// Other lines are skipped.
			InputStream is = Tools.getFileFromResource("languages", "raw");
			int size;
			size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String content = (new String(buffer, "UTF-8"));
			String[] lines = content.split("\n");
			
			// An entry with every field null is added before any file lines, and the comparator
			// keeps it at the head of the sorted list.
			Language language = new Language();
			language.code = null;
	        language.flag = null;
	        language.name = null;
	        language.nameEnglish = null;
	        languages.add(language);
	        
			for(int l=0; l<lines.length; l++){
				String[] array = lines[l].split(";");
				
				if(array.length == 4){
					language = new Language();
					language.code = array[0];
					language.flag = array[1];
					language.name = array[2];
					language.nameEnglish = array[3];
					languages.add(language);
				}
			}
		}
		catch (Exception e) {}

		// Any read or parse failure above is swallowed, so sorting runs on whatever entries were
		// added so far.
		Collections.sort(languages, new LanguageComparator());
		return languages;
	}
	
	/**
	 * Tries the given code lowercased, then the phone locale's language. It returns the first one
	 * that matches a listed code, else "en".
	 */
	public static String validateCode(Context context, String languageCode){
		String validLanguage = null;
		
		// Validate custom code
		if(languageCode != null){
			validLanguage = languageCode.toLowerCase();
			List<Language> languages = listAll(context);
			boolean found = false;
			for(int i=0; i<languages.size(); i++){
				if(validLanguage.equals(languages.get(i).code)){
					found = true;
					break;
				}
			}
			if(found){
				return validLanguage;
			}
		}
		
		// Use phone language
		String phoneLanguage = Locale.getDefault().getLanguage();
		if(phoneLanguage != null){
			// Java locales report Hebrew as either he or iw, and both normalize to he. Chinese
			// maps to hk for Taiwan or Hong Kong and to cn otherwise, so zh_TW yields hk.
			if(phoneLanguage.equalsIgnoreCase("he") || phoneLanguage.equalsIgnoreCase("iw")){
				phoneLanguage = "he";
			}
			if(phoneLanguage.equalsIgnoreCase("zh")){
				String phoneCountry = Locale.getDefault().getCountry();
				if(phoneCountry.equalsIgnoreCase("tw") || phoneCountry.equalsIgnoreCase("hk")){
					phoneLanguage = "hk";
				}
				else{
					phoneLanguage = "cn";
				}
			}
			validLanguage = phoneLanguage.toLowerCase();
			List<Language> languages = listAll(context);
			boolean found = false;
			for(int i=0; i<languages.size(); i++){
				if(validLanguage.equals(languages.get(i).code)){
					found = true;
					break;
				}
			}
			if(found){
				return validLanguage;
			}
		}
		
		// If everything fails, use English
		return DEFAULT_LANGUAGE_ENGLISH;
	}

	/**
	 * Returns the native name of the matching entry, or null when no listed code matches. The
	 * all-null entry never matches.
	 */
	public static String codeToName(Context ctx, String language) {
		String name = null;
		for(Language lang : listAll(ctx)){
			if(lang != null){
				if(lang.code != null && lang.code.equals(language)){
					name = lang.name;
					break;
				}
			}
		}
		return name;
	}
	
	private static class LanguageComparator implements Comparator<Language>{

		@Override
		public int compare(Language object1, Language object2) {
			if(object1.code == null){
				return -1;
			}
			else if(object2.code == null){
				return 1;
			}
			else{
				return object1.nameEnglish.compareTo(object2.nameEnglish);
			}
		}
	}
}
