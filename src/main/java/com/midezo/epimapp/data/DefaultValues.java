/*
 * Static helpers that return a fallback when given null: an empty string or a new empty ArrayList.
 * A non-null argument comes back as it is.
 */
package com.midezo.epimapp.data;

import java.util.ArrayList;
import java.util.List;

public class DefaultValues {

	public static int valueOrZero(int value){
		if(Integer.valueOf(value) == null){
			value = 0;
		}
		return value;
	}

	public static String valueOrEmpty(String value){
		if(value == null){
			value = "";
		}
		return value;
	}

	public static List listOrEmpty(List value){
		if(value == null){
			value = new ArrayList();
		}
		return value;
	}

}
