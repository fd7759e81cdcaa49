/*
 * Holds event configuration parsed from JSON: categories, a map from string keys to string lists,
 * and children, with the last two read from keys matching their field names.
 */
package net.mivanor.model.api.event;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.mivanor.model.api.child.Child;

public class EventData {

	/**
	 * Reflection type for Map<String, List<String>>. It is needed because generics are erased, so
	 * Gson cannot learn the element types from Map.class alone.
	 */
	public static final Type MAP_TYPE = new TypeToken<Map<String, List<String>>>() {}.getType();

	@SerializedName("categories")
	private ArrayList<Category> categories;

	private Map<String, List<String>> types;

	private List<Child> children;

	public Map<String, List<String>> getTypes() {
		return types;
	}

	public List<Child> getChildren() {
		return children;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}
}
